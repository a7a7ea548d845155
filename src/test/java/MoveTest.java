/*
 * Checks running, jumping, one-way and slippery tiles, climbing and hanging by holding keys for
 * counted frames and reading the player's position and state, with landing heights given as a tile
 * top minus 15, the height of the player's box.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Run and jump, climb and hang; the collision rules they rest on.
public class MoveTest {

    /**
     * 52 is KEY_NUM4 and 50 KEY_NUM2.
     */
    private static final int RIGHT = 54, LEFT = 52, UP = 50, DOWN = 56, UP_RIGHT = 51;


    @Test
    public void runAndJumpOverLevelZero() throws Exception {
        Phone p = Phone.start().load();
        int x = p.i("playerX"), camera = p.i("cameraX");
        p.hold(RIGHT, 12).closePanel();
        assertTrue(p.i("playerX") > x + 25);
        assertTrue(p.standing());
        p.hold(LEFT, 40);
        // Holding left stops at x 8, the level's left limit.
        assertEquals(8, p.i("playerX"));
        p.press(UP).frames(4).release(UP);
        assertTrue(p.i("playerY") < 105 - 20);
        assertTrue(p.until(p::standing, 20));
        // Lands on the ground row at y 120: 120 - 15 = 105.
        assertEquals(105, p.i("playerY"));
        p.hold(UP_RIGHT, 2);
        assertTrue(p.until(p::standing, 20));
        assertTrue(p.i("playerX") > 8 + 20);
        p.walkTo(200, 80);
        assertTrue(p.i("cameraX") > camera);
    }

    @Test
    public void oneWayTilesAreJumpedThroughFromBelowAndDroppedThroughWithDown() throws Exception {
        Phone p = Phone.start().load();
        p.hold(RIGHT, 12).closePanel().walkTo(130, 40);
        p.press(UP).frames(1).release(UP);
        assertTrue(p.until(p::standing, 20));
        // The jump passes up through the one-way tile with top 96 and lands on it at 81; DOWN
        // drops through to 105.
        assertEquals(96 - 15, p.i("playerY"));
        p.hold(DOWN, 2);
        assertTrue(p.until(p::standing, 20));
        assertEquals(120 - 15, p.i("playerY"));
    }

    @Test
    public void slipperyTilesKeepThePlayerSliding() throws Exception {
        Phone p = Phone.start().load();
        p.hold(RIGHT, 12).closePanel().walkTo(100, 40).frames(5);
        int x = p.i("playerX");
        p.frames(1);
        // At x 100 the player stops once the key is up; at 170, on the slippery tile, it keeps
        // moving.
        assertEquals(x, p.i("playerX"));
        p.walkTo(14 * 12 + 2, 40).frames(1);
        x = p.i("playerX");
        p.frames(1);
        assertTrue(p.i("playerX") > x);
    }

    @Test
    public void climbTheWallAndHangFromTheLedge() throws Exception {
        Phone p = Phone.start().load().level(1);
        p.hold(RIGHT, 40);
        assertEquals(113, p.i("playerX"));
        p.hold(UP, 4);
        // Pushing up against the wall at x 113 starts climbing, state 3.
        assertEquals(3, p.i("playerState"));
        int y = p.i("playerY");
        p.hold(UP, 4);
        assertTrue(p.i("playerY") < y);
        y = p.i("playerY");
        p.hold(DOWN, 2);
        assertTrue(p.i("playerY") > y);
        // Climbing past the top and one more UP stand the player on the ledge at 48 - 15 = 33.
        p.hold(UP, 20).hold(UP, 1);
        assertTrue(p.until(p::standing, 20));
        assertEquals(48 - 15, p.i("playerY"));

        p.walkTo(199, 40);
        assertTrue(p.until(p::standing, 30));
        p.press(UP).frames(1).release(UP);
        // A jump here ends hanging, state 7: DOWN drops to 105, UP pulls up to 84 - 15 = 69.
        assertTrue(p.until(() -> p.i("playerState") == 7, 12));
        p.hold(DOWN, 1);
        assertTrue(p.until(p::standing, 20));
        assertEquals(105, p.i("playerY"));
        p.press(UP).frames(1).release(UP);
        assertTrue(p.until(() -> p.i("playerState") == 7, 12));
        p.hold(UP, 1);
        assertTrue(p.until(p::standing, 20));
        assertEquals(84 - 15, p.i("playerY"));

        p.level(9).walkTo(14 * 12 + 12, 80).walkTo(14 * 12 + 2, 10);
        p.press(UP).frames(1).release(UP);
        assertTrue(p.until(() -> p.i("playerState") == 7, 12));
        p.hold(UP, 1);
        assertTrue(p.until(p::standing, 20));
        assertEquals(84 - 15, p.i("playerY"));
    }
}
