import javax.microedition.lcdui.Graphics;

public final class BallShotScreen {
    GameCanvas game;
    private static final short barX2;
    private byte menuCursorMode;
    private int hitMask;
    private byte range;
    private byte blinkTimer;
    private byte landedCount;
    private boolean active2;
    private byte variant;
    short startX = (short) ((GameCanvas.screenWidth - 40 - 7) / 2), bottomY = (short) (GameCanvas.baseY2 - 40);
    static short[] lanes;
    private short barY2, barX;
    private byte hitCount;
    private int bellTimer;
    private byte lastEvent;
    int originX;
    int boardHeight2;
    static int[] frameSlots;
    String[] labels;
    String[] askTexts;
    static int[] bgLayer;
    static int[] cursorYs;
    private static int baseY;
    int menuIndex;
    int lastY;
    byte count;
    byte answer;
    byte level;
    int score;
    byte[] holeTypes;
    byte hitCount2;
    static int[] buffer2;
    private static final short centerX;
    private static final short centerY;
    private short anchorX;
    private short anchorY;
    private boolean finished;
    private short streak;
    private short bestStreak;
    private byte clickMode, clickSpeed;
    int choiceStep;
    int frame;
    boolean done;
    int fadeX;
    int active;
    byte mode;
    int imageId;
    int backBuffer;
    int hitY;
    int ballScreenX, ballY;
    static int index2;
    public static final short bellX = (short) (GameCanvas.screenWidth - 20);
    public byte activeCount;
    public short[] itemX;
    public short[] itemY;
    public short bellLane;
    public byte itemStep;
    public byte idle;
    byte facing;
    byte[] bitmapData = null;
    byte auxMode;

    static {
        barX2 = (short) (GameCanvas.centerX + 40);
        baseY = 0;
        buffer2 = new int[50];
        centerX = (short) GameCanvas.centerX;
        centerY = (short) (GameCanvas.baseY2 + 20);
    }

    /**
     * Advances the per-state game logic and returns an event code: 0 means nothing to report, and
     * in state 25 1 means a hit inside the timing window and 2 means a miss.
     */
    private byte updateState2() {
        switch (GameCanvas.state) {
            case 23: {
                // The anchor counts as off target when it lies more than 20 pixels either side of
                // the current lane centre, lanes[hitCount], so the hit window is 41 pixels wide.
                if (GameCanvas.anchorX < this.lanes[this.hitCount] - 20 || GameCanvas.anchorX > this.lanes[this.hitCount] + 20) {
                    this.boardHeight2 = 0;
                    // The previous mode is kept in lastEvent first, so the miss feedback below
                    // fires only on the switch from mode 1 to mode 2 and not on every frame spent
                    // off target.
                    this.lastEvent = this.menuCursorMode;
                    this.menuCursorMode = 2;
                    if (this.lastEvent == 1) {
                        if (GameCanvas.musicEnabled) {
                            this.game.playSound((byte) 10, false);
                        }
                        // RandomUtil.range(0, 4) picks the message variant; paintSprites adds it
                        // to text ids 96 or 101, so those blocks need five entries each.
                        this.variant = (byte)RandomUtil.range(0, 4);
                        // The value 240 is 0xF0, the upper nibble, used for a miss; a hit stores
                        // 15, which is 0x0F, the lower nibble.
                        this.hitMask = 240;
                        this.bellTimer = 15;
                        this.lastEvent = 2;
                    }
                }
                else if (this.boardHeight2 == 0) {
                    if (GameCanvas.musicEnabled) {
                        this.game.playSound((byte) 11, false);
                    }
                    this.variant = (byte)RandomUtil.range(0, 4);
                    this.bellTimer = 15;
                    this.hitMask = 15;
                    this.lastEvent = this.menuCursorMode;
                    this.menuCursorMode = 1;
                    // The counter is credited before updateStage runs, so the stage sees the new
                    // total.
                    GameCanvas.addCounter(this.originX);
                    this.game.updateStage();
                    // When counterC is below 250 after the update, the counter is zeroed and the
                    // screen moves to state 2 with its own sound.
                    if (GameCanvas.counterC < 250) {
                        GameCanvas.counterC = 0;
                        if (GameCanvas.musicEnabled) {
                            this.game.playSound((byte) 9, false);
                        }
                        this.setState((byte) 2);
                    }
                    this.boardHeight2 = 10;
                }
                break;
            }
            case 24:
                break;
            case 31: {
                if (this.activeCount > 0) {
                    // The front note ran off the screen: count it as missed
                    if (this.itemX[0] > GameCanvas.screenWidth - 5) {
                        // index2 also advances on a miss, so the next hit reads the following
                        // entry in bitmapData and the sequence stays aligned with the notes.
                        ++BallShotScreen.index2;
                        this.applyPenalty();
                        this.removeNote(0);
                        this.streak = 0;
                        this.bellTimer = 10;
                        this.facing = -1;
                        this.hitMask = 240;
                    }
                    // Only the first four notes, or fewer if fewer are active, are tested against
                    // the bell.
                    for (int min = Math.min(this.activeCount, 4), i = 0; i < min; ++i) {
                        for (int j = 0; j < this.itemStep; ++j) {
                            // A note is caught when the bell's x lies in the span itemX to itemX +
                            // itemStep and the note shares the bell's lane. For example, with
                            // bellX at screenWidth - 20 and itemStep 3, a note at bellX - 2 is not
                            // caught, and a note at bellX is.
                            if (BallShotScreen.bellX <= this.itemX[i] && this.itemX[i] + this.itemStep >= BallShotScreen.bellX && this.bellLane == this.itemY[i]) {
                                // The j loop tests the same condition up to itemStep times, and
                                // break leaves it once the note is caught.
                                this.itemX[i]++;
                                ++this.streak;
                                if (this.streak > this.bestStreak) {
                                    this.bestStreak = this.streak;
                                }
                                ++this.landedCount;
                                this.hitMask = 15;
                                this.bellTimer = 10;
                                this.randomizeAnswers();
                                this.facing = (byte)this.bellLane;
                                // removeNote(i) shifts later notes down. The outer loop keeps
                                // going with the same min, so the next index now holds what was
                                // the following note.
                                this.removeNote(i);
                                if (GameCanvas.musicEnabled) {
                                    // bitmapData holds one sound choice per note, 0 to 7, mapped
                                    // to sound ids 15 to 22. Values outside 0 to 7 play nothing.
                                    switch (this.bitmapData[BallShotScreen.index2]) {
                                        case 0: {
                                            this.game.playSound((byte) 15, false);
                                            break;
                                        }
                                        case 1: {
                                            this.game.playSound((byte) 16, false);
                                            break;
                                        }
                                        case 2: {
                                            this.game.playSound((byte) 17, false);
                                            break;
                                        }
                                        case 3: {
                                            this.game.playSound((byte) 18, false);
                                            break;
                                        }
                                        case 4: {
                                            this.game.playSound((byte) 19, false);
                                            break;
                                        }
                                        case 5: {
                                            this.game.playSound((byte) 20, false);
                                            break;
                                        }
                                        case 6: {
                                            this.game.playSound((byte) 21, false);
                                            break;
                                        }
                                        case 7: {
                                            this.game.playSound((byte) 22, false);
                                            break;
                                        }
                                    }
                                }
                                // The sound index advances only after the sound is played, so each
                                // caught note uses its own entry.
                                ++BallShotScreen.index2;
                                break;
                            }
                        }
                    }
                    // The round ends when no notes remain and idle is 0; either way the method
                    // returns 0 here.
                    if (this.activeCount == 0 && this.idle == 0) {
                        System.currentTimeMillis();
                        return 0;
                    }
                }
                return 0;
            }
            case 25: {
                byte result = 0;
                if (this.menuCursorMode == 1) {
                    // A press counts as a hit when blinkTimer lies within range of 17. For
                    // example, with range 3, values 14 to 20 are hits.
                    if (this.blinkTimer >= 17 - this.range && this.blinkTimer <= 17 + this.range) {
                        // active2 lets a hit be reported only once; a later press in the window
                        // returns 0.
                        if (this.active2) {
                            this.active2 = false;
                            result = 1;
                        }
                    }
                    else {
                        result = 2;
                    }
                    // Mode 2 ends the press, so this check runs at most once per press.
                    this.menuCursorMode = 2;
                }
                return result;
            }
            default:
                return 0;
        }
        // Mark the target as reached once the anchor lies inside the box around the centre
        if (this.anchorX <= BallShotScreen.centerX + 13 && this.anchorX >= BallShotScreen.centerX - 13 && this.anchorY <= BallShotScreen.centerY + 7 && this.anchorY > BallShotScreen.centerY - 7) {
            this.finished = true;
        }
        return 0;
    }

    /**
     * Paints the screen by screenState. While busy is false, the full screen is drawn once and
     * busy is set; later frames redraw only the changed areas.
     */
    final void paint(final Graphics graphics) {
        switch (GameCanvas.screenState) {
            case 0: {
                if (!GameCanvas.busy) {
                    ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                    this.paintScreen2(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.fillColoredRect(graphics);
                    GameCanvas.busy = true;
                }
                else {
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetClip(graphics);
                    this.game.drawTextBox(graphics, this.game.textTable.get(94), 0, 0, 80, 13649824, 16767231, 0);
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                }
                this.paintSprites(graphics);
                return;
            }
            case 2: {
                if (!GameCanvas.busy) {
                    ScreenPainter.restoreClip(graphics);
                    ScreenPainter.fillColoredRect(graphics);
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.resetBounds();
                    GameCanvas.busy = true;
                }
                else {
                    ScreenPainter.restoreClip(graphics);
                    ScreenPainter.fillColoredRect(graphics);
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                }
                this.paintSprites(graphics);
                this.game.drawTextBox(graphics, this.game.textTable.get(95), 0, 0, 85, 13649824, 16767231, 0);
                return;
            }
            case 1: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetBounds();
                    ScreenPainter.restoreClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetClip(graphics);
                    GameCanvas.busy = true;
                }
                else {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                    ScreenPainter.fillColoredRect(graphics);
                }
                this.paintIcon(graphics);
                this.paintSprites(graphics);
                this.paintStripes(graphics);
                return;
            }
        }
    }

    private void paintSprites(final Graphics graphics) {
        switch (GameCanvas.state) {
            case 20: {
                // Toggles the animation frame every 3 ticks of stateTimer, a 6-tick cycle.
                final int frameIndex = (GameCanvas.stateTimer % 6 < 3) ? 1 : 0;
                switch (GameCanvas.screenState) {
                    case 2: {
                        // For the first 16 ticks of the state the plain body is drawn; after that
                        // the desk pose is shown.
                        if (GameCanvas.stateTimer > 16) {
                            ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[0], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                            ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[1], GameCanvas.anchorX + 1, GameCanvas.anchorY, 33);
                            // Button indices 4 and 10 shift the desk image 7 pixels further left
                            // than the others.
                            if (GameCanvas.buttonIndex == 4 || GameCanvas.buttonIndex == 10) {
                                ScreenPainter.drawImageSafe(graphics, GameCanvas.deskImages[frameIndex], GameCanvas.anchorX - 6, GameCanvas.anchorY - 2, 33);
                            }
                            else {
                                ScreenPainter.drawImageSafe(graphics, GameCanvas.deskImages[frameIndex], GameCanvas.anchorX + 1, GameCanvas.anchorY - 2, 33);
                            }
                            GameCanvas.drawAccessory(graphics);
                            GameCanvas.drawBackAccessory(graphics);
                        }
                        else {
                            GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        ScreenPainter.drawImageSafe(graphics, GameCanvas.bodyLeftImages[frameIndex], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                        GameCanvas.drawAccessory(graphics);
                        GameCanvas.drawBackAccessory(graphics);
                        break;
                    }
                    case 5: {
                        GameCanvas.drawBody(graphics, (byte) 2, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                    default: {
                        GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                }
                // Marks the sprite area dirty: cursor width plus 2 wide and charWidths tall,
                // ending at the anchor.
                ScreenPainter.expandBoundsBy(GameCanvas.anchorX - GameCanvas.cursorWidths[GameCanvas.buttonIndex] / 2 - 1, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex], GameCanvas.cursorWidths[GameCanvas.buttonIndex] + 2, GameCanvas.charWidths[GameCanvas.buttonIndex]);
                break;
            }
            case 22: {
                switch (GameCanvas.screenState) {
                    case 0:
                    case 1: {
                        GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                    case 2:
                    case 3: {
                        GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                    case 4: {
                        GameCanvas.drawBody(graphics, (byte) 1, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                }
                break;
            }
            case 23: {
                switch (GameCanvas.screenState) {
                    case 0: {
                        GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                    case 1: {
                        if (this.bellTimer > 0) {
                            // While bellTimer runs, mode 1 shows the hit pose and a text from id
                            // 96 + variant; any other mode shows id 101 + variant.
                            if (this.menuCursorMode == 1) {
                                GameCanvas.drawBody(graphics, (byte) 9, GameCanvas.anchorX, GameCanvas.anchorY);
                            }
                            else {
                                GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                            }
                            if (this.menuCursorMode == 1) {
                                this.game.drawTextBox(graphics, this.game.textTable.get(96 + this.variant), 0, 0, 80, 13649824, 16767231, 0);
                            }
                            else {
                                this.game.drawTextBox(graphics, this.game.textTable.get(101 + this.variant), 0, 0, 80, 13649824, 16767231, 0);
                            }
                        }
                        else {
                            GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        }
                        break;
                    }
                    case 2: {
                        GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                }
                break;
            }
            case 24: {
                switch (GameCanvas.screenState) {
                    case 0: {
                        GameCanvas.drawBody(graphics, (byte) 4, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                    case 3: {
                        GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                        ScreenPainter.expandBoundsBy(GameCanvas.anchorX - GameCanvas.cursorWidths[GameCanvas.buttonIndex] / 2, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex] / 2, GameCanvas.cursorWidths[GameCanvas.buttonIndex], GameCanvas.charWidths[GameCanvas.buttonIndex]);
                        break;
                    }
                }
                break;
            }
            case 31: {
                int offsetX = 0;
                int offsetY = 0;
                // A negative facing, set on a miss, shows the idle body; otherwise facing indexes
                // lampImages by lane.
                if (this.facing < 0) {
                    GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                }
                else {
                    switch (GameCanvas.buttonIndex) {
                        case 10: {
                            offsetX = -5;
                            break;
                        }
                    }
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[1], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                    // The body wobbles 1 pixel left and right on a 6-frame cycle.
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[0], GameCanvas.anchorX + ((GameCanvas.frameCounter % 6 < 3) ? 1 : -1), GameCanvas.anchorY, 33);
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.lampImages[this.facing], GameCanvas.anchorX + ((GameCanvas.frameCounter % 6 < 3) ? 1 : -1) + offsetX, GameCanvas.anchorY - 3 + offsetY, 33);
                    GameCanvas.drawAccessory(graphics);
                    GameCanvas.drawBackAccessory(graphics);
                }
                break;
            }
            case 32: {
                // The pose flips with the larger of clickSpeed and clickMode, every 4 steps of an
                // 8-step cycle.
                final int max = Math.max(this.clickSpeed, this.clickMode);
                switch (GameCanvas.screenState) {
                    case 0:
                    case 1: {
                        // When finished is false the break leaves only the inner switch; the outer
                        // break follows at once, so nothing more is drawn.
                        if (this.finished) {
                            ScreenPainter.drawImageSafe(graphics, GameCanvas.bodyRightImages[(max % 8 < 4) ? 1 : 0], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                            GameCanvas.drawAccessory(graphics);
                            GameCanvas.drawBackAccessory(graphics);
                            ScreenPainter.expandBoundsBy(GameCanvas.anchorX - GameCanvas.cursorWidths[GameCanvas.cameraMode] / 2 - 1, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.cameraMode] - 20, GameCanvas.cursorWidths[GameCanvas.cameraMode] + 2, GameCanvas.charWidths[GameCanvas.cameraMode] + 20);
                        }
                        else {
                            GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                            break;
                        }
                    }
                }
                break;
            }
            case 33: {
                switch (GameCanvas.screenState) {
                    case 0: {
                        GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        break;
                    }
                    case 2: {
                        GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        GameCanvas.drawSlotFrame(graphics, GameCanvas.centerX - 13, GameCanvas.screenHeight - 35, 25, 13, (byte) 0, 2, true, true);
                        break;
                    }
                    case 3: {
                        GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                        GameCanvas.drawSlotFrame(graphics, GameCanvas.centerX - 13, GameCanvas.screenHeight - 35, 25, 13, (byte) 0, 2, true, true);
                        break;
                    }
                }
            }
        }
    }

    private void paintStripes(final Graphics graphics) {
        // The dashes fan outward by one pixel per 8-pixel row: spread starts at 3 and becomes 4 on
        // the first row.
        int spread = 3;
        int y = 0;
        // Alternate the dashes every few frames so the stripes appear to move
        if (GameCanvas.stateTimer % 6 < 3) {
            y = this.bottomY;
            while (y < GameCanvas.anchorY) {
                ++spread;
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.hitCount] + 3 - spread, y, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.hitCount] + 3, y + 4, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.hitCount] + 3 + spread, y, 1, 4, 16777215);
                y += 8;
            }
        }
        else {
            y = this.bottomY;
            while (y < GameCanvas.anchorY) {
                ++spread;
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.hitCount] + 3 - spread, y + 4, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.hitCount] + 3, y, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.hitCount] + 3 + spread, y + 4, 1, 4, 16777215);
                y += 8;
            }
        }
        // Marks the dirty area from the widest fan down. The height passed is y + 3, and y is the
        // last row position, not a height.
        ScreenPainter.expandBoundsBy(this.lanes[this.hitCount] + 3 - spread, this.bottomY, spread * 3, y + 3);
    }

    private void paintIcon(final Graphics graphics) {
        // barY2 is passed as the x coordinate and barX as the y coordinate.
        ScreenPainter.drawImageSafe(graphics, GameCanvas.chairImages[2], this.barY2, this.barX, 3);
        ScreenPainter.expandBoundsBy(this.barY2 - 9, this.barX - 6, 18, 12);
    }

    private void loadTexts() {
        this.labels = new String[24];
        this.askTexts = new String[21];
        GameCanvas.resourceLoader.loadLines(this.labels, "/txt/bob_mouth");
        GameCanvas.resourceLoader.loadLines(this.askTexts, "/txt/bob_ask");
    }

    /**
     * Sets up seven hole slots and the level settings, then moves to state 5 if ballX has reached
     * Catalog.limit, and to state 0 otherwise.
     */
    final void begin() {
        this.holeTypes = new byte[7];
        this.setLevelParams(GameCanvas.cameraMode);
        if (GameCanvas.ballX >= Catalog.limit) {
            this.setState((byte) 5);
        }
        else {
            this.setState((byte) 0);
        }
    }

    private void reset() {
        GameCanvas.keyCode = 0;
        // The marker starts at cachedMinY and is advanced by update2.
        this.menuIndex = GameCanvas.cachedMinY;
        this.score = 0;
        GameCanvas.soundOn = false;
        this.shuffleOrder();
        // Level -1 means no slot has been chosen yet.
        this.level = -1;
        if (GameCanvas.ballX >= Catalog.limit) {
            this.setState((byte) 5);
        }
        else {
            this.setState((byte) 1);
        }
    }

    /**
     * Fills holeTypes with a random order of 0 to length - 1, each value used once, by drawing
     * again until an unused value comes up, then picks the answer slot at random.
     */
    private void shuffleOrder() {
        final boolean[] array = new boolean[this.holeTypes.length];
        for (int i = 0; i < this.holeTypes.length; ++i) {
            byte c;
            do {
                c = (byte)RandomUtil.range(0, this.holeTypes.length - 1);
            } while (array[c]);
            array[c] = true;
            this.holeTypes[i] = c;
        }
        this.answer = (byte)RandomUtil.range(0, this.holeTypes.length - 1);
    }

    /**
     * Advances the marker count steps. When soundOn is set, the press is resolved against the
     * marker's position.
     */
    final void update2() {
        for (int i = 0; i < this.count; ++i) {
            // When it passes rightEdge, the marker wraps to 3 pixels left of cachedMinY.
            if (++this.menuIndex > GameCanvas.rightEdge) {
                this.menuIndex = GameCanvas.cachedMinY - 3;
            }
            else if (GameCanvas.soundOn) {
                // The target zone is 20 pixels wide, from centerX + 36 to centerX + 55, and probe
                // is the marker position plus 5.
                final int left = GameCanvas.centerX + 36;
                final int right = left + 20;
                final int probe = this.menuIndex + 5;
                if (probe >= left && probe < right) {
                    if (this.level >= 0) {
                        if (this.level == this.answer) {
                            // The closer to the middle of the target zone, the higher the score
                            if (probe >= left + 9 && probe <= right - 9) {
                                this.score = 100;
                            }
                            else if (probe >= left + 8 && probe <= right - 8) {
                                this.score = 90;
                            }
                            else if (probe >= left + 7 && probe <= right - 7) {
                                this.score = 80;
                            }
                            else if (probe >= left + 6 && probe <= right - 6) {
                                this.score = 70;
                            }
                            else if (probe >= left + 5 && probe <= right - 5) {
                                this.score = 60;
                            }
                            else if (probe >= left + 4 && probe <= right - 4) {
                                this.score = 50;
                            }
                            else if (probe >= left + 3 && probe <= right - 3) {
                                this.score = 40;
                            }
                            else if (probe >= left + 2 && probe <= right - 2) {
                                this.score = 30;
                            }
                            else if (probe >= left + 1 && probe <= right - 1) {
                                this.score = 20;
                            }
                            else if (probe >= left && probe <= right) {
                                this.score = 10;
                            }
                            this.setState((byte) 2);
                            return;
                        }
                        // A wrong slot in the zone leads to state 3 with no score.
                        this.game.requestRepaint();
                        this.setState((byte) 3);
                        return;
                    }
                    else {
                        // Reaching the zone with no slot chosen leads to state 4.
                        this.setState((byte) 4);
                        GameCanvas.soundOn = false;
                    }
                }
                else if (probe >= GameCanvas.cachedMinY + 4 && probe <= GameCanvas.cachedMinY + 92) {
                    this.game.requestRepaint();
                    this.level = (byte)((probe - GameCanvas.cachedMinY - 4) / 13);
                }
            }
            // Each press is used once, whatever happened above.
            GameCanvas.soundOn = false;
            Thread.yield();
            this.handleKey();
        }
    }

    /**
     * Draws the slot-choice screen for the current screenState, full screen once while busy is
     * false and only changed parts after that.
     */
    final void paintFrame2(final Graphics graphics) {
        switch (GameCanvas.screenState) {
            case 0: {
                if (!GameCanvas.busy) {
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.cachedMinY, GameCanvas.screenHeight - 1, 1, 1);
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    this.paintScreen2(GameCanvas.offscreenGraphics);
                    this.drawSlotIcon(GameCanvas.offscreenGraphics, 0);
                    GameCanvas.drawIconLeft(graphics, 0, 0);
                    this.drawHoleIcons(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.fillColoredRect(graphics);
                    GameCanvas.busy = true;
                }
                else {
                    ScreenPainter.restoreClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.setBoundsWithOrigin(this.menuIndex, BallShotScreen.baseY, 1, 1);
                    this.game.drawTextBox(graphics, this.game.textTable.get(54), 0, 0, 80, 13649824, 16767231, 0);
                }
                this.paintSprites(graphics);
                break;
            }
            case 2: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.panelImage, 0, 0, 20);
                    GameCanvas.drawStatusBar(graphics);
                    this.paintSprites(graphics);
                    this.drawBallMarker(graphics);
                    this.drawTargetMarker(graphics);
                    this.drawSlotIcon(graphics, 1);
                    this.drawPlayerMarker(graphics);
                    GameCanvas.busy = true;
                    ScreenPainter.resetBounds();
                    return;
                }
                ScreenPainter.setClipIfPositive(graphics, GameCanvas.anchorX - 25, GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex], 50, GameCanvas.charWidths[GameCanvas.buttonIndex]);
                ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                ScreenPainter.resetClip(graphics);
                ScreenPainter.setBoundsWithOrigin(GameCanvas.centerX, this.lastY, 1, 1);
                this.paintSprites(graphics);
                this.drawBallMarker(graphics);
                this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.cameraMode, this.variant, 8), 0, 0, 90, 13649824, 16767231, 0);
                this.drawTargetMarker(graphics);
                this.drawFlash(graphics);
                return;
            }
            case 3: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetBounds();
                    GameCanvas.drawStatusBar(graphics);
                    this.paintSprites(graphics);
                    this.drawBallMarker(graphics);
                    this.drawTargetMarker(graphics);
                    this.drawSlotIcon(graphics, 1);
                    this.drawPlayerMarker(graphics);
                    GameCanvas.busy = true;
                    return;
                }
                GameCanvas.drawCursor(graphics);
                ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                ScreenPainter.resetClip(graphics);
                ScreenPainter.setBoundsWithOrigin(GameCanvas.centerX, this.lastY, 1, 1);
                this.paintSprites(graphics);
                this.drawBallMarker(graphics);
                this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.cameraMode, 5, 8), 0, 0, 90, 13649824, 16767231, 0);
                this.drawTargetMarker(graphics);
                return;
            }
            case 4: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetBounds();
                    this.paintSprites(graphics);
                    this.drawBallMarker(graphics);
                    GameCanvas.drawStatusBar(graphics);
                    this.drawPlayerMarker(graphics);
                    GameCanvas.busy = true;
                    return;
                }
                GameCanvas.drawCursor(graphics);
                ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                ScreenPainter.resetClip(graphics);
                this.paintSprites(graphics);
                this.drawBallMarker(graphics);
                this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.cameraMode, 5, 8), 0, 0, 90, 13649824, 16767231, 0);
                return;
            }
            case 5: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    GameCanvas.drawStatusBar(graphics);
                    GameCanvas.busy = true;
                    GameCanvas.drawStatusBar(graphics);
                    GameCanvas.setCoords(GameCanvas.anchorX, GameCanvas.anchorY);
                }
                else {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.cameraMode, 7, 8), 0, 0, 90, 13649824, 16767231, 0);
                }
                this.paintSprites(graphics);
                return;
            }
            default: {
                if (!GameCanvas.busy) {
                    this.paintScreen2(GameCanvas.offscreenGraphics);
                    GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0, 0);
                    this.drawSlotIcon(GameCanvas.offscreenGraphics, 0);
                    this.drawHoleIcons(GameCanvas.offscreenGraphics);
                    ScreenPainter.fillColoredRect(graphics);
                    GameCanvas.drawStatusBar(graphics);
                    this.paintSprites(graphics);
                    this.game.drawTextBox(graphics, GameCanvas.pickString(this.askTexts, GameCanvas.cameraMode, this.holeTypes[this.answer], 7), 0, 0, 90, 13649824, 16767231, 0);
                    GameCanvas.busy = true;
                    ScreenPainter.resetBounds();
                }
                else {
                    ScreenPainter.setClipIfPositive(graphics, GameCanvas.cachedMinY - 3, GameCanvas.screenHeight - 32 - 8, GameCanvas.screenWidth + 6, 32);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.setBoundsWithOrigin(0, GameCanvas.screenHeight - 30 - 8, GameCanvas.screenWidth, 30);
                }
                if (this.level >= 0) {
                    // Mode 2 with hole type 5 draws the image 4 pixels further right than the
                    // other types.
                    if (GameCanvas.cameraMode == 2 && this.holeTypes[this.level] == 5) {
                        ScreenPainter.drawImageSafe(graphics, GameCanvas.characterImages[this.holeTypes[this.level]], GameCanvas.cachedMinY + 4 + this.level * 13 - 1, GameCanvas.screenHeight - 10 - 8, 36);
                    }
                    else {
                        ScreenPainter.drawImageSafe(graphics, GameCanvas.characterImages[this.holeTypes[this.level]], GameCanvas.cachedMinY + 4 + this.level * 13 - 5, GameCanvas.screenHeight - 10 - 8, 36);
                    }
                    // Highlight the expected answer when the chosen one is wrong
                    if (this.level != this.answer) {
                        ScreenPainter.drawColoredRectOutline(graphics, GameCanvas.cachedMinY + 3 + 13 * this.answer - GameCanvas.frameCounter % 3, GameCanvas.screenHeight - 24 - 8 - GameCanvas.frameCounter % 3, 12 + GameCanvas.frameCounter % 3 * 2, 12 + GameCanvas.frameCounter % 3 * 2, 16711680);
                    }
                }
                else {
                    // With no level chosen, the dirty area around the answer outline is marked
                    // before the outline is drawn.
                    ScreenPainter.expandBoundsBy(GameCanvas.cachedMinY + 4 + 13 * this.answer - GameCanvas.frameCounter % 3, GameCanvas.screenHeight - 24 - GameCanvas.frameCounter % 3, 10 + GameCanvas.frameCounter % 3 * 2, 10 + GameCanvas.frameCounter % 3 * 2);
                    ScreenPainter.drawColoredRectOutline(graphics, GameCanvas.cachedMinY + 3 + 13 * this.answer - GameCanvas.frameCounter % 3, GameCanvas.screenHeight - 24 - 8 - GameCanvas.frameCounter % 3, 12 + GameCanvas.frameCounter % 3 * 2, 12 + GameCanvas.frameCounter % 3 * 2, 16711680);
                }
                break;
            }
        }
        this.drawPlayerMarker(graphics);
    }
}
