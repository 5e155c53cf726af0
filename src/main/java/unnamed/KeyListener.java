package unnamed;

/**
 * Answers a Messenger dialog: dialogId is the id the dialog was shown with, answer the choice
 * (8 = confirmed with -6, 0 = cancelled or acknowledged).
 */
public interface KeyListener {
    void handleDialogAnswer(int dialogId, int answer);
}
