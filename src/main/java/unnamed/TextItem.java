package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text in a Container row or in a TextBox. spacing is the gap before it in its row;
 * inline items share the row of the item before them.
 */
public class TextItem extends Component {
	public int color;
	public String text;
	public int spacing;
	public int itemHeight;
	public boolean inline;
	/** The list holding this item, if any. */
	public Container container;

	public TextItem() {
	}

	public TextItem(int color, String text, Font font) {
		this.color = color;
		this.text = text;
		this.font = font;
		height = itemHeight = font.getHeight() + 8;
		width = font.stringWidth(text);
	}

	/** Puts the row's top at top (Container layout). */
	void place(int top) {
		y = top;
	}

	public void paint(Graphics g) {
		paintItem(g);
	}

	/** A list row: a blue bar with white text when it is the chosen row of an active list. */
	public void paintItem(Graphics g) {
		if (text == null || container == null)
			return;
		g.setFont(font);
		int c = color;
		if (container.active && container.getSelected() == this) {
			g.setColor(0x3296d4);
			g.fillRect(container.panelX, y, container.panelWidth, itemHeight);
			c = 0xffffff;
		}
		g.setColor(c);
		g.drawString(text, container.panelX + 6 + spacing, y + ((itemHeight - font.getHeight()) >> 1), 20);
	}
}
