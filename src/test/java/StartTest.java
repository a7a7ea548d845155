/*
 * Drives the game's start through Phone: the loading screen's progress bar and centred text, what
 * a saved record makes the game show first, and the world list. Each record test writes its record
 * with Phone.writeRecord and then restarts, so the new start reads it. The record's first value
 * decides between going straight into a level and showing the world list, and in the shown cases
 * the third equals the number of worlds listed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

// The start, the loading screen, continue, world select, the record.
public class StartTest {

    // the loading screen's text band as drawLoadingScreen should draw it
    private static int[] textBand(String name, String level) {
        // The expected frame is drawn off screen on a black 128 by 127 image. Both strings are
        // centred by their font width, the name at y 63 and the level one font height plus two
        // pixels lower. Only rows 63 to 102, 128 pixels each, are returned.
        Image image = Image.createImage(128, 127);
        Graphics g = image.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 128, 127);
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(font);
        g.setColor(100, 185, 225);
        g.drawString(name, (128 - font.stringWidth(name)) / 2, 63, Graphics.TOP | Graphics.LEFT);
        g.drawString(level, (128 - font.stringWidth(level)) / 2, 65 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
        int[] band = new int[128 * 40];
        image.getRGB(band, 0, 128, 0, 63, 128, 40);
        return band;
    }

    private static int[] textBand(Phone p) {
        // Copies the same 128 by 40 band from the phone's screen image, so the two arrays compare
        // pixel for pixel.
        int[] band = new int[128 * 40];
        p.image.getRGB(band, 0, 128, 0, 63, 128, 40);
        return band;
    }

    @Test
    public void loadingScreenShowsProgressAndWorldUntilTheLevelIsBuiltThenMusicStarts() throws Exception {
        Phone p = Phone.start();
        assertEquals(1, p.i("state"));
        p.frames(2);
        assertEquals(1, p.i("state"));
        // The bar is 64 pixels wide from x 32, filled by loadStep fifths. For example, loadStep 2
        // gives 128 / 5 = 25, so x 56 must be red and x 57 still grey.
        int bar = 64 * p.i("loadStep") / 5;
        assertTrue(bar > 0 && bar < 64);
        assertEquals(0xe61400, p.pixel(32 + bar - 1, 47));
        assertEquals(0x5a5a5a, p.pixel(32 + bar, 47));
        assertArrayEquals(textBand("Frozen Shore", "1 / 3"), textBand(p));
        // Runs frames with a limit of 10 until the loading state 1 ends; state 2 then has the map
        // built and the music started.
        p.until(() -> p.i("state") != 1, 10);
        assertEquals(2, p.i("state"));
        assertNotNull(p.get("mapData"));
        assertEquals(2 * 12, p.i("playerX"));
        assertNotNull(SoundTest.music());

        // A second load with nextLevel 4 must show the second world, Glacier Caves, as 2 / 3.
        p.set("nextLevel", 4);
        p.game.startLoading(2);
        p.frames(1);
        assertArrayEquals(textBand("Glacier Caves", "2 / 3"), textBand(p));
    }

    @Test
    public void newGameStartsAtLevelZeroWithThreeLives() throws Exception {
        Phone p = Phone.start().load();
        assertEquals(0, p.i("currentLevel"));
        assertEquals(3, p.i("lives"));
        assertEquals(0, p.i("coinCount"));
        assertSame(p.game, p.current());
    }

    @Test
    public void savedLevelToContinueStartsAtOnce() throws Exception {
        Phone p = Phone.start();
        // A record whose first value is 5 starts that level at once, with no world list.
        Phone.writeRecord(Phone.ints(5, 900, 2));
        Phone q = p.restart().load();
        assertEquals(5, q.i("currentLevel"));
        assertSame(q.game, q.current());
    }

    @Test
    public void onlyLevelsOneToFourteenCountAsALevelToContinue() throws Exception {
        Phone p = Phone.start();
        // First values 0, 1 and 14 start play at that level (state 2); 15 shows the world list
        // (state 3), so currentLevel is not checked for it.
        int[][] records = {{0, 0, 1}, {1, 0, 1}, {14, 0, 6}, {15, 0, 6}};
        int[] startsAt = {0, 1, 14, -1};
        for (int i = 0; i < records.length; i++) {
            Phone.writeRecord(Phone.ints(records[i]));
            p = p.restart().load();
            assertEquals("credits " + records[i][0], startsAt[i] < 0 ? 3 : 2, p.i("state"));
            if (startsAt[i] >= 0) {
                assertEquals(startsAt[i], p.i("currentLevel"));
            }
        }
    }

    @Test
    public void worldSelectOffersTheReachedWorldsAndStartsTheChosenOne() throws Exception {
        Phone p = Phone.start();
        Phone.writeRecord(Phone.ints(0, 0, 3));
        Phone q = p.restart();
        q.load();
        List list = (List) q.current();
        assertEquals("Choose a world", list.getTitle());
        assertEquals(3, list.size());
        assertEquals("Snow Peaks", list.getString(2));
        // Choosing the second world must start level 3 and make the game the current screen.
        list.setSelectedIndex(1, true);
        q.game.commandAction(List.SELECT_COMMAND, list);
        q.load();
        assertEquals(3, q.i("currentLevel"));
        assertSame(q.game, q.current());
    }

    @Test
    public void backInTheWorldListClosesTheGame() throws Exception {
        Phone p = Phone.start();
        Phone.writeRecord(Phone.ints(15, 0, 6));
        Phone q = p.restart();
        q.load();
        List list = (List) q.current();
        assertEquals(6, list.size());
        // backCommand is fetched by field name. After one more loop run, the game must be closed
        // and must not start again when shown.
        q.game.commandAction((javax.microedition.lcdui.Command) q.get("backCommand"), list);
        q.runLoop();
        assertTrue(q.closed());
        assertFalse(q.startsWhenShown());
    }

    @Test
    public void aRecordThatDoesNotReadBackRightIsReplacedByAFreshOne() throws Exception {
        Phone p = Phone.start();
        // A record too short to read, one with a negative first value and one with a zero third
        // value are each replaced by 0, 0, 1 on restart, and play then starts at level 0.
        byte[][] bad = {{1, 2}, Phone.ints(-1, 0, 3), Phone.ints(2, 0, 0)};
        for (byte[] record : bad) {
            Phone.writeRecord(record);
            p = p.restart();
            assertArrayEquals(new int[] {0, 0, 1}, Phone.record());
            assertEquals(0, p.load().i("currentLevel"));
        }
    }
}
