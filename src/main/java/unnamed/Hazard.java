package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A spot on the map that acts on hurt enemies within range: every interval milliseconds
 * BattleScreen calls fire, which gathers targets (at most limit of them, a number drawn between
 * minTargets and maxTargets), and hits each with damage (a negative damage heals). A Missile is
 * a Hazard that flies to one enemy and acts once.
 */
public class Hazard extends Sprite {
    public int damage;
    public long interval;
    public long lastTime;
    public int limit;
    public int minTargets;
    public int maxTargets;
    public boolean triggered;
    /** The enemies chosen by the last fire; the same list as Sprite.group. */
    public DisplayGroup targets;

    public Hazard(Rect pos, int range, long interval, int damage, int minTargets, int maxTargets) {
        super(pos);
        this.range = range;
        this.interval = interval;
        this.damage = damage;
        this.minTargets = minTargets;
        this.maxTargets = maxTargets;
        limit = MathUtil.nextInt(minTargets, maxTargets);
        targets = group = new DisplayGroup(10);
        Clock.update();
        lastTime = Clock.now();
    }

    /** Gathers targets, starting with target when it is given. */
    public final void fire(Enemy target) {
        if (target != null && canAffect(target) && targets.indexOf(target) == -1) {
            targets.addChild(target);
        }
        seekTarget(null);
    }

    /** Only living enemies on the ground are reached. */
    public final boolean canAffect(Enemy enemy) {
        return enemy.isActive() && !enemy.flying;
    }

    public final void addPauseTime(long pause) {
        lastTime += pause;
    }

    public void draw(Graphics g) {
        g.setColor(triggered ? 0xff6000 : 0x806040);
        g.drawArc(position.x - range, position.y - range, range * 2, range * 2, 0, 360);
    }
}
