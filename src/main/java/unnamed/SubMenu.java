package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The "菜单" popup over a page (screenStack[1]): back to the main page, reload the page, or back to
 * the game. The left soft key or fire chooses, the right one closes it.
 */
public final class SubMenu extends MenuScreen {
	private final Container list;

	public SubMenu() {
		setState((byte) 1);
		menuLabels = new String[] { "确定", "取消" };
		list = new ScrollList();
		list.setBounds(x + 4, y + 4, width - 8, height - 33);
		String[] labels = { "社区首页", "刷新", "返回游戏" };
		for (int i = 0; i < labels.length; i++)
			list.addItem(new TextItem(0, labels[i], Fonts.font));
		addItem(list);
		list.active = true;
	}

	public void paintMenu(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(0x59a9de);
		g.drawRect(x, y, width - 1, height - 1);
		g.fillRect(x, y + height - 25, width, 25);
		g.setColor(0xffffff);
		int ty = y + height - 25 + ((25 - g.getFont().getHeight()) >> 1);
		g.drawString(menuLabels[0], x + 6, ty, 20);
		g.drawString(menuLabels[1], x + width - 6, ty, 24);
	}

	public void handleSoftKey() {
		if (KeyState.keyCode == 98) {
			AssetStore.screenStack[1] = null;
			return;
		}
		if (KeyState.keyCode == 99)
			KeyState.keyCode = 8;
		list.handleSoftKey();
	}

	public void onSelect(Object source, int index) {
		AssetStore.screenStack[1] = null;
		if (index == 0)
			AssetStore.controller.nextPage = 0;
		else if (index == 1)
			AssetStore.controller.nextPage = AssetStore.controller.page;
		else
			AssetStore.goBack();
	}
}
