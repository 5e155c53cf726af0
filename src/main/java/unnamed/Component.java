package unnamed;

/**
 * A widget a page holds: it hears keys and tells its listener (the page) what was chosen.
 */
public class Component extends Widget {
	public EventListener listener;
	/** When set, the soft-key code is read instead of the key code. */
	public boolean softKeyMode;

	public boolean isFocusable() {
		return false;
	}

	/** Called when the page gives this component the focus. */
	public void refreshFocus() {
	}

	/** Called when a tap lands on this component. */
	public void activateFocus() {
	}

	/** Reads KeyState for the key being handled. */
	public void handleSoftKey() {
	}
}
