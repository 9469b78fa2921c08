import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The wrapping walks of ScreenPainter (the name screen's caption pages, the speech and notice
 * boxes) and of the help pages make no line wider than the width they are given, wherever the
 * break falls, and drop no word; a word wider than the width is broken, not waited on for ever.
 */
public class TextWrapTest {

    /**
     * The caption's mix of short and long words makes the break fall in many different places
     * across widths 40 to 220.
     */
    static final String CAPTION = "Fully Grown ZOE has left home to start a new life. Please name your new pet.";
    /** A word wider than 40 pixels: it is broken where it overflows. */
    static final String LONG_WORD = "Supercalifragilistic";

    /**
     * The timeout makes a walk that never finishes on an overlong word fail instead of hanging.
     */
    @Test(timeout = 60000)
    public void everyLineFitsItsWidth() throws Exception {
        GameDriver.start();
        // The help pages' walk (GameCanvas.wrapText) puts its lines in GameCanvas.wrappedLines.
        java.lang.reflect.Method helpWrap = GameCanvas.class.getDeclaredMethod("wrapText", String.class, int.class);
        helpWrap.setAccessible(true);
        for (int width = 40; width <= 220; width++) {
            ScreenPainter.wrapIntoLines(CAPTION, width);
            // Joining the lines with single spaces must give the caption back, which shows that no
            // word was dropped.
            assertEquals(CAPTION, joinFitting(ScreenPainter.lines, width, " "));
            helpWrap.invoke(null, CAPTION, width);
            assertEquals(CAPTION, joinFitting(GameCanvas.wrappedLines, width, " "));
        }
        ScreenPainter.wrapIntoLines(LONG_WORD, 40);
        // The pieces of a broken word are joined with nothing between them.
        assertEquals(LONG_WORD, joinFitting(ScreenPainter.lines, 40, ""));
        helpWrap.invoke(null, LONG_WORD, 40);
        assertEquals(LONG_WORD, joinFitting(GameCanvas.wrappedLines, 40, ""));
        for (int width = 40; width < 200; width++) {
            assertInk(CAPTION, width, false);
            assertInk(CAPTION, width, true);
        }
        assertInk(LONG_WORD, 40, false);
        assertInk(LONG_WORD, 40, true);
    }

    /** Checks that each line is no wider than width, and joins them with the separator. */
    private static String joinFitting(java.util.Vector lines, int width, String separator) {
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Both walks are measured with ScreenPainter.font.
            assertTrue("\"" + line + "\" within " + width, ScreenPainter.font.stringWidth(line) <= width);
            joined.append(i == 0 ? "" : separator).append(line);
        }
        return joined.toString();
    }

    /** Draws the text wrapped at width from x = 10 and finds no ink right of x + width. */
    private static void assertInk(String text, int width, boolean centred) {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        // On a white background, any pixel that is not white counts as ink.
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        if (centred)
            ScreenPainter.drawWrappedTextCentered(g, text, 10, 0, width, 0);
        else
            ScreenPainter.drawWrappedText(g, text, 10, 0, width, 0);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        // The scan starts one column past 10 + width, leaving that column as one pixel of slack.
        for (int x = 10 + width + 1; x < 240; x++)
            for (int y = 0; y < 320; y++)
                assertEquals((centred ? "centred" : "left") + " text drawn past " + width, 0xffffff, rgb[x + y * 240] & 0xffffff);
    }
}
