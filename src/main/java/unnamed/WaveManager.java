package unnamed;

/**
 * Starts the waves of a stage over: no enemy of any type is left on the field.
 */
public final class WaveManager {
    public static void init(Trigger[] waves) {
        reset();
    }

    public static void reset() {
        Enemy.resetAll();
    }
}
