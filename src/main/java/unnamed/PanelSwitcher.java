package unnamed;

/**
 * A page with two panels of which one is shown; left/right swap them on a thread
 * (SwapToFirstPanelThread, SwapToSecondPanelThread) that loads the panel behind the waiting
 * indicator.
 */
public abstract class PanelSwitcher extends MenuScreen {
	public ActivePanel firstPanel;
	public ActivePanel secondPanel;
	/** Labels shown in the title for the two panels. */
	protected String firstTitle, secondTitle;

	/** Builds the list the panel (0 first, 1 second) shows; runs on a loading thread. */
	protected abstract Container load(int panel);

	public static void loadFirst(PanelSwitcher target) {
		target.firstPanel = target.panel(target.firstPanel, 0);
	}

	public static void loadSecond(PanelSwitcher target) {
		target.secondPanel = target.panel(target.secondPanel, 1);
	}

	private ActivePanel panel(ActivePanel p, int which) {
		if (p == null)
			p = new ActivePanel(this);
		p.list = load(which);
		return p;
	}

	public void showFirst() {
		title = firstTitle;
	}

	public void showSecond() {
		title = secondTitle;
	}

	public void handleSoftKey() {
		super.handleSoftKey();
		int key = KeyState.keyCode;
		boolean first = firstPanel != null && firstPanel.active;
		if (key == 5 && first || key == 2 && !first) {
			GameContext.showWaiting();
			if (first)
				new SwapToSecondPanelThread(this).start();
			else
				new SwapToFirstPanelThread(this).start();
		} else if (first) {
			firstPanel.handleSoftKey();
		} else if (secondPanel != null) {
			secondPanel.handleSoftKey();
		}
	}
}
