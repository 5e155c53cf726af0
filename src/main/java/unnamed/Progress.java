package unnamed;

/**
 * The screen manager: keeps one screen per id (1 loading helper, 4 main menu, 5 battle, 8 story,
 * 9 campaign select) and switches between them through GameCanvas. The save data it extends is
 * read statically as Progress or GameState.
 */
public final class Progress extends GameState {
    private final GameCanvas canvas;
    private final BaseScreen[] screens = new BaseScreen[10];

    public Progress(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** The kept screen for id, made on first use; null for an id no screen has. */
    public final BaseScreen createScreen(int id) {
        if (screens[id] == null) {
            switch (id) {
                case 1:
                    screens[id] = new LoadingHelper(this);
                    break;
                case 4:
                    screens[id] = new LevelMenuScreen(this);
                    break;
                case 5:
                    screens[id] = new BattleScreen(this);
                    break;
                case 8:
                    screens[id] = new StoryScreen(this);
                    break;
                case 9:
                    screens[id] = new BattleSelectScreen(this);
                    break;
                default:
                    break;
            }
        }
        return screens[id];
    }

    /** Shows screen id through the loading helper loaderId, which loads it. */
    public final void switchTo(int loaderId, int id, int param) {
        canvas.switchScreen(loaderId, id, param);
    }

    public final GameCanvas getCanvas() {
        return canvas;
    }

    public final LoadingHelper getLoader() {
        return (LoadingHelper) createScreen(1);
    }

    /** Leaves the game for the main menu's more-games page; the music stops. */
    public final void pause() {
        SoundManager.getInstance().stop();
        ((LevelMenuScreen) createScreen(4)).changeState(5);
    }

    /** Back from the more-games page to the main menu. */
    public final void resume() {
        ((LevelMenuScreen) createScreen(4)).changeState(0);
        if (SoundManager.getInstance().enabled) {
            SoundManager.getInstance().resume();
        }
    }
}
