package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** G18: the stored levels are listed from the save store and fire plays the chosen one. */
public class CustomLevelPlayTest {
    @Test
    public void listsTheStoredLevelsAndPlaysTheChosenOne() throws Exception {
        CustomLevelsTest.startWithServer();
        CustomLevelsTest.store(CustomLevelsTest.HARBOR, CustomLevelsTest.DESERT);
        // As after a restart: the list is read again from the store.
        LevelMenuScreen.levelList.clear();
        CustomLevelsTest.menu.changeState(7);
        assertEquals(CustomLevelsTest.HARBOR + "," + CustomLevelsTest.DESERT,
                CustomLevelsTest.names(LevelMenuScreen.levelList));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Emulator.key(-2);
            Emulator.key(-5);
            BattleScreen battle = (BattleScreen) Emulator.waitFor(BattleScreen.class);
            Emulator.frames(30);
            assertTrue(LevelMenuScreen.startLevelPending);
            // The desert stage starts with 300 money; the harbor one and battle 4 with 500.
            assertEquals(300, battle.currentLevel);
        } finally {
            System.setErr(old);
        }
        // The host may have no audio line; any other exception is the battle's.
        String thrown = err.toString().replaceAll("IllegalArgumentException: No line matching", "");
        assertFalse(thrown, thrown.contains("Exception"));
    }
}
