package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen the game is laid out for.
 */
public final class Platform {
    public static final int width = 240;
    public static final int height = 320;

    public static void fillBackground(Graphics g, int color) {
        g.setClip(0, 0, width, height);
        g.setColor(color);
        g.fillRect(0, 0, width, height);
    }

    /** Lets the other threads (key events, painting) run during a long frame. */
    public static void poll() {
        Thread.yield();
    }
}
