package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the level server on a thread of its own. Mode 1 fetches the list of levels into
 * LevelMenuScreen.remoteLevelList; mode 2 fetches one level file and hands it to
 * LevelMenuScreen.addLevel. busy stays set while a request runs.
 *
 * The list is UTF-8 text, one level a line: the file name, a '|' and the level name.
 */
public final class ConnectionThread implements Runnable {
    public boolean busy;
    public int mode;
    private String url;
    private LevelMenuScreen menu;

    public ConnectionThread(LevelMenuScreen menu) {
        this.menu = menu;
    }

    public final void request(String url, int mode) {
        this.url = url;
        this.mode = mode;
        busy = true;
        new Thread(this).start();
    }

    public final void run() {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(toServer(url));
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (mode == 1) {
                readList(new String(out.toByteArray(), "UTF-8"));
            } else {
                LevelMenuScreen.addLevel(out.toByteArray());
            }
            markDownloaded();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            busy = false;
        }
    }

    /**
     * The level server is a stand-in on this machine: the host and port of the URL are replaced
     * by the "level.server" setting (MIDlet property, else system property, else 127.0.0.1:8090).
     */
    private String toServer(String url) {
        String server = menu.screens.getCanvas().getMidlet().getAppProperty("level.server");
        if (server == null) {
            server = System.getProperty("level.server");
        }
        if (server == null) {
            server = "127.0.0.1:8090";
        }
        int start = url.indexOf("//") + 2;
        return url.substring(0, start) + server + url.substring(url.indexOf('/', start));
    }

    private static void readList(String text) {
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            int bar = line.indexOf('|');
            if (bar > 0) {
                LevelMenuScreen.remoteLevelList.add(new LevelData(line.substring(bar + 1), line.substring(0, bar)));
            }
            start = end + 1;
        }
    }

    /** A listed level counts as downloaded when a level of the same name is in the store. */
    private static void markDownloaded() {
        for (int i = 0; i < LevelMenuScreen.remoteLevelList.size; i++) {
            LevelData remote = (LevelData) LevelMenuScreen.remoteLevelList.get(i);
            for (int j = 0; j < LevelMenuScreen.levelList.size; j++) {
                if (remote.name.equals(((LevelData) LevelMenuScreen.levelList.get(j)).name)) {
                    remote.downloaded = true;
                }
            }
        }
    }
}
