package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy on the field. It walks the road tiles (types ROAD) from its entrance, one tile centre
 * to the next: straight on where it can, else turning right, else left, else back. move returns
 * true on the centre of an exit tile. Directions: 0 up, 1 right, 2 down, 3 left. Healers (see
 * Region) restore hit points once a second. hit() kills at 0 hit points and pays the reward; a
 * dead enemy is cooling until BattleScreen removes it.
 */
public final class Enemy extends Sprite {
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {-1, 0, 1, 0};
    private static final String[] IMAGES = {"/man.png", "/tk.png", "/fly.png", "/boat.png", "/mix.png"};
    private static final int[] COLORS = {0x4a7a2a, 0x6a6a6a, 0x3a5aa0, 0x2a6a8a, 0x8a4a2a};
    private static Image[] images = new Image[IMAGES.length];

    /** The last enemy made of each type; sprites is the same array, read for frame sizes. */
    public static Enemy[] instances;
    public static Enemy[] sprites;

    public Region owner;
    public Region profile;
    public int hp;
    public int maxHp;
    public int level;
    public int direction;
    public int moveX;
    public int moveY;
    /** Drawing layer: 2 above the upper tiles (aircraft), 0 between the tile layers. */
    public int phase;
    public int timer;
    public int tickCount;
    public boolean cooling;
    public boolean dead;
    public boolean dirty;
    public boolean flying;
    public boolean fromSmallWave;
    public boolean hidden;
    public boolean marked;
    public boolean paused;
    public boolean selectable;
    public boolean ticking;
    public boolean topmost;
    public boolean untargetable;
    /** A slow-down while active (frameCount 250 ms steps left); pendingStatus waits to start. */
    public Selection status = new Selection();
    public Selection pendingStatus = new Selection();
    /** running while the enemy walks. */
    public Selection motion = new Selection();
    private int travel;
    private long lastAct;
    private int frameCount;

    private Enemy(BattleScreen game, Rect pos, Region def, int level) {
        super(pos);
        Sprite.game = game;
        owner = profile = def;
        this.level = level;
        type = def.type;
        flying = def.flying;
        group = new DisplayGroup(10);
        range = BattleScreen.tileSize * 2;
    }

    /** Makes enemy number index of wave, of the given type, at pos (its centre). */
    public static Enemy create(BattleScreen game, Rect pos, Trigger wave, int typeIndex, Region def, int index) {
        Enemy enemy = new Enemy(game, pos, def, wave.valueAt(index, Trigger.COL_LEVEL));
        int category = def.type < IMAGES.length ? def.type : IMAGES.length - 1;
        if (images[category] == null) {
            try {
                images[category] = Image.createImage(IMAGES[category]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Image image = images[category];
        int size = BattleScreen.tileSize * 2 / 3;
        enemy.position.width = image == null ? size : enemy.frameWidth(image);
        enemy.position.height = image == null ? size : image.getHeight();
        if (instances == null || instances.length < Region.count || typeIndex >= instances.length) {
            Enemy[] grown = new Enemy[Math.max(Region.count, typeIndex + 1)];
            if (instances != null) {
                System.arraycopy(instances, 0, grown, 0, instances.length);
            }
            instances = sprites = grown;
        }
        instances[typeIndex] = enemy;
        return enemy;
    }

    /** Size of a frame: {width, height}. */
    public final int[] bounds(int animation, int frame) {
        return new int[] {position.width, position.height};
    }

    public final void prepare() {
        hp = maxHp = owner.stat(level, Region.STAT_HP);
        owner.aliveCount++;
        phase = flying ? 2 : 0;
        topmost = false;
        selectable = true;
        motion.running = true;
        Clock.update();
        lastAct = Clock.now();
    }

    public final void setDirection(int direction) {
        this.direction = direction;
        frame = direction;
    }

    public final boolean isActive() {
        return !dead && !cooling && !hidden;
    }

    /** Another living enemy in range that this one may act on. */
    public final boolean canTarget(Enemy other) {
        return other != this && other.isActive() && !isOutOfRange(other);
    }

    /** Takes damage hit points (a negative value heals up to maxHp). */
    public final void hit(int damage) {
        if (dead) {
            return;
        }
        hp -= damage;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (hp <= 0) {
            hp = 0;
            dead = cooling = untargetable = true;
            motion.running = false;
            timer = 0;
            game.currentLevel += owner.stat(level, Region.STAT_REWARD);
        }
    }

    /**
     * Walks one frame along the road; tiles is the map's tile types (rows x cols) and exitCols /
     * exitRows list the exit tiles, ended by -1. True when the enemy stands on an exit.
     */
    public final boolean move(byte[] tiles, int cols, int rows, int[] exitCols, int[] exitRows) {
        if (dead || paused) {
            return false;
        }
        act();
        frameCount++;
        int speed = owner.stat(level, Region.STAT_SPEED);
        // A slowed enemy moves on every other frame only.
        if (status.active && (frameCount & 1) != 0) {
            return false;
        }
        int tile = BattleScreen.tileSize;
        travel += speed;
        position.x += DX[direction] * speed;
        position.y += DY[direction] * speed;
        if (travel < tile) {
            return false;
        }
        // Arrived at the next tile centre: the overshoot is taken back before turning.
        int over = travel - tile;
        position.x -= DX[direction] * over;
        position.y -= DY[direction] * over;
        travel = 0;
        moveX += DX[direction];
        moveY += DY[direction];
        for (int i = 0; i < exitCols.length && exitCols[i] != -1; i++) {
            if (exitCols[i] == moveX && exitRows[i] == moveY) {
                return true;
            }
        }
        int[] order = {direction, (direction + 1) % 4, (direction + 3) % 4, (direction + 2) % 4};
        for (int i = 0; i < order.length; i++) {
            int x = moveX + DX[order[i]];
            int y = moveY + DY[order[i]];
            if (x >= 0 && y >= 0 && x < cols && y < rows && isRoad(tiles[y * cols + x] & 0xff)) {
                setDirection(order[i]);
                break;
            }
        }
        return false;
    }

    private static boolean isRoad(int tileType) {
        return tileType == 1 || tileType == 4 || tileType == 5 || tileType >= 10 && tileType <= 14;
    }

    /** Healers restore their targets once a second. */
    private void act() {
        if (!profile.healing && !profile.limited) {
            return;
        }
        Clock.update();
        if (Clock.now() - lastAct < 1000) {
            return;
        }
        lastAct = Clock.now();
        seekTarget(profile);
        for (int i = 0; i < group.size(); i++) {
            ((Enemy) group.getChild(i)).hit(-owner.stat(level, Region.STAT_POWER));
        }
    }

    /** Per frame while a status lasts: the status counts its frames for the flash in paint. */
    public final void moveStep() {
        status.current++;
    }

    /** One 250 ms step of a status; it ends when its steps run out. */
    public final void step(Selection s) {
        tickCount++;
        if (--s.frameCount <= 0) {
            s.active = false;
            ticking = false;
        }
    }

    /** Starts the waiting status next (the second argument is not used). */
    public final void refreshStatus(Selection next, Selection unused) {
        status.frameCount = next.frameCount;
        status.current = 0;
        status.active = ticking = true;
        tickCount = 0;
        dirty = false;
    }

    public final void addPauseTime(long pause) {
        lastAct += pause;
    }

    public final void dispose() {
        hidden = untargetable = true;
        motion.running = false;
        group.clear();
    }

    /** Drops every target list that holds enemies: the towers' and the enemies' own. */
    public static void clearTargets() {
        DisplayGroup[] layers = {game.towerLayer, game.enemyLayer};
        for (int k = 0; k < layers.length; k++) {
            for (int i = 0; i < layers[k].size(); i++) {
                Sprite sprite = layers[k].getChild(i);
                if (sprite.group != null) {
                    sprite.group.clear();
                }
            }
        }
    }

    /** No enemy of any type is on the field any more. */
    public static void resetAll() {
        if (instances == null) {
            return;
        }
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                instances[i].owner.aliveCount = 0;
            }
        }
    }

    private int frameWidth(Image image) {
        // A strip four frames wide holds one frame per direction.
        return image.getWidth() >= image.getHeight() * 4 ? image.getWidth() / 4 : image.getWidth();
    }

    public final void draw(Graphics g) {
        int category = type < IMAGES.length ? type : IMAGES.length - 1;
        Image image = images[category];
        int w = position.width;
        int h = position.height;
        int x = position.x - w / 2;
        int y = position.y - h / 2;
        if (image == null) {
            g.setColor(COLORS[category]);
            g.fillRoundRect(x, y, w, h, 4, 4);
        } else {
            int sx = w < image.getWidth() ? direction * w : 0;
            g.drawRegion(image, sx, 0, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // Dying enemies blink.
        if (cooling && (timer & 2) != 0) {
            g.setColor(0xffffff);
            g.drawRect(x, y, w, h);
        }
    }

    /** The hit point bar over a hurt enemy, and a flash while a status lasts. */
    public final void paint(Graphics g) {
        int w = position.width;
        int x = position.x - w / 2;
        int y = position.y - position.height / 2 - 4;
        if (status.active && (status.current & 2) != 0) {
            g.setColor(0x66ccff);
            g.drawRect(x - 1, y + 3, w + 1, position.height + 1);
        }
        if (dead || hp >= maxHp) {
            return;
        }
        g.setColor(0);
        g.fillRect(x, y, w, 3);
        g.setColor(hp * 3 > maxHp ? 0x00dd00 : 0xff2000);
        g.fillRect(x, y, w * hp / maxHp, 3);
    }

    /** A ring round a marked enemy. */
    public final void paintOverlay(Graphics g) {
        if (!marked || dead) {
            return;
        }
        int r = Math.max(position.width, position.height) / 2 + 3;
        g.setColor(0xff0000);
        g.drawArc(position.x - r, position.y - r, r * 2, r * 2, 0, 360);
    }
}
