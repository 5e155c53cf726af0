package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial's pointer: an arrow that slides in from position (pixels right of the screen's left
 * edge, 480 at the start) by 8 px a frame. paint returns true once it has left the screen.
 */
public final class GuideOverlay {
    public int position;

    public final boolean paint(Graphics g) {
        position -= 8;
        int x = position - 120;
        g.setColor(0xFFFF00);
        g.fillTriangle(x, 160, x + 16, 150, x + 16, 170);
        g.fillRect(x + 16, 157, 16, 6);
        return x < -32;
    }
}
