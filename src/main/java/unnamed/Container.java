package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of TextItem rows in a panel: up/down choose a row, fire tells the listener. Rows taller
 * than the panel scroll when scrollable is set.
 */
public class Container extends Component {
	public Vector items = new Vector();
	public int selectedIndex;
	public boolean active;
	public boolean visible = true;
	public boolean cycling = true;
	public boolean scrollable = true;
	public Widget indicator;
	public int panelX;
	public int panelY;
	public int panelWidth;
	public int panelHeight;
	/** The width rows are laid out for. */
	public int screenWidth = KeyState.screenWidth;
	protected int scrollY;
	/** Height of all rows, from the last layout. */
	protected int rowsHeight;

	public void setBounds(int x, int y, int w, int h) {
		panelX = x;
		panelY = y;
		panelWidth = w;
		panelHeight = h;
		relayout();
	}

	public void setWidth(int w) {
		screenWidth = w;
	}

	/** Adds a row. */
	public void addItem(TextItem item) {
		item.container = this;
		items.addElement(item);
		relayout();
	}

	/** Adds an item to the row of the item before it. */
	public void addSecondaryItem(TextItem item) {
		item.inline = true;
		addItem(item);
	}

	public TextItem getSelected() {
		if (selectedIndex < 0 || selectedIndex >= items.size())
			return null;
		return (TextItem) items.elementAt(selectedIndex);
	}

	public void setFocus(int index) {
		selectedIndex = index;
		relayout();
	}

	public boolean isFocusable() {
		return visible && items.size() > 0;
	}

	public void refreshFocus() {
		enterFocus();
	}

	public void enterFocus() {
		relayout();
	}

	public void invalidate() {
		relayout();
	}

	/**
	 * Brings selectedIndex into range (wrapping when cycling), places the rows and scrolls the
	 * chosen one into view.
	 */
	public void relayout() {
		int n = items.size();
		if (n == 0)
			return;
		if (selectedIndex < 0)
			selectedIndex = cycling ? n - 1 : 0;
		if (selectedIndex >= n)
			selectedIndex = cycling ? 0 : n - 1;
		for (int pass = 0; pass < 2; pass++) {
			int top = panelY - scrollY;
			int rowHeight = 0;
			for (int i = 0; i < n; i++) {
				TextItem item = (TextItem) items.elementAt(i);
				if (i > 0 && !item.inline) {
					top += rowHeight;
					rowHeight = 0;
				}
				item.place(top);
				rowHeight = Math.max(rowHeight, item.itemHeight);
				if (item instanceof TextAreaItem)
					((TextAreaItem) item).textArea.active = active && i == selectedIndex;
				if (i == selectedIndex && scrollable) {
					if (top < panelY)
						scrollY -= panelY - top;
					else if (top + item.itemHeight > panelY + panelHeight)
						scrollY += top + item.itemHeight - panelY - panelHeight;
				}
			}
			rowsHeight = top + rowHeight - panelY + scrollY;
		}
	}

	public void handleSoftKey() {
		if (active)
			handleKeys();
	}

	protected void handleKeys() {
		int key = softKeyMode ? KeyState.softKey : KeyState.keyCode;
		TextItem item = getSelected();
		if (key == 1 || key == 6) {
			// relayout wraps past either end when cycling, otherwise stops there.
			selectedIndex += key == 1 ? -1 : 1;
			relayout();
		} else if ((key == 2 || key == 5) && item instanceof TextAreaItem) {
			((TextAreaItem) item).textArea.handleSoftKey();
		} else if (key == 8 && item != null) {
			if (item instanceof CheckItem)
				((CheckItem) item).checked = !((CheckItem) item).checked;
			if (listener != null)
				listener.onSelect(this, selectedIndex);
		}
	}

	public void paint(Graphics g) {
		if (visible)
			paintPanel(g);
	}

	public void paintPanel(Graphics g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(panelX, panelY, panelWidth, panelHeight);
		for (int i = 0; i < items.size(); i++)
			((TextItem) items.elementAt(i)).paint(g);
		g.setClip(cx, cy, cw, ch);
	}
}
