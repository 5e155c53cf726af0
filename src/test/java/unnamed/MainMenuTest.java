/*
 * Drives the main menu with handset key codes, reads its private fields by reflection and checks
 * on-screen text by painting into an off-screen image whose graphics record strings instead of
 * drawing them. The tests share the one canvas Emulator.start keeps, so each begins with menu(),
 * which waits out the title and asserts state 0, and each ends back in state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** G2 main menu, G3 options, G4 help and about, G17 honor screen. Each test starts and ends on the menu. */
public class MainMenuTest {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int state(LevelMenuScreen menu) throws Exception {
        return (Integer) field(menu, "state");
    }

    /** The menu, once its title animation has finished and it takes keys. */
    private static LevelMenuScreen menu() throws Exception {
        Emulator.start();
        LevelMenuScreen menu = (LevelMenuScreen) Emulator.waitFor(LevelMenuScreen.class);
        // Keys sent before introDone are ignored, so this polls for up to 50 frames, about four
        // seconds at 80 ms each.
        for (int i = 0; i < 50 && !(Boolean) field(menu, "introDone"); i++) {
            Emulator.frames(1);
        }
        assertEquals(0, state(menu));
        return menu;
    }

    /** Moves down to menu entry i (0..7) and presses fire. */
    private static void open(LevelMenuScreen menu, int entry) throws Exception {
        // Down wraps from entry 7 to 0, so any entry 0..7 is reached; any other value never
        // matches and the loop does not end.
        while ((Integer) field(menu, "selectedIndex") != entry) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
    }

    /** Paints the canvas once; returns the strings drawn, one per line. */
    static String shown() {
        final StringBuffer text = new StringBuffer();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 240, 320);
        Emulator.canvas.paint(new J2SEDisplayGraphics(g, image) {
            // Only drawString is replaced, so text drawn any other way is not recorded.
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }
        });
        return text.toString();
    }

    @Test
    public void downAndUpPageTheFourRowWindowAndWrap() throws Exception {
        // Entering battle select and leaving with -7 first shows the menu comes back on entry 0.
        LevelMenuScreen menu = menu();
        open(menu, 0);
        Emulator.waitFor(BattleSelectScreen.class);
        Emulator.key(-7);
        menu = menu();
        // Each pair is {cursorInPage, pageOffset}: the cursor walks rows 0..3, then the window
        // scrolls one entry per press, so {3, 2} selects entry 5, and the eighth down wraps to {0,
        // 0}.
        int[][] afterDown = {{1, 0}, {2, 0}, {3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {0, 0}};
        for (int i = 0; i < afterDown.length; i++) {
            Emulator.key(-2);
            assertEquals("row after down " + (i + 1), afterDown[i][0], field(menu, "cursorInPage"));
            assertEquals("page after down " + (i + 1), afterDown[i][1], field(menu, "pageOffset"));
        }
        // Up from entry 0 wraps to the last entry: row 3 of window 4, 4 + 3 = 7.
        Emulator.key(-1);
        assertEquals(3, field(menu, "cursorInPage"));
        assertEquals(4, field(menu, "pageOffset"));
        assertEquals(7, field(menu, "selectedIndex"));
        Emulator.key(-2);
        assertEquals(0, field(menu, "selectedIndex"));
    }

    @Test
    public void optionsToggleSoundAndResetAfterAsking() throws Exception {
        LevelMenuScreen menu = menu();
        open(menu, 3);
        assertEquals(3, state(menu));
        assertTrue(shown().contains("声音:开"));
        Emulator.key(-5);
        assertTrue(shown().contains("声音:关"));
        assertFalse(SoundManager.getInstance().enabled);
        // Record 7 of the store keeps the sound setting, 1 when off and 0 when on, written on each
        // toggle.
        assertEquals(1, RecordStoreHelper.readRecord("mapInforJunHun6", 7, 0, 0)[0]);
        Emulator.key(-5);
        assertTrue(SoundManager.getInstance().enabled);
        assertEquals(0, RecordStoreHelper.readRecord("mapInforJunHun6", 7, 0, 0)[0]);

        // Saved progress gives the reset something to clear; down then reaches the reset row.
        GameState.unlockStage(3);
        GameState.save();
        Emulator.key(-2);
        Emulator.key(-5);
        assertTrue(shown().contains("是否初始化?"));
        Emulator.key(-7);
        assertFalse(shown().contains("是否初始化?"));
        GameState.init();
        assertEquals("cancel keeps the progress", 3, GameState.currentBattle);
        // Fire reopens the question and -6 confirms it; the 初始化成功。 box then needs its own fire
        // before -7 can leave the options.
        Emulator.key(-5);
        Emulator.key(-6);
        assertTrue(shown().contains("初始化成功。"));
        GameState.init();
        assertEquals(0, GameState.currentBattle);
        Emulator.key(-5);
        assertFalse(menu.messageBox.isShowing());
        Emulator.key(-7);
        assertEquals(0, state(menu));
    }

    @Test
    public void helpAndAboutScrollAndRightSoftKeyReturns() throws Exception {
        for (int entry = 4; entry <= 5; entry++) {
            LevelMenuScreen menu = menu();
            open(menu, entry);
            assertEquals(entry - 3, state(menu));
            // The array is read once and checked again after five frames, so the check expects the
            // game to move the text in this same array; index 1 falls as the text climbs.
            int[] scroll = (int[]) field(menu, "textScroll");
            int top = scroll[1];
            Emulator.frames(5);
            assertTrue("the text climbs", scroll[1] < top);
            assertTrue(shown().contains(entry == 4 ? "本游戏具有互动功能" : "游戏名称"));
            Emulator.key(-7);
            assertEquals(0, state(menu));
        }
    }

    @Test
    public void honorScreenShowsRankImageAndScore() throws Exception {
        final LevelMenuScreen menu = menu();
        Object launchRank = field(menu, "rankImage");
        GameState.setMoney(1234);
        menu.changeState(9);
        final Image digits = (Image) field(menu, "goldNumbers");
        final Image rank = (Image) field(menu, "rankImage");
        assertTrue("the rank image follows the honor", rank != null && rank != launchRank);
        final StringBuffer drawn = new StringBuffer();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 240, 320);
        menu.render(new J2SEDisplayGraphics(g, image) {
            public void drawImage(Image img, int x, int y, int anchor) {
                if (img == rank) {
                    drawn.append("rank ");
                }
            }

            public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
                if (img == digits) {
                    // Digits sit stacked in the strip, each h pixels tall, so sy / h is the digit:
                    // 3 is cut at sy = 3h; 1234 is drawn as 1, 2, 3, 4 after the rank.
                    drawn.append(sy / h);
                }
            }
        });
        assertEquals("rank 1234", drawn.toString());
        Emulator.key(-7);
        assertEquals(0, state(menu));
        GameState.setMoney(0);
    }
}
