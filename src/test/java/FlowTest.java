/*
 * Walks through level ends, the final panel, sign panels and hiding and showing the game, checking
 * the panel's lines, the saved record, pixels of the painted frame and whether the loop thread
 * runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// Level and game complete, signs, pause and resume.
public class FlowTest {

    private static final int RIGHT = 54, UP = 50, DOWN = 56, FIRE = 53;

    private static String[] lines(Phone p) {
        return (String[]) p.get("lines");
    }

    @Test
    public void theExitShowsTheResultsAndAKeyLoadsTheNextLevel() throws Exception {
        // Level 0's sign at x 60 opens a panel, paged shut before going on.
        Phone p = Phone.start().load().walkTo(60, 20).closePanel();
        // The exit is reached at 22 * 12 - 11 = 253.
        p.walkTo(22 * 12 - 11, 100);
        assertTrue(p.until(() -> p.i("shownResult") == 3, 5));
        // levelTime is in ms and divides down to whole seconds: at 10500 ms, points are 120 - 10 =
        // 110, and with 1 coin the bonus is 2 * 110 = 220.
        int points = 120 - p.i("levelTime") / 1000, bonus = (p.i("coinCount") + 1) * points;
        assertArrayEquals(new String[] {"Level completed", "Points " + points, "Bonus " + bonus,
            "Score " + bonus, null}, Arrays.copyOf(lines(p), 5));
        // The save holds level 1 to continue, the bonus as score and 1 world reached.
        assertArrayEquals(new int[] {1, bonus, 1}, Phone.record());
        p.frames(15).hold(DOWN, 1).load();
        assertEquals(1, p.i("currentLevel"));
    }

    @Test
    public void theLastExitShowsTheFinalPanelAndAKeyAfterThreeSecondsEndsTheGame() throws Exception {
        Phone p = Phone.start().load().level(14);
        ((int[]) p.get("bossHealth"))[0] = 0;
        p.walkTo(26 * 12, 120);
        assertTrue(p.until(() -> p.i("shownResult") == 2, 40));
        assertEquals("Game completed", lines(p)[0]);
        // At 70 ms a frame, the key at frame 31, 2170 ms, is ignored; the one at frame 47, 3290
        // ms, past three seconds, ends the game.
        p.frames(30).hold(DOWN, 1);
        assertFalse(p.game.isFinished());
        p.frames(15).hold(DOWN, 1);
        assertTrue(p.game.isFinished());
        assertEquals(15, Phone.record()[0]);
        assertEquals(6, Phone.record()[2]);
        // The real loop on this thread sees isFinished, clears loop through onExit and destroys
        // the MIDlet, so run returns.
        p.runLoop();
        assertTrue(p.closed());
        // showNotify skips onEnter for a finished game, so neither a loop nor music starts.
        assertFalse(p.startsWhenShown());
    }

    @Test
    public void signsOpenTheirTextInAPanelThatPagesAndCloses() throws Exception {
        Phone p = Phone.start().load().walkTo(60, 20).frames(2);
        assertTrue((Boolean) p.get("panelOpen"));
        assertTrue(lines(p)[0].startsWith("Welcome"));
        assertTrue(p.game.hasMoreBelow());
        assertFalse(p.game.hasMoreAbove());
        p.frames(1);
        assertEquals(0xffffff, p.pixel(60, 98));
        assertEquals(0x8c785a, p.pixel(60, 24));
        int x = p.i("playerX");
        // While the panel is open, RIGHT does not move the player; DOWN pages by visibleLines and
        // UP goes back to the top.
        p.hold(RIGHT, 5);
        assertEquals(x, p.i("playerX"));
        p.hold(DOWN, 1);
        assertEquals(p.i("visibleLines"), p.i("topLine"));
        assertTrue(p.game.hasMoreAbove());
        p.frames(1);
        assertEquals(0xffffff, p.pixel(60, 22));
        p.hold(UP, 1);
        assertEquals(0, p.i("topLine"));
        p.closePanel();
        assertFalse((Boolean) p.get("panelOpen"));
        p.hold(RIGHT, 5);
        assertTrue(p.i("playerX") > x);

        // This level 1 sign, type 3, opens only on FIRE.
        p.level(1).walkTo(75, 30).frames(2);
        assertFalse((Boolean) p.get("panelOpen"));
        assertEquals(3, p.i("targetType"));
        p.hold(FIRE, 1).frames(1);
        assertTrue((Boolean) p.get("panelOpen"));
        assertTrue(lines(p)[0].startsWith("Climb"));
    }

    @Test
    public void hidingTheGameOrPausingTheMIDletStopsItAndItsSoundAndShowingItGoesOn() throws Throwable {
        Phone p = Phone.start().load().level(3).hold(RIGHT, 3);
        Display display = Display.getDisplay(p.midlet());
        MIDletAccess host = MIDletBridge.getMIDletAccess(p.midlet());
        // Clears Phone's placeholder thread so onEnter starts a real loop.
        Phone.field(BaseCanvas.class, "loop").set(p.game, null);
        p.game.onEnter();
        stopsAndGoesOn(p, () -> display.setCurrent(new Form("call")), () -> display.setCurrent(p.game));
        stopsAndGoesOn(p, host::pauseApp, host::startApp);
        p.halt();
    }

    private static void stopsAndGoesOn(Phone p, ThrowingRunnable hide, ThrowingRunnable show) throws Throwable {
        Thread loop = (Thread) Phone.field(BaseCanvas.class, "loop").get(p.game);
        assertTrue(loop.isAlive());
        hide.run();
        // Gives the lifecycle calls time to reach the canvas.
        Thread.sleep(300);
        assertTrue(p.game.isPaused());
        assertNull(Phone.field(BaseCanvas.class, "loop").get(p.game));
        assertNull(SoundTest.music());
        // Waits for the old thread to end; globalTimer then standing still for 200 ms shows no
        // update runs.
        loop.join(1000);
        int timer = p.i("globalTimer");
        Thread.sleep(200);
        assertEquals(timer, p.i("globalTimer"));
        show.run();
        Thread.sleep(300);
        assertFalse(p.game.isPaused());
        assertNotNull(SoundTest.music());
        assertTrue(p.i("globalTimer") != timer);
        assertEquals(2, p.i("state"));
        assertEquals(3, p.i("currentLevel"));
    }
}
