import javax.microedition.lcdui.Graphics;

public final class BallShotScreen {
    GameCanvas game;
    private byte blinkTimer;
    private byte landedCount;
    private byte variant;
    short startX = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
    static short[] lanes;
    private byte direction;
    int result;
    static int[] table;
    String[] lines;
    String[] labels;
    static int[] offsets;
    static int[] colors;
    private static int minTrashType = 0;
    int ballX;
    int time;
    byte minY;
    int trashType;
    byte[] type;
    byte jumpFrames;
    static int[] cursorYs = new int[50];
    static int[] slotY = new int[50];
    int cursorX2;
    int gameTimer;
    int aimX;
    int index;
    static int[] shelfShape;
    static int[] machineShape;
    private static final short centerX = (short) GameCanvas.centerX;
    private static final short centerY = (short) (GameCanvas.baseY2 + 20);
    short gaugeX;
    short gaugeY;
    private static final short bottomBound = (short) (centerY - 20);
    private boolean paused;
    private short anchorX;
    private short anchorY;
    private short leftBarX;
    private short orbitY;
    private short lowerBarY;
    private short lowerBarX;
    private short lowerBarW;
    short[] penalties = {30, 20, 10};
    private short hitX;
    private short hitY2;
    private int pieceTimer;
    private boolean finished;
    private static final short leftArrowX = (short) (GameCanvas.centerX - 15);
    private static final short rightArrowX = (short) (GameCanvas.centerX + 15);
    private static final short arrowY = (short) (GameCanvas.screenHeight - 8 - 8);
    private int coolA;
    private int coolB;
    private byte columns;
    private short[] leftArrows;
    private short[] pieceYs;
    private short blockX;
    private short blockY;
    private short streak;
    private short bestStreak;
    private byte leftCount;
    private byte rightCount;
    private byte clickMode;
    private byte clickSpeed;
    private byte clickDelay;
    private byte bonusTimer;
    private boolean clickDone;
    private boolean clickReady;
    private int clickTimer;
    private int clickBase;
    private int clickTotal;
    private byte bounceCount;
    private int satisfaction;
    private byte ballScreenX;
    int total;
    byte mode;

    private static void charYoyo(Graphics g, int x, int y, int w, int h) {
        ScreenPainter.fillRect(g, x + 1, y + 1, w - 2, h - 2, 0);
        ScreenPainter.drawLine(g, x + 2, y, x + w - 3, y, 0xffb700);
        ScreenPainter.drawLine(g, x, y + 2, x, y + h - 3, 0xffb700);
        ScreenPainter.fillRect(g, x + 1, y + 1, 1, 1, 0xffb700);
        ScreenPainter.fillRect(g, x + w - 2, y + 1, 1, 1, 0xffb700);
        ScreenPainter.fillRect(g, x + 1, y + h - 2, 1, 1, 0xffb700);
        ScreenPainter.drawLine(g, x + 2, y + h - 1, x + w - 3, y + h - 1, 0xffffff);
        ScreenPainter.drawLine(g, x + w - 1, y + 2, x + w - 1, y + h - 3, 0xffffff);
        ScreenPainter.fillRect(g, x + w - 2, y + h - 2, 1, 1, 0xffffff);
    }

    private void paintScreen2(Graphics g) {
        // type.length decides how many icons are drawn, 13 px apart starting at cachedMinY + 4.
        for (int i = 0; i < this.type.length; i++) {
            // In camera mode 2 the type-5 icon is drawn one pixel further right than the others.
            if (GameCanvas.cameraMode == 2 && this.type[i] == 5) {
                try {
                    // A missing image or bad index only skips that one icon; the exception is
                    // swallowed so the rest of the row still draws.
                    ScreenPainter.drawImage(g, GameCanvas.imagesA[this.type[i]], GameCanvas.cachedMinY + 4 + i * 13 + 1, GameCanvas.screenHeight - 12 - 8, 36);
                } catch (Exception e) {
                }
            } else {
                try {
                    ScreenPainter.drawImage(g, GameCanvas.imagesA[this.type[i]], GameCanvas.cachedMinY + 4 + i * 13, GameCanvas.screenHeight - 12 - 8, 36);
                } catch (Exception e) {
                }
            }
        }
    }

    private static void drawEffectIcon(Graphics g, int slot) {
        ScreenPainter.drawImage(g, GameCanvas.effectImages[slot + 2], GameCanvas.cachedMinY + 99, GameCanvas.screenHeight - 10 - 8, 36);
    }

    private void drawBall(Graphics g) {
        int totalValue = 0;
        if (GameCanvas.screenState == 0) {
            // In state 0 the ball bobs: stateTimer % 4 gives 0,1 for no offset and 2,3 for a 2 px
            // drop, a 4-frame cycle.
            int timer = GameCanvas.stateTimer % 4;
            totalValue = (timer < 2) ? 0 : 2;
        } else {
            // In state 1 the ball is lifted 3 px for as many frames as jumpFrames holds; drawing
            // itself uses up the counter.
            if (GameCanvas.screenState == 1 && this.jumpFrames > 0) {
                this.jumpFrames--;
                totalValue = -3;
            }
        }
        ScreenPainter.drawImage(g, GameCanvas.effectImages[1], this.ballX, minTrashType + totalValue - 8, 36);
        // The dirty rectangle is 11x13 and sits above the bottom-anchored image, so the next
        // partial redraw clears the ball's old spot.
        ScreenPainter.addDirtyRect(this.ballX, minTrashType - 13 + totalValue - 8, 11, 13);
    }

    private void drawArrow(Graphics g) {
        ScreenPainter.drawImage(g, GameCanvas.effectImages[0], GameCanvas.anchorX, this.time, 33);
        ScreenPainter.addDirtyRect(GameCanvas.anchorX - 14, this.time - 14, 28, 14);
    }

    private void drawEmoticon(Graphics g) {
        ScreenPainter.drawImage(g, GameCanvas.characterImages[this.type[this.minY]], GameCanvas.anchorX, this.time - 6, 33);
        ScreenPainter.addDirtyRect(GameCanvas.anchorX - 10, this.time - 6 - 20, 20, 20);
    }

    private void drawTrash(Graphics g) {
        if (GameCanvas.stateTimer > 15) {
            // The number shows only once stateTimer passes 15 and its y is anchorY - (30 -
            // stateTimer), so it moves down one pixel per tick until it reaches anchorY at 30.
            ScreenPainter.drawNumber(g, this.trashType, GameCanvas.anchorX - 7, GameCanvas.anchorY - (30 - GameCanvas.stateTimer), 33, 0, 1);
        }
    }

    private static void drawFlash(Graphics g, int x, int y, int color) {
        ScreenPainter.fillRect(g, x, y + 1, 1, 1, color);
        ScreenPainter.fillRect(g, x + 1, y, 1, 1, color);
        ScreenPainter.fillRect(g, x + 2, y + 1, 1, 1, color);
        ScreenPainter.fillRect(g, x + 1, y + 2, 1, 1, color);
    }

    final void initShooting() {
        // Lane x values step by startX, which is (screenWidth - 47) / 2; with width 176 the lanes
        // are 20, 84 and 148.
        BallShotScreen.lanes = new short[3];

        for (int i = 0; i < 3; i++) {
            BallShotScreen.lanes[i] = (short) (20 + this.startX * i);
        }

        GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.baseY2 + 5);
        this.setState((byte) 0);
    }

    private void nextTarget() {
        // One star and one shot cost are charged per target, both before and after the last
        // target, so the final call that moves to state 2 is also charged.
        GameCanvas.bestStars--;
        GameCanvas.bestScoreB -= GameConfig.shotCost;

        this.index--;
        // index counts down from the last placed target; going below zero means every target has
        // had its turn and the round ends.
        if (this.index < 0) {
            // 打完所有蝴蝶，進入結束狀態
            this.setState((byte) 2);
            // The return only skips the rest when music is on; with music off control falls out of
            // the if, which is harmless because nothing follows.
            if (GameCanvas.musicEnabled) {
                this.game.playSound((byte) 9, false);
                return;
            }
        } else {
            // 設定下一隻蝴蝶
            this.cursorX2 = BallShotScreen.cursorYs[this.index];

            // 準心落點隨機偏移
            int errorMargin = 7;
            // Each target gets its own random aim point within ±7 px of its slot x, so a stopped
            // cursor is judged against a different spot every round.
            this.aimX = this.cursorX2 + RandomUtil.nextInt(-errorMargin, errorMargin);

            // The gauge step grows with camera mode: mode 0 moves 2 px per tick, mode 2 moves 4
            // px, so higher modes are harder to stop on the aim.
            this.gameTimer = GameCanvas.cameraMode + 2;
            this.setState((byte) 1);
        }
    }

    private boolean checkHit() {
        // A stop within 3 px of aimX on either side counts as a hit: with aimX 50, cursor x 47 to
        // 53 hits and 46 or 54 misses.
        final int tolerance = 3; // 判定容許誤差

        if (this.cursorX2 >= this.aimX - tolerance && this.cursorX2 <= this.aimX + tolerance) {
            // 修正位置，讓蝴蝶停在準心中心
            this.cursorX2 = this.aimX;
            this.game.requestRepaint();
            this.setState((byte) 3);
        } else {
            this.setState((byte) 4);
        }
        // Always returns true; callers cannot tell a hit from a miss by the return value, only by
        // the state it sets.
        return true;
    }

    final void paintShooting(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    ScreenPainter.fillRect(GameCanvas.offscreenGraphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xb0fefe);
                    this.drawStage(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.drawBackBuffer(g);
                    this.game.drawTextBox(g, this.game.textTable.getText(0x43), 0, 0, 124, 0xd047a0, 0xffd8ff, 0);
                    GameCanvas.busy = true;
                    ScreenPainter.resetClip(g);
                    // Targets still left are those with index 0..index; ones already taken sit
                    // above index and are not drawn.
                    for (int i = this.index; i >= 0; i--) {
                        // 畫出還沒打掉的蝴蝶
                        ScreenPainter.drawImage(g, GameCanvas.foodImages[0], BallShotScreen.cursorYs[i], BallShotScreen.slotY[i], 33);
                    }
                } else {
                    GameCanvas.drawCursor(g);
                    ScreenPainter.drawOffscreen(g, 0, 0, 20);
                    ScreenPainter.resetClip(g);
                }
                this.paintSprites(g);
                return;
            case 1:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackBuffer(g);

                    // 持續顯示所有還沒被打掉的蝴蝶
                    for (int i = this.index; i >= 0; i--) {
                        ScreenPainter.drawImage(g, GameCanvas.foodImages[0], BallShotScreen.cursorYs[i], BallShotScreen.slotY[i], 33);
                    }

                    this.paintSprites(g);
                    this.drawGauge(g);
                    // The whole screen is marked dirty after the full redraw so the next busy
                    // frame starts from a known region.
                    ScreenPainter.resetDirtyRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.busy = true;
                    return;
                }
                // 只重畫移動中的準心
                this.drawGaugeCursor(g);
                return;
            case 2:
                ScreenPainter.drawBackBuffer(g);
                ScreenPainter.clipRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 2);
                GameCanvas.busy = true;
                this.paintSprites(g);
                this.game.drawTextBox(g, this.game.textTable.getText(0x6a), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                break;
            case 3:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetDirtyRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.game.drawTextBox(g, this.game.textTable.getText(0x44 + this.variant),
                            0, 0, 120, 0xd047a0, 0xffd8ff, 0);

                    for (int i = this.index; i >= 0; i--) {
                        ScreenPainter.drawImage(g, GameCanvas.foodImages[0], BallShotScreen.cursorYs[i], BallShotScreen.slotY[i], 33);
                    }

                    this.paintSprites(g);
                    GameCanvas.busy = true;
                    return;
                }

                ScreenPainter.clipToDirty(g);
                ScreenPainter.drawBackBuffer(g);
                this.game.drawTextBox(g, this.game.textTable.getText(0x44 + this.variant), 0, 0, 120, 0xd047a0, 0xffd8ff, 0);
                ScreenPainter.resetDirtyRect(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                for (int i = this.index; i >= 0; i--) {
                    // 當前打中的那隻另外畫
                    if (i != this.index) {
                        ScreenPainter.drawImage(g, GameCanvas.foodImages[0], BallShotScreen.cursorYs[i], BallShotScreen.slotY[i], 33);
                    }
                }

                ScreenPainter.resetClip(g);
                this.paintSprites(g);

                // 命中動畫
                if (GameCanvas.stateTimer > 3) {
                    ScreenPainter.drawImage(g, GameCanvas.foodImages[2], BallShotScreen.cursorYs[this.index], BallShotScreen.slotY[this.index] + 4, 33);
                    ScreenPainter.drawImage(g, GameCanvas.foodImages[3], BallShotScreen.cursorYs[this.index], BallShotScreen.slotY[this.index] - 8, 33);
                } else if (GameCanvas.stateTimer > 2) {
                    ScreenPainter.drawImage(g, GameCanvas.foodImages[2], BallShotScreen.cursorYs[this.index], BallShotScreen.slotY[this.index] + 4, 33);
                    ScreenPainter.drawImage(g, GameCanvas.foodImages[4], BallShotScreen.cursorYs[this.index], BallShotScreen.slotY[this.index] - 8, 33);
                } else if (GameCanvas.stateTimer > 0) {
                    ScreenPainter.drawImage(g, GameCanvas.foodImages[2], BallShotScreen.cursorYs[this.index], BallShotScreen.slotY[this.index] + 4, 33);
                }

                // The 20x35 dirty rectangle covers the hit sprites above the slot so they get
                // cleared on the next frame.
                ScreenPainter.addDirtyRect(BallShotScreen.cursorYs[this.index] - 10, BallShotScreen.slotY[this.index] + 4 - 35, 20, 35);

                return;
            case 4:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetDirtyRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.paintSprites(g);
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.clipToDirty(g);
                    ScreenPainter.drawBackBuffer(g);
                    this.game.drawTextBox(g, this.game.textTable.getText(0x49 + this.variant), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);

                    ScreenPainter.resetDirtyRect(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                }

                // 繼續畫出所有蝴蝶 (包括沒打中的那隻)
                for (int i = this.index; i >= 0; i--) {
                    ScreenPainter.drawImage(g, GameCanvas.foodImages[0], BallShotScreen.cursorYs[i], BallShotScreen.slotY[i], 33);
                }

                this.paintSprites(g);
                this.drawGauge(g);
                // 畫出停下時的準心位置
                ScreenPainter.fillRect(g, this.cursorX2, BallShotScreen.slotY[this.index] + 4, 1, 4, 0xffff00);
                GameCanvas.busy = true;
                return;
            default:
                break;
        }
    }

    /**
     * Picks a free position for target slot my. Slots 0..my-1 must already be placed, since only
     * those are checked for overlap.
     */
    public static void placeTarget(int my) {
        boolean tt;
        byte tp;
        do {
            tt = false;
            // tp is 2 or 3 and picks one of two rows; row y is baseY2 + tp*16 - 10, so baseY2 + 22
            // or baseY2 + 38.
            tp = (byte) RandomUtil.nextInt(2, 3);
            if (tp == 3) {
                // Row 3 uses five columns 20 px apart in a 100 px band centred on screen: with
                // width 176, x is 46, 66, 86, 106 or 126.
                BallShotScreen.cursorYs[my] = (GameCanvas.screenWidth - 100) / 2 + 8 + RandomUtil.nextInt(0, 4) * 20;
                BallShotScreen.slotY[my] = GameCanvas.baseY2 + tp * 16 - 10;
            } else {
                // Row 2 uses five columns 17 px apart, shifted right by 7 px, so its targets do
                // not line up with row 3.
                BallShotScreen.cursorYs[my] = (GameCanvas.screenWidth - 100 + 15) / 2 + 8 + RandomUtil.nextInt(0, 4) * 17;
                BallShotScreen.slotY[my] = GameCanvas.baseY2 + tp * 16 - 10;
            }
            // 與已放好的位置重疊就重抽
            for (int i = 0; i < my; i++) {
                if (BallShotScreen.cursorYs[i] == BallShotScreen.cursorYs[my] &&
                        BallShotScreen.slotY[i] == BallShotScreen.slotY[my]) {
                    tt = true;
                    break;
                }
            }
        } while (tt);
    }

    private void drawGauge(Graphics g) {
        // 1. 畫背景槽 (黑色)
        ScreenPainter.fillRect(g, BallShotScreen.cursorYs[this.index] - 8, BallShotScreen.slotY[this.index] + 4, 16, 4, 0);

        // 2. 畫外框 (x-1, y-1, w+2, h+2)
        ScreenPainter.drawRect(g, BallShotScreen.cursorYs[this.index] - 8 - 1, BallShotScreen.slotY[this.index] + 4 - 1, 18, 6, 0xc0c0c0);

        // 3. 限制下半部繪製範圍
        ScreenPainter.clipRect(g, BallShotScreen.cursorYs[this.index] - 8 - 1, BallShotScreen.slotY[this.index] + 4 + 2, 18, 3);

        // 4. 下半部以較深的顏色重畫外框
        ScreenPainter.drawRect(g, BallShotScreen.cursorYs[this.index] - 8 - 1, BallShotScreen.slotY[this.index] + 4 - 1, 18, 6, 0x8f90a0);

        ScreenPainter.resetClip(g);
        ScreenPainter.drawImage(g, GameCanvas.foodImages[1], this.aimX, BallShotScreen.slotY[this.index] + 4, 33);

        ScreenPainter.addDirtyRect(this.aimX - 10, BallShotScreen.slotY[this.index] + 3 - 15, 20, 15 + 3);
    }

    private void drawGaugeCursor(Graphics g) {

        // 1. 畫背景槽 (黑色)
        ScreenPainter.resetDirtyRect(BallShotScreen.cursorYs[this.index] - 8, BallShotScreen.slotY[this.index] + 4, 16, 4);
        ScreenPainter.fillRect(g, BallShotScreen.cursorYs[this.index] - 8, BallShotScreen.slotY[this.index] + 4, 16, 4, 0);

        ScreenPainter.fillRect(g, this.cursorX2, BallShotScreen.slotY[this.index] + 4, 1, 4, 0xffff00);
    }

    final void initBallGame() {
        this.gaugeX = (short) (centerX - 20);
        this.gaugeY = 40;
        this.initDifficulty(GameCanvas.cameraMode);
        GameCanvas.setCoords(BallShotScreen.centerX, BallShotScreen.centerY + 16);
        this.setState((byte) 0);
    }

    private void updateOrbit() {
        if (--this.blinkTimer < 0) {
            // blinkTimer counts down and wraps to the last index, so the angle turns one table
            // step per tick.
            this.blinkTimer = (byte) (GameCanvas.sinTable.length - 1);
        }
        // The crosshair orbits (leftBarX, orbitY) with radius pieceTimer; the buffer and sinTable
        // entries act as per-hundred factors, so radius 10 with entry 100 gives a 10 px offset.
        this.anchorX = (short) (this.leftBarX + this.pieceTimer * GameCanvas.buffer[this.blinkTimer] / 100);
        this.anchorY = (short) (this.orbitY + this.pieceTimer * GameCanvas.sinTable[this.blinkTimer] / 100);
    }

    private void driftCenter() {
        // Every penalties[cameraMode] ticks (30, 20 or 10) the centre picks a new drift of -1, 0
        // or +1 times (cameraMode + 2) px on each axis.
        if (--this.lowerBarW == 0) {
            this.lowerBarW = this.penalties[GameCanvas.cameraMode];
            this.lowerBarY = (short) (RandomUtil.nextInt(-1, 1) * (GameCanvas.cameraMode + 2));
            this.lowerBarX = (short) (RandomUtil.nextInt(-1, 1) * (GameCanvas.cameraMode + 2));
        }
        this.leftBarX += this.lowerBarY;
        // The centre stays in a 40 px box from gaugeX and from bottomBound; hitting an edge clamps
        // it there and reverses that axis.
        if (this.leftBarX < this.gaugeX) {
            this.lowerBarY *= -1;
            this.leftBarX = this.gaugeX;
        } else if (this.leftBarX > this.gaugeX + 40) {
            this.lowerBarY *= -1;
            this.leftBarX = (short) (this.gaugeX + 40);
        }
        this.orbitY += this.lowerBarX;
        if (this.orbitY < BallShotScreen.bottomBound) {
            this.lowerBarX *= -1;
            this.orbitY = BallShotScreen.bottomBound;
            // Returning early here skips the lower bound check, which is fine since one clamp to
            // the top is enough.
            return;
        }
        if (this.orbitY > BallShotScreen.bottomBound + 40) {
            this.lowerBarX *= -1;
            this.orbitY = (short) (BallShotScreen.bottomBound + 40);
        }
    }

    private void jitterRadius() {
        this.pieceTimer += RandomUtil.nextInt(-3, 3);
        // The orbit radius wanders by up to 3 px a tick and stays between 5 and 12.
        if (this.pieceTimer > 12) {
            this.pieceTimer = 12;
        } else if (this.pieceTimer < 5) {
            this.pieceTimer = 5;
        }
    }

    final void paintBallGame(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    this.drawStage(GameCanvas.offscreenGraphics);
                    drawWindow(GameCanvas.offscreenGraphics);
                    drawMachine(GameCanvas.offscreenGraphics);
                    drawShelf(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0, 0);
                    ScreenPainter.drawBackBuffer(g);
                    GameCanvas.busy = true;
                    ScreenPainter.invalidateAll();
                } else {
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetDirtyRect(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                    this.game.drawTextBox(g, this.game.textTable.getText(0x4f), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                }
                this.paintSprites(g);
                return;
            case 1:
                if (!GameCanvas.busy) {
                    GameCanvas.busy = true;
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetDirtyRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                } else {
                    ScreenPainter.clipToDirty(g);
                    ScreenPainter.drawOffscreen(g, 0, 0, 20);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetDirtyRect(this.anchorX, this.anchorY, 1, 1);
                }
                drawLauncher(g, centerX);
                this.drawCrosshair(g);
                return;
            case 2:
                if (!GameCanvas.busy) {
                    ScreenPainter.clipToDirty(g);
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.invalidateAll();
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.clipToDirty(g);
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetDirtyRect(this.hitX, this.hitY2, 1, 1);
                }
                // The shot plays backwards as stateTimer falls: above 20 one shot frame, 11 to 20
                // two frames and the result text, 10 and below the launcher shakes up to 2 px.
                if (GameCanvas.stateTimer > 20) {
                    drawLauncher(g, centerX);
                    drawShot(g, this.hitX, this.hitY2, 0);
                    return;
                }
                if (GameCanvas.stateTimer > 10) {
                    drawLauncher(g, centerX);
                    drawShot(g, this.hitX - 5, this.hitY2, 0);
                    drawShot(g, this.hitX - 5, this.hitY2 - 2, 1);
                    // finished picks the text for a landed shot versus a miss, each shifted by
                    // variant.
                    if (this.finished) {
                        this.game.drawTextBox(g, this.game.textTable.getText(0x6b + this.variant), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                        return;
                    } else {
                        this.game.drawTextBox(g, this.game.textTable.getText(0x70 + this.variant), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                        return;
                    }
                } else {
                    drawLauncher(g, centerX + RandomUtil.nextInt(-1, 1) * 2);
                }
                return;
            case 3:
                if (!GameCanvas.busy) {
                    ScreenPainter.clipToDirty(g);
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.invalidateAll();
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.clipToDirty(g);
                    ScreenPainter.drawBackBuffer(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetDirtyRect(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                }
                this.paintSprites(g);
                this.game.drawTextBox(g, this.game.textTable.getText(0x50), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                return;
            default:
                return;
        }
    }

    private static void drawWindow(Graphics g) {
        ScreenPainter.drawShape(g, 16, 22, new int[]{1, 1, 1, 40, 8, 0xb6ffff, 1, 1, 9, 40, 4, 0xdbffff, 1, 1, 13, 40, 7, 0x48b6ff});
        ScreenPainter.drawBorder(g, 16, 22, 41, 20, 0x4068a0);
        ScreenPainter.drawImage(g, GameCanvas.buttonImages[34], 35, 40, 36);
        ScreenPainter.drawImage(g, GameCanvas.buttonImages[34], 45, 40, 36);
    }

    private static void drawMachine(Graphics g) {
        ScreenPainter.drawImage(g, GameCanvas.ballImages[5], 8, GameCanvas.baseY2 - 40 + 19, 20);
        ScreenPainter.drawShape(g, 8, GameCanvas.baseY2 - 40, BallShotScreen.machineShape);
        ScreenPainter.drawImage(g, GameCanvas.ballImages[4], 48, GameCanvas.baseY2 - 7, 36);
        ScreenPainter.drawImage(g, GameCanvas.ballImages[3], 10, GameCanvas.baseY2 - 39, 24);
    }

    private static void drawShelf(Graphics g) {
        ScreenPainter.fillRect(g, GameCanvas.screenWidth - 44, GameCanvas.baseY2 - 62, 44, 57,
                13687039);
        ScreenPainter.drawShape(g, GameCanvas.screenWidth - 42, GameCanvas.baseY2 - 60, BallShotScreen.shelfShape);
        ScreenPainter.drawShape(g, GameCanvas.screenWidth - 15, GameCanvas.baseY2 - 60, BallShotScreen.shelfShape);
    }

    private static void drawLauncher(Graphics g, int x) {
        g.setColor(175, 175, 175);
        g.fillRect(x - 14, BallShotScreen.centerY - 8, 27, 16);
        g.setColor(0, 0, 0);
        g.drawRect(x - 14, BallShotScreen.centerY - 8, 27, 16);
        ScreenPainter.drawImage(g, GameCanvas.ballImages[0], x, BallShotScreen.centerY, 3);
        ScreenPainter.addDirtyRect(x - 28, BallShotScreen.centerY - 18, 56, 36);
    }

    private void drawCrosshair(Graphics g) {
        ScreenPainter.drawImage(g, GameCanvas.ballImages[6], this.anchorX, this.anchorY, 3);
        ScreenPainter.addDirtyRect(this.anchorX - 9, this.anchorY - 9, 18, 18);
    }

    private static void drawShot(Graphics g, int x, int y, int img) {
        ScreenPainter.drawImage(g, GameCanvas.ballImages[1 + img], x, y, 20);
        ScreenPainter.addDirtyRect(x, y, 32, 13);
    }

    final void initRhythm() {
        // The anchor swings between a third and two thirds of the screen width, since gaugeY is
        // set equal to gaugeX.
        this.gaugeX = (short) (GameCanvas.screenWidth / 3);
        this.gaugeY = this.gaugeX;
        this.leftArrows = new short[6];
        this.pieceYs = new short[6];
        this.initDifficulty(GameCanvas.cameraMode);
        this.setState((byte) 0);
    }

    final void updateSpawns() {
        if (this.bounceCount > 0) {
            // Each side's spawn timer only resets on a successful 50% roll, so once it expires a
            // spawn is tried every tick until one lands.
            if (--this.clickTimer < 0) {
                if (RandomUtil.nextInt(1, 2) % 2 == 0) {
                    this.spawnArrow((byte) 0);
                    this.clickTimer = this.clickTotal;
                }
            }
            if (--this.clickBase < 0) {
                if (RandomUtil.nextInt(1, 2) % 2 == 0) {
                    this.spawnArrow((byte) 1);
                    this.clickBase = this.clickTotal;
                }
            }
        } else if (this.leftCount == 0 && this.rightCount == 0) {
            this.game.stopSound();
            this.setState((byte) 2);
        }
    }

    private void spawnArrow(byte i) {
        if (i == 0) {
            // A full queue drops the spawn, but bounceCount still goes down, so that arrow is
            // simply lost.
            if (this.leftCount < this.leftArrows.length) {
                this.leftArrows[this.leftCount] = (short) (-14);
                this.leftCount++;
            }
        } else if (this.rightCount < this.pieceYs.length) {
            this.pieceYs[this.rightCount] = (short) (GameCanvas.screenWidth + 14);
            this.rightCount++;
        }
        this.bounceCount--;
    }

    private void moveAnchor() {
        // Bit 0x80 in coolA or coolB means a recent miss on that side; the anchor stays still
        // while it is set.
        if ((this.coolB & 0x80) == 0 && (this.coolA & 0x80) == 0) {
            GameCanvas.anchorX += this.direction;
            if (GameCanvas.anchorX > this.gaugeX + this.gaugeY) {
                this.direction *= -1;
                GameCanvas.anchorX = this.gaugeX + this.gaugeY;
            } else if (GameCanvas.anchorX < this.gaugeX) {
                this.direction *= -1;
                GameCanvas.anchorX = this.gaugeX;
            }
            // The direction is re-rolled only when ballScreenX is 100, and may come out 0, which
            // stops the anchor.
            if (this.ballScreenX == 100) {
                this.direction = (byte) RandomUtil.nextInt(-3, 3);
            }
        }
    }

    private void advanceArrows() {
        int i;
        // Arrows behind the head move a full columns step at once; only the head moves pixel by
        // pixel so a press can be checked at each position.
        for (i = 1; i < this.leftCount; i++) {
            this.leftArrows[i] += this.columns;
        }
        if (this.leftCount > 0) {
            i = 0;
            do {
                i++;
                // The head moves at most columns pixels per tick; each pixel is painted and
                // checked for a hit before the next.
                if (i > this.columns) {
                    break;
                }
                if (this.leftArrows[0] < BallShotScreen.leftArrowX) {
                    this.leftArrows[0]++;
                } else {
                    // After reaching the target x the head counts blockX up; passing arrowY + 10
                    // is a miss.
                    this.blockX++;
                    if (this.blockX > BallShotScreen.arrowY + 10) {
                        this.applyPenalty();
                        this.coolB = 128;
                        this.clickSpeed = 8;
                        this.satisfaction -= 2;
                        this.removeArrow((byte) 0);
                        this.streak = 0;
                        break;
                    }
                }
                // Yield and repaint per pixel so input can register in between and the hit check
                // sees the newest press.
                Thread.yield();
                this.paintFrame2();
                if (this.checkLeftHit()) {
                    break;
                }
            } while (true);
        }
        for (i = 1; i < this.rightCount; i++) {
            this.pieceYs[i] -= this.columns;
        }
        if (this.rightCount > 0) {
            i = 0;
            do {
                i++;
                if (i > this.columns) {
                    break;
                }
                if (this.pieceYs[0] > BallShotScreen.rightArrowX) {
                    this.pieceYs[0]--;
                } else {
                    this.blockY++;
                    if (this.blockY > BallShotScreen.arrowY + 10) {
                        this.applyPenalty();
                        this.coolA = 128;
                        this.clickMode = 8;
                        this.satisfaction -= 2;
                        this.removeArrow((byte) 1);
                        this.streak = 0;
                        break;
                    }
                }
                Thread.yield();
                this.paintFrame2();
                if (this.checkRightHit()) {
                    break;
                }
            } while (true);
        }
        this.bestStreak = this.streak > this.bestStreak ? this.streak : this.bestStreak;
    }

    private boolean checkLeftHit() {
        boolean success = false;
        if (this.clickDone) {
            this.clickDelay = 8;
            // Timing windows are 2, 4 and 6 px. The tighter windows give +5 and +3 and keep the
            // streak. On the left a 6 px hit gives +1 and leaves the streak alone. A press outside
            // all windows costs 2 and resets the streak.
            if (this.leftArrows[0] + 2 >= BallShotScreen.leftArrowX &&
                    this.blockX <= BallShotScreen.arrowY + 2) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.satisfaction += 5;
                this.bonusTimer = 8;
                success = true;
                // coolB records the grade: 16, 32 or 64 for hits and 128 for a miss, and only 128
                // sets the bit that freezes the anchor.
                this.coolB = 16;
                this.removeArrow((byte) 0);
            } else if (this.leftArrows[0] + 4 >= BallShotScreen.leftArrowX &&
                    this.blockX <= BallShotScreen.arrowY + 4) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.bonusTimer = 8;
                this.satisfaction += 3;
                success = true;
                this.coolB = 32;
                this.removeArrow((byte) 0);
            } else if (this.leftArrows[0] + 6 >= BallShotScreen.leftArrowX &&
                    this.blockX <= BallShotScreen.arrowY + 6) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.satisfaction++;
                success = true;
                this.coolB = 64;
                this.removeArrow((byte) 0);
            } else {
                this.applyPenalty();
                this.satisfaction -= 2;
                this.streak = 0;
                this.coolB = 128;
                // A missed press still returns true so stepping stops; the arrow stays and can be
                // pressed again.
                success = true;
            }
            // The press is consumed either way, so one press is judged only once.
            this.clickDone = false;
        }
        return success;
    }

    private boolean checkRightHit() {
        boolean success = false;
        if (this.clickReady) {
            this.clickDelay = 8;
            // The right side mirrors the left, but its 6 px hit also adds to the streak and sets
            // the bonus timer.
            if (this.pieceYs[0] - 2 <= BallShotScreen.rightArrowX &&
                    this.blockY <= BallShotScreen.arrowY + 2) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.bonusTimer = 8;
                this.satisfaction += 5;
                success = true;
                this.coolA = 16;
                this.removeArrow((byte) 1);
            } else if (this.pieceYs[0] - 4 <= BallShotScreen.rightArrowX &&
                    this.blockY <= BallShotScreen.arrowY + 4) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.bonusTimer = 8;
                this.satisfaction += 3;
                success = true;
                this.coolA = 32;
                this.removeArrow((byte) 1);
            } else if (this.pieceYs[0] - 6 <= BallShotScreen.rightArrowX &&
                    this.blockY <= BallShotScreen.arrowY + 6) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.bonusTimer = 8;
                this.satisfaction++;
                success = true;
                this.coolA = 64;
                this.removeArrow((byte) 1);
            } else {
                this.applyPenalty();
                this.satisfaction -= 2;
                this.coolA = 128;
                this.streak = 0;
                success = true;
            }
            this.clickReady = false;
        }
        return success;
    }

}
