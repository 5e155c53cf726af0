package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 1. GameCanvas.switchScreen shows it, gives it the next screen's id (targetId), and its
 * updateFrame loads that screen, whose loadImages calls step() to move the bar.
 */
public final class LoadingHelper extends BaseScreen {
    private int steps;
    private int total = 1;

    public LoadingHelper(Progress screens) {
        super(screens);
    }

    public final void loadImages() {
        steps = 0;
        total = 1;
    }

    public final void updateFrame() {
        BaseScreen target = screens.createScreen(targetId);
        if (target == null) {
            return;
        }
        total = target.getLoadSteps();
        target.initialize();
    }

    /** One loading step done: the bar grows and is painted at once. */
    public final void step() {
        steps++;
        screens.getCanvas().repaint();
        screens.getCanvas().serviceRepaints();
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Platform.width, Platform.height);
        g.setColor(0xFFFFFF);
        g.setFont(Config.font);
        g.drawString("载入中...", Platform.width >> 1, 150, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawRect(20, 160, 200, 8);
        g.fillRect(20, 160, 200 * (steps < total ? steps : total) / total, 8);
    }

    /** Keys pressed while loading are dropped. */
    public final void handleKey(int keyCode) {
    }

    public final void unload() {
        steps = 0;
    }
}
