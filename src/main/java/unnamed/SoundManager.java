package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music: one track at a time, played from the resource "/name.wav". enabled is the
 * sound setting (kept in record 7, byte 0 = 1 when muted). playRequested is set while a track
 * should be playing; a hidden canvas stops it with suspend and starts it again with resume.
 */
public final class SoundManager {
    private static SoundManager instance;
    public boolean enabled;
    public boolean playing;
    public boolean playRequested;
    /** A track has been set up; the menu starts its music only once. */
    public boolean musicStarted;
    private Player player;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
            byte[] settings = RecordStoreHelper.readRecord("mapInforJunHun6", 7, 0, 0);
            instance.enabled = settings == null || settings[0] == 0;
        }
        return instance;
    }

    /** Loads the track and leaves it ready; loops -1 repeats it for ever. */
    public final void play(String name, int loops) {
        stop();
        if (player != null) {
            player.close();
            player = null;
        }
        musicStarted = true;
        try {
            InputStream in = getClass().getResourceAsStream("/" + name + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
        }
    }

    /** Starts (or restarts) the current track if the sound is on. */
    public final void resume() {
        if (!enabled || player == null) {
            return;
        }
        playRequested = true;
        if (playing && player.getState() == Player.STARTED) {
            return;
        }
        try {
            player.start();
            playing = true;
        } catch (Exception e) {
            e.printStackTrace();
            playRequested = false;
        }
    }

    public final void stop() {
        playRequested = false;
        playing = false;
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops the music while the canvas is hidden. */
    public final void suspend() {
        stop();
    }

    public final void enable() {
        setEnabled(true);
        resume();
    }

    public final void disable() {
        setEnabled(false);
        stop();
    }

    private void setEnabled(boolean on) {
        enabled = on;
        RecordStoreHelper.writeRecord("mapInforJunHun6", 7, new byte[]{(byte) (on ? 0 : 1), 0, 0});
    }
}
