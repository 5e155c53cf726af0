package unnamed;

// Referenced classes of package unnamed:
//            Section, PanelSwitcher

public final class ActivePanel extends Section {

	public ActivePanel(PanelSwitcher controller) {
		super(controller);
	}

	/**
	 * Sets active after the base activation so the panel ends up active regardless of what
	 * super.activate left.
	 */
	public final void activate() {
		super.activate();
		active = true;
	}
}
