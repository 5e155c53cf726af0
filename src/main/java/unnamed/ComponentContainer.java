package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page of the community overlay: a screen-sized box holding components. menu* is the list area
 * between the 25-pixel top and bottom bars, content* the same inset by 4 more on each side.
 */
public abstract class ComponentContainer extends Component {
	public Vector components = new Vector();
	public int screenWidth = KeyState.screenWidth;
	public int focusX, focusY, focusWidth, focusHeight;
	public int menuX, menuY, menuWidth, menuHeight;
	public int contentX, contentY, contentWidth, contentHeight;
	/** Indices into the page's soft-key labels. */
	public int leftKeyIndex, rightKeyIndex;

	protected ComponentContainer() {
		setState((byte) 0);
		menuX = 4;
		menuY = 28;
		menuWidth = width - 8;
		menuHeight = height - 56;
		contentX = menuX + 4;
		contentY = menuY + 4;
		contentWidth = menuWidth - 8;
		contentHeight = menuHeight - 8;
	}

	/**
	 * Sets the page's box: 1 a dialog over the middle third of the screen, 4 a taller dialog over
	 * the middle half, anything else the whole screen.
	 */
	public final void setState(byte state) {
		int w = KeyState.screenWidth, h = KeyState.screenHeight;
		if (state == 1 || state == 4) {
			x = 20;
			width = w - 40;
			height = state == 1 ? h / 3 : h / 2;
			y = (h - height) >> 1;
		} else {
			x = 0;
			y = 0;
			width = w;
			height = h;
		}
	}

	/** The page's own background and labels. */
	public abstract void paintMenu(Graphics g);

	/** Draws the page, then its components over it. */
	public void paintFrame(Graphics g) {
		g.setFont(font);
		paintMenu(g);
		// Loading threads swap components while the page is drawn.
		synchronized (components) {
			for (int i = 0; i < components.size(); i++) {
				g.setClip(x, y, width, height);
				g.setFont(font);
				((Component) components.elementAt(i)).paint(g);
			}
		}
	}
}
