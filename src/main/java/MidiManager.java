import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the seven sounds /sounds/0.mid to /sounds/6.mid. Nothing plays while GameScreen.soundOn
 * is false, and a host that can't play a sound just leaves it silent.
 */
public final class MidiManager {
    private static Player[] players = new Player[7];
    private static boolean playing;

    public final void loadSound(byte id) {
        if (players[id] != null) {
            return;
        }
        try {
            InputStream stream = getClass().getResourceAsStream("/sounds/" + id + ".mid");
            Player player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.prefetch();
            players[id] = player;
        } catch (Throwable err) {
            players[id] = null;
        }
    }

    /**
     * Restarts the sound from its beginning; a looping sound repeats until stopped.
     */
    public final void play(byte id, boolean loop) {
        if (!GameScreen.soundOn) {
            return;
        }
        loadSound(id);
        if (players[id] == null) {
            return;
        }
        try {
            players[id].stop();
            players[id].setMediaTime(0);
            players[id].setLoopCount(loop ? -1 : 1);
            players[id].start();
            playing = true;
        } catch (Throwable err) {
        }
    }

    public final void releaseAll() {
        stopAll();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
                players[i] = null;
            }
        }
    }

    public static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                    players[i].stop();
                } catch (Throwable err) {
                }
            }
        }
        playing = false;
    }

    /**
     * Called every frame: silences whatever still plays once sound has been turned off.
     */
    public static void update() {
        if (playing && !GameScreen.soundOn) {
            stopAll();
        }
    }
}
