package unnamed;

import javax.microedition.lcdui.Graphics;

/** A Container that draws a scroll bar on its right edge when its rows are taller than the panel. */
public final class ScrollList extends Container {

	public void paintPanel(Graphics g) {
		super.paintPanel(g);
		if (!scrollable || rowsHeight <= panelHeight)
			return;
		int barHeight = Math.max(8, panelHeight * panelHeight / rowsHeight);
		int barY = panelY + scrollY * (panelHeight - barHeight) / (rowsHeight - panelHeight);
		g.setColor(0xc1d5e0);
		g.fillRect(panelX + panelWidth - 3, panelY, 3, panelHeight);
		g.setColor(0x3296d4);
		g.fillRect(panelX + panelWidth - 3, barY, 3, barHeight);
	}
}
