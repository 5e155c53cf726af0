package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One battle tactic of BattleScreen.tactics, read from "/0.tactical". '0' uses the tactic chosen in
 * the bottom bar; after use it cools down for its cooldown seconds, and its effect runs for its
 * duration seconds. update is called once a second while the battle runs.
 */
public abstract class Host {
    public String name;
    public boolean special;
    public int type;

    protected final BattleScreen screen;
    private String text;
    // 0: damage to every enemy on the field, 1: energy restored
    protected int effect;
    protected int power;
    private int cooldown;
    private int duration;
    private int coolLeft;
    protected int remaining;
    // the ripples drawn while the effect runs
    private RippleScene scene;

    protected Host(BattleScreen screen) {
        this.screen = screen;
    }

    /**
     * Record after the kind byte: type (1), effect (1), name, description, cooldown seconds (2),
     * duration seconds (2), power (2).
     */
    public final void load(ByteReader reader) {
        type = reader.readValue(1);
        effect = reader.readValue(1);
        name = reader.readString();
        text = reader.readString();
        cooldown = reader.readValue(2);
        duration = reader.readValue(2);
        power = reader.readValue(2);
    }

    /** The player's use: a locked or cooling tactic does nothing; types 5 to 7 spend one item. */
    public final void use() {
        if (Progress.getTacticUnlocks()[type] != 1 || coolLeft > 0) {
            return;
        }
        if (special) {
            GameState.addItem(type, -1);
        }
        activate();
    }

    public void activate() {
        coolLeft = cooldown;
        remaining = duration;
        scene = new RippleScene(this);
    }

    public void update() {
        if (coolLeft > 0) {
            coolLeft--;
        }
        if (remaining > 0) {
            remaining--;
        }
    }

    public final int getRemainingSeconds() {
        return remaining;
    }

    /** Applies the effect once. */
    protected final void apply() {
        if (effect == 1) {
            screen.addEnergy(power);
            return;
        }
        DisplayGroup enemies = screen.enemyLayer;
        for (int i = 0; i < enemies.size(); i++) {
            ((Enemy) enemies.getChild(i)).hit(power);
        }
    }

    /**
     * A running effect draws its ripples; the tactic chosen in the bottom bar shows its icon with
     * the cooldown left above the bar.
     */
    public final void draw(Graphics g) {
        if (remaining > 0) {
            scene.updateFrame();
            scene.paint(g);
        }
        if (screen.tactics[screen.selectedTactic] != this) {
            return;
        }
        // the 30 px icon sits centred right above the bar
        int y = 320 - BattleScreen.fadeMaxHeight - 32;
        drawAt(g, 105, y);
        if (coolLeft > 0) {
            g.setColor(0xFFFFFF);
            g.setFont(Config.font);
            g.drawString(String.valueOf(coolLeft), 120, y + 8, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void drawAt(Graphics g, int x, int y) {
        screen.drawTacticalIcon(g, type, x, y);
    }

    /** The cooldown and, for types 5 to 7, the items held, then the description below. */
    public final void drawIn(Graphics g, int x, int y, int width, int height) {
        int lines = special ? 2 : 1;
        g.drawString("冷却时间：" + cooldown + "秒", x, y, Graphics.TOP | Graphics.LEFT);
        if (special) {
            g.drawString("剩余道具：" + Progress.getItemCount(type), x, y + Config.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        GraphicsUtil.drawTextBox(g, x, y + lines * Config.lineHeight, width, height - lines * Config.lineHeight, text);
    }
}
