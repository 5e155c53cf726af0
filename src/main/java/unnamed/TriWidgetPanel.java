/*
 * Emitter that creates exactly three Widgets at construction, paints them in array order, and does
 * nothing on update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TriWidgetPanel extends Emitter {
    public TriWidgetPanel() {
        widgets = new Widget[3];
        for (int i = 0; i < widgets.length; i++) {
            widgets[i] = new Widget();
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].paint(g);
        }
    }

    @Override
	public final void update() {
    }
}
