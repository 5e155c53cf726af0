package unnamed;

/**
 * A step per frame built from a speed and a heading in degrees (Trig's angles: 0 is right, 90 is
 * up, y grows downward). Speed 2 at 270 degrees gives velocityX 0 and velocityY 2.
 */
public final class Velocity {
    public float velocityX;
    public float velocityY;
    private final int speed;

    public Velocity(int speed, int angle) {
        this.speed = speed;
        setAngle(angle);
    }

    /** Keeps the speed and turns to the given heading. */
    public final void setAngle(int angle) {
        velocityX = speed * Trig.cos(angle) / 10000F;
        velocityY = -speed * Trig.sin(angle) / 10000F;
    }
}
