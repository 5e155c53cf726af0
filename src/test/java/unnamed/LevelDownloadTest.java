package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * G19 then G18 in one run, with the game started as the README starts it (MicroEmulator's MIDlet class
 * loader, which rewrites the game's CLDC calls): the server's list, a download, the already-downloaded
 * notice, the stored list, playing a stored level with its own data and deleting one.
 */
public class LevelDownloadTest {
    Object canvas;

    @Test
    public void downloadsThenListsPlaysAndDeletesUnderTheMidletLoader() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server.LevelServer.main(new String[] {String.valueOf(port), "stubs/levels"});
        System.setProperty("level.server", "127.0.0.1:" + port);
        canvas = Emulator.startAsReadme();
        until("LevelMenuScreen");
        Emulator.frames(40);
        screen().getClass().getMethod("changeState", int.class).invoke(screen(), 8);
        for (int i = 0; i < 100 && (Integer) read("LevelMenuScreen.remoteLevelList.size") < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("沙漠前哨,港口防线", names("remoteLevelList"));

        for (String level : new String[] {"港口防线", "沙漠前哨"}) {
            Emulator.key(level.equals("港口防线") ? -2 : -1);
            Emulator.key(-6);
            assertEquals("确认下载《" + level + "》？", dialog());
            Emulator.key(-6);
            Emulator.frames(10);
        }
        assertEquals(2, read("GameState.levelCount"));
        Emulator.key(-6);
        assertEquals("此关卡已经下载！", dialog());
        Emulator.key(-5);
        Emulator.key(-7);

        screen().getClass().getMethod("changeState", int.class).invoke(screen(), 7);
        assertEquals("港口防线,沙漠前哨", names("levelList"));
        Emulator.key(-6);
        assertEquals("删除关卡《港口防线》？", dialog());
        Emulator.key(-6);
        assertEquals("沙漠前哨", names("levelList"));
        assertEquals(1, read("GameState.levelCount"));

        Emulator.key(-5);
        until("BattleScreen");
        Emulator.frames(30);
        // The desert stage starts with 300 money; the campaign's stages with other sums.
        assertEquals(300, read(screen(), "currentLevel"));
    }

    Object screen() throws Exception {
        return read(canvas, "currentScreen");
    }

    void until(String screenClass) throws Exception {
        for (int i = 0; i < 100 && !screenClass.equals(screen().getClass().getSimpleName()); i++) {
            Thread.sleep(50);
        }
        assertEquals(screenClass, screen().getClass().getSimpleName());
    }

    /** A static field path of the game's own classes, as the MIDlet loader loaded them. */
    Object read(String path) throws Exception {
        int dot = path.indexOf('.');
        return read(canvas.getClass().getClassLoader().loadClass("unnamed." + path.substring(0, dot)), path.substring(dot + 1));
    }

    /** Follows the fields of path from target, a Class for static fields. */
    static Object read(Object target, String path) throws Exception {
        for (String name : path.split("\\.")) {
            boolean statics = target instanceof Class;
            Field f = null;
            for (Class<?> c = statics ? (Class<?>) target : target.getClass(); f == null; c = c.getSuperclass()) {
                for (Field d : c.getDeclaredFields()) {
                    f = d.getName().equals(name) ? d : f;
                }
            }
            f.setAccessible(true);
            target = f.get(statics ? null : target);
        }
        return target;
    }

    String names(String list) throws Exception {
        StringBuilder s = new StringBuilder();
        Object[] items = (Object[]) read("LevelMenuScreen." + list + ".items");
        for (int i = 0; i < (Integer) read("LevelMenuScreen." + list + ".size"); i++) {
            s.append(i > 0 ? "," : "").append(read(items[i], "name"));
        }
        return s.toString();
    }

    String dialog() throws Exception {
        Object box = read(screen(), "messageBox");
        return (Boolean) read(box, "showing") ? String.join("", (String[]) read(box, "lines")) : null;
    }
}
