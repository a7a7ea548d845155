/*
 * Builds the game's binary level file from text maps and object lists written in code. Each Level
 * turns its character rows into one-byte tile codes and stores its objects as length-prefixed
 * records, keeping a tally per object type. levels() builds every level by chaining calls onto the
 * constructor. main turns each level into bytes with bytes(), which must come after all add calls
 * because it reads the tallies and records as they stand. It then writes a header of relative
 * offsets followed by the level data back to back.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Writes src/main/resources/level.bin, the 15 levels in the format loadLevel reads
// (see README). Run from the project folder: java tools/MakeLevels.java
public class MakeLevels {

    // map characters and the tile codes they stand for
    static final String CHARS = ".#=<>HS-^~LAcCX";
    /**
     * Matched to CHARS by position, so '.' becomes 16 and '#' becomes 0. Both arrays must keep the
     * same length and order. A map character missing from CHARS gives indexOf -1, and bytes() then
     * fails with an index error.
     */
    static final int[] CODES = {16, 0, 6, 4, 5, 11, 3, 7, 2, 14, 20, 1, 21, 32, 19};

    /**
     * Collects one level while it is built: the map rows, the object records appended by add, and
     * a tally per object type, all flattened later by bytes().
     */
    static class Level {
        String[] rows;
        /**
         * Indexed by object type, so types must lie in 0..20. Slot 0 counts the settings record,
         * but bytes() writes only slots 1 to 20.
         */
        int[] counts = new int[21];
        /**
         * Object records in the order add was called, each a two-byte body length followed by that
         * many body bytes.
         */
        ByteArrayOutputStream objects = new ByteArrayOutputStream();
        /**
         * Counts every record, including the type 0 settings record that the per-type counts
         * written by bytes() leave out.
         */
        int objectCount;

        /**
         * Because the constructor runs before any chained call, each level's first object record
         * is this type 0 settings record with the same seven values.
         */
        Level(String... rows) {
            this.rows = rows;
            // settings: platformSpeed, bobPeriod, crumbleTime, blockRespawnDelay,
            // blockShakeTime, unused, shooterReloadTime
            add(0, "s s s s s b s", 100, 3000, 2000, 3000, 1000, 0, 1500);
        }

        // fields: "b" a byte, "s" a short, "n" a count of (x, y) byte pairs that follow
        Level add(int type, String fields, int... values) {
            // The body is built in its own buffer so its length is known before it is appended
            // behind a length prefix.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            try {
                // The type byte belongs to the body and is counted in the length prefix.
                out.writeByte(type);
                int v = 0;
                // Values are consumed left to right: one for each "b" or "s" field, and 1 + 2n for
                // an "n" field. Too few values throws an index error, and extra values are
                // silently ignored.
                for (String f : fields.split(" ")) {
                    if (f.equals("s")) {
                        // writeShort writes the low 16 bits, high byte first, so values outside
                        // -32768..65535 wrap.
                        out.writeShort(values[v++]);
                    } else if (f.equals("n")) {
                        // For example, "b b n s" with 2, 1, 2, 15, 9, 22, 9, 2 writes bytes 2 and
                        // 1, then the count 2, the pairs (15, 9) and (22, 9), then the short 2.
                        // With its type byte the body is 10 bytes.
                        int n = values[v++];
                        out.writeByte(n);
                        for (int i = 0; i < 2 * n; i++) {
                            out.writeByte(values[v++]);
                        }
                    } else {
                        // Any field other than "s" or "n" is written as one byte, keeping only the
                        // low 8 bits, so values above 255 wrap.
                        out.writeByte(values[v++]);
                    }
                }
                // DataOutputStream passes writes straight through, so wrapping objects anew on
                // each call leaves nothing to flush.
                DataOutputStream all = new DataOutputStream(objects);
                // For start(2, 9) the body is 01 02 09, so the record appended is 00 03 01 02 09.
                all.writeShort(body.size());
                all.write(body.toByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // These tallies become the per-type count bytes and the total count that bytes()
            // writes before the records.
            counts[type]++;
            objectCount++;
            // Returning the level lets levels() chain start, add and exit calls onto the
            // constructor.
            return this;
        }

        /**
         * Shorthands for object types 1, 2 and 3. Every exit in levels() and plain() passes the
         * index after its own level as target.
         */
        Level start(int x, int y) { return add(1, "b b", x, y); }
        Level exit(int x, int y, int w, int h, int target) { return add(2, "b b b b b", x, y, w, h, target); }
        Level sign(int x, int y, int text) { return add(3, "b b s", x, y, text); }

        /**
         * Layout: width and height as shorts, one tile byte per cell row by row, 20 count bytes,
         * the total record count as a short, then the records.
         */
        byte[] bytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            // The width comes from the first row, so a level with no rows fails here.
            out.writeShort(rows[0].length());
            out.writeShort(rows.length);
            for (String row : rows) {
                // Every row must match the first row's width, or the tile grid would not split
                // back into equal rows.
                if (row.length() != rows[0].length()) {
                    throw new IllegalStateException("rows of different widths: " + row);
                }
                for (char c : row.toCharArray()) {
                    // A tile code that does not fit in a byte would wrap here.
                    out.writeByte(CODES[CHARS.indexOf(c)]);
                }
            }
            // Counts for types 1 to 20 in order. Type 0 is left out, and a count above 255 would
            // wrap.
            for (int type = 1; type <= 20; type++) {
                out.writeByte(counts[type]);
            }
            // This total is one more than the sum of the 20 counts, because it includes the
            // settings record.
            out.writeShort(objectCount);
            out.write(objects.toByteArray());
            return b.toByteArray();
        }
    }

    /**
     * A level's number is its position in this array, which is also the exit target the previous
     * level passes.
     */
    static Level[] levels() {
        return new Level[] {
            // 0: walking, a one-way platform, slippery tiles, coins and the first sign
            new Level(
                    "########################",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#..........cC..........#",
                    "#......................#",
                    "#.........====...---...#",
                    "#.......c..............#",
                    "#############SSSS#######",
                    "########################")
                    .start(2, 9).sign(6, 9, 40).exit(22, 8, 1, 2, 1),
            // 1: a climbable wall, a ledge to hang from, a life block and an ammo block
            new Level(
                    "########################",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#.........H............#",
                    "#.........H............#",
                    "#.........H............#",
                    "#.........H......>===..#",
                    "#.........H............#",
                    "#.........H............#",
                    "####LA####H#############",
                    "########################")
                    .start(2, 9).sign(7, 9, 41).exit(20, 5, 1, 2, 2),
            // 2: a swinging rope over spikes, then a zip line
            new Level(
                    "################################",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "######^^^^^^#####^^^^^^^^^^#####",
                    "################################")
                    .start(2, 9).add(4, "b b b b b", 6, 1, 4, 7, 0)
                    .add(9, "b b b b", 15, 7, 28, 8).exit(30, 8, 1, 2, 3),
            // 3: a switch opens a wall, a trigger area starts a moving platform
            new Level(
                    "##################################",
                    "#................................#",
                    "#................................#",
                    "#................................#",
                    "#................................#",
                    "#................................#",
                    "#................................#",
                    "#................................#",
                    "#................................#",
                    "#.....X..........................#",
                    "################^^^^^^^###########",
                    "##################################")
                    .start(2, 9).add(10, "b b s b", 6, 9, 1, 2).add(8, "b b b b b s", 10, 6, 1, 4, 0, 1)
                    .add(11, "b b b b s b", 13, 8, 2, 2, 2, 0)
                    .add(5, "b b n s", 2, 1, 2, 15, 9, 22, 9, 2).exit(31, 8, 1, 2, 4),
            // 4: bobbing platforms over water, a crumbling floor over spikes
            new Level(
                    "##########################",
                    "#........................#",
                    "#........................#",
                    "#........................#",
                    "#........................#",
                    "#........................#",
                    "#........................#",
                    "#........................#",
                    "#........................#",
                    "#........................#",
                    "######~~~~~~~~####....####",
                    "##############^^^^^^^^^^##",
                    "##########################")
                    .start(2, 9).add(7, "b b b b b", 7, 9, 2, 1, 0).add(7, "b b b b b", 10, 9, 2, 1, 1)
                    .add(6, "b b b b", 18, 10, 4, 1).exit(24, 8, 1, 2, 5),
            // 5: falling blocks and a spiked ball on its track, each sent by a trigger area
            new Level(
                    "################################",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "################################",
                    "################################")
                    .start(2, 9).add(11, "b b b b s b", 5, 8, 1, 2, 5, 0)
                    .add(12, "b b b s s", 9, 1, 0, 5, 0).add(12, "b b b s s", 11, 1, 1, 5, 300)
                    .add(12, "b b b s s", 13, 1, 0, 5, 600)
                    .add(11, "b b b b s b", 18, 8, 1, 2, 6, 0)
                    .add(19, "n s s", 2, 22, 1, 22, 9, 6, 2000).exit(30, 8, 1, 2, 6),
            // 6: flyers and a shooter
            new Level(
                    "################################",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#####AA#########################",
                    "################################")
                    .start(2, 9).add(13, "n", 3, 8, 6, 14, 8, 11, 4)
                    .add(13, "n", 2, 17, 5, 21, 7).add(18, "b b", 26, 9).exit(30, 8, 1, 2, 7),
            // 7: a walker crawling round a block
            new Level(
                    "################################",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#....................##........#",
                    "#....................##........#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "################################",
                    "################################")
                    .start(2, 9).add(15, "n b", 4, 19, 4, 22, 4, 22, 7, 19, 7, 0).exit(30, 8, 1, 2, 8),
            // 8: a cannon, a cannon that drops bombs, and a jumper (its sleeping frame is drawn
            // from player_slide.png, which loadImage(7) loads for levels with cannons)
            new Level(
                    "################################",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "#..............................#",
                    "###AA###########################",
                    "################################")
                    .start(2, 9).add(16, "b b b b", 8, 5, 6, 5).add(17, "b b b b", 18, 3, 6, 3)
                    .add(14, "n b b b", 2, 20, 9, 27, 9, 25, 9, 0)
                    .exit(30, 8, 1, 2, 9),
            // 9: the exit is on a platform reached by hanging from its left-facing ledge end
            new Level(
                    "########################",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#......................#",
                    "#.........====<........#",
                    "#..........ccc.........#",
                    "#......................#",
                    "########################",
                    "########################")
                    .start(2, 9).exit(10, 5, 1, 2, 10),
            plain(10), plain(11), plain(12), plain(13),
            // 14: the boss between its two groups of falling blocks
            new Level(
                    "##############################",
                    "#............................#",
                    "#............................#",
                    "#............................#",
                    "#............................#",
                    "#............................#",
                    "#..........=====.............#",
                    "#............................#",
                    "#............................#",
                    "#............................#",
                    "####LL########################",
                    "##############################")
                    .start(2, 9).add(20, "b b b b s s s", 10, 5, 7, 5, 7, 8, 4)
                    .add(12, "b b b s s", 8, 1, 0, 7, 0).add(12, "b b b s s", 13, 1, 0, 7, 200)
                    .add(12, "b b b s s", 18, 1, 0, 8, 0).add(12, "b b b s s", 20, 1, 0, 8, 200)
                    .exit(27, 8, 1, 2, 15),
        };
    }

    // a plain level: walk from the start to the exit, coins on the way
    static Level plain(int n) {
        // Indexes 10 to 13 share this map and objects and differ only in their exit target, n + 1.
        return new Level(
                "########################",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#.........=====........#",
                "#..........ccc.........#",
                "#......................#",
                "########################",
                "########################")
                .start(2, 9).exit(22, 8, 1, 2, n + 1);
    }

    /**
     * Fails with an IOException if the output folder does not exist, because the path is relative
     * to the working directory.
     */
    public static void main(String[] args) throws IOException {
        Level[] levels = levels();
        // All levels are turned into bytes first, so every length is known before any offset is
        // written.
        byte[][] data = new byte[levels.length][];
        for (int n = 0; n < levels.length; n++) {
            data[n] = levels[n].bytes();
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/level.bin"));
        // This single byte comes before the offset table, which is why each position below is
        // counted from 1.
        out.writeByte(0);
        // The header is that byte plus one four-byte int per level. With 15 levels, the first
        // level's data begins at byte 1 + 60 = 61.
        int start = 1 + 4 * levels.length;
        // Each stored int is measured from the end of its own slot. Level 0's slot ends at byte 5
        // and its data begins at 61, so 56 is written. Level 1's slot ends at byte 9, so it gets
        // 61 + the length of level 0 − 9.
        for (int n = 0; n < levels.length; n++) {
            // loadLevel(n) reads offset[n] at byte 1 + 4n and skips it from byte 5 + 4n
            out.writeInt(start - (5 + 4 * n));
            // The running start advances by each level's length, so it tracks where the next
            // level's data will begin.
            start += data[n].length;
        }
        // Level data follows in the same order as the offsets, with no padding between levels,
        // which keeps every offset pointing at its level's width.
        for (byte[] level : data) {
            out.write(level);
        }
        // Closing the DataOutputStream also closes the underlying FileOutputStream.
        out.close();
    }
}
