import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The wrapping walks of ScreenPainter (the name screen's caption pages, the speech and notice
 * boxes) make no line wider than the width they are given, wherever the break falls, and drop no
 * word.
 */
public class TextWrapTest {

    static final String CAPTION = "Fully Grown ZOE has left home to start a new life. Please name your new pet.";

    @Test
    public void everyLineFitsItsWidth() {
        GameDriver.start();
        for (int width = 40; width <= 220; width++) {
            ScreenPainter.wrapIntoLines(CAPTION, width);
            StringBuffer joined = new StringBuffer();
            for (int i = 0; i < ScreenPainter.lines.size(); i++) {
                String line = (String) ScreenPainter.lines.elementAt(i);
                assertTrue("\"" + line + "\" within " + width, ScreenPainter.font.stringWidth(line) <= width);
                joined.append(i == 0 ? "" : " ").append(line);
            }
            assertEquals(CAPTION, joined.toString());
        }
        for (int width = 40; width < 200; width++) {
            assertInk(width, false);
            assertInk(width, true);
        }
    }

    /** Draws the caption wrapped at width from x = 10 and finds no ink right of x + width. */
    private static void assertInk(int width, boolean centred) {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        if (centred)
            ScreenPainter.drawWrappedTextCentered(g, CAPTION, 10, 0, width, 0);
        else
            ScreenPainter.drawWrappedText(g, CAPTION, 10, 0, width, 0);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int x = 10 + width + 1; x < 240; x++)
            for (int y = 0; y < 320; y++)
                assertEquals((centred ? "centred" : "left") + " text drawn past " + width, 0xffffff, rgb[x + y * 240] & 0xffffff);
    }
}
