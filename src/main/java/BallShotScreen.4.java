import javax.microedition.lcdui.Graphics;

public final class BallShotScreen {
    /**
     * Both bar coordinates are fixed once when the class loads, from Game.centerX and Game.centerY
     * at that time; later changes to the centre do not move the bar.
     */
    private static final short barX2 = (short) (Game.centerX + 40);
    private static final short barY = (short) (Game.centerY - 20);
    private byte range;
    private byte blinkTimer;
    private byte landedCount;
    private int boardOffsetX;
    private int rowHeight;
    private int cursorX;
    private int cursorY;
    /**
     * Centres a 47 pixel wide block (40 plus 7) on the screen; the result is truncated to short
     * when the field is created, so it uses whatever screen width Game holds at that moment.
     */
    short startX = (short) ((Game.screenWidth - 40 - 7) / 2);
    short bottomY = (short) (Game.baseY2 - 40);
    static short[] lanes;
    private byte direction;
    private byte directionPeriod;
    private byte jumpPeriod;
    private byte jumpMinDelta;
    private byte jumpRange;
    int originX;
    static int[] frameSlots;
    static int[] icons;
    String[] labels;
    static int[] bgLayer;
    static int[] heights;
    static int[] cursorYs;
    byte count;
    byte level;
    byte[] holeTypes;
    private short lowerBarW;
    short[] penalties = {30, 20, 10};
    private int pieceTimer;
    private byte columns;
    private int clickTotal;
    int gridH;
    byte spriteA;
    byte spriteB;
    public byte keyCode;
    public byte itemStep;

    // Sets the difficulty parameters of the current mini-game for the given level index.
    private void setLevelParams(byte itemIndex) {
        byte idx = itemIndex;
        switch (Game.state) {
            default:
                break;
            case 23:
                switch (idx) {
                    case 0:
                        direction = 5;
                        jumpPeriod = 30;
                        jumpMinDelta = 1;
                        jumpRange = 1;
                        directionPeriod = 50;
                        return;
                    case 1:
                        direction = 6;
                        jumpPeriod = 20;
                        jumpMinDelta = 1;
                        jumpRange = 2;
                        directionPeriod = 40;
                        return;
                    case 2:
                        direction = 7;
                        jumpPeriod = 15;
                        jumpMinDelta = 1;
                        jumpRange = 3;
                        directionPeriod = 25;
                        return;
                    default:
                        return;
                }
            case 20:
                switch (idx) {
                    case 0:
                        count = 5;
                        return;
                    case 1:
                        count = 8;
                        return;
                    case 2:
                        count = 18;
                        return;
                    default:
                        return;
                }
            case 25:
                switch (idx) {
                    case 0:
                        range = 2;
                        return;
                    case 1:
                        range = 3;
                        return;
                    case 2:
                        range = 4;
                        return;
                    default:
                        return;
                }
            case 24:
                switch (idx) {
                    case 0:
                        pieceTimer = 13;
                        break;
                    case 1:
                        pieceTimer = 15;
                        break;
                    case 2:
                        pieceTimer = 17;
                        break;
                }
                // lowerBarW is indexed by idx directly, so idx must be 0 to 2 here or penalties
                // throws; the inner switch has no default, so any other index leaves pieceTimer
                // unchanged before reaching this line.
                lowerBarW = penalties[idx];
                return;
            case 30:
                // This case selects by Game.cameraMode rather than idx, so the passed level index
                // has no effect for state 30; only spriteB changes with the mode while spriteA
                // stays 7.
                switch (Game.cameraMode) {
                    case 0:
                        spriteA = 7;
                        spriteB = 2;
                        return;
                    case 1:
                        spriteA = 7;
                        spriteB = 3;
                        return;
                    case 2:
                        spriteA = 7;
                        spriteB = 4;
                        return;
                    default:
                        return;
                }
            case 32:
                switch (idx) {
                    case 0:
                        columns = 4;
                        clickTotal = 7;
                        return;
                    case 1:
                        columns = 5;
                        clickTotal = 6;
                        return;
                    case 2:
                        columns = 6;
                        clickTotal = 5;
                        return;
                    default:
                        return;
                }
            case 31:
                switch (idx) {
                    case 0:
                        itemStep = 6;
                        keyCode = 4;
                        return;
                    case 1:
                        itemStep = 8;
                        keyCode = 2;
                        return;
                    case 2:
                        itemStep = 11;
                        keyCode = 1;
                        return;
                    default:
                        return;
                }
        }
    }

    private static void drawShadedLine(Graphics graphics, int x1, int y1, int x2, int y2) {
        // Four lines one pixel apart, from y - 1 to y + 2, make a band four pixels high; the last
        // one is black and gives the lower edge.
        Painter.drawLine(graphics, x1, y1 - 1, x2, y2 - 1, 4802901);
        Painter.drawLine(graphics, x1, y1, x2, y2, 11974314);
        Painter.drawLine(graphics, x1, y1 + 1, x2, y2 + 1, 7171413);
        Painter.drawLine(graphics, x1, y1 + 2, x2, y2 + 2, 0);
    }

    private void paintScreen2(Graphics graphics) {
        int j;
        int i;
        int horizon;
        switch (Game.state) {
            default:
                return;
            case 22:
                Painter.fillRect(graphics, 0, 0, Game.screenWidth, Game.baseY2, 7199743);
                // The horizontal grid lines run upward from 7 pixels above baseY2 so they stay
                // clear of the 7 pixel strip drawn at baseY2 - 6.
                for (i = Game.baseY2 - 7; i >= 0; i -= 12) {
                    Painter.drawLine(graphics, 0, i, Game.screenWidth, i, 9633791);
                }
                for (i = 0; i < Game.screenWidth; i += 12) {
                    Painter.drawLine(graphics, i, 0, i, Game.baseY2 - 7, 9633791);
                }
                for (i = 10; i < Game.screenWidth; i += 60) {
                    Painter.drawShape(graphics, i, Game.baseY2 - 50, frameSlots);
                }
                Painter.fillRect(graphics, 0, Game.baseY2, Game.screenWidth, Game.screenHeight - Game.baseY2, 16777215);
                Game.drawTiles(graphics, -1, Game.baseY2, Game.screenWidth, Game.screenHeight - Game.baseY2, 22, 11, (byte) 1);
                // Drawn after the tiles so this strip sits on top of the grid's bottom edge at
                // baseY2 - 6 to baseY2.
                Painter.fillRect(graphics, 0, Game.baseY2 - 6, Game.screenWidth, 7, 7321599);
                Game.paintOverlay(graphics, 0, 0);
                return;
            case 23:
                // The clip is reset first so the full background is repainted, not only a region
                // marked dirty earlier.
                Painter.resetClip(graphics);
                Painter.fillRect(graphics, 0, 0, Game.screenWidth, Game.baseY2, 7199743);
                for (i = Game.baseY2 - 7; i >= 0; i -= 12) {
                    Painter.drawLine(graphics, 0, i, Game.screenWidth, i, 9633791);
                }
                for (i = 0; i < Game.screenWidth; i += 12) {
                    Painter.drawLine(graphics, i, 0, i, Game.baseY2 - 7, 9633791);
                }
                for (i = 0; i < lanes.length; i++) {
                    // Anchor 36 places each chair by its bottom edge at bottomY; the column and
                    // second image are offset from the same lane x so all parts of a lane move
                    // together.
                    Painter.drawImage(graphics, Game.chairImages[0], lanes[i], bottomY, 36);
                    Painter.drawRect(graphics, 11 + lanes[i], bottomY, 3, 14, 26784);
                    Painter.drawLine(graphics, 12 + lanes[i], bottomY, 12 + lanes[i], bottomY + 13, 11908863);
                    Painter.drawImage(graphics, Game.chairImages[1], 6 + lanes[i], bottomY + 13, 20);
                }
                Painter.fillRect(graphics, 0, Game.baseY2, Game.screenWidth, Game.screenHeight - Game.baseY2, 16777215);
                Game.drawTiles(graphics, -1, Game.baseY2, Game.screenWidth, Game.screenHeight - Game.baseY2, 22, 11, (byte) 1);
                Painter.fillRect(graphics, 0, Game.baseY2 - 6, Game.screenWidth, 7, 7321599);
                Painter.drawShape(graphics, Game.screenWidth - 51, Game.baseY2 - 17, icons);
                Game.paintOverlay(graphics, 0, 0);
                return;
            case 24:
                Painter.fillRect(graphics, 0, 0, Game.screenWidth, Game.baseY2 - 5 - 30, 16777215);
                Painter.fillRect(graphics, 0, Game.baseY2 - 5 - 30, Game.screenWidth, 30, 13687039);
                Painter.drawLine(graphics, 0, Game.baseY2 - 5, Game.screenWidth, Game.baseY2 - 5, 16777215);
                Painter.fillRect(graphics, 0, Game.baseY2 - 4, Game.screenWidth, 4, 11581439);
                Painter.drawLine(graphics, 0, Game.baseY2, Game.screenWidth, Game.baseY2, 4221088);
                Painter.fillRect(graphics, 0, Game.baseY2 + 1, Game.screenWidth, Game.screenHeight - Game.baseY2, 11589887);
                for (i = 0; i < Game.screenWidth; i += 12) {
                    Painter.drawLine(graphics, i, Game.baseY2 + 1, i, Game.screenHeight, 14417919);
                }
                for (i = Game.baseY2 + 1; i < Game.screenHeight; i += 12) {
                    Painter.drawLine(graphics, 0, i, Game.screenWidth, i, 14417919);
                }
                break;
            case 25:
                Painter.fillRect(graphics, 0, 0, Game.screenWidth, Game.baseY2, 4802901);
                Painter.fillRect(graphics, Game.centerX - 50, 0, 100, Game.baseY2, 4812117);
                Painter.fillRect(graphics, Game.centerX - 30, 0, 60, Game.baseY2, 4812202);
                Painter.fillRect(graphics, Game.centerX - 20, 0, 40, Game.baseY2, 7171498);
                Painter.fillRect(graphics, Game.centerX - 15, 0, 30, Game.baseY2, 7180970);
                Painter.drawLine(graphics, 0, Game.baseY2, Game.screenWidth, Game.baseY2, 0);
                Painter.drawLine(graphics, 0, Game.baseY2 + 1, Game.screenWidth, Game.baseY2 + 1, 11581344);
                Painter.fillRect(graphics, 0, Game.baseY2 + 2, Game.screenWidth, 28, 7311520);
                Painter.fillRect(graphics, 0, Game.baseY2 + 30, Game.screenWidth, Game.screenHeight - (Game.baseY2 + 30), 9605802);
                // Five bands, 10 pixels apart, from 60 pixels above baseY2 down to baseY2 - 20.
                for (i = 0; i < 50; i += 10) {
                    drawShadedLine(graphics, -1, Game.baseY2 - 60 + i, Game.screenWidth, Game.baseY2 - 60 + i);
                }
                Painter.drawShapes(graphics, 0, -8, Game.cloudX, Game.cloudY);
                Painter.drawImage(graphics, Game.extraImages[6], barX2, barY, 3);
                Game.paintSprites(graphics);
                // These five images are the empty slots that paintCount draws over as items land.
                for (i = 0; i < 5; i++) {
                    Painter.drawImage(graphics, Game.extraImages[0], boardOffsetX + rowHeight * i, Game.screenHeight - 5 - 8, 36);
                }
                return;
            case 31:
                Painter.resetClip(graphics);
                i = 0;
                // The horizon is one third of the way down the play area; the fields below it are
                // sized from this value and baseY2.
                horizon = Game.baseY2 / 3;
                Painter.fillRect(graphics, 0, 0, Game.screenWidth, horizon, 7162367);
                Painter.fillRect(graphics, 0, horizon, Game.screenWidth, 1, 37631);
                Painter.fillRect(graphics, 0, horizon + 1, Game.screenWidth, 2, 9568426);
                Painter.fillRect(graphics, 0, horizon + 3, Game.screenWidth, Game.baseY2 - 9 - (horizon + 3), 14352554);
                // Starting at -2 lets the first stripe pair begin partly off the left edge; each
                // 10 pixel step draws two 2 pixel stripes 3 pixels apart.
                for (j = -2; j < Game.screenWidth; j += 10) {
                    Painter.fillRect(graphics, j, horizon + 3, 2, Game.baseY2 - 9 - (horizon + 3), 16730016);
                    Painter.fillRect(graphics, j + 3, horizon + 3, 2, Game.baseY2 - 9 - (horizon + 3), 16730016);
                }
                Painter.fillRect(graphics, 0, Game.baseY2 - 9, Game.screenWidth, 1, 0);
                Painter.fillRect(graphics, 0, Game.baseY2 - 8, Game.screenWidth, 1, 55456);
                Painter.fillRect(graphics, 0, Game.baseY2 - 7, Game.screenWidth, 6, 18336);
                Painter.fillRect(graphics, 0, Game.baseY2 - 1, Game.screenWidth, 1, 0);
                Painter.fillRect(graphics, 0, Game.baseY2, Game.screenWidth, (Game.screenHeight - Game.baseY2) / 8, 11927807);
                // Integer division can leave these bands short of the screen, so the last band is
                // filled down to screenHeight instead of using a fixed fraction.
                int bandY = Game.baseY2 + (Game.screenHeight - Game.baseY2) / 8;
                Painter.fillRect(graphics, 0, bandY, Game.screenWidth, (Game.screenHeight - Game.baseY2) / 7, 11937023);
                int lowerY = bandY + (Game.screenHeight - Game.baseY2) / 7;
                Painter.fillRect(graphics, 0, lowerY, Game.screenWidth, Game.screenHeight - lowerY, 11946495);
                Painter.fillRect(graphics, Game.centerX / 2, Game.baseY2, 1, Game.screenHeight - Game.baseY2, 37461);
                Painter.fillRect(graphics, Game.centerX / 2 + 1, Game.baseY2, 3, Game.screenHeight - Game.baseY2, 7199488);
                Painter.fillRect(graphics, Game.centerX / 2 + 4, Game.baseY2, 1, Game.screenHeight - Game.baseY2, 37461);
                Painter.fillRect(graphics, Game.centerX / 2 + 5, Game.baseY2, Game.centerX - 10, Game.screenHeight - Game.baseY2, 14352469);
                Painter.fillRect(graphics, Game.centerX / 2 + Game.centerX - 5, Game.baseY2, 1, Game.screenHeight - Game.baseY2, 37461);
                Painter.fillRect(graphics, Game.centerX / 2 + Game.centerX - 4, Game.baseY2, 3, Game.screenHeight - Game.baseY2, 7199488);
                Painter.fillRect(graphics, Game.centerX / 2 + Game.centerX - 1, Game.baseY2, 1, Game.screenHeight - Game.baseY2, 37461);
                paintBackdrop(graphics);
                Game.paintOverlay(graphics, 0, 0);
                return;
            case 20:
                // Game.on switches between the two shape sets and, below, between the two colour
                // schemes for every brick and button.
                Painter.drawShapes(graphics, 0, 0, bgLayer, Game.on ? cursorYs : heights);
                // Two columns of four bricks 13 pixels apart; each brick nests two outlines and a
                // fill, and the columns overlap by one pixel because brickX steps by 12 while the
                // outer rectangle is 13 wide.
                for (i = 0; i < 4; i++) {
                    int brickX = 18;
                    for (j = 0; j < 2; j++) {
                        Painter.drawRect(graphics, brickX, Game.baseY2 - 54 + i * 13, 13, 14, Game.on ? 9596160 : 13668352);
                        Painter.drawRect(graphics, brickX + 1, Game.baseY2 - 54 + i * 13 + 1, 11, 12, Game.on ? 9586944 : 13658112);
                        Painter.drawRect(graphics, brickX + 2, Game.baseY2 - 54 + i * 13 + 2, 9, 10, Game.on ? 11965098 : 16758527);
                        Painter.fillRect(graphics, brickX + 3, Game.baseY2 - 54 + i * 13 + 3, 8, 9, Game.on ? 11974314 : 16777215);
                        brickX += 12;
                    }
                }
                // The same brick column is drawn at x = -8, so it is partly cut off at the left
                // edge.
                for (i = 0; i < 4; i++) {
                    Painter.drawRect(graphics, -8, Game.baseY2 - 54 + i * 13, 13, 14, Game.on ? 9596160 : 13668352);
                    Painter.drawRect(graphics, -8 + 1, Game.baseY2 - 54 + i * 13 + 1, 11, 12, Game.on ? 9586944 : 13658112);
                    Painter.drawRect(graphics, -8 + 2, Game.baseY2 - 54 + i * 13 + 2, 9, 10, Game.on ? 11965098 : 16758527);
                    Painter.fillRect(graphics, -8 + 3, Game.baseY2 - 54 + i * 13 + 3, 8, 9, Game.on ? 11974314 : 16777215);
                }
                int buttonY = Game.baseY2 - 60;
                for (i = 0; i < 3; i++) {
                    int buttonX = Game.screenWidth - 40;
                    for (j = 0; j < 3; j++) {
                        Painter.fillRect(graphics, buttonX, buttonY, 11, 11, Game.on ? 0 : 255);
                        Painter.fillRect(graphics, buttonX + 2, buttonY + 2, 9, 9, Game.on ? 5197647 : 39423);
                        // Only the bottom row of the three by three button grid gets an image,
                        // anchored at its bottom centre.
                        if (i == 2) {
                            Painter.drawImage(graphics, Game.buttonImages[Game.on ? 25 : 34], buttonX + 5, buttonY + 11, 33);
                        }
                        buttonX += 12;
                    }
                    buttonY += 12;
                }
                for (i = 49; i < Game.screenWidth; i += 10) {
                    drawMarker(graphics, i, Game.baseY2 - 21, Game.on ? 9605632 : 14417664);
                }
                for (i = 50; i < Game.screenWidth; i += 5) {
                    Painter.fillRect(graphics, i, Game.baseY2 - 17, 1, 16, 11974144);
                }
                Painter.drawShapes(graphics, 0, -8, Game.cloudX, Game.levelPointsX);
                // One slot is drawn per entry in holeTypes, 13 pixels apart, then one larger slot
                // at a fixed offset of 95.
                for (i = 0; i < holeTypes.length; i++) {
                    drawSlot(graphics, Game.cachedMinY + 2 + i * 13, Game.screenHeight - 25 - 8, 14, 15);
                }
                drawSlot(graphics, Game.cachedMinY + 95, Game.screenHeight - 26 - 8, 22, 22);
                return;
            case 32:
                Painter.fillRect(graphics, 0, 0, Game.screenWidth, 30, 0);
                Painter.fillRect(graphics, 0, 30, Game.screenWidth, 5, 9371729);
                Painter.fillRect(graphics, 0, 35, Game.screenWidth, 3, 13631648);
                Painter.fillRect(graphics, 0, 38, Game.screenWidth, 1, 0);
                Painter.fillRect(graphics, 0, 39, Game.screenWidth, 1, 7152552);
                Painter.fillRect(graphics, 0, 40, Game.screenWidth, 1, 11880959);
                // The black area fills from y 41 down to 10 pixels above centerY, so its height
                // goes negative on screens where centerY is under 51.
                Painter.fillRect(graphics, 0, 41, Game.screenWidth, Game.centerY - 10 - 41, 0);
                Painter.fillRect(graphics, 0, Game.centerY - 10, Game.screenWidth, 10, 85);
                Painter.fillRect(graphics, 0, Game.centerY, Game.screenWidth, Game.baseY2 - 8 - Game.centerY, 9301);
                Painter.fillRect(graphics, 0, Game.baseY2 - 8, Game.screenWidth, 1, 55456);
                Painter.fillRect(graphics, 0, Game.baseY2 - 7, Game.screenWidth, 6, 18336);
                Painter.fillRect(graphics, 0, Game.baseY2 - 1, Game.screenWidth, 1, 0);
                Painter.fillRect(graphics, 0, Game.baseY2, Game.screenWidth, 4, 4793514);
                Painter.fillRect(graphics, 0, Game.baseY2 + 4, Game.screenWidth, 10, 7292927);
                Painter.fillRect(graphics, 0, Game.baseY2 + 14, Game.screenWidth, 15, 7292927);
                Painter.fillRect(graphics, 0, Game.baseY2 + 29, Game.screenWidth, 20, 9587199);
                Painter.fillRect(graphics, 0, Game.baseY2 + 49, Game.screenWidth, Game.screenHeight - (Game.baseY2 + 49), 9398527);
                Painter.drawLine(graphics, 0, Game.baseY2 + 4, Game.screenWidth, Game.baseY2 + 4, 13649919);
                Painter.drawLine(graphics, 0, Game.baseY2 + 14, Game.screenWidth, Game.baseY2 + 14, 13649919);
                Painter.drawLine(graphics, 0, Game.baseY2 + 29, Game.screenWidth, Game.baseY2 + 29, 13649919);
                Painter.drawLine(graphics, 0, Game.baseY2 + 49, Game.screenWidth, Game.baseY2 + 49, 13649919);
                Painter.drawLine(graphics, 0, Game.baseY2 + 5, 5, Game.baseY2, 13649919);
                Painter.drawLine(graphics, 0, Game.baseY2 + 25, 20, Game.baseY2, 13649919);
                Painter.drawLine(graphics, 10, Game.screenHeight, 35, Game.baseY2, 13649919);
                Painter.drawLine(graphics, Game.centerX, Game.baseY2, Game.centerX, Game.screenHeight, 13649919);
                Painter.drawLine(graphics, Game.screenWidth - 35, Game.baseY2, Game.screenWidth - 10, Game.screenHeight, 13649919);
                Painter.drawLine(graphics, Game.screenWidth - 20, Game.baseY2, Game.screenWidth, Game.baseY2 + 25, 13649919);
                Painter.drawLine(graphics, Game.screenWidth - 5, Game.baseY2, Game.screenWidth, Game.baseY2 + 4, 13649919);
                Painter.fillRect(graphics, Game.centerX - 30, 31, 3, 3, 65280);
                Painter.fillRect(graphics, Game.centerX - 10, 31, 3, 3, 65535);
                Painter.fillRect(graphics, Game.centerX + 10, 31, 3, 3, 16730623);
                Painter.fillRect(graphics, Game.centerX + 30, 31, 3, 3, 16776960);
                Painter.drawShapes(graphics, 0, -8, Game.cloudX, Game.overlayShape);
                Painter.drawShape(graphics, 0, -8, layoutA);
                Game.paintOverlay(graphics, 0, 0);
                return;
        }
    }

    private void paintBar(Graphics graphics) {
        // The end point lies 8 pixels from the bar origin along the direction stored in the two
        // tables at blinkTimer; dividing by 100 implies both tables hold values scaled by 100, so
        // an entry of 100 gives the full 8 pixels. blinkTimer must stay within both tables.
        Painter.drawLine(graphics, barX2, barY, barX2 + 8 * Game.sinTable[blinkTimer] / 100, barY + 8 * Game.buffer[blinkTimer] / 100, 16777215);
        // The dirty rectangle is 20 by 20 around the origin, which covers the 8 pixel line in any
        // direction with margin.
        Painter.markDirty(barX2 - 10, barY - 10, 20, 20);
    }

    private void paintCount(Graphics graphics) {
        for (int i = 0; i < landedCount; i++) {
            // Icons are spaced rowHeight apart from boardOffsetX and use the same baseline as the
            // five background slots drawn in state 25, so each landed item covers one slot;
            // landedCount above 5 would draw past them.
            Painter.drawImage(graphics, Game.extraImages[1], boardOffsetX + rowHeight * i, Game.screenHeight - 5 - 8, 36);
        }
        // The 23 pixel strip ends 8 pixels above the screen bottom, matching the Game.screenHeight
        // - 5 - 8 anchor of the icons.
        Painter.markDirtyArea(0, Game.screenHeight - 23 - 8, Game.screenWidth, 23);
    }

    private void paintCursor2(Graphics graphics) {
        Painter.drawImage(graphics, Game.extraImages[2], cursorX, cursorY, 36);
        // The image is anchored by its bottom (anchor 36), so the dirty area starts 19 pixels
        // above cursorY to cover an image up to 18 by 19.
        Painter.markDirty(cursorX, cursorY - 19, 18, 19);
    }

    final void initLevel() {
        Game.setCoords(Game.centerX, Game.screenHeight - 40);
        // lanes is static, so every instance shares the array and each initLevel call replaces it
        // for all of them.
        lanes = new short[3];
        for (byte i = 0; i < 3; i++) {
            // Each lane is startX further right than the previous one, starting at 20; with a
            // screen width of 176, startX is (176 - 47) / 2 = 64, giving lanes at 20, 84 and 148.
            lanes[i] = (short) (20 + startX * i);
        }

        // Game.cameraMode is passed as the level index, so the difficulty for every mini-game
        // follows it; values outside 0 to 2 leave the fields at their previous values, except
        // state 24, which reads penalties with it.
        setLevelParams(Game.cameraMode);
        // Integer division truncates toward zero, so a counterC of 29 gives -1 and anything from
        // -14 to 14 gives 0.
        originX = -Game.counterC / 15;
        setState((byte) 0);
    }
}
