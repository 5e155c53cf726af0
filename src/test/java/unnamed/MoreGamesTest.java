/*
 * Opens the more-games entry from the menu, checks that the page and its URL request appear,
 * leaves with -7, then reopens it and ends the MIDlet with -6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.GameMIDlet;

/** G6: the more-games entry opens page 5 and asks the platform for the page; -7 returns, -6 ends the MIDlet. */
public class MoreGamesTest {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void moreGamesPageKeys() throws Exception {
        // Set before the game starts, so it is present whenever the game reads it.
        System.setProperty("more.games.url", "http://127.0.0.1/more");
        Emulator.start();
        LevelMenuScreen menu = (LevelMenuScreen) Emulator.waitFor(LevelMenuScreen.class);
        Emulator.frames(15);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is captured only around the keys, where the requested URL is expected to
        // be printed.
        System.setOut(new PrintStream(log, true));
        try {
            // Two ups from entry 0 wrap round to entry 6.
            Emulator.key(-1);
            Emulator.key(-1);
            Emulator.key(-5);
            Emulator.frames(3);
        } finally {
            System.setOut(out);
        }
        assertEquals(5, field(menu, "state"));
        assertTrue(log.toString(), log.toString().contains("http://127.0.0.1/more"));
        assertTrue(MainMenuTest.shown().contains("更多精彩游戏"));
        Emulator.key(-7);
        assertEquals(0, field(menu, "state"));

        // The menu still has the entry selected, so fire reopens the page.
        Emulator.key(-5);
        Emulator.key(-6);
        assertFalse("the MIDlet has ended", MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
