/*
 * Drives battle 1's pause menu through keys and checks what each entry leads to. open presses -6,
 * steps down with -2 until menuIndex matches the entry, then fires. The tower built partway
 * through lets restart's answers show: "no" keeps it, while "yes" leaves an empty tower layer and
 * the starting 350 money.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.Test;

/** G11: -6 opens the pause menu (state 4); each entry does its part, restart and return ask first. */
public class BattlePauseMenuTest {
    private static void open(int entry) throws Exception {
        Emulator.key(-6);
        assertEquals(4, state());
        // This loop has no limit, so entry must be an index that -2 presses can reach.
        while ((Integer) get(battle, "menuIndex") != entry) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
    }

    @Test
    public void everyEntry() throws Exception {
        Emulator.start();
        GameState.unlockStage(1);
        GameState.save();
        BattleScreen b = enter(1);
        Emulator.key(-5);
        open(0); // continue
        assertEquals(1, state());
        open(1); // tech tree
        assertEquals(99, state());
        Emulator.key(-7);
        open(2); // mission hint
        assertEquals(10, state());
        Emulator.key(-7);
        assertEquals(1, state());
        // The setting is read before it is toggled, so the check holds whichever way sound
        // started.
        boolean sound = SoundManager.getInstance().enabled;
        open(3); // sound
        assertEquals(!sound, SoundManager.getInstance().enabled);
        Emulator.key(-7);
        open(4); // help
        assertTrue(message().startsWith("本游戏具有互动功能"));
        Emulator.key(-5);
        Emulator.key(-7);

        build(0, 3, 3);
        assertEquals(1, b.towerLayer.size());
        open(5); // restart asks; no keeps the battle
        assertEquals("您确定要重新开始游戏吗？", message());
        Emulator.key(-7);
        assertEquals(4, state());
        assertEquals(1, b.towerLayer.size());
        Emulator.key(-5);
        Emulator.key(-5); // yes: the battle starts over
        // Restarting takes several frames, so the test waits for an empty tower layer with
        // autoMode off.
        assertTrue(waitUntil(40, () -> b.towerLayer != null && b.towerLayer.size() == 0 && !b.autoMode));
        assertEquals(350, b.currentLevel);
        assertEquals(1, state());

        Emulator.key(-5);
        open(6); // return to the main menu asks
        assertEquals("您确定要返回主菜单吗？", message());
        Emulator.key(-5);
        assertNotNull(Emulator.waitFor(LevelMenuScreen.class));
        assertFalse(Emulator.canvas.getCurrentScreen() instanceof BattleScreen);
    }
}
