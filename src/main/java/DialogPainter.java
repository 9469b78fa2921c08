import javax.microedition.lcdui.Graphics;

/**
 * The loading step of a new game (state 6), and two plain message painters.
 * start() saves the new pet that the name form's confirm created; the first tick of state 6 then
 * loads its images through ImageLoader.loadAll, which moves the game to the loading screen
 * (state 77) and from there to the egg hatch or the room.
 */
public final class DialogPainter {
    private final GameCanvas canvas;

    DialogPainter(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** The new pet and its game data, saved at once so that it outlives an early exit. */
    void start() {
        GameCanvas.saveStore.saveAll();
    }

    /** Called on each tick of state 6; loadAll leaves state 6, so it runs once. */
    void update() {
        canvas.animator.loadAll();
    }

    /** A small box in the middle of the screen with the text centred in it. */
    static void drawMessage(Graphics g, String text) {
        // The box is 120 x 20 and centred, so its left edge is 60 and its top is 10 pixels from
        // the centre.
        ScreenPainter.drawLabeledBox(g, text, GameCanvas.centerX - 60, GameCanvas.centerY - 10, 120, 20, 2);
    }

    /** A framed panel across the screen with the text centred in it. */
    static void drawDialog(Graphics g, String text) {
        // A 3-pixel margin on each side leaves the screen width minus 6; the panel is 94 high and
        // starts 45 above the centre.
        GameCanvas.drawFrame(g, 3, GameCanvas.centerY - 45, GameCanvas.screenWidth - 6, 94, (byte) 0);
        ScreenPainter.drawText(g, text, GameCanvas.centerX, GameCanvas.centerY - 5, 17, 2);
    }
}
