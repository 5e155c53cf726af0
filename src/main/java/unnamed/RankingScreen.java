package unnamed;

import java.util.Vector;

public final class RankingScreen extends MenuScreen {
	private Container rankList;
	/**
	 * 全部排行条目
	 */
    public static Vector battleList;
    /**
     * 当前分组下显示的条目
     */
    private Vector filteredBattles;

	public RankingScreen() {
		super();
		super.title = "排行";
        super.state = 2;
		// 获取 排行数据，失败时再试一次
		try {
			AssetStore.loadRankings();
		} catch (Exception e) {
			try {
				AssetStore.loadRankings();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (RankingScreen.battleList != null) {
			// "-1" is the group of the top-level entries.
			this.filteredBattles = RankingScreen.filterByGroup("-1");
		}
		if (RankingScreen.battleList != null) {
			this.buildList();
			this.addItem(this.rankList);
			this.rankList.visible = true;
			this.rankList.setFocus(0);
		}
	}

    /**
     * 按 filteredBattles 构建排行列表，每个条目一行
     */
    private void buildList() {
        // Creates a new list each call. The caller must remove the previous one from components.
        rankList = new ScrollList();
        rankList.setWidth(screenWidth);
        rankList.scrollable = false;
        rankList.setBounds(menuX, menuY, menuWidth, menuHeight);
        int count = filteredBattles.size();
        for (int j = 0; j < count; j++) {
            BattleInfo battle = (BattleInfo) filteredBattles.elementAt(j);
            TextAreaItem textAreaItem = new TextAreaItem();
            textAreaItem.y = rankList.screenWidth;
            TextBox textBox = new TextBox();
            textBox.leftPadding = 10;
            textBox.rightPadding = (byte) (screenWidth / 40);
            textBox.topPadding = 3;
            textBox.bottomPadding = 3;
            textBox.font = Fonts.small;
            textBox.wrapText = false;
            textAreaItem.layout(textBox);
            Widget nameItem = (Widget) textBox.addText(battle.name, 0x59a9de);
            nameItem.font = Fonts.small;
            // Moves the name into the selectable items, so onSelect sees selectedIndex 0 for it.
            textBox.focusItems.addElement(textBox.items.lastElement());
            textAreaItem.layout(textBox);
            rankList.addItem(textAreaItem);
            textAreaItem.layout(textBox);
        }

    }

	/**
	 * Exact string match that keeps the original order. battleList must be non-null.
	 */
	private static Vector filterByGroup(String group)
	{
		Vector matches = new Vector();
		int count = battleList.size();
		for(int j = 0; j < count; j++)
		{
			BattleInfo battle = (BattleInfo)battleList.elementAt(j);
			if(battle.group.equals(group))
				matches.addElement(battle);
		}

		return matches;
	}

	public final void handleSoftKey() {
		super.handleSoftKey();
		// Without ranking data no list exists, so only the parent handling runs.
		if(battleList == null)return;
		rankList.handleSoftKey();
	}

	/**
	 * 选中条目：有子条目时进入下一级列表，否则打开对应的排行或记录页面
	 */
	public final void onSelect(Object source, int index) {
		super.onSelect(source, index);
		TextItem textItem;
		BattleInfo battle;
		Vector children;
		if (source == this.rankList && (textItem = this.rankList.getSelected()) instanceof TextAreaItem
				&& ((TextAreaItem) textItem).textArea.focusIndex == 0) {
			battle = (BattleInfo) this.filteredBattles
					.elementAt(this.rankList.selectedIndex);
			children = RankingScreen.filterByGroup(battle.parent);
			if (children.size() == 0) {
				if (battle.parent.equals("0")) {
					RankData.rankName = battle.name;
					RankData.rankNote = null;
					RankData.rankParent = battle.parent;
					((PageController) AssetStore.controller).nextPage = 12;
				} else {
					RecordData.recordParent = battle.parent;
					RecordData.recordLevel = battle.level;
					RecordData.recordName = battle.name;
					((PageController) AssetStore.controller).nextPage = 11;
				}
			} else {
				// Drilling down replaces the entries without keeping the previous level. onBack
				// always goes to page 0.
				this.filteredBattles = children;
				this.components.removeElement(this.rankList);
				this.buildList();
				this.rankList.visible = true;
				this.rankList.invalidate();
				this.addItem(this.rankList);
			}
		}
	}

	public final void onBack() {
		((PageController) AssetStore.controller).nextPage = 0;
	}
}
