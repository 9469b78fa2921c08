/*
 * Draws text, numbers, simple shapes and images for the game screens through static helpers over a
 * MIDP Graphics, so all state lives in this class's static fields. Text goes through a
 * FontRenderer built by init; the wrapping routines split a string where a run outgrows the width
 * or at a '|' marker, and either draw each line at once or store them in the shared lines vector
 * that drawLinesPage shows a page at a time. Clip setters record the clip height they replace, and
 * drawImageSafe draws only when that height is positive. Number drawing widens a tracked
 * rectangle, which restoreClip later uses as the clip. The loading bar draws its frame once and
 * then cycles four color rows by frame count.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter {
    /**
     * Wrapped lines stored by wrapIntoLines and read by index in drawLinesPage; each wrapIntoLines
     * call clears it first.
     */
    static Vector lines = new Vector();
    /**
     * Height of the clip that the last setClipIfPositive call replaced, checked by drawImageSafe
     * before it draws.
     */
    static int cachedClipHeight;
    /**
     * originX and originY with regionRight and regionBottom hold a rectangle as edge coordinates,
     * not as a width and height.
     */
    static int originX;
    static int originY;
    static int regionRight;
    static int regionBottom;
    /**
     * The same kind of rectangle kept as a corner plus a width and height, which restoreClip and
     * expandBounds use as the clip.
     */
    static int boundsX;
    static int boundsY;
    static int boundsWidth;
    static int boundsHeight;
    public static FontRenderer font;
    /**
     * Row height in pixels for paged text, taken from FontRenderer.height in init.
     */
    static int cellSize;

    ScreenPainter(Feel r) {
    }

    /**
     * Must run before any text call, since font stays null until then; cellSize is read after the
     * renderer is built so it sees the height set up for it.
     */
    static void init(Feel r) {
        font = new FontRenderer(r);
        cellSize = FontRenderer.height;
        Feel.canvas.getHeight();
    }

    public static void drawText(Graphics g, String text, int x, int y, int textAnchor, int colorCode) {
        // The text width defaults to the screen width less 20 pixels.
        drawTextWithWidth(g, text, x, y, textAnchor, colorCode, GameCanvas.screenWidth - 20);
    }

    public static void drawTextWithWidth(Graphics g, String text, int x, int y, int textAnchor, int colorCode,
            int maxWidth) {
        font.drawTextWithWidth(g, text, x, y, textAnchor, colorCode, maxWidth);
    }

    static void drawLinesPage(Graphics g, int textX, int textY, int pageHeight, int colorCode) {
        resetClip(g);
        // Pages the vector left by the last wrapIntoLines call, so the text must be wrapped first,
        // to the width this page will use.
        int totalLines = lines.size();
        int pageRows = pageHeight / cellSize;
        // Rows per page = area height / cell height; lastTextPage is the last page index, so an exact
        // multiple drops one. Example: 12 lines, 4 rows gives 3 then 2 (pages 0 to 2). A height
        // below cellSize makes pageRows zero and this divides by zero.
        GameCanvas.lastTextPage = (byte) (totalLines / pageRows);
        if (totalLines % pageRows == 0) {
            GameCanvas.lastTextPage--;
        }
        // The page shown is textPage; the slice stops at the list end, so a short last page draws
        // only the lines that remain.
        int start = GameCanvas.textPage * pageRows;
        int pageEnd;
        if (start + pageRows > totalLines) {
            pageEnd = totalLines;
        } else {
            pageEnd = start + pageRows;
        }
        for (int i = start; i < pageEnd; i++) {
            // Each row sits FontRenderer.height + 2 pixels below the previous one, with i % pageRows
            // restarting at the top of every page.
            drawText(g, (String) lines.elementAt(i), textX, textY + (FontRenderer.height + 2) * (i % pageRows), 20, colorCode);
        }
    }

    /**
     * A '|' forces a line break and a run that outgrows width breaks at a space; lines use anchor
     * 20 (top and left) and sit 19 pixels apart. Example "ab|cd": at j=2 the '|' draws "ab" and i
     * moves to 3; at j=4, the last index, the rest "cd" is drawn on the next row.
     */
    public static void drawWrappedText(Graphics g, String text, int x, int y, int width, int colorCode) {
        setColor(g, colorCode);
        int i = 0;
        // j starts at 2 so the first measured run holds at least three characters; text of two
        // characters or fewer draws nothing.
        for (int j = 2; j < text.length(); j++) {
            // The run measured includes the character at j, so the width check covers substring i
            // through j.
            if (font.stringWidth(text.substring(i, j + 1)) > width) {
                // Steps back to the nearest space so the break falls between words; a word wider
                // than the width with no space before it is broken where it overflows.
                int end = j;
                while (text.charAt(j) != ' ' && i < j) {
                    j--;
                }
                if (j == i) {
                    j = end;
                }
                drawText(g, text.substring(i, j), x, y, 20, colorCode);
                y += 19;
                i = j;
                // The space at the break is skipped so the next line does not start with it.
                if (text.charAt(i) == ' ') {
                    i++;
                }
            } else if (j == text.length() - 1) {
                drawText(g, text.substring(i), x, y, 20, colorCode);
                y += 19;
            }
            // Characters at index 0 and 1 are never checked for '|', since j starts at 2.
            if (j != text.length() - 1 && text.charAt(j) == '|') {
                if (i == j) {
                    // Two '|' in a row draw an empty line and still advance y.
                    drawText(g, "", x, y, 20, colorCode);
                    y += 19;
                } else {
                    drawText(g, text.substring(i, j), x, y, 20, colorCode);
                    y += 19;
                }
                i = j + 1;
            }
        }
    }

    /**
     * Works like drawWrappedText but anchors each line at 17 (horizontal center, top) at x plus
     * half the width, with rows 17 pixels apart. It does not set the color itself before drawing.
     */
    public static void drawWrappedTextCentered(Graphics g, String text, int x, int y, int width, int colorCode) {
        int i = 0;
        for (int j = 2; j < text.length(); j++) {
            if (font.stringWidth(text.substring(i, j + 1)) > width) {
                int end = j;
                while (text.charAt(j) != ' ' && i < j) {
                    j--;
                }
                if (j == i) {
                    j = end;
                }
                drawText(g, text.substring(i, j), x + (width >> 1), y, 17, colorCode);
                y += 17;
                i = j;
                if (text.charAt(i) == ' ') {
                    i++;
                }
            } else if (j == text.length() - 1) {
                drawText(g, text.substring(i), x + (width >> 1), y, 17, colorCode);
                y += 17;
            }
            // A '|' in the last position is not treated as a break.
            if (j != text.length() - 1 && text.charAt(j) == '|') {
                if (i == j) {
                    drawText(g, "", x + (width >> 1), y, 17, colorCode);
                    y += 17;
                } else {
                    drawText(g, text.substring(i, j), x + (width >> 1), y, 17, colorCode);
                    y += 17;
                }
                i = j + 1;
            }
        }
    }

    /**
     * Counts lines for text without drawing it. On overflow it measures substring i to j without
     * the character at j, counts a line and restarts one character back, not at a space; the
     * decrement is undone by the loop's j++, so the next run starts with the single character
     * before the old j.
     */
    static int countWrappedLines(String text, int width) {
        int lineCount = 0;
        int i = 0;
        for (int j = 2; j < text.length(); j++) {
            if (font.stringWidth(text.substring(i, j)) > width) {
                lineCount++;
                j--;
                i = j;
                if (text.charAt(i) == ' ') {
                    i++;
                }
            } else if (j == text.length() - 1) {
                lineCount++;
            }
            // A '|' ends the current line and is itself left out of the next one.
            if (j != text.length() - 1 && text.charAt(j) == '|') {
                lineCount++;
                i = j + 1;
            }
        }
        return lineCount;
    }

    /**
     * Uses the same break rules as drawWrappedText, but appends each line to lines instead of
     * drawing it.
     */
    static void wrapIntoLines(String text, int width) {
        lines.removeAllElements();
        int i = 0;
        for (int j = 2; j < text.length(); j++) {
            if (font.stringWidth(text.substring(i, j + 1)) > width) {
                int end = j;
                while (text.charAt(j) != ' ' && i < j) {
                    j--;
                }
                if (j == i) {
                    j = end;
                }
                lines.addElement(text.substring(i, j));
                i = j;
                if (text.charAt(i) == ' ') {
                    i++;
                }
            } else if (j == text.length() - 1) {
                lines.addElement(text.substring(i));
            }
            if (j != text.length() - 1 && text.charAt(j) == '|') {
                if (i == j) {
                    // An empty entry keeps the blank row that two adjacent '|' markers make, so
                    // paging counts it.
                    lines.addElement("");
                } else {
                    lines.addElement(text.substring(i, j));
                }
                i = j + 1;
            }
        }
    }

    static void drawTextDirect(Graphics g, String text, int x, int y, int textAnchor, int colorCode) {
        drawText(g, text, x, y, textAnchor, colorCode);
    }

    /**
     * Any exception from drawImage is caught and dropped, so a failing draw leaves the screen as
     * it was.
     */
    static void drawImageSafe(Graphics g, Image image, int x, int y, int anchor) {
        try {
            // Only draws once a non-empty clip height has been recorded
            if (cachedClipHeight > 0) {
                g.drawImage(image, x, y, anchor);
            }
        } catch (Exception ignored) {
        }
    }

    static void drawColoredRectOutline(Graphics g, int x, int y, int w, int h, int color) {
        setColor(g, color);
        // Graphics.drawRect covers width+1 by height+1 pixels, so passing w-1 and h-1 makes the
        // outline exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    static void drawColoredLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        setColor(g, color);
        drawLine(g, x1, y1, x2, y2);
    }

    static void fillColoredRect(Graphics g, int x, int y, int w, int h, int color) {
        setColor(g, color);
        fillRect(g, x, y, w, h);
    }

    private static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /**
     * Draws an outline with cut corners: straight edges stop two pixels short of each corner and
     * one pixel sits diagonally inside each corner. The shape spans w+1 by h+1 pixels; with w=10
     * the top edge runs x+2 to x+8, the right edge is at x+10 and the corner pixel at x+9.
     */
    static void drawBeveledRect(Graphics g, int x, int y, int w, int h, int color) {
        fillColoredRect(g, x + 2, y, w - 3, 1, color);
        fillColoredRect(g, x + 2, y + h, w - 3, 1, color);
        fillColoredRect(g, x, y + 2, 1, h - 3, color);
        fillColoredRect(g, x + w, y + 2, 1, h - 3, color);
        fillColoredRect(g, x + 1, y + 1, 1, 1, color);
        fillColoredRect(g, x + w - 1, y + 1, 1, 1, color);
        fillColoredRect(g, x + 1, y + h - 1, 1, 1, color);
        fillColoredRect(g, x + w - 1, y + h - 1, 1, 1, color);
    }

    static void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    // Each command is five ints: type (0 outline, 1 fill, 2 line), x, y, width or x2, height or y2
    static void drawCommandListWithColors(Graphics g, int x, int y, int[] commands, int[] colors) {
        // The integer division drops a trailing partial command; colors needs one entry per
        // command, and a type other than 0, 1 or 2 draws nothing.
        for (int i = 0; i < commands.length / 5; i++) {
            switch (commands[i * 5]) {
                case 0:
                    drawColoredRectOutline(g, x + commands[i * 5 + 1], y + commands[i * 5 + 2], commands[i * 5 + 3],
                            commands[i * 5 + 4], colors[i]);
                    break;
                case 1:
                    fillColoredRect(g, x + commands[i * 5 + 1], y + commands[i * 5 + 2], commands[i * 5 + 3],
                            commands[i * 5 + 4], colors[i]);
                    break;
                // For a line the third and fourth ints are the end point, also offset by x and y.
                case 2:
                    drawColoredLine(g, x + commands[i * 5 + 1], y + commands[i * 5 + 2], x + commands[i * 5 + 3],
                            y + commands[i * 5 + 4], colors[i]);
                    break;
            }
        }
    }

    // Same as above, with the color as a sixth int in each command
    static void drawCommandList(Graphics g, int x, int y, int[] commands) {
        for (int i = 0; i < commands.length / 6; i++) {
            switch (commands[i * 6]) {
                case 0:
                    drawColoredRectOutline(g, x + commands[i * 6 + 1], y + commands[i * 6 + 2], commands[i * 6 + 3],
                            commands[i * 6 + 4], commands[i * 6 + 5]);
                    break;
                case 1:
                    fillColoredRect(g, x + commands[i * 6 + 1], y + commands[i * 6 + 2], commands[i * 6 + 3],
                            commands[i * 6 + 4], commands[i * 6 + 5]);
                    break;
                case 2:
                    drawColoredLine(g, x + commands[i * 6 + 1], y + commands[i * 6 + 2], x + commands[i * 6 + 3],
                            y + commands[i * 6 + 4], commands[i * 6 + 5]);
                    break;
            }
        }
    }

    /**
     * A zero or negative width or height leaves the clip and cachedClipHeight as they were.
     * Otherwise the old clip height is saved before the new clip is set.
     */
    public static void setClipIfPositive(Graphics g, int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            g.getClipX();
            g.getClipY();
            g.getClipWidth();
            cachedClipHeight = g.getClipHeight();
            g.setClip(x, y, w, h);
        }
    }

    public static void resetClip(Graphics g) {
        setClipIfPositive(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Clips back to the rectangle that expandBounds and expandBoundsBy have grown.
     */
    public static void restoreClip(Graphics g) {
        setClipIfPositive(g, boundsX, boundsY, boundsWidth, boundsHeight);
    }

    /**
     * Example: bounds 10,10 size 20x20 and a call with x=5, y=25, size=10 give right 30, bottom
     * 35, so the bounds become 5,10 size 25x25.
     */
    static void expandBounds(Graphics g, int x, int y, int size) {
        // Grows the dirty area from its stored corner; the right and bottom edges are taken
        // before the corner moves, and the width and height are kept as sizes.
        int right = Math.max(x + size, boundsX + boundsWidth);
        int bottom = Math.max(y + size, boundsY + boundsHeight);
        boundsX = Math.min(x, boundsX);
        boundsY = Math.min(y, boundsY);
        boundsWidth = right - boundsX;
        boundsHeight = bottom - boundsY;
        setClipIfPositive(g, boundsX, boundsY, boundsWidth, boundsHeight);
    }

    public static void resetBounds() {
        // The chained assignment sets regionRight to the screen width; regionBottom is then set
        // again to the screen height.
        originY = originX = 0;
        regionBottom = regionRight = GameCanvas.screenWidth;
        regionBottom = GameCanvas.screenHeight;
    }

    public static void setBounds(int x, int y, int w, int h) {
        originX = x;
        originY = y;
        regionBottom = regionRight = x + w;
        regionBottom = y + h;
    }

    /**
     * Sets the edge rectangle as setBounds does, then copies it into the bounds fields as a corner
     * plus a size.
     */
    public static void setBoundsWithOrigin(int x, int y, int w, int h) {
        originX = x;
        originY = y;
        regionBottom = regionRight = x + w;
        regionBottom = y + h;
        boundsX = originX;
        boundsY = originY;
        boundsHeight = boundsWidth = regionRight - originX;
        boundsHeight = regionBottom - originY;
    }

    /**
     * Assumes the edge rectangle was set first by resetBounds, setBounds or setBoundsWithOrigin.
     * It grows that rectangle to take in x,y,w,h and then copies the union into the bounds fields.
     */
    public static void expandBoundsBy(int x, int y, int w, int h) {
        originX = Math.min(x, originX);
        originY = Math.min(y, originY);
        regionRight = Math.max(x + w, regionRight);
        regionBottom = Math.max(y + h, regionBottom);
        boundsX = originX;
        boundsY = originY;
        boundsWidth = regionRight - originX;
        boundsHeight = regionBottom - originY;
    }

    static void drawBackgroundImage(Graphics g, int x, int y, int anchor) {
        if (GameCanvas.backBuffer != null) {
            drawImageSafe(g, GameCanvas.backBuffer, x, y, anchor);
        }
    }

    /**
     * Repaints the back buffer inside one rectangle, e.g. where a sprite was last drawn.
     */
    static void drawBackground(Graphics g, int x, int y, int w, int h) {
        setClipIfPositive(g, x, y, w, h);
        // The whole back buffer is drawn at the origin, but the clip limits the pixels to the
        // given rectangle; the clip is then reset to the full screen.
        drawBackgroundImage(g, 0, 0, 20);
        resetClip(g);
    }

    /**
     * Unlike drawBackgroundImage, this draws the back buffer directly, without the clip-height
     * check or the exception catch.
     */
    static void drawFullBackground(Graphics g) {
        if (GameCanvas.backBuffer != null) {
            g.drawImage(GameCanvas.backBuffer, 0, 0, 20);
        }
    }

    static int getClipX(Graphics g) {
        return g.getClipX();
    }

    static int getClipY(Graphics g) {
        return g.getClipY();
    }

    static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    /**
     * Swaps the end points so every line is drawn left to right; the segment drawn is the same.
     */
    static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        if (x1 <= x2) {
            g.drawLine(x1, y1, x2, y2);
        } else {
            g.drawLine(x2, y2, x1, y1);
        }
    }

    /**
     * Draws a non-negative value from 7-pixel digit images, moving the start for MIDP anchor codes
     * 17, 24, 33, 36 and 40 (any other code keeps x and y as top-left). numDigits is the digit
     * count minus one: 345 gives 2, so anchor 17 moves x left by 7*3/2 = 10. The caller's clip is
     * saved and restored around the per-digit clips.
     */
    public static void drawNumber(Graphics g, int value, int x, int y, int anchor, int spacing, int offset) {
        int i;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int numDigits = 0;
        int temp = value;
        for (; temp >= 10; temp /= 10) {
            numDigits++;
        }
        switch (anchor) {
            case 17:
                x -= 7 * (numDigits + 1) / 2;
                break;
            case 24:
                x -= 7 * (numDigits + 1);
                break;
            case 33:
                x -= 7 * (numDigits + 1) / 2;
                y -= 7;
                break;
            case 36:
                y -= 7;
                break;
            case 40:
                x -= 7 * (numDigits + 1);
                y -= 7;
        }
        int startX = x;
        // Each pass takes the next digit from the left by dividing by i and taking the remainder
        // mod 10, then moves x by spacing.
        for (i = RandomUtil.power(10, numDigits); i > 0; i /= 10) {
            if (value >= i) {
                g.setClip(x, y, 7, 7);
                drawImageSafe(g, getDigitImage(value / i % 10), x, y, 20);
                x += spacing;
            }
        }
        // Zero draws no digit in the loop, so a single zero glyph is drawn here.
        if (value == 0) {
            g.setClip(x, y, 10, 20);
            drawImageSafe(g, getDigitImage(0), x, y, 20);
        }
        g.setClip(cx, cy, cw, ch);
        // The dirty area counts 7 pixels a digit whatever spacing is, and the per-digit setClip
        // calls leave cachedClipHeight as it was.
        expandBoundsBy(startX, y, (numDigits + 1) * 7, 7);
    }

    /**
     * Lays out a sign glyph, the digits of the absolute value and an icon chosen by iconStyle;
     * anchor shifts reserve numDigits+2 cells, one for the sign. Zero takes glyph 11 as its sign
     * because value > 0 is false.
     */
    public static void drawSignedNumber(Graphics g, int value, int x, int y, int anchor, int iconStyle, int offset) {
        int i;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int numDigits = 0;
        int temp = Math.abs(value);
        for (; temp >= 10; temp /= 10) {
            numDigits++;
        }
        switch (anchor) {
            case 17:
                x -= 7 * (numDigits + 2) / 2;
                break;
            case 24:
                x -= 7 * (numDigits + 2);
                break;
            case 33:
                x -= 7 * (numDigits + 2) / 2;
                y -= 7;
                break;
            case 36:
                y -= 7;
                break;
            case 40:
                x -= 7 * (numDigits + 2);
                y -= 7;
        }
        int startX = x;
        g.setClip(x, y, 7, 7);
        // Sign glyph: index 10 for positive, 11 otherwise
        drawImageSafe(g, getDigitImage(value > 0 ? 10 : 11), x, y, 20);
        x += 7;
        value = Math.abs(value);
        for (i = RandomUtil.power(10, numDigits); i > 0; i /= 10) {
            if (value >= i) {
                g.setClip(x, y, 7, 7);
                drawImageSafe(g, getDigitImage(value / i % 10), x, y, 20);
                x += 7;
            }
        }
        if (value == 0) {
            g.setClip(x, y, 7, 7);
            drawImageSafe(g, getDigitImage(0), x, y, 20);
            x += 7;
        }
        // The icon sits 2 pixels after the last digit; style 0 uses buttonImages[15] one pixel
        // higher in a 14x9 clip, any other style buttonImages[16] in a 16x9 clip.
        if (iconStyle == 0) {
            g.setClip(x + 2, y - 1, 14, 9);
            drawImageSafe(g, GameCanvas.buttonImages[15], x + 2, y - 1, 20);
        } else {
            g.setClip(x + 2, y, 16, 9);
            drawImageSafe(g, GameCanvas.buttonImages[16], x + 2, y, 20);
        }
        g.setClip(cx, cy, cw, ch);
        // The dirty area is widened to cover the sign, digits and icon, from the icon's top one
        // pixel above the text.
        expandBoundsBy(startX, y - 1, (numDigits + 1) * 7 + 35, 10);
    }

    private static Image getDigitImage(int index) {
        return GameCanvas.digitImages[index];
    }

    static void drawAnimatedBar(Graphics g) {
        int j;
        // The static frame is drawn once and then GameCanvas.busy is set; later calls redraw only the
        // moving fill.
        if (!GameCanvas.busy) {
            resetClip(g);
            resetBounds();
            GameCanvas.drawInfoBox(g, (byte) 1, (byte) 1, GameCanvas.titleText);
            setClipIfPositive(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 80, 7);
            resetBounds();
            fillColoredRect(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 80, 7, 46847);
            fillColoredRect(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 80, 1, 18858);
            fillColoredRect(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 1, 7, 18858);
            drawColoredLine(g, GameCanvas.centerX - 39, GameCanvas.centerY + 11, GameCanvas.centerX - 39 + 78, GameCanvas.centerY + 11,
                    16777215);
            fillColoredRect(g, GameCanvas.centerX + 39, GameCanvas.centerY + 6, 1, 6, 16777215);
            resetClip(g);
            GameCanvas.busy = true;
        }
        // A negative frameCounter gives a negative remainder, which matches no branch, so no fill
        // is drawn that frame.
        int paletteIndex = (GameCanvas.frameCounter % 4);
        // The bar's inside is 13 blocks of 6 pixels, 78 in all, from centerX-39, between the left
        // border column at centerX-40 and the right one at centerX+39.
        setClipIfPositive(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 80, 7);
        if (paletteIndex == 0) {
            for (j = 0; j < 13; j++) {
                fillColoredRect(g, GameCanvas.centerX - 39 + j * 6, GameCanvas.centerY + 6, 6, 5,
                        GameCanvas.loadingColorsFirst[j]);
            }
        } else {
            if (paletteIndex == 1) {
                for (j = 0; j < 13; j++) {
                    fillColoredRect(g, GameCanvas.centerX - 39 + j * 6, GameCanvas.centerY + 6, 6, 5,
                            GameCanvas.loadingColorsSecond[j]);
                }
            } else {
                if (paletteIndex == 2) {
                    for (j = 0; j < 13; j++) {
                        fillColoredRect(g, GameCanvas.centerX - 39 + j * 6, GameCanvas.centerY + 6, 6, 5,
                                GameCanvas.loadingColorsThird[j]);
                    }
                } else {
                    if (paletteIndex == 3) {
                        for (j = 0; j < 13; j++) {
                            fillColoredRect(g, GameCanvas.centerX - 39 + j * 6, GameCanvas.centerY + 6, 6, 5,
                                    GameCanvas.loadingColorsFourth[j]);
                        }
                    }
                }
            }
        }
        resetClip(g);
    }

    /**
     * The body is filled one row short at the top and bottom, and the top and bottom rows are
     * filled one pixel in from each side, so the four corner pixels stay clear. The text is
     * centered across w and drawn 5 pixels below y.
     */
    public static void drawLabeledBox(Graphics g, String text, int x, int y, int w, int h, int colorCode) {
        fillColoredRect(g, x, y + 1, w, h - 2, 9380000);
        fillColoredRect(g, x + 1, y, w - 2, 1, 9380000);
        fillColoredRect(g, x + 1, y + h - 1, w - 2, 1, 9380000);
        drawText(g, text, x + (w - font.stringWidth(text)) / 2, y + 2 + 3, 20, colorCode);
    }

}
