package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Anything the community overlay draws: a box with a font. Components, items and panels build on it.
 */
public class Widget {
	public Font font = Fonts.font;
	public int x;
	public int y;
	public int width;
	public int height;

	public void paint(Graphics g) {
	}

	/** Per-frame step for animated widgets (indicators); still ones do nothing. */
	public void update() {
	}
}
