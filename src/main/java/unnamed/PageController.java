package unnamed;

/**
 * The overlay's pages by number. A page asks for another by setting nextPage; GameEngine then
 * builds it on a thread (run) behind the waiting indicator and puts it in screenStack[0].
 * 0 main page, 1 排行, 2 个人设置, 3 擂台, 4 发起挑战, 5 擂台战况, 11 a level's records, 12 a rank list.
 */
public final class PageController implements Runnable {
	/** The page asked for, -1 for none. */
	public volatile int nextPage = -1;
	/** The page shown. */
	public int page;
	/** The page being built. */
	int target;

	/** Goes on to the page that follows the one shown (发起挑战 → 擂台战况). */
	public void next() {
		nextPage = page + 1;
	}

	private MenuScreen build(int n) {
		switch (n) {
		case 0:
			return GameEngine.getInstance().mainPage();
		case 1:
			return new RankingScreen();
		case 2:
			return new PersonalSettingsScreen();
		case 3:
			AssetStore.loadBaseAssets();
			return new GamePage("擂台", new String[] { "发起挑战", "擂台战况" }, new int[] { 4, 5 });
		case 4:
			if (page != 4)
				ChallengeSetupPage.returnState = page;
			return new ChallengeSetupPage();
		case 5:
			if (!ResourceCheck.isLoaded()) {
				GameContext.failure = "您还没有进行中的擂台";
				return null;
			}
			WarSituationPage.challenge = (LevelResponse) GameContext.runningChallenge;
			return new WarSituationPage();
		case 11:
			return new RecordData();
		case 12:
			return new RankData();
		default:
			return null;
		}
	}

	public void run() {
		MenuScreen screen = null;
		GameContext.failure = null;
		try {
			screen = build(target);
		} catch (Exception e) {
			e.printStackTrace();
			if (GameContext.failure == null)
				GameContext.failure = "页面打开失败";
		}
		if (screen != null) {
			page = target;
			AssetStore.screenStack[0] = screen;
			screen.refreshFocus();
		}
		AssetStore.reportFailure();
	}
}
