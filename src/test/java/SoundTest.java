/*
 * Checks, by reading SoundManager's static players through Phone.field, that the loaded game's
 * music is started and loops without end (loop count -1), that moving to another level closes that
 * player and opens a new looping one, and that showing a result starts a sound that plays once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;

import org.junit.Test;

// Music and sounds, pause and resume.
public class SoundTest {

    static Player music() throws Exception {
        return (Player) Phone.field(SoundManager.class, "music").get(null);
    }

    static Player sound() throws Exception {
        return (Player) Phone.field(SoundManager.class, "sound").get(null);
    }

    /**
     * The loop count is read from the player's own runtime class, so this relies on that class
     * having a field named iLoopCount.
     */
    static int loops(Player player) throws Exception {
        return (Integer) Phone.field(player.getClass(), "iLoopCount").get(player);
    }

    @Test
    public void eachWorldsMusicLoopsAndTheResultsPlayTheirSound() throws Exception {
        Phone p = Phone.start().load();
        Player first = music();
        assertEquals(Player.STARTED, first.getState());
        assertEquals(-1, loops(first));
        p.level(10);
        assertEquals(Player.CLOSED, first.getState());
        assertNotSame(first, music());
        assertEquals(-1, loops(music()));
        p.hold(54, 100);
        assertEquals(3, p.i("shownResult"));
        assertEquals(Player.STARTED, sound().getState());
        assertEquals(1, loops(sound()));
    }
}
