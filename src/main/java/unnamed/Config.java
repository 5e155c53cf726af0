package unnamed;

/**
 * The FontSet values under the name most of the game reads them by.
 */
public final class Config implements FontSet {
    private Config() {
    }
}
