package unnamed;

/**
 * A point with float coordinates, for things that move by fractions of a pixel.
 */
public final class Motion {
    public float x;
    public float y;

    public Motion(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
