package unnamed;

/**
 * A box on the map: x and y are the centre of a sprite, width and height its size, depth the
 * drawing order (larger depth is drawn later). Also used as the build cursor.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
    public int depth;

    public Rect(int x, int y) {
        this(x, y, 0, 0);
    }

    public Rect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
