package unnamed;

public final class ResourceCheck {
    /**
     * True once GameContext.data holds a non-null value.
     */
    public static boolean isLoaded() {
        if (GameContext.data != null) {
            return true;
        }
        return false;
    }
}
