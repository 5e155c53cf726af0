/*
 * Browses ranking entries held in the static categories vector as a drill-down list. The
 * constructor calls AssetStore.loadRankings and retries once on an exception; if categories is
 * then non-null, it shows the entries whose group is "-1". Choosing an entry looks up the entries
 * whose group equals its parent value. If there are any, they replace the list; if not, the
 * entry's data goes to RankData (parent "0", page 12) or RecordData (page 11) and nextPage is set.
 */
package unnamed;

import java.util.Vector;

public final class RankingScreen extends MenuScreen {
	private Container rankList;
	/**
	 * 全部排行条目
	 */
    public static Vector categories;
    /**
     * 当前分组下显示的条目
     */
    private Vector shownCategories;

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
		if (RankingScreen.categories != null) {
			this.shownCategories = RankingScreen.filterByGroup("-1");
		}
		if (RankingScreen.categories != null) {
			this.buildList();
			this.addItem(this.rankList);
			this.rankList.visible = true;
			this.rankList.setFocus(0);
		}
	}

    /**
     * 按 shownCategories 构建排行列表，每个条目一行
     */
    private void buildList() {
        rankList = new ScrollList();
        rankList.setWidth(screenWidth);
        rankList.scrollable = false;
        rankList.setBounds(menuX, menuY, menuWidth, menuHeight);
        // Rows are added in shownCategories order, and onSelect relies on that order to map the
        // list's selectedIndex back to an entry.
        int count = shownCategories.size();
        for (int j = 0; j < count; j++) {
            BattleInfo category = (BattleInfo) shownCategories.elementAt(j);
            TextAreaItem textAreaItem = new TextAreaItem();
            textAreaItem.y = rankList.screenWidth;
            TextBox textBox = new TextBox();
            textBox.leftPadding = 10;
            textBox.rightPadding = (byte) (screenWidth / 40);
            textBox.topPadding = 3;
            textBox.bottomPadding = 3;
            textBox.font = Fonts.small;
            textBox.wrapText = false;
            // Layout runs once before the text is added, again after it is added, and again after
            // the row joins the list.
            textAreaItem.layout(textBox);
            Widget nameItem = (Widget) textBox.addText(category.name, 0x59a9de);
            nameItem.font = Fonts.small;
            // Only the name item is focusable, so it is focus index 0, the value onSelect checks
            // for.
            textBox.focusItems.addElement(textBox.items.lastElement());
            textAreaItem.layout(textBox);
            rankList.addItem(textAreaItem);
            textAreaItem.layout(textBox);
        }

    }

	/**
	 * Exact string match that keeps the original order. categories must be non-null.
	 */
	private static Vector filterByGroup(String group)
	{
		Vector matches = new Vector();
		int count = categories.size();
		for(int j = 0; j < count; j++)
		{
			BattleInfo category = (BattleInfo)categories.elementAt(j);
			if(category.group.equals(group))
				matches.addElement(category);
		}

		return matches;
	}

	public final void handleSoftKey() {
		super.handleSoftKey();
		// rankList exists only when categories was non-null during construction.
		if(categories == null)return;
		rankList.handleSoftKey();
	}

	/**
	 * 选中条目：有子条目时进入下一级列表，否则打开对应的排行或记录页面
	 */
	public final void onSelect(Object source, int index) {
		super.onSelect(source, index);
		TextItem textItem;
		BattleInfo category;
		Vector children;
		if (source == this.rankList && (textItem = this.rankList.getSelected()) instanceof TextAreaItem
				&& ((TextAreaItem) textItem).textArea.focusIndex == 0) {
			category = (BattleInfo) this.shownCategories
					.elementAt(this.rankList.selectedIndex);
			// An entry's parent value serves as the group key of its children.
			children = RankingScreen.filterByGroup(category.parent);
			if (children.size() == 0) {
				if (category.parent.equals("0")) {
					RankData.rankName = category.name;
					RankData.rankNote = null;
					RankData.rankParent = category.parent;
					((PageController) AssetStore.controller).nextPage = 12;
				} else {
					RecordData.recordParent = category.parent;
					RecordData.recordLevel = category.level;
					RecordData.recordName = category.name;
					((PageController) AssetStore.controller).nextPage = 11;
				}
			} else {
				this.shownCategories = children;
				// The old list is removed before the rebuilt one is added, so components keeps a
				// single list.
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
