package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The community overlay as the game sees it. While it is open GameCanvas draws it instead of the
 * screen and hands it the keys. A pending callback runs once the overlay is closed.
 */
public final class GameEngine extends AssetStore {
	private static GameEngine engine;
	private volatile boolean overlayOpen;
	private Callback callback;
	/** The thread loading the main page or sending a score; the overlay waits for it. */
	private Thread loader;
	private Thread builder;

	public static synchronized GameEngine getInstance() {
		if (engine == null)
			engine = new GameEngine();
		return engine;
	}

	/** Opens the overlay on the community main page (GamePage). */
	public void open(Callback cb) {
		start(cb, new LoadMainThread(this));
	}

	/** Opens the overlay on the challenge main page (BaseMainPage). */
	public void back(Callback cb) {
		start(cb, new LoadBaseMainThread(this));
	}

	private synchronized void start(Callback cb, Thread load) {
		if (cb != null)
			callback = cb;
		gamePage = null;
		mainPage = null;
		screenStack[0] = null;
		screenStack[1] = null;
		controller.nextPage = -1;
		GameContext.failure = null;
		GameContext.showWaiting();
		overlayOpen = true;
		loader = load;
		load.start();
	}

	synchronized void close() {
		overlayOpen = false;
		screenStack[0] = null;
		screenStack[1] = null;
		controller.nextPage = -1;
		GameContext.hideWaiting();
	}

	public boolean isOverlayOpen() {
		return overlayOpen;
	}

	/** The main page of this opening, built if there is none (the overlay opened on a score). */
	MenuScreen mainPage() {
		if (gamePage == null && mainPage == null)
			gamePage = new GamePage();
		return gamePage != null ? gamePage : mainPage;
	}

	/**
	 * Puts the loaded main page up, starts building a requested page, and closes the overlay when
	 * nothing is left to show.
	 */
	private synchronized void pump() {
		if (!overlayOpen)
			return;
		boolean loading = loader != null && loader.isAlive();
		if (screenStack[0] == null && !loading && (gamePage != null || mainPage != null)) {
			controller.page = 0;
			screenStack[0] = mainPage();
			screenStack[0].refreshFocus();
			GameContext.hideWaiting();
		}
		boolean building = builder != null && builder.isAlive();
		if (controller.nextPage >= 0 && !GameContext.waiting && !building && !loading) {
			controller.target = controller.nextPage;
			controller.nextPage = -1;
			GameContext.showWaiting();
			builder = new Thread(controller);
			builder.start();
		} else if (screenStack[0] == null && screenStack[1] == null && !GameContext.waiting && !building
				&& !loading && controller.nextPage < 0) {
			close();
		}
	}

	public void render(Graphics g) {
		pump();
		int w = KeyState.screenWidth, h = KeyState.screenHeight;
		g.setClip(0, 0, w, h);
		g.setFont(Fonts.font);
		MenuScreen page = screenStack[0], top = screenStack[1];
		if (page != null) {
			page.ensureFocus();
			page.paintFrame(g);
		} else {
			g.setColor(12703200);
			g.fillRect(0, 0, w, h);
		}
		if (top != null) {
			g.setClip(0, 0, w, h);
			top.paintFrame(g);
		}
		if (GameContext.waiting) {
			g.setClip(0, 0, w, h);
			g.setFont(Fonts.font);
			int bw = Fonts.font.stringWidth("请稍候...") + 24, bh = Fonts.font.getHeight() + 16;
			g.setColor(0x3296d4);
			g.fillRect((w - bw) >> 1, (h - bh) >> 1, bw, bh);
			g.setColor(0xffffff);
			String dots = "...".substring(0, (int) (System.currentTimeMillis() / 300 % 4));
			g.drawString("请稍候" + dots, (w - bw) / 2 + 12, (h - bh) / 2 + 8, 20);
		}
	}

	/** Takes a canvas key code; keys wait while the overlay is busy. */
	public void handleKey(int keyCode) {
		int key = KeyState.map(keyCode);
		if (key == 0 || GameContext.waiting)
			return;
		KeyState.keyCode = KeyState.softKey = KeyState.lastKey = key;
		MenuScreen target = screenStack[1] != null ? screenStack[1] : screenStack[0];
		if (target != null) {
			target.ensureFocus();
			target.handleSoftKey();
		}
		KeyState.keyCode = KeyState.softKey = 0;
		pump();
	}

	public boolean hasPendingCallback() {
		return callback != null;
	}

	/** Sets the callback; null runs the pending one (once the overlay is closed) and drops it. */
	public void setCallback(Callback cb) {
		Callback pending = callback;
		callback = cb;
		if (cb == null && pending != null && !overlayOpen)
			pending.run();
	}

	/**
	 * Sends a battle's score on a thread. During a challenge the overlay opens on the challenge's
	 * ranking (page 5) once the score is in.
	 */
	public synchronized void submitScore(final int score) {
		final boolean challenge = GameContext.battleId != null;
		Thread send = new Thread() {
			public void run() {
				if (instance == null)
					initAssets();
				if (instance != null)
					GameContext.postScore(score);
				if (challenge) {
					controller.nextPage = 5;
					reportFailure();
				}
			}
		};
		if (challenge) {
			start(null, send);
		} else {
			send.start();
		}
	}

	/** A battle starts again: the pending callback and an open overlay are dropped. */
	public void reset() {
		callback = null;
		close();
	}
}
