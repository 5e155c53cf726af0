package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.RecordStoreHelper;
import unnamed.SoundManager;

/**
 * Creates the save store on first run, then one GameCanvas that runs the game.
 */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
        new RecordStoreHelper().initialize(false);
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startGame();
        canvas.startThread();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        SoundManager.getInstance().stop();
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void exitGame() {
        exit();
    }

    /**
     * Opens the more-games page given by the MIDlet property "more.games.url" (or the system
     * property of that name) in the platform browser; without one there is nothing to open.
     */
    public final void showMoreGames() {
        String url = getAppProperty("more.games.url");
        if (url == null) {
            url = System.getProperty("more.games.url");
        }
        if (url == null) {
            return;
        }
        try {
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
