/*
 * Draws expanding concentric circle outlines centred on the top edge of the screen, over whatever
 * the Section base paints. updateFrame counts frames, and paint derives the ring sizes from that
 * count alone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RippleScene extends Section {

    static {
        AppRuntime.getInstance();
    }

    private int frame = 0;

    public RippleScene(Host director) {
        super(director);
    }

    @Override
    public final void updateFrame() {
        super.updateFrame();
        frame++;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        // Advances one step every two frames over a 9-step cycle, and baseSize grows 60 per step
        // from 60 to 540. Example: frame 7 gives tick 3 and baseSize 240.
        int tick = frame / 2;
        int baseSize = 60 * (tick % 9 + 1);
        g.setColor(0xB0FFFD);
        // Step 0 draws one ring, step 1 two, and every later step three, each ring 60 wider than
        // the last.
        switch (tick % 9) {
            case 0:
                // Shift binds looser than minus, so x is (width - size)/2 and y is -size/2,
                // centring the circle on the top edge. The 360-degree arc draws a full circle.
                g.drawArc(Platform.width - baseSize >> 1, 0 - (baseSize >> 1), baseSize, baseSize, 180, 360);
                break;
            case 1:
                g.drawArc(Platform.width - baseSize >> 1, 0 - (baseSize >> 1), baseSize, baseSize, 180, 360);
                g.drawArc(Platform.width - baseSize - 60 >> 1, 0 - (baseSize + 60 >> 1), baseSize + 60, baseSize + 60, 180, 360);
                break;
            case 2:
                g.drawArc(Platform.width - baseSize >> 1, 0 - (baseSize >> 1), baseSize, baseSize, 180, 360);
                g.drawArc(Platform.width - baseSize - 60 >> 1, 0 - (baseSize + 60 >> 1), baseSize + 60, baseSize + 60, 180, 360);
                g.drawArc(Platform.width - baseSize - 120 >> 1, 0 - (baseSize + 120 >> 1), baseSize + 120, baseSize + 120, 180, 360);
                break;
            default:
                g.drawArc(Platform.width - baseSize >> 1, 0 - (baseSize >> 1), baseSize, baseSize, 180, 360);
                g.drawArc(Platform.width - baseSize - 60 >> 1, 0 - (baseSize + 60 >> 1), baseSize + 60, baseSize + 60, 180, 360);
                g.drawArc(Platform.width - baseSize - 120 >> 1, 0 - (baseSize + 120 >> 1), baseSize + 120, baseSize + 120, 180, 360);
                break;
        }
    }

    @Override
    public final void onExit() {
    }
}
