package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.GameMIDlet once in MicroEmulator's headless host (240x320 device, in-memory RMS) and
 * sends keys and taps to its canvas as a user would. Surefire gives each test class its own JVM.
 */
final class Emulator {
    static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        if (canvas != null) {
            return canvas;
        }
        Thread host = new Thread(() -> Headless.main(new String[] {"--device", "device/device.xml",
                "--rms", "memory", "--appclassloader", "system", "game.GameMIDlet"}));
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(50);
            if (MIDletBridge.getMIDletAccess() != null && display() != null
                    && display().getCurrent() instanceof GameCanvas) {
                canvas = (GameCanvas) display().getCurrent();
            }
        }
        if (canvas == null) {
            throw new IllegalStateException("GameCanvas never became current");
        }
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Runs the game loop for n frames of 75 ms. */
    static void frames(int n) throws InterruptedException {
        Thread.sleep(80L * n);
    }

    static void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        frames(3);
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(3);
    }

    /** Waits up to five seconds for the canvas to show a screen of the given class. */
    static BaseScreen waitFor(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            BaseScreen s = canvas.getCurrentScreen();
            if (type.isInstance(s)) {
                return s;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("screen " + type.getSimpleName() + " never came; now " + canvas.getCurrentScreen());
    }
}
