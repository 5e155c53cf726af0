package unnamed;

/**
 * A battle-field emitter drawn with one of several frames; the battle switches its frame from
 * frames every third animation step.
 */
public final class Animation extends Emitter {
    public static int[] frames = {0, 1, 2};
    public int frame;

    public final void setFrame(int frame) {
        this.frame = frame;
    }
}
