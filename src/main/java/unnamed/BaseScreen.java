package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one screen base. Progress keeps one screen per id and
 * GameCanvas drives the current one through these hooks:
 *   setTargetId(v)     -> onTargetSet(v) (the next screen's id, on the loading helper)
 *   setParam(v)        -> onParamSet(v)
 *   initialize()       -> loadImages(), then start()
 *   updateFrame()      -> updateFrame()  (the loading helper loads its target screen here)
 *   render(g)          -> render(g)
 *   handleKeyPress(k)  -> handleKey(k)
 *   update()           -> update()       (once per frame)
 *   releaseResources() -> unload()
 * getLoadSteps() is how many LoadingHelper.step() calls loadImages() makes.
 */
public abstract class BaseScreen {
    /** The screen manager (Progress); the screens also read it as host, app, screenManager, gameState. */
    protected Progress screens;
    protected int targetId;
    protected int param;

    public BaseScreen(Progress screens) {
        this.screens = screens;
    }

    public final void setTargetId(int value) {
        targetId = value;
        onTargetSet(value);
    }

    public final void setParam(int value) {
        param = value;
        onParamSet(value);
    }

    public final void initialize() {
        loadImages();
        start();
    }

    public final void handleKeyPress(int keyCode) {
        handleKey(keyCode);
    }

    public final void releaseResources() {
        unload();
    }

    public int getLoadSteps() {
        return 1;
    }

    public void onTargetSet(int nextScreen) {
    }

    public void onParamSet(int value) {
    }

    public void start() {
    }

    public void updateFrame() {
    }

    public void update() {
    }

    public abstract void loadImages();

    public abstract void render(Graphics g);

    public abstract void handleKey(int keyCode);

    public abstract void unload();
}
