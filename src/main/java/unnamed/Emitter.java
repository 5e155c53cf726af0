package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A weather effect drawn over the battle field (BattleScreen.weather). The first activeCount
 * particles are drawn; each update moves activeCount one step towards targetCount.
 */
public class Emitter {
    public AnimatedSprite[] particles;
    public Widget[] widgets;
    public int activeCount;
    public int targetCount;
    public long ticks;

    public final void setTargetCount(int count) {
        targetCount = count;
    }

    public void update() {
        if (activeCount < targetCount) {
            ++activeCount;
        } else if (activeCount > targetCount) {
            --activeCount;
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < activeCount; ++i) {
            particles[i].drawFrame(g);
        }
    }

    /** One frame: update, paint, count the tick. */
    public final void draw(Graphics g) {
        update();
        paint(g);
        ++ticks;
    }

    /** Keeps the particles on the map when it scrolls by amount: axis 0 is x, 1 is y. */
    public final void update(int amount, int axis) {
        for (int i = 0; particles != null && i < particles.length; ++i) {
            if (axis == 0) {
                particles[i].position.x += amount;
            } else {
                particles[i].position.y += amount;
            }
        }
    }
}
