/*
 * Tests the custom levels kept in the record store mapInforJunHun6 and the download list filled
 * from a local level server. Record 10 holds the level count as four big-endian bytes, and the
 * levels follow in list order from record 11. The static helpers drive the menu's states 7 (stored
 * levels) and 8 (download) with keys, and they wait on the private downloader's busy flag.
 * CustomLevelPlayTest uses these helpers as well.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * G18/G19 rules (the jobs themselves: LevelDownloadTest): the custom levels kept in the save store
 * (menu state 7) and the level download (state 8) from the stand-in level server, started here on a
 * free port. Each test first brings the store to the levels it needs through the game's own keys, so
 * the order does not matter.
 */
public class CustomLevelsTest {
    static final String DESERT = "沙漠前哨";
    static final String HARBOR = "港口防线";
    /**
     * Set once by startWithServer; a non-null value means the server and emulator already run.
     */
    static LevelMenuScreen menu;
    static int port;

    /**
     * Returns early on a second call, so the emulator starts once even when another class calls
     * this first.
     */
    @BeforeClass
    public static void startWithServer() throws Exception {
        if (menu != null) {
            return;
        }
        // The probe socket is closed as the block ends, so the level server can bind the port it
        // found.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server.LevelServer.main(new String[] {String.valueOf(port), "stubs/levels"});
        System.setProperty("level.server", "127.0.0.1:" + port);
        Emulator.start();
        menu = (LevelMenuScreen) Emulator.waitFor(LevelMenuScreen.class);
        // Lets the menu run some frames before the first key arrives.
        Emulator.frames(40);
    }

    @Test
    public void serverDownLeavesTheListEmpty() throws Exception {
        // Points the client at port 1, where no server is expected, and the finally block restores
        // the real port for the later tests.
        System.setProperty("level.server", "127.0.0.1:1");
        try {
            browse();
        } finally {
            System.setProperty("level.server", "127.0.0.1:" + port);
        }
        assertEquals(0, LevelMenuScreen.remoteLevelList.size);
        // With the remote list empty, -6 opens no message box.
        Emulator.key(-6);
        assertFalse(menu.messageBox.isShowing());
        Emulator.key(-7);
    }

    @Test
    public void deleteAsksThenShiftsTheLaterRecords() throws Exception {
        store(DESERT, HARBOR);
        menu.changeState(7);
        Emulator.key(-6);
        // The first -6 only asks about the first level, and -7 declines, so the count stays 2.
        assertEquals("删除关卡《" + DESERT + "》？", dialog());
        Emulator.key(-7);
        assertEquals(2, Progress.levelCount);
        Emulator.key(-6);
        Emulator.key(-6);
        assertEquals(1, Progress.levelCount);
        assertEquals(1, storedCount());
        assertEquals(HARBOR, names(LevelMenuScreen.levelList));
        // HARBOR was in record 12 and moves down to 11 once DESERT is removed.
        assertEquals(HARBOR, stored(11));
        Emulator.key(-7);
    }

    @Test
    public void addReusesTheSlotADeleteLeft() throws Exception {
        store(DESERT, HARBOR);
        menu.changeState(7);
        Emulator.key(-6);
        Emulator.key(-6);
        Emulator.key(-7);
        int records = records();
        download(DESERT);
        // The store keeps its record count, so the new level reuses record 12, freed by the
        // delete, and does not add one.
        assertEquals(records, records());
        assertEquals(2, storedCount());
        assertEquals(HARBOR, stored(11));
        assertEquals(DESERT, stored(12));
        assertEquals(HARBOR + "," + DESERT, names(LevelMenuScreen.levelList));
        // data without a level name is neither stored nor listed
        LevelMenuScreen.addLevel(new byte[4]);
        assertEquals(records, records());
        assertEquals(2, Progress.levelCount);
        assertEquals(HARBOR + "," + DESERT, names(LevelMenuScreen.levelList));
    }

    /** Deletes every stored level through state 7, then downloads the given ones in order. */
    static void store(String... levels) throws Exception {
        menu.changeState(7);
        // Each pass asks and then confirms one delete. The cap of 10 passes stops the loop if the
        // count does not fall.
        for (int i = 0; i < 10 && Progress.levelCount > 0; i++) {
            Emulator.key(-6);
            Emulator.key(-6);
        }
        Emulator.key(-7);
        assertEquals(0, Progress.levelCount);
        // Levels are stored in the order given: store(DESERT, HARBOR) puts DESERT in record 11 and
        // HARBOR in 12.
        for (String level : levels) {
            download(level);
        }
    }

    static void download(String level) throws Exception {
        browse();
        // Counts on the cursor starting at row 0 and moving one row for each -2, until it is on
        // the named level.
        for (int i = 0; !level.equals(remote(i).name); i++) {
            Emulator.key(-2);
        }
        // Two -6 presses start the download, idle waits for it to end, and -7 leaves state 8.
        Emulator.key(-6);
        Emulator.key(-6);
        idle();
        Emulator.key(-7);
    }

    static void browse() throws Exception {
        menu.changeState(8);
        idle();
    }

    /** Waits for the level server request to end. */
    static void idle() throws Exception {
        Field f = LevelMenuScreen.class.getDeclaredField("mapDownloader");
        f.setAccessible(true);
        ConnectionThread connection = (ConnectionThread) f.get(menu);
        // Polls for at most about 5 s (100 × 50 ms) and does not fail on timeout. The two frames
        // then let the menu take in the result.
        for (int i = 0; i < 100 && connection.busy; i++) {
            Thread.sleep(50);
        }
        Emulator.frames(2);
    }

    static LevelData remote(int i) {
        return (LevelData) LevelMenuScreen.remoteLevelList.get(i);
    }

    static String names(ListBuffer list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size; i++) {
            s.append(i > 0 ? "," : "").append(((LevelData) list.get(i)).name);
        }
        return s.toString();
    }

    static String stored(int record) {
        return new LevelData(RecordStoreHelper.readRecord("mapInforJunHun6", record, 0, 0)).name;
    }

    /** The level count as saved in record 10. */
    static int storedCount() {
        byte[] b = RecordStoreHelper.readRecord("mapInforJunHun6", 10, 0, 0);
        // Masking each byte with 0xFF stops sign extension. Bytes 0, 0, 0, 2 give 2.
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
    }

    static int records() throws Exception {
        // Passing false means the store is opened, never created.
        RecordStore store = RecordStore.openRecordStore("mapInforJunHun6", false);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    /** The text of the open message box, or null. */
    static String dialog() throws Exception {
        if (!menu.messageBox.isShowing()) {
            return null;
        }
        Field f = Messenger.class.getDeclaredField("lines");
        f.setAccessible(true);
        // Joins the box's lines with no separator.
        return String.join("", (String[]) f.get(menu.messageBox));
    }
}
