package unnamed;

import javax.microedition.lcdui.Graphics;

/** A list row with a check box; checked flips when it is chosen. Its container is the list it sits in. */
public final class CheckItem extends TextItem {
	public boolean checked;

	public CheckItem(String text, boolean checked) {
		super(0, text, Fonts.font);
		this.checked = checked;
	}

	public void paintItem(Graphics g) {
		super.paintItem(g);
		int boxSize = font.getHeight() - 4;
		int bx = container.panelX + container.panelWidth - boxSize - 6;
		int by = y + ((itemHeight - boxSize) >> 1);
		g.setColor(0x59a9de);
		g.drawRect(bx, by, boxSize, boxSize);
		if (checked)
			g.fillRect(bx + 3, by + 3, boxSize - 5, boxSize - 5);
	}
}
