import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static int frameCount;
    static int cachedMinY;
    static int animFrame;
    static int centerX;
    static int bottomEdge;
    static int baseY2;
    static int screenWidth;
    static int screenHeight;
    static int[] digitOffsets;
    static byte[] buffer;
    static final byte[] cursorWidths = {
        21,
        32,
        29,
        33,
        34,
        38,
        40,
        39,
        36,
        41,
        40,
        53,
        41,
        47,
        35,
        43,
        46
    };
    static final byte[] charWidths = {
        25,
        35,
        34,
        42,
        36,
        45,
        44,
        41,
        45,
        47,
        42,
        48,
        48,
        45,
        48,
        46,
        47
    };
    static int[] cloudX;
    static int[] cloudY;
    static int[] levelPointsX;
    static int[] levelPointsY;
    static int frameDelay;
    static int stateTimer;
    static int flags;
    static int slot;
    static boolean busy;
    static boolean nightMode;
    static boolean dirtyFlag;
    static boolean bufferDirty;
    static byte state = 120;
    static byte lastKey = -1;
    String caption = "";
    static Graphics offscreenGraphics;
    static int anchorX;
    static int anchorY;
    static int cooldown;
    static String[] names;
    static byte bubbleKind;
    static byte alertState;
    static byte buttonIndex;
    static String playerName2 = "";
    static Image[] buttonImages;
    static Image[] bubbleImages;
    static Image[] faceImagesA;
    static Image[] faceImagesB;
    static Image[] faceImagesC;
    static Image arrowImage;
    static Image checkImage;
    static Image okImage;
    static Image cancelImage;
    static Image birdImage;
    static Image fireImage;
    TextTable textTable;

    private void paintIntro(Graphics g) {
        // When busy is false, the full scene is rebuilt into the offscreen buffer and copied once.
        // When busy is true, only the dirty regions are restored from the buffer.
        if (!busy) {
            ScreenPainter.resetClip(offscreenGraphics);
            ScreenPainter.resetBounds();
            drawHud(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            // busy is set before paintStatusBar, and again after the copy below.
            busy = true;
            paintStatusBar(offscreenGraphics, 10);
            // lastKey starts at -1, so this pause happens only on the first full repaint.
            if (lastKey == -1) {
                lastKey = 0;
                sleepMillis(100L);
            }
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.setBoundsWithOrigin(anchorX, anchorY, 1, 1);
            ScreenPainter.resetBounds();
            busy = true;
        } else {
            ScreenPainter.restoreClip(g);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            ScreenPainter.resetClip(g);
            ScreenPainter.setBoundsWithOrigin(anchorX, anchorY, 1, 1);
            ScreenPainter.setColor(g, 0);
        }
        if (bubbleKind == 14) {
            if (alertState == 1) {
                paintSpeech(g);
            } else {
                paintTalk(g);
            }
        }
        // dirtyFlag is cleared once the status bar has been drawn straight onto the screen, so it
        // is repainted once per request.
        if (dirtyFlag) {
            drawStatusBar(g);
            dirtyFlag = false;
        }
        if (anchorY < baseY2 + 27) {
        }
        drawPet(g);
    }

    private void paintBubble(Graphics g) {
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
        // stateTimer counts down from 4 to 1, using smaller bubble frames and dirty rectangles
        // each time. From 2 down, the pet is drawn before the bubble so the bubble sits on top.
        if (stateTimer == 4) {
            // The anchor y is raised by half the character width taken from charWidths at
            // buttonIndex, so buttonIndex must be a valid index into that 17-entry table.
            ScreenPainter.drawImageSafe(g, bubbleImages[0], anchorX, anchorY - charWidths[buttonIndex] / 2, 3);
            // Unlike the other frames, this rectangle subtracts the full width rather than half of
            // it.
            ScreenPainter.expandBoundsBy(anchorX - 40, anchorY - charWidths[buttonIndex] - 35, 75, 67);
        } else if (stateTimer == 3) {
            ScreenPainter.drawImageSafe(g, bubbleImages[1], anchorX, anchorY - charWidths[buttonIndex] / 2, 3);
            ScreenPainter.expandBoundsBy(anchorX - 31, anchorY - charWidths[buttonIndex] / 2 - 30, 61, 60);
        } else if (stateTimer == 2) {
            drawPet(g);
            ScreenPainter.drawImageSafe(g, bubbleImages[2], anchorX, anchorY - charWidths[buttonIndex] / 2, 3);
            ScreenPainter.expandBoundsBy(anchorX - 22, anchorY - charWidths[buttonIndex] / 2 - 22, 44, 44);
        } else if (stateTimer == 1) {
            drawPet(g);
            ScreenPainter.drawImageSafe(g, bubbleImages[2], anchorX, anchorY - charWidths[buttonIndex] / 2, 3);
            ScreenPainter.expandBoundsBy(anchorX - 20, anchorY - charWidths[buttonIndex] / 2 - 15, 38, 28);
        } else {
            drawPet(g);
        }
    }

    private void paintSpeech(Graphics g) {
        try {
            int baseX = 0;
            // Under flag 0x10 random values are drawn but not used, so the random stream still
            // advances while the text stays unshaken.
            if ((flags & 0x10) != 0) {
                RandomUtil.inRange(-4, 4);
                RandomUtil.inRange(-4, 4);
            }
            // lineIndex may still point past this topic's five phrases. If so, a new index in 0..4
            // is picked so that pickString stays in range.
            if (Dialog.lineIndex >= 5) {
                Dialog.lineIndex = (byte) RandomUtil.inRange(0, 4);
            }
            drawTextBox(g, pickString(Dialog.phrases, 4, Dialog.lineIndex, 5), 0, 0, 86, 26879, 16777215, 37119);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("feel sick talk 22222 ======= ").append(ex).append(" : ").append(Dialog.lineIndex).toString());
        }
    }

    private void paintTalk(Graphics g) {
        int baseX = 0;
        int baseY = 0;
        // Flag 0x10 shakes the bubble by up to 2 pixels in each direction.
        if ((flags & 0x10) != 0) {
            baseX = RandomUtil.inRange(-2, 2);
            baseY = RandomUtil.inRange(-2, 2);
        }
        if (Dialog.topic == 5) {
            // With lineIndex one past the last line, the dialogue is finished and the box shows a
            // closing text instead of a line.
            if (Dialog.lineIndex == Dialog.lines.length) {
                if (cooldown > 0) {
                    // Only states 10, 11, 21 and 26 show this message while the cooldown is
                    // running.
                    if (BallShotScreen.musicOn && (state == 10
                                               || state == 11
                                               || state == 21
                                               || state == 26)) {
                        drawTextBox(g, this.textTable.get(56), anchorX - 30 + baseX, anchorY - charWidths[buttonIndex] - 20 + baseY, 80, 26879, 16777215, 37119);
                    }
                } else if (cooldown == 0 && !BallShotScreen.musicOn) {
                    drawTextBox(g, this.textTable.get(57), anchorX - 30 + baseX, anchorY - charWidths[buttonIndex] - 20 + baseY, 80, 26879, 16777215, 37119);
                    return;
                }
            } else if (nightMode) {
                // At night the first line is replaced with a fixed evening greeting.
                if (Dialog.lineIndex == 0) {
                    drawTextBox(g, "What a nice evening..", anchorX - 30 + baseX, anchorY - charWidths[buttonIndex] - 20 + baseY, 80, 26879, 16777215, 37119);
                } else {
                    drawTextBox(g, Dialog.lines[Dialog.lineIndex], anchorX - 30 + baseX, anchorY - charWidths[buttonIndex] - 20 + baseY, 80, 26879, 16777215, 37119);
                }
            } else {
                drawTextBox(g, Dialog.lines[Dialog.lineIndex], anchorX - 30 + baseX, anchorY - charWidths[buttonIndex] - 20 + baseY, 80, 26879, 16777215, 37119);
            }
        } else {
            this.caption = pickString(Dialog.phrases, Dialog.topic, Dialog.lineIndex, 5);
            // pickString may return null; in that case no box is drawn this frame.
            if (this.caption != null) {
                drawTextBox(g, this.caption, anchorX - 30 + baseX, anchorY - charWidths[buttonIndex] - 20 + baseY, 80, 26879, 16777215, 37119);
            }
        }
    }

    private void paintName(Graphics g) {
        int baseX = 0;
        int baseY = 0;
        if ((flags & 0x10) != 0) {
            baseX = RandomUtil.inRange(-2, 2);
            baseY = RandomUtil.inRange(-2, 2);
        }
        drawTextBox(g, new StringBuffer().append("My name is ").append(playerName2).append(".").toString(), anchorX - 30 + baseX, anchorY - charWidths[buttonIndex] - 20 + baseY, 90, 26879, 16777215, 37119);
    }

    // Each cell is drawn through a 14x15 clip window; the image shifts by one pixel per cell
    // so that a different frame of the strip shows through each window.
    private static void paintStatusBar(Graphics g, int mode) {
        int drawX = 0;
        switch (mode) {
            case 10:
            case 11: {
                // 120 is 8 cells of 15 pixels; on a 176-wide screen the row starts at (176 - 120)
                // / 2 = 28.
                int remaining = screenWidth - 120;
                if (remaining > 0) {
                    drawX = remaining / 2;
                }
                for (int i = 0; i < 8; i++) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    // Each of the 8 cells is 15 pixels apart, so the strip spans 120 pixels,
                    // matching the width subtracted above; a narrower screen leaves drawX at 0
                    // instead of going negative.
                    ScreenPainter.setClipIfPositive(g, drawX + i * 15, bottomEdge - 2 - 15 - 7, 14, 15);
                    // The image moves right by only one pixel per cell while the clip window moves
                    // by 15, so cell i shows the strip 14*i pixels further along. With i = 2 the
                    // window starts at drawX + 30 and the image at drawX + 2, exposing the strip
                    // from pixel 28.
                    ScreenPainter.drawImageSafe(g, arrowImage, drawX + i, bottomEdge - 2 - 7, 36);
                    // The saved clip must be restored before the next cell; otherwise the next
                    // setClipIfPositive would act on a 14x15 window left over from this cell.
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                }
                // In state 76 the corner button images are left out.
                if (state != 76) {
                    ScreenPainter.drawImageSafe(g, buttonImages[18], 2, screenHeight - 1, 36);
                }
            }
            break;
            case 21: {
                // 90 is 6 cells of 15 pixels, so this mode lays out six cells.
                int remaining = screenWidth - 90;
                if (remaining > 0) {
                    drawX = remaining / 2;
                }
                for (int i = 0; i < 6; i++) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + i * 15, bottomEdge - 2 - 15 - 7, 14, 15);
                    ScreenPainter.drawImageSafe(g, cancelImage, drawX + i, bottomEdge - 2 - 7, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                }
                if (state != 76) {
                    ScreenPainter.drawImageSafe(g, buttonImages[18], 2, screenHeight - 1, 36);
                    ScreenPainter.drawImageSafe(g, buttonImages[17], screenWidth - 2, screenHeight - 1, 40);
                }
            }
            break;
            case 26: {
                // 105 is 7 cells of 15 pixels, so this mode lays out seven cells.
                int remaining = screenWidth - 105;
                if (remaining > 0) {
                    drawX = remaining / 2;
                }
                for (int i = 0; i < 7; i++) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + i * 15, bottomEdge - 2 - 15 - 7, 14, 15);
                    ScreenPainter.drawImageSafe(g, birdImage, drawX + i, bottomEdge - 2 - 7, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                }
                if (state != 76) {
                    ScreenPainter.drawImageSafe(g, buttonImages[18], 2, screenHeight - 1, 36);
                    ScreenPainter.drawImageSafe(g, buttonImages[17], screenWidth - 2, screenHeight - 1, 40);
                }
            }
            break;
            default:
                break;
        }
    }

    // The selection highlight is one 24x24 cell of a sprite strip shown through a clip window.
    private static void paintCharacter(Graphics g, int drawX) {
        // Only states 11, 21 and 26 draw a highlight; each uses its own strip image and face
        // array, indexed by slot.
        switch (state) {
            case 11: {
                if (slot == 0) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    // slot is 0 in this branch, so the window starts at drawX.
                    ScreenPainter.setClipIfPositive(g, drawX + 24 * slot, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, checkImage, drawX, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, faceImagesB[slot], drawX + 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX, screenHeight - 1 - 24 - 8, 24, 24);
                } else if (slot == 7) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    // The last slot is right-aligned to the 120-pixel row (anchor 40), so its
                    // window is the rightmost 24 pixels of the row and no longer follows the
                    // 15-pixel step.
                    ScreenPainter.setClipIfPositive(g, drawX + 120 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, checkImage, drawX + 120, screenHeight - 1 - 8, 40);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    // faceImagesB.length * 15 places the face relative to the array length rather
                    // than the slot, so the face moves if the array size changes.
                    ScreenPainter.drawImageSafe(g, faceImagesB[slot], drawX + faceImagesB.length * 15 - 16, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX + 120 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                } else {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + slot * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                    // The image moves left by 9 per slot while the 24-wide window moves right by
                    // 15, so slot s exposes the strip from 24*s pixels in: slot 3 has its window
                    // at drawX + 40 and its image at drawX - 32, a 72-pixel offset.
                    ScreenPainter.drawImageSafe(g, checkImage, drawX + slot * -9 - 5, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, faceImagesB[slot], drawX + slot * 15 - 5 + 12, screenHeight - 26 - 8, 33);
                    // The bounds added for middle slots start 8 pixels lower than the clip window
                    // above, unlike slots 0 and 7.
                    ScreenPainter.expandBoundsBy(drawX + slot * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
            }
            break;
            case 21: {
                if (slot == 0) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + 24 * slot, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, okImage, drawX, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, faceImagesA[slot], drawX + 12, screenHeight - 26 - 8, 33);
                    // This dirty region starts 5 pixels left of the clip window used for slot 0.
                    ScreenPainter.expandBoundsBy(drawX - 5, screenHeight - 1 - 24 - 8, 24, 24);
                } else {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + slot * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, okImage, drawX + slot * -9 - 5, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    // Slot 4 puts its face 3 pixels further left than the other middle slots.
                    if (slot == 4) {
                        ScreenPainter.drawImageSafe(g, faceImagesA[slot], drawX + slot * 15 - 5 + 8, screenHeight - 26 - 8, 33);
                    } else {
                        ScreenPainter.drawImageSafe(g, faceImagesA[slot], drawX + slot * 15 - 5 + 11, screenHeight - 26 - 8, 33);
                    }
                    ScreenPainter.expandBoundsBy(drawX + slot * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                }
            }
            break;
            case 26: {
                if (slot == 0) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + 24 * slot, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, fireImage, drawX, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, faceImagesC[slot], drawX + 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX - 5, screenHeight - 1 - 24, 24, 24);
                } else if (slot == 6) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    // The last slot here is slot 6, right-aligned to the 105-pixel row of seven
                    // cells.
                    ScreenPainter.setClipIfPositive(g, drawX + 105 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, fireImage, drawX + 105, screenHeight - 1 - 8, 40);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, faceImagesC[slot], drawX + faceImagesC.length * 15 - 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX + 105 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                } else {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + slot * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, fireImage, drawX + slot * -9 - 5, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, faceImagesC[slot], drawX + slot * 15 - 5 + 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX + slot * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                }
            }
            break;
            default:
                break;
        }
    }

    private static void paintBackground(Graphics g) {
        ScreenPainter.resetClip(g);
        // The sky fills everything above baseY2. Below it come a 5-pixel band, a 25-pixel band and
        // the ground down to the bottom, and these four rectangles cover the whole screen.
        ScreenPainter.fillColoredRect(g, 0, 0, screenWidth, baseY2, nightMode ? 4812287 : 55551);
        ScreenPainter.fillColoredRect(g, 0, baseY2, screenWidth, 5, nightMode ? 0 : 3342130);
        ScreenPainter.fillColoredRect(g, 0, baseY2 + 5, screenWidth, 25, nightMode ? 2368597 : 3337010);
        ScreenPainter.fillColoredRect(g, 0, baseY2 + 30, screenWidth, screenHeight - (baseY2 + 30), nightMode ? 4802901 : 3329330);
        if (!nightMode) {
            ScreenPainter.drawImageSafe(g, buttonImages[39], centerX, 12, 24);
            ScreenPainter.drawImageSafe(g, buttonImages[39], centerX + 10, 40, 20);
        } else {
            BallShotScreen.drawIcon(g, 85, 13);
            BallShotScreen.drawIcon(g, 15, 20);
            BallShotScreen.drawIcon(g, 60, baseY2 - 30);
        }
        // The building is drawn in absolute coordinates with its top 41 pixels above baseY2, so
        // its bottom row meets the horizon.
        int topY = baseY2 - 41;
        ScreenPainter.fillColoredRect(g, 8, topY + 0, 54, 1, nightMode ? 1841729 : 3748995);
        ScreenPainter.fillColoredRect(g, 7, topY + 1, 56, 3, nightMode ? 5005183 : 10010623);
        ScreenPainter.fillColoredRect(g, 7, topY + 4, 56, 1, nightMode ? 6848127 : 13761791);
        ScreenPainter.fillColoredRect(g, 7, topY + 5, 56, 8, nightMode ? 3497599 : 7060735);
        ScreenPainter.fillColoredRect(g, 7, topY + 1, 1, 1, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 62, topY + 1, 1, 1, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 6, topY + 2, 1, 11, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 63, topY + 2, 1, 11, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 6, topY + 13, 58, 1, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 5, topY + 14, 1, 1, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 64, topY + 14, 1, 1, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 6, topY + 14, 58, 1, nightMode ? 9605802 : 16777215);
        ScreenPainter.fillColoredRect(g, 6, topY + 15, 58, 1, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 8, topY + 16, 1, 25, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 61, topY + 16, 1, 25, nightMode ? 7152640 : 11927552);
        ScreenPainter.fillColoredRect(g, 9, topY + 16, 52, 15, nightMode ? 9605802 : 16777215);
        ScreenPainter.fillColoredRect(g, 9, topY + 31, 52, 3, nightMode ? 37546 : 56319);
        ScreenPainter.fillColoredRect(g, 9, topY + 34, 52, 7, nightMode ? 5197647 : 10461087);
        ScreenPainter.fillColoredRect(g, 16, topY + 18, 19, 2, nightMode ? 5197647 : 10461087);
        ScreenPainter.fillColoredRect(g, 16, topY + 20, 19, 1, nightMode ? 9605632 : 16776960);
        // The clip cuts the outline off at 20 rows, so its 21-row bottom edge is hidden, giving an
        // open-bottomed door frame. resetClip must follow, or later fills would be clipped.
        ScreenPainter.setClipIfPositive(g, 17, topY + 21, 17, 20);
        ScreenPainter.drawColoredRectOutline(g, 17, topY + 21, 17, 21, nightMode ? 18858 : 28159);
        ScreenPainter.resetClip(g);
        ScreenPainter.fillColoredRect(g, 18, topY + 22, 15, 19, nightMode ? 28074 : 46847);
        ScreenPainter.drawColoredRectOutline(g, 20, topY + 24, 11, 11, nightMode ? 18858 : 28159);
        ScreenPainter.fillColoredRect(g, 21, topY + 25, 9, 9, nightMode ? 9605802 : 16777215);
        ScreenPainter.fillColoredRect(g, 22, topY + 26, 3, 3, nightMode ? 9614848 : 2406143);
        ScreenPainter.fillColoredRect(g, 26, topY + 26, 3, 3, nightMode ? 9614848 : 2406143);
        ScreenPainter.fillColoredRect(g, 22, topY + 30, 3, 3, nightMode ? 11983616 : 7199743);
        ScreenPainter.fillColoredRect(g, 26, topY + 30, 3, 3, nightMode ? 11983616 : 7199743);
        ScreenPainter.fillColoredRect(g, 41, topY + 20, 15, 13, nightMode ? 18858 : 28159);
        ScreenPainter.fillColoredRect(g, 42, topY + 21, 13, 11, nightMode ? 9605802 : 16777215);
        ScreenPainter.fillColoredRect(g, 43, topY + 22, 5, 4, nightMode ? 9614848 : 2406143);
        ScreenPainter.fillColoredRect(g, 49, topY + 22, 5, 4, nightMode ? 9614848 : 2406143);
        ScreenPainter.fillColoredRect(g, 43, topY + 27, 5, 4, nightMode ? 9614848 : 2406143);
        ScreenPainter.fillColoredRect(g, 49, topY + 27, 5, 4, nightMode ? 9614848 : 2406143);
        ScreenPainter.fillColoredRect(g, 44, topY + 23, 4, 3, nightMode ? 11983616 : 7199743);
        ScreenPainter.fillColoredRect(g, 50, topY + 23, 4, 3, nightMode ? 11983616 : 7199743);
        ScreenPainter.fillColoredRect(g, 44, topY + 28, 4, 3, nightMode ? 11983616 : 7199743);
        ScreenPainter.fillColoredRect(g, 50, topY + 28, 4, 3, nightMode ? 11983616 : 7199743);
        for (int i = 0; i < 7; i++) {
            ScreenPainter.fillColoredRect(g, 9 + 8 * i, topY + 5, 4, 8, nightMode ? 2898265 : 5862323);
        }
        BallShotScreen.drawLights(g, -5, baseY2 + 5, screenWidth / 3);
        BallShotScreen.drawLights(g, screenWidth / 5 * 4, baseY2 + 3, screenWidth / 5);
        BallShotScreen.drawLights(g, screenWidth / 3 * 2, baseY2 + 13, screenWidth / 3);
        // Starting at centerX + 10, pairs 20 pixels apart fill the horizon out to the right edge.
        for (int lx = centerX + 10; lx < screenWidth; lx += 20) {
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], lx, baseY2, 36);
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], lx + 10, baseY2, 36);
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 33 : 32], lx + 10, baseY2 - 10, 36);
        }
        int trackY = screenHeight - 25;
        // The two stripe runs leave a gap around centerX for the post drawn between them.
        BallShotScreen.drawStripes(g, -2, trackY, centerX - 18);
        ScreenPainter.drawColoredRectOutline(g, centerX + 19, trackY, 6, 18, nightMode ? 4802986 : 9605887);
        ScreenPainter.fillColoredRect(g, centerX + 19 + 4, trackY, 1, 17, nightMode ? 4802986 : 9605887);
        ScreenPainter.fillColoredRect(g, centerX + 19 + 1, trackY + 1, 3, 16, nightMode ? 9615018 : 16777215);
        ScreenPainter.fillColoredRect(g, centerX + 19 + 2, trackY + 4, 1, 1, nightMode ? 4802986 : 9605887);
        BallShotScreen.drawStripes(g, centerX + 24, trackY, centerX - 24);
    }

    private void paintTitle(Graphics g) {
        int startX = 0;
        // 90 matches the six-cell row drawn by status bar mode 21.
        int remaining = screenWidth - 90;
        if (remaining > 0) {
            startX = remaining / 2;
        }
        if (!busy) {
            // bufferDirty widens the redraw area to include the bottom 32 rows before repainting,
            // and is then cleared so this happens once.
            if (bufferDirty) {
                ScreenPainter.expandBounds(offscreenGraphics, 0, screenHeight - 32, screenWidth);
                paintBackground(offscreenGraphics);
                ScreenPainter.resetClip(g);
                ScreenPainter.resetClip(offscreenGraphics);
                bufferDirty = false;
            } else {
                ScreenPainter.resetClip(g);
                ScreenPainter.resetClip(offscreenGraphics);
                paintBackground(offscreenGraphics);
            }
            drawStatusBar(offscreenGraphics);
            paintStatusBar(offscreenGraphics, 21);
            ScreenPainter.drawFullBackground(g);
            busy = true;
        } else {
            ScreenPainter.restoreClip(g);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.resetClip(g);
            // In the busy state only the bottom 32 rows are marked for repainting, since that is
            // where the selection row is.
            ScreenPainter.setBoundsWithOrigin(0, screenHeight - 32, screenWidth, 32);
        }
        if (dirtyFlag) {
            drawStatusBar(g);
            dirtyFlag = false;
        }
        if (bubbleKind == 14) {
            if (alertState == 1) {
                paintSpeech(g);
            } else {
                paintTalk(g);
            }
        }
        drawPet(g);
        paintCharacter(g, startX);
    }

    /**
     * Unlike the other paint variants, this one is synchronized.
     */
    private synchronized void paintMenu(Graphics g) {
        int startX = 0;
        int remaining = screenWidth - 120;
        if (remaining > 0) {
            startX = remaining / 2;
        }
        if (!busy) {
            if (bufferDirty) {
                ScreenPainter.expandBounds(offscreenGraphics, 0, screenHeight - 32, screenWidth);
                drawHud(offscreenGraphics);
                ScreenPainter.resetClip(offscreenGraphics);
                bufferDirty = false;
            } else {
                ScreenPainter.resetClip(offscreenGraphics);
                drawHud(offscreenGraphics);
            }
            drawStatusBar(offscreenGraphics);
            paintStatusBar(offscreenGraphics, 10);
            ScreenPainter.drawFullBackground(g);
            busy = true;
        } else {
            ScreenPainter.restoreClip(g);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.resetClip(g);
            ScreenPainter.setBoundsWithOrigin(0, screenHeight - 32, screenWidth, 32);
        }
        if (dirtyFlag) {
            drawStatusBar(g);
            dirtyFlag = false;
        }
        if (bubbleKind == 14) {
            if (alertState == 1) {
                paintSpeech(g);
            } else {
                paintTalk(g);
            }
        }
        drawPet(g);
        paintCharacter(g, startX);
    }

    private void paintEnding(Graphics g) {
        int startX = 0;
        int remaining = screenWidth - 105;
        if (remaining > 0) {
            startX = remaining / 2;
        }
        if (!busy) {
            if (bufferDirty) {
                ScreenPainter.expandBounds(offscreenGraphics, 0, screenHeight - 32, screenWidth);
                drawHud(offscreenGraphics);
                ScreenPainter.resetClip(offscreenGraphics);
                bufferDirty = false;
            } else {
                ScreenPainter.resetClip(offscreenGraphics);
                drawHud(offscreenGraphics);
            }
            drawStatusBar(offscreenGraphics);
            paintStatusBar(offscreenGraphics, 26);
            // The short sleeps around the first full copy pause the paint thread while the ending
            // screen appears.
            sleepMillis(50L);
            ScreenPainter.drawFullBackground(g);
            sleepMillis(50L);
            busy = true;
        } else {
            ScreenPainter.restoreClip(g);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.resetClip(g);
            ScreenPainter.setBoundsWithOrigin(0, screenHeight - 32, screenWidth, 32);
        }
        if (dirtyFlag) {
            drawStatusBar(g);
            dirtyFlag = false;
        }
        if (bubbleKind == 14) {
            if (alertState == 1) {
                paintSpeech(g);
            } else {
                paintTalk(g);
            }
        }
        drawPet(g);
        paintCharacter(g, startX);
    }

}
