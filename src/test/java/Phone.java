import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// Starts the real GameMIDlet on MicroEmulator's headless device, as org.microemu.app.Headless
// does, and drives its FroggerGame frame by frame.
public class Phone {

    private final Common emulator;
    final FroggerGame game;
    final Image image = Image.createImage(128, 127);
    private final Graphics screen = image.getGraphics();

    private Phone(Common emulator) throws Exception {
        this.emulator = emulator;
        emulator.initMIDlet(true);
        Object current = null;
        // Polls for up to 100 × 5 ms, 500 ms, until the MIDlet shows its FroggerGame; if it never
        // does, game stays null.
        for (int i = 0; i < 100 && !(current instanceof FroggerGame); i++) {
            Thread.sleep(5);
            current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        game = (FroggerGame) current;
        halt();
    }

    // a new phone: a fresh MIDlet and an empty record store
    static Phone start() throws Exception {
        Headless headless = new Headless();
        // Headless keeps its Common in a private field, which is reached by reflection.
        Common emulator = (Common) field(Headless.class, "emulator").get(headless);
        List<String> args = new ArrayList<String>();
        args.add("--usesystemclassloader");
        // The in-memory record store starts empty with each new emulator.
        args.add("--rms");
        args.add("memory");
        args.add("GameMIDlet");
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        return new Phone(emulator);
    }

    // the same phone started again: a new MIDlet that finds the record store as it was left
    Phone restart() throws Exception {
        halt();
        // Same emulator, so the in-memory store keeps what the last MIDlet saved.
        return new Phone(emulator);
    }

    // stops the MIDlet's own game loop (a loop that is never started stands in its place,
    // so that showNotify starts none): the test runs the frames
    void halt() throws Exception {
        // The MIDlet's loop sees that it is no longer loop's thread and ends, and startLoop sees a
        // non-null value and starts none. The sleep lets the running pass finish.
        field(BaseCanvas.class, "loop").set(game, new Thread());
        Thread.sleep(100);
    }

    // n passes of the game loop, 70 ms each, painted as the canvas paints them
    Phone frames(int n) {
        for (int i = 0; i < n; i++) {
            // Every frame passes 70 ms whatever the real time; the real loop passes the measured
            // time instead.
            game.updateGame(70, 0);
            game.drawScreen(screen);
        }
        return this;
    }

    Phone press(int keyCode) {
        game.onKeyPressed(keyCode, 0);
        return this;
    }

    Phone release(int keyCode) {
        game.onKeyReleased(keyCode, 0);
        return this;
    }

    // holds a key for n frames
    Phone hold(int keyCode, int n) {
        press(keyCode).frames(n);
        return release(keyCode);
    }

    // walks (6 right, 4 left) until the player's x passes x, at most n frames
    Phone walkTo(int x, int n) {
        // 54 and 52 are the key codes of '6' and '4'.
        int key = i("playerX") < x ? 54 : 52;
        press(key);
        // Stops as soon as x is reached or passed, or after n frames; the caller has to check
        // where the player ended up.
        until(() -> key == 54 ? i("playerX") >= x : i("playerX") <= x, n);
        return release(key);
    }

    // standing on the ground: the collision box (py + 15) rests on a tile's top
    boolean standing() {
        return i("playerState") == 0 && (i("playerY") + 15) % 12 == 0;
    }

    // pages through an open text panel with down until it closes
    Phone closePanel() {
        frames(2);
        for (int i = 0; i < 10 && (Boolean) get("panelOpen"); i++) {
            hold(56, 1);
        }
        return this;
    }

    // frames until the condition holds, at most n
    boolean until(BooleanSupplier condition, int n) {
        for (int i = 0; i < n; i++) {
            // Checks before each frame and once more after the last one, so at most n frames run.
            if (condition.getAsBoolean()) {
                return true;
            }
            frames(1);
        }
        return condition.getAsBoolean();
    }

    // from the loading screen to the level running
    Phone load() {
        // Waits out state 1; the two extra frames let the level settle.
        until(() -> i("state") != 1, 10);
        return frames(2);
    }

    // the game goes on at level n, as the next level after an exit does
    Phone level(int n) {
        set("nextLevel", n);
        game.startLoading(2);
        return load();
    }

    // the MIDlet's own game loop, run on this thread until it ends
    void runLoop() throws Exception {
        // With loop set to this thread, run's loop condition holds here until onExit or stopGame
        // clears it.
        field(BaseCanvas.class, "loop").set(game, Thread.currentThread());
        game.run();
    }

    MIDlet midlet() throws Exception {
        return (MIDlet) field(BaseCanvas.class, "gameMidlet").get(game);
    }

    // the MIDlet has been destroyed
    boolean closed() throws Exception {
        return MIDletBridge.getMIDletContext(midlet()) == null;
    }

    // the canvas shown again after the game's end, as the host may show it: a loop or music starts
    boolean startsWhenShown() throws Exception {
        game.showNotify();
        return field(BaseCanvas.class, "loop").get(game) != null || SoundTest.music() != null;
    }

    Object current() throws Exception {
        Thread.sleep(200);
        return Display.getDisplay(midlet()).getCurrent();
    }

    // record 1 of the store "save": level to continue, score, worlds reached
    static int[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", false);
        // Reads three big-endian ints, in the order DataOutputStream writes them.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return new int[] {in.readInt(), in.readInt(), in.readInt()};
    }

    static void writeRecord(byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", true);
        // setRecord needs record 1 to exist already; otherwise RecordStore throws
        // InvalidRecordIDException.
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
    }

    static byte[] ints(int... values) {
        byte[] data = new byte[4 * values.length];
        for (int i = 0; i < data.length; i++) {
            // Big-endian, four bytes per int: ints(258) gives {0, 0, 1, 2}.
            data[i] = (byte) (values[i / 4] >> (24 - 8 * (i % 4)));
        }
        return data;
    }

    // the colour of a pixel of the last frame painted
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    Object get(String name) {
        try {
            return field(FroggerGame.class, name).get(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int i(String name) {
        // The field must be an int; the Integer cast unboxes it.
        return (Integer) get(name);
    }

    int[] a(String name) {
        return (int[]) get(name);
    }

    void set(String name, Object value) {
        try {
            field(FroggerGame.class, name).set(game, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
