/*
 * A text item drawn in the right half of its menu. When it is selected and its container is
 * active, it gets a 0x3296d4 fill with white text. When it is selected but the container is
 * inactive, it gets a white fill and black text. Otherwise only black text is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Referenced classes of package unnamed:
//            TextItem, MenuScreen

final class ItemLabel extends TextItem {

	ItemLabel(MenuScreen panel, String label, Font font) {
		super(0, label, font);
		menu = panel;
	}

	public final void paintItem(Graphics g) {
		if (super.container.getSelected() == this)
			if (super.container.active) {
				g.setColor(0x3296d4);
				g.fillRect(menu.width / 2, y + 1, width, height - 1);
				g.setColor(0xffffff);
				// Anchor 17 (HCENTER|TOP) centres the text on the item's own width, starting at
				// menu.width / 2; the y offset centres the font in the item height.
				g.drawString(
					text,
					menu.width / 2 + width / 2,
					y + (height - g.getFont().getHeight() >> 1),
					17);
				return;
			} else {
				g.setColor(0xffffff);
				g.fillRect(menu.width / 2, y + 1, width, height - 1);
			}
		g.setColor(0);
		g.drawString(
			text,
			menu.width / 2 + width / 2,
			y + (height - g.getFont().getHeight() >> 1),
			17);
	}

	public final void paintExtra(Graphics g, int i) {
	}

	private MenuScreen menu;
}
