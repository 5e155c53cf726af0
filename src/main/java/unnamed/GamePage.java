package unnamed;

/**
 * A page of entries that each open a page. With no arguments it is the community main page
 * (page 0 after GameEngine.open), whose right key returns to the game.
 */
public final class GamePage extends MenuScreen {
	private final int[] pages;
	private final Container list;

	public GamePage() {
		this(null, new String[] { "擂台", "排行", "个人设置" }, new int[] { 3, 1, 2 });
		menuLabels[1] = "返回游戏";
	}

	/** A titled page whose entry i opens page pages[i]; "上一级" goes to page 0. */
	public GamePage(String title, String[] labels, int[] pages) {
		if (title != null) {
			this.title = title;
			state = 2;
		}
		this.pages = pages;
		list = entries(this, labels);
	}

	/** Adds a list of labels over the page's list area. */
	static Container entries(MenuScreen page, String[] labels) {
		Container list = new ScrollList();
		list.setBounds(page.menuX, page.menuY, page.menuWidth, page.menuHeight);
		for (int i = 0; i < labels.length; i++)
			list.addItem(new TextItem(0, labels[i], Fonts.font));
		page.addItem(list);
		return list;
	}

	public void handleSoftKey() {
		super.handleSoftKey();
		list.handleSoftKey();
	}

	public void onSelect(Object source, int index) {
		if (source == list)
			AssetStore.controller.nextPage = pages[index];
	}

	public void onBack() {
		AssetStore.controller.nextPage = 0;
	}
}
