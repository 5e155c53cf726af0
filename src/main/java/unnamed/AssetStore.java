package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The community overlay's state: the page stack (screenStack[0] the page, screenStack[1] a dialog
 * or the SubMenu over it), the page controller, the main pages and the loaded assets.
 */
public class AssetStore {
	/** Set once the assets are loaded and the player is known to the server. */
	public static AssetStore instance;
	public static PageController controller = new PageController();
	public static MenuScreen[] screenStack = new MenuScreen[2];
	public static Image backIcon;
	/** The main page (page 0) as GameEngine.open builds it. */
	public MenuScreen gamePage;
	/** The main page (page 0) as GameEngine.back builds it. */
	public MenuScreen mainPage;

	/**
	 * Draws the back icon and signs the player in; instance stays null when the server cannot be
	 * reached. The player's name is kept in the record store "cmPlayer".
	 */
	public static void initAssets() {
		Image icon = Image.createImage(16, 16);
		Graphics g = icon.getGraphics();
		g.setColor(0x3296d4);
		g.fillRect(0, 0, 16, 16);
		g.setColor(0xffffff);
		g.fillTriangle(3, 8, 9, 2, 9, 14);
		g.fillRect(9, 6, 5, 4);
		backIcon = icon;
		String name = "";
		try {
			RecordStore store = RecordStore.openRecordStore("cmPlayer", true);
			if (store.getNumRecords() > 0)
				name = new String(store.getRecord(1), "UTF-8");
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ByteReader r = GameContext.ok("login", GameContext.with(name));
		if (r == null)
			return;
		ChallengeSetupPage.playerName = r.readString();
		GameContext.playerRank = r.readValue(4);
		GameContext.playerScore = r.readValue(4);
		GameContext.levelSelectEnabled = r.readValue(4) != 0;
		ChallengeSetupPage.defaultLevelId = r.readString();
		if (!ChallengeSetupPage.playerName.equals(name)) {
			try {
				RecordStore store = RecordStore.openRecordStore("cmPlayer", true);
				byte[] bytes = ChallengeSetupPage.playerName.getBytes("UTF-8");
				if (store.getNumRecords() > 0)
					store.setRecord(1, bytes, 0, bytes.length);
				else
					store.addRecord(bytes, 0, bytes.length);
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		instance = GameEngine.getInstance();
	}

	/**
	 * Loads the player's running challenge into GameContext.runningChallenge and battleId (null when there is
	 * none, so later scores go to no challenge).
	 */
	public static void loadBaseAssets() {
		ByteReader r = GameContext.call("current", GameContext.with(GameContext.player()));
		if (r == null)
			return;
		LevelResponse running = null;
		String id = r.readString();
		if (id != null) {
			running = new LevelResponse();
			running.code = "0";
			running.id = id;
		}
		GameContext.battleId = id;
		GameContext.runningChallenge = running;
	}

	/** Loads the ranking categories into RankingScreen.categories (null when unavailable). */
	public static void loadRankings() {
		ByteReader r = GameContext.ok("categories", new ByteWriter());
		Vector list = null;
		if (r != null) {
			list = new Vector();
			for (int n = r.readValue(4); n > 0; n--) {
				BattleInfo category = new BattleInfo();
				category.id = r.readString();
				category.group = r.readString();
				category.parent = r.readString();
				category.level = r.readString();
				category.name = r.readString();
				list.addElement(category);
			}
		}
		RankingScreen.categories = list;
	}

	/** The player's settings, sorted by label (SortEntryComparator); empty when unavailable. */
	public static Vector loadSettings() {
		Vector list = new Vector();
		ByteReader r = GameContext.ok("settings", GameContext.with(GameContext.player()));
		if (r == null)
			return list;
		Comparator order = new SortEntryComparator();
		for (int n = r.readValue(4); n > 0; n--) {
			SettingItem item = new SettingItem();
			item.sortKey = r.readString();
			item.label = r.readString();
			item.value = r.readString();
			int at = list.size();
			while (at > 0 && order.compare(list.elementAt(at - 1), item) > 0)
				at--;
			list.insertElementAt(item, at);
		}
		return list;
	}

	public static void saveSetting(String key, String value) {
		ByteWriter w = GameContext.with(GameContext.player());
		w.writeString(key);
		w.writeString(value);
		GameContext.ok("setting", w);
	}

	/** Before a page reloads its list on a thread. */
	public static void prepareRefresh() {
		GameContext.failure = null;
		GameContext.showWaiting();
	}

	/** After a load or reload: ends the waiting and shows why it failed, if it did. */
	public static void reportFailure() {
		String text = GameContext.failure;
		GameContext.failure = null;
		if (text != null)
			GameContext.showError(text);
		else
			GameContext.hideWaiting();
	}

	/** Closes the overlay; the game goes on. */
	public static void goBack() {
		GameEngine.getInstance().close();
	}

	/** Closes the overlay and lets its pages and assets go. */
	public static void exit() {
		GameEngine engine = GameEngine.getInstance();
		engine.close();
		engine.gamePage = null;
		engine.mainPage = null;
		backIcon = null;
		instance = null;
	}
}
