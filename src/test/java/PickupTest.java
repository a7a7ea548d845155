/*
 * Checks coin, life and ammo pickups: the counts, the tile left behind, the popup icon, the HUD's
 * gold pixels, and the caps of 6 lives and 10 shots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Coins, life blocks and ammo blocks, the HUD and the popup icon.
public class PickupTest {

    private static final int RIGHT = 54;

    @Test
    public void coinsLifeAndAmmoBlocksAreCountedAndShown() throws Exception {
        Phone p = Phone.start().load();
        p.walkTo(60, 20).closePanel().walkTo(8 * 12, 30);
        assertEquals(1, p.i("coinCount"));
        // Tile (8, 9) reads 23 once the coin is taken.
        assertEquals(23, p.game.tileAtPixel(8 * 12 + 6, 9 * 12 + 6));
        assertEquals(19, p.i("popupIcon"));
        assertTrue(p.i("popupTimer") > 0);

        p.level(1).walkTo(4 * 12, 20);
        assertEquals(4, p.i("lives"));
        assertEquals(17, p.i("popupIcon"));
        p.walkTo(5 * 12, 10);
        assertEquals(5, p.i("ammo"));
        assertEquals(18, p.i("popupIcon"));
        // Both blocks turn to tile 0 once taken.
        assertEquals(0, p.game.tileAtPixel(4 * 12 + 6, 10 * 12 + 6));
        assertEquals(0, p.game.tileAtPixel(5 * 12 + 6, 10 * 12 + 6));
        p.frames(1);
        assertEquals(0xffd700, p.pixel(4, 4));
        assertEquals(0xffd700, p.pixel(124 - 9 - 8, 4));
    }

    @Test
    public void livesStopAtSixAndShotsAtTen() throws Exception {
        Phone p = Phone.start().load().level(1);
        p.set("lives", 6);
        p.set("ammo", 8);
        p.walkTo(6 * 12, 20);
        // At 6 lives the life block stays, tile 20, while ammo 8 takes the block and stops at 10.
        assertEquals(6, p.i("lives"));
        assertEquals(20, p.game.tileAtPixel(4 * 12 + 6, 10 * 12 + 6));
        assertEquals(10, p.i("ammo"));
        assertEquals(0, p.game.tileAtPixel(5 * 12 + 6, 10 * 12 + 6));

        p.level(6).set("ammo", 10);
        p.walkTo(7 * 12, 30);
        // At 10 shots the block on level 6 is left, tile 1.
        assertEquals(10, p.i("ammo"));
        assertEquals(1, p.game.tileAtPixel(5 * 12 + 6, 10 * 12 + 6));
    }
}
