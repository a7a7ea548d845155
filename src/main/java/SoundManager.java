/*
 * Keeps one music player and one effect player, each closed before its slot is filled again, built
 * from the MIDI resource named by the numeric id, for example "/7.mid" for 7. A failure at any
 * step leaves the slot null.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Music and sound effects: the MIDI file /<id>.mid played through MMAPI.
public class SoundManager {

    private static Player music;
    private static Player sound;

    public static void playMusic(int id, int volume) {
        close(music);
        // A loop count of -1 repeats the music until it is closed.
        music = play(id, -1, volume);
    }

    public static void playSound(int id) {
        close(sound);
        sound = play(id, 1, 100);
    }

    public static void stopAll() {
        close(music);
        close(sound);
        music = null;
        sound = null;
    }

    /**
     * realize comes before getControl, as controls are found on a realized player; the loop count
     * is set before start.
     */
    private static Player play(int id, int loops, int volume) {
        Player player = null;
        try {
            player = Manager.createPlayer(
                    SoundManager.class.getResourceAsStream("/" + id + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
            return player;
        } catch (Exception e) {
            // no sound on this device
            close(player);
            return null;
        }
    }

    private static void close(Player player) {
        if (player != null) {
            player.close();
        }
    }
}
