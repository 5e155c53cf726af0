package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * G14: battle 0 is the tutorial; its dialogues type out, keys advance them, its steps gate the keys,
 * and played as ordered it shows every talk and is won.
 */
public class BattleTutorialTest {
    private static final String ORDER = "军人以服从命令为天职，按照命令去操作！";

    @Test
    public void dialoguesAndGatedSteps() throws Exception {
        BattleScreen b = enter(0);
        ConversationBox box = ConversationBox.getInstance();
        assertEquals(15, state());
        assertEquals("盟军军官", get(box, "speaker"));
        // the bars fade in, then the line types out one character a frame
        assertTrue(waitUntil(40, () -> (Integer) get(box, "charCount") > 0));
        String line = (String) get(box, "currentLine");
        int typed = (Integer) get(box, "charCount");
        assertTrue(typed < line.length());
        Emulator.frames(2);
        assertTrue("typewriter", (Integer) get(box, "charCount") > typed);
        assertTrue("portrait", ((Object[][]) get(box, "portraitCache"))[2][0] != null); // mjjg.png
        Emulator.key(-5); // shows the whole line
        assertEquals(line.length(), get(box, "charCount"));
        Emulator.key(-5); // next line
        assertEquals(1, box.getLineIndex());
        assertEquals("传令兵", get(box, "speaker"));

        // the introduction runs to step 6, which shows the mission panel
        for (int i = 0; i < 80 && b.introStep < 6; i++) {
            Emulator.key(-5);
        }
        assertEquals(10, state());
        Emulator.key(-7);
        assertEquals(1, state());
        Emulator.key(-7); // the build list is refused before step 7
        assertEquals(1, state());

        // two enemies in, the order to build comes; the game waits (state 16) for it
        assertTrue(waitUntil(60, () -> state() == 15));
        talk();
        assertEquals(7, b.introStep);
        assertEquals(16, state());
        Emulator.key(-7);
        assertTrue(waitUntil(20, () -> state() == 3));
        Emulator.key(-4); // tower 1 is not the ordered one
        Emulator.key(-5);
        assertEquals(ORDER, message());
        Emulator.key(-5);
        Emulator.key(-3);
        Emulator.key(-5);
        assertEquals(5, state());
        Emulator.key(-5); // (5, 6) is not the green tile
        assertEquals(ORDER, message());
        Emulator.key(-5);
        moveTo(3, 6);
        Emulator.key(-5);
        assertEquals(1, b.towerLayer.size());
        assertEquals(8, b.introStep);
        assertTrue(waitUntil(20, () -> state() == 15)); // the next talk comes with the next frames

        // obeyed to the end (upgrade the post, the 105 mm gun on the second green tile), the
        // talks come in the file's order, one per entry, and the twelve waves are held
        List<Object> shown = new ArrayList<>(Arrays.asList(get(box, "script")));
        assertTrue(waitUntil(3000, () -> {
            if (state() == 15 && get(box, "script") != shown.get(shown.size() - 1)) {
                shown.add(get(box, "script"));
            }
            if (state() == 15 || state() == 10) {
                Emulator.key(state() == 15 ? -5 : -7);
            } else if (b.introStep == 9 && state() == 16) {
                Emulator.key(-5);
                Emulator.key(-5);
            } else if (b.introStep == 11 && state() == 16) {
                build(1, 3, 9);
            }
            return state() == 12 || state() == 11;
        }));
        assertEquals(12, state());
        String[] entries = (String[]) get(b, "descriptionLines");
        assertEquals(Arrays.asList(entries).subList(8, entries.length), shown);
        assertEquals(entries.length, get(b, "dialogIndex"));
        assertEquals(12, get(b, "animStep"));
    }
}
