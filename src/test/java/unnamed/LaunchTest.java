package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** G1: the first launch creates the save store, goes full screen and opens the menu behind its title. */
public class LaunchTest {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void firstLaunchCreatesTheStoreAndOpensTheMenuAfterItsTitle() throws Exception {
        GameCanvas canvas = Emulator.start();
        RecordStore store = RecordStore.openRecordStore("mapInforJunHun6", false);
        assertEquals(10, store.getNumRecords());
        store.closeRecordStore();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());

        LevelMenuScreen menu = (LevelMenuScreen) Emulator.waitFor(LevelMenuScreen.class);
        assertFalse("the title animation is still running", (Boolean) field(menu, "introDone"));
        Emulator.key(-2);
        assertEquals("keys wait for the title", 0, field(menu, "selectedIndex"));
        Emulator.frames(15);
        assertTrue((Boolean) field(menu, "introDone"));
        Emulator.key(-2);
        assertEquals(1, field(menu, "selectedIndex"));

        // The menu music was set up and follows the stored setting (record 7, 0 = sound on).
        assertTrue(SoundManager.getInstance().musicStarted);
        assertEquals(RecordStoreHelper.readRecord("mapInforJunHun6", 7, 0, 0)[0] == 0, SoundManager.getInstance().enabled);
    }
}
