package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A part of a page or scene that can be switched in and out: while active it draws its list and
 * hands it the keys. owner is whatever shows it (a PanelSwitcher page, a scene's host).
 */
public class Section extends Component {
	public boolean active;
	protected Object owner;
	/** What the section shows. */
	public Container list;

	public Section(Object owner) {
		this.owner = owner;
	}

	/** Shows the section anew: its list is laid out again. */
	public void activate() {
		refresh();
	}

	public void refresh() {
		if (list == null)
			return;
		list.listener = listener;
		list.active = active;
		list.invalidate();
	}

	/** Per-frame step; sections that animate override it. */
	public void updateFrame() {
	}

	public void onExit() {
		active = false;
	}

	public boolean isFocusable() {
		return list != null && list.isFocusable();
	}

	public void handleSoftKey() {
		if (active && list != null)
			list.handleSoftKey();
	}

	public void paint(Graphics g) {
		if (list != null)
			list.paint(g);
	}
}
