package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A shot from a tower. It flies SPEED pixels a frame toward its enemy and hits it with damage
 * on arrival, and every other enemy within range (the tower's splash) of it too; then it is
 * finished. It is finished at once when the enemy is gone.
 */
public final class Missile extends Hazard {
    private static final int SPEED = 8;
    private static final Vector flying = new Vector();

    public boolean finished;
    private final Enemy target;

    public Missile(Actor from, Enemy target, int damage, int splash) {
        super(from.position, splash, 0, damage, 1, 1);
        this.target = target;
        position.depth = Integer.MAX_VALUE;
        flying.addElement(this);
    }

    public final void update() {
        if (!target.isActive()) {
            finish();
            return;
        }
        int dx = target.position.x - position.x;
        int dy = target.position.y - position.y;
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        if (distance > SPEED) {
            position.x += dx * SPEED / distance;
            position.y += dy * SPEED / distance;
            return;
        }
        position.setPosition(target.position.x, target.position.y);
        target.hit(damage);
        for (int i = 0; range > 0 && i < game.enemyLayer.size(); i++) {
            Enemy other = (Enemy) game.enemyLayer.getChild(i);
            int ox = other.position.x - position.x;
            int oy = other.position.y - position.y;
            if (other != target && ox * ox + oy * oy <= range * range) {
                other.hit(damage);
            }
        }
        finish();
    }

    private void finish() {
        finished = true;
        flying.removeElement(this);
    }

    /** Ends every missile still flying. */
    public static void resetAll() {
        for (int i = 0; i < flying.size(); i++) {
            ((Missile) flying.elementAt(i)).finished = true;
        }
        flying.removeAllElements();
    }

    public final void draw(Graphics g) {
        g.setColor(0xffd040);
        g.fillArc(position.x - 2, position.y - 2, 4, 4, 0, 360);
    }
}
