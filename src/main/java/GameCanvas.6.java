import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and Runnable for a single-instance game screen; nearly all state is static, so every
 * screen method reads and writes the same shared fields.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static int currentMode;
    static int centerX;
    static int centerY;
    static int baseY2;
    static int screenWidth;
    static int screenHeight;
    static int[] primaryTable;
    static int[] secondaryTable;
    static final byte[] charWidths = {25, 35, 34, 42, 36, 45, 44, 41,
            45, 47, 42, 48, 48, 45, 48, 46, 47};
    static int[] doorFrames;
    static int[] boardCells;
    static int[] colsB;
    static int tickCount;
    static int stateTimer;
    static int frameCounter;
    static int choice;
    static int animStep;
    static int cursorRow;
    static int blinkOffset;
    static boolean busy;
    static boolean nightMode;
    static byte eggState;
    static byte screenState;
    static boolean buttonFocus;
    static Graphics offscreenGraphics;
    static int anchorX;
    static int anchorY;
    String[] labels;
    static String senderName = "";
    static int score = 0;
    static String playerName2 = "";
    static char gender = 'M';
    static byte[] saveData;
    static byte saveSlot;
    static Image[] buttonImages;
    static Image[] itemImages;
    static Image[] buttonImages2 = new Image[3];
    SimpleTextTable textTable;
    int blinkTick;
    byte charCol;
    byte charRow;
    static String codeEntry = "";
    static String dialogBody = "";
    static byte dialogFlag;
    byte keyCol;
    byte caseFlag;
    byte giftIndex;
    byte blinkPhase;
    static String nameEntry = "";
    static String messageText = "";
    static byte eggType = 0;
    boolean isDragging;
    boolean canProceed;
    static byte lockState;
    boolean isTouchDown;

    /**
     * Draws the dialog chosen by dialogFlag; each case paints the full screen frame, so no
     * previous dialog shows through. Values 5, 11 and anything else draw nothing.
     */
    private void drawDialog(Graphics g) {
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        // Clip and bounds are reset first so a clip left by another screen does not cut off the
        // dialog.
        switch (dialogFlag) {
            case 0:
                drawScreen(g, "GIFTS");
                // Highlight bar for the selected gift row; rows are 20 pixels apart, matching the
                // text below.
                ScreenPainter.fillColoredRect(g, 10, centerY - 34 + giftIndex * 20, screenWidth - 12 - 7, 19, 10326015);
                for (int i = 0; i < 4; i++) {
                    // The fourth row label depends on eggType, offsetting into the same text range
                    // as the egg titles.
                    if (i < 3) {
                        ScreenPainter.drawText(g, textTable.get(157 + i), centerX, centerY - 30 + i * 20, 17, 2);
                    } else {
                        ScreenPainter.drawText(g, textTable.get(160 + eggType), centerX, centerY - 30 + 60, 17, 2);
                    }
                }
                drawIconCenter(g, 5, 5);
                return;
            case 1:
                drawScreen(g, "GIFTS");
                ScreenPainter.drawText(g, textTable.get(131), centerX, centerY - 30, 17, 2);
                drawIconRight(g, 5, 5);
                return;
            case 2:
                drawScreen(g, textTable.get(159));
                ScreenPainter.drawText(g, textTable.get(130), centerX, centerY - 65 + 3, 17, 2);
                ScreenPainter.drawText(g, textTable.get(149), centerX, centerY - 32 + 3, 17, 2);
                ScreenPainter.drawText(g, dialogBody, centerX, centerY - 10 + 1, 17, 2);
                ScreenPainter.drawColoredLine(g, centerX - 60, centerY + 3, centerX + 60, centerY + 3, 0);
                for (int i3 = 0; i3 < 10; i3++) {
                    ScreenPainter.drawText(g, textTable.get(26 + i3), centerX - 50 + i3 * 11, centerY + 20, 17, 2);
                }
                ScreenPainter.drawText(g, textTable.get(36), centerX, centerY + 50, 17, 2);
                if (caseFlag == 1) {
                    ScreenPainter.drawColoredRectOutline(g, centerX - 35, centerY + 46, 70, 16, 16711680);
                } else {
                    // Keypad cursor: keys are 11 pixels apart starting 57 left of centre, so key 0
                    // at centerX-57 and key 9 at centerX+42.
                    ScreenPainter.drawColoredRectOutline(g, (centerX - 57) + (keyCol * 11), centerY + 18, 13, 13, 16711680);
                }
                drawIconRight(g, 5, 5);
                return;
            case 3:
                drawScreen(g, textTable.get(159));
                ScreenPainter.drawText(g, textTable.get(133), centerX, centerY - 30, 17, 2);
                drawChoices(g, 30);
                return;
            case 4:
                drawScreen(g, textTable.get(160 + eggType));
                ScreenPainter.drawText(g, textTable.get(153), centerX, centerY - 40, 17, 2);
                drawChoices(g, 40);
                return;
            case 6:
                drawScreen(g, "NOTICE");
                ScreenPainter.drawText(g, textTable.get(134), centerX, centerY - 30, 17, 2);
                drawChoices(g, 50);
                return;
            case 7:
                drawScreen(g, "NOTICE");
                ScreenPainter.drawText(g, textTable.get(135), centerX, centerY - 30, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 40, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 8:
                drawScreen(g, textTable.get(158));
                ScreenPainter.drawText(g, textTable.get(139), centerX, centerY - 30, 17, 2);
                drawChoices(g, 30);
                return;
            case 9:
                drawScreen(g, textTable.get(157));
                ScreenPainter.drawText(g, textTable.get(140), centerX, centerY - 30, 17, 2);
                drawChoices(g, 30);
                return;
            case 10:
                drawScreen(g, textTable.get(158));
                ScreenPainter.drawText(g, "You have received 1 egg.", centerX, centerY - 60, 17, 2);
                ScreenPainter.drawText(g, textTable.get(141) + " " + senderName.trim() + "? " + textTable.get(142), centerX, centerY - 40, 17, 2);
                ScreenPainter.drawText(g, textTable.get(151) + " " + Utilities.packedName, centerX, centerY + 32, 17, 2);
                drawChoices(g, 65);
                return;
            case 12:
                drawScreen(g, textTable.get(158));
                ScreenPainter.drawText(g, textTable.get(143), centerX, centerY - 40, 17, 2);
                drawChoices(g, 50);
                return;
            case 13:
                drawScreen(g, textTable.get(157));
                ScreenPainter.drawText(g, textTable.get(144), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 14:
                drawScreen(g, textTable.get(158));
                ScreenPainter.drawText(g, textTable.get(150), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, true, true);
                return;
            case 15:
                drawScreen(g, textTable.get(157));
                ScreenPainter.drawText(g, textTable.get(178) + " " + score, centerX, centerY - 80 + 20, 17, 2);
                ScreenPainter.drawText(g, textTable.get(145), centerX, centerY - 67 + 20, 17, 2);
                ScreenPainter.fillColoredRect(g, centerX - 70, (centerY - 45) + 20, 140, 16, 16777215);
                // blinkPhase 0 focuses the number field and shows its OK button; higher values
                // show the typed number instead.
                if (blinkPhase == 0) {
                    ScreenPainter.drawColoredRectOutline(g, centerX - 70, (centerY - 45) + 20, 140, 16, 16711680);
                    drawSlotFrame(g, centerX - 13, centerY - 22 + 17, 0, 0, (byte) 0, 2, true, true);
                } else {
                    ScreenPainter.drawColoredRectOutline(g, centerX - 70, (centerY - 45) + 20, 140, 16, 0);
                }
                if (blinkPhase > 0) {
                    // nameEntry must hold at least 10 characters here, or substring throws; it is
                    // shown as 3-3-4 groups.
                    ScreenPainter.drawText(g, nameEntry.substring(0, 3) + "-" + nameEntry.substring(3, 6) + "-" + nameEntry.substring(6, 10), centerX, (centerY - 42) + 20, 17, 2);
                }
                ScreenPainter.drawText(g, "Compose your message", centerX, centerY + 5 + 10, 17, 2);
                ScreenPainter.fillColoredRect(g, centerX - 70, (centerY + 17) + 10, 140, 30, 16777215);
                if (blinkPhase == 1) {
                    ScreenPainter.drawColoredRectOutline(g, centerX - 70, (centerY + 17) + 10, 140, 30, 16711680);
                    drawSlotFrame(g, centerX - 13, (centerY + 50) + 10, 0, 0, (byte) 0, 2, true, true);
                } else {
                    ScreenPainter.drawColoredRectOutline(g, centerX - 70, (centerY + 17) + 10, 140, 30, 0);
                }
                drawIconRight(g, 5, 5);
                return;
            case 16:
                drawScreen(g, textTable.get(157));
                ScreenPainter.drawText(g, textTable.get(146), centerX, centerY - 40, 17, 2);
                ScreenPainter.drawText(g, nameEntry, centerX, centerY - 10, 17, 2);
                ScreenPainter.drawColoredLine(g, centerX - 56, centerY + 3, centerX + 56, centerY + 3, 0);
                for (int i5 = 0; i5 < 10; i5++) {
                    ScreenPainter.drawText(g, textTable.get(26 + i5), centerX - 50 + 1 + i5 * 11, centerY + 20, 17, 2);
                }
                ScreenPainter.drawText(g, textTable.get(36), centerX, (centerY + 50) - 7, 17, 2);
                if (caseFlag == 1) {
                    ScreenPainter.drawColoredRectOutline(g, centerX - 36, (centerY + 47) - 8, 70, 17, 16711680);
                } else {
                    ScreenPainter.drawColoredRectOutline(g, (centerX - 57) + 1 + (keyCol * 11), (centerY + 18) - 1, 13, 13, 16711680);
                }
                drawIconRight(g, 5, 5);
                return;
            case 17:
                drawScreen(g, textTable.get(157));
                ScreenPainter.drawText(g, textTable.get(147), centerX, (centerY - 82) + 14, 17, 2);
                ScreenPainter.fillColoredRect(g, 12, (centerY - 70) + 14, screenWidth - 23, 90, 16777215);
                // ruled lines of the message box
                for (int i6 = 0; i6 < 7; i6++) {
                    ScreenPainter.drawColoredLine(g, 12, (centerY - 58) + 14 + (i6 * 11), screenWidth - 13, (centerY - 58) + 14 + (i6 * 11), 10461087);
                }
                ScreenPainter.drawColoredRectOutline(g, 12, (centerY - 70) + 14, screenWidth - 23, 90, 0);
                ScreenPainter.drawTextWithWidth(g, messageText, 14, (centerY - 67) + 14, 20, 2, screenWidth - 26);
                // on-screen keyboard: 3 rows of 12 characters
                for (int i7 = 0; i7 < 12; i7++) {
                    for (int i8 = 0; i8 < 3; i8++) {
                        ScreenPainter.drawText(g, textTable.get(0 + (i8 * 12 + i7)), centerX - 58 + i7 * 10, (centerY + 26) + 12 + (i8 * 10), 17, 2);
                    }
                }
                ScreenPainter.drawText(g, textTable.get(36), centerX, centerY + 59 + 1 + 12, 17, 2);
                // Cursor is visible two frames out of every four.
                if (frameCounter % 4 < 2) {
                    // Row 3 is the single wide key below the three character rows.
                    if (charRow == 3) {
                        ScreenPainter.drawColoredRectOutline(g, centerX - 42, centerY + 57 + 12, 86, 13, 16711680);
                    } else {
                        ScreenPainter.drawColoredRectOutline(g, (centerX - 64) + (charCol * 10), (centerY + 24) + (charRow * 10) + 12, 11, 11, 16711680);
                    }
                }
                ScreenPainter.drawImageSafe(g, buttonImages[19], 5, screenHeight - 5, 36);
                drawIconRight(g, 5, 5);
                return;
            case 18:
                drawScreen(g, textTable.get(157));
                ScreenPainter.drawText(g, textTable.get(148) + " " + score, centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 40, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 19:
                drawScreen(g, textTable.get(159));
                // codeEntry must hold at least 10 characters, shown as 3-3-4 like the number in
                // case 15.
                ScreenPainter.drawText(g, textTable.get(138) + " " + codeEntry.substring(0, 3) + "-" + codeEntry.substring(3, 6) + "-" + codeEntry.substring(6, 10), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 20:
                drawScreen(g, textTable.get(160 + eggType));
                ScreenPainter.drawText(g, textTable.get(154), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 21:
                drawScreen(g, "NOTICE");
                ScreenPainter.drawText(g, textTable.get(155), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 22:
                drawScreen(g, "NOTICE");
                ScreenPainter.drawText(g, textTable.get(156), centerX, centerY - 40, 17, 2);
                drawChoices(g, 40);
                return;
            case 23:
                drawScreen(g, "CONNECT TO SERVER");
                DialogPainter.drawMessage(g, "PLEASE WAIT..");
                return;
            case 24:
                drawScreen(g, "NOTICE");
                ScreenPainter.drawText(g, textTable.get(43), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 25:
                drawScreen(g, "NOTICE");
                ScreenPainter.drawText(g, textTable.get(162), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 26:
                drawScreen(g, "NOTICE");
                ScreenPainter.drawText(g, textTable.get(145), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the two-button choice row; only choice 0 or 1 draws anything, and the focused button
     * is the one matching choice.
     */
    private static void drawChoices(Graphics g, int y) {
        if (choice == 0) {
            drawSlotFrame(g, centerX - 25, centerY + y, 0, 0, (byte) 1, 2, false, true);
            drawSlotFrame(g, centerX + 5, centerY + y, 0, 0, (byte) 2, 2, true, false);
        } else if (choice == 1) {
            drawSlotFrame(g, centerX - 25, centerY + y, 0, 0, (byte) 1, 2, true, false);
            drawSlotFrame(g, centerX + 5, centerY + y, 0, 0, (byte) 2, 2, false, true);
        }
    }

    /**
     * Item grid: 4 columns of 28-pixel cells, centred in the area left after a 112x84 grid; 112 =
     * 4*28 and 84 = 3*28.
     */
    private void drawItemGrid(Graphics g) {
        int missingItem = 0;
        int gridX = 8 + (screenWidth - 12 - 112) / 2;
        int gridY = 30 + (screenHeight - 40 - 10 - 84) / 2;
        switch (screenState) {
            case 0:
                drawScreen(g, textTable.get(123));
                for (int i = 0; i < itemImages.length; i++) {
                    // The i == 0 test gives the same row as i / 4, so row is always i / 4.
                    ScreenPainter.fillColoredRect(g, gridX + 28 * (i % 4), gridY + 28 * (i == 0 ? 0 : i / 4), 24, 25, 16777215);
                    ScreenPainter.drawColoredRectOutline(g, gridX + 28 * (i % 4), gridY + 28 * (i == 0 ? 0 : i / 4), 25, 26, 28159);
                    ScreenPainter.drawColoredLine(g, gridX + 28 * (i % 4), gridY + 28 * (i == 0 ? 0 : i / 4) + 25, gridX + 28 * (i % 4) + 24, gridY + 28 * (i == 0 ? 0 : i / 4) + 25, 7274495);
                    ScreenPainter.drawColoredLine(g, gridX + 28 * (i % 4) + 24, gridY + 28 * (i == 0 ? 0 : i / 4), gridX + 28 * (i % 4) + 24, gridY + 28 * (i == 0 ? 0 : i / 4) + 25, 7274495);
                    // Each item uses 12 bytes of saveData, and a non-zero first byte means it is
                    // owned. saveData must hold at least itemImages.length * 12 bytes.
                    if (saveData[i * 12] != 0) {
                        ScreenPainter.drawImageSafe(g, itemImages[i], gridX + 28 * (i % 4), gridY + 28 * (i == 0 ? 0 : i / 4), 20);
                    } else {
                        // Any unowned item blocks canProceed.
                        missingItem = 1;
                        ScreenPainter.drawImageSafe(g, buttonImages[0], gridX + 28 * (i % 4) + 7, gridY + 28 * (i == 0 ? 0 : i / 4) + 7, 20);
                    }
                }
                // highlight the selected cell
                ScreenPainter.drawColoredRectOutline(g, gridX + 28 * animStep - 1, gridY + 28 * cursorRow - 1, 27, 28, 28159);
                ScreenPainter.fillColoredRect(g, gridX + 28 * animStep, gridY + 28 * cursorRow, 25, 26, 16776960);
                // Cursor position maps to item index column + row*4, the same layout as the grid.
                blinkOffset = animStep + cursorRow * 4;
                if (saveData[blinkOffset * 12] != 0) {
                    ScreenPainter.drawImageSafe(g, itemImages[blinkOffset], gridX + 28 * animStep, gridY + 28 * cursorRow, 20);
                } else {
                    ScreenPainter.drawImageSafe(g, buttonImages[0], gridX + 28 * animStep + 7, gridY + 28 * cursorRow + 7, 20);
                }
                // Proceeding needs every item owned and lockState 0; that case shows a message box
                // and returns before the normal buttons.
                if (missingItem == 0 && lockState == 0) {
                    this.canProceed = true;
                } else {
                    this.canProceed = false;
                }
                if (this.canProceed) {
                    drawFrame(g, 0, centerY - 64, screenWidth - 1, 124, (byte) 0);
                    ScreenPainter.drawTextWithWidth(g, textTable.get(78), centerX, centerY - 53, 17, 2, screenWidth - 24);
                    drawSlotFrame(g, centerX - 13, centerY + 52, 0, 0, (byte) 0, 2, buttonFocus, true);
                    return;
                }
                if (this.isDragging) {
                    drawFrame(g, 0, centerY - 64, screenWidth - 1, 124, (byte) 0);
                    ScreenPainter.drawTextWithWidth(g, textTable.get(117), centerX, centerY - 32, 17, 2, screenWidth - 24);
                    drawSlotFrame(g, centerX - 13, centerY + 7, 0, 0, (byte) 0, 2, buttonFocus, true);
                    return;
                }
                drawIconCenter(g, 5, 5);
                // Screens shorter than 130 pixels have no room for the button under the grid.
                if (screenHeight >= 130) {
                    drawSlotFrame(g, centerX - 13, gridY + 84, 0, 0, (byte) 0, 2, buttonFocus, true);
                    return;
                }
                break;
            case 1:
                ScreenPainter.resetClip(g);
                ScreenPainter.resetBounds();
                drawScreen(g, playerName2);
                ScreenPainter.fillColoredRect(g, centerX - 12, 29, 25, 26, 16776960);
                ScreenPainter.drawColoredRectOutline(g, centerX - 13, 28, 27, 28, 18336);
                // saveSlot is used as an item index after subtracting 5, so it must be at least 5
                // here.
                ScreenPainter.drawImageSafe(g, itemImages[saveSlot - 5], centerX, 30, 17);
                ScreenPainter.drawText(g, labels[animStep + cursorRow * 4], 9, 65, 20, 2);
                drawIconRight(g, 5, 5);
                return;
            case 2:
                // State 2 only marks busy; it draws nothing itself.
                if (!busy) {
                    busy = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sliding panel screen. Like the hatch effect, the first call after busy is cleared only fills
     * the offscreen background and returns without drawing the panel.
     */
    private void drawSlidingPanel(Graphics g) {
        if (!busy) {
            ScreenPainter.resetClip(offscreenGraphics);
            ScreenPainter.resetBounds();
            drawHud(offscreenGraphics);
            paintStatusBar(offscreenGraphics, 10);
            ScreenPainter.drawFullBackground(g);
            busy = true;
            return;
        }
        // Limits drawing to the left half of the screen for the rest of this frame.
        ScreenPainter.setBoundsWithOrigin(0, 0, screenWidth / 2, screenHeight);
        ScreenPainter.drawFullBackground(g);
        // Below 3 the panel is not drawn; either the egg image or the start panel shows instead.
        if (stateTimer < 3) {
            if (eggState == 1) {
                ScreenPainter.drawImageSafe(g, buttonImages2[0], 20, baseY2 + 5, 33);
                return;
            }
            drawPanelStart(g);
            return;
        }
        // From 3 to 9 the panel is drawn inside a 24x35 clip above baseY2; at 10 and above nothing
        // is drawn over the background.
        if (stateTimer < 10) {
            ScreenPainter.setClipIfPositive(g, 10, baseY2 - 35, 24, 35);
            if (!nightMode) {
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 35, 24, 18, 56319);
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 17, 24, 10, 16776960);
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 7, 24, 5, 14417664);
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 3, 24, 3, 11983616);
                BallShotScreen.drawLights(g, 12, baseY2 - 20, 10);
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 35, 1, 35, 11936938);
                ScreenPainter.fillColoredRect(g, 11, baseY2 - 35, 24, 1, 11936938);
                ScreenPainter.fillColoredRect(g, 34, baseY2 - 35, 1, 34, 16777215);
                ScreenPainter.fillColoredRect(g, 11, baseY2 - 1, 23, 1, 16777215);
            } else {
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 35, 23, 16, 4812287);
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 19, 23, 8, 0);
                ScreenPainter.fillColoredRect(g, 10, baseY2 - 11, 23, 10, 2368597);
            }
            // panel slides in as the timer counts down
            int i21 = 10 + ((10 - stateTimer) * 4);
            // nightMode picks the colour table for the same door outline commands.
            ScreenPainter.drawCommandListWithColors(g, i21, baseY2 - 35, doorFrames, nightMode ? colsB : boardCells);
            for (int shot = 0; shot < 3; shot++) {
                ScreenPainter.drawColoredRectOutline(g, i21 + 7, (baseY2 - 35) + 6 + (shot * 5), 11, 4, nightMode ? 4793514 : 7162367);
                ScreenPainter.fillColoredRect(g, i21 + 8, (baseY2 - 35) + 7 + (shot * 5), 9, 2, nightMode ? 9605802 : 16777215);
            }
            for (int i = 0; i < 4; i++) {
                ScreenPainter.drawColoredRectOutline(g, i21 + 7, (baseY2 - 35) + 21 + (i * 2), 11, 3, nightMode ? 4793514 : 7162367);
                ScreenPainter.fillColoredRect(g, i21 + 8, (baseY2 - 35) + 22 + (i * 2), 9, 1, nightMode ? 9587029 : 16749226);
            }
            // Clears the clip set above so later drawing is not confined to the panel window.
            ScreenPainter.resetClip(g);
        }
    }

    /**
     * Name creation screen: choice 0 is the name field, 1 the gender selector, 2 the OK button.
     */
    private void drawCreateName(Graphics g) {
        int i17 = centerX - 38;
        ScreenPainter.resetClip(g);
        drawScreen(g, "CREATE NAME");
        // While the name is being typed, the entry view replaces the whole form.
        if (isTouchDown && choice == 0) {
            drawNameEntry(g, playerName2);
            drawIconRight(g, 5, 8);
            return;
        }
        ScreenPainter.drawText(g, textTable.get(49), centerX + 3, centerY - 47, 17, 2);
        ScreenPainter.drawText(g, "(8 characters max)", centerX, centerY - 14, 17, 2);
        if (choice == 0) {
            ScreenPainter.fillColoredRect(g, i17 - 10, centerY - 25 + 25, 96, 23, 12566271);
            // The name box outline flashes red one phase in three, each phase lasting 3 ticks.
            if (((blinkTick / 3) % 3) < 2) {
                ScreenPainter.drawColoredRectOutline(g, i17 - 10, centerY - 25 + 25, 96, 23, 255);
            } else {
                ScreenPainter.drawColoredRectOutline(g, i17 - 10, centerY - 25 + 25, 96, 23, 16711680);
            }
            ScreenPainter.fillColoredRect(g, i17 + 5, centerY + 25 + 5, 67, 23, 12566271);
            if (((blinkTick / 3) % 3) < 2) {
                ScreenPainter.drawColoredRectOutline(g, i17 + 5, centerY + 25 + 5, 67, 23, 255);
            } else {
                ScreenPainter.drawColoredRectOutline(g, i17 + 5, centerY + 25 + 5, 67, 23, 255);
            }
        } else {
            ScreenPainter.fillColoredRect(g, i17 - 10, centerY - 25 + 25, 96, 23, 12566271);
            ScreenPainter.drawColoredRectOutline(g, i17 - 10, centerY - 25 + 25, 96, 23, 255);
            ScreenPainter.fillColoredRect(g, i17 + 5, centerY + 25 + 5, 67, 23, 12566271);
            ScreenPainter.drawColoredRectOutline(g, i17 + 5, centerY + 25 + 5, 67, 23, 255);
        }
        ScreenPainter.drawText(g, playerName2, centerX, (centerY - 21) + 25 + 4, 17, 1);
        ScreenPainter.resetClip(g);
        if (choice == 1) {
            // arrows around the gender selector
            blinkOffset = frameCounter % 8 < 4 ? 0 : 2;
            ScreenPainter.drawImageSafe(g, buttonImages[10], (i17 - blinkOffset) + 1, centerY + 29 + 5, 24);
            ScreenPainter.drawImageSafe(g, buttonImages[11], i17 + blinkOffset + 75, centerY + 29 + 5, 20);
        }
        // Any gender other than 'M' is shown as Female.
        if (gender == 'M') {
            ScreenPainter.drawText(g, "Male", centerX, centerY + 30 + 7, 17, 1);
        } else {
            ScreenPainter.drawText(g, "Female", centerX, centerY + 30 + 7, 17, 1);
        }
        ScreenPainter.resetClip(g);
        drawSlotFrame(g, centerX - 13, screenHeight - 20 - 20, 0, 0, (byte) 0, 2, buttonFocus, choice == 2);
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        if (choice > 0) {
            drawIconRight(g, 5, 8);
        }
    }

    /**
     * Hatch animation driven by stateTimer, which the branches read as counting down: above 50 the
     * egg shakes, 47 to 50 the body appears with both shell pieces, 41 to 46 the top piece
     * jitters, 33 to 40 it climbs, 27 to 32 only the lower piece remains, 21 to 26 the body rises,
     * then 1 to 20 the plain body and name. At zero or below nothing is drawn over the background.
     */
    private void drawHatchEffect(Graphics g) {
        // On the first frame after busy is cleared, the HUD and status bar are rendered once into
        // the offscreen buffer; later frames only copy that background, so anything changed under
        // the egg needs busy reset to appear.
        if (!busy) {
            ScreenPainter.resetClip(offscreenGraphics);
            ScreenPainter.resetBounds();
            drawHud(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            busy = true;
            paintStatusBar(offscreenGraphics, 10);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.setBoundsWithOrigin(anchorX, anchorY, 1, 1);
            ScreenPainter.resetBounds();
            busy = true;
        } else {
            ScreenPainter.drawFullBackground(g);
        }
        // Branches are checked from the highest threshold down, so each band is only reached when
        // all larger ones failed; reordering them would hide later stages.
        if (stateTimer > 50) {
            // egg shakes before hatching
            ScreenPainter.drawImageSafe(g, buttonImages2[0], anchorX + RandomUtil.randomRange(-2, 2), anchorY - ((stateTimer % 2) * 3), 33);
        } else if (stateTimer > 46) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, buttonImages2[1], anchorX, anchorY, 33);
            ScreenPainter.drawImageSafe(g, buttonImages2[2], anchorX, anchorY - 13, 33);
        } else if (stateTimer > 40) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, buttonImages2[1], anchorX, anchorY, 33);
            ScreenPainter.drawImageSafe(g, buttonImages2[2], anchorX, anchorY - 13 + ((stateTimer % 2) * 2), 33);
        } else if (stateTimer > 32) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, buttonImages2[1], anchorX, anchorY, 33);
            // The top shell piece rises 3 pixels per tick as the timer falls: at 40 it sits 13
            // above the anchor, at 33 it is 13 - 21 = 8 below... the offset grows by 3 each step,
            // reaching +21 at 33.
            ScreenPainter.drawImageSafe(g, buttonImages2[2], anchorX, anchorY - 13 + ((40 - stateTimer) * 3), 33);
        } else if (stateTimer > 26) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, buttonImages2[1], anchorX, anchorY, 33);
        } else if (stateTimer > 20) {
            // Body rises 2 pixels per tick above 20: at 26 it is 12 pixels above the anchor, at 21
            // only 2.
            drawBody(g, (byte) 3, anchorX, anchorY - ((stateTimer - 20) * 2));
            ScreenPainter.drawImageSafe(g, buttonImages2[1], anchorX, anchorY, 33);
        } else if (stateTimer > 0) {
            drawBody(g, (byte) 0, anchorX, anchorY);
            paintName(g);
        }
    }
}
