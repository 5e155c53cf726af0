package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Issue 2: the MIDlet starts in MicroEmulator, its GameCanvas is current and the loop runs. */
public class GameMIDletTest {
    @Test
    public void startsFullScreenAndRunsTheLoop() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            GameCanvas canvas = Emulator.start();
            assertEquals(240, canvas.getWidth());
            assertEquals(320, canvas.getHeight());
            assertTrue(Emulator.waitFor(LevelMenuScreen.class) != null);
            Emulator.frames(20);
        } finally {
            System.setErr(old);
        }
        // GameCanvas.run prints whatever a frame throws; the audio device may be missing, which is not the loop.
        assertFalse(err.toString(), err.toString().contains("GameCanvas.run"));
    }
}
