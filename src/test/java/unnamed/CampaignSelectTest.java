/*
 * Steps the battle selection from the main menu, reading its private index by reflection after
 * each key: with nine battles the index wraps both ways, firing on locked battle 1 shows a message
 * and leaves the screen as it is, -7 returns to the menu, and battle 0 opens its story, which -7
 * skips straight into a battle of difficulty 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** G7: nine battles wrap left and right, a locked one is refused, -7 goes back, an open one starts its story (-7 skips it). */
public class CampaignSelectTest {
    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void wrapLockedGateBackAndStory() throws Exception {
        Emulator.start();
        Emulator.waitFor(LevelMenuScreen.class);
        Emulator.frames(15);
        Emulator.key(-5);
        BattleSelectScreen select = (BattleSelectScreen) Emulator.waitFor(BattleSelectScreen.class);
        assertEquals(0, field(select, "selectedIndex"));
        // From 0, one -3 wraps to the last battle, 8.
        Emulator.key(-3);
        assertEquals(8, field(select, "selectedIndex"));
        // Each -1 lowers the index by one, checked from 8 down to 0; the ninth press leaves 0.
        for (int i = 0; i < 9; i++) {
            assertEquals(8 - i, field(select, "selectedIndex"));
            Emulator.key(-1);
        }
        // Nine presses over nine battles come back to where they began, so the index is again 8.
        for (int i = 0; i < 9; i++) {
            Emulator.key(-4);
        }
        assertEquals(8, field(select, "selectedIndex"));
        // Two -2 presses from 8 give 1, so -2 steps forward and wraps from 8 to 0.
        Emulator.key(-2);
        Emulator.key(-2);
        assertEquals(1, field(select, "selectedIndex"));

        Emulator.key(-5);
        assertTrue(MainMenuTest.shown().contains("当前关卡未激活"));
        assertEquals(select, Emulator.canvas.getCurrentScreen());
        Emulator.key(-5);
        assertTrue(!MainMenuTest.shown().contains("当前关卡未激活"));

        // Back on the menu and in again, fire picks battle 0, which is open and starts its story.
        Emulator.key(-7);
        Emulator.waitFor(LevelMenuScreen.class);
        Emulator.key(-5);
        Emulator.waitFor(BattleSelectScreen.class);
        Emulator.key(-5);
        Emulator.waitFor(StoryScreen.class);
        assertEquals(0, field(Emulator.canvas.getCurrentScreen(), "chapter"));
        // -7 skips the story (G8): the battle of the chosen campaign comes.
        Emulator.key(-7);
        assertEquals(0, ((BattleScreen) Emulator.waitFor(BattleScreen.class)).difficulty);
    }
}
