/*
 * Checks the rope, jumping off it, the zip line, platforms that carry the player, bobbing
 * platforms and a floor tile that falls and returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Ropes and zip lines, moving, bobbing and crumbling platforms.
public class RideTest {

    private static final int RIGHT = 54, UP = 50, DOWN = 56, UP_RIGHT = 51, FIRE = 53;


    // from the left ground of level 2, jumps at the rope until the player holds it
    private static Phone grabRope() throws Exception {
        Phone p = null;
        // The rope swings, so each try starts a fresh phone and waits 3 frames longer before
        // jumping, 0 to 39, until one catches it, state 5.
        for (int wait = 0; wait < 40; wait += 3) {
            p = Phone.start().load().level(2).walkTo(52, 20);
            p.frames(wait).hold(UP_RIGHT, 1);
            final Phone q = p;
            if (p.until(() -> q.i("playerState") == 5, 14)) {
                return p;
            }
        }
        throw new AssertionError("the rope was never grabbed");
    }

    @Test
    public void climbAndJumpOffTheRopeThenSlideTheZipLine() throws Exception {
        Phone p = grabRope();
        int position = p.i("ropePos");
        p.hold(UP, 3);
        assertTrue(p.i("ropePos") < position);
        position = p.i("ropePos");
        p.hold(DOWN, 3);
        assertTrue(p.i("ropePos") > position);
        int[] last = {p.i("playerX")};
        // Waits for the swing to turn back left with x above 100 before RIGHT lets go, state 6,
        // landing between 144 and 204.
        p.until(() -> {
            int x = p.i("playerX"), before = last[0];
            last[0] = x;
            return x < before && x > 100;
        }, 80);
        p.hold(RIGHT, 1);
        assertEquals(6, p.i("playerState"));
        assertTrue(p.until(p::standing, 30));
        assertTrue(p.i("playerX") > 12 * 12 && p.i("playerX") < 17 * 12);

        // UP at x 185 takes the zip line, state 10, which carries the player right to state 12 and
        // a landing at 320 or beyond with no life lost.
        p.walkTo(185, 20).hold(UP, 1);
        assertTrue(p.until(() -> p.i("playerState") == 10, 10));
        int x = p.i("playerX");
        p.frames(5);
        assertTrue(p.i("playerX") > x);
        assertTrue(p.until(() -> p.i("playerState") == 12, 60));
        assertTrue(p.until(p::standing, 20));
        assertTrue(p.i("playerX") >= 27 * 12 - 4);
        assertEquals(3, p.i("lives"));
    }

    @Test
    public void platformsCarryThePlayerAndCrumblingFloorsDropAndComeBack() throws Exception {
        Phone p = Phone.start().load().level(3).walkTo(65, 30);
        p.hold(FIRE, 1).frames(8).hold(UP_RIGHT, 1).frames(12).walkTo(166, 50);
        int[] platformX = p.a("platformX");
        // Waits for the platform to come back left of 184 before jumping on, state 9; the player
        // then moves with the platform's exact x change.
        p.until(() -> platformX[0] < 184, 200);
        p.hold(UP_RIGHT, 1);
        assertTrue(p.until(() -> p.i("playerState") == 9, 20));
        int x = p.i("playerX"), from = platformX[0];
        p.frames(10);
        assertEquals(platformX[0] - from, p.i("playerX") - x);
        assertTrue(p.i("playerX") > x);

        p.level(4).walkTo(55, 20);
        int[] top = p.a("bobberY"), base = p.a("bobberBaseY");
        for (int i = 0; i < 2; i++) {
            final int platform = i;
            // Each jump waits for the bobber at its base; while riding, the player's feet, y + 15,
            // stay on its top.
            p.until(() -> top[platform] == base[platform], 60);
            p.hold(UP_RIGHT, 1);
            assertTrue(p.until(() -> p.i("playerState") == 9, 20));
            for (int j = 0; j < 3; j++) {
                p.frames(1);
                assertEquals(top[platform], p.i("playerY") + 15);
            }
            p.hold(RIGHT, 2);
        }
        p.hold(UP_RIGHT, 1);
        assertTrue(p.until(p::standing, 20));

        int tileX = 18 * 12, tileY = 10 * 12;
        // The raw tile at column 18, row 10 goes 100, 101, 16 and back to 100 after the player has
        // stood on it and walked off.
        assertEquals(100, p.game.rawTileAtPixel(tileX, tileY));
        p.walkTo(tileX - 2, 40).frames(2).walkTo(tileX - 30, 20);
        assertTrue(p.until(() -> p.game.rawTileAtPixel(tileX, tileY) == 101, 20));
        assertTrue(p.until(() -> p.game.rawTileAtPixel(tileX, tileY) == 16, 20));
        assertTrue(p.until(() -> p.game.rawTileAtPixel(tileX, tileY) == 100, 40));
    }
}
