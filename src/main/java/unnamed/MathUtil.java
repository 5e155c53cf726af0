package unnamed;

import java.util.Random;

public final class MathUtil {
    private static final Random random = new Random();

    /** Raises value to min when it is lower: clamp(3, 5) gives 5, clamp(8, 5) gives 8. */
    public static int clamp(int value, int min) {
        return value < min ? min : value;
    }

    /** A random int from low up to but not including high; low when high is not above low. */
    public static int nextInt(int low, int high) {
        if (high <= low) {
            return low;
        }
        return low + (random.nextInt() >>> 1) % (high - low);
    }
}
