package unnamed;

public final class ResourceCheck {
    /**
     * True once GameContext.runningChallenge holds a non-null value.
     */
    public static boolean isLoaded() {
        if (GameContext.runningChallenge != null) {
            return true;
        }
        return false;
    }
}
