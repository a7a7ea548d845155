import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    private final Graphics screen = Image.createImage(128, 127).getGraphics();

    private Phone(Common emulator) throws Exception {
        this.emulator = emulator;
        emulator.initMIDlet(true);
        Object current = null;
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
        Common emulator = (Common) field(Headless.class, "emulator").get(headless);
        List<String> args = new ArrayList<String>();
        args.add("--usesystemclassloader");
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
        return new Phone(emulator);
    }

    // stops the MIDlet's own game loop (a loop that is never started stands in its place,
    // so that showNotify starts none): the test runs the frames
    void halt() throws Exception {
        field(BaseCanvas.class, "loop").set(game, new Thread());
        Thread.sleep(100);
    }

    // n passes of the game loop, 70 ms each, painted as the canvas paints them
    Phone frames(int n) {
        for (int i = 0; i < n; i++) {
            game.spawnEffect(70, 0);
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

    // from the loading screen to the level running
    Phone load() {
        for (int i = 0; i < 10 && (Integer) get("state") == 1; i++) {
            frames(1);
        }
        return this;
    }

    Object get(String name) {
        try {
            return field(FroggerGame.class, name).get(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int i(String name) {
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
