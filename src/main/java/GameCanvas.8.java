import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    static int frameCount;
    static int baseY;
    static int panelHeight;
    static int centerX;
    static int centerY;
    static int baseY2;
    static int screenWidth;
    static int screenHeight;
    static int[] colorTable;
    static final byte[] cursorWidths = {
        21, 32, 29, 33, 34, 38, 40, 39, 36, 41, 40, 53, 41, 47, 35,
        43, 46
    };
    static final byte[] charWidths = {
        25, 35, 34, 42, 36, 45, 44, 41, 45, 47, 42, 48, 48, 45, 48,
        46, 47
    };
    static int[] doorFrames;
    static int[] boardCells;
    static int[] colsB;
    static int[] deskFrames;
    static int[] colsD;
    static int[] deskIndexB;
    static int[] bgX;
    static int[] bgY;
    static int[] bookIndexB;
    static int[] bgPixels;
    static byte currentPet;
    static int frameDelay;
    static int keyCode;
    static int stateTimer;
    static int dropTimer;
    static int frameCounter;
    static int popupChoice;
    static int cursorCol;
    static int blinkOffset;
    static boolean busy;
    static boolean nightMode;
    static byte state = 120;
    static byte screenState;
    static byte barValue;
    static byte barMax;
    static byte menuIndex;
    String caption = "";
    static Graphics offscreenGraphics;
    static int counterD;
    static int anchorX;
    static int anchorY;
    static String playerName = "";
    static String dialogText = "";
    static short bestStars;
    static byte bubbleKind;
    static byte alertState;
    static byte accessoryLevel;
    static byte buttonIndex;
    static String lastName;
    static String playerName3 = "";
    static Image[] bodyFrontImages;
    static Image[] bodyLeftImages;
    static Image[] bodyRightImages;
    static Image[] bodyBackImages;
    static Image[] bgImages;
    static Image[] bodyFeetImages;
    static Image[] bobImages;
    static Image[] cureImages;
    static Image[] backAccessoryImages;
    static Image[] bookImages;
    static Image[] menuImages;
    static Image[] buttonImages;
    static Image[] startIcons = new Image[3];
    static Image popupImage;
    static TextLoader resourceLoader;
    TextTable textTable;
    boolean canContinue;
    boolean alertPopup;
    byte confirmChoice;
    static boolean bonusFlag;
    static int nextTarget;

    /**
     * Uses the busy latch: the first call renders the static room into the offscreen buffer and
     * loads the caption once. Later calls only redraw the moving parts over the cached background.
     */
    private void drawIntro2(Graphics g) {
        if (!busy) {
            Gfx.resetClip(offscreenGraphics);
            drawHud(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            Gfx.drawFullBackground(g);
            Gfx.resetBounds();
            if (alertState == 2) {
                caption = resourceLoader.load("/txt/stringdata", 16);
            } else if (alertState == 3) {
                caption = resourceLoader.load("/txt/stringdata", 17);
            }
            // busy must be cleared elsewhere before a screen change, or a new screen would reuse
            // the old cached background and caption.
            busy = true;
        } else {
            drawCursor(g);
            Gfx.drawFullBackground(g);
            Gfx.resetClip(g);
            updateViewport();
            drawSlotFrame(g, centerX - 13, screenHeight - 20, 0, 0, (byte) 0, 2, true, true);
        }
        if (alertState == 2) {
            drawTextBox(g, caption, 0, 0, 80, 0, 0, 0);
        } else if (alertState == 3) {
            drawTextBox(g, caption, 0, 0, 100, 0, 0, 0);
        }
        drawBody(g, (byte) 0xb, anchorX, anchorY);
    }

    private void drawScreenByState(Graphics g) {
        switch (screenState) {
        case 0:
            drawStartScreen(g);
            return;
        case 1:
            drawMessageScreen(g);
            break;
        case 12:
        case 13:
        case 14:
            drawScreen2(g);
            return;
        }
    }

    private void drawStateScreen(Graphics g) {
        switch (screenState) {
        case 0:
            drawNameEntry(g, menuIndex);
            return;
        case 1:
            drawLocked(g);
            break;
        }
    }

    private void drawStartScreen(Graphics g) {
        // Same first-pass latch as drawIntro2. paintStatusBar runs only on the first pass.
        if (!busy) {
            Gfx.resetClip(offscreenGraphics);
            Gfx.resetBounds();
            drawHud(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            paintStatusBar(offscreenGraphics, 10);
            Gfx.drawFullBackground(g);
            busy = true;
        } else {
            Gfx.drawFullBackground(g);
        }
        drawBody(g, (byte) 0, anchorX, anchorY);
        Gfx.drawImageSafe(g, startIcons[0], anchorX + 20, anchorY + 10, 33);
        drawSlotFrame(g, centerX - 13, screenHeight - 44, 0, 0, (byte) 0, 2, true, true);
    }

    private void drawMessageScreen(Graphics g) {
        Gfx.resetClip(g);
        Gfx.resetBounds();
        drawScreen(g, "Received Message");
        Gfx.drawText(g, new StringBuffer().append("TO: ").append(playerName3).toString(), 12, 40, 20, 2);
        Gfx.drawText(g, dialogText, 12, 60, 20, 2);
        Gfx.drawText(g, new StringBuffer().append("FROM: ").append(playerName).toString(), screenWidth - 12, screenHeight - 60, 24, 2);
        drawSlotFrame(g, centerX - 13, screenHeight - 40, 0, 0, (byte) 0, 2, true, true);
    }

    private void drawNameEntry(Graphics g, int kind) {
        // Builds the caption and wraps it only on the first pass. Any kind outside 1..4 keeps the
        // previous caption.
        if (!busy) {
            switch (kind) {
            case 1:
                caption = new StringBuffer().append("Fully Grown ").append(attachParticle(lastName, 0)).append(" ").append(resourceLoader.load("/txt/stringdata", 3)).toString();
                break;
            case 2:
                caption = new StringBuffer().append(attachParticle(lastName, 1)).append(" ").append(resourceLoader.load("/txt/stringdata", 4)).toString();
                break;
            case 3:
                caption = resourceLoader.load("/txt/stringdata", 5);
                break;
            case 4:
                caption = resourceLoader.load("/txt/stringdata", 6);
                break;
            }
            Gfx.resetClip(g);
            Gfx.resetBounds();
            drawScreen(g, "Create Name");
            busy = true;
            Gfx.wrapIntoLines(caption, screenWidth - 20);
        }
        Gfx.drawLinesPage(g, 10, 30, screenHeight - 20 - 20, 28074);
        // The gauge is forced to a 0/1 scale each frame, and this overwrites any barValue or
        // barMax set before.
        barValue = 0;
        barMax = 1;
        drawGauge(g, screenWidth - 11, 24, screenHeight - 43);
        Gfx.fillColoredRect(g, centerX - 6, screenHeight - 16, 12, 12, 4830975);
        // The arrow bobs 2 pixels, down for 2 of every 4 frames.
        Gfx.drawImageSafe(g, buttonImages[30], centerX, (screenHeight - 6) + ((frameCounter % 4) < 2 ? 2 : 0), 33);
    }

    private synchronized void drawLocked(Graphics g) {
        drawCreateName(g);
    }

    private void drawConfirm(Graphics g) {
        Gfx.resetClip(g);
        Gfx.resetBounds();
        drawFrame(g, 3, centerY - 48 - 10, screenWidth - 6, 120, (byte) 0);
        Gfx.drawText(g, textTable.get(48), centerX, centerY - 30 - 10, 17, 2);
        busy = true;
        if (popupChoice == 0) {
            drawSlotFrame(g, centerX - 25, ((centerY + 35) + 2), 0, 0, (byte) 1, 2, false, true);
            drawSlotFrame(g, centerX + 5, ((centerY + 35) + 2), 0, 0, (byte) 2, 2, true, false);
            return;
        }
        if (popupChoice == 1) {
            drawSlotFrame(g, centerX - 25, ((centerY + 35) + 2), 0, 0, (byte) 1, 2, true, false);
            drawSlotFrame(g, centerX + 5, ((centerY + 35) + 2), 0, 0, (byte) 2, 2, false, true);
        }
    }

    private void drawPauseScreen(Graphics g) {
        drawScreen(g, "PAUSED");
        // The highlight bar tracks nextTarget in 20-pixel rows to match the five menu lines below.
        // It starts 4 pixels above the text.
        Gfx.fillColoredRect(g, 10, (centerY - 54) + (nextTarget * 20), (screenWidth - 19), 18, 10465279);
        for (int i = 0; i < 5; i++) {
            Gfx.drawText(g, textTable.get(60 + i), centerX, (centerY - 50) + (i * 20), 17, 2);
        }
        if (canContinue) {
            drawPopup(g);
        }
        if (alertPopup) {
            drawPopup(g);
        }
        // The top icon is drawn only when neither popup is open.
        if ((!canContinue) && (!alertPopup)) {
            drawIconTop(g, 6, 8);
        }
    }

    /**
     * Three layouts: a plain confirm with popupChoice, a continue prompt under the panel, or an
     * alert with confirmChoice. canContinue wins over alertPopup. When neither flag is set,
     * drawPopup can still be called, and then shows the first layout.
     */
    private void drawPopup(Graphics g) {
        Gfx.resetClip(g);
        Gfx.resetBounds();
        // In every branch the boolean pair on the two slots marks which one is selected. Choice 0
        // highlights the left slot. Values other than 0 and 1 draw no buttons.
        if ((!canContinue) && (!alertPopup)) {
            drawFrame(g, 0, centerY - 42, screenWidth - 1, 90, (byte) 0);
            Gfx.drawImageSafe(g, popupImage, centerX, centerY - 23, 17);
            if (popupChoice == 0) {
                drawSlotFrame(g, centerX - 25, centerY + 24, 0, 0, (byte) 1, 2, false, true);
                drawSlotFrame(g, centerX + 5, centerY + 24, 0, 0, (byte) 2, 2, true, false);
            } else if (popupChoice == 1) {
                drawSlotFrame(g, centerX - 25, centerY + 24, 0, 0, (byte) 1, 2, true, false);
                drawSlotFrame(g, centerX + 5, centerY + 24, 0, 0, (byte) 2, 2, false, true);
            }
        } else if (canContinue) {
            drawMessageBox(g, (byte) 1, (byte) 1, "", textTable.get(65), 1);
            if (confirmChoice == 0) {
                drawSlotFrame(g, centerX - 25, ((baseY + panelHeight) + 3) + 2, 0, 0, (byte) 1, 2, false, true);
                drawSlotFrame(g, centerX + 5, ((baseY + panelHeight) + 3) + 2, 0, 0, (byte) 2, 2, true, false);
            } else if (confirmChoice == 1) {
                drawSlotFrame(g, centerX - 25, ((baseY + panelHeight) + 3) + 2, 0, 0, (byte) 1, 2, true, false);
                drawSlotFrame(g, centerX + 5, ((baseY + panelHeight) + 3) + 2, 0, 0, (byte) 2, 2, false, true);
            }
        } else if (alertPopup) {
            drawFrame(g, 0, centerY - 42, screenWidth - 1, 90, (byte) 0);
            Gfx.drawImageSafe(g, popupImage, centerX, centerY - 23, 17);
            if (confirmChoice == 0) {
                drawSlotFrame(g, centerX - 25, centerY + 16, 0, 0, (byte) 1, 2, false, true);
                drawSlotFrame(g, centerX + 5, centerY + 16, 0, 0, (byte) 2, 2, true, false);
            } else if (confirmChoice == 1) {
                drawSlotFrame(g, centerX - 25, centerY + 16, 0, 0, (byte) 1, 2, true, false);
                drawSlotFrame(g, centerX + 5, centerY + 16, 0, 0, (byte) 2, 2, false, true);
            }
        }
        // busy is set even on the popup path, so the next base screen pass skips its first-pass
        // setup.
        busy = true;
    }

    private void drawBubble(Graphics g) {
        if (!busy) {
            Gfx.resetClip(g);
            Gfx.drawBackgroundImage(g, 0, 0, 20);
            updateViewport();
            drawPet(g);
            // On the first pass the whole area around the pet is marked dirty, including 10 extra
            // pixels above the head for the floating number.
            Gfx.expandBounds(anchorX - cursorWidths[buttonIndex] / 2 - 4, anchorY - charWidths[buttonIndex] - 10, charWidths[buttonIndex] + 10, 1);
            busy = true;
        } else {
            int tx = 0;
            Gfx.resetClip(g);
            Gfx.drawBackgroundImage(g, 0, 0, 20);
            drawPet(g);
            // The number's left edge is clamped to 0 so it does not start off-screen near the left
            // edge.
            if ((anchorX - 30) < 0) {
                tx = 0;
            } else {
                tx = anchorX - 30;
            }
            // Floating number rises above the pet while the timer runs
            if (stateTimer > 20 && counterD > Catalog.limit) {
                // When counterD plus delta still exceeds the limit, the full delta is shown.
                // Otherwise a third of the remaining gap is shown, using integer division.
                if (counterD + Catalog.delta > Catalog.limit) {
                    Gfx.drawSignedNumber(g, Catalog.delta, tx, anchorY - charWidths[buttonIndex] - (30 - stateTimer), 36, 1, 0);
                } else {
                    Gfx.drawSignedNumber(g, (Catalog.limit - counterD) / 3, tx, anchorY - charWidths[buttonIndex] - (30 - stateTimer), 36, 1, 0);
                }
            }
        }
    }

    private void drawOverlay(Graphics g) {
        Gfx.drawBackgroundImage(g, 0, 0, 20);
        Gfx.resetClip(g);
        drawPet(g);
    }

    // Room backdrop, furniture and floor; nightMode picks the darker colours
    private void drawHud(Graphics g) {
        Gfx.fillColoredRect(g, 0, 0, screenWidth, 30, nightMode ? 7172223 : 14410209);
        Gfx.fillColoredRect(g, 0, 30, screenWidth, 1, nightMode ? 6772863 : 13611263);
        Gfx.fillColoredRect(g, 0, 31, screenWidth, 1, nightMode ? 5453439 : 10972671);
        Gfx.fillColoredRect(g, 0, 32, screenWidth, (baseY2 - 4) - 32, nightMode ? 8355711 : 15661567);
        drawTiledGrid(g, 0, 33, screenWidth, (baseY2 - 4) - 32, 10, 10, (byte) 0);
        Gfx.fillColoredRect(g, 0, baseY2 - 5, screenWidth, 1, nightMode ? 6772863 : 13611263);
        Gfx.fillColoredRect(g, 0, baseY2 - 4, screenWidth, 4, nightMode ? 5453439 : 10972671);
        Gfx.fillColoredRect(g, 0, baseY2, screenWidth, screenHeight - baseY2, nightMode ? 4805503 : 9611007);
        int x = 0;
        int y = baseY2 - 35;
        Gfx.drawCommandListWithColors(g, x + 10, y, doorFrames, nightMode ? colsB : boardCells);
        for (int i = 0; i < 3; i++) {
            Gfx.drawColoredRectOutline(g, x + 17, y + 6 + (i * 5), 11, 4, nightMode ? 4793514 : 7162367);
            Gfx.fillColoredRect(g, x + 18, y + 7 + (i * 5), 9, 2, nightMode ? 9605802 : 16777215);
        }
        for (int j = 0; j < 4; j++) {
            Gfx.drawColoredRectOutline(g, x + 17, y + 21 + (j * 2), 11, 3, nightMode ? 4793514 : 7162367);
            Gfx.fillColoredRect(g, x + 18, y + 22 + (j * 2), 9, 1, nightMode ? 9587029 : 16749226);
        }
        x = screenWidth - 48;
        y = baseY2 - 22;
        Gfx.drawCommandListWithColors(g, x, y, deskFrames, nightMode ? deskIndexB : colsD);
        for (int k = 0; k < 7; k++) {
            // The literal 162097508 is larger than 24 bits. Whether the upper bits matter depends
            // on fillColoredRect.
            Gfx.fillColoredRect(g, x + 7 + (k * 5), y + 6, 2, 2, nightMode ? 5518386 : 162097508);
        }
        Gfx.drawCommandListWithColors(g, x + 20, y, bgX, nightMode ? bookIndexB : bgY);
        Gfx.fillColoredRect(g, 10, baseY2 + 7, screenWidth - 20, (screenHeight - baseY2) - 20 - 7, nightMode ? 4814207 : 9628671);
        Gfx.drawColoredRectOutline(g, 14, baseY2 + 11, screenWidth - 28, (((screenHeight - baseY2) - 20) - 7) - 8, nightMode ? 6650495 : 13366783);
        Gfx.fillColoredRect(g, 15, baseY2 + 12, screenWidth - 30, ((((screenHeight - baseY2) - 20) - 7) - 8) - 2, nightMode ? 3565439 : 7196671);
        Gfx.fillColoredRect(g, 25, baseY2 + 18, screenWidth - 50, (((((screenHeight - baseY2) - 20) - 7) - 8) - 2) - 12, nightMode ? 3560831 : 7187455);
        Gfx.fillColoredRect(g, 35, baseY2 + 23, screenWidth - 70, (((((((screenHeight - baseY2) - 20) - 7) - 8) - 2) - 12) - 10), nightMode ? 3556223 : 7178239);
        drawMeter(g);
        Gfx.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX - 17, baseY2 + 2, 36);
        Gfx.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX - 7, baseY2 + 2, 36);
        Gfx.drawImageSafe(g, buttonImages[nightMode ? 33 : 32], centerX - 7, baseY2 - 8, 36);
        // The second pair of decorations is drawn only on screens at least 160 pixels wide,
        // leaving room to the right of centre.
        if (screenWidth >= 160) {
            Gfx.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX + 7, baseY2 + 2, 36);
            Gfx.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX + 17, baseY2 + 2, 36);
            Gfx.drawImageSafe(g, buttonImages[nightMode ? 33 : 32], centerX + 17, baseY2 - 8, 36);
        }
    }

    // Framed picture drawn pixel by pixel from palette indices, 14 pixels per row
    private static void drawMeter(Graphics g) {
        int x = centerX - 15;
        int y = baseY2 - 35;
        Gfx.drawColoredRectOutline(g, x, y, 22, 20, nightMode ? 4802901 : 7171498);
        Gfx.setClipIfPositive(g, x + 1, y + 1, 21, 19);
        Gfx.drawColoredRectOutline(g, x, y, 22, 20, nightMode ? 2368597 : 4802901);
        Gfx.resetClip(g);
        Gfx.drawColoredRectOutline(g, x + 1, y + 1, 20, 18, nightMode ? 11974314 : 14417919);
        Gfx.setClipIfPositive(g, x + 2, y + 2, 19, 17);
        Gfx.drawColoredRectOutline(g, x + 1, y + 1, 20, 18, nightMode ? 4812202 : 9615103);
        Gfx.resetClip(g);
        Gfx.drawColoredRectOutline(g, x + 2, y + 2, 18, 16, nightMode ? 9605802 : 14408703);
        Gfx.drawColoredRectOutline(g, x + 3, y + 3, 16, 14, nightMode ? 4802901 : 7171498);
        int col = 0;
        int row = 0;
        // The loop stops one short of iconPixels.length, so the last entry is never drawn. Pixel i
        // goes to column i%14 and row i/14; for example i = 30 lands at column 2, row 2.
        for (int i = 0; i < Effects.iconPixels.length - 1; i++) {
            col = i % 14;
            row = Calc.div(i, 14);
            Gfx.fillColoredRect(g, x + 4 + col, y + 4 + row, 1, 1, nightMode ? Effects.paletteB[Effects.iconPixels[i]] : Effects.palette[Effects.iconPixels[i]]);
        }
    }

    /**
     * Chooses the body pose from alertState and bubbleKind. Any exception from drawing is
     * swallowed, so a bad index or a missing image leaves the frame partly drawn instead of
     * stopping the paint thread.
     */
    private void drawPet(Graphics g) {
        try {
            switch (alertState) {
            case 1:
                if (bubbleKind == 4) {
                    drawBody(g, (byte) 6, anchorX, anchorY);
                } else {
                    drawBody(g, (byte) 4, anchorX, anchorY);
                    if (bubbleKind == 5) {
                        if ((state == 11) || (state == 21)) {
                            // Speech is shown only in states 11 and 21.
                            drawTextBox(g, pickString(Speech.pool, Speech.start, Speech.size, 5), 0, 0, 95, 0, 0, 0);
                        }
                    }
                }
                break;
            default:
                switch (bubbleKind) {
                case 1:
                    drawBody(g, (byte) 4, anchorX, anchorY);
                    break;
                case 3:
                    drawBody(g, (byte) 0xb, anchorX, anchorY);
                    break;
                case 15:
                    drawBody(g, (byte) 1, anchorX, anchorY);
                    break;
                case 12:
                case 13:
                case 0:
                    drawBody(g, (byte) 3, anchorX, anchorY);
                    break;
                case 5:
                    drawBody(g, (byte) 2, anchorX, anchorY);
                    if ((state == 21) || (state == 11)) {
                        drawTextBox(g, pickString(Speech.pool, Speech.start, Speech.size, 5), 0, 0, 90, 0, 0, 0);
                    }
                    break;
                case 14:
                    drawBody(g, (byte) 8, anchorX, anchorY);
                    break;
                case 9:
                    drawBody(g, (byte) 7, anchorX, anchorY);
                    break;
                case 4:
                    drawBody(g, (byte) 6, anchorX, anchorY);
                    break;
                case 16:
                    drawBody(g, (byte) 2, anchorX, anchorY);
                    if ((state == 21) || (state == 11)) {
                        drawTextBox(g, "I'm way too full now.", 0, 0, 180, 13649824, 16767231, 0);
                    }
                    break;
                }
                break;
            }
            // This is a second, tighter dirty rectangle after drawBody's own one, 1 pixel of
            // margin on each side.
            Gfx.expandBounds(anchorX - cursorWidths[buttonIndex] / 2 - 1, anchorY - charWidths[buttonIndex], cursorWidths[buttonIndex] + 2, charWidths[buttonIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the pet in one pose at (x, y), anchored bottom-centre (33 is HCENTER|BOTTOM).
     * Two-frame poses switch every 3 ticks of frameCounter, so frames 0-2 show one image and 3-5
     * the other. Poses 5, 10 and 12-119 draw no body image but still get aura, accessories and the
     * dirty rectangle.
     */
    static void drawBody(Graphics g, byte pose, int x, int y) {
        drawAura(g);
        // blinkOffset is zeroed on every body draw, so any non-zero value lasts until the next pet
        // draw at most.
        blinkOffset = 0;
        switch (pose) {
        case 0:
            Gfx.drawImageSafe(g, bodyRightImages[(frameCounter % 6) >= 3 ? 1 : 0], x, y, 33);
            break;
        case 1:
            Gfx.drawImageSafe(g, bodyLeftImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
            break;
        case 9:
            Gfx.drawImageSafe(g, bodyBackImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
            break;
        case 4:
            Gfx.drawImageSafe(g, bodyFrontImages[(frameCounter % 6) >= 3 ? 1 : 0], x, y, 33);
            break;
        case 3:
            Gfx.drawImageSafe(g, bodyFrontImages[(frameCounter % 6) >= 3 ? 1 : 0], x, y, 33);
            break;
        case 2:
            Gfx.drawImageSafe(g, bodyFeetImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
            break;
        case 11:
            Gfx.drawImageSafe(g, bgImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
            break;
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
        case 78:
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
        case 84:
        case 85:
        case 86:
        case 87:
        case 88:
        case 89:
        case 90:
        case 91:
        case 92:
        case 93:
        case 94:
        case 95:
        case 96:
        case 97:
        case 98:
        case 99:
        case 100:
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119:
        default:
            break;
        case 8:
            Gfx.drawImageSafe(g, selectButtonImage(), x, y, 33);
            break;
        case 6:
            // Pose 6 positions from anchorX/anchorY rather than x/y, so it ignores the coordinates
            // passed in.
            Gfx.drawImageSafe(g, buttonImages[22], anchorX, anchorY - charWidths[buttonIndex] / 2 + 5, 33);
            Gfx.drawImageSafe(g, bobImages[0], anchorX, anchorY, 33);
            Gfx.drawImageSafe(g, bobImages[1], anchorX + 1, anchorY, 33);
            Gfx.drawImageSafe(g, bookImages[(frameCounter % 6) >= 3 ? 0 : 1], anchorX + 1, anchorY - 2, 33);
            break;
        case 7:
            Gfx.drawImageSafe(g, bobImages[0], anchorX, anchorY, 33);
            Gfx.drawImageSafe(g, bobImages[1], anchorX + 1, anchorY, 33);
            Gfx.drawImageSafe(g, menuImages[(frameCounter % 6) >= 3 ? 0 : 1], anchorX + 1, anchorY - 2, 33);
            // Pose 7 marks a wider area than the other poses, 21 pixels extra on each side and 10
            // above, to cover the overlay drawn around the body.
            Gfx.expandBounds(x - cursorWidths[buttonIndex] / 2 - 21, y - charWidths[buttonIndex] - 10, cursorWidths[buttonIndex] + 42, charWidths[buttonIndex] + 20);
            break;
        }
        drawAccessory(g);
        drawBackAccessory(g);
        if (bubbleKind == 4) {
            Gfx.drawImageSafe(g, buttonImages[23], anchorX, anchorY + 12, 33);
        }
        // Dirty rectangle covers the sprite box sized by buttonIndex: cursorWidths gives the width
        // and charWidths the height above the anchor. For example buttonIndex 1 gives 32+4 = 36
        // wide and 35 high, starting 18 pixels left of x. buttonIndex must stay in 0..16, the
        // length of both tables.
        Gfx.expandBounds(x - cursorWidths[buttonIndex] / 2 - 2, y - charWidths[buttonIndex], cursorWidths[buttonIndex] + 4, charWidths[buttonIndex]);
    }

    // Effects drawn behind the pet in some states; positions are set up once per state
    private static void drawAura(Graphics g) {
        // The aura appears only in states 10, 11, 21 and 26. Alert 5 takes priority and skips the
        // stars entirely.
        if ((state == 10) || (state == 11) || (state == 21) || (state == 26)) {
            if (alertState == 5) {
                Gfx.drawImageSafe(g, buttonImages[21], anchorX, anchorY - charWidths[buttonIndex] - ((frameCounter % 6) < 3 ? 2 : 6), 33);
                Gfx.expandBounds(anchorX - 8, (anchorY - 4) - charWidths[buttonIndex] - 15, 17, 19);
                return;
            }
            if (bestStars > 0) {
                if ((state == 10) || (state == 11) || (state == 26)) {
                    // Star slots are initialised once and latched by bonusFlag. Clearing bonusFlag
                    // is what re-seeds them for a new state. State 21 draws no stars even though
                    // it passes the outer check.
                    if (!bonusFlag) {
                        for (int i = 0; i < bestStars; i++) {
                            Effects.initSlot(i);
                        }
                        bonusFlag = true;
                    }
                    for (int i2 = 0; i2 < bestStars; i2++) {
                        Gfx.drawImageSafe(g, buttonImages[20], Effects.buffer2[i2], Effects.slotY[i2], 33);
                        // The same small rectangle is expanded once per star. It covers the area
                        // above the head, not each star's own position.
                        Gfx.expandBounds(anchorX - 5, (anchorY - charWidths[buttonIndex]) - 11, 10, 11);
                    }
                }
            }
        }
    }

    static void drawAccessory(Graphics g) {
        if (accessoryLevel > 0) {
            int dx = 0;
            int dy = 0;
            int frame = 0;
            if (bubbleKind != 4) {
                // Accessory images come in pairs per level: level L uses frames 2(L-1) and
                // 2(L-1)+1. For example level 2 alternates frames 2 and 3. When bubbleKind is 4,
                // frame stays 0 and no offset is applied whatever the level.
                frame = (frameCounter % 6) >= 3 ? (1 + ((accessoryLevel - 1) * 2)) : (0 + ((accessoryLevel - 1) * 2));
                // Per-sprite nudges line the accessory up with the head of each body variant.
                // Indices not listed use no offset.
                if ((buttonIndex == 0) || (buttonIndex == 12)) {
                    dy = 2;
                } else if (buttonIndex == 3) {
                    dy = 7;
                } else if (buttonIndex == 4) {
                    dx = -4;
                } else if (buttonIndex == 6) {
                    dx = -4;
                } else if (buttonIndex == 7) {
                    dy = (frameCounter % 6) < 3 ? -10 : -11;
                } else if (buttonIndex == 8) {
                    dy = (frameCounter % 6) < 3 ? 3 : 2;
                } else if (buttonIndex == 9) {
                    dx = 2;
                    dy = 4;
                } else if (buttonIndex == 13) {
                    dy = -1;
                } else if (buttonIndex == 14) {
                    dy = 1;
                }
            }
            // Anchor 17 is HCENTER|TOP, so the accessory hangs from the top of the sprite box at
            // anchorY - height.
            Gfx.drawImageSafe(g, cureImages[frame], anchorX + dx, (anchorY - charWidths[buttonIndex]) + dy, 17);
        }
    }

    static void drawBackAccessory(Graphics g) {
        // The back accessory is shown only while alertState is 1. The same bubbleKind 4 rule
        // disables the per-sprite offsets.
        if (alertState == 1) {
            int dx = 0;
            int dy = 0;
            blinkOffset = 0;
            if (bubbleKind != 4) {
                if (buttonIndex == 2) {
                    dy = (frameCounter % 6) >= 3 ? -1 : 0;
                } else if (buttonIndex == 4) {
                    dx = -5;
                    dy = -2;
                } else if (buttonIndex == 3) {
                    dy = (frameCounter % 6) >= 3 ? -2 : -1;
                } else if (buttonIndex == 8) {
                    dy = (frameCounter % 6) >= 3 ? 0 : 1;
                } else if (buttonIndex == 5) {
                    dy = -2;
                } else if (buttonIndex == 6) {
                    dx = -3;
                } else if (buttonIndex == 7) {
                    dy = -2;
                } else if (buttonIndex == 9) {
                    dx = 4;
                    dy = -2;
                } else if (buttonIndex == 11) {
                    dy = -3;
                } else if (buttonIndex == 14) {
                    dx = 1;
                } else if (buttonIndex == 15) {
                    dy = -1;
                }
            }
            // The +2 lowers the image onto the head. The frame toggles every 3 ticks like the
            // body.
            Gfx.drawImageSafe(g, backAccessoryImages[(frameCounter % 6) >= 3 ? 1 : 0], anchorX + dx, (anchorY - charWidths[buttonIndex] + 2) + dy, 17);
        }
    }

    final void requestRepaint() {
        // The whole screen is repainted. Dirty bounds from expandBounds are not used here.
        repaint(0, 0, screenWidth, screenHeight);
    }
}
