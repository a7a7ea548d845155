/*
 * Runs the game on its own thread: each pass updates the subclass with the elapsed milliseconds,
 * paints and waits 30 ms. The loop field is the thread's permission to run, since run goes on only
 * while loop is the current thread; setting it to null ends the loop after its pass, and startLoop
 * makes a thread only when loop is null. continuePending freezes updates but not painting. init
 * must come first, as the finished game is ended through the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Game canvas base: runs the game loop on its own thread and hands paint, keys and
// visibility on to the game.
public abstract class BaseCanvas extends Canvas implements CommandListener, Runnable {

    protected GameMIDlet gameMidlet;
    private volatile Thread loop;
    private volatile boolean continuePending;

    public void init(Object obj) throws Exception {
        gameMidlet = (GameMIDlet) obj;
    }

    public abstract void updateGame(int delta, int other);

    public abstract void drawScreen(Graphics g);

    public abstract void onKeyPressed(int keyCode, int gameAction);

    public abstract void onKeyReleased(int keyCode, int gameAction);

    public abstract boolean isFinished();

    public void run() {
        long last = System.currentTimeMillis();
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            if (!continuePending) {
                updateGame((int) (now - last), 0);
            }
            // Moved on even while paused, so the first update after resuming gets one pass of
            // time, not the whole pause.
            last = now;
            repaint();
            // Waits for the paint to finish, so drawing never overlaps the next update.
            serviceRepaints();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
            // onExit clears loop, so this pass is the last.
            if (isFinished()) {
                onExit();
                gameMidlet.notifyDestroyed();
            }
        }
    }

    public void startGame() {
        startLoop();
    }

    public void stopGame() {
        loop = null;
    }

    public void onEnter() {
        continuePending = false;
        startLoop();
    }

    public void onExit() {
        loop = null;
    }

    private void startLoop() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void pauseGame() {
        continuePending = true;
    }

    public boolean isPaused() {
        return continuePending;
    }

    protected void paint(Graphics g) {
        drawScreen(g);
    }

    protected void keyPressed(int keyCode) {
        onKeyPressed(keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        onKeyReleased(keyCode, getGameAction(keyCode));
    }

    // once the game has ended it is not entered again
    protected void showNotify() {
        if (!isFinished()) {
            onEnter();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
    }
}
