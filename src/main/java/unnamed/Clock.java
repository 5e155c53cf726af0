package unnamed;

/**
 * Game time in milliseconds. update() takes the current time and now() returns it, so every
 * check made after one update sees the same instant.
 */
public final class Clock {
    private static long time = System.currentTimeMillis();

    public static void update() {
        time = System.currentTimeMillis();
    }

    public static long now() {
        return time;
    }
}
