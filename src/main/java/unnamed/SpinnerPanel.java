/*
 * A Container whose key 2 or 5 (read from softKey when softKeyMode is set) moves selectedIndex
 * back or forward by one. It then re-runs layout and reports the new index to listener.onSelect,
 * so a listener must be set first, as MenuScreen.addItem does. It paints a 0x59a9de background
 * under the container's own painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Referenced classes of package unnamed:
//            Container, Widget, KeyState, Component

final class SpinnerPanel extends Container {

	public final void refreshFocus() {
	}

	protected final void handleKeys() {
		if (indicator != null)
			indicator.update();
		int key = KeyState.keyCode;
		if (softKeyMode)
			key = KeyState.softKey;
		if (key == 2 || key == 5) {
			if (key == 2)
				selectedIndex--;
			else
				selectedIndex++;
			relayout();
			listener.onSelect(this, selectedIndex);
		}
	}

	public final void paintPanel(Graphics g) {
		g.setColor(0x59a9de);
		g.fillRect(panelX, panelY, panelWidth, panelHeight);
		super.paintPanel(g);
	}
}
