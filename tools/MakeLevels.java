import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Writes src/main/resources/level.bin, the 15 levels in the format loadLevel reads
// (see README). Run from the project folder: java tools/MakeLevels.java
public class MakeLevels {

    // map characters and the tile codes they stand for
    static final String CHARS = ".#=<>HS-^~LAcCX";
    static final int[] CODES = {16, 0, 6, 4, 5, 11, 3, 7, 2, 14, 20, 1, 21, 32, 19};

    static class Level {
        String[] rows;
        int[] counts = new int[21];
        ByteArrayOutputStream objects = new ByteArrayOutputStream();
        int objectCount;

        Level(String... rows) {
            this.rows = rows;
            // settings: platformSpeed, bobPeriod, crumbleTime, blockRespawnDelay,
            // blockShakeTime, unused, shooterReloadTime
            add(0, "s s s s s b s", 100, 3000, 2000, 3000, 1000, 0, 1500);
        }

        // fields: "b" a byte, "s" a short, "n" a count of (x, y) byte pairs that follow
        Level add(int type, String fields, int... values) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            try {
                out.writeByte(type);
                int v = 0;
                for (String f : fields.split(" ")) {
                    if (f.equals("s")) {
                        out.writeShort(values[v++]);
                    } else if (f.equals("n")) {
                        int n = values[v++];
                        out.writeByte(n);
                        for (int i = 0; i < 2 * n; i++) {
                            out.writeByte(values[v++]);
                        }
                    } else {
                        out.writeByte(values[v++]);
                    }
                }
                DataOutputStream all = new DataOutputStream(objects);
                all.writeShort(body.size());
                all.write(body.toByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            counts[type]++;
            objectCount++;
            return this;
        }

        Level start(int x, int y) { return add(1, "b b", x, y); }
        Level exit(int x, int y, int w, int h, int target) { return add(2, "b b b b b", x, y, w, h, target); }

        byte[] bytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeShort(rows[0].length());
            out.writeShort(rows.length);
            for (String row : rows) {
                for (char c : row.toCharArray()) {
                    out.writeByte(CODES[CHARS.indexOf(c)]);
                }
            }
            for (int type = 1; type <= 20; type++) {
                out.writeByte(counts[type]);
            }
            out.writeShort(objectCount);
            out.write(objects.toByteArray());
            return b.toByteArray();
        }
    }

    static Level[] levels() {
        Level[] levels = new Level[15];
        for (int n = 0; n < 15; n++) {
            levels[n] = new Level(
                    "####################",
                    "#..................#",
                    "#..................#",
                    "#..................#",
                    "#..................#",
                    "#..................#",
                    "#..................#",
                    "#..................#",
                    "#.......===........#",
                    "#..................#",
                    "#..................#",
                    "####################")
                    .start(2, 10).exit(17, 9, 1, 2, n + 1);
        }
        return levels;
    }

    public static void main(String[] args) throws IOException {
        Level[] levels = levels();
        byte[][] data = new byte[levels.length][];
        for (int n = 0; n < levels.length; n++) {
            data[n] = levels[n].bytes();
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/level.bin"));
        out.writeByte(0);
        int start = 1 + 4 * levels.length;
        for (int n = 0; n < levels.length; n++) {
            // loadLevel(n) reads offset[n] at byte 1 + 4n and skips it from byte 5 + 4n
            out.writeInt(start - (5 + 4 * n));
            start += data[n].length;
        }
        for (byte[] level : data) {
            out.write(level);
        }
        out.close();
    }
}
