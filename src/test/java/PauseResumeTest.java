import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Pause and RESUME: the host hides the canvas (another screen is shown) and shows it again; the
 * game stands still behind a black screen with a RESUME box until fire or 5 is pressed. A
 * restored window (startApp again) leaves the game running.
 */
public class PauseResumeTest {

    /**
     * Each phase waits for a flag or a state instead of asserting at once, and stillness is judged
     * by frameCounter, which must not move for 300 ms.
     */
    @Test
    public void hiddenCanvasPausesUntilFire() throws Exception {
        GameDriver.start();
        GameDriver.waitState(3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(1);

        // Showing any other Displayable hides the canvas, and that alone is what pauses the game.
        Feel.display.setCurrent(new Form("call"));
        GameDriver.waitUntil("the pause", new GameDriver.Check() { public boolean ok() { return Feel.canvas.suspended; } });
        int frame = GameCanvas.frameCounter;
        GameDriver.sleep(300);
        assertEquals("no tick while hidden", frame, GameCanvas.frameCounter);

        Feel.display.setCurrent(Feel.canvas);
        GameDriver.waitUntil("the RESUME screen", new GameDriver.Check() { public boolean ok() { return Feel.canvas.canvasShown; } });
        int[] screen = paint();
        // Index 0 is the top-left pixel. 120 + 160 * 240 is the centre (x 120, y 160) of the
        // 240-wide image. The low 24 bits are compared so that alpha is ignored.
        assertEquals("black around the box", 0x000000, screen[0] & 0xffffff);
        assertTrue("the RESUME box", (screen[120 + 160 * 240] & 0xffffff) != 0);
        // 50 is the MIDP key code for '2'.
        Feel.canvas.keyPressed(50); // any key but fire or 5 is swallowed: the title would have gone on
        GameDriver.sleep(300);
        assertEquals(1, GameCanvas.state);
        assertTrue(Feel.canvas.suspended);
        assertEquals(frame, GameCanvas.frameCounter);

        GameDriver.press(GameDriver.FIRE);
        assertFalse("fire resumes", Feel.canvas.suspended);
        assertEquals("the resuming key does nothing else", 1, GameCanvas.state);
        GameDriver.sleep(300);
        assertTrue("the game ticks again", GameCanvas.frameCounter != frame);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(4);

        // The host's window is minimised and restored: pauseApp, then startApp on the running MIDlet.
        MIDletAccess host = MIDletBridge.getMIDletAccess(Feel.canvas.midlet);
        // Minimising the window sends pauseApp and then startApp to the same running MIDlet. The
        // first sleep lets the restart settle before the frame snapshot.
        host.pauseApp();
        host.startApp();
        GameDriver.sleep(300);
        frame = GameCanvas.frameCounter;
        GameDriver.sleep(300);
        assertTrue("the restored game still ticks", GameCanvas.frameCounter != frame);
        assertFalse(Feel.canvas.suspended);
    }

    private static int[] paint() {
        // The buffer uses 240 as its row stride, which the pixel indexes in the test rely on.
        Image image = Image.createImage(240, 320);
        Feel.canvas.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
