package unnamed;

import java.lang.reflect.Field;

/** Plays a battle through keys for the battle tests, and reads the battle's private state. */
final class BattleDriver {
    static BattleScreen battle;

    /** From the main menu: campaign select, battle n, story skipped with -7. */
    static BattleScreen enter(int n) throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.waitFor(LevelMenuScreen.class);
        // fire opens entry 0 once the title animation is done
        for (int i = 0; i < 60 && !(canvas.getCurrentScreen() instanceof BattleSelectScreen); i++) {
            Emulator.key(-5);
        }
        BaseScreen select = Emulator.waitFor(BattleSelectScreen.class);
        // it opens on the newest open battle
        while ((Integer) get(select, "selectedIndex") != n) {
            Emulator.key((Integer) get(select, "selectedIndex") < n ? -4 : -3);
        }
        Emulator.key(-5);
        Emulator.waitFor(StoryScreen.class);
        Emulator.key(-7);
        battle = (BattleScreen) Emulator.waitFor(BattleScreen.class);
        Emulator.frames(3);
        return battle;
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int state() throws Exception {
        return (Integer) get(battle, "screenState");
    }

    static int energy() throws Exception {
        return (Integer) get(battle, "energy");
    }

    /** The open message box's text, or null. */
    static String message() throws Exception {
        Messenger box = (Messenger) get(battle, "messenger");
        return box.isShowing() ? String.join("", (String[]) get(box, "lines")) : null;
    }

    /** Fire until the conversation (state 15) is over. */
    static void talk() throws Exception {
        for (int i = 0; i < 40 && state() == 15; i++) {
            Emulator.key(-5);
        }
    }

    /** Waits up to n frames for the condition. */
    static boolean waitUntil(int n, Check check) throws Exception {
        for (int i = 0; i < n; i++) {
            if (check.ok()) {
                return true;
            }
            Emulator.frames(1);
        }
        return check.ok();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Moves the cursor (in the running state or while placing) to the tile col, row. */
    static void moveTo(int col, int row) throws Exception {
        while (battle.turnCount / BattleScreen.tileSize < col) Emulator.key(-4);
        while (battle.turnCount / BattleScreen.tileSize > col) Emulator.key(-3);
        while (battle.cursorRow / BattleScreen.tileSize < row) Emulator.key(-2);
        while (battle.cursorRow / BattleScreen.tileSize > row) Emulator.key(-1);
    }

    /** The build list (-7), tower kind, placing (fire), the tile, fire. */
    static void build(int kind, int col, int row) throws Exception {
        Emulator.key(-7);
        waitUntil(20, () -> state() == 3);
        for (int i = 0; i < 12 && (Integer) get(battle, "activeUnitIndex") != kind; i++) {
            Emulator.key(-4);
        }
        Emulator.key(-5);
        moveTo(col, row);
        Emulator.key(-5);
    }
}
