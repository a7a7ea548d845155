/*
 * Makes the game canvas once, calls startGame unless isRunning reports true, and shows it; a later
 * startApp resumes a paused game, and pauseApp hides it. Game text is read once from a UTF-8
 * resource and kept in a static array.
 */
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    private static String[] texts;
    private FroggerGame game;

    // Text n is line n of /text.txt, counting from 0.
    public static String getText(int id) {
        if (texts == null) {
            StringBuffer all = new StringBuffer();
            try {
                InputStreamReader reader = new InputStreamReader(
                        GameMIDlet.class.getResourceAsStream("/text.txt"), "UTF-8");
                for (int c = reader.read(); c != -1; c = reader.read()) {
                    all.append((char) c);
                }
                reader.close();
            } catch (Exception e) {
            }
            Vector list = new Vector();
            int start = 0;
            String s = all.toString();
            // Splits on '\n' only, so with "a\r\nb" the first line keeps its '\r'.
            for (int end = s.indexOf('\n'); end >= 0; end = s.indexOf('\n', start)) {
                list.addElement(s.substring(start, end));
                start = end + 1;
            }
            list.addElement(s.substring(start));
            texts = new String[list.size()];
            list.copyInto(texts);
        }
        // An id past the last line throws ArrayIndexOutOfBoundsException.
        return texts[id];
    }

    protected void startApp() {
        if (game == null) {
            game = new FroggerGame();
            try {
                game.init(this);
            } catch (Exception e) {
            }
            if (!game.isRunning()) {
                game.startGame();
            }
            Display.getDisplay(this).setCurrent(game);
        } else if (game.isPaused()) {
            game.showNotify();
        }
    }

    // the phone pausing the MIDlet hides the game as another screen does
    protected void pauseApp() {
        game.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
