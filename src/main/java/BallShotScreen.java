import javax.microedition.lcdui.Graphics;

/**
 * One screen object serves several mini-game states; the constructor, update() and paint() all
 * branch on GameCanvas.state or GameCanvas.screenState, so a new state needs a case in each place
 * that uses it.
 */
public final class BallShotScreen {

    GameCanvas game;
    /**
     * These static finals are computed once, when the class is initialised, from GameCanvas values
     * at that moment. If the screen size changes later, they are not recomputed.
     */
    private static final short barX2 = (short) (GameCanvas.centerX + 40);
    private static final short barY = (short) (GameCanvas.centerY - 20);
    private byte menuCursorMode;
    private int hitMask;
    private byte range;
    private byte blinkTimer;
    private byte landedCount;
    private int boardOffsetX;
    private int boardOffsetY;
    private int rowHeight;
    private boolean active2;
    private byte variant;
    private int cursorX;
    private int cursorY;
    /**
     * Places a 40+7 pixel wide element at the horizontal centre, e.g. a 176-wide screen gives
     * (176-47)/2 = 64.
     */
    short startX = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
    short bottomY = (short) (GameCanvas.baseY2 - 40);
    static short[] lanes;
    private short barY2;
    private short barX;
    private byte hitCount;
    private byte direction;
    private byte directionPeriod;
    private byte jumpPeriod;
    private byte jumpMinDelta;
    private byte jumpRange;
    private int bellTimer;
    private byte lastEvent;
    int originX;
    int boardHeight2;
    static int[] frameSlots;
    static int[] icons;
    String[] labels;
    String[] askTexts;
    static int[] bgLayer;
    static int[] heights;
    static int[] cursorYs;
    private static int baseY = 0;
    int menuIndex;
    int lastY;
    byte count;
    byte answer;
    byte level;
    int score;
    byte[] holeTypes;
    byte hitCount2;
    static int[] buffer2 = new int[50];
    static int[] slotY = new int[50];
    int cursorX2;
    int cursorY2;
    int aimX;
    int index;
    static int[] banner;
    static int[] hudValues;
    private static final short centerX = (short) GameCanvas.centerX;
    private static final short centerY = (short) (GameCanvas.baseY2 + 20);
    short gaugeX;
    short gaugeY;
    private static final short bottomBound = (short) (centerY - 20);
    private boolean flagVisible;
    private short anchorX;
    private short anchorY;
    private short leftBarX;
    private short orbitY;
    private short lowerBarY;
    private short lowerBarX;
    private short lowerBarW;
    /**
     * Per-index penalty values; an index outside 0..2 throws.
     */
    short[] penalties = {30, 20, 10};
    private short hitX;
    private short hitY2;
    private int pieceTimer;
    private boolean finished;
    private static final short leftArrowX = (short) (GameCanvas.centerX - 15);
    private static final short rightArrowX = (short) (GameCanvas.centerX + 15);
    private static final short arrowY = (short) (GameCanvas.screenHeight - 8 - 8);
    private byte arrowOffset;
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
    private byte clickSound;
    private int satisfaction;
    private byte bounceCount;
    int[] layoutA = {0, 3, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 6, 22, 9408672, 0, 4, GameCanvas.screenHeight - 31 + 28, GameCanvas.screenWidth - 7, 0, 11581344, 0, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 31 + 6, 0, 21, 11581344, 1, 4, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 8, 21, 0};
    boolean hintShown;
    String[] choices = {"Yes", "No"};
    int boardX;
    int boardY;
    int choiceStep;
    int choiceTimer;
    int choiceDelay;
    int frame;
    int frameLimit;
    boolean done;
    int[][] gridRows;
    int[] columnSums;
    int[] buffer;
    int curCol;
    int curRow;
    int fieldHeight;
    int gridH;
    int fadeX;
    int fadeH;
    int exitCol;
    int exitRow;
    int flashTimer;
    int flashLimit;
    int pathCol;
    int pathRow;
    byte fadeLevel;
    byte moveDir;
    byte mode;
    byte stepMode;
    byte hintPeriod;
    byte hintLength;
    boolean active;
    boolean moved;
    int cellH;
    static final int[] palette = {16711680, 16749056, 16776960, 56149, 56319, 28159, 11937023, 16777215, 0};
    static final int[] paletteB = {9568256, 9586944, 9605632, 37546, 18858, 7152810, 11937023, 9605802, 0};
    int boardLeft;
    int boardTop;
    int boardWidth;
    int boardHeight;
    int cellHeight;
    int cellWidth;
    int imageId;
    int backBuffer;
    int jumpSpeed;
    int barHeight;
    int dropY;
    int dropSpeed;
    int counterD;
    int hitY;
    int hitW;
    int hitH;
    int ballScreenX;
    int ballY;
    int ballSpeed;
    int cursorW;
    int cursorH;
    int boxX;
    int boxY;
    int boxW;
    int boxH;
    int innerPad;
    int labelY;
    byte deltaX;
    byte deltaY;
    int bonusCount;
    boolean bonusActive;
    boolean bonusDone;
    boolean boardDirty;
    int cellX;
    int cellY;
    byte spriteA;
    byte spriteB;
    static byte[] saveBuffer;
    byte[] cells;
    static boolean musicOn;
    static boolean saved;
    static int index2;
    public static final short bellX = (short) (GameCanvas.screenWidth - 20);
    public byte keyCode;
    public byte activeCount;
    public short[] itemX;
    public short[] itemY;
    public short bellLane;
    public byte itemStep;
    public int itemCount;
    public byte idle;
    public byte[] answers;
    byte facing;
    int[] layoutB = {0, 3, GameCanvas.screenHeight - 31 + 5, GameCanvas.screenWidth - 7, 22, 9408672, 0, 4, GameCanvas.screenHeight - 31 + 27, GameCanvas.screenWidth - 8, 0, 9408672, 0, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 31 + 5, 0, 21, 9408672, 1, 4, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 8, 21, 0};
    static final int hitLineX = GameCanvas.centerX - 35;
    static final int dropX = GameCanvas.centerX + 20;
    static final int dropY2 = GameCanvas.baseY2 + 15;
    byte[] bitmapData = null;
    byte songIndex;
    String[] songTitles = {"\"School Bell\"", "\"Splash Splash\"", "\"Stone Bridge\"", "\"Same Same\"", "\"Butterfly\"",
            "\"With a Clenched Fist!\"", "\"Shoes\"", "\"Sweep Sweep\"", "\"Airplane\"", "\"Wild Rabbit\""};

    /**
     * Each image set is requested only while its field is still null, so re-entering a state does
     * not start a second load.
     */
    BallShotScreen(GameCanvas g) {
        game = g;
        switch (GameCanvas.state) {
            case 20:
                if (GameCanvas.effectImages == null) {
                    // State 20 needs both animation 19 and 1 when nothing is loaded, but only 1
                    // once effectImages exist and another set is missing.
                    g.animator.setAnimation((byte) 19);
                    g.animator.setAnimation((byte) 1);
                } else if (GameCanvas.imagesA == null || GameCanvas.characterImages == null) {
                    g.animator.setAnimation((byte) 1);
                }
                loadTexts();
                break;
            case 22:
                if (GameCanvas.foodImages == null) {
                    g.animator.setAnimation((byte) 9);
                }
                break;
            case 23:
                if (GameCanvas.chairImages == null) {
                    g.animator.setAnimation((byte) 7);
                }
                break;
            case 24:
                if (GameCanvas.ballImages == null) {
                    g.animator.setAnimation((byte) 20);
                }
                break;
            case 30:
                if (GameCanvas.flowerImages == null) {
                    g.animator.setAnimation((byte) 15);
                }
                break;
            case 31:
                if (GameCanvas.effectImages2 == null) {
                    g.animator.setAnimation((byte) 18);
                }
                break;
            case 32:
                if (GameCanvas.iconImages == null) {
                    g.animator.setAnimation((byte) 11);
                }
                // States 32 and 33 start with hintShown set; the other states leave it false.
                hintShown = true;
                break;
            case 33:
                if (GameCanvas.barImages == null) {
                    g.animator.setAnimation((byte) 13);
                }
                hintShown = true;
                break;
            default:
                break;
        }
        // baseY is static, so every new instance overwrites the value shared by all instances.
        baseY = GameCanvas.screenHeight - 1;
    }

    /**
     * Loads the extra images first, because paint() reads extraImages[3..5] in screen states 1, 3
     * and 4.
     */
    final void layout() {
        if (GameCanvas.extraImages == null) {
            game.animator.setAnimation((byte) 6);
        }
        GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.baseY2 + 10);
        // Splits the width into six rows' worth and centres five of them, e.g. a width of 176
        // gives rowHeight 29 and boardOffsetX (176-145)/2 = 15.
        rowHeight = GameCanvas.screenWidth / 6;
        boardOffsetX = (GameCanvas.screenWidth - rowHeight * 5) / 2;
        applyMode(GameCanvas.cameraMode);
        // State 0 must be set after applyMode so that it starts from the chosen camera mode.
        setState((byte) 0);
    }

    final void update() {
        switch (GameCanvas.state) {
            case 22:
                // cursorY2 carries both the direction (its sign) and the speed (its magnitude, in
                // pixels per frame). The cursor walks pixel by pixel so that every intermediate
                // position is bounded and hit-tested.
                int launchX = buffer2[index];
                int steps = Math.abs(cursorY2);
                int step = (cursorY2 > 0) ? 1 : -1;
                boolean hit = false;
                // move one pixel per step, bouncing inside the slot around launchX
                for (int i = steps - 1; i >= 0; --i) {
                    cursorX2 += step;
                    // Keeps cursorX2 inside launchX-8 .. launchX+7, a 16-pixel slot; e.g. launchX
                    // 40 gives 32..47. A wall hit flips the sign of cursorY2 so the next frame
                    // keeps the new direction.
                    if (cursorX2 > launchX + 8 - 1) {
                        cursorX2 = launchX + 8 - 1;
                        cursorY2 = -Math.abs(cursorY2);
                        step = -1;
                    }
                    if (cursorX2 < launchX - 8) {
                        cursorX2 = launchX - 8;
                        cursorY2 = Math.abs(cursorY2);
                        step = 1;
                    }
                    // soundOn is consumed as a one-shot trigger, so at most one hit test runs per
                    // trigger, at the pixel where it was noticed.
                    if (GameCanvas.soundOn) {
                        hit = checkHit();
                        GameCanvas.soundOn = false;
                    }
                    // Input is polled between pixel steps, so a key press can land mid-move; a
                    // successful hit ends the move at once.
                    Thread.yield();
                    handleKey();
                    if (hit) {
                        return;
                    }
                }
                return;
            case 23:
                // Every directionPeriod frames there is a 50% chance to reverse. Every jumpPeriod
                // frames there is a 50% chance to pick a new speed in
                // jumpMinDelta..jumpMinDelta+jumpRange that keeps the current sign.
                if (GameCanvas.frameCounter % directionPeriod == 0
                        && RandomUtil.randomInt(0, 1) == 0) {
                    direction = (byte) (-1 * direction);
                }
                if (GameCanvas.frameCounter % jumpPeriod == 0
                        && RandomUtil.randomInt(0, 1) == 0) {
                    direction = (byte) (RandomUtil.randomInt(jumpMinDelta, jumpMinDelta + jumpRange)
                            * (direction / Math.abs(direction)));
                }
                GameCanvas.anchorX += direction;
                // anchorX stays within 15 .. screenWidth-15, and direction reverses at either
                // edge.
                if (GameCanvas.anchorX < 15) {
                    GameCanvas.anchorX = 15;
                    direction *= -1;
                } else if (GameCanvas.anchorX > GameCanvas.screenWidth - 15) {
                    GameCanvas.anchorX = GameCanvas.screenWidth - 15;
                    direction *= -1;
                }
                // Alternates barY2 every 5 ticks of stateTimer, which gives a two-pixel bob with a
                // 10-tick cycle.
                if (GameCanvas.stateTimer % 10 < 5) {
                    barY2 = (short) (GameCanvas.screenWidth - 25);
                } else {
                    barY2 = (short) (GameCanvas.screenWidth - 27);
                }
                updateState2();
                return;
            case 24:
                // Power changes only once every 10 ticks, while the orbit and movers advance every
                // frame.
                if (GameCanvas.stateTimer % 10 == 0) {
                    updatePower();
                }
                updateOrbit();
                updateMovers();
                return;
            case 25:
                // Runs up to range sub-steps per frame. Result 1 switches to state 4 and result 2
                // to state 3, and either one stops the remaining sub-steps.
                for (int step2 = 0; step2 < range; ++step2) {
                    byte updateResult = updateState2();
                    if (updateResult == 1) {
                        setState((byte) 4);
                        return;
                    }
                    if (updateResult == 2) {
                        setState((byte) 3);
                        return;
                    }
                    Thread.yield();
                    handleKey();
                    tick2();
                }
                return;
            case 30:
                if (GameCanvas.screenState == 1) {
                    checkGoal();
                    moveCursor(curCol, curRow);
                    if (GameCanvas.frameCounter % hintPeriod
                            < hintLength) {
                        toggleHint();
                    }
                }
                break;
            case 31:
                // The round ends only when idle has run out and no items remain active. Otherwise
                // every active item shifts by itemStep.
                if (idle <= 0 && activeCount <= 0) {
                    setState((byte) 2);
                    return;
                }
                for (int item = 0; item < activeCount; ++item) {
                    itemX[item]
                            += itemStep;
                }
                updateState2();
                return;
            case 32:
                updateRuns();
                moveBall();
                return;
            case 33:
                // choiceTimer acts as the vertical velocity and drops by 1 per frame. Once it
                // falls below -(choiceDelay/3), the horizontal step reverses and the next arc
                // starts one unit stronger. For example, with choiceDelay 6, the reversal happens
                // at -3 and the timer restarts at 7.
                choiceTimer--;
                if (choiceTimer < -(choiceDelay / 3)) {
                    choiceStep *= -1;
                    choiceTimer = ++choiceDelay;
                }
                boardX += choiceStep;
                boardY += choiceTimer;
                // once the ball leaves the field, throw a new one from the start point
                if (GameCanvas.cachedMinY < 0 || boardY > GameCanvas.rightEdge) {
                    // A fresh throw gets a random delay of 5..7 with a random sign and a rightward
                    // step of 4.
                    choiceTimer = choiceDelay = RandomUtil.randomInt(5, 7);
                    if (RandomUtil.randomInt(0, 1) == 0) {
                        choiceTimer *= -1;
                    }
                    choiceStep = 4;
                    boardX = GameCanvas.centerX + 5;
                    boardY = GameCanvas.centerY - 35;
                    // frame counts throws. Past frameLimit the method returns before resetting
                    // stateTimer, so the last throw gets no new 40-tick window.
                    if (++frame > frameLimit) {
                        return;
                    }
                    GameCanvas.stateTimer = 40;
                }
                break;
            default:
                break;
        }
    }

    private void tick2() {
        // Counts down and, on passing below zero, reloads 35 and raises active2, so active2 is
        // raised once every 36 calls.
        if (--blinkTimer
                < 0) {
            blinkTimer = 35;
            active2 = true;
        }
    }

    final void paint(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                // The first frame composes the scene into the offscreen buffer and sets busy.
                // Later frames only redraw the cached background plus the moving body and text.
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    paintScreen2(GameCanvas.offscreenGraphics);
                    GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0, 0);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.resetBounds();
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                    ScreenPainter.resetClip(g);
                    GameCanvas.updateViewport();
                    GameCanvas.drawBody(g, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                    // The text-box colours and the width of 84 are shared by every message on this
                    // screen.
                    game.drawTextBox(g, game.textTable.getText(81), 0, 0, 84, 13649824, 16767231, 0);
                }
                paintBar(g);
                return;
            case 1:
                ScreenPainter.resetClip(g);
                ScreenPainter.drawFullBackground(g);
                ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.baseY2 - 40, 0);
                ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[3], GameCanvas.centerX, GameCanvas.baseY2 - 40, 17);
                paintCount(g);
                ScreenPainter.resetBounds();
                paintBar(g);
                return;
            case 2:
                ScreenPainter.resetClip(g);
                ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                game.drawTextBox(g, game.textTable.getText(82), 0, 0, 84, 13649824, 16767231, 0);
                GameCanvas.drawBody(g, (byte) 9, GameCanvas.anchorX, GameCanvas.anchorY);
                GameCanvas.busy = true;
                paintCount(g);
                ScreenPainter.resetBounds();
                return;
            case 3:
                ScreenPainter.restoreClip(g);
                ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                paintCount(g);
                paintBar(g);
                ScreenPainter.resetClip(g);
                ScreenPainter.resetBounds();
                // Above 16 the line hangs straight. From 16 down to 11 it swings: 16..14 draws it
                // 5 px to the left and 13..11 draws it 5 px to the right. At 10 and below it hangs
                // straight again with the message from text 88+variant.
                if (GameCanvas.stateTimer > 16) {
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.baseY2 - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[3], GameCanvas.centerX, GameCanvas.baseY2 - 40, 17);
                    paintCursor2(g);
                } else if (GameCanvas.stateTimer > 10) {
                    // swing the line left, then right
                    if (GameCanvas.stateTimer > 13) {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX - 5, GameCanvas.baseY2 - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[3], GameCanvas.centerX - 5, GameCanvas.baseY2 - 40, 17);
                    } else if (GameCanvas.stateTimer > 10) {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX + 5, GameCanvas.baseY2 - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[3], GameCanvas.centerX + 5, GameCanvas.baseY2 - 40, 17);
                    }
                    paintCursor2(g);
                    game.drawTextBox(g, game.textTable.getText(88 + variant), 0, 0, 84, 13649824, 16767231, 0);
                } else {
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.baseY2 - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[3], GameCanvas.centerX, GameCanvas.baseY2 - 40, 17);
                    game.drawTextBox(g, game.textTable.getText(88 + variant), 0, 0, 84, 13649824, 16767231, 0);
                }
                return;
            case 4:
                ScreenPainter.restoreClip(g);
                ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                paintCount(g);
                ScreenPainter.resetClip(g);
                ScreenPainter.resetBounds();
                // Above 18 the line hangs straight. From 18 down to 11 it tilts 15 px left using
                // image 4. At 10 and below it rests with the message from text 83+variant.
                if (GameCanvas.stateTimer
                        > 18) {
                    paintCursor2(g);
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.baseY2 - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[3], GameCanvas.centerX, GameCanvas.baseY2 - 40, 17);
                } else if (GameCanvas.stateTimer > 10) {
                    // Vibrates only on the tick where stateTimer equals 18, so one pulse is fired
                    // per sequence.
                    if (GameCanvas.stateTimer == 18) {
                        game.vibrate(100);
                    }
                    // Below 18 the extra overlay image 5 is drawn next to the cursor; the tick at
                    // exactly 18 draws the tilt without it.
                    if (GameCanvas.stateTimer < 18) {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX - 15, GameCanvas.baseY2 - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[4], GameCanvas.centerX - 15, GameCanvas.baseY2 - 40, 17);
                        paintCursor2(g);
                        ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[5], cursorX - 9, cursorY + 6, 36);
                        game.drawTextBox(g, game.textTable.getText(83 + variant), 0, 0, 84, 13649824, 16767231, 0);
                    } else {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX - 15, GameCanvas.baseY2 - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[4], GameCanvas.centerX - 15, GameCanvas.baseY2 - 40, 17);
                        paintCursor2(g);
                        game.drawTextBox(g, game.textTable.getText(83 + variant), 0, 0, 84, 13649824, 16767231, 0);
                    }
                } else {
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.baseY2 - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.extraImages[3], GameCanvas.centerX, GameCanvas.baseY2 - 40, 17);
                    game.drawTextBox(g, game.textTable.getText(83 + variant), 0, 0, 84, 13649824, 16767231, 0);
                }
                paintBar(g);
                return;
            default:
                break;
        }
    }
}
