/*
 * Opens the quit entry, backs out of its question with -7 while the MIDlet stays current, then
 * reopens it and ends the MIDlet with -6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.GameMIDlet;

/** G5: the quit entry asks first; -7 returns to the menu, -6 ends the MIDlet. */
public class QuitTest {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void quitAsksThenEndsTheMidlet() throws Exception {
        Emulator.start();
        LevelMenuScreen menu = (LevelMenuScreen) Emulator.waitFor(LevelMenuScreen.class);
        // Fifteen frames let the title finish so the keys are taken; up from entry 0 wraps to
        // entry 7, the quit entry.
        Emulator.frames(15);
        Emulator.key(-1);
        Emulator.key(-5);
        assertTrue(MainMenuTest.shown().contains("确定要退出么?"));
        Emulator.key(-7);
        assertEquals(0, field(menu, "state"));
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);

        // Fire reopens the question, since entry 7 stays selected.
        Emulator.key(-5);
        Emulator.key(-6);
        assertFalse("the MIDlet has ended", MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
