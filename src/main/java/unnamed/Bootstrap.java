package unnamed;

/**
 * Run once when the battle records are first loaded: starts the game clock, so Clock.now() is
 * valid before the battle's first update.
 */
public final class Bootstrap {
    public static void init() {
        Clock.update();
    }
}
