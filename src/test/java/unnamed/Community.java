package unnamed;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/** Drives the community overlay through the MIDlet: the stand-in server, the main menu and the overlay's pages. */
final class Community {
    /** Starts a stand-in community server on a free port and points the client at it. */
    static void startServer(boolean levelSelect) throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        server.CommunityServer.main(levelSelect ? new String[] {"" + port} : new String[] {"" + port, "nolevels"});
        System.setProperty("community.server", "127.0.0.1:" + port);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The main menu, once its title animation is done and it takes keys. */
    static LevelMenuScreen menu() throws Exception {
        Emulator.start();
        LevelMenuScreen m = (LevelMenuScreen) Emulator.waitFor(LevelMenuScreen.class);
        for (int i = 0; i < 200 && !(Boolean) field(m, "introDone"); i++) {
            Thread.sleep(50);
        }
        return m;
    }

    static int menuIndex() throws Exception {
        return (Integer) field(menu(), "selectedIndex");
    }

    /** Moves down to main menu entry (0-based) and fires it: 1 opens the community, 2 the challenges. */
    static void openEntry(int entry) throws Exception {
        for (int i = (entry - menuIndex() + 8) % 8; i > 0; i--) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
    }

    /** Sends a key and waits until the overlay has built any page asked for. */
    static void key(int code) throws Exception {
        Emulator.key(code);
        idle();
    }

    static void idle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 2 && i < 200; i++) {
            quiet = GameContext.waiting || AssetStore.controller.nextPage >= 0 ? 0 : quiet + 1;
            Thread.sleep(40);
        }
    }

    static <T> T page(Class<T> type) throws Exception {
        return type.cast(await(type, 0));
    }

    /** Waits for a dialog (built in 600 ms) over the page. */
    static <T> T dialog(Class<T> type) throws Exception {
        return type.cast(await(type, 1));
    }

    private static Object await(Class<?> type, int slot) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object s = AssetStore.screenStack[slot];
            if (type.isInstance(s) && !GameContext.waiting) {
                return s;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " never came; now " + AssetStore.screenStack[slot]);
    }

    /** Waits for the dialog over the page to go (PauseReturnAction's 返回 takes 600 ms). */
    static void noDialog() throws Exception {
        for (int i = 0; i < 40 && AssetStore.screenStack[1] != null; i++) {
            Thread.sleep(50);
        }
        if (AssetStore.screenStack[1] != null) {
            throw new AssertionError("dialog stays: " + AssetStore.screenStack[1]);
        }
    }

    /** The texts of a list's rows (a row of a TextBox joins its items' texts). */
    static String rows(Container list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.items.size(); i++) {
            Object row = list.items.elementAt(i);
            b.append(i > 0 ? "|" : "").append(row instanceof TextAreaItem ? text(((TextAreaItem) row).textArea) : ((TextItem) row).text);
        }
        return b.toString();
    }

    /** A box's texts; the focus items are marked with '*'. */
    static String text(TextBox box) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < box.items.size(); i++) {
            TextItem t = (TextItem) box.items.elementAt(i);
            b.append(i > 0 ? " " : "").append(t.text).append(box.focusItems.contains(t) ? "*" : "");
        }
        return b.toString();
    }

    /** The first list on a page. */
    static Container list(MenuScreen page) {
        for (int i = 0; i < page.components.size(); i++) {
            Object c = page.components.elementAt(i);
            if (c instanceof Section) {
                return ((Section) c).list;
            }
            if (c instanceof Container) {
                return (Container) c;
            }
        }
        return null;
    }
}
