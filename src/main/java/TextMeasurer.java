/**
 * Measures text for the canvas's speech boxes, which size themselves to the text and then draw
 * it with FontRenderer: so the widths, line breaks and height given here are those of the font
 * FontRenderer draws with. The arguments name the bitmap font of the original build ("/font/
 * 0_font.png", glyphs 5 by 9 pixels, and a colour); nothing is drawn from it, so they are not
 * used and a missing image does no harm.
 */
final class TextMeasurer {
    private final FontRenderer font = new FontRenderer(null);

    TextMeasurer(String imagePath, int glyphWidth, int glyphHeight, int spaceWidth, int spacing, int rgb) {
    }

    int getHeight() {
        // The height comes from FontRenderer's static field, so every instance reports the same
        // value.
        return FontRenderer.height;
    }

    /** The width in pixels of len bytes of text (in the default encoding) from off. */
    int textWidth(byte[] text, int off, int len) {
        // len counts bytes, not characters. The bytes are decoded in the default encoding, so they
        // must have been encoded in it.
        return font.stringWidth(new String(text, off, len));
    }

    /** The number of lines text takes in drawTextWithWidth at this width; 0 for "". */
    int countLines(String text, int width) {
        return font.countLines(text, width);
    }
}
