package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A tower on the map. stats is its type (BattleRecord) and level its upgrade level, which pick
 * power, range, interval and lock count from the type's table. update() keeps the targets in
 * range (Sprite.seekTarget) and, once per interval, fires a Missile at each of them. A paid
 * upgrade (startUpgrade) takes UPGRADE_STEPS 250 ms steps, counted by advance; the tower does
 * not fire meanwhile. sell() sells the tower.
 */
public final class Actor extends Sprite {
    private static final int UPGRADE_STEPS = 8;

    /** Frames of each tower type, loaded by BattleScreen. */
    public static FrameAnimation[] towerSprites;
    /** Every tower built, by index. */
    public static Actor[] instances;
    /** 1 once an upgrade has been paid for; initialState is the value a tech reset returns to. */
    public static int state;
    public static int initialState;

    public BattleRecord stats;
    public int kind;
    public int level;
    public int index;
    public int tileX;
    public int tileY;
    /** Upgrade steps made per 250 ms step. */
    public int animSteps = 1;
    /** Set once the tower has fired; reset() then drops its targets so the nearest is chosen again. */
    public boolean fired;
    public boolean upgrading;
    private int upgradeSteps;
    private long lastShot;

    public Actor(BattleScreen game, Rect pos, BattleRecord def) {
        super(pos);
        Sprite.game = game;
        stats = def;
        kind = def.kind;
        // Sprite's state is the tower type (Actor's own static state is the upgrade flag).
        super.state = def.kind;
        group = new DisplayGroup(10);
        range = def.targets[BattleRecord.RANGE][0];
        position.depth = pos.y;
        tileX = (pos.x - game.offsetX) / BattleScreen.tileSize;
        tileY = (pos.y - game.offsetY) / BattleScreen.tileSize;
        if (instances == null) {
            instances = new Actor[16];
        }
        for (index = 0; index < instances.length && instances[index] != null; index++) {
        }
        if (index == instances.length) {
            Actor[] grown = new Actor[index * 2];
            System.arraycopy(instances, 0, grown, 0, index);
            instances = grown;
        }
        instances[index] = this;
    }

    public final void update() {
        if (upgrading) {
            return;
        }
        seekTarget(stats);
        Clock.update();
        if (group.size() == 0 || Clock.now() - lastShot < stats.targets[BattleRecord.INTERVAL][level] * 100L) {
            return;
        }
        lastShot = Clock.now();
        for (int i = 0; i < group.size(); i++) {
            game.bullets.addChild(new Missile(this, (Enemy) group.getChild(i),
                    stats.targets[0][level], stats.splash));
        }
        fired = true;
    }

    /** Turns the tower's frame toward the target. */
    public final void aimAt(Enemy target) {
        int angle = Trig.angleBetween(new Motion(position.x, position.y), new Motion(target.position.x, target.position.y));
        frame = angle / 45;
    }

    public final void reset() {
        group.clear();
        fired = false;
    }

    /** Counts steps of a running upgrade; the upgrade ends after UPGRADE_STEPS. */
    public final void advance(int steps) {
        if (!upgrading) {
            return;
        }
        upgradeSteps += steps;
        if (upgradeSteps >= UPGRADE_STEPS) {
            upgrading = false;
            upgrade();
        }
    }

    /** Pays the next level's price and starts the upgrade. */
    public final void startUpgrade() {
        game.currentLevel -= stats.targets[BattleRecord.UPGRADE_COST][level + 1];
        upgrading = true;
        upgradeSteps = 0;
        state = 1;
    }

    /** Goes up one level at once. */
    public final void upgrade() {
        level++;
        range = stats.targets[BattleRecord.RANGE][level];
    }

    public final void addPauseTime(long pause) {
        lastShot += pause;
    }

    /**
     * Sells the tower: half of all it cost comes back (with the 回收 tech, whose value divides the
     * loss, three quarters), as the sell dialog offers, and it leaves the map.
     */
    public final void sell() {
        int paid = 0;
        for (int i = 0; i <= level; i++) {
            paid += stats.targets[BattleRecord.UPGRADE_COST][i];
        }
        int share = SessionData.toInt(BattleScreen.gameSession.get("回收"));
        game.currentLevel += paid - (paid - paid / 2) / (share == 0 ? 1 : share);
        game.towerLayer.removeObject(this);
        dispose();
    }

    public final void dispose() {
        group.clear();
        if (instances != null && index < instances.length && instances[index] == this) {
            instances[index] = null;
        }
    }

    /** Forgets all towers and their frames. */
    public static void releaseAll() {
        instances = null;
        towerSprites = null;
        state = initialState;
    }

    public final void draw(Graphics g) {
        int size = BattleScreen.tileSize;
        int x = position.x;
        int y = position.y;
        FrameAnimation sprite = towerSprites == null ? null : towerSprites[kind];
        if (sprite != null) {
            // Towers 5, 6 and 7 keep their frames in animations 0 and 1, the others in 2 and 3.
            int base = kind == 5 || kind == 6 || kind == 7 ? 0 : 2;
            int animation = upgrading ? base + 1 : base;
            int count = sprite.getFrameCount(animation);
            int shown = upgrading ? upgradeSteps : frame;
            sprite.drawFrame(g, animation, count == 0 ? 0 : shown % count, x, y);
        } else {
            g.setColor(upgrading ? 0x999999 : 0x8b6b2b);
            g.fillRect(x - size / 2 + 2, y - size / 2 + 2, size - 4, size - 4);
            g.setColor(0);
            g.drawLine(x, y, x + Trig.cos(frame * 45) * size / 20000, y - Trig.sin(frame * 45) * size / 20000);
        }
        // One yellow mark per level above the first.
        g.setColor(0xffe000);
        for (int i = 0; i < level; i++) {
            g.fillRect(x - size / 2 + 3 + i * 4, y + size / 2 - 5, 3, 3);
        }
    }
}
