package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A coin flying from a dead enemy to the money counter: it starts at position, moves by velocity
 * each frame toward target and shows frame ticks % 3 of its three-frame image. BattleScreen
 * stops it (active false) within 10 pixels of target and reuses stopped ones.
 */
public final class Shot {
    public boolean active;
    public Image image;
    public Motion position;
    public Motion target;
    public Velocity velocity;
    public long ticks;

    public Shot(Motion position, Motion target, Image image, int speed) {
        this.position = position;
        this.target = target;
        this.image = image;
        velocity = new Velocity(speed, Trig.angleBetween(position, target));
        active = true;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void update() {
        ticks++;
    }
}
