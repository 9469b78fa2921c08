import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game canvas once and shows it. The canvas does all further setup on
 * its first paint and sets started when that has finished.
 */
public final class Feel extends MIDlet {

    static Display display;
    static GameCanvas canvas;
    /** Set by the canvas once its setup has finished; nothing ticks before that. */
    boolean started;
    /** The mini-game being played (states 20 to 34), or null. */
    BallShotScreen scene;

    protected void startApp() {
        // Because canvas is static, a second MIDlet instance builds its own canvas, while a
        // restart of the same one keeps its game.
        if (canvas == null || canvas.midlet != this) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
        }
        // The host calls startApp again when its window is restored: showing the canvas that is
        // already shown would hide it at once, so it is only set when it is not current.
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    /** Ends the application; the game thread then stops ticking. */
    public void destroyApp(boolean unconditional) {
        // Cleared before notifyDestroyed, so no tick runs on an ended application.
        started = false;
        notifyDestroyed();
    }

    /** A key on the storage-error screen (state 80) ends the application. */
    void handleInput() {
        destroyApp(true);
    }
}
