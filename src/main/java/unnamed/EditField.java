package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A framed value box inside a TextBox; its text is set by the page. */
public final class EditField extends TextItem {

	public EditField(String text, Font font, int width) {
		super(0, text == null ? "" : text, font);
		this.width = width;
	}

	public void setWidth(int w) {
		width = w;
	}

	/** Draws the box at (px, py) with the text centred. */
	void draw(Graphics g, int px, int py) {
		int h = font.getHeight();
		g.setColor(0xffffff);
		g.fillRect(px, py, width, h);
		g.setColor(0x59a9de);
		g.drawRect(px, py, width - 1, h - 1);
		g.setColor(color);
		g.setFont(font);
		g.drawString(text, px + width / 2, py, 17);
	}
}
