import javax.microedition.lcdui.Graphics;

public final class BallShotScreen {

    // Reference to the main canvas
    GameCanvas game;

    private int satisfaction;

    private byte landedCount;

    short startX = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);

    static short[] lanes;
    static int[] intStack;
    int iters;
    String[] labels;
    static int[] neckKx;

    static int[] freqCount;
    int _ty, baseTicks;

    byte pos;
    int speed;

    static int[] patternData;
    short gaugeX, gaugeY;

    // Score values
    short[] scoreValues = {30, 20, 10};

    int ticks;

    private static final short leftArrowX = (short) (GameCanvas.centerX - 15);
    private static final short rightArrowX = (short) (GameCanvas.centerX + 15);
    private static final short arrowY = (short) (GameCanvas.screenHeight - 8 - 8);
    // Value shown by the key feedback; its sign marks a miss
    private byte arrowOffset;
    // Key feedback flags of the right and left lane
    private int coolA;
    private int coolB;
    // Left lane arrow positions
    private short[] leftArrows;
    // Right lane arrow positions
    private short[] pieceYs;
    // Y offset for left lane arrow
    private short blockX;
    // Y offset for right lane arrow
    private short blockY;
    private short streak;
    private short bestStreak;
    private byte leftCount;
    private byte rightCount;
    private byte clickMode;
    private byte clickSpeed;
    private byte bonusTimer;

    // Plays the screen's sound once when set
    boolean hintShown;

    String[] choices = {"Yes", "No"};
    int boardX, boardY;
    int frame;
    int choiceIndex;
    boolean done;


    /**
     * Drops the front arrow of one lane by shifting the rest down one slot; lane 1 is the right
     * lane (pieceYs), any other value the left lane (leftArrows). The caller must ensure the count
     * is above zero, or the byte count goes negative and later loops draw nothing.
     */
    private void removeArrow(byte lane) {
        if (lane == 1) {
            rightCount--;
            for (int j = 0; j < rightCount; j++) pieceYs[j] = pieceYs[j + 1];
            // The front arrow's own y offset snaps back to the arrow row, so the next arrow to
            // reach the front starts level with the others.
            blockY = arrowY;
        } else {
            leftCount--;
            for (int j = 0; j < leftCount; j++) leftArrows[j] = leftArrows[j + 1];
            blockX = arrowY;
        }
    }

    final void paintStage(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    paintScreen2(GameCanvas.offscreenGraphics);

                    drawPole(GameCanvas.offscreenGraphics, 3, 25);
                    drawPole(GameCanvas.offscreenGraphics, GameCanvas.screenWidth - 3 - 17, 25);

                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.iconImages[1], leftArrowX, arrowY, 36);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.iconImages[1], rightArrowX, arrowY, 40);

                    ScreenPainter.drawFullBackground(g);
                    paintSprites(g);

                    if (hintShown) {
                        if (GameCanvas.musicEnabled) game.playSound((byte) 5, true);
                        hintShown = false;
                    }
                    GameCanvas.busy = true;
                } else {


                    ScreenPainter.setBoundsWithOrigin(5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 32);
                    ScreenPainter.drawFullBackground(g);

                    drawDashedLine(g, GameCanvas.frameCounter % 8 < 4 ? 0 : 1);
                }

                paintSprites(g);

                game.drawTextBox(g, "Let's Dance!", 0, 0, 80, 0x00D047A0, 0x00FFD8FF, 0);
                return;

            case 1:

                if (!GameCanvas.busy) {
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.resetClip(g);

                    paintSprites(g);

                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.resetClip(g);
                    ScreenPainter.setBoundsWithOrigin(5, GameCanvas.screenHeight - 6, GameCanvas.screenWidth - 10, 1);

                    drawDashedLine(g, GameCanvas.frameCounter % 8 < 4 ? 0 : 1);
                    paintSprites(g);

                    if (streak > 2 && bonusTimer > 0)
                        paintMeter(g, GameCanvas.screenWidth - 6, arrowY - 25);


                    if (clickMode > 0) {
                        drawKeyFeedback(g, (coolA & 0xF0), (byte) 1);
                        // clickMode counts down from above 4, so the pressed-arrow image shows
                        // only during the first frames of the feedback. Bit 0x80 of coolA picks
                        // the miss image instead of the hit image.
                        if (clickMode > 4) {
                            if ((coolA & 0x80) == 0)
                                ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[2], rightArrowX + 1, arrowY + 1, 40);
                            else
                                ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[3], rightArrowX, arrowY, 40);
                        }
                    }

                    if (clickSpeed > 0) {
                        drawKeyFeedback(g, (coolB & 0xF0), (byte) 0);
                        if (clickSpeed > 4) {
                            if ((coolB & 0x80) == 0)
                                ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[2], leftArrowX - 1, arrowY + 1, 36);
                            else
                                ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[3], leftArrowX, arrowY, 36);
                        }
                    }


                    // Starts at 1 because slot 0 is the front arrow, drawn last below at its own y
                    // offset so it sits over the others.
                    for (int j = 1; j < leftCount; j++) {
                        // The clip is set again for every arrow since resetClip at the end of each
                        // pass clears it; removing it would let arrows draw outside the lane
                        // strip.
                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[0], leftArrows[j], arrowY, 36);
                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[7], leftArrows[j] + 6, arrowY - 2, 36);

                        ScreenPainter.resetClip(g);
                    }

                    for (int j = 1; j < rightCount; j++) {

                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[0], pieceYs[j], arrowY, 40);
                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[8], pieceYs[j] - 5, arrowY - 2, 40);

                        ScreenPainter.resetClip(g);
                    }

                    // draw the front arrows of each lane last, at their own y offset

                    // Left lane front arrow
                    if (leftCount > 0) {

                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[0], leftArrows[0], blockX, 36);
                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[7], leftArrows[0] + 6, arrowY - 2, 36);

                        ScreenPainter.resetClip(g);
                    }

                    // Right lane front arrow
                    if (rightCount > 0) {

                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[0], pieceYs[0] , blockY, 40);
                        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[8], pieceYs[0] - 5 , arrowY - 2, 40);

                        ScreenPainter.resetClip(g);
                    }
                }

                return;

            case 2:

                if (!GameCanvas.busy) {
                    ScreenPainter.setClipIfPositive(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.resetClip(g);
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.centerX - 40, GameCanvas.centerY - 50, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.drawFramedBox(g, GameCanvas.centerX - 50, GameCanvas.centerY - 60, 100, 120, (byte) 0, "RESULTS!");
                    ScreenPainter.drawLabeledBox(g, "Landed " + Integer.toString(landedCount), GameCanvas.centerX - 30, GameCanvas.centerY - 25, 60, 18, 0x00FFFFFF);
                    // The missed count assumes a round of exactly 50 arrows; if landedCount could
                    // go past 50 this would show a negative number.
                    ScreenPainter.drawLabeledBox(g, "Missed " + Integer.toString(50 - landedCount), GameCanvas.centerX - 30, GameCanvas.centerY - 5, 60, 18, 0x00FFFFFF);
                    ScreenPainter.drawLabeledBox(g, "Combo " + Integer.toString(bestStreak), GameCanvas.centerX - 30, GameCanvas.centerY + 15, 60, 18, 0x00FFFFFF);

                    GameCanvas.busy = true;
                }
                GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 40, 25, 13, (byte) 0, 2, done, true);

                return;

            case 3:

                if (!GameCanvas.busy) {
                    ScreenPainter.setBoundsWithOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    GameCanvas.drawFrame(g, 0, GameCanvas.centerY - 30, GameCanvas.screenWidth - 1, 80, (byte) 0);

                    // A negative satisfaction picks the failure texts; zero and above count as
                    // success and print the number.
                    ScreenPainter.drawTextDirect(g, (satisfaction < 0 ?
                            " Man..." :
                            "Excellent!"), GameCanvas.centerX, GameCanvas.centerY - 17, 17, 2);
                    ScreenPainter.drawTextWithWidth(g, (satisfaction < 0 ?
                            "I'll dance better next time." :
                            "I earned " + Integer.toString(satisfaction) + " satisfaction points!"), GameCanvas.centerX, (GameCanvas.centerY + 4) - 5, 17, 1, GameCanvas.screenWidth - 20);
                }

                GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, ((GameCanvas.centerY + 25) + 2), 25, 13, (byte) 0, 2, done, true);

                // Unlike the other cases, busy is set after drawing the slot frame even on the
                // first pass, so the full redraw above happens only once per entry to this state.
                GameCanvas.busy = true;
                break;

        }
    }

    /**
     * Draws the combo meter only in game states 31 and 32; in any other state nothing is drawn.
     * Both branches draw the same thing.
     */
    private void paintMeter(Graphics g, int x, int y) {

        switch (GameCanvas.state) {
            case 31:
                ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[12], x - 1, y, 40);
                ScreenPainter.drawNumber(g, streak, x - 35, y - 3, 40, 7, 1);
                break;
            case 32:
                ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[12], x - 1, y, 40);
                ScreenPainter.drawNumber(g, streak, x - 35, y - 3, 40, 7, 1);
                break;
        }

    }

    /**
     * Maps the top nibble of a lane's feedback flags to the number shown: 16 gives 5, 32 gives 3,
     * 64 gives 1, and 128 gives -2 with plusMinus 2. The sign marks a miss, and only the absolute
     * value is printed. Any other key keeps the previous arrowOffset.
     */
    private void drawKeyFeedback(Graphics g, int key, byte lane) {
        short anchorX = (lane == 0) ? leftArrowX : rightArrowX;
        int plusMinus = 1;

        switch (key) {
            case 16:
                arrowOffset = 5;
                break;
            case 32:
                arrowOffset = 3;
                break;
            case 64:
                arrowOffset = 1;
                break;

            case 128:
                plusMinus = 2;
                arrowOffset = -2;
                break;


        }

        // Draw the numbered feedback above the arrow row
        ScreenPainter.drawNumber(g, Math.abs(arrowOffset), anchorX, arrowY - 18 - (8 - ((lane == 0) ? clickSpeed : clickMode)), 36, 7, plusMinus);

    }

    /**
     * Draws one pole: a fixed cap of six pieces, a shaft tiled every 2 pixels down to baseY2 - 8,
     * and a fixed base of six pieces. The dots are then placed relative to both ends, so the pole
     * stretches with the screen height.
     */
    private static void drawPole(Graphics g, int x, int y) {

        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[4], x, y, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[4], x, y + 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[5], x, y + 4, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[5], x, y + 6, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[5], x, y + 8, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[5], x, y + 10, 20);

        int i = y + 12;
        // If y + 12 is already at or past baseY2 - 8, no shaft is drawn and the base follows the
        // cap directly.
        while (i < GameCanvas.baseY2 - 8) {
            ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[6], x + 1, i, 20);
            i += 2;
        }

        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[5], x, i, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[5], x, i += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[4], x, i += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[4], x, i += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[4], x, i += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.iconImages[4], x, i += 2, 20);

        for (int j = 0; j < 5; j++) {

            ScreenPainter.fillColoredRect(g, x + 3 + (3 * j), y + 10, 1, 1, 0x00FF90FF);
            // Here i is the y of the last base piece, so these dots sit 9 pixels above the pole's
            // bottom end.
            ScreenPainter.fillColoredRect(g, x + 3 + (3 * j), i - 9, 1, 1, 0x00FF90FF);
        }

    }

    private static void drawDashedLine(Graphics g, int i) {

        // The colour alternates per square and starts from i; callers pass frameCounter % 8 < 4 ?
        // 0 : 1, so the pattern swaps every 4 frames. Squares are 4 pixels wide at an 8-pixel
        // pitch, from x 25 up to screenWidth - 25.
        for (int j = 25; j < GameCanvas.screenWidth - 25; j += 8) {
            ScreenPainter.fillColoredRect(g, j, GameCanvas.baseY2 - 6, 4, 4, (i == 0) ? 0x0000D8FF : 0x00FF20FF);
            i = 1 - i;
        }

        // Marks the whole dashed row as dirty so the next partial redraw covers it.
        ScreenPainter.expandBoundsBy(25, GameCanvas.baseY2 - 6, GameCanvas.screenWidth - 50, 4);

    }

    // Draws a random value and discards it
    private void advanceRandom() {
        // Only advances the shared random sequence, which shifts every later draw.
        RandomUtil.nextInt(0, 3);
    }

    // Vibration feedback in states 31 and 32
    private void applyPenalty() {
        switch (GameCanvas.state) {
            case 31:
                game.vibrate(100);
                break;
            case 32:
                game.vibrate(100);
                break;
        }
    }

    // Prepares a new round with random timing and speed
    final void resetStep() {
        GameCanvas.busy = false;
        GameCanvas.stepCount = 0;
        ticks = baseTicks = RandomUtil.nextInt(6, 7);
        if (RandomUtil.nextInt(0, 1) == 0) ticks = -ticks;
        // The do-while keeps speed nonzero if the ranges above are ever widened to include 0.
        do {
            if (RandomUtil.nextInt(0, 1) == 0)
                speed = RandomUtil.nextInt(-5, -4);
            else
                speed = RandomUtil.nextInt(4, 5);
        } while (speed == 0);
        // busy must be false before the state change so the next paint does a full redraw.
        setState((byte) 0);
    }

    /**
     * Each pass draws one 10-pixel-wide post-and-stripe segment, so the pattern tiles across
     * width. The last segment can overrun width by up to 9 pixels.
     */
    static void drawStripes(Graphics g, int x, int y, int width) {

        int k = 0;
        while (k < width) {
            ScreenPainter.fillColoredRect(g, x + k, y + 6, 4, 2, GameCanvas.nightMode ? 0x004949AA : 0x009292FF);
            ScreenPainter.fillColoredRect(g, x + k, y + 6 + 2, 4, 2, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, x + k, y + 6 + 4, 4, 1, GameCanvas.nightMode ? 0x004949AA : 0x009292FF);
            ScreenPainter.drawColoredRectOutline(g, x + k + 4, y, 6, 18, GameCanvas.nightMode ? 0x004949AA : 0x009292FF);
            ScreenPainter.fillColoredRect(g, x + k + 8, y, 1, 17, GameCanvas.nightMode ? 0x004949AA : 0x009292FF);
            ScreenPainter.fillColoredRect(g, x + k + 5, y + 1, 3, 16, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, (x + k) + 6, y + 4, 1, 1, GameCanvas.nightMode ? 0x004949AA : 0x009292FF);
            k += 10;
        }
    }

    private static void drawBackground(Graphics g) {
        // j is used as a y coordinate even though it comes from centerX. The sky ends at centerX +
        // 30, the ground bands follow at j, j + 10 and j + 30, and the rest fills to the bottom of
        // the screen.
        int j = GameCanvas.centerX + 30;

        ScreenPainter.fillColoredRect(g, 0, 0, GameCanvas.screenWidth, j, GameCanvas.nightMode ? 0x00496DFF : 0x0000D8FF);
        ScreenPainter.fillColoredRect(g, 0, j, GameCanvas.screenWidth, 10, GameCanvas.nightMode ? 0x00000000 : 0x0032FF32);
        ScreenPainter.fillColoredRect(g, 0, j + 10, GameCanvas.screenWidth, j + 20, GameCanvas.nightMode ? 0x00242455 : 0x0032EB32);
        ScreenPainter.fillColoredRect(g, 0, j + 30, GameCanvas.screenWidth, GameCanvas.screenHeight - (j + 30), GameCanvas.nightMode ? 0x00494955 : 0x0032CD32);

        drawStripes(g, -2, GameCanvas.screenHeight - 18, GameCanvas.screenWidth);
        drawLights(g, -5, j - 3, GameCanvas.screenWidth / 4);
        drawLights(g, GameCanvas.centerX + 10, j - 10, GameCanvas.screenWidth - (GameCanvas.centerX + 10));

        if (!GameCanvas.nightMode) {
            ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[39], GameCanvas.centerX, 12, 24);
            ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[39], GameCanvas.centerX + 10, 40, 20);
        } else {
            ScreenPainter.fillColoredRect(g, 0, 0, GameCanvas.screenWidth, j / 4, 0x004949FF);
            ScreenPainter.fillColoredRect(g, 0, j / 4, GameCanvas.screenWidth, j / 3, 0x00006DFF);

            drawIcon(g, 85, 20);
            drawIcon(g, 5, 10);
            drawIcon(g, 30, GameCanvas.baseY2 - 30);
        }

    }

    final void paintScreen(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                ScreenPainter.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                drawBackground(g);
                GameCanvas.drawStatusBar(g);
                // 26785 is passed to drawTextBox where other calls pass 0.
                game.drawTextBox(g, game.textTable.getText(118), 0, 0, 80, 0x00D1469F, 0x00FFFFFF, 26785);
                paintSprites(g);
                // The hint text is picked by the fade level, counting up from text 163.
                String str2 = game.textTable.getText(163 + game.fadeLevel);
                // The box below grows by 10 pixels for each line past the first. For example, 3
                // lines give a height of 23 + 20 = 43.
                int hh = game.font.countLines(str2, GameCanvas.screenWidth - 20);

                ScreenPainter.fillColoredRect(g, 2, GameCanvas.screenHeight - 20 - 41 - 20 + 14, GameCanvas.screenWidth - 4, 23 + ((hh - 1) * 10), 0x00DCF2FC);
                ScreenPainter.drawColoredRectOutline(g, 2, GameCanvas.screenHeight - 20 - 41 - 20 + 14, GameCanvas.screenWidth - 4, 23 + ((hh - 1) * 10), 0x00000000);

                // Blinks with a period of 9 blinkTick steps: the pointers show for 6 steps and
                // hide for 3.
                if ((game.blinkTick / 3) % 3 < 2) {
                    ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[41], GameCanvas.centerX, GameCanvas.screenHeight - 20 - 41 - 20 - 5 + 14, 33);
                    // This pointer's y follows the box's growing height, so it stays just below
                    // the box bottom.
                    ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[30], GameCanvas.centerX, GameCanvas.screenHeight - 20 - 41 - 20 + 28 + 14 + (hh - 1) * 10, 17);
                }

                ScreenPainter.drawText(g, str2, GameCanvas.centerX, GameCanvas.screenHeight - 20 - 41 + 6 - 20 + 14, 17, 1);

                if (hintShown) {
                    if (GameCanvas.musicEnabled) game.playSound((byte) 1, true);
                    hintShown = false;
                }
                return;
            case 1:

                if (!GameCanvas.busy) {
                    ScreenPainter.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);

                    drawBackground(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);

                    ScreenPainter.drawFullBackground(g);

                    GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0, 0);

                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX, GameCanvas.centerY - 38, 3);

                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX - 18, GameCanvas.centerY - 30, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX + 18, GameCanvas.centerY - 30, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX - 18 - 11, GameCanvas.centerY - 19, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX + 18 + 11, GameCanvas.centerY - 19, 3);



                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX - 29 - 6, GameCanvas.centerY - 2, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX + 29 + 6, GameCanvas.centerY - 2, 3);


                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX - 31, GameCanvas.centerY + 16, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX + 31, GameCanvas.centerY + 16, 3);

                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX - 15, GameCanvas.centerY + 28, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX + 15, GameCanvas.centerY + 28, 3);

                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.barImages[0], GameCanvas.centerX, GameCanvas.centerY + 28 + 6, 3);


                    ScreenPainter.drawFullBackground(g);
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                }

                drawButton(g);
                drawPlayer(g);


                GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY, 25, 13, (byte) 0, 2, true, true);
                return;

            case 2:

                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.resetBounds();

                    // choiceIndex % 2 keeps the index inside the two choices for any non-negative
                    // value. A negative index would give -1 and fail.
                    game.drawTextBox(g, choices[choiceIndex % 2], 0, 0, 80, 0x00FF6801, 0x00FFFF01, 0);

                    GameCanvas.busy = true;
                } else {

                    GameCanvas.drawCursor(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                }
                paintSprites(g);
                break;
            case 3:

                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.resetBounds();
                    GameCanvas.busy = true;

                } else {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.drawImageSafe(g, GameCanvas.barImages[4], GameCanvas.centerX, GameCanvas.centerY + 35, 33);

                }
                paintSprites(g);
                break;
            case 4:

                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetBounds();
                    ScreenPainter.drawFullBackground(g);

                    GameCanvas.drawFrame(g, 0, GameCanvas.centerY - 30, GameCanvas.screenWidth - 1, 80, (byte) 0);

                    // Below 10 the message counts up with singular or plural wording. At 10 or
                    // more it shows the final-goal text.
                    if (GameCanvas.attempts < 10) {
                        // busy is still false inside this branch, so these inner checks always
                        // pass.
                        if (!GameCanvas.busy) {
                            ScreenPainter.drawTextWithWidth(g,
                                    "I've earned some cash." + (GameCanvas.attempts > 1 ? " I now have " + GameCanvas.attempts + " dollars." :
                                            " I now have " + GameCanvas.attempts + " dollar."),
                                    GameCanvas.centerX, GameCanvas.centerY - 10, 17, 1, GameCanvas.screenWidth - 20);
                            GameCanvas.busy = true;
                        }
                    } else {
                        if (!GameCanvas.busy) {
                            ScreenPainter.drawTextWithWidth(g,
                                    "I finally earned " + GameCanvas.attempts + " dollars to draw and frame my picture!",
                                    GameCanvas.centerX, GameCanvas.centerY - 16, 17, 1, GameCanvas.screenWidth - 20);
                            GameCanvas.busy = true;
                        }
                    }
                    GameCanvas.busy = true;
                } else ScreenPainter.resetClip(g);

                GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 30, 0, 0, (byte) 0, 2, done, true);
                break;

        }
    }


    // Button rendering at the board position
    private void drawButton(Graphics g) {
        ScreenPainter.drawImageSafe(g, GameCanvas.barImages[1], boardX, boardY, 20);
        ScreenPainter.expandBoundsBy(boardX, boardY, 20, 20);
    }

    private void drawPlayer(Graphics g) {

        // Alternates between two poses on even and odd frames. Each pose marks its own dirty
        // rectangle, sized to its sprite.
        if (frame % 2 == 0) {
            GameCanvas.drawBody(g, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
            // The sprite is lifted by the width entry of the current button, so the held item
            // follows the body's size.
            ScreenPainter.drawImageSafe(g, GameCanvas.barImages[2], GameCanvas.anchorX + 4, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex] - 2, 40);

            ScreenPainter.expandBoundsBy(GameCanvas.anchorX - 30, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex] - 41, 41, 18);

        } else {
            GameCanvas.drawBody(g, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
            ScreenPainter.drawImageSafe(g, GameCanvas.barImages[3], GameCanvas.anchorX, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex] - 2, 36);

            ScreenPainter.expandBoundsBy(GameCanvas.anchorX, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex] - 32, 31, 35);
        }

    }

    /**
     * Each pass draws one 12-pixel-wide light with sparkle, bulb and stem pixels. The colours
     * switch with nightMode.
     */
    static void drawLights(Graphics g, int x, int y, int width) {


        int k = 0;
        while (k < width) {

            ScreenPainter.fillColoredRect(g, x + k + 6, y, 1, 1, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, x + k + 1, y + 1, 1, 1, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, x + k, y + 2, 1, 1, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, x + k + 2, y + 2, 1, 1, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, x + k + 1, y + 3, 1, 1, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);


            ScreenPainter.fillColoredRect(g, x + k + 1, y + 8, 2, 2, GameCanvas.nightMode ? 0x006D00 : 0x009200);
            ScreenPainter.fillColoredRect(g, x + k + 3, y + 4, 3, 3, GameCanvas.nightMode ? 0x00920055 : 0x00FF00AB);
            ScreenPainter.fillColoredRect(g, x + k + 4, y + 7, 1, 3, GameCanvas.nightMode ? 0x006D00 : 0x009200);
            ScreenPainter.fillColoredRect(g, x + k + 4, y + 5, 1, 1, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, x + k + 6, y + 8, 2, 2, GameCanvas.nightMode ? 0x006D00 : 0x009200);
            ScreenPainter.fillColoredRect(g, x + k + 8, y + 3, 3, 3, GameCanvas.nightMode ? 0x006D0000 : 0x00B60000);
            ScreenPainter.fillColoredRect(g, x + k + 9, y + 4, 1, 1, GameCanvas.nightMode ? 0x0092B6AA : 0x00FFFFFF);
            ScreenPainter.fillColoredRect(g, x + k + 9, y + 6, 1, 4, GameCanvas.nightMode ? 0x006D00 : 0x009200);




            ScreenPainter.fillColoredRect(g, x + k + 11, y + 8, 1, 2, GameCanvas.nightMode ? 0x006D00 : 0x009200);


            k += 12;
        }
    }
}
