import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with the device's small system font. Colours are RGB values, except the
 * codes the painters pass: 0 and 2 are black, 1 is dark blue.
 */
final class FontRenderer {
    /** Height of the font in pixels; wrapped lines are height + 2 apart. */
    static int height;
    private final Font font;

    FontRenderer(Feel midlet) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        height = font.getHeight();
    }

    int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * Draws text from (x, y) with a Graphics anchor (such as 17 top-centre, 20 top-left or 24
     * top-right), wrapped at spaces into lines no wider than maxWidth; a word wider than maxWidth
     * gets a line of its own.
     */
    void drawTextWithWidth(Graphics g, String text, int x, int y, int anchor, int colour, int maxWidth) {
        g.setFont(font);
        // Codes 1 and 2 are mapped here; code 0 is already black as an RGB value.
        g.setColor(colour == 1 ? 0x000080 : colour == 2 ? 0 : colour);
        int start = 0;
        while (start < text.length()) {
            int end = lineEnd(text, start, maxWidth);
            g.drawString(text.substring(start, end), x, y, anchor);
            y += height + 2;
            // Spaces at a break belong to no line, so the next line never starts with one.
            start = skipSpaces(text, end);
        }
    }

    /** The number of lines drawTextWithWidth draws text in; 0 for "". */
    int countLines(String text, int maxWidth) {
        int lines = 0;
        int start = 0;
        while (start < text.length()) {
            lines++;
            // Uses the same steps as drawTextWithWidth, so the count matches the lines drawn.
            start = skipSpaces(text, lineEnd(text, start, maxWidth));
        }
        return lines;
    }

    /** The end of the line that starts at start: as many words as fit in maxWidth, at least one. */
    private int lineEnd(String text, int start, int maxWidth) {
        int end = wordEnd(text, start);
        while (end < text.length()) {
            // end + 1 steps over the space, and the measured span includes the spaces between
            // words.
            int next = wordEnd(text, end + 1);
            // The first word is never measured, so a word wider than maxWidth still takes a line
            // of its own.
            if (font.substringWidth(text, start, next - start) > maxWidth) {
                break;
            }
            end = next;
        }
        return end;
    }

    private static int wordEnd(String text, int from) {
        int space = text.indexOf(' ', from);
        return space < 0 ? text.length() : space;
    }

    private static int skipSpaces(String text, int i) {
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }
}
