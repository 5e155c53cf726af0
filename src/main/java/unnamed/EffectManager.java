package unnamed;

/**
 * Holds the objects registered as running effects, each once, until cleared.
 */
public final class EffectManager {
    private static EffectManager instance;
    public final ListBuffer effects = new ListBuffer();

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    public final void add(Object effect) {
        if (effects.indexOf(effect) == -1) {
            effects.add(effect);
        }
    }

    public final void clear() {
        effects.clear();
    }
}
