/*
 * Logs text through GraphicsUtil.log and errors to standard error, via one lazily created shared
 * instance.
 */
package unnamed;

/**
 * The game's log.
 */
public final class AppRuntime {
    private static AppRuntime instance;

    public static AppRuntime getInstance() {
        if (instance == null) {
            instance = new AppRuntime();
        }
        return instance;
    }

    public final void log(Object source, String text) {
        // Prefixes the source's class name and a colon; a null source adds no prefix.
        GraphicsUtil.log((source == null ? "" : source.getClass().getName() + ": ") + text);
    }

    public final void reportError(Object source, String text) {
        System.err.println((source == null ? "" : source.getClass().getName() + ": ") + text);
    }
}
