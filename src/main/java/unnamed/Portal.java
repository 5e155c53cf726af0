package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A portal tile of the map (type 11 gives kind 0, type 12 kind 1), drawn as a ring pulsing with
 * the battle's tick count. index counts the portals of the stage in tile order.
 */
public final class Portal extends Sprite {
    public final int kind;
    public final int index;

    public Portal(BattleScreen game, int col, int row, int kind, int index) {
        Sprite.game = game;
        this.kind = kind;
        this.index = index;
        int size = BattleScreen.tileSize;
        position.set(col * size + size / 2 + game.offsetX, row * size + size / 2 + game.offsetY, size, size);
    }

    public final void draw(Graphics g) {
        int r = BattleScreen.tileSize / 2 - (int) (game.animTick % 4);
        g.setColor(kind == 0 ? 0x30a0ff : 0xff30a0);
        g.drawArc(position.x - r, position.y - r, r * 2, r * 2, 0, 360);
    }
}
