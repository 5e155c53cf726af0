/*
 * Hides the canvas behind a Form and brings it back to check the pause screen on the menu and in a
 * battle, and taps the bottom row to check that touches act as the soft keys, fire and the battle
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** G15 pause on hide and G16 touch, on the menu and in a running battle. */
public class PauseAndTouchTest {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Another displayable (a call, say) hides the canvas, then the canvas comes back. */
    private static void hideAndShow() throws Exception {
        // Two frames on each side let the game loop see the hide and the return.
        Emulator.display().setCurrent(new Form("call"));
        Emulator.frames(2);
        Emulator.display().setCurrent(Emulator.canvas);
        Emulator.frames(2);
    }

    @Test
    public void hidingPausesAndTapsActAsKeys() throws Exception {
        GameCanvas canvas = Emulator.start();
        LevelMenuScreen menu = (LevelMenuScreen) Emulator.waitFor(LevelMenuScreen.class);
        Emulator.frames(15);
        // With stage 1 unlocked, battle select opens on index 1.
        GameState.unlockStage(1);
        GameState.save();

        hideAndShow();
        assertTrue(MainMenuTest.shown().contains("游戏暂停"));
        assertTrue(MainMenuTest.shown().contains("按左软键返回"));
        Emulator.key(-2);
        assertEquals("keys wait while paused", 0, field(menu, "selectedIndex"));
        Emulator.key(-6);
        assertFalse(MainMenuTest.shown().contains("游戏暂停"));
        hideAndShow();
        // A tap on the pause screen resumes but is not passed on, so the menu stays on entry 0.
        Emulator.tap(120, 160);
        assertFalse(MainMenuTest.shown().contains("游戏暂停"));
        assertEquals("the resuming tap is not a key", 0, field(menu, "selectedIndex"));

        // Bottom middle is fire, bottom left -6, bottom right -7.
        Emulator.tap(120, 305);
        BattleSelectScreen select = (BattleSelectScreen) Emulator.waitFor(BattleSelectScreen.class);
        assertEquals(1, field(select, "selectedIndex"));
        // The left tap leads to the story screen and the right tap from there to the battle; fire
        // then starts it.
        Emulator.tap(20, 305);
        Emulator.waitFor(StoryScreen.class);
        Emulator.tap(220, 305);
        BattleScreen battle = (BattleScreen) Emulator.waitFor(BattleScreen.class);
        Emulator.frames(5);
        Emulator.key(-5);
        assertTrue(battle.isBattleRunning());

        // In a running battle the three boxes are '*', '#' and '0'.
        Emulator.tap(50, 305);
        // The left tap steps the selection back to the last tactic, the right tap forward again to
        // 0, and the middle tap runs tactic 0.
        assertEquals(battle.tactics.length - 1, battle.selectedTactic);
        Emulator.tap(185, 305);
        assertEquals(0, battle.selectedTactic);
        Emulator.tap(120, 305);
        assertTrue("the tactic runs", battle.tactics[0].getRemainingSeconds() > 0);

        hideAndShow();
        // Hidden during a battle, the game opens the battle's own pause menu, state 4, which -6
        // leaves.
        assertEquals("the battle's pause menu", 4, field(battle, "screenState"));
        Emulator.key(-6);
        assertFalse(MainMenuTest.shown().contains("游戏暂停"));
    }
}
