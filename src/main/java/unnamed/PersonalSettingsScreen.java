/*
 * Lists each setting from AssetStore.loadSettings as a row with its label and two options. The
 * option matching the current value is greyed, and only the other one goes into focusItems, so
 * choosing a row offers the change. onSelect saves "1" or "0" under the setting's sortKey and
 * starts RefreshPersonalThread, which reloads settingItems and rebuilds listWidget. Rows are added
 * in settingItems order, so the list's selectedIndex also indexes settingItems.
 */
package unnamed;

import java.util.Vector;

public final class PersonalSettingsScreen extends MenuScreen {

	/**
	 * Set by the field initialiser, which runs after the superclass constructor; the list height
	 * is computed from it.
	 */
	private int initialMenuY = menuY;
	Container listWidget;
	private TextBox rowBox;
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
		this.listWidget = new ScrollList();
		this.listWidget.setWidth(super.screenWidth);
		this.listWidget.scrollable = true;
		// The list height is menuHeight + 25 - initialMenuY.
		this.listWidget.setBounds(menuX, menuY, menuWidth,
				menuHeight + 25 - initialMenuY);
		for (int index = 0; index < this.settingItems.size(); index++) {
			SettingItem item = (SettingItem) this.settingItems
					.elementAt(index);
			TextAreaItem row = new TextAreaItem();
			// TextAreaItem.layout reads y as the available width and x as the top.
			row.y = this.listWidget.screenWidth;
			row.x = menuY;
			row.font = Fonts.normal;
			this.rowBox = new TextBox();
			this.rowBox.leftPadding = 2;
			this.rowBox.rightPadding = (byte) (super.screenWidth / 60);
			this.rowBox.topPadding = 2;
			this.rowBox.bottomPadding = 2;
			this.rowBox.font = Fonts.normal;
			this.rowBox.wrapText = false;
			this.rowBox.editable = false;
			this.rowBox.setFocus(0);
			// Label width example: a 240-pixel row with rightPadding 4 (240 / 60), leftPadding 2,
			// margin 9 and padding 4 leaves 221 pixels.
			HitTest.layoutText(this.rowBox, item.label, row.y
					- this.rowBox.rightPadding
					- this.rowBox.leftPadding - row.margin
					- row.padding, 0);
			TextItem allowOption = new TextItem(0x59a9de, "允许",
					Fonts.normal);
			allowOption.spacing = this.rowBox.leftPadding;
			this.rowBox.addItem(allowOption);
			TextItem denyOption = new TextItem(0x59a9de, "拒绝",
					Fonts.normal);
			this.rowBox.addSecondaryItem(denyOption);
			denyOption.spacing += 20;
			// 标出当前值：选中的一项加入已选列表，另一项置灰
			if (item.value.equals("1")) {
				this.rowBox.focusItems.addElement(denyOption);
				allowOption.color = 0xadadad;
			} else if (item.value.equals("0")) {
				this.rowBox.focusItems.addElement(allowOption);
				denyOption.color = 0xadadad;
			}
			row.layout(this.rowBox);
			this.listWidget.addItem(row);
		}
	}

	/**
	 * 在后台线程中重新加载设置并刷新列表
	 */
	private void refreshList() {
		// prepareRefresh runs on the calling thread before the reload starts on the new one.
		AssetStore.prepareRefresh();
		new RefreshPersonalThread(this).start();
	}

	public final void handleSoftKey() {
		super.handleSoftKey();
		if (this.listWidget.visible) {
			this.listWidget.handleSoftKey();
		}
	}

	public final void onSelect(Object source, int index) {
		super.onSelect(source, index);
		TextAreaItem row;
		if (source == listWidget) {
			row = (TextAreaItem) listWidget.getSelected();
			selectedSetting = (SettingItem) settingItems.elementAt(listWidget.selectedIndex);
			// -1 means no option has focus, so nothing is saved.
			if (row.textArea.focusIndex == -1) return;
			TextItem option = (TextItem) row.textArea.focusItems.elementAt(row.textArea.focusIndex);
			if ("允许".equals(option.text)) {
				AssetStore.saveSetting(selectedSetting.sortKey, "1");
				refreshList();
				return;
			}
			if ("拒绝".equals(option.text)) {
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
