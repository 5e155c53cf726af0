/*
 * Drives the emulator from the level menu into chapter 2's story screen after unlocking and saving
 * stages 1 and 2, then polls the screen's private fields by reflection every 40 ms. It checks that
 * three lines are drawn while the third fades in and that the second page holds one line, then
 * expects a battle of difficulty 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** G8: the chapter fades in line by line and page by page, then its battle follows; -7 skips to the battle. */
public class StoryTest {
    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
     */
    private static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    private static int linesShown() {
        String text = MainMenuTest.shown();
        // Counts newlines, e.g. "a\nb\nc\n" loses 3 characters, giving 3.
        return text.length() - text.replace("\n", "").length();
    }

    @Test
    public void chapterRunsPageByPageIntoItsBattle() throws Exception {
        Emulator.start();
        Emulator.waitFor(LevelMenuScreen.class);
        GameState.unlockStage(1);
        GameState.unlockStage(2);
        GameState.save();
        Emulator.frames(15);
        Emulator.key(-5);
        Emulator.waitFor(BattleSelectScreen.class);
        Emulator.key(-5);
        StoryScreen story = (StoryScreen) Emulator.waitFor(StoryScreen.class);
        assertEquals(2, field(story, "chapter"));
        // Chapter 2 wraps to 9 lines: a page of 8, then a page of 1.
        assertEquals(8, field(story, "visibleLines"));
        boolean sawThreeLines = false;
        boolean sawSecondPage = false;
        // Stops once the story screen is replaced, or after 400 polls (about 16 seconds).
        for (int i = 0; i < 400 && Emulator.canvas.getCurrentScreen() == story; i++) {
            if (field(story, "mode") == 1 && field(story, "pageIndex") == 0 && field(story, "lineIndex") == 2) {
                sawThreeLines |= linesShown() == 3;
            }
            if (field(story, "mode") == 1 && field(story, "pageIndex") == 1 && field(story, "lineIndex") == 1) {
                // Plain assignment, so the last poll at this position decides.
                sawSecondPage = field(story, "visibleLines") == 1 && linesShown() == 1;
            }
            Thread.sleep(40);
        }
        assertTrue("lines 0..2 drawn while the third fades in", sawThreeLines);
        assertTrue("the last line has a page of its own", sawSecondPage);
        BattleScreen battle = (BattleScreen) Emulator.waitFor(BattleScreen.class);
        assertEquals(2, battle.difficulty);
    }
}
