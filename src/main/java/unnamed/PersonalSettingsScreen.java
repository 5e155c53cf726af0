package unnamed;

import java.util.Vector;

public final class PersonalSettingsScreen extends MenuScreen {

	/**
	 * Captured once from menuY; buildList subtracts it from the list height.
	 */
	private int menuIndex = menuY;
	Container listWidget;
	private TextBox currentItem;
	Vector settingItems;

	/**
	 * 当前操作的设置项
	 */
	private SettingItem selectedSetting = null;

	public PersonalSettingsScreen() {
		super();
		super.title = "个人设置";
		super.state = 2;
		// 获取 设置数据
		this.settingItems = AssetStore.loadSettings();
		// 构建 设置列表
		this.buildList();
		this.addItem(this.listWidget);
		this.listWidget.visible = true;
		this.listWidget.invalidate();
	}

	/**
	 * 为每个设置项构建一行，包含 "允许" 与 "拒绝" 两个选项
	 */
	void buildList() {
		int k = this.menuIndex;
		this.listWidget = new ScrollList();
		this.listWidget.setWidth(super.screenWidth);
		this.listWidget.scrollable = true;
		// The list height is menuHeight + 25 - menuIndex.
		this.listWidget.setBounds(menuX, menuY, menuWidth,
				menuHeight + 25 - k);
		for (int index = 0; index < this.settingItems.size(); index++) {
			SettingItem item = (SettingItem) this.settingItems
					.elementAt(index);
			TextAreaItem textItem = new TextAreaItem();
			// y carries the row width and x the top position, as TextAreaItem.layout expects.
			textItem.y = this.listWidget.screenWidth;
			textItem.x = menuY;
			textItem.font = Fonts.normal;
			this.currentItem = new TextBox();
			this.currentItem.leftPadding = 2;
			// Scales with the screen; for example, a width of 240 gives 4.
			this.currentItem.rightPadding = (byte) (super.screenWidth / 60);
			this.currentItem.topPadding = 2;
			this.currentItem.bottomPadding = 2;
			this.currentItem.font = Fonts.normal;
			this.currentItem.wrapText = false;
			this.currentItem.editable = false;
			this.currentItem.setFocus(0);
			// The label gets the width left after paddings and margins. For example, 240 - 4 - 2 -
			// 9 - 4 = 221.
			HitTest.layoutText(this.currentItem, item.label, textItem.y
					- this.currentItem.rightPadding
					- this.currentItem.leftPadding - textItem.margin
					- textItem.padding, 0);
			TextItem textItem1 = new TextItem(0x59a9de, "允许",
					Fonts.normal);
			textItem1.spacing = this.currentItem.leftPadding;
			this.currentItem.addItem(textItem1);
			TextItem textItem2 = new TextItem(0x59a9de, "拒绝",
					Fonts.normal);
			this.currentItem.addSecondaryItem(textItem2);
			textItem2.spacing += 20;
			// 标出当前值：选中的一项加入已选列表，另一项置灰
			if (item.value.equals("1")) {
				// Only the option placed in items can be selected. For "1" that is 拒绝 and 允许 is
				// greyed; for "0" the reverse. Any other value adds neither.
				this.currentItem.focusItems.addElement(textItem2);
				textItem1.color = 0xadadad;
			} else if (item.value.equals("0")) {
				this.currentItem.focusItems.addElement(textItem1);
				textItem2.color = 0xadadad;
			}
			textItem.layout(this.currentItem);
			this.listWidget.addItem(textItem);
		}
	}

	/**
	 * 在后台线程中重新加载设置并刷新列表
	 */
	private void refreshList() {
		AssetStore.prepareRefresh();
		new RefreshPersonalThread(this).start();
	}

	public final void handleSoftKey() {
		super.handleSoftKey();
		if (this.listWidget.visible) {
			this.listWidget.handleSoftKey();
		}
	}

	public final void onSelect(Object theObject, int index) {
		super.onSelect(theObject, index);
		TextAreaItem comp;
		if (theObject == listWidget) {
			comp = (TextAreaItem) listWidget.getSelected();
			// Relies on list rows being built in the same order as settingItems.
			selectedSetting = (SettingItem) settingItems.elementAt(listWidget.selectedIndex);
			// -1 means no option is chosen in the row, so nothing is saved.
			if (comp.textArea.focusIndex == -1) return;
			TextItem item = (TextItem) comp.textArea.focusItems.elementAt(comp.textArea.focusIndex);
			if ("允许".equals(item.text)) {
				AssetStore.saveSetting(selectedSetting.sortKey, "1");
				refreshList();
				return;
			}
			if ("拒绝".equals(item.text)) {
				AssetStore.saveSetting(selectedSetting.sortKey, "0");
				refreshList();
				return;
			}
		}
	}

	public final void onBack() {
		((PageController) AssetStore.controller).nextPage = 0;
	}
}
