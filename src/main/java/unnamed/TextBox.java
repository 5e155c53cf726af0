package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text laid out in rows (items, in order; inline items share the row before them). focusItems are
 * the items that can be chosen: left/right move focusIndex among them, fire tells the listener.
 */
public final class TextBox extends Component {
	public Vector items = new Vector();
	public Vector focusItems = new Vector();
	public int focusIndex;
	public boolean active;
	public boolean framed = true;
	public boolean editable = true;
	public boolean wrapText = true;
	public boolean wrapFocus = true;
	public int leftPadding = 2;
	public int rightPadding = 2;
	public int topPadding = 2;
	public int bottomPadding = 2;
	public int lineGap = 2;
	public int itemGap = 2;
	/** Height of the laid-out text, paddings included. */
	public int textHeight;
	/** Top of the text on screen. */
	public int textY;
	private int textColor;
	private int pressed = -1;

	/** A box holding text wrapped to width. */
	public static TextBox create(String text, int width, Font font) {
		TextBox box = new TextBox();
		box.font = font;
		box.width = width;
		HitTest.layoutText(box, text, width, 0);
		return box;
	}

	/** Starts a new row with item. */
	public void addItem(TextItem item) {
		items.addElement(item);
		layout();
	}

	/** Puts item on the current row. */
	public void addSecondaryItem(TextItem item) {
		item.inline = true;
		addItem(item);
	}

	public TextItem addLine(String text, int color) {
		TextItem item = new TextItem(color, text, font);
		addItem(item);
		return item;
	}

	public TextItem addText(String text, int color) {
		return addText(text, color, font);
	}

	/** Puts text on the current row. */
	public TextItem addText(String text, int color, Font f) {
		textColor = color;
		TextItem item = new TextItem(color, text, f);
		addSecondaryItem(item);
		return item;
	}

	/** Puts text on the current row in the colour of the last addText. */
	public TextItem appendText(String text, Font f) {
		return addText(text, textColor, f);
	}

	public void setBounds(int x, int y, int w, int h) {
		this.x = x;
		textY = y;
		width = w;
		height = h;
		layout();
	}

	public void setHeight(int h) {
		height = h;
	}

	/** An index past the last focus item chooses the last one. */
	public void setFocus(int index) {
		focusIndex = focusItems.size() > 0 ? Math.min(index, focusItems.size() - 1) : index;
	}

	public boolean isFocusable() {
		return focusItems.size() > 0;
	}

	private static int widthOf(TextItem t) {
		return t instanceof EditField ? t.width : t.font.stringWidth(t.text);
	}

	/** Places the items relative to (x, textY) and measures textHeight. */
	void layout() {
		int cx = leftPadding, cy = topPadding, line = 0;
		for (int i = 0; i < items.size(); i++) {
			TextItem t = (TextItem) items.elementAt(i);
			int w = widthOf(t);
			if (i > 0 && (!t.inline || wrapText && cx + t.spacing + w > width - rightPadding)) {
				cy += line + lineGap;
				cx = leftPadding;
				line = 0;
			}
			cx += t.spacing;
			t.x = cx;
			t.y = cy;
			cx += w + itemGap;
			line = Math.max(line, t.font.getHeight());
		}
		textHeight = cy + line + bottomPadding;
	}

	public void handleSoftKey() {
		int n = focusItems.size();
		int key = KeyState.keyCode;
		if (n == 0)
			return;
		if (key == 2 || key == 5) {
			focusIndex += key == 2 ? -1 : 1;
			if (focusIndex < 0)
				focusIndex = wrapFocus ? n - 1 : 0;
			if (focusIndex >= n)
				focusIndex = wrapFocus ? 0 : n - 1;
		} else if (key == 8 && listener != null) {
			listener.onSelect(this, focusIndex);
		}
	}

	private int focusAt(int px, int py) {
		for (int i = 0; i < focusItems.size(); i++) {
			TextItem t = (TextItem) focusItems.elementAt(i);
			if (HitTest.contains(px, py, x + t.x, textY + t.y, widthOf(t), t.font.getHeight()))
				return i;
		}
		return -1;
	}

	public void onPointerPressed() {
		pressed = focusAt(KeyState.pointerX, KeyState.pointerY);
		if (pressed >= 0)
			focusIndex = pressed;
	}

	/** A tap chooses the item it both started and ended on. */
	public void onPointerReleased() {
		if (pressed >= 0 && pressed == focusAt(KeyState.pointerX, KeyState.pointerY) && listener != null)
			listener.onSelect(this, pressed);
		pressed = -1;
	}

	public void paint(Graphics g) {
		if (framed) {
			g.setColor(0xa9cfe8);
			g.drawRect(x, textY, width - 1, textHeight - 1);
		}
		TextItem focus = active && focusIndex >= 0 && focusIndex < focusItems.size()
				? (TextItem) focusItems.elementAt(focusIndex) : null;
		for (int i = 0; i < items.size(); i++) {
			TextItem t = (TextItem) items.elementAt(i);
			int px = x + t.x, py = textY + t.y;
			if (t instanceof EditField) {
				((EditField) t).draw(g, px, py);
				continue;
			}
			g.setFont(t.font);
			g.setColor(t.color);
			if (t == focus) {
				g.setColor(0x3296d4);
				g.fillRect(px - 2, py, widthOf(t) + 4, t.font.getHeight());
				g.setColor(0xffffff);
			}
			g.drawString(t.text, px, py, 20);
		}
	}
}
