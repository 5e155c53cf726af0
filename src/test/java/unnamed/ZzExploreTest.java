package unnamed;

import org.junit.Test;

public class ZzExploreTest {
    static Object f(Object o, String n) throws Exception {
        java.lang.reflect.Field fl = o.getClass().getDeclaredField(n);
        fl.setAccessible(true);
        return fl.get(o);
    }
    static BattleScreen b;
    static void p(String tag) throws Exception {
        System.out.println("STATE " + tag + " st=" + f(b,"screenState") + " intro=" + b.introStep + " dlg=" + f(b,"dialogIndex") + " auto=" + b.autoMode
            + " anim=" + f(b,"animStep") + " opt=" + f(b,"optionCount") + " en=" + f(b,"energy") + " money=" + b.currentLevel
            + " enemies=" + b.effectLayer2.size() + " towers=" + b.overlayLayer.size() + " cur=" + b.turnCount/24 + "," + b.cursorRow/24 + " off=" + b.offsetX + "," + b.offsetY2
            + " msg=" + (((Messenger) f(b, "dialog2")).isShowing() ? java.util.Arrays.toString((String[]) f(f(b, "dialog2"), "lines")) : "-"));
    }
    static void k(int code) throws Exception { Emulator.key(code); p("key " + code); }
    static void talk() throws Exception {
        for (int i = 0; i < 30 && (Integer) f(b,"screenState") == 15; i++) k(-5);
    }
    @Test
    public void explore() throws Exception {
        GameCanvas c = Emulator.start();
        Emulator.waitFor(LevelMenuScreen.class);
        for (int i = 0; i < 60 && !(c.getCurrentScreen() instanceof BattleSelectScreen); i++) { Emulator.key(-5); }
        Emulator.waitFor(BattleSelectScreen.class);
        Emulator.frames(5);
        Emulator.key(-5);
        Emulator.waitFor(StoryScreen.class);
        Emulator.frames(5);
        Emulator.key(-7);
        b = (BattleScreen) Emulator.waitFor(BattleScreen.class);
        Emulator.frames(5);
        p("start");
        for (int i = 0; i < 40 && b.introStep < 6; i++) k(-5);
        for (int i = 0; i < 6; i++) { Emulator.frames(5); p("wait"); }
        k(-7);
        for (int i = 0; i < 10; i++) { Emulator.frames(5); p("wait"); }
        for (int i = 0; i < 10 && b.introStep < 7; i++) k(-5);
        k(-7); Emulator.frames(5); p("w");
        k(-5); k(-3); k(-3); k(-5);
        talk();
        k(-5); k(-5);
        for (int i = 0; i < 300; i++) { Emulator.frames(2); p("wait");
            int st = (Integer) f(b,"screenState");
            if (st == 15) talk(); else if (st == 10) k(-7);
            else if (st == 16 && b.introStep == 11) { k(-7); Emulator.frames(3); k(-4); k(-5); k(-2); k(-2); k(-2); k(-5); }
            else if (st == 12 || st == 11) break; }
        for (int i = 0; i < 10; i++) { Emulator.frames(5); p("end"); }
    }
}
