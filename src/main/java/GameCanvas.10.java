import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing routines of the main canvas: framed boxes, title and text panels, side gauges
// and the full-screen panel with its title bar.
public final class GameCanvas extends Canvas implements Runnable {

    static int frameCount;
    static int baseY;
    static int panelWidth;
    static int panelHeight;
    static int centerX;
    static int centerY;
    static int baseY2;
    static int screenWidth;
    static int screenHeight;
    static int[] bgPixels;
    static int frameCounter;
    static int blinkOffset;
    static byte state = 120;
    static byte screenState;
    static byte barValue;
    static byte energyValue;
    static byte barMax;
    static byte energyMax;
    static Image[] buttonImages;
    static Image[] emblemImages;
    TextMeasurer font;

    /**
     * Draws a bevelled box centred on (centerX, centerY) and stores its inner text area in the
     * shared fields frameCount, baseY, panelWidth and panelHeight. Other methods read these fields
     * afterwards, so they hold only the last box drawn. Sizes other than 0 to 2 leave the box at
     * zero size at the origin.
     */
    static synchronized void drawInfoBox(Graphics graphics, byte boxSize, byte colorSet, String text) {
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;
        int dotColor = 0;
        int boxX = 0;
        int boxY = 0;
        int boxW = 0;
        int boxH = 0;

        // Every size keeps the text area 30 pixels below the box top. Size 0 centres on an
        // 80-pixel height but draws only 70, so its box sits 5 pixels above centre.
        switch (boxSize) {
            case 0:
                boxX = centerX - 110 / 2;
                boxY = centerY - 80 / 2;
                boxW = 110;
                boxH = 80 - 10;
                frameCount = centerX - 90 / 2;
                baseY = centerY - 80 / 2 + 30;
                panelWidth = 90;
                panelHeight = 40;
                break;

            case 1:
                boxX = centerX - 100 / 2;
                boxY = centerY - 80 / 2;
                boxW = 100;
                boxH = 80;
                frameCount = centerX - 100 / 2 + 10;
                baseY = centerY - 80 / 2 + 30;
                panelWidth = 90;
                panelHeight = 50;
                break;

            case 2:
                boxX = centerX - 110 / 2;
                boxY = centerY - 90 / 2;
                boxW = 110;
                boxH = 90;
                frameCount = centerX - 90 / 2;
                baseY = centerY - 90 / 2 + 30;
                panelWidth = 90;
                panelHeight = 65;
                break;
        }

        // Colour sets other than 0 and 1 leave every colour 0.
        switch (colorSet) {
            case 0:
                outlineColor = 11946240;
                fillColor = 16767744;
                highlightLight = 16777215;
                highlightDark = 16758272;
                shadowColor = 13696768;
                innerFill = 56146;
                accentColor = 16777215;
                dotColor = 0;
                break;

            case 1:
                outlineColor = 9052672;
                fillColor = 13382400;
                highlightLight = 13678591;
                highlightDark = 11542783;
                shadowColor = 56319;
                innerFill = 46847;
                accentColor = 9437183;
                dotColor = 7143594;
                break;
        }

        // The order of the steps matters: outline, then body fill, then bevel, then inner panel.
        // Each later fill paints over part of the one before it.
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY, boxX + boxW - 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH, boxX + boxW - 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW, boxY + 3, boxX + boxW, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX + 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + boxH - 3, boxX + 3, boxY + boxH, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + boxH - 2, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + boxH - 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + 2, 1, 1, outlineColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, boxW - 3, boxH - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + 1, boxX + boxW - 3, boxY + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, boxX + 1, boxY + 3, boxX + 1, boxY + boxH - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 1, boxY + 3, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH - 1, boxX + boxW - 3, boxY + boxH - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + 2, boxX + boxW - 1, boxY + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + boxH - 2, 1, 1, highlightDark);

        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 8, boxW - 13, boxH - 15, shadowColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, boxW - 11, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 9, 2, boxH - 15, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 7, boxY + boxH - 8, 1, 1, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8, boxW - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 5, boxY + 9, 2, boxH - 15, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 10, 1, 1, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, 1, 1, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + 4, boxY + 3, 2, 2, dotColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 3, 2, 2, dotColor);

        // The area covers boxW + 1 by boxH + 1, because the outline is drawn on x + boxW and y +
        // boxH.
        ScreenPainter.expandBoundsBy(boxX, boxY, boxW + 1, boxH + 1);
        ScreenPainter.drawText(graphics, text, centerX, boxY + 15 + 8, 17, 2);

        // blinkOffset is used here only as scratch space for the text width; it has no blink
        // meaning in this method.
        blinkOffset = ScreenPainter.font.stringWidth(text);
        // The two side images appear only when the text plus 30 pixels of margin fits inside the
        // box width. For example, a 70-pixel label in a 110-pixel box gets them, but an 80-pixel
        // label does not.
        if (blinkOffset + 30 < boxW) {
            // Each image is placed 4 pixels outside the text on its side. The anchors 24 and 20
            // attach the left image by its right edge and the right image by its left edge.
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX - blinkOffset / 2 - 4, boxY + 13 + 6, 24);
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX + blinkOffset / 2 + 4, boxY + 13 + 6, 20);
        }
    }

    /**
     * The box height grows with the number of wrapped body lines, and the box stays centred
     * vertically. With 3 lines, boxH = 3*16 + 58 = 106 and boxY = centerY - 54, so the box centre
     * is at centerY - 1.
     */
    private static synchronized void drawTextBox(Graphics graphics, byte boxSize, byte colorSet, String title, String body, int textColor) {
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;
        int accentLight = 0;
        int boxX = 0;
        int boxW = 0;
        int boxY = 0;
        int boxH = 0;
        int lineCount;

        switch (boxSize) {
            case 0:
                boxW = 100;
                break;

            case 1:
                boxW = 110;
                break;

            case 2:
                boxW = 120;
                break;

            // Any other size leaves boxW at 0, and the line count is then taken for a width of
            // -20.
            default:
                break;
        }

        // Lines are counted at boxW - 20, the same width later stored as panelWidth. Changing one
        // of these without the other would give the wrong height for the drawn text.
        lineCount = ScreenPainter.countWrappedLines(body, boxW - 20);
        boxX = centerX - boxW / 2;
        boxY = centerY - 15 - (lineCount * 16) / 2 - 15;
        boxH = lineCount * 16 + 58;
        frameCount = boxX + 10;
        baseY = boxY + 30;
        panelWidth = boxW - 20;
        // panelHeight comes out as exactly lineCount * 16, the height of the body text.
        panelHeight = boxH - 58;

        switch (colorSet) {
            case 0:
            case 1:
                outlineColor = 9052672;
                fillColor = 13382400;
                highlightLight = 13678591;
                highlightDark = 11542783;
                shadowColor = 56319;
                innerFill = 46847;
                accentColor = 9437183;
                accentLight = 7143594;
                break;
        }

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY, boxX + boxW - 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH, boxX + boxW - 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW, boxY + 3, boxX + boxW, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX + 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + boxH - 3, boxX + 3, boxY + boxH, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + boxH - 2, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + boxH - 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + 2, 1, 1, outlineColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, boxW - 3, boxH - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + 1, boxX + boxW - 3, boxY + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, boxX + 1, boxY + 3, boxX + 1, boxY + boxH - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 1, boxY + 3, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH - 1, boxX + boxW - 3, boxY + boxH - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + 2, boxX + boxW - 1, boxY + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + boxH - 2, 1, 1, highlightDark);

        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 8, boxW - 13, boxH - 15, shadowColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, boxW - 11, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 9, 2, boxH - 15, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 7, boxY + boxH - 8, 1, 1, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8, boxW - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 5, boxY + 9, 2, boxH - 15, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 10, 1, 1, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, 1, 1, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + 4, boxY + 3, 2, 2, accentLight);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 3, 2, 2, accentLight);

        ScreenPainter.expandBoundsBy(boxX, boxY, boxW + 1, boxH + 1);

        // Only in state 33 with screenState 4 are the title and a one-line body moved down 3
        // pixels.
        if (state == 33 && screenState == 4) {
            ScreenPainter.drawText(graphics, title, centerX, boxY + 11 + 3, 17, 2);
        } else {
            ScreenPainter.drawText(graphics, title, centerX, boxY + 11, 17, 2);
        }

        // Only a body narrower than the panel gets the 3-pixel shift. Wrapped bodies always start
        // at baseY - 1.
        if (ScreenPainter.font.stringWidth(body) < panelWidth) {
            if (state == 33 && screenState == 4) {
                ScreenPainter.drawWrappedTextCentered(graphics, body, frameCount, baseY - 1 + 3, panelWidth, textColor);
            } else {
                ScreenPainter.drawWrappedTextCentered(graphics, body, frameCount, baseY - 1, panelWidth, textColor);
            }
        } else {
            ScreenPainter.drawWrappedTextCentered(graphics, body, frameCount, baseY - 1, panelWidth, textColor);
        }
    }

    /**
     * Draws the same bevelled frame at any position and size given by the caller. Unlike the
     * centred boxes, it draws all four corner diagonals and does not change the shared text-area
     * fields.
     */
    static synchronized void drawFramedBox(Graphics graphics, int x, int y, int w, int h, byte colorSet, String label) {
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;

        switch (colorSet) {
            case 0:
            case 1:
                outlineColor = 9052672;
                fillColor = 13382400;
                highlightLight = 13678591;
                highlightDark = 11542783;
                shadowColor = 56319;
                innerFill = 46847;
                accentColor = 9437183;
                break;
        }

        ScreenPainter.drawColoredLine(graphics, x + 3, y, x + w - 3, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 3, x, y + h - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + 3, y + h, x + w - 3, y + h, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w, y + 3, x + w, y + h - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 3, x + 3, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w - 3, y, x + w, y + 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + h - 3, x + 3, y + h, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w - 3, y + h, x + w, y + h - 3, outlineColor);

        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, w - 3, h - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, x + 3, y + 1, x + w - 3, y + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, x + 1, y + 3, x + 1, y + h - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, x + w - 1, y + 3, x + w - 1, y + h - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, x + 3, y + h - 1, x + w - 3, y + h - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, x + w - 2, y + 2, x + w - 1, y + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, x + w - 2, y + h - 2, x + w - 1, y + h - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, x + 2, y + h - 2, 1, 1, highlightDark);

        // Title strip has a fixed height of 19 pixels
        ScreenPainter.fillColoredRect(graphics, x + 7, y + 8, w - 13, 19, shadowColor);

        // This strip sits just below the 19-pixel title strip, at y + 27.
        ScreenPainter.fillColoredRect(graphics, x + 6, y + 8 + 19, w - 10, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, x + w - 6, y + 9, 2, 19, innerFill);
        ScreenPainter.fillColoredRect(graphics, x + 6, y + 8, w - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, x + 5, y + 9, 2, 19, accentColor);

        ScreenPainter.expandBoundsBy(x, y, w + 1, h + 1);
        // The label is centred on the box, near the top of the title strip.
        ScreenPainter.drawText(graphics, label, x + w / 2, y + 11 + 2, 17, 2);
    }

    /**
     * Draws a box with a 19-pixel title strip and a content panel below it. The panel bounds are
     * stored in frameCount, baseY, panelWidth and panelHeight for later drawing.
     */
    private static synchronized void drawTitleBox(Graphics graphics, byte boxSize, String title) {
        int boxX = 0;
        int boxY = 0;
        int boxW = 0;
        int boxH = 0;
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;
        int accentLight = 0;

        switch (boxSize) {
            case 0:
                boxX = centerX - 110 / 2;
                boxY = centerY - 110 / 2;
                boxW = 110;
                boxH = 110;
                break;

            case 1:
                boxX = centerX - 114 / 2;
                boxY = centerY - 120 / 2;
                boxW = 114;
                // On screens 110 pixels high or less, sizes 1 and 2 shrink to 100 pixels, but
                // their boxY is still taken from the taller height.
                boxH = screenHeight > 110 ? 120 : 100;
                break;

            case 2:
                boxX = centerX - 120 / 2;
                boxY = centerY - 70;
                boxW = 120;
                boxH = screenHeight > 110 ? 130 : 100;
                break;
        }

        outlineColor = 7143594;
        fillColor = 11955711;
        highlightLight = 13678591;
        highlightDark = 11542783;
        shadowColor = 13631215;
        innerFill = 46847;
        accentColor = 9437183;
        accentLight = 7143594;

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY, boxX + boxW - 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH, boxX + boxW - 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW, boxY + 3, boxX + boxW, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX + 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 3, boxY, boxX + boxW, boxY + 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + boxH - 3, boxX + 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 3, boxY + boxH, boxX + boxW, boxY + boxH - 3, outlineColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, boxW - 3, boxH - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + 1, boxX + boxW - 3, boxY + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, boxX + 1, boxY + 3, boxX + 1, boxY + boxH - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 1, boxY + 3, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH - 1, boxX + boxW - 3, boxY + boxH - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + 2, boxX + boxW - 1, boxY + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + boxH - 2, 1, 1, highlightDark);

        // Title strip has a fixed height of 19 pixels
        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 8, boxW - 13, 19, shadowColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8 + 19, boxW - 11, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 9, 2, 19, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 7, boxY + 8 + 18, 1, 1, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8, boxW - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 5, boxY + 9, 2, 19, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 10, 1, 1, accentColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8 + 19, 1, 1, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + 4, boxY + 3, 2, 2, accentLight);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 3, 2, 2, accentLight);

        ScreenPainter.expandBoundsBy(boxX, boxY, boxW + 1, boxH + 1);
        // The content panel starts 37 pixels below the box top, below the title strip and its
        // edge, and is 57 pixels shorter than the box. For example, boxH = 110 gives a panel
        // height of 53.
        ScreenPainter.fillColoredRect(graphics, boxX + 8, boxY + 37, boxW - 15, boxH - 57, 9380000);
        frameCount = boxX + 8;
        baseY = boxY + 37;
        panelWidth = boxW - 15;
        panelHeight = boxH - 57;
        ScreenPainter.drawTitleText(graphics, title, boxX + boxW / 2, boxY + 12, 17, 2);
    }

    /**
     * Draws a small button slot. The style selects both the fixed size and emblemImages[style], so
     * a style must be a valid index into that array. For style values outside 0 to 5, the passed w
     * and h are kept.
     */
    static void drawSlotFrame(Graphics graphics, int x, int y, int w, int h, byte style, int state, boolean highlight, boolean active) {
        int outlineColor = 0;
        int fillColor = 0;
        int shadowColor = 0;
        int innerColor = 0;

        // The style decides the slot size; the passed width and height are replaced
        switch (style) {
            case 0:
            case 1:
            case 2:
                w = 23;
                h = 14;
                break;

            case 3:
                w = 36;
                h = 14;
                break;

            case 4:
            case 5:
                w = 35;
                h = 15;
                break;

            default:
                break;
        }

        Object unused = null;

        // An active slot switches colour set every 5 frames: frameCounter % 10 values 0 to 4 show
        // the blink colours and 5 to 9 the normal state colours.
        if (active && frameCounter % 10 < 5) {
            outlineColor = 27904;
            fillColor = 14417664;
            shadowColor = 16777215;
            innerColor = 9624320;
        } else {
            // States outside 0 to 2 leave every colour 0.
            switch (state) {
                case 0:
                    outlineColor = 2387200;
                    fillColor = 14417664;
                    shadowColor = 16777215;
                    innerColor = 7190101;
                    break;

                case 1:
                    outlineColor = 9380000;
                    fillColor = 16749311;
                    shadowColor = 16777215;
                    innerColor = 16730623;
                    break;

                case 2:
                    outlineColor = 18336;
                    fillColor = 9615103;
                    shadowColor = 16777215;
                    innerColor = 7181055;
                    break;

                default:
                    break;
            }
        }

        Image emblemImage = emblemImages[style];

        ScreenPainter.drawColoredLine(graphics, x + 1, y, x + w - 2, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 1, x, y + h - 2, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w - 1, y + 1, x + w - 1, y + h - 2, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + 1, y + h - 1, x + w - 2, y + h - 1, outlineColor);

        // blinkOffset is used as scratch space for the emblem offset: 0 when raised and 1 when
        // pressed.
        if (highlight) {
            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + w - 2, y + 1, shadowColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + 1, y + h - 2, shadowColor);
            ScreenPainter.drawColoredLine(graphics, x + w - 2, y + 1, x + w - 2, y + h - 2, innerColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + h - 2, x + w - 2, y + h - 2, innerColor);
            blinkOffset = 0;
        } else {
            // Pressed look: bevel colours swapped and emblem shifted by one pixel
            fillColor = 14417664;
            shadowColor = 16777215;
            innerColor = 9624320;

            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + w - 2, y + 1, innerColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + 1, y + h - 2, innerColor);
            ScreenPainter.drawColoredLine(graphics, x + w - 2, y + 1, x + w - 2, y + h - 2, shadowColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + h - 2, x + w - 2, y + h - 2, shadowColor);
            blinkOffset = 1;
        }

        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, w - 4, h - 4, fillColor);

        // Anchor 3 centres the emblem on the slot, plus the 1-pixel pressed shift.
        ScreenPainter.drawImageSafe(graphics, emblemImage, x + w / 2 + blinkOffset, y + h / 2 + blinkOffset, 3);
        ScreenPainter.expandBoundsBy(x, y, w + 1, h + 1);
    }

    /**
     * Draws a vertical track with a marker whose top moves down in proportion to barValue /
     * barMax. The 11 pixels kept back let the marker stay inside the track. For example, height
     * 61, barValue 5 and barMax 10 give (50*100*5/10)/100 = 25 pixels below y.
     */
    private static void drawGauge(Graphics graphics, int x, int y, int height) {
        ScreenPainter.fillColoredRect(graphics, x + 1, y, 7, height, 4830975);
        ScreenPainter.fillColoredRect(graphics, x, y, 1, 1, 28159);
        ScreenPainter.fillColoredRect(graphics, x, y + 1, 1, height - 1, 7274495);
        ScreenPainter.fillColoredRect(graphics, x + 4, y, 2, height, 0);
        ScreenPainter.fillColoredRect(graphics, x + 5, y + 1, 1, height - 2, 7208959);

        // A zero or negative value puts the marker at the top without dividing. The multiply by
        // 100 before dividing reduces the rounding lost to integer division.
        if (barValue > 0) {
            blinkOffset = y + (height - 11) * 100 * barValue / barMax / 100;
        } else {
            blinkOffset = y;
        }

        ScreenPainter.drawImageSafe(graphics, buttonImages[29], x + 2, blinkOffset, 20);
    }

    /**
     * Same layout as drawGauge, but with other colours and driven by energyValue / energyMax.
     */
    private static void drawAltGauge(Graphics graphics, int x, int y, int height) {
        ScreenPainter.fillColoredRect(graphics, x + 1, y, 7, height, 11955711);
        ScreenPainter.fillColoredRect(graphics, x, y, 1, 1, 11955711);
        ScreenPainter.fillColoredRect(graphics, x, y + 1, 1, height - 1, 13678591);
        ScreenPainter.fillColoredRect(graphics, x + 4, y, 2, height, 0);
        ScreenPainter.fillColoredRect(graphics, x + 5, y + 1, 1, height - 2, 13678591);

        if (energyValue > 0) {
            blinkOffset = y + (height - 11) * 100 * energyValue / energyMax / 100;
        } else {
            blinkOffset = y;
        }

        ScreenPainter.drawImageSafe(graphics, buttonImages[29], x + 2, blinkOffset, 20);
    }

    /**
     * Draws the full-screen panel. It fixes the shared text area at (6, 25), with width
     * screenWidth - 12 and height screenHeight - 45. The clip and background fill are one pixel
     * taller than that.
     */
    private synchronized void drawScreen(Graphics graphics, String text) {
        frameCount = 6;
        baseY = 25;
        panelWidth = screenWidth - 12;
        panelHeight = screenHeight - 22 - 15 - 8;
        // The clip and dirty bounds are reset first so the background covers the whole screen. The
        // final resetClip stops the panel clip from limiting later drawing.
        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();
        ScreenPainter.drawCommandList(graphics, 0, 0, bgPixels);
        ScreenPainter.fillColoredRect(graphics, 3, 3, screenWidth - 6, 16, 10541567);
        ScreenPainter.drawText(graphics, text, centerX, 8, 17, 11927637);
        // Clip height is screenHeight - 44. For example, a 208-pixel screen gives a 164-pixel fill
        // and a 163-pixel text area.
        ScreenPainter.setClipIfPositive(graphics, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7);
        ScreenPainter.fillColoredRect(graphics, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7, 7208959);

        // The width here is measured from the default-encoded bytes through this canvas's own
        // font, not through ScreenPainter.font as in the boxes.
        byte[] textData = text.getBytes();
        blinkOffset = font.bytesWidth(textData, 0, textData.length);
        // The title images appear only when the text plus 20 pixels fits across the screen. They
        // sit 2 pixels outside each end of the text.
        if (blinkOffset + 20 < screenWidth) {
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX - blinkOffset / 2 - 2, 8, 24);
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX + blinkOffset / 2 + 2, 8, 20);
        }

        // The two corner images are inset by a tenth of the screen size from the top-left and
        // bottom-right of the text area. Anchor 40 attaches the second image by its bottom-right
        // corner.
        ScreenPainter.drawImageSafe(graphics, buttonImages[39], frameCount + screenWidth / 10, baseY + screenHeight / 10, 20);
        ScreenPainter.drawImageSafe(graphics, buttonImages[39], frameCount + panelWidth - screenWidth / 10, baseY + panelHeight - screenHeight / 10, 40);
        ScreenPainter.resetClip(graphics);
    }

}
