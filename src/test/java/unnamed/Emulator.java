package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        if (canvas == null) {
            canvas = (GameCanvas) boot("--appclassloader", "system");
        }
        return canvas;
    }

    /**
     * Starts the host as the README does: MicroEmulator's own MIDlet class loader loads (and rewrites) the
     * game's classes, so the canvas it returns is not of the test's classes; read it by reflection.
     */
    static Object startAsReadme() throws Exception {
        return boot();
    }

    private static Object boot(String... loader) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--device", "device/device.xml", "--rms", "memory"));
        args.addAll(Arrays.asList(loader));
        args.add("game.GameMIDlet");
        Thread host = new Thread(() -> Headless.main(args.toArray(new String[0])));
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            Object current = MIDletBridge.getMIDletAccess() != null && display() != null ? display().getCurrent() : null;
            if (current != null && current.getClass().getName().equals("unnamed.GameCanvas")) {
                return current;
            }
        }
        throw new IllegalStateException("GameCanvas never became current");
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
