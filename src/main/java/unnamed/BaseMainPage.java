package unnamed;

/**
 * The challenge main page (page 0 after GameEngine.back): the player's challenge first, and the
 * right key ("退出") leaves the community.
 */
public final class BaseMainPage extends MenuScreen2 {
	private static final int[] PAGES = { 4, 5, 1, 2 };
	private final Container list;

	public BaseMainPage() {
		menuLabels = new String[] { "", "退出" };
		list = GamePage.entries(this, new String[] { "发起挑战", "擂台战况", "排行", "个人设置" });
	}

	public void handleSoftKey() {
		super.handleSoftKey();
		list.handleSoftKey();
	}

	public void onSelect(Object source, int index) {
		if (source == list)
			AssetStore.controller.nextPage = PAGES[index];
	}
}
