/*
 * A text item drawn in the left half of its menu. The fill starts at menu.width / 50 + 2, and the
 * text is centred in a column half the menu wide less that margin, e.g. 240 gives x 6 and a centre
 * at 6 + 57 = 63. Selected and active gives a 0x3296d4 fill with white text; selected but inactive
 * gives a white fill and black text; otherwise only black text is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Referenced classes of package unnamed:
//            TextItem, MenuScreen

final class PaddedItemLabel extends TextItem {

	PaddedItemLabel(MenuScreen panel, String label, Font font) {
		super(0, label, font);
		menu = panel;
	}

	public final void paintItem(Graphics g) {
		if (super.container.getSelected() == this)
			if (super.container.active) {
				g.setColor(0x3296d4);
				g.fillRect(menu.width / 50 + 2, y + 1, width, height - 1);
				g.setColor(0xffffff);
				g.drawString(
					text,
					menu.width / 50
						+ 2
						+ (menu.width / 2 - menu.width / 50 - 2) / 2,
					y + (height - g.getFont().getHeight() >> 1),
					17);
				return;
			} else {
				g.setColor(0xffffff);
				g.fillRect(menu.width / 50 + 2, y + 1, width, height - 1);
			}
		g.setColor(0);
		g.drawString(
			text,
			menu.width / 50 + 2
				+ (menu.width / 2 - menu.width / 50 - 2) / 2,
			y + (height - g.getFont().getHeight() >> 1),
			17);
	}

	public final void paintExtra(Graphics g, int i) {
	}

	private MenuScreen menu;
}
