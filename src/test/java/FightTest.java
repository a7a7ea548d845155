/*
 * Drives the game through Phone on chosen levels with key codes and reads its fields by
 * reflection, checking punches and shots on switches and flyers, what linked switches and triggers
 * set moving, how enemies move, hurt and take hits, the boss and its exit, and losing lives. The
 * arrays read with p.a and p.get are the game's own, so later frames show in them without reading
 * again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

// Attack, switches and triggers, enemies, the boss, hurt and game over.
public class FightTest {

    /**
     * Keypad codes as Canvas defines them: 54 is KEY_NUM6, 51 KEY_NUM3, 56 KEY_NUM8, 53 KEY_NUM5.
     */
    private static final int RIGHT = 54, UP_RIGHT = 51, DOWN = 56, FIRE = 53;

    private static boolean has(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the raw tile at column 10, row 8 with 12-pixel tiles, pixel (120, 96), and counts
     * value 102 as the wall shut.
     */
    private static boolean closedWall(Phone p) {
        return p.game.rawTileAtPixel(10 * 12, 8 * 12) == 102;
    }

    @Test
    public void punchASwitchAndShootAFarFlyer() throws Exception {
        Phone p = Phone.start().load().level(3).walkTo(65, 30);
        assertEquals(10, p.i("targetType"));
        // The cursor sits at the centre of tile (6, 9): 6 * 12 + 6 = 78 and 9 * 12 + 6 = 114.
        assertEquals(6 * 12 + 6, p.i("cursorX"));
        assertEquals(9 * 12 + 6, p.i("cursorY"));
        assertTrue(closedWall(p));
        p.hold(FIRE, 1).frames(8);
        assertFalse(closedWall(p));

        p.level(6).walkTo(90, 40);
        assertEquals(10, p.i("ammo"));
        // Waits up to 20 frames for the flyer, type 13, to come under the cursor at range.
        assertTrue(p.until(() -> p.i("targetType") == 13 && (Boolean) p.get("targetFar"), 20));
        // Fire held for 5 frames charges; the release fires a shot of kind 1 and costs one ammo,
        // 10 to 9.
        p.press(FIRE).frames(5);
        assertTrue((Boolean) p.get("charging"));
        p.release(FIRE).frames(1);
        assertEquals(9, p.i("ammo"));
        assertTrue(has(p.a("projectileKind"), 1));
        assertTrue(p.until(() -> p.a("flyerHealth")[0] == 0, 20));
        assertTrue(has(p.a("effectKind"), 13));
    }

    @Test
    public void aChargedShotHitsAFarSwitch() throws Exception {
        Phone p = Phone.start().load().level(3).walkTo(40, 20);
        p.set("ammo", 5);
        assertTrue(p.until(() -> p.i("targetType") == 10 && (Boolean) p.get("targetFar"), 5));
        p.press(FIRE).frames(3).release(FIRE).frames(1);
        assertTrue(has(p.a("projectileKind"), 1));
        assertTrue(p.until(() -> !closedWall(p), 20));
        // The shot is gone once the switch has opened the wall.
        assertFalse(has(p.a("projectileKind"), 1));
        assertTrue(has(p.a("effectKind"), 13));
    }

    @Test
    public void switchesAndTriggersActOnWhatSharesTheirLink() throws Exception {
        Phone p = Phone.start().load().level(3).walkTo(65, 30);
        p.hold(FIRE, 1).frames(8).hold(UP_RIGHT, 1).frames(12);
        boolean[] moving = (boolean[]) p.get("platformMoving");
        assertFalse(moving[0]);
        // Only walking onto the trigger at 13 * 12 + 2 = 158 starts platform 0, still after the
        // punch and the jump.
        p.walkTo(13 * 12 + 2, 30);
        assertTrue(moving[0]);

        p.level(5).walkTo(5 * 12, 30);
        int[] timers = p.a("blockTimer");
        int first = timers[0];
        p.frames(3);
        assertTrue(timers[0] < first);
        int[] fineY = p.a("blockFineY");
        // 2 * 12 << 7 parses as 24 << 7, 3072, compared with blockFineY on its own scale.
        assertTrue(p.until(() -> fineY[0] > 2 * 12 << 7, 30));
        // The ball's track stays at -1 until the player walks to 216.
        assertEquals(-1, p.a("trackPathPos")[0]);
        p.walkTo(18 * 12, 80);
        assertTrue(p.a("trackPathPos")[0] >= 0);
        int[] ball = p.a("trackPositions");
        int y = ball[1];
        p.frames(5);
        assertTrue(ball[1] > y);
    }

    @Test
    public void linkModeZeroSetsOneClearsTwoToggles() throws Exception {
        Phone p = Phone.start().load().level(3);
        boolean[] moving = (boolean[]) p.get("platformMoving");
        boolean[] walls = (boolean[]) p.get("wallClosed");
        // Each mode is applied twice to both links: mode 0 sets both times, mode 1 clears both
        // times, and mode 2 flips from false to true, then back to false.
        int[] modes = {0, 0, 1, 1, 2, 2};
        boolean[] after = {true, true, false, false, true, false};
        for (int i = 0; i < modes.length; i++) {
            p.game.switchLink(2, modes[i]);
            p.game.switchLink(1, modes[i]);
            assertEquals("platform, mode " + modes[i], after[i], moving[0]);
            assertEquals("wall, mode " + modes[i], after[i], walls[0]);
            assertEquals(after[i], closedWall(p));
        }
    }

    @Test
    public void enemiesMoveHurtOnTouchAndDie() throws Exception {
        Phone p = Phone.start().load().level(6);
        int[] flyerX = p.a("flyerX"), flyerY = p.a("flyerY");
        int x = flyerX[0];
        p.frames(5);
        assertTrue(flyerX[0] != x);
        // An 11 by 15 box at the flyer's own position counts as touching it.
        assertTrue(p.game.touchesEnemy(flyerX[0], flyerY[0], 11, 15));
        p.walkTo(26 * 12 - 30, 120);
        assertTrue(p.until(() -> has(p.a("projectileKind"), 11), 30));
        assertTrue(p.game.touchesEnemy(p.a("shooterX")[0], p.a("shooterY")[0], 14, 15));

        p.level(7);
        int[] walkerX = p.a("walkerX"), walkerY = p.a("walkerY");
        p.walkTo(15 * 12, 60);
        x = walkerX[0];
        p.frames(5);
        assertTrue(walkerX[0] != x);
        assertTrue(p.game.touchesEnemy(walkerX[0], walkerY[0], 12, 13));
        // Walkers touch but take no hits.
        assertFalse(p.game.hitEnemies(walkerX[0], walkerY[0], 12, 13));

        p.level(8);
        int[] cannonX = p.a("cannonX"), cannonY = p.a("cannonY");
        x = cannonX[0];
        p.frames(5);
        assertTrue(cannonX[0] != x);
        // The cannon's touch box is offset 5 right and 3 down, 11 by 7.
        assertTrue(p.game.touchesEnemy(cannonX[0] + 5, cannonY[0] + 3, 11, 7));
        int[] jumperY = p.a("jumperY"), jumperHealth = p.a("jumperHealth");
        p.walkTo(21 * 12, 100);
        assertTrue(p.until(() -> has(p.a("projectileKind"), 20), 60));
        p.walkTo(270, 30);
        // Waits for the jumper to rise above 9 * 12 - 4 = 104; it still has both its health
        // points.
        assertTrue(p.until(() -> jumperY[0] < 9 * 12 - 4, 60));
        assertTrue(p.game.touchesEnemy(p.a("jumperX")[0], jumperY[0], 15, 17));
        assertTrue(jumperHealth[0] == 2);
    }

    @Test
    public void flyersAndShootersTakeOneHitJumpersAndCannonsTwoWalkersNone() throws Exception {
        Phone p = Phone.start().load().level(6);
        int[] flyerHealth = p.a("flyerHealth"), shooterHealth = p.a("shooterHealth");
        // A 1 by 1 box at an enemy's position is enough to hit it.
        p.game.hitEnemies(p.a("flyerX")[0], p.a("flyerY")[0], 1, 1);
        assertEquals(0, flyerHealth[0]);
        p.game.hitEnemies(p.a("shooterX")[0], p.a("shooterY")[0], 1, 1);
        assertEquals(0, shooterHealth[0]);

        p.level(8);
        int[] cannonHealth = p.a("cannonHealth"), jumperHealth = p.a("jumperHealth");
        // Each pass hits both once: health goes 2, 1, 0.
        for (int hits = 1; hits <= 2; hits++) {
            p.game.hitEnemies(p.a("cannonX")[0], p.a("cannonY")[0], 1, 1);
            p.game.hitEnemies(p.a("jumperX")[0], p.a("jumperY")[0], 1, 1);
            assertEquals(2 - hits, cannonHealth[0]);
            assertEquals(2 - hits, jumperHealth[0]);
        }
        assertTrue(has(p.a("effectKind"), 13));
    }

    @Test
    public void theBossWakesJumpsShakesItsBlocksAndKeepsTheExitShutUntilItDies() throws Exception {
        Phone p = Phone.start().load().level(14);
        int[] timer = p.a("bossStateTimer"), bossY = p.a("bossY"), health = p.a("bossHealth");
        int[] blocks = p.a("blockTimer");
        // A copy, as the live array changes with the frames.
        int[] resting = blocks.clone();
        p.frames(20);
        // Asleep, timer -1, while the player stays far off.
        assertEquals(-1, timer[0]);
        p.walkTo(10 * 12, 60);
        assertTrue(p.until(() -> timer[0] >= 0, 5));
        int y = bossY[0];
        assertTrue(p.until(() -> bossY[0] < y - 24, 20));
        assertTrue(p.until(() -> blocks[0] < resting[0] && blocks[1] < resting[1], 30));
        assertEquals(resting[2], blocks[2]);
        p.frames(1);
        assertEquals(0xd20000, p.pixel(32, 118));

        p.set("playerX", 27 * 12);
        // While the boss lives, the exit at (324, 96) with an 11 by 18 box leaves resultDelay at
        // 0.
        p.game.checkExits(27 * 12, 8 * 12, 11, 18);
        assertEquals(0, p.i("resultDelay"));
        // The boss outlasts three hits and is at 0 after the fourth; only then does the exit set
        // resultDelay to 2000.
        for (int hits = 0; hits < 4; hits++) {
            assertTrue(health[0] > 0);
            p.game.hitEnemies(p.a("bossX")[0], bossY[0], 1, 1);
        }
        assertEquals(0, health[0]);
        p.game.checkExits(27 * 12, 8 * 12, 11, 18);
        assertEquals(2000, p.i("resultDelay"));
    }

    @Test
    public void spikesAndWaterHurtAndWithNoLivesLeftTheLevelStartsAgain() throws Exception {
        Phone p = Phone.start().load().level(2).walkTo(70, 20);
        // Spikes take a life, 3 to 2, and safeTimer keeps the next 15 frames from taking another.
        assertTrue(p.until(() -> p.i("lives") == 2, 10));
        assertTrue(p.i("safeTimer") > 0);
        p.frames(15);
        assertEquals(2, p.i("lives"));

        p.level(4).walkTo(70, 20);
        assertTrue(p.until(() -> p.i("lives") == 2, 20));

        p.set("lives", 1);
        // With one life set, 30 more frames end in the game over panel, shownResult 1.
        p.frames(30);
        assertEquals(1, p.i("shownResult"));
        assertEquals("Game over", ((String[]) p.get("lines"))[0]);
        // A key at once is ignored; after 15 more frames it restarts level 4 with 3 lives, and the
        // saved score is 0.
        p.hold(DOWN, 1);
        assertEquals(1, p.i("shownResult"));
        p.frames(15).hold(DOWN, 1).load();
        assertEquals(4, p.i("currentLevel"));
        assertEquals(3, p.i("lives"));
        assertEquals(0, p.i("shownResult"));
        assertEquals(0, Phone.record()[1]);
    }
}
