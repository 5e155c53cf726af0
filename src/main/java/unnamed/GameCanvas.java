/*
 * Runs the game loop on a 240x320 Nokia full-screen canvas and routes input to the active screen.
 * run wakes about every 75 ms and delivers the key that keyPressed buffered. It repeats that key
 * while it stays held, updates the screen unless a GameEngine overlay is open, and repaints
 * synchronously. paint shows the pause page, the overlay or the current screen. startThread must
 * be called for any of this to animate.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import game.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {
    private Thread gameThread;
    private GameMIDlet midlet;
    private BaseScreen currentScreen;
    private Progress screenFactory;
    /**
     * Set by hideNotify and cleared only by resumeGame; while it is true, keys and taps can only
     * resume play.
     */
    private boolean paused;
    private boolean musicWasOn;
    private static final String[] pauseMessages = new String[]{"游戏暂停  ", "按左软键返回"};
    /**
     * Holds the frame-start timestamp taken in run; paint turns it into an elapsed value.
     */
    private static long lastFrameTime = 0;
    private StringBuffer inputBuffer = new StringBuffer();
    /**
     * keyPending holds one press for the next frame; further presses before that frame are
     * dropped.
     */
    private boolean keyPending;
    private boolean keyHeld;
    /**
     * Counts frames the key has been held. run clamps it to 5, so auto-repeat starts on the fifth
     * frame and then fires every frame, about every 75 ms.
     */
    private byte heldFrames = 0;
    private int pendingKey;
    /**
     * Battle-only tap boxes as {x, y, width, height}, mapped in order to the star, pound and 0 key
     * codes (42, 35, 48); every edge is exclusive.
     */
    private static int[][] touchRegions = new int[][]{
        {40, 290, 25, 30},
        {175, 290, 25, 30},
        {105, 290, 30, 30}
    };

    static {
        AppRuntime.getInstance();
    }

    public final GameMIDlet getMidlet() {
        return midlet;
    }

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        screenFactory = new Progress(this);
        Progress.init();
    }

    public final void startGame() {
        // Goes through loader screen 1 toward target screen 4 with parameter 0.
        switchScreen(1, 4, 0);
    }

    public final void startThread() {
        if (gameThread != null) {
            return;
        }
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * The old screen's resources are released before a new one is made. The loader receives
     * targetId and param, then initialize and one updateFrame. If it is a LoadingHelper, the
     * target screen replaces it and none of these calls are made on that screen here. A null
     * loader leaves currentScreen null.
     */
    public final void switchScreen(int loaderId, int targetId, int param) {
        if (currentScreen != null) {
            currentScreen.releaseResources();
            currentScreen = null;
        }
        // Screen 1 is always created first; a loading helper is then replaced by the target screen
        currentScreen = screenFactory.createScreen(1);
        if (currentScreen == null) {
            return;
        }
        currentScreen.setTargetId(targetId);
        currentScreen.setParam(param);
        currentScreen.initialize();
        currentScreen.updateFrame();
        if (currentScreen instanceof LoadingHelper) {
            currentScreen.releaseResources();
            currentScreen = null;
            currentScreen = screenFactory.createScreen(targetId);
        }
    }

    protected final void paint(Graphics g) {
        g.setFont(Config.font);
        if (paused) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            for (int i = 0; i < pauseMessages.length; i++) {
                // Anchor 33 is HCENTER|BOTTOM, so each line is centred at x=120, and lines are
                // lineHeight+20 apart.
                g.drawString(pauseMessages[i], 120, 110 + i * (Config.lineHeight + 20), 33);
            }
            g.setColor(0xff0000);
            // Anchor 36 is LEFT|BOTTOM, putting the label in the bottom-left corner above the left
            // soft key.
            g.drawString("返回", 0, 316, 36);
        } else if (GameEngine.getInstance().isOverlayOpen()) {
            GameEngine.getInstance().render(g);
        } else if (currentScreen != null) {
            currentScreen.render(g);
        }

        // Turns the timestamp taken in run into the milliseconds since that frame began.
        lastFrameTime = System.currentTimeMillis() - lastFrameTime;
        if (lastFrameTime > 10) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0xff0000);
        }
    }

    private void resumeGame() {
        paused = false;
        if (musicWasOn) {
            SoundManager.getInstance().resume();
        }
    }

    /**
     * While paused, only the left soft key (-6) does anything, and it resumes play. An open
     * overlay takes every key. Otherwise the key is buffered for run and the hold counter
     * restarts.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            switch (keyCode) {
                case -6:
                    resumeGame();
                    break;
                default:
                    break;
            }
            return;
        }
        if (GameEngine.getInstance().isOverlayOpen()) {
            GameEngine.getInstance().handleKey(keyCode);
            return;
        }
        if (!keyPending) {
            pendingKey = keyCode;
            keyPending = true;
        }
        keyHeld = true;
        heldFrames = 0;
        // The key sequence builds up only while the current screen is the object the factory
        // returns for id 4; on any other screen the buffer is emptied.
        if (currentScreen == screenFactory.createScreen(4)) {
            switch (keyCode) {
                case -7:
                    // The right soft key (-7) ends a sequence. The decimal text of every key code
                    // pressed is compared with Progress.cheatCode, and the buffer is cleared
                    // either way. Example: keys 50 then -7 give "50-7".
                    inputBuffer.append(keyCode);
                    if (Progress.cheatCode.equals(inputBuffer.toString())) {
                        System.out.println("success!");
                    }
                    inputBuffer.delete(0, inputBuffer.length());
                    return;
                case -6:
                    inputBuffer.delete(0, inputBuffer.length());
                    return;
                default:
                    inputBuffer.append(keyCode);
                    AppRuntime.getInstance().log(this, "code:" + keyCode);
                    return;
            }
        }
        inputBuffer.delete(0, inputBuffer.length());
    }

    public final void keyReleased(int keyCode) {
        keyHeld = false;
        heldFrames = 0;
    }

    public final void pointerReleased(int x, int y) {
        // Releasing any tap stops the hold counter for the last buffered key.
        keyReleased(pendingKey);
    }

    /**
     * Bottom strip y 291..319: x 1..39 acts as the left soft key and x 201..239 as the right. In a
     * running battle the touchRegions boxes apply; elsewhere x 101..139 sends key code -5.
     */
    public final void pointerPressed(int x, int y) {
        if (paused) {
            resumeGame();
            return;
        }
        if (x > 0 && x < 40 && y > 290 && y < 320) {
            keyPressed(-6);
            return;
        }
        if (x > 200 && x < 240 && y > 290 && y < 320) {
            keyPressed(-7);
            return;
        }
        if (currentScreen != null && currentScreen instanceof BattleScreen && ((BattleScreen) currentScreen).isBattleRunning()) {
            if (x > touchRegions[0][0] && x < touchRegions[0][0] + touchRegions[0][2] && y > touchRegions[0][1] && y < touchRegions[0][1] + touchRegions[0][3]) {
                keyPressed(42);
            } else if (x > touchRegions[1][0] && x < touchRegions[1][0] + touchRegions[1][2] && y > touchRegions[1][1] && y < touchRegions[1][1] + touchRegions[1][3]) {
                keyPressed(35);
            } else if (x > touchRegions[2][0] && x < touchRegions[2][0] + touchRegions[2][2] && y > touchRegions[2][1] && y < touchRegions[2][1] + touchRegions[2][3]) {
                keyPressed(48);
            }
        } else if (x > 100 && x < 140 && y > 290 && y < 320) {
            keyPressed(-5);
        }
    }

    public final void run() {
        long frameTime = 0;
        while (true) {
            try {
                // A pending engine callback is dropped once no overlay is open.
                if (GameEngine.getInstance().hasPendingCallback() && !GameEngine.getInstance().isOverlayOpen()) {
                    GameEngine.getInstance().setCallback(null);
                }
                // Sleeps for what remains of a 75 ms frame budget, so a 30 ms frame leads to a 45
                // ms sleep. A frame that took 75 ms or more starts the next one at once.
                if (75 - frameTime > 0) {
                    Thread.sleep(75 - frameTime);
                }
                lastFrameTime = System.currentTimeMillis();
                frameTime = System.currentTimeMillis();

                if (SoundManager.getInstance().playRequested) {
                    SoundManager.getInstance().resume();
                }

                if (keyPending) {
                    keyPending = false;
                    // Calls handleKeyPress on currentScreen with no null check; if it throws, the
                    // catch below logs it and the next frame still runs.
                    currentScreen.handleKeyPress(pendingKey);
                }

                if (keyHeld) {
                    heldFrames++;
                    if (heldFrames > 4) {
                        heldFrames = 5;
                        currentScreen.handleKeyPress(pendingKey);
                    }
                }

                if (!GameEngine.getInstance().isOverlayOpen()) {
                    currentScreen.update();
                }
                // serviceRepaints blocks until paint has run, so drawing is inside the measured
                // frame time.
                repaint();
                serviceRepaints();
                frameTime = System.currentTimeMillis() - frameTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void quitGame() {
        midlet.exit();
    }

    public final void clearInput() {
        keyPending = false;
        keyHeld = false;
        pendingKey = 0;
    }

    public final BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public final void showNotify() {
    }

    /**
     * Pauses at most once. A running battle is switched to its pause menu (state 4) unless an
     * overlay is open, so its timers stop until the player continues.
     * musicWasOn records whether state was saved, so resumeGame applies pending work only in
     * that case.
     */
    public final void hideNotify() {
        if (paused) {
            return;
        }
        if (currentScreen instanceof BattleScreen && !GameEngine.getInstance().isOverlayOpen()) {
            ((BattleScreen) currentScreen).changeState(4);
        }
        paused = true;
        if (SoundManager.getInstance().playRequested) {
            musicWasOn = true;
            SoundManager.getInstance().suspend();
        } else {
            musicWasOn = false;
        }
    }
}
