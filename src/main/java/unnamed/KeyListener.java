package unnamed;

/**
 * Answers a Messenger dialog: section is the id the dialog was shown with, code the choice
 * (8 = confirmed with -6, 0 = cancelled or acknowledged).
 */
public interface KeyListener {
    void handleLevelAction(int section, int code);
}
