package unnamed;

import javax.microedition.lcdui.Graphics;

/** A rain drop: a short line along its velocity, falling like the leaves of LeafWeather. */
public final class Particle extends AnimatedSprite {
    public Particle() {
        position = new Motion(GraphicsUtil.randomInt(minX, maxX), GraphicsUtil.randomInt(minY, maxY));
        velocity = new Velocity(GraphicsUtil.randomInt(6, 10), GraphicsUtil.randomInt(260, 280));
    }

    public final void drawFrame(Graphics g) {
        g.setColor(0xA0B8D0);
        g.drawLine((int) position.x, (int) position.y, (int) (position.x + velocity.velocityX), (int) (position.y + velocity.velocityY));
        move();
    }
}
