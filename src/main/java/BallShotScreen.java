/*
 * Runs several pet mini-games on one object, chosen by GameCanvas.state: a slot-and-timing meal
 * game (20), gauge shooting (22), lane matching that lowers petDirt (23), an orbiting crosshair
 * shot (24), dial timing (25), a maze race (30), note catching (31), an arrow dance (32), a
 * bouncing-petal yes/no answer (33) and a 14x12 picture editor (34), plus the pause menu (47).
 * handleKey reads GameCanvas.keyCode, while update, tick and the paint methods advance and draw
 * the active game. tick counts GameCanvas.stateTimer down and calls setState, which sets
 * screenState, timers and rewards. Paint methods redraw fully while GameCanvas.busy is false, set
 * it, and afterwards repaint only moving parts.
 */
import javax.microedition.lcdui.Graphics;

public final class BallShotScreen {

    /**
     * Owning canvas, passed to the constructor. Every game uses it for sound, vibration, text
     * boxes, the text table, repaint requests and exitMiniGame, so it must be set before any other
     * method runs.
     */
    GameCanvas game;
    /**
     * Pivot of the state 25 dial, 40 pixels right of and 20 pixels above the screen centre.
     * drawStage centres angerImages[6] here and paintDialHand draws an 8-pixel hand from this
     * point; with centerX 88 the pivot sits at x 128.
     */
    private static final short dialX = (short) (GameCanvas.centerX + 40);
    private static final short dialY = (short) (GameCanvas.centerY - 20);
    /**
     * Press state shared by states 23 and 25. In state 25, handleKey sets 1 on confirm and
     * judgeHits returns it to 2 after judging. In state 23, judgeHits sets 1 while the anchor is
     * on the chosen lane and 2 once it leaves, and paintSprites picks the pose from it.
     */
    private byte hitMode;
    /**
     * Feedback flags: 15 (the low four bits) marks a hit and 240 (the high four bits) a miss.
     * paintBellHit and paintSong test the two halves separately, and setState clears the field to
     * 0 on every sub-state change in states 23, 25 and 31.
     */
    private int hitMask;
    /**
     * Difficulty of state 25, set to 2, 3 or 4 by setLevelParams. update runs this many dial steps
     * per call, and judgeHits accepts angleIndex within 17 plus or minus this value, so a higher
     * level turns the dial faster and also widens the window.
     */
    private byte range;
    /**
     * Index into GameCanvas.sinTable and cosTable. State 25 counts it from 35 down to 0 in
     * advanceDial, and state 24 counts it down through the whole table in updateOrbit, so the two
     * games reuse one field but never run together.
     */
    private byte angleIndex;
    /**
     * Successful hits in the current round. State 25 counts up to 5 for a win, state 31 counts
     * caught notes and state 32 counts graded arrow hits; each of those games zeroes it in its own
     * sub-state 0.
     */
    private byte landedCount;
    /**
     * Left origin of a board. layout centres the five state-25 slots with it, and setupBoard later
     * recomputes it to centre the maze; only one game is active at a time, so the two uses do not
     * overlap.
     */
    private int boardOffsetX;
    private int boardOffsetY;
    /**
     * Horizontal pitch of the five state-25 count icons: one sixth of the screen width, set by
     * layout.
     */
    private int slotSpacing;
    /**
     * Allows one state-25 hit per dial revolution. advanceDial sets it each time angleIndex wraps,
     * and judgeHits clears it when it reports a hit, so a second press in the same pass returns 0.
     */
    private boolean hitArmed;
    /**
     * Chooses which of several message lines to show. Most sub-states roll 0 to 4 and add it to a
     * text-table base id. State 20 sets it from the score band instead: 0 for 90 and 100, down to
     * 4 for 10 and 20.
     */
    private byte variant;
    /**
     * Where paintCursor2 draws angerImages[2] in state 25. setState 3 and 4 and the tick countdown
     * move it relative to the pet anchor at fixed stateTimer values.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Gap between the three lane centres: (screenWidth - 47) / 2, so the lanes sit at 20, 20 + s
     * and 20 + 2s. A 176-pixel screen gives s = 64 and lanes at 20, 84 and 148.
     */
    short laneSpacing = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
    /**
     * Row 40 pixels above floorY. drawStage places the lane head images here, and paintStripes
     * starts its falling dashes from this y down to the anchor.
     */
    short bottomY = (short) (GameCanvas.floorY - 40);
    /**
     * X positions of the three lanes, rebuilt from laneSpacing by initLevel and initShooting
     * before the game starts.
     */
    static short[] lanes;
    /**
     * Position of bathGameImages[2], drawn centred by paintIcon. update alternates iconX between
     * screenWidth - 25 and screenWidth - 27 every 5 ticks so the image bobs.
     */
    private short iconX;
    private short iconY;
    /**
     * Lane chosen by the player in state 23, kept in 0..2 by handleKey. judgeHits compares anchorX
     * with lanes[showerLane], and paintStripes draws under this lane.
     */
    private byte showerLane;
    /**
     * Signed step of GameCanvas.anchorX per update. State 23 takes its size from setLevelParams
     * and from random jumps; state 32 starts it at plus or minus 2 and rerolls -3..3 in
     * moveAnchor.
     */
    private byte direction;
    /**
     * State 23 motion settings. Every directionPeriod frames the direction may flip, and every
     * jumpPeriod frames its size may be rerolled in jumpMinDelta..jumpMinDelta + jumpRange.
     */
    private byte directionPeriod;
    private byte jumpPeriod;
    private byte jumpMinDelta;
    private byte jumpRange;
    /**
     * Frames left to show hit or miss feedback. judgeHits sets it to 15 in state 23 and 10 in
     * state 31; tick counts it down, and paint methods show feedback only while it is above 0.
     */
    private int feedbackTimer;
    /**
     * Value of hitMode before the latest change, so judgeHits can react only to the move from
     * on-target to off-target rather than to every frame spent off target.
     */
    private byte lastHitMode;
    /**
     * Amount passed to GameCanvas.addDirt on each state-23 credit. initLevel fixes it from petDirt
     * at the start, so each credit changes petDirt by the same step for the whole round.
     */
    int dirtStep;
    /**
     * Frames before state 23 can credit another hit. judgeHits sets 10 after a credit and zeroes
     * it when the anchor leaves the lane; tick counts it down during play.
     */
    int hitCooldown;
    /**
     * Command lists passed to ScreenPainter.drawCommandList: frameSlots is stamped across the
     * state-22 wall and icons is drawn near the right of the state-23 floor.
     */
    static int[] frameSlots;
    static int[] icons;
    /**
     * Text lines loaded by loadTexts for state 20: 24 reaction lines and 21 question lines. The
     * sizes are three times the last arguments, 8 and 7, that paintMeal passes with them to
     * GameCanvas.pickString.
     */
    String[] labels;
    String[] askTexts;
    /**
     * Shape list and its day and night colour tables that drawStage paints first in state 20;
     * GameCanvas.nightMode picks the colour table.
     */
    static int[] bgLayer;
    static int[] bgDayColors;
    static int[] bgNightColors;
    /**
     * Bottom row for the state-20 ball, set to screenHeight - 1 by the constructor. drawBall draws
     * 8 pixels above it and paintMeal seeds its bounds there.
     */
    private static int baseY = 0;
    /**
     * X of the moving ball in state 20. updateMeal advances it one pixel per step and wraps it
     * from past rightEdge back to leftEdge - 3.
     */
    int markerX;
    /**
     * Y of the state-20 arrow and picked-food image, 18 pixels below the anchor, recomputed on
     * every state-20 setState after the pet is placed.
     */
    int lastY;
    /**
     * Pixels the state-20 ball travels per updateMeal call: 5, 8 or 18 by level. Each pixel is a
     * separate step with its own key poll.
     */
    byte markerSteps;
    /**
     * Index into holeTypes of the slot the player must pick, rolled by shuffleOrder at the same
     * time as the permutation.
     */
    byte answer;
    /**
     * Slot index 0..6 recorded by the first press over the slot row, or -1 before any pick.
     * paintMeal and updateMeal test it against 0 to tell the two phases apart.
     */
    byte chosenSlot;
    /**
     * Meal score, 0 or a multiple of 10 up to 100, credited as fullness when the result screen
     * ends.
     */
    int score;
    /**
     * Seven slots holding a random permutation of 0..6. The value picks the food image and, at the
     * answer slot, the question line.
     */
    byte[] holeTypes;
    /**
     * Frames left for drawBall to lift the ball 3 pixels after a press; drawing consumes it.
     */
    byte liftFrames;
    /**
     * Target positions for state 22, filled by placeTarget; 50 entries each. Targets 0..index are
     * still standing and are drawn from index down to 0.
     */
    static int[] slotX = new int[50];
    static int[] slotY = new int[50];
    /**
     * Moving cursor x in state 22, kept within 8 pixels of the current target's x by update.
     */
    int gaugeCursorX;
    /**
     * Signed cursor speed in pixels per frame; the sign is the direction and flips at each end of
     * the gauge. It starts at growthStage + 2.
     */
    int gaugeCursorSpeed;
    /**
     * Required stopping point, up to 7 pixels either side of the target x; checkHit accepts the
     * cursor within 3 pixels of it.
     */
    int aimX;
    /**
     * Current state-22 target in slotX and slotY. It starts at droppingCount - 1 and counts down;
     * going below 0 ends the game.
     */
    int index;
    static int[] shelfShape;
    static int[] machineShape;
    /**
     * Centre of the state-24 field; centerY is 20 pixels below floorY. The launcher, the 40-pixel
     * drift box and the target box of judgeHits are all placed from these.
     */
    private static final short centerX = (short) GameCanvas.centerX;
    private static final short centerY = (short) (GameCanvas.floorY + 20);
    /**
     * Range the anchor or orbit centre may move in. State 24 uses rangeLeft = centerX - 20 with a
     * fixed 40-pixel width; state 32 sets both to screenWidth / 3.
     */
    short rangeLeft;
    short rangeWidth;
    /**
     * Top of the state-24 drift box, 20 pixels above centerY; driftCenter keeps orbitY within
     * rangeTop..rangeTop + 40.
     */
    private static final short rangeTop = (short) (centerY - 20);
    /**
     * Set after the state-24 fire key. While set, tick no longer calls update, so the crosshair
     * stops where it was fired.
     */
    private boolean shotFired;
    /**
     * Crosshair position in state 24, recomputed by updateOrbit from the orbit centre, radius and
     * angleIndex.
     */
    private short crosshairX;
    private short crosshairY;
    /**
     * Centre the crosshair orbits; driftCenter moves it by driftX and driftY and clamps it to the
     * drift box.
     */
    private short orbitX;
    private short orbitY;
    /**
     * Per-update drift of the orbit centre, a multiple of growthStage + 2, rerolled whenever
     * driftTimer runs out.
     */
    private short driftX;
    private short driftY;
    private short driftTimer;
    /**
     * Ticks between drift rerolls by level: 30, 20 or 10, so higher levels change course more
     * often.
     */
    short[] driftPeriods = {30, 20, 10};
    /**
     * Where the state-24 shot image appears, 5 pixels right of and 4 above the crosshair at the
     * moment of firing.
     */
    private short shotX;
    private short shotY;
    /**
     * Orbit radius in pixels. setLevelParams gives 13, 15 or 17, and jitterRadius walks it
     * randomly within 5..12.
     */
    private int orbitRadius;
    /**
     * Flag shared by two games: in state 24 judgeHits sets it when the fired crosshair is inside
     * the target box; in state 32 a graded hit sets it and tick clears it when the key timer
     * expires.
     */
    private boolean finished;
    /**
     * Target column and row of the state-32 arrows: the left lane stops at centerX - 15, the right
     * lane at centerX + 15, both at screenHeight - 16.
     */
    private static final short leftArrowX = (short) (GameCanvas.centerX - 15);
    private static final short rightArrowX = (short) (GameCanvas.centerX + 15);
    private static final short arrowY = (short) (GameCanvas.screenHeight - 8 - 8);
    /**
     * Last number shown by drawKeyFeedback; it keeps its previous value when the grade is none of
     * the four known ones.
     */
    private byte feedbackPoints;
    /**
     * Grade of the latest press on each lane: 16, 32 or 64 for hits and 128 for a miss. Bit 0x80
     * freezes moveAnchor and picks the miss image.
     */
    private int rightGrade;
    private int leftGrade;
    /**
     * Pixels per update for state-32 arrows: 4, 5 or 6 by level. The front arrow covers it one
     * pixel at a time, the others in one jump.
     */
    private byte arrowSpeed;
    /**
     * Arrow x positions per lane, six slots each, with index 0 as the front arrow; leftCount and
     * rightCount say how many are in use.
     */
    private short[] leftArrows;
    private short[] rightArrows;
    /**
     * Y of the front arrow of each lane. It stays at arrowY until the arrow reaches its target
     * column, then increases; more than arrowY + 10 is a miss.
     */
    private short leftHeadY;
    private short rightHeadY;
    /**
     * Current and best run of consecutive hits in states 31 and 32; bestStreak feeds the final
     * score.
     */
    private short streak;
    private short bestStreak;
    /**
     * Arrows queued per lane, 0 to 6.
     */
    private byte leftCount;
    private byte rightCount;
    /**
     * Frames of key feedback per lane, set to 8 by a press or miss and counted down by tick; at 0
     * the grade and finished are cleared.
     */
    private byte rightKeyTimer;
    private byte leftKeyTimer;
    /**
     * Set to 8 by checkLeftHit and checkRightHit on each judged press and counted down by tick.
     */
    private byte clickDelay;
    /**
     * Frames the combo counter stays visible after a graded hit; paintStage shows it only while
     * this is positive and streak is above 2.
     */
    private byte comboTimer;
    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Per-lane spawn countdowns in state 32; they reload to spawnInterval (7, 6 or 5) after each
     * spawn.
     */
    private int leftSpawnTimer;
    private int rightSpawnTimer;
    private int spawnInterval;
    /**
     * Arrows still to spawn in the state-32 round, starting at 50; spawnArrow decrements it even
     * when a lane queue is full.
     */
    private byte arrowsLeft;
    /**
     * Points earned in states 31 and 32; it can go negative, and the result screen and sound
     * switch on its sign.
     */
    private int satisfaction;
    /**
     * moveAnchor rerolls the dance direction on the frames where this equals 100.
     */
    private byte turnTimer;
    /**
     * Command list drawn over the state-32 stage with a -8 y offset. As an instance field
     * initializer it is built at construction from the screen size known then.
     */
    int[] danceTrack = {0, 3, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 6, 22, 9408672, 0, 4, GameCanvas.screenHeight - 31 + 28, GameCanvas.screenWidth - 7, 0, 11581344, 0, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 31 + 6, 0, 21, 11581344, 1, 4, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 8, 21, 0};
    /**
     * Set by the constructor for states 32 and 33 so the first full paint starts their looping
     * music once and then clears it.
     */
    boolean musicPending;
    /**
     * Answer texts for state 33, indexed by petalLimit % 2.
     */
    String[] choices = {"Yes", "No"};
    /**
     * Position and per-frame steps of the bouncing petal in state 33; petalLift sets the size of
     * each arc and grows by 1 per reversal.
     */
    int petalX;
    int petalY;
    int petalStepX;
    int petalStepY;
    int petalLift;
    /**
     * Throws made so far and the limit after which update stops reloading stateTimer; petalLimit
     * also decides the answer.
     */
    int petalCount;
    int petalLimit;
    /**
     * Drives the highlight of the result buttons drawn by drawSlotFrame. Result sub-states set it
     * true, and the confirm key sets it false with stateTimer 0 so tick leaves.
     */
    boolean done;
    /**
     * Maze cells indexed [column][row]. Bits 0x8000, 0x4000, 0x2000 and 0x1000 are north, east,
     * south and west walls; 0x0800 to 0x0100 mark the side a cell was entered from; 0x80 to 0x10
     * the side carved out; 0x0001 the exit and 0x0002 the start.
     */
    int[][] maze;
    /**
     * Carving stack of packed cells (column << 8 | row) and the solver's route stack (column << 16
     * | row << 8 | direction), each sized mazeSize squared.
     */
    int[] carveStack;
    int[] pathStack;
    /**
     * Player cell in the maze; carveMaze also walks it, leaving it at the start cell.
     */
    int curCol;
    int curRow;
    /**
     * Cell of the wall-following solver that records the opponent's route.
     */
    int solverCol;
    int solverRow;
    /**
     * Opponent cell and facing packed as column << 16 | row << 8 | direction, as popped from
     * pathStack.
     */
    int opponentPos;
    /**
     * Pixel size of one maze cell, fitted to the screen by setupBoard.
     */
    int cellW;
    int cellH;
    int mazeSize;
    /**
     * Exit cell chosen by setupBoard in the last column.
     */
    int exitCol;
    int exitRow;
    /**
     * Top indexes of carveStack and pathStack; pathTop is -1 when the route stack is empty.
     */
    int carveTop;
    int pathTop;
    /**
     * Half-step display state: pendingDir shows the player half a cell ahead before the move is
     * committed, and opponentDir does the same for the opponent.
     */
    byte pendingDir;
    byte opponentDir;
    /**
     * Current player direction (1 north, 2 east, 3 south, 4 west, 0 stopped) and a requested turn
     * kept until that side of a cell is open.
     */
    byte moveDir;
    byte queuedDir;
    /**
     * The opponent moves on hintLength frames out of every hintPeriod frames.
     */
    byte hintPeriod;
    byte hintLength;
    /**
     * Set by direction keys so canMove keeps the current direction for one step before stopping at
     * side openings.
     */
    boolean firstMove;
    boolean reachedExit;
    int carveDir;
    /**
     * Nine editor colours indexed by the cell values 0..8.
     */
    static final int[] palette = {16711680, 16749056, 16776960, 56149, 56319, 28159, 11937023, 16777215, 0};
    static final int[] nightPalette = {9568256, 9586944, 9605632, 37546, 18858, 7152810, 11937023, 9605802, 0};
    /**
     * Editor board layout in pixels, computed by computeLayout from the screen size.
     */
    int boardLeft;
    int boardTop;
    int boardWidth;
    int boardHeight;
    int cellHeight;
    int cellWidth;
    /**
     * Layout of the nine colour keys below the board: position, key size, digit image position and
     * the step between digit images.
     */
    int keysX;
    int keysY;
    int keyWidth;
    int keyHeight;
    /**
     * Top-left corners of the two editor buttons, 40 pixels apart around centerX.
     */
    int frameButtonX;
    int frameButtonY;
    int revertButtonX;
    int revertButtonY;
    int keyIconX;
    int keyIconY;
    int keyStep;
    /**
     * Small 16x14 preview frame left of the board; paintBoard puts one pixel per cell in it.
     */
    int previewX;
    int previewY;
    int previewW;
    int previewH;
    /**
     * White message box behind the colour keys and the y of its dashed separator.
     */
    int boxX;
    int boxY;
    int boxW;
    int boxH;
    int innerPad;
    int labelY;
    /**
     * Step the editor cursor just made; redrawCell subtracts it from the cursor to find the
     * previous cell, then clears it.
     */
    byte deltaX;
    byte deltaY;
    /**
     * Selected button in a prompt (0 or 1) and, in state 33, the flag set when a question is
     * confirmed.
     */
    int promptChoice;
    /**
     * Repaint flags: cellChanged for one cell, boardReloaded after the cells are replaced,
     * boardDirty for a full board repaint.
     */
    boolean cellChanged;
    boolean boardReloaded;
    boolean boardDirty;
    /**
     * Editor cursor cell, column 0..13 and row 0..11.
     */
    int cellX;
    int cellY;
    /**
     * Set to -1 on entering state 34; paintColorSwatch fills the swatch whenever it differs from
     * selectedColor.
     */
    byte comboStep;
    /**
     * Current paint colour, an index 0..8 into palette.
     */
    byte selectedColor;
    /**
     * Stored picture bytes that initPicture copies into cells and that saving copies cells back
     * into.
     */
    static byte[] saveBuffer;
    /**
     * The 14x12 picture, row-major, one palette index per cell.
     */
    byte[] cells;
    static boolean pictureFramed;
    static boolean saved;
    /**
     * Notes judged so far in state 31, both caught and missed; it indexes songNotes for the sound
     * of the next catch.
     */
    static int noteIndex;
    /**
     * X of the bell in state 31, 20 pixels from the right edge; a note is caught when it passes
     * this x in the bell's lane.
     */
    public static final short bellX = (short) (GameCanvas.screenWidth - 20);
    /**
     * State 31 note settings and bookkeeping: spawn interval, active note count, note positions (x
     * and lane) and the bell's lane 0..3.
     */
    public byte noteInterval;
    public byte activeCount;
    public short[] itemX;
    public short[] itemY;
    public short bellLane;
    /**
     * Pixels each note moves per update: 6, 8 or 11 by level.
     */
    public byte noteSpeed;
    public int noteTimer;
    /**
     * Song notes not yet spawned, starting at songNotes.length.
     */
    public byte notesLeft;
    /**
     * Three image ids (5..9) shown next to the pet after a catch.
     */
    public byte[] answers;
    /**
     * Pose of the singing pet: -1 for the idle pose, otherwise the lane of the last caught note,
     * used to index lampImages.
     */
    byte facing;
    /**
     * Command list drawn over the state-31 stage with a -8 y offset, built from the screen size at
     * construction.
     */
    int[] songTrack = {0, 3, GameCanvas.screenHeight - 31 + 5, GameCanvas.screenWidth - 7, 22, 9408672, 0, 4, GameCanvas.screenHeight - 31 + 27, GameCanvas.screenWidth - 8, 0, 9408672, 0, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 31 + 5, 0, 21, 9408672, 1, 4, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 8, 21, 0};
    /**
     * Positions of the two fixed state-31 images; paintBackdrop leaves gaps in its lights around
     * them.
     */
    static final int hitLineX = GameCanvas.centerX - 35;
    static final int dropX = GameCanvas.centerX + 20;
    static final int dropY2 = GameCanvas.floorY + 15;
    /**
     * Notes of the chosen song, one sound choice per entry, loaded by pickSong.
     */
    byte[] songNotes = null;
    byte songIndex;
    /**
     * Titles shown in the intro text, indexed by songIndex 0..9.
     */
    String[] songNames = {"\"School Bell\"", "\"Splash Splash\"", "\"Stone Bridge\"", "\"Same Same\"", "\"Butterfly\"",
            "\"With a Clenched Fist!\"", "\"Shoes\"", "\"Sweep Sweep\"", "\"Airplane\"", "\"Wild Rabbit\""};

    /**
     * Loads the image groups the game in GameCanvas.state needs before its init method runs.
     */
    BallShotScreen(GameCanvas gameCanvas) {
        game = gameCanvas;
        // Each case loads only when its image array is still null, so entering the same game again
        // reuses the images already loaded.
        switch (GameCanvas.state) {
            case 20:
                if (GameCanvas.mealImages == null) {
                    // State 20 needs both animation 19 and 1 when nothing is loaded, but only 1
                    // once mealImages exist and another set is missing.
                    gameCanvas.animator.loadGroup((byte) 19);
                    gameCanvas.animator.loadGroup((byte) 1);
                } else if (GameCanvas.foodSlotImages == null || GameCanvas.foodPickedImages == null) {
                    gameCanvas.animator.loadGroup((byte) 1);
                }
                loadTexts();
                break;
            case 22:
                if (GameCanvas.cleanGameImages == null) {
                    gameCanvas.animator.loadGroup((byte) 9);
                }
                break;
            case 23:
                if (GameCanvas.bathGameImages == null) {
                    gameCanvas.animator.loadGroup((byte) 7);
                }
                break;
            case 24:
                if (GameCanvas.cureGameImages == null) {
                    gameCanvas.animator.loadGroup((byte) 20);
                }
                break;
            case 30:
                if (GameCanvas.mazeImages == null) {
                    gameCanvas.animator.loadGroup((byte) 15);
                }
                break;
            case 31:
                if (GameCanvas.songImages == null) {
                    gameCanvas.animator.loadGroup((byte) 18);
                }
                break;
            case 32:
                if (GameCanvas.danceImages == null) {
                    gameCanvas.animator.loadGroup((byte) 11);
                }
                // States 32 and 33 start with musicPending set; the other states leave it false.
                musicPending = true;
                break;
            case 33:
                if (GameCanvas.flowerGameImages == null) {
                    gameCanvas.animator.loadGroup((byte) 13);
                }
                musicPending = true;
                break;
            default:
                break;
        }
        // Fixed for the object's lifetime; drawBall and paintMeal place the state-20 ball relative
        // to this bottom row.
        baseY = GameCanvas.screenHeight - 1;
    }

    /**
     * Loads the extra images first, because paint() reads angerImages[3..5] in screen states 1, 3
     * and 4.
     */
    final void layout() {
        if (GameCanvas.angerImages == null) {
            game.animator.loadGroup((byte) 6);
        }
        // The pet stands 10 pixels below floorY in the dial game; setState for state 25 re-applies
        // the same position on every sub-state change.
        GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.floorY + 10);
        // Splits the width into six rows' worth and centres five of them, e.g. a width of 176
        // gives slotSpacing 29 and boardOffsetX (176-145)/2 = 15.
        slotSpacing = GameCanvas.screenWidth / 6;
        boardOffsetX = (GameCanvas.screenWidth - slotSpacing * 5) / 2;
        // growthStage 0..2 gives range 2, 3 or 4. Any other value leaves range at its previous
        // value, which is 0 on a new object and makes update run no dial steps.
        setLevelParams(GameCanvas.growthStage);
        // State 0 must be set after setLevelParams so that it starts with the chosen level.
        setState((byte) 0);
    }

    /**
     * Advances the active game by one frame. Some cases run several inner steps and call handleKey
     * between them, so a key press is sampled at pixel or dial-step resolution instead of once per
     * frame.
     */
    final void update() {
        switch (GameCanvas.state) {
            case 22:
                // gaugeCursorSpeed carries both the direction (its sign) and the speed (its magnitude, in
                // pixels per frame). The cursor walks pixel by pixel so that every intermediate
                // position is bounded and hit-tested.
                int launchX = slotX[index];
                int steps = Math.abs(gaugeCursorSpeed);
                int step = (gaugeCursorSpeed > 0) ? 1 : -1;
                boolean hit = false;
                // move one pixel per step, bouncing inside the slot around launchX
                for (int i = steps - 1; i >= 0; --i) {
                    gaugeCursorX += step;
                    // Keeps gaugeCursorX inside launchX-8 .. launchX+7, a 16-pixel slot; e.g. launchX
                    // 40 gives 32..47. A wall hit flips the sign of gaugeCursorSpeed so the next frame
                    // keeps the new direction.
                    if (gaugeCursorX > launchX + 8 - 1) {
                        gaugeCursorX = launchX + 8 - 1;
                        gaugeCursorSpeed = -Math.abs(gaugeCursorSpeed);
                        step = -1;
                    }
                    if (gaugeCursorX < launchX - 8) {
                        gaugeCursorX = launchX - 8;
                        gaugeCursorSpeed = Math.abs(gaugeCursorSpeed);
                        step = 1;
                    }
                    // soundOn works as the stop flag here: handleKey sets it for a confirm in
                    // sub-state 1, and clearing it right after checkHit keeps the same press from
                    // being judged twice.
                    if (GameCanvas.soundOn) {
                        hit = checkHit();
                        GameCanvas.soundOn = false;
                    }
                    // Thread.yield lets other threads run between pixels, so a press made during
                    // this sweep can reach keyCode before handleKey polls it below.
                    Thread.yield();
                    handleKey();
                    // checkHit always returns true after moving to sub-state 3 or 4, so a press
                    // ends the sweep at the pixel where the cursor was.
                    if (hit) {
                        return;
                    }
                }
                return;
            case 23:
                // Every directionPeriod frames a coin flip may reverse the anchor: 50 frames at
                // level 0, 40 at level 1, 25 at level 2.
                if (GameCanvas.frameCounter % directionPeriod == 0
                        && RandomUtil.nextInt(0, 1) == 0) {
                    direction = (byte) (-1 * direction);
                }
                // Every jumpPeriod frames a coin flip rerolls the speed and keeps the sign,
                // because direction / |direction| is 1 or -1. With direction -6 at level 1
                // (jumpMinDelta 1, jumpRange 2) the new value is -1, -2 or -3.
                if (GameCanvas.frameCounter % jumpPeriod == 0
                        && RandomUtil.nextInt(0, 1) == 0) {
                    direction = (byte) (RandomUtil.nextInt(jumpMinDelta, jumpMinDelta + jumpRange)
                            * (direction / Math.abs(direction)));
                }
                // The anchor is clamped to 15..screenWidth - 15 and bounces back, so the random
                // walk stays over the lanes.
                GameCanvas.anchorX += direction;
                if (GameCanvas.anchorX < 15) {
                    GameCanvas.anchorX = 15;
                    direction *= -1;
                } else if (GameCanvas.anchorX > GameCanvas.screenWidth - 15) {
                    GameCanvas.anchorX = GameCanvas.screenWidth - 15;
                    direction *= -1;
                }
                // Alternates iconX every 5 ticks of stateTimer, which gives a two-pixel bob with a
                // 10-tick cycle.
                if (GameCanvas.stateTimer % 10 < 5) {
                    iconX = (short) (GameCanvas.screenWidth - 25);
                } else {
                    iconX = (short) (GameCanvas.screenWidth - 27);
                }
                // judgeHits runs after the anchor has moved, so credit or miss feedback is based
                // on this frame's position.
                judgeHits();
                return;
            case 24:
                // The timer runs from 100 down during aiming, so the radius is jittered ten times
                // per cycle, on 100, 90 and so on.
                if (GameCanvas.stateTimer % 10 == 0) {
                    jitterRadius();
                }
                // Order matters: the crosshair is placed on the current centre, then the centre
                // drifts for the next frame.
                updateOrbit();
                driftCenter();
                return;
            case 25:
                // Runs range sub-steps (2 to 4) per frame. Each sub-step judges first, then polls
                // keys, then turns the dial, so a press read by handleKey is judged at the next
                // sub-step before the dial moves again.
                for (int subStep = 0; subStep < range; ++subStep) {
                    byte updateResult = judgeHits();
                    // judgeHits returns 1 for a hit and 2 for a press outside the window; either
                    // ends this frame's sweep after changing sub-state.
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
                    advanceDial();
                }
                return;
            case 30:
                // The maze only moves during play; the intro and result sub-states wait for keys
                // and tick.
                if (GameCanvas.screenState == 1) {
                    // The goal test uses the positions from before this frame's move, so a step
                    // into the exit cell is noticed on the next update.
                    checkGoal();
                    // moveCursor takes two calls per cell: the first sets pendingDir so the marker
                    // is drawn half a cell ahead, and the second commits the step.
                    moveCursor(curCol, curRow);
                    // The opponent advances only on hintLength of every hintPeriod frames, for
                    // example 2 of 7 at level 0 and 4 of 7 at level 2.
                    if (GameCanvas.frameCounter % hintPeriod
                            < hintLength) {
                        moveOpponent();
                    }
                }
                break;
            case 31:
                // The round ends only when idle has run out and no items remain active. Otherwise
                // every active item shifts by noteSpeed.
                if (notesLeft <= 0 && activeCount <= 0) {
                    setState((byte) 2);
                    return;
                }
                // Every active note moves right by noteSpeed (6, 8 or 11) each frame; judgeHits
                // then looks for a catch at the bell and a miss at the right edge.
                for (int item = 0; item < activeCount; ++item) {
                    itemX[item]
                            += noteSpeed;
                }
                judgeHits();
                return;
            case 32:
                // Arrows move and presses are judged before the anchor moves, so a miss recorded
                // this frame already freezes the anchor.
                advanceArrows();
                moveAnchor();
                return;
            case 33:
                // petalStepY acts as the vertical velocity and drops by 1 per frame. Once it
                // falls below -(petalLift/3), the horizontal step reverses and the next arc
                // starts one unit stronger. For example, with petalLift 6, the reversal happens
                // at -3 and the timer restarts at 7.
                petalStepY--;
                if (petalStepY < -(petalLift / 3)) {
                    petalStepX *= -1;
                    petalStepY = ++petalLift;
                }
                petalX += petalStepX;
                petalY += petalStepY;
                // once the ball leaves the field, throw a new one from the start point
                if (GameCanvas.leftEdge < 0 || petalY > GameCanvas.rightEdge) {
                    // A new throw gets a vertical step of 5 to 7 with a random sign and always
                    // moves right by 4 from 5 pixels right of the centre.
                    petalStepY = petalLift = RandomUtil.nextInt(5, 7);
                    if (RandomUtil.nextInt(0, 1) == 0) {
                        petalStepY *= -1;
                    }
                    petalStepX = 4;
                    petalX = GameCanvas.centerX + 5;
                    petalY = GameCanvas.centerY - 35;
                    // frame counts throws. Past petalLimit the method returns before resetting
                    // stateTimer, so the last throw gets no new 40-tick window.
                    if (++petalCount > petalLimit) {
                        return;
                    }
                    GameCanvas.stateTimer = 40;
                }
                break;
            default:
                break;
        }
    }

    private void advanceDial() {
        // Counts down and, on passing below zero, reloads 35 and raises hitArmed, so hitArmed is
        // raised once every 36 calls.
        if (--angleIndex
                < 0) {
            angleIndex = 35;
            hitArmed = true;
        }
    }

    /**
     * Draws the dial game. Sub-state 0 is the intro, 1 play, 2 the win screen, 3 the miss reaction
     * and 4 the hit reaction; 3 and 4 animate the hanging weight from stateTimer counting down
     * from 20.
     */
    final void paintAnger(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                // First frame: the stage is drawn into the offscreen buffer once and shown; busy
                // then stays true, so later frames only restore the background and draw the pet
                // and the intro text.
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    drawStage(GameCanvas.offscreenGraphics);
                    GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0, 0);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.resetBounds();
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                    ScreenPainter.resetClip(g);
                    GameCanvas.resetPainterOrigin();
                    GameCanvas.drawBody(g, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                    // Text id 81 is the intro line; the last three arguments set the box colours
                    // used by every state-25 text box.
                    game.drawTextBox(g, game.textTable.get(81), 0, 0, 84, 13649824, 16767231, 0);
                }
                // The hand is drawn on every intro frame, after either path, so it is always on
                // top of the background.
                paintDialHand(g);
                return;
            case 1:
                ScreenPainter.resetClip(g);
                ScreenPainter.drawFullBackground(g);
                // The weight hangs straight down from the top of the screen to 40 pixels above
                // floorY, with angerImages[3] at its end.
                ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.floorY - 40, 0);
                ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[3], GameCanvas.centerX, GameCanvas.floorY - 40, 17);
                paintCount(g);
                ScreenPainter.resetBounds();
                paintDialHand(g);
                return;
            case 2:
                ScreenPainter.resetClip(g);
                ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                // Text id 82 is the win line; busy is set here, so the win screen never takes a
                // separate full-redraw path.
                game.drawTextBox(g, game.textTable.get(82), 0, 0, 84, 13649824, 16767231, 0);
                GameCanvas.drawBody(g, (byte) 9, GameCanvas.anchorX, GameCanvas.anchorY);
                GameCanvas.busy = true;
                paintCount(g);
                ScreenPainter.resetBounds();
                return;
            case 3:
                ScreenPainter.restoreClip(g);
                ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                paintCount(g);
                paintDialHand(g);
                ScreenPainter.resetClip(g);
                ScreenPainter.resetBounds();
                // stateTimer starts at 20 in setState(3): the first frames (above 16) show the
                // weight still, 11 to 16 swing it 5 pixels left then right, and the last ten show
                // the weight still with only the reaction text.
                if (GameCanvas.stateTimer > 16) {
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.floorY - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[3], GameCanvas.centerX, GameCanvas.floorY - 40, 17);
                    paintCursor2(g);
                } else if (GameCanvas.stateTimer > 10) {
                    // swing the line left, then right
                    if (GameCanvas.stateTimer > 13) {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX - 5, GameCanvas.floorY - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[3], GameCanvas.centerX - 5, GameCanvas.floorY - 40, 17);
                    } else if (GameCanvas.stateTimer > 10) {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX + 5, GameCanvas.floorY - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[3], GameCanvas.centerX + 5, GameCanvas.floorY - 40, 17);
                    }
                    paintCursor2(g);
                    // Miss texts are ids 88 to 92, picked by variant 0..4.
                    game.drawTextBox(g, game.textTable.get(88 + variant), 0, 0, 84, 13649824, 16767231, 0);
                } else {
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.floorY - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[3], GameCanvas.centerX, GameCanvas.floorY - 40, 17);
                    game.drawTextBox(g, game.textTable.get(88 + variant), 0, 0, 84, 13649824, 16767231, 0);
                }
                return;
            case 4:
                ScreenPainter.restoreClip(g);
                ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                paintCount(g);
                ScreenPainter.resetClip(g);
                ScreenPainter.resetBounds();
                // stateTimer starts at 20 in setState(4). On the frame it reads 18 the phone
                // vibrates, and from 17 to 11 the weight hangs 15 pixels left with angerImages[5]
                // drawn beside the repositioned cursor.
                if (GameCanvas.stateTimer
                        > 18) {
                    paintCursor2(g);
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.floorY - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[3], GameCanvas.centerX, GameCanvas.floorY - 40, 17);
                } else if (GameCanvas.stateTimer > 10) {
                    if (GameCanvas.stateTimer == 18) {
                        game.vibrate(100);
                    }
                    if (GameCanvas.stateTimer < 18) {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX - 15, GameCanvas.floorY - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[4], GameCanvas.centerX - 15, GameCanvas.floorY - 40, 17);
                        paintCursor2(g);
                        ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[5], cursorX - 9, cursorY + 6, 36);
                        // Hit texts are ids 83 to 87, picked by variant 0..4.
                        game.drawTextBox(g, game.textTable.get(83 + variant), 0, 0, 84, 13649824, 16767231, 0);
                    } else {
                        ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX - 15, GameCanvas.floorY - 40, 0);
                        ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[4], GameCanvas.centerX - 15, GameCanvas.floorY - 40, 17);
                        paintCursor2(g);
                        game.drawTextBox(g, game.textTable.get(83 + variant), 0, 0, 84, 13649824, 16767231, 0);
                    }
                } else {
                    ScreenPainter.drawColoredLine(g, GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.floorY - 40, 0);
                    ScreenPainter.drawImageSafe(g, GameCanvas.angerImages[3], GameCanvas.centerX, GameCanvas.floorY - 40, 17);
                    game.drawTextBox(g, game.textTable.get(83 + variant), 0, 0, 84, 13649824, 16767231, 0);
                }
                paintDialHand(g);
                return;
            default:
                break;
        }
    }

    /**
     * Consumes GameCanvas.keyCode for the active state and clears it, so each press acts only
     * once. It is also called from inside the sweeps in update and updateMeal, which is how
     * presses are timed there.
     */
    final void handleKey()
    {
        if (GameCanvas.keyCode != 0)
        {
            switch (GameCanvas.state)
            {
                case 20:
                    // Codes -8 and -6 open the pause menu in most states. Code 53 is
                    // Canvas.KEY_NUM5 and is accepted beside -5 as the confirm key throughout.
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                    {
                        switch (GameCanvas.screenState)
                        {
                            case 0:
                                // Confirm during the intro skips its 10-tick wait.
                                GameCanvas.stateTimer = 0;
                                setState((byte) 1);
                                break;
                            case 1:
                                // Confirm during play lifts the ball for two frames and sets
                                // soundOn, which updateMeal reads as the press at its next pixel
                                // step.
                                liftFrames = 2;
                                if (GameCanvas.musicEnabled)
                                    game.playSound((byte) 13, false);
                                GameCanvas.soundOn = true;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                // Confirm on a result screen skips the countdown and does what
                                // tick would do on expiry: credit the score as fullness and start
                                // the next round through reset.
                                GameCanvas.stateTimer = 0;
                                GameCanvas.busy = false;
                                GameCanvas.addFullness(score);
                                reset();
                                break;
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 22:
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.screenState == 1)
                    {
                        // Only sub-state 1 accepts a stop press; update's sweep reads it through
                        // soundOn.
                        if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                        {
                            GameCanvas.soundOn = true;
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 23:
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        GameCanvas.openPauseMenu();
                    }
                    else
                    {
                        switch (GameCanvas.screenState)
                        {
                            case 1:
                                if (GameCanvas.keyCode == -3)
                                {
                                    // Left wraps the selection backwards, 0 to 2, and right wraps
                                    // it forwards, 2 to 0, so showerLane always stays within 0..2.
                                    if (--showerLane < 0)
                                        showerLane = 2;
                                }
                                else if (GameCanvas.keyCode == -4)
                                {
                                    if (++showerLane == 3)
                                        showerLane = 0;
                                }
                                else
                                {
                                    // Digit codes 49, 50 and 51 (Canvas.KEY_NUM1 to KEY_NUM3) pick
                                    // lanes 0, 1 and 2 directly.
                                    switch (GameCanvas.keyCode)
                                    {
                                        case 49:
                                            showerLane = 0;
                                            break;
                                        case 50:
                                            showerLane = 1;
                                            break;
                                        case 51:
                                            showerLane = 2;
                                            break;
                                    }
                                }
                                break;
                            case 2:
                                // Sub-state 2 is the win screen; confirm leaves at once instead of
                                // waiting for tick's 20-tick countdown.
                                GameCanvas.stateTimer = 0;
                                done = false;
                                // The snapshot is restored from the stack before exitMiniGame, so
                                // the next state sees the saved values rather than this screen's.
                                GameCanvas.selection = GameCanvas.popInt();
                                game.exitMiniGame((byte) 11);
                                break;
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 24:
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.keyCode == 53 || GameCanvas.keyCode == -5)
                    {
                        // Fire is accepted only while aiming (sub-state 1); in sub-state 3 the
                        // same key leaves the game.
                        if (GameCanvas.screenState == 1)
                        {
                            setState((byte) 2);
                            // shotFired is set after setState, so setState cannot clear it for
                            // sub-screen 2.
                            shotFired = true;
                            if (GameCanvas.musicEnabled)
                                game.playSound((byte) 25, false);
                        }
                        else if (GameCanvas.screenState == 3)
                        {
                            GameCanvas.selection = GameCanvas.popInt();
                            game.exitMiniGame((byte) 11);
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 25:
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        game.stopSound();
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                    {
                        switch (GameCanvas.screenState)
                        {
                            case 1:
                                // Only records the press; judgeHits, inside update's sub-step
                                // loop, decides whether it is a hit or a miss.
                                hitMode = 1;
                                break;
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 30:
                    if (GameCanvas.keyCode == -6 || GameCanvas.keyCode == -8)
                    {
                        game.stopSound();
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.screenState == 0)
                    {
                        // Any key other than the pause keys starts the maze from the intro.
                        GameCanvas.stateTimer = 0;
                        setState((byte) 1);
                    }
                    else if (GameCanvas.screenState == 1)
                    {
                        switch (GameCanvas.keyCode)
                        {
                            case -6:
                            case -5:
                            case 53:
                                // Confirm stops the marker by clearing both the current and the
                                // queued direction.
                                moveDir = 0;
                                queuedDir = 0;
                                firstMove = true;
                                break;
                            // Direction keys: -4 and 54 request east (2), -3 and 52 west (4), -2
                            // and 56 south (3), -1 and 50 north (1), the numbering moveCursor and
                            // canMove use. While moving, the request waits in queuedDir until
                            // canMove finds that side open.
                            case -4:
                            case 54:
                                if (moveDir != 0)
                                    queuedDir = 2;
                                else
                                {
                                    moveDir = 2;
                                    firstMove = true;
                                }
                                firstMove = true;
                                break;
                            case -3:
                            case 52:
                                if (moveDir != 0)
                                    queuedDir = 4;
                                else
                                    moveDir = 4;
                                firstMove = true;
                                break;
                            case -2:
                            case 56:
                                if (moveDir != 0)
                                    queuedDir = 3;
                                else
                                {
                                    moveDir = 3;
                                    firstMove = true;
                                }
                                firstMove = true;
                                break;
                            case -1:
                            case 50:
                                if (moveDir != 0)
                                    queuedDir = 1;
                                else
                                {
                                    moveDir = 1;
                                    firstMove = true;
                                }
                                firstMove = true;
                                break;
                        }
                    }
                    else if (GameCanvas.screenState == 2)
                    {
                        if (GameCanvas.keyCode == -6 || GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                        {
                            // Confirm on the result zeroes stateTimer, which tick reads to leave
                            // the game; done = false changes how the button is drawn.
                            GameCanvas.stateTimer = 0;
                            done = false;
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 31:
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.screenState == 2 || GameCanvas.screenState == 3)
                    {
                        if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                        {
                            GameCanvas.stateTimer = 0;
                            done = false;
                        }
                    }
                    else
                    {
                        switch (GameCanvas.screenState)
                        {
                            case 1:
                                // Codes -1 and -2 step the bell lane down and up through 0..3 with
                                // wrap.
                                if (GameCanvas.keyCode == -1)
                                {
                                    if (--bellLane < 0)
                                        bellLane = 3;
                                }
                                else if (GameCanvas.keyCode == -2)
                                {
                                    if (++bellLane > 3)
                                        bellLane = 0;
                                }
                                else
                                {
                                    // Digit codes pick a lane directly: 50 gives 0, 53 gives 1, 56
                                    // gives 2 and 48 gives 3.
                                    switch (GameCanvas.keyCode)
                                    {
                                        case 48:
                                            bellLane = 3;
                                            break;
                                        case 50:
                                            bellLane = 0;
                                            break;
                                        case 53:
                                            bellLane = 1;
                                            break;
                                        case 56:
                                            bellLane = 2;
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 32:
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        game.stopSound();
                        GameCanvas.openPauseMenu();
                    }
                    else
                    {
                        switch (GameCanvas.screenState)
                        {
                            case 1:
                                // Codes -3, 52 and 49 press the left lane, and -4, 54 and 51 the
                                // right. advanceArrows grades the press on the next update, and
                                // the 8-frame key timer drives the feedback drawing.
                                if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == 52 || GameCanvas.keyCode == 49)
                                {
                                    leftPressed = true;
                                    leftKeyTimer = 8;
                                }
                                else if (GameCanvas.keyCode == -4 || GameCanvas.keyCode == 54 || GameCanvas.keyCode == 51)
                                {
                                    rightPressed = true;
                                    rightKeyTimer = 8;
                                }
                                break;
                            case 2:
                            case 3:
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == -6 || GameCanvas.keyCode == 53)
                                {
                                    GameCanvas.stateTimer = 0;
                                    done = false;
                                }
                                break;
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 33:
                    // Sub-state 0 is the question chooser further down; the later sub-states are
                    // handled in this block, which always returns.
                    if (GameCanvas.screenState != 0)
                    {
                        if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                        {
                            game.stopSound();
                            GameCanvas.openPauseMenu();
                        }
                        else if (GameCanvas.screenState == 1 && GameCanvas.busy
                                && (GameCanvas.keyCode == 53 || GameCanvas.keyCode == -6 || GameCanvas.keyCode == -5))
                        {
                            GameCanvas.keyCode = 0;
                            setState((byte) 2);
                            return;
                        }
                        switch (GameCanvas.screenState)
                        {
                            case 2:
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                    setState((byte) 3);
                                break;
                            case 3:
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                    setState((byte) 4);
                                break;
                            case 4:
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                {
                                    // Leaving the last sub-screen grants a third of sessionFullness as
                                    // vitality; integer division rounds down, so a sessionFullness of
                                    // 10 gives 3.
                                    GameCanvas.addFullness(Catalog.sessionFullness / 3);
                                    GameCanvas.selection = GameCanvas.popInt();
                                    game.exitMiniGame((byte) 21);
                                    GameCanvas.stateTimer = 0;
                                    done = false;
                                }
                                break;
                        }
                        GameCanvas.keyCode = 0;
                        return;
                    }
                    // In the chooser only -6 opens the pause menu; -8 is not handled here.
                    if (GameCanvas.keyCode == -6)
                    {
                        game.stopSound();
                        GameCanvas.openPauseMenu();
                        return;
                    }
                    if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                    {
                        // Confirming a question marks promptChoice and starts the petal throws.
                        promptChoice = 1;
                        setState((byte) 1);
                        return;
                    }
                    // game.flowerQuestion cycles 0..9 in both directions: up from 0 wraps to 9, and down
                    // from 9 wraps to 0.
                    if (GameCanvas.keyCode == -1 || GameCanvas.keyCode == 50)
                    {
                        if (game.flowerQuestion == 0)
                            game.flowerQuestion = 9;
                        else
                            game.flowerQuestion--;
                        return;
                    }
                    if (GameCanvas.keyCode == -2 || GameCanvas.keyCode == 56)
                    {
                        if (game.flowerQuestion == 9)
                            game.flowerQuestion = 0;
                        else
                            game.flowerQuestion++;
                    }
                    return;

                case 34:
                    // The editor allows the pause menu only from sub-states 1 to 4.
                    if (GameCanvas.keyCode == -6 || GameCanvas.keyCode == -8)
                    {
                        if (GameCanvas.screenState == 1 || GameCanvas.screenState == 2
                                || GameCanvas.screenState == 3 || GameCanvas.screenState == 4)
                            GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.keyCode != -7)
                    {
                        // Sub-state 1 paints: -5 toggles the cell, -3, -4, -1 and -2 move the
                        // cursor with wrap, and digit codes 49 to 57 (Canvas.KEY_NUM1 to KEY_NUM9)
                        // pick palette colours 0 to 8, matching the digit images paintKeys draws.
                        if (GameCanvas.screenState == 1)
                        {
                            if (GameCanvas.keyCode == -5)
                            {
                                // The grid is 14 columns by 12 rows stored row-major, so index =
                                // cellX + cellY*14; for example, cell (3,2) is index 31. Confirm
                                // toggles the cell between the selected selectedColor and 7, and
                                // marks the grid changed through cellChanged.
                                if (cells[cellX + cellY * 14] == selectedColor)
                                    cells[cellX + cellY * 14] = 7;
                                else
                                    cells[cellX + cellY * 14] = selectedColor;
                                cellChanged = true;
                            }
                            else if (GameCanvas.keyCode == -3)
                            {
                                // Horizontal moves record the step in deltaX so redrawCell can
                                // repaint the cell just left. A wrap from column 0 to 13 stores
                                // 13, so cellX - deltaX is still the old column, 0.
                                deltaX = -1;
                                if (--cellX < 0)
                                {
                                    deltaX = 13;
                                    cellX = 13;
                                }
                            }
                            else if (GameCanvas.keyCode == -4)
                            {
                                deltaX = 1;
                                if (++cellX > 13)
                                {
                                    deltaX = -13;
                                    cellX = 0;
                                }
                            }
                            else if (GameCanvas.keyCode == -1)
                            {
                                // Vertical moves wrap through rows 0..11 in the same way, storing
                                // 11 or -11 so that cellY - deltaY gives the old row.
                                deltaY = -1;
                                if (--cellY < 0)
                                {
                                    deltaY = 11;
                                    cellY = 11;
                                }
                            }
                            else if (GameCanvas.keyCode == -2)
                            {
                                deltaY = 1;
                                if (++cellY > 11)
                                {
                                    deltaY = -11;
                                    cellY = 0;
                                }
                            }
                            else if (GameCanvas.keyCode == 49)
                                selectedColor = 0;
                            else if (GameCanvas.keyCode == 50)
                                selectedColor = 1;
                            else if (GameCanvas.keyCode == 51)
                                selectedColor = 2;
                            else if (GameCanvas.keyCode == 52)
                                selectedColor = 3;
                            else if (GameCanvas.keyCode == 53)
                                selectedColor = 4;
                            else if (GameCanvas.keyCode == 54)
                                selectedColor = 5;
                            else if (GameCanvas.keyCode == 55)
                                selectedColor = 6;
                            else if (GameCanvas.keyCode == 56)
                                selectedColor = 7;
                            else if (GameCanvas.keyCode == 57)
                                selectedColor = 8;
                        }
                        else if (GameCanvas.screenState == 2)
                        {
                            // In colour mode confirm returns to painting, and the direction keys
                            // step selectedColor through 0..8 with wrap.
                            if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                setState((byte) 1);
                            else if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == 52
                                    || GameCanvas.keyCode == -1 || GameCanvas.keyCode == 50)
                            {
                                if (--selectedColor < 0)
                                    selectedColor = 8;
                            }
                            else if ((GameCanvas.keyCode == -4 || GameCanvas.keyCode == 54
                                    || GameCanvas.keyCode == -2 || GameCanvas.keyCode == 56)
                                    && ++selectedColor == 9)
                                selectedColor = 0;
                        }
                        else if (GameCanvas.screenState == 3)
                        {
                            // Sub-states 3 and 4 are the two buttons. Left and right swap focus,
                            // and confirm opens the matching prompt, 6 to save or 7 to revert.
                            if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == -4)
                                GameCanvas.screenState = 4;
                            else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                setState((byte) 6);
                        }
                        else if (GameCanvas.screenState == 4)
                        {
                            if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == -4)
                                GameCanvas.screenState = 3;
                            else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                setState((byte) 7);
                        }
                        else if (GameCanvas.screenState == 6)
                        {
                            // In a prompt, left and right toggle promptChoice between 0 and 1;
                            // confirm zeroes stateTimer, which tick reads to act on the choice.
                            if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == -4)
                                promptChoice = 1 - promptChoice;
                            else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                            {
                                GameCanvas.stateTimer = 0;
                                // This clears GameCanvas.buttonFocus, not this class's own firstMove
                                // field.
                                GameCanvas.buttonFocus = false;
                            }
                        }
                        else if (GameCanvas.screenState == 7)
                        {
                            if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == -4)
                                promptChoice = 1 - promptChoice;
                            else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                            {
                                GameCanvas.stateTimer = 0;
                                GameCanvas.buttonFocus = false;
                            }
                        }
                        else if (GameCanvas.screenState == 9 || GameCanvas.screenState == 8)
                        {
                            if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                            {
                                GameCanvas.stateTimer = 0;
                                GameCanvas.buttonFocus = false;
                            }
                        }
                    }
                    else if (GameCanvas.screenState == 8)
                        GameCanvas.busy = false;
                    else if (GameCanvas.screenState >= 1 && GameCanvas.screenState <= 5)
                    {
                        // key -7 cycles through screens 1..4
                        if (++GameCanvas.screenState > 4)
                            GameCanvas.screenState = 1;
                        // setState re-applies the sub-state so its flags, such as buttonFocus for
                        // 3 and 4, are set.
                        setState(GameCanvas.screenState);
                    }
                    GameCanvas.keyCode = 0;
                    return;

                // pause menu
                case 47:
                    // Pause menu keys. Dialog handling comes first, and the plain menu is used
                    // only while neither confirmation dialog is open.
                    switch (GameCanvas.keyCode)
                    {
                        // Code -8 resumes unless a confirmation dialog is open.
                        case -8:
                            if (game.exitConfirmOpen || game.quitConfirmOpen)
                                return;
                            GameCanvas.busy = false;
                            // Resuming returns to the state saved in pausedState, and restarts
                            // looping music only for the states whose handlers stopped it when
                            // pausing.
                            GameCanvas.state = GameCanvas.pausedState;
                            if ((GameCanvas.state == 30 || GameCanvas.state == 33
                                    || GameCanvas.state == 32 || GameCanvas.state == 25)
                                    && game.currentSound >= 0)
                                game.playSound(game.currentSound, true);
                            GameCanvas.selection = GameCanvas.resumeSelection;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            // With the exit dialog open, confirm acts on confirmChoice: 0 enters
                            // state 110, anything else closes the dialog and drops its text image.
                            if (game.exitConfirmOpen && !game.quitConfirmOpen)
                            {
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                {
                                    if (game.confirmChoice == 0)
                                    {
                                        game.exitConfirmOpen = false;
                                        game.setState((byte) 110);
                                    }
                                    else
                                    {
                                        GameCanvas.exitTextImage = null;
                                        game.exitConfirmOpen = false;
                                    }
                                    return;
                                }
                                return;
                            }
                            // With the quit dialog open, choice 0 leaves the paused game: per game
                            // it grants rewards, restores selection from the stack and frees
                            // images, then exits through exitMiniGame(11).
                            if (!game.exitConfirmOpen && game.quitConfirmOpen)
                            {
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                {
                                    if (game.confirmChoice == 0)
                                    {
                                        game.quitConfirmOpen = false;
                                        // pausedState is zeroed just before it is tested, so the
                                        // test is always false and returnState keeps its earlier
                                        // value.
                                        GameCanvas.pausedState = 0;
                                        if (GameCanvas.pausedState != 0)
                                            GameCanvas.returnState = GameCanvas.pausedState;
                                        GameCanvas.selection = GameCanvas.resumeSelection;
                                        switch (GameCanvas.returnState)
                                        {
                                            case 20:
                                                GameCanvas.selection = GameCanvas.popInt();
                                                break;
                                            case 22:
                                                GameCanvas.selection = GameCanvas.popInt();
                                                GameCanvas.cleanGameImages = null;
                                                break;
                                            case 23:
                                                GameCanvas.selection = GameCanvas.popInt();
                                                GameCanvas.bathGameImages = null;
                                                // Quitting the lane game still adds health through
                                                // RandomUtil.randomIndex with Catalog.bathQuitMood.
                                                GameCanvas.addHealth(RandomUtil.randomIndex(Catalog.bathQuitMood, 10));
                                                break;
                                            case 24:
                                                GameCanvas.selection = GameCanvas.popInt();
                                                GameCanvas.cureGameImages = null;
                                                break;
                                            case 25:
                                                GameCanvas.selection = GameCanvas.popInt();
                                                GameCanvas.angerImages = null;
                                                // Quitting the dial game passes 6 - landedCount to
                                                // RandomUtil.randomIndex, so the argument drops from
                                                // 6 with no hits to 2 after four.
                                                GameCanvas.addHealth(RandomUtil.randomIndex(Catalog.angerQuitMood, 6 - landedCount));
                                                // If health is still below Catalog.angerCalmHealth
                                                // after the reward, petCondition is reset to 0.
                                                if (GameCanvas.petHealth < Catalog.angerCalmHealth)
                                                {
                                                    GameCanvas.petCondition = 0;
                                                    GameCanvas.stateTimer = 0;
                                                }
                                                break;
                                            case 30:
                                                // Quitting the maze adds a tenth of
                                                // Catalog.sessionFullness, rounded down.
                                                GameCanvas.addFullness(Catalog.sessionFullness / 10);
                                                GameCanvas.selection = GameCanvas.popInt();
                                                // The maze arrays and images are released and
                                                // System.gc is called to reclaim them at once.
                                                maze = null;
                                                carveStack = null;
                                                pathStack = null;
                                                GameCanvas.mazeImages = null;
                                                System.gc();
                                                break;
                                            case 31:
                                                GameCanvas.addFullness(RandomUtil.randomIndex(Catalog.sessionFullness, notesLeft + 1));
                                                // Score = 5 per landed item, -2 per item not landed,
                                                // plus bestStreak, floored at 0. For example, 4
                                                // landed out of 10 with a streak of 3 gives 20 - 12
                                                // + 3 = 11. songNotes must be non-null here, or
                                                // this line throws.
                                                int songScore = landedCount * 5 + (songNotes.length - landedCount) * -2 + bestStreak;
                                                GameCanvas.addHealth(songScore < 0 ? 0 : songScore);
                                                Catalog.record(songScore < 0 ? 0 : songScore);
                                                GameCanvas.selection = GameCanvas.popInt();
                                                GameCanvas.songImages = null;
                                                break;
                                            case 32:
                                                GameCanvas.addFullness(RandomUtil.randomIndex(Catalog.sessionFullness, arrowsLeft + 1));
                                                GameCanvas.addHealth(satisfaction);
                                                Catalog.record(satisfaction);
                                                GameCanvas.selection = GameCanvas.popInt();
                                                GameCanvas.danceImages = null;
                                                game.exitMiniGame((byte) 11);
                                                // State 32 changes state and clears keyCode itself,
                                                // then returns instead of falling through to the
                                                // shared exitMiniGame call.
                                                GameCanvas.keyCode = 0;
                                                return;
                                            case 33:
                                                GameCanvas.addFullness(Catalog.sessionFullness / 10);
                                                GameCanvas.selection = GameCanvas.popInt();
                                                break;
                                            case 34:
                                                cells = null;
                                                GameCanvas.selection = GameCanvas.popInt();
                                                break;
                                            default:
                                                // Any other returnState returns without exiting; the
                                                // quit flag was already cleared above, so the menu
                                                // stays shown.
                                                return;
                                        }
                                        game.exitMiniGame((byte) 11);
                                        return;
                                    }
                                    game.quitConfirmOpen = false;
                                    return;
                                }
                                return;
                            }
                            // No dialog open: confirm acts on the highlighted pause entry.
                            switch (GameCanvas.pauseMenuIndex)
                            {
                                case 0:
                                    // Entry 0 resumes like -8, restarting the looping music for
                                    // states 25, 30, 32 and 33.
                                    GameCanvas.busy = false;
                                    GameCanvas.state = GameCanvas.pausedState;
                                    if (GameCanvas.state == 30 || GameCanvas.state == 33
                                            || GameCanvas.state == 32 || GameCanvas.state == 25)
                                        if (game.currentSound >= 0)
                                            game.playSound(game.currentSound, true);
                                    return;
                                case 1:
                                    // Entry 1 opens help with returnState 47, so leaving help
                                    // comes back to this menu.
                                    GameCanvas.returnState = 47;
                                    GameCanvas.openContextHelp();
                                    return;
                                case 2:
                                    game.setState((byte) 43);
                                    return;
                                case 3:
                                    // Entries 3 and 4 open the quit and exit dialogs with
                                    // confirmChoice 1 preselected, so a second confirm without
                                    // moving closes them instead of acting.
                                    if (!game.quitConfirmOpen)
                                    {
                                        game.quitConfirmOpen = true;
                                        game.confirmChoice = 1;
                                        return;
                                    }
                                    break;
                                case 4:
                                    if (!game.exitConfirmOpen)
                                    {
                                        game.exitConfirmOpen = true;
                                        GameCanvas.exitTextImage = ImageLoader.loadImageQuiet("/img/title/exit_text.png");
                                        game.confirmChoice = 1;
                                        return;
                                    }
                                    break;
                            }
                            break;
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            // Codes -4, -3, 52 and 54 toggle confirmChoice between 0 and 1 inside
                            // a dialog and do nothing otherwise.
                            if (game.exitConfirmOpen || game.quitConfirmOpen)
                            {
                                if (game.confirmChoice == 0)
                                {
                                    game.confirmChoice = 1;
                                    return;
                                }
                                game.confirmChoice = 0;
                                return;
                            }
                            break;
                        case -2:
                        case 56:
                            if (game.exitConfirmOpen || game.quitConfirmOpen)
                            {
                                return;
                            }
                            // pauseMenuIndex cycles through menu entries 0..4 with wrap-around, and is
                            // frozen while a dialog is open.
                            if (GameCanvas.pauseMenuIndex == 4)
                                GameCanvas.pauseMenuIndex = 0;
                            else
                                GameCanvas.pauseMenuIndex++;
                            return;
                        case -1:
                        case 50:
                            if (game.exitConfirmOpen || game.quitConfirmOpen)
                            {
                                return;
                            }
                            if (GameCanvas.pauseMenuIndex == 0)
                                GameCanvas.pauseMenuIndex = 4;
                            else
                                GameCanvas.pauseMenuIndex--;
                            return;
                    }
                    break;
            }
        }
    }

	// Counts the state timer down and moves the current screen on to its next sub-state.
	final void tick() {
		switch (GameCanvas.state) {
		case 20:
			switch (GameCanvas.screenState) {
			case 0:

				// The intro waits 10 ticks, then play starts.
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				}

				break;

			case 1:

				// During play the timer just cycles 99 down to 0; paintSprites uses it for
				// animation.
				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 99;

				break;

			case 2:
			case 3:
			case 4:

				// Result screens last 30 or 10 ticks from setState, then credit the score as
				// fullness and start the next round through reset.
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					GameCanvas.busy = false;
					GameCanvas.addFullness(score);
					reset();
				}

				break;

			case 5:

				// Sub-state 5, the full-pet message, leaves the game after 10 ticks.
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.screenState = 0;
					game.exitMiniGame((byte) 11);
				}

				break;
			}
			break;
		case 22:

			// All state-22 sub-states share one countdown; only expiry triggers an action.
			if (--GameCanvas.stateTimer < 0) {
				GameCanvas.stateTimer = 0;

				switch (GameCanvas.screenState) {
				case 0:
					setState((byte) 1);
					break;
				case 2:
					// Sub-state 2 ends the shooting game after 30 ticks and clears digestedFood
					// and petAction before exiting.
					GameCanvas.digestedFood = 0;
					GameCanvas.petAction = 0;
					GameCanvas.selection = GameCanvas.popInt();
					game.exitMiniGame((byte) 11);
					break;
				case 3:
					// After the 10-tick hit reaction, the next target is set up.
					nextTarget();
					break;
				case 4:
					// Falls through into default with no effect; gaugeCursorX moves by -gaugeCursorSpeed, so
					// each pass shifts it by the value set from growthStage in sub-state 0.
					gaugeCursorX += gaugeCursorSpeed * -1;
					setState((byte) 1);
				default:
					break;
				}
			}

			break;

		case 23:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0) {
					setState((byte) 1);
				}

				break;

			case 1:

				// The play timer loops from 100 down; paintStripes takes its dash phase from it.
				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 100;

				if (hitCooldown > 0)
					hitCooldown--;

				// Miss feedback (hitMode 2) counts down and clears hitMask each tick, while hit
				// feedback keeps its timer, so the hit text stays up as long as the anchor remains
				// on the lane.
				if (feedbackTimer > 0 && hitMode == 2) {
					feedbackTimer--;
					hitMask = 0;
				}
				break;
			case 2:
				// The test is == 0, so the exit after the 20-tick win screen fires exactly once.
				if (--GameCanvas.stateTimer == 0) {
					GameCanvas.selection = GameCanvas.popInt();
					game.exitMiniGame((byte) 11);
				}
				break;
			default:
				break;
			}
			break;
		case 24:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0)
					setState((byte) 1);

				break;
			case 1:

				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 100;

				// For state 24, update is driven from here, and only while aiming and before the
				// shot.
				if (!shotFired)
					update();
				break;

			case 2:

				// After firing, 25 ticks: at 10 the outcome is decided (finished leads to the win
				// sub-state 3, otherwise a sound), and at expiry aiming resumes.
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);

				} else if (GameCanvas.stateTimer == 10)
					if (finished)
						setState((byte) 3);
					else if (GameCanvas.musicEnabled)
						game.playSound((byte) 10, false);

				break;

			case 3:

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					GameCanvas.selection = GameCanvas.popInt();
					game.exitMiniGame((byte) 11);
				}

				break;

			}
			break;
		case 25:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0) {
					// The looping sound starts together with play.
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 2, true);

					setState((byte) 1);
				}

				break;

			case 1:

				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 100;

				break;

			case 2:

				// The win screen lasts 20 ticks, then petCondition is reset and the game exits;
				// tick 10 plays a sound.
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					GameCanvas.petCondition = 0;
					GameCanvas.selection = GameCanvas.popInt();
					game.exitMiniGame((byte) 11);
				} else if (GameCanvas.stateTimer == 10 && GameCanvas.musicEnabled)
					game.playSound((byte) 11, false);

				break;

			case 3:

				// Miss reaction: at tick 16 the pet shifts 10 pixels left and the cursor is placed
				// beside it; at expiry setPetPosition gets anchorX + 20 and play resumes.
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.setPetPosition(GameCanvas.anchorX + 20, GameCanvas.anchorY);
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				} else if (GameCanvas.stateTimer == 16) {
					GameCanvas.setPetPosition(GameCanvas.anchorX - 10, GameCanvas.anchorY);
					cursorX = GameCanvas.anchorX - 6;
					cursorY = GameCanvas.anchorY + 10;
				}

				break;

			case 4:

				// Hit reaction, tested with == 0 so it acts once: the fifth hit wins, otherwise
				// play resumes. At tick 18 the cursor is moved to the pet's mid-height.
				if (--GameCanvas.stateTimer == 0) {
					if (landedCount == 5)
						setState((byte) 2);
					else
						setState((byte) 1);
				} else if (GameCanvas.stateTimer == 18) {
					cursorX = GameCanvas.anchorX + 4;
					cursorY = GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm] / 2;
				}

				break;
			}
			break;
		case 30:
			// The intro waits 20 ticks; during play tick does nothing, since update drives the
			// maze.
			if (GameCanvas.screenState == 0) {
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				}
			} else if (GameCanvas.screenState == 2 && GameCanvas.stateTimer == 0) {

				// Sub-state 2 holds stateTimer at 1 until the confirm key zeroes it; then fullness
				// changes by Catalog.vitalityCost and the maze arrays are released before exit.
				GameCanvas.addFullness(Catalog.vitalityCost);
				GameCanvas.selection = GameCanvas.popInt();

				maze = null;
				carveStack = null;
				pathStack = null;
				System.gc();
				game.exitMiniGame((byte) 21);

			}
			break;
		case 31:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0)
					setState((byte) 1);

				break;

			case 1:

				// The play timer reloads at exactly 0; hit and miss feedback counts down alongside
				// it.
				if (--GameCanvas.stateTimer == 0)
					GameCanvas.stateTimer = 100;

				if (feedbackTimer > 0)
					feedbackTimer--;
				break;

			case 2:

				// Sub-state 2 (the score table) waits for confirm to zero stateTimer, then shows
				// the satisfaction screen 3, which waits again before leaving.
				if (GameCanvas.stateTimer == 0)
					setState((byte) 3);
				break;

			case 3:
				if (GameCanvas.stateTimer == 0) {

					GameCanvas.addFullness(Catalog.vitalityCost);
					GameCanvas.selection = GameCanvas.popInt();
					game.exitMiniGame((byte) 21);
				}
				break;
			}
			break;
		case 32:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0)
					setState((byte) 1);
				break;

			case 1:

				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 99;

				// Key feedback lasts 8 ticks; when it runs out the grade is cleared, which also
				// releases the anchor freeze in moveAnchor, and finished drops so the normal pose
				// returns.
				if (leftKeyTimer > 0 && --leftKeyTimer == 0) {
					leftGrade = 0;
					finished = false;
				}

				if (rightKeyTimer > 0)
					if (--rightKeyTimer == 0) {
						rightGrade = 0;
						finished = false;
					}

				if (clickDelay > 0)
					clickDelay--;

				if (comboTimer > 0)
					comboTimer--;

				// turnTimer cycles back to 100 once started and never stays at zero.
				if (turnTimer > 0)
					if (--turnTimer == 0)
						turnTimer = 100;
				break;

			case 2:

				// The score table waits for confirm, then stops the music and shows the
				// satisfaction screen.
				if (GameCanvas.stateTimer != 0)
					break;

				game.stopSound();
				setState((byte) 3);
				break;
			case 3:
				if (GameCanvas.stateTimer == 0) {
					GameCanvas.addFullness(Catalog.vitalityCost);
					GameCanvas.selection = GameCanvas.popInt();
					game.exitMiniGame((byte) 21);
				}
				break;
			}
			break;
		case 33:

			// In state 33 the timer only counts down to 0 and stays there; the key handler moves
			// between sub-states.
			if (--GameCanvas.stateTimer < 0)
				GameCanvas.stateTimer = 0;

			break;

		case 34:
			switch (GameCanvas.screenState) {
			case 0:
				// With fewer than 10 dollars the screen leaves through sub-state 8 before its
				// timer is counted down.
				if (GameCanvas.money < 10) {
					setState((byte) 8);
					break;
				}

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				}

				break;

			case 6:
				// Prompts keep stateTimer at 1 from setState until the confirm key zeroes it, so
				// this branch waits for the player.
				if (GameCanvas.stateTimer == 0) {
					if (promptChoice == 0) {
						// Choice 0 saves: the cells are copied into saveBuffer and staged as a
						// single picture with the player's name data before saveStore.save runs.
						System.arraycopy(cells, 0, saveBuffer, 0, cells.length);
						GameCanvas.levelCounts = new int[1];
						GameCanvas.levelCounts[0] = GameCanvas.imageCount;
						GameCanvas.pictureAuthors = new String[1];
						GameCanvas.pictureAuthors[0] = GameCanvas.accountNickname;
						GameCanvas.pictureGenders = new char[1];
						GameCanvas.pictureGenders[0] = GameCanvas.gender;
						GameCanvas.pictureNames = new String[1];
						GameCanvas.pictureNames[0] = game.getNameText();
						GameCanvas.pictureCells = new byte[1][];
						// pictureCells[0] refers to the live cells array, not to a copy; both
						// names point at one array.
						GameCanvas.pictureCells[0] = cells;
						GameCanvas.pictureStaged = 1;
						pictureFramed = true;
						GameCanvas.saveStore.save();
						// Saving costs 10 dollars, clamped at zero; sub-state 0 of this screen
						// jumps straight to 8 when fewer than 10 remain.
						GameCanvas.money -= 10;
						if (GameCanvas.money < 0)
							GameCanvas.money = 0;
						// After saving, the money is reduced and GameCanvas.cooldown is set to 600
						// before the confirmation screen 9.
						GameCanvas.cooldown = 600;
						setState((byte) 9);
					} else if (promptChoice == 1) {
						setState((byte) 3);
					}
				}
				break;
			case 7:
				if (GameCanvas.stateTimer == 0) {
					// promptChoice picks the branch: 0 reloads the cells first, and 1 goes straight
					// to sub-state 4.
					GameCanvas.stateTimer = 0;
					if (promptChoice == 0) {
						loadCells();
						GameCanvas.busy = false;
						setState((byte) 4);
						break;
					}
					if (promptChoice == 1) {
						setState((byte) 4);
						break;
					}
				}
				break;
			case 8:
			case 9:
				// Locked (8) and saved (9) messages wait for confirm, then drop the cells and
				// leave.
				if (GameCanvas.stateTimer == 0) {
					cells = null;
					GameCanvas.selection = GameCanvas.popInt();
					game.exitMiniGame((byte) 21);
				}
				break;
			}
			break;

		default:
			break;
		}

		return;
	}

	// Enters the given sub-state of the current screen.
	final void setState(byte newScreenState) {

		// Enters sub-state newScreenState of the active game. Most cases place the pet, set timers
		// and rewards, then store screenState and clear busy so the next paint redraws in full.
		switch (GameCanvas.state) {
		case 20:

			// Every state-20 sub-state re-places the pet and recomputes lastY from the new anchor.
			GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.floorY + 15);
			lastY = GameCanvas.anchorY + 18;

			switch (newScreenState) {
			case 0:
				// A new round: 10-tick intro, ball at leftEdge, score 0, fresh permutation and
				// answer, and no pick.
				GameCanvas.stateTimer = 10;
				markerX = GameCanvas.leftEdge;
				score = 0;
				shuffleOrder();
				chosenSlot = -1;
				break;

			case 1:
				GameCanvas.busy = false;
				break;

			case 2:
				GameCanvas.busy = false;

				// Score bands pick the reaction variant and sound: 90 and 100 give 0, 70 and 80
				// give 1, 50 and 60 give 2, 30 and 40 give 3, 10 and 20 give 4.
				if (score >= 90) {
					variant = 0;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 9, false);
				} else if (score >= 70) {
					variant = 1;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				} else if (score >= 50) {
					variant = 2;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				} else if (score >= 30) {
					variant = 3;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				} else if (score > 0) {
					variant = 4;
					game.stopSound();
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				}
				GameCanvas.stateTimer = 30;
				break;

			case 3:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 7, false);

				// A wrong slot (3) and a press with no slot (4) both score 0 and show their
				// reaction for 10 ticks.
				score = 0;
				GameCanvas.stateTimer = 10;
				break;

			case 4:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 7, false);

				score = 0;
				GameCanvas.stateTimer = 10;
				break;

			// Sub-state 5 is the full-pet message; it restarts the sound and leaves after 10
			// ticks.
			case 5:
				if (GameCanvas.musicEnabled) {
					game.stopSound();
					game.playSound((byte) 12, false);
				}
				GameCanvas.stateTimer = 10;
				break;
			}

			GameCanvas.busy = false;
			GameCanvas.screenState = newScreenState;

			break;

		case 22:

			// Any pending key is discarded on every state-22 change, so a press made during a
			// reaction does not stop the next sweep.
			GameCanvas.keyCode = 0;
			GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.floorY + 5);

			switch (newScreenState) {
			case 0:
				GameCanvas.stateTimer = 20;

				GameCanvas.droppingsPlaced = false;
				// droppingCount must be at least 1, or the index into slotX is -1; slotX holds 50
				// entries.
				index = GameCanvas.droppingCount - 1;
				gaugeCursorX = slotX[index];
				// aimX is rolled within 7 pixels of the target so the stop point differs per
				// target, and the speed grows with growthStage: 2, 3 or 4 pixels per frame.
				aimX = gaugeCursorX + RandomUtil.nextInt(-7, 7);
				gaugeCursorSpeed = GameCanvas.growthStage + 2;

				GameCanvas.soundOn = false;
				break;

			case 2:
				GameCanvas.stateTimer = 30;

				break;

			case 3:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 24, false);

				// A hit adds Catalog.shotMood to health at once, before the reaction plays.
				GameCanvas.addHealth(Catalog.shotMood);

				GameCanvas.stateTimer = 10;
				variant = (byte) RandomUtil.nextInt(0, 4);
				break;
			case 4:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 7, false);

				GameCanvas.stateTimer = 18;
				variant = (byte) RandomUtil.nextInt(0, 4);
				break;
			}

			GameCanvas.screenState = newScreenState;
			GameCanvas.busy = false;
			break;
		case 23:

			hitMask = 0;
			GameCanvas.keyCode = 0;
			switch (newScreenState) {
			case 0:
				GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.screenHeight - 40);

				GameCanvas.stateTimer = 0;
				lastHitMode = 2;
				hitMode = 2;
				// Screen width is stored in iconX and a floorY-derived value in barX; the names
				// look swapped, so keep the pairing as it is.
				iconX = (short) (GameCanvas.screenWidth - 25);
				iconY = (short) (GameCanvas.floorY - 12);

				GameCanvas.stateTimer = 10;
				break;
			case 1:

				GameCanvas.stateTimer = 100;
				break;
			case 2:

				GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.screenHeight - 40);

				// Winning the lane game grants 100 health and shows the win screen for 20 ticks.
				GameCanvas.addHealth(100);
				GameCanvas.stateTimer = 20;
				break;
			}
			GameCanvas.screenState = newScreenState;
			GameCanvas.busy = false;
			break;

		case 24:
			// State 24 keeps the pet 32 pixels below the field centre in every sub-state.
			GameCanvas.setPetPosition(centerX, centerY + 32);

			switch (newScreenState) {
			case 0:
				// The orbit centre starts at a random point within 40 pixels of the field centre;
				// updateOrbit then places the crosshair from it.
				orbitX = (short) RandomUtil.nextInt(centerX - 40, centerX + 40);
				orbitY = (short) RandomUtil.nextInt(centerY - 40, centerY + 40);
				updateOrbit();
				GameCanvas.stateTimer = 10;

				break;
			case 1:
				GameCanvas.stateTimer = 0;
				break;
			case 2:

				game.vibrate(100);

				// judgeHits runs at the moment of firing and sets finished from the frozen
				// crosshair position.
				judgeHits();

				variant = (byte) RandomUtil.nextInt(0, 4);

				GameCanvas.stateTimer = 25;
				shotX = (short) (crosshairX + 5);
				shotY = (short) (crosshairY - 4);

				break;
			case 3:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 9, false);

				// The state-24 win clears petCondition and sets petHealth to 0.
				GameCanvas.petCondition = 0;
				GameCanvas.petHealth = 0;
				GameCanvas.stateTimer = 20;
				break;
			}
			GameCanvas.busy = false;
			GameCanvas.screenState = newScreenState;
			break;

		case 25:

			hitMask = 0;
			GameCanvas.keyCode = 0;
			GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.floorY + 10);

			switch (newScreenState) {
			case 0:
				GameCanvas.busy = false;
				GameCanvas.stateTimer = 0;
				hitMode = 2;
				hitArmed = true;
				landedCount = 0;

				// The dial starts at 0, so the first advanceDial wraps it to 35 and raises
				// hitArmed.
				angleIndex = 0;

				GameCanvas.stateTimer = 10;

				break;
			case 1:
				GameCanvas.stateTimer = 0;
				break;
			case 2:
				GameCanvas.busy = false;
				GameCanvas.addHealth(Catalog.angerWinMood);

				GameCanvas.stateTimer = 20;
				break;
			case 3:

				variant = (byte) RandomUtil.nextInt(0, 4);

				GameCanvas.stateTimer = 20;
				cursorX = GameCanvas.anchorX + 15;
				cursorY = GameCanvas.anchorY - 10;
				break;

			case 4:
				GameCanvas.busy = false;
				// A hit is counted and the dial is set to 18 for the reaction frames.
				landedCount++;
				GameCanvas.stateTimer = 20;
				angleIndex = 18;
				variant = (byte) RandomUtil.nextInt(0, 4);

				cursorX = GameCanvas.anchorX + 20 + 6;
				cursorY = GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm] + 24;

				break;
			}

			GameCanvas.screenState = newScreenState;
			break;
		case 30:
			GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.centerY + 20);

			switch (newScreenState) {
			case 0:

				ScreenPainter.resetBounds();
				reachedExit = false;
				// Maze of size 20: setupBoard clears and walls the grid, carveMaze cuts the
				// passages, and traceWall walks from the start to the exit recording the
				// opponent's route; carveStack is then released.
				setupBoard(20);
				carveMaze();
				traceWall((byte) 2);

				carveStack = null;
				System.gc();

				GameCanvas.stateTimer = 20;
				break;

			case 2:
				// Clearing currentSound keeps a later resume from restarting the maze music.
				game.currentSound = -1;
				ScreenPainter.resetBounds();
				GameCanvas.stateTimer = 1;
				done = true;

				if (reachedExit) {
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 9, false);
				} else if (GameCanvas.musicEnabled)
					game.playSound((byte) 10, false);

				break;
			}

			GameCanvas.busy = false;
			GameCanvas.screenState = newScreenState;

			break;

		case 31:

			hitMask = 0;
			GameCanvas.keyCode = 0;
			GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.centerY + 30);

			switch (newScreenState) {
			case 0:

				GameCanvas.stateTimer = 0;
				facing = -1;
				// pickSong loads the notes and sets notesLeft, so a round always starts with a
				// fresh song.
				pickSong();
				satisfaction = 0;
				streak = 0;
				landedCount = 0;
				bestStreak = 0;
				bellLane = 1;
				GameCanvas.stateTimer = 10;
				GameCanvas.busy = false;
				break;

			case 1:
				GameCanvas.stateTimer = 100;
				break;

			case 2:

				// The score uses songNotes.length, so notes not caught count as misses whether or
				// not they were spawned.
				game.currentSound = -1;
				game.stopSound();

				// Five points per landed item, minus two per missed item, plus the best streak;
				// e.g. 8 of 10 landed with a best streak of 3 gives 40 - 4 + 3 = 39. songNotes
				// must be non-null here, or this throws.
				satisfaction = landedCount * 5 + (songNotes.length - landedCount) * -2 + bestStreak;
				done = true;
				GameCanvas.stateTimer = 1;
				break;
			case 3:

				game.currentSound = -1;
				// The satisfaction points become health and are recorded; the sign of the total
				// picks the sound.
				GameCanvas.addHealth(satisfaction);
				Catalog.record(satisfaction);
				if (GameCanvas.musicEnabled)
					game.playSound(satisfaction < 0 ? (byte) 7 : (byte) 9, false);

				done = true;
				GameCanvas.stateTimer = 1;
				break;
			}

			GameCanvas.screenState = newScreenState;
			GameCanvas.busy = false;
			break;

		case 32:
			GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.centerY + 30);

			switch (newScreenState) {
			case 0:
				game.stopSound();
				leftCount = 0;
				rightCount = 0;
				leftHeadY = rightHeadY = arrowY;
				leftKeyTimer = 0;
				rightKeyTimer = 0;
				clickDelay = 0;
				streak = 0;
				bestStreak = 0;
				satisfaction = 0;
				bestStreak = 0;
				landedCount = 0;
				GameCanvas.stateTimer = 10;

				// The anchor starts moving 2 pixels per frame in a random direction.
				direction = (byte) (RandomUtil.nextInt(0, 1) == 0 ? 2 : -2);
				// Fifty arrows per round; spawnArrow decrements this even when a lane queue is
				// full.
				arrowsLeft = 50;
				break;

			case 1:
				GameCanvas.stateTimer = 0;
				break;

			case 2:
				game.currentSound = -1;
				// The best combo is added once to the points as the round ends.
				satisfaction += bestStreak;

				done = true;
				GameCanvas.stateTimer = 1;
				break;
			case 3:

				game.currentSound = -1;
				done = true;
				GameCanvas.stateTimer = 1;
				GameCanvas.addHealth(satisfaction);
				Catalog.record(satisfaction);
				if (GameCanvas.musicEnabled)
					game.playSound(satisfaction < 0 ? (byte) 7 : (byte) 9, false);
				break;
			}

			GameCanvas.busy = false;
			GameCanvas.screenState = newScreenState;
			break;

		case 33:

			GameCanvas.keyCode = 0;

			switch (newScreenState) {
			case 0:
				done = true;
				GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.centerY + 10);
				petalCount = 0;
				// petalLimit (1 to 4) is the number of extra throws; its parity picks the answer
				// text and sound in sub-state 2.
				petalLimit = RandomUtil.nextInt(1, 4);

				break;
			case 1:
				GameCanvas.busy = false;
				// During the throws the pet stands at x 50 on the bottom row, and the petal starts
				// 35 above the centre.
				GameCanvas.setPetPosition(50, GameCanvas.screenHeight - 1);

				petalX = GameCanvas.centerX;
				petalY = GameCanvas.centerY - 35;

				GameCanvas.stateTimer = 30;
				GameCanvas.keyCode = 0;
				break;

			case 2:
				game.currentSound = -1;

				// Even petalLimit plays sound 9 and odd plays 23, matching choices[0] and
				// choices[1] in paintScreen.
				if (petalLimit % 2 == 0) {
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 9, false);
				} else if (GameCanvas.musicEnabled)
					game.playSound((byte) 23, false);

				GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.centerY + 10);

				// The anchor as it stands after setPetPosition is saved into prevX and prevY.
				GameCanvas.prevX = GameCanvas.anchorX;
				GameCanvas.prevY = GameCanvas.anchorY;
				break;

			case 3:
				game.currentSound = -1;
				// Reaching sub-state 3 pays Catalog.flowerDollars.
				GameCanvas.addMoney(Catalog.flowerDollars);
				GameCanvas.stateTimer = 20;
				if (GameCanvas.musicEnabled)
					game.playSound((byte) 9, false);
				break;
			case 4:

				done = true;
				GameCanvas.stateTimer = 1;
				break;
			}
			GameCanvas.screenState = newScreenState;
			GameCanvas.busy = false;
			break;

		case 34:
			GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.floorY + 5);

			switch (newScreenState) {
			case 0:
				// comboStep -1 differs from every colour 0..8, so paintColorSwatch fills the
				// swatch on each paint.
				comboStep = -1;
				GameCanvas.busy = false;
				GameCanvas.stateTimer = 1;
				break;
			case 1:
				GameCanvas.busy = false;
				break;
			case 2:
				GameCanvas.busy = false;

				break;
			case 3:
				// The button sub-states set buttonFocus so paintButtons draws them as focused.
				GameCanvas.buttonFocus = true;

				GameCanvas.busy = false;

				break;
			case 4:

				GameCanvas.buttonFocus = true;
				GameCanvas.busy = false;
				break;
			case 6:
				promptChoice = 0;
				GameCanvas.stateTimer = 1;
				GameCanvas.buttonFocus = true;
				break;
			// Sub-states 6 to 9 each arm a one-tick timer and set promptChoice, which tick() reads
			// to pick the next step.
			case 7:
				promptChoice = 1;
				GameCanvas.stateTimer = 1;
				GameCanvas.buttonFocus = true;
				break;
			case 8:

				GameCanvas.stateTimer = 1;
				promptChoice = 0;
				GameCanvas.buttonFocus = true;
				break;

			case 9:
				// Reaching the saved message grants and records Catalog.saveMood.
				GameCanvas.addHealth(Catalog.saveMood);
				Catalog.record(Catalog.saveMood);

				GameCanvas.stateTimer = 1;
				promptChoice = 0;
				GameCanvas.buttonFocus = true;
				break;
			}
			GameCanvas.screenState = newScreenState;

			GameCanvas.busy = false;
			break;
		}

	}

    // Sets the difficulty parameters of the current mini-game for the given level index.
    private void setLevelParams(byte difficultyLevel) {
        // Sets the difficulty fields for the active game from a level index 0..2; other values
        // leave the fields as they were, except in state 24.
        switch (GameCanvas.state) {
            default:
                break;
            // Lane game: level 0 starts at 5 pixels per frame with rerolls to 1..2 every 30 frames
            // and a reversal chance every 50; level 2 starts at 7 with 1..4 every 15 and reversals
            // every 25.
            case 23:
                switch (difficultyLevel) {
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
            // Meal game: the ball travels 5, 8 or 18 pixels per updateMeal call.
            case 20:
                switch (difficultyLevel) {
                    case 0:
                        markerSteps = 5;
                        return;
                    case 1:
                        markerSteps = 8;
                        return;
                    case 2:
                        markerSteps = 18;
                        return;
                    default:
                        return;
                }
            // Dial game: range 2, 3 or 4 sets both the sub-steps per frame and the half-width of
            // the hit window.
            case 25:
                switch (difficultyLevel) {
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
                switch (difficultyLevel) {
                    case 0:
                        orbitRadius = 13;
                        break;
                    case 1:
                        orbitRadius = 15;
                        break;
                    case 2:
                        orbitRadius = 17;
                        break;
                }
                // driftTimer is indexed by difficultyLevel directly, so difficultyLevel must be 0 to 2 here or driftPeriods
                // throws; the inner switch has no default, so any other index leaves orbitRadius
                // unchanged before reaching this line.
                driftTimer = driftPeriods[difficultyLevel];
                return;
            case 30:
                // This case selects by GameCanvas.growthStage rather than difficultyLevel, so the passed level index
                // has no effect for state 30; only hintLength changes with the mode while hintPeriod
                // stays 7.
                switch (GameCanvas.growthStage) {
                    case 0:
                        hintPeriod = 7;
                        hintLength = 2;
                        return;
                    case 1:
                        hintPeriod = 7;
                        hintLength = 3;
                        return;
                    case 2:
                        hintPeriod = 7;
                        hintLength = 4;
                        return;
                    default:
                        return;
                }
            // Dance: faster arrows and shorter spawn gaps at higher levels.
            case 32:
                switch (difficultyLevel) {
                    case 0:
                        arrowSpeed = 4;
                        spawnInterval = 7;
                        return;
                    case 1:
                        arrowSpeed = 5;
                        spawnInterval = 6;
                        return;
                    case 2:
                        arrowSpeed = 6;
                        spawnInterval = 5;
                        return;
                    default:
                        return;
                }
            // Song: notes move 6, 8 or 11 pixels per frame, and noteInterval is 4, 2 or 1 calls
            // between spawn attempts.
            case 31:
                switch (difficultyLevel) {
                    case 0:
                        noteSpeed = 6;
                        noteInterval = 4;
                        return;
                    case 1:
                        noteSpeed = 8;
                        noteInterval = 2;
                        return;
                    case 2:
                        noteSpeed = 11;
                        noteInterval = 1;
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Draws a four-pixel-tall band from y - 1 to y + 2, one colour per row, giving the bar a
     * shaded look.
     */
    private static void drawShadedLine(Graphics graphics, int x1, int y1, int x2, int y2) {
        ScreenPainter.drawColoredLine(graphics, x1, y1 - 1, x2, y2 - 1, 4802901);
        ScreenPainter.drawColoredLine(graphics, x1, y1, x2, y2, 11974314);
        ScreenPainter.drawColoredLine(graphics, x1, y1 + 1, x2, y2 + 1, 7171413);
        ScreenPainter.drawColoredLine(graphics, x1, y1 + 2, x2, y2 + 2, 0);
    }

    /**
     * Paints the static backdrop of the active game into the given graphics, normally the
     * offscreen buffer on a game's first frame; states not listed draw nothing.
     */
    private void drawStage(Graphics graphics) {
        int j;
        int i;
        int horizon;
        switch (GameCanvas.state) {
            default:
                return;
            case 22:
                ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.floorY, 7199743);
                // The horizontal grid lines run upward from 7 pixels above floorY so they stay
                // clear of the 7 pixel strip drawn at floorY - 6.
                for (i = GameCanvas.floorY - 7; i >= 0; i -= 12) {
                    ScreenPainter.drawColoredLine(graphics, 0, i, GameCanvas.screenWidth, i, 9633791);
                }
                for (i = 0; i < GameCanvas.screenWidth; i += 12) {
                    ScreenPainter.drawColoredLine(graphics, i, 0, i, GameCanvas.floorY - 7, 9633791);
                }
                // frameSlots shapes are stamped every 60 pixels from x 10, 50 pixels above the
                // floor.
                for (i = 10; i < GameCanvas.screenWidth; i += 60) {
                    ScreenPainter.drawCommandList(graphics, i, GameCanvas.floorY - 50, frameSlots);
                }
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.floorY, 16777215);
                GameCanvas.drawTiledGrid(graphics, -1, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.floorY, 22, 11, (byte) 1);
                // Drawn after the tiles so this strip sits on top of the grid's bottom edge at
                // floorY - 6 to floorY.
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 6, GameCanvas.screenWidth, 7, 7321599);
                GameCanvas.drawIconLeft(graphics, 0, 0);
                return;
            case 23:
                ScreenPainter.resetClip(graphics);
                ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.floorY, 7199743);
                for (i = GameCanvas.floorY - 7; i >= 0; i -= 12) {
                    ScreenPainter.drawColoredLine(graphics, 0, i, GameCanvas.screenWidth, i, 9633791);
                }
                for (i = 0; i < GameCanvas.screenWidth; i += 12) {
                    ScreenPainter.drawColoredLine(graphics, i, 0, i, GameCanvas.floorY - 7, 9633791);
                }
                // Each lane gets its head image, a 3x14 pipe outline with a highlight line, and a
                // lower image at bottomY + 13.
                for (i = 0; i < lanes.length; i++) {
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.bathGameImages[0], lanes[i], bottomY, 36);
                    ScreenPainter.drawColoredRectOutline(graphics, 11 + lanes[i], bottomY, 3, 14, 26784);
                    ScreenPainter.drawColoredLine(graphics, 12 + lanes[i], bottomY, 12 + lanes[i], bottomY + 13, 11908863);
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.bathGameImages[1], 6 + lanes[i], bottomY + 13, 20);
                }
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.floorY, 16777215);
                GameCanvas.drawTiledGrid(graphics, -1, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.floorY, 22, 11, (byte) 1);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 6, GameCanvas.screenWidth, 7, 7321599);
                ScreenPainter.drawCommandList(graphics, GameCanvas.screenWidth - 51, GameCanvas.floorY - 17, icons);
                GameCanvas.drawIconLeft(graphics, 0, 0);
                return;
            case 24:
                // State 24: a plain wall, a 30-pixel band above the floor strip, then a grid of
                // 12-pixel tiles below floorY.
                ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.floorY - 5 - 30, 16777215);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 5 - 30, GameCanvas.screenWidth, 30, 13687039);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY - 5, GameCanvas.screenWidth, GameCanvas.floorY - 5, 16777215);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 4, GameCanvas.screenWidth, 4, 11581439);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.floorY, 4221088);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY + 1, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.floorY, 11589887);
                for (i = 0; i < GameCanvas.screenWidth; i += 12) {
                    ScreenPainter.drawColoredLine(graphics, i, GameCanvas.floorY + 1, i, GameCanvas.screenHeight, 14417919);
                }
                for (i = GameCanvas.floorY + 1; i < GameCanvas.screenHeight; i += 12) {
                    ScreenPainter.drawColoredLine(graphics, 0, i, GameCanvas.screenWidth, i, 14417919);
                }
                break;
            case 25:
                // State 25: four nested vertical bands narrowing toward centerX (100, 60, 40 and
                // 30 wide) over a plain base colour.
                ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.floorY, 4802901);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX - 50, 0, 100, GameCanvas.floorY, 4812117);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX - 30, 0, 60, GameCanvas.floorY, 4812202);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX - 20, 0, 40, GameCanvas.floorY, 7171498);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX - 15, 0, 30, GameCanvas.floorY, 7180970);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.floorY, 0);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY + 1, GameCanvas.screenWidth, GameCanvas.floorY + 1, 11581344);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY + 2, GameCanvas.screenWidth, 28, 7311520);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY + 30, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.floorY + 30), 9605802);
                // Five bands, 10 pixels apart, from 60 pixels above floorY down to floorY - 20.
                for (i = 0; i < 50; i += 10) {
                    drawShadedLine(graphics, -1, GameCanvas.floorY - 60 + i, GameCanvas.screenWidth, GameCanvas.floorY - 60 + i);
                }
                // Clouds and the dial face come next; the dial hand itself is drawn each frame by
                // paintDialHand.
                ScreenPainter.drawCommandListWithColors(graphics, 0, -8, GameCanvas.cloudShapes, GameCanvas.cloudColors);
                ScreenPainter.drawImageSafe(graphics, GameCanvas.angerImages[6], dialX, dialY, 3);
                this.paintSprites(graphics);
                // Five empty slot icons; paintCount covers one of them per landed hit.
                for (i = 0; i < 5; i++) {
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.angerImages[0], boardOffsetX + slotSpacing * i, GameCanvas.screenHeight - 5 - 8, 36);
                }
                return;
            case 31:
                ScreenPainter.resetClip(graphics);
                i = 0;
                // The horizon is one third of the way down the play area; the fields below it are
                // sized from this value and floorY.
                horizon = GameCanvas.floorY / 3;
                ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, horizon, 7162367);
                ScreenPainter.fillColoredRect(graphics, 0, horizon, GameCanvas.screenWidth, 1, 37631);
                ScreenPainter.fillColoredRect(graphics, 0, horizon + 1, GameCanvas.screenWidth, 2, 9568426);
                ScreenPainter.fillColoredRect(graphics, 0, horizon + 3, GameCanvas.screenWidth, GameCanvas.floorY - 9 - (horizon + 3), 14352554);
                // Pairs of 2-pixel stripes every 10 pixels from x -2 across the field.
                for (j = -2; j < GameCanvas.screenWidth; j += 10) {
                    ScreenPainter.fillColoredRect(graphics, j, horizon + 3, 2, GameCanvas.floorY - 9 - (horizon + 3), 16730016);
                    ScreenPainter.fillColoredRect(graphics, j + 3, horizon + 3, 2, GameCanvas.floorY - 9 - (horizon + 3), 16730016);
                }
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 9, GameCanvas.screenWidth, 1, 0);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 8, GameCanvas.screenWidth, 1, 55456);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 7, GameCanvas.screenWidth, 6, 18336);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 1, GameCanvas.screenWidth, 1, 0);
                // Below floorY three bands take 1/8, 1/7 and the rest of the remaining height.
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY, GameCanvas.screenWidth, (GameCanvas.screenHeight - GameCanvas.floorY) / 8, 11927807);
                int bandY = GameCanvas.floorY + (GameCanvas.screenHeight - GameCanvas.floorY) / 8;
                ScreenPainter.fillColoredRect(graphics, 0, bandY, GameCanvas.screenWidth, (GameCanvas.screenHeight - GameCanvas.floorY) / 7, 11937023);
                int lowerY = bandY + (GameCanvas.screenHeight - GameCanvas.floorY) / 7;
                ScreenPainter.fillColoredRect(graphics, 0, lowerY, GameCanvas.screenWidth, GameCanvas.screenHeight - lowerY, 11946495);
                // A vertical path starting at centerX / 2, about centerX wide, edged on both sides
                // by 1- and 3-pixel strips.
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX / 2, GameCanvas.floorY, 1, GameCanvas.screenHeight - GameCanvas.floorY, 37461);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX / 2 + 1, GameCanvas.floorY, 3, GameCanvas.screenHeight - GameCanvas.floorY, 7199488);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX / 2 + 4, GameCanvas.floorY, 1, GameCanvas.screenHeight - GameCanvas.floorY, 37461);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX / 2 + 5, GameCanvas.floorY, GameCanvas.centerX - 10, GameCanvas.screenHeight - GameCanvas.floorY, 14352469);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX / 2 + GameCanvas.centerX - 5, GameCanvas.floorY, 1, GameCanvas.screenHeight - GameCanvas.floorY, 37461);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX / 2 + GameCanvas.centerX - 4, GameCanvas.floorY, 3, GameCanvas.screenHeight - GameCanvas.floorY, 7199488);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX / 2 + GameCanvas.centerX - 1, GameCanvas.floorY, 1, GameCanvas.screenHeight - GameCanvas.floorY, 37461);
                paintBackdrop(graphics);
                GameCanvas.drawIconLeft(graphics, 0, 0);
                return;
            case 20:
                // GameCanvas.nightMode switches between the two shape sets and, below, between the two colour
                // schemes for every brick and button.
                ScreenPainter.drawCommandListWithColors(graphics, 0, 0, bgLayer, GameCanvas.nightMode ? bgNightColors : bgDayColors);
                // Four rows of two nested-square bricks 12 pixels apart at x 18, then a
                // half-visible column at x -8.
                for (i = 0; i < 4; i++) {
                    int brickX = 18;
                    for (j = 0; j < 2; j++) {
                        ScreenPainter.drawColoredRectOutline(graphics, brickX, GameCanvas.floorY - 54 + i * 13, 13, 14, GameCanvas.nightMode ? 9596160 : 13668352);
                        ScreenPainter.drawColoredRectOutline(graphics, brickX + 1, GameCanvas.floorY - 54 + i * 13 + 1, 11, 12, GameCanvas.nightMode ? 9586944 : 13658112);
                        ScreenPainter.drawColoredRectOutline(graphics, brickX + 2, GameCanvas.floorY - 54 + i * 13 + 2, 9, 10, GameCanvas.nightMode ? 11965098 : 16758527);
                        ScreenPainter.fillColoredRect(graphics, brickX + 3, GameCanvas.floorY - 54 + i * 13 + 3, 8, 9, GameCanvas.nightMode ? 11974314 : 16777215);
                        brickX += 12;
                    }
                }
                for (i = 0; i < 4; i++) {
                    ScreenPainter.drawColoredRectOutline(graphics, -8, GameCanvas.floorY - 54 + i * 13, 13, 14, GameCanvas.nightMode ? 9596160 : 13668352);
                    ScreenPainter.drawColoredRectOutline(graphics, -8 + 1, GameCanvas.floorY - 54 + i * 13 + 1, 11, 12, GameCanvas.nightMode ? 9586944 : 13658112);
                    ScreenPainter.drawColoredRectOutline(graphics, -8 + 2, GameCanvas.floorY - 54 + i * 13 + 2, 9, 10, GameCanvas.nightMode ? 11965098 : 16758527);
                    ScreenPainter.fillColoredRect(graphics, -8 + 3, GameCanvas.floorY - 54 + i * 13 + 3, 8, 9, GameCanvas.nightMode ? 11974314 : 16777215);
                }
                // A 3x3 block of buttons at screenWidth - 40 with a 12-pixel pitch; the bottom row
                // also gets an image under each button.
                int buttonY = GameCanvas.floorY - 60;
                for (i = 0; i < 3; i++) {
                    int buttonX = GameCanvas.screenWidth - 40;
                    for (j = 0; j < 3; j++) {
                        ScreenPainter.fillColoredRect(graphics, buttonX, buttonY, 11, 11, GameCanvas.nightMode ? 0 : 255);
                        ScreenPainter.fillColoredRect(graphics, buttonX + 2, buttonY + 2, 9, 9, GameCanvas.nightMode ? 5197647 : 39423);
                        if (i == 2) {
                            ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[GameCanvas.nightMode ? 25 : 34], buttonX + 5, buttonY + 11, 33);
                        }
                        buttonX += 12;
                    }
                    buttonY += 12;
                }
                // Small four-dot flashes every 10 pixels from x 49, then thin posts every 5 pixels
                // from x 50.
                for (i = 49; i < GameCanvas.screenWidth; i += 10) {
                    drawFlash(graphics, i, GameCanvas.floorY - 21, GameCanvas.nightMode ? 9605632 : 14417664);
                }
                for (i = 50; i < GameCanvas.screenWidth; i += 5) {
                    ScreenPainter.fillColoredRect(graphics, i, GameCanvas.floorY - 17, 1, 16, 11974144);
                }
                ScreenPainter.drawCommandListWithColors(graphics, 0, -8, GameCanvas.cloudShapes, GameCanvas.paleCloudColors);
                // One slot frame per hole, 13 pixels apart from leftEdge + 2, and a larger 22x22
                // frame at leftEdge + 95 for the effect icon.
                for (i = 0; i < holeTypes.length; i++) {
                    drawSlot(graphics, GameCanvas.leftEdge + 2 + i * 13, GameCanvas.screenHeight - 25 - 8, 14, 15);
                }
                drawSlot(graphics, GameCanvas.leftEdge + 95, GameCanvas.screenHeight - 26 - 8, 22, 22);
                return;
            case 32:
                // State 32: horizontal bands down to the floor, a floor drawn with lines
                // converging on floorY, and four small lights at y 31.
                ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, 30, 0);
                ScreenPainter.fillColoredRect(graphics, 0, 30, GameCanvas.screenWidth, 5, 9371729);
                ScreenPainter.fillColoredRect(graphics, 0, 35, GameCanvas.screenWidth, 3, 13631648);
                ScreenPainter.fillColoredRect(graphics, 0, 38, GameCanvas.screenWidth, 1, 0);
                ScreenPainter.fillColoredRect(graphics, 0, 39, GameCanvas.screenWidth, 1, 7152552);
                ScreenPainter.fillColoredRect(graphics, 0, 40, GameCanvas.screenWidth, 1, 11880959);
                ScreenPainter.fillColoredRect(graphics, 0, 41, GameCanvas.screenWidth, GameCanvas.centerY - 10 - 41, 0);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.centerY - 10, GameCanvas.screenWidth, 10, 85);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.centerY, GameCanvas.screenWidth, GameCanvas.floorY - 8 - GameCanvas.centerY, 9301);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 8, GameCanvas.screenWidth, 1, 55456);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 7, GameCanvas.screenWidth, 6, 18336);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY - 1, GameCanvas.screenWidth, 1, 0);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY, GameCanvas.screenWidth, 4, 4793514);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY + 4, GameCanvas.screenWidth, 10, 7292927);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY + 14, GameCanvas.screenWidth, 15, 7292927);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY + 29, GameCanvas.screenWidth, 20, 9587199);
                ScreenPainter.fillColoredRect(graphics, 0, GameCanvas.floorY + 49, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.floorY + 49), 9398527);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY + 4, GameCanvas.screenWidth, GameCanvas.floorY + 4, 13649919);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY + 14, GameCanvas.screenWidth, GameCanvas.floorY + 14, 13649919);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY + 29, GameCanvas.screenWidth, GameCanvas.floorY + 29, 13649919);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY + 49, GameCanvas.screenWidth, GameCanvas.floorY + 49, 13649919);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY + 5, 5, GameCanvas.floorY, 13649919);
                ScreenPainter.drawColoredLine(graphics, 0, GameCanvas.floorY + 25, 20, GameCanvas.floorY, 13649919);
                ScreenPainter.drawColoredLine(graphics, 10, GameCanvas.screenHeight, 35, GameCanvas.floorY, 13649919);
                ScreenPainter.drawColoredLine(graphics, GameCanvas.centerX, GameCanvas.floorY, GameCanvas.centerX, GameCanvas.screenHeight, 13649919);
                ScreenPainter.drawColoredLine(graphics, GameCanvas.screenWidth - 35, GameCanvas.floorY, GameCanvas.screenWidth - 10, GameCanvas.screenHeight, 13649919);
                ScreenPainter.drawColoredLine(graphics, GameCanvas.screenWidth - 20, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.floorY + 25, 13649919);
                ScreenPainter.drawColoredLine(graphics, GameCanvas.screenWidth - 5, GameCanvas.floorY, GameCanvas.screenWidth, GameCanvas.floorY + 4, 13649919);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX - 30, 31, 3, 3, 65280);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX - 10, 31, 3, 3, 65535);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX + 10, 31, 3, 3, 16730623);
                ScreenPainter.fillColoredRect(graphics, GameCanvas.centerX + 30, 31, 3, 3, 16776960);
                ScreenPainter.drawCommandListWithColors(graphics, 0, -8, GameCanvas.cloudShapes, GameCanvas.cloudColors);
                ScreenPainter.drawCommandList(graphics, 0, -8, danceTrack);
                GameCanvas.drawIconLeft(graphics, 0, 0);
                return;
        }
    }

    private void paintDialHand(Graphics graphics) {
        // The end point lies 8 pixels from the bar origin along the direction stored in the two
        // tables at angleIndex; dividing by 100 implies both tables hold values scaled by 100, so
        // an entry of 100 gives the full 8 pixels. angleIndex must stay within both tables.
        ScreenPainter.drawColoredLine(graphics, dialX, dialY, dialX + 8 * GameCanvas.sinTable[angleIndex] / 100, dialY + 8 * GameCanvas.cosTable[angleIndex] / 100, 16777215);
        // Adds a 20x20 box around the pivot to ScreenPainter's bounds.
        ScreenPainter.expandBoundsBy(dialX - 10, dialY - 10, 20, 20);
    }

    /**
     * Draws one icon per landed hit in the state-25 slot row.
     */
    private void paintCount(Graphics graphics) {
        for (int i = 0; i < landedCount; i++) {
            // Icons are spaced slotSpacing apart from boardOffsetX and use the same baseline as the
            // five background slots drawn in state 25, so each landed item covers one slot;
            // landedCount above 5 would draw past them.
            ScreenPainter.drawImageSafe(graphics, GameCanvas.angerImages[1], boardOffsetX + slotSpacing * i, GameCanvas.screenHeight - 5 - 8, 36);
        }
        // The 23 pixel strip ends 8 pixels above the screen bottom, matching the GameCanvas.screenHeight
        // - 5 - 8 anchor of the icons.
        ScreenPainter.expandBoundsBy(0, GameCanvas.screenHeight - 23 - 8, GameCanvas.screenWidth, 23);
    }

    private void paintCursor2(Graphics graphics) {
        ScreenPainter.drawImageSafe(graphics, GameCanvas.angerImages[2], cursorX, cursorY, 36);
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the image sits above the cursor point
        // and the 18x19 bounds box spans the 19 pixels above it.
        ScreenPainter.expandBoundsBy(cursorX, cursorY - 19, 18, 19);
    }

    /**
     * Starts the lane game: rebuilds the three lane positions, applies the level settings and
     * enters sub-state 0; petDirt at entry fixes dirtStep for the whole round.
     */
    final void initLevel() {
        GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.screenHeight - 40);
        // lanes is static, so this replaces the array seen by every instance.
        lanes = new short[3];
        for (byte i = 0; i < 3; i++) {
            lanes[i] = (short) (20 + laneSpacing * i);
        }

        // GameCanvas.growthStage is passed as the level index, so the difficulty for every mini-game
        // follows it; values outside 0 to 2 leave the fields at their previous values, except
        // state 24, which reads driftPeriods with it.
        setLevelParams(GameCanvas.growthStage);
        // Integer division truncates toward zero, so a petDirt of 29 gives -1 and anything from
        // -14 to 14 gives 0.
        dirtStep = -GameCanvas.petDirt / 15;
        setState((byte) 0);
    }

    /**
     * Judges the current frame for states 23, 24, 25 and 31. Only state 25 returns a non-zero code
     * (1 hit, 2 miss); state 24 breaks out of the switch to the crosshair box test at the end.
     */
    private byte judgeHits() {
        switch (GameCanvas.state) {
            case 23: {
                // The anchor counts as off target when it lies more than 20 pixels either side of
                // the current lane centre, lanes[showerLane], so the hit window is 41 pixels wide.
                if (GameCanvas.anchorX < this.lanes[this.showerLane] - 20 || GameCanvas.anchorX > this.lanes[this.showerLane] + 20) {
                    this.hitCooldown = 0;
                    // The previous mode is kept in lastHitMode first, so the miss feedback below
                    // fires only on the switch from mode 1 to mode 2 and not on every frame spent
                    // off target.
                    this.lastHitMode = this.hitMode;
                    this.hitMode = 2;
                    if (this.lastHitMode == 1) {
                        if (GameCanvas.musicEnabled) {
                            this.game.playSound((byte) 10, false);
                        }
                        // RandomUtil.nextInt(0, 4) picks the message variant; paintSprites adds it
                        // to text ids 96 or 101, so those blocks need five entries each.
                        this.variant = (byte)RandomUtil.nextInt(0, 4);
                        this.hitMask = 240;
                        this.feedbackTimer = 15;
                        this.lastHitMode = 2;
                    }
                }
                else if (this.hitCooldown == 0) {
                    if (GameCanvas.musicEnabled) {
                        this.game.playSound((byte) 11, false);
                    }
                    this.variant = (byte)RandomUtil.nextInt(0, 4);
                    this.feedbackTimer = 15;
                    this.hitMask = 15;
                    this.lastHitMode = this.hitMode;
                    this.hitMode = 1;
                    // The counter is credited before updateDirtLevel runs, so the stage sees the new
                    // total.
                    GameCanvas.addDirt(this.dirtStep);
                    this.game.updateDirtLevel();
                    // When petDirt is below 250 after the update, the counter is zeroed and the
                    // screen moves to state 2 with its own sound.
                    if (GameCanvas.petDirt < 250) {
                        GameCanvas.petDirt = 0;
                        if (GameCanvas.musicEnabled) {
                            this.game.playSound((byte) 9, false);
                        }
                        this.setState((byte) 2);
                    }
                    this.hitCooldown = 10;
                }
                break;
            }
            case 24:
                break;
            case 31: {
                // Misses are handled before catches, and only the front note can run off, since
                // notes keep their spawn order.
                if (this.activeCount > 0) {
                    // The front note ran off the screen: count it as missed
                    if (this.itemX[0] > GameCanvas.screenWidth - 5) {
                        // index2 also advances on a miss, so the next hit reads the following
                        // entry in songNotes and the sequence stays aligned with the notes.
                        ++BallShotScreen.noteIndex;
                        this.applyPenalty();
                        this.removeNote(0);
                        this.streak = 0;
                        this.feedbackTimer = 10;
                        this.facing = -1;
                        this.hitMask = 240;
                    }
                    // Only the first four notes, the oldest and rightmost, are tested for a catch.
                    for (int checkCount = Math.min(this.activeCount, 4), i = 0; i < checkCount; ++i) {
                        for (int j = 0; j < this.noteSpeed; ++j) {
                            // A note is caught when the bell's x lies in the span itemX to itemX +
                            // noteSpeed and the note shares the bell's lane. For example, with
                            // bellX at screenWidth - 20 and noteSpeed 3, a note at bellX - 2 is
                            // caught, and a note at bellX + 1 is not.
                            if (this.itemX[i] <= BallShotScreen.bellX && this.itemX[i] + this.noteSpeed >= BallShotScreen.bellX && this.bellLane == this.itemY[i]) {
                                // The j loop tests the same condition up to noteSpeed times, and
                                // break leaves it once the note is caught.
                                this.itemX[i]++;
                                ++this.streak;
                                if (this.streak > this.bestStreak) {
                                    this.bestStreak = this.streak;
                                }
                                ++this.landedCount;
                                this.hitMask = 15;
                                this.feedbackTimer = 10;
                                this.randomizeAnswers();
                                this.facing = (byte)this.bellLane;
                                // removeNote(i) shifts later notes down, so i and checkCount step back
                                // and the following note, now at i, is tested next.
                                this.removeNote(i);
                                --i;
                                --checkCount;
                                if (GameCanvas.musicEnabled) {
                                    // songNotes holds one sound choice per note, 0 to 7, mapped
                                    // to sound ids 15 to 22. Values outside 0 to 7 play nothing.
                                    switch (this.songNotes[BallShotScreen.noteIndex]) {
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
                                ++BallShotScreen.noteIndex;
                                break;
                            }
                        }
                    }
                    // A finished song returns 0 like any other frame; update ends the round when
                    // it sees both counts at 0.
                    if (this.activeCount == 0 && this.notesLeft == 0) {
                        System.currentTimeMillis();
                        return 0;
                    }
                }
                return 0;
            }
            case 25: {
                byte result = 0;
                // Only a press (hitMode 1) is judged; frames without a press return 0.
                if (this.hitMode == 1) {
                    // A press counts as a hit when angleIndex lies within range of 17. For
                    // example, with range 3, values 14 to 20 are hits.
                    if (this.angleIndex >= 17 - this.range && this.angleIndex <= 17 + this.range) {
                        // hitArmed lets a hit be reported only once; a later press in the window
                        // returns 0.
                        if (this.hitArmed) {
                            this.hitArmed = false;
                            result = 1;
                        }
                    }
                    else {
                        result = 2;
                    }
                    this.hitMode = 2;
                }
                return result;
            }
            default:
                return 0;
        }
        // Mark the target as reached once the anchor lies inside the box around the centre
        if (this.crosshairX <= BallShotScreen.centerX + 13 && this.crosshairX >= BallShotScreen.centerX - 13 && this.crosshairY <= BallShotScreen.centerY + 7 && this.crosshairY > BallShotScreen.centerY - 7) {
            this.finished = true;
        }
        return 0;
    }

    /**
     * Draws the lane game: sub-state 0 is the intro with text 94, 2 the win with text 95, and 1
     * play with the bobbing icon, the pet and the falling stripes.
     */
    final void paintBath(final Graphics graphics) {
        switch (GameCanvas.screenState) {
            case 0: {
                if (!GameCanvas.busy) {
                    // The first frame clears the offscreen buffer, draws the stage and status bar
                    // into it, then shows it.
                    ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                    this.drawStage(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.drawFullBackground(graphics);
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
                    ScreenPainter.drawFullBackground(graphics);
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.resetBounds();
                    GameCanvas.busy = true;
                }
                else {
                    ScreenPainter.restoreClip(graphics);
                    ScreenPainter.drawFullBackground(graphics);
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
                    ScreenPainter.drawFullBackground(graphics);
                }
                this.paintIcon(graphics);
                this.paintSprites(graphics);
                this.paintStripes(graphics);
                return;
            }
        }
    }

    /**
     * Draws the pet pose for the active state and sub-state over the background; several cases
     * also draw overlays and grow ScreenPainter's bounds.
     */
    private void paintSprites(final Graphics graphics) {
        switch (GameCanvas.state) {
            case 20: {
                // frameIndex alternates every 3 timer ticks, giving a two-frame animation.
                final int frameIndex = (GameCanvas.stateTimer % 6 < 3) ? 1 : 0;
                switch (GameCanvas.screenState) {
                    case 2: {
                        // On the win screen, while stateTimer is above 16 of its 30, the eating
                        // pose with the desk image is shown; for pet forms 4 and 10 the desk sits
                        // 6 pixels further left.
                        if (GameCanvas.stateTimer > 16) {
                            ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[0], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                            ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[1], GameCanvas.anchorX + 1, GameCanvas.anchorY, 33);
                            if (GameCanvas.petForm == 4 || GameCanvas.petForm == 10) {
                                ScreenPainter.drawImageSafe(graphics, GameCanvas.deskImages[frameIndex], GameCanvas.anchorX - 6, GameCanvas.anchorY - 2, 33);
                            }
                            else {
                                ScreenPainter.drawImageSafe(graphics, GameCanvas.deskImages[frameIndex], GameCanvas.anchorX + 1, GameCanvas.anchorY - 2, 33);
                            }
                            GameCanvas.drawDirt(graphics);
                            GameCanvas.drawSickMark(graphics);
                        }
                        else {
                            GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        ScreenPainter.drawImageSafe(graphics, GameCanvas.bodyLeftImages[frameIndex], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                        GameCanvas.drawDirt(graphics);
                        GameCanvas.drawSickMark(graphics);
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
                // Marks the sprite area dirty: cursor width plus 2 wide and petHeights tall,
                // ending at the anchor.
                ScreenPainter.expandBoundsBy(GameCanvas.anchorX - GameCanvas.petWidths[GameCanvas.petForm] / 2 - 1, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm], GameCanvas.petWidths[GameCanvas.petForm] + 2, GameCanvas.petHeights[GameCanvas.petForm]);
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
                        if (this.feedbackTimer > 0) {
                            // While feedbackTimer runs, mode 1 shows the hit pose and a text from id
                            // 96 + variant; any other mode shows id 101 + variant.
                            if (this.hitMode == 1) {
                                GameCanvas.drawBody(graphics, (byte) 9, GameCanvas.anchorX, GameCanvas.anchorY);
                            }
                            else {
                                GameCanvas.drawBody(graphics, (byte) 0, GameCanvas.anchorX, GameCanvas.anchorY);
                            }
                            if (this.hitMode == 1) {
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
                        ScreenPainter.expandBoundsBy(GameCanvas.anchorX - GameCanvas.petWidths[GameCanvas.petForm] / 2, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm] / 2, GameCanvas.petWidths[GameCanvas.petForm], GameCanvas.petHeights[GameCanvas.petForm]);
                        break;
                    }
                }
                break;
            }
            case 31: {
                int offsetX = 0;
                int offsetY = 0;
                // With facing -1 (the start, or after a miss) the idle pose is drawn.
                if (this.facing < 0) {
                    GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                }
                else {
                    // Pet form 10 shifts the lamp image 5 pixels left.
                    switch (GameCanvas.petForm) {
                        case 10: {
                            offsetX = -5;
                            break;
                        }
                    }
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[1], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.bobImages[0], GameCanvas.anchorX + ((GameCanvas.frameCounter % 6 < 3) ? 1 : -1), GameCanvas.anchorY, 33);
                    // The head and lamp images wobble 1 pixel left and right every 3 frames;
                    // lampImages is indexed by the caught note's lane, 0..3.
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.lampImages[this.facing], GameCanvas.anchorX + ((GameCanvas.frameCounter % 6 < 3) ? 1 : -1) + offsetX, GameCanvas.anchorY - 3 + offsetY, 33);
                    GameCanvas.drawDirt(graphics);
                    GameCanvas.drawSickMark(graphics);
                }
                break;
            }
            case 32: {
                // The pose flips with the larger of leftKeyTimer and rightKeyTimer, every 4 steps of an
                // 8-step cycle.
                final int max = Math.max(this.leftKeyTimer, this.rightKeyTimer);
                switch (GameCanvas.screenState) {
                    case 0:
                    case 1: {
                        // finished, set by a graded hit, shows the dance pose; tick clears it when
                        // the key timer runs out.
                        if (this.finished) {
                            ScreenPainter.drawImageSafe(graphics, GameCanvas.bodyRightImages[(max % 8 < 4) ? 1 : 0], GameCanvas.anchorX, GameCanvas.anchorY, 33);
                            GameCanvas.drawDirt(graphics);
                            GameCanvas.drawSickMark(graphics);
                            ScreenPainter.expandBoundsBy(GameCanvas.anchorX - GameCanvas.petWidths[GameCanvas.growthStage] / 2 - 1, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.growthStage] - 20, GameCanvas.petWidths[GameCanvas.growthStage] + 2, GameCanvas.petHeights[GameCanvas.growthStage] + 20);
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

    /**
     * Draws three columns of 4-pixel dashes from bottomY down to the anchor under the chosen lane,
     * the side columns spreading 1 pixel further out per 8-pixel row. The two branches swap which
     * columns are shifted by 4 every 3 ticks, which animates the fall.
     */
    private void paintStripes(final Graphics graphics) {
        int spread = 3;
        int y = 0;
        // Alternate the dashes every few frames so the stripes appear to move
        if (GameCanvas.stateTimer % 6 < 3) {
            y = this.bottomY;
            while (y < GameCanvas.anchorY) {
                ++spread;
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.showerLane] + 3 - spread, y, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.showerLane] + 3, y + 4, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.showerLane] + 3 + spread, y, 1, 4, 16777215);
                y += 8;
            }
        }
        else {
            y = this.bottomY;
            while (y < GameCanvas.anchorY) {
                ++spread;
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.showerLane] + 3 - spread, y + 4, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.showerLane] + 3, y, 1, 4, 16777215);
                ScreenPainter.fillColoredRect(graphics, this.lanes[this.showerLane] + 3 + spread, y + 4, 1, 4, 16777215);
                y += 8;
            }
        }
        // The bounds start at the leftmost column of the final row and span 3 * spread pixels.
        ScreenPainter.expandBoundsBy(this.lanes[this.showerLane] + 3 - spread, this.bottomY, spread * 3, y + 3);
    }

    private void paintIcon(final Graphics graphics) {
        // iconX is passed as the x coordinate and barX as the y coordinate.
        ScreenPainter.drawImageSafe(graphics, GameCanvas.bathGameImages[2], this.iconX, this.iconY, 3);
        // The image is centred (anchor 3), so the 18x12 bounds box starts 9 pixels left and 6
        // above the point.
        ScreenPainter.expandBoundsBy(this.iconX - 9, this.iconY - 6, 18, 12);
    }

    /**
     * Loads the state-20 lines; the constructor calls this only when entering state 20.
     */
    private void loadTexts() {
        this.labels = new String[24];
        this.askTexts = new String[21];
        GameCanvas.resourceLoader.loadLines(this.labels, "/txt/bob_mouth");
        GameCanvas.resourceLoader.loadLines(this.askTexts, "/txt/bob_ask");
    }

    /**
     * Sets up seven hole slots and the level settings, then moves to state 5 if petFullness has reached
     * Catalog.limit, and to state 0 otherwise.
     */
    final void initMeal() {
        this.holeTypes = new byte[7];
        this.setLevelParams(GameCanvas.growthStage);
        if (GameCanvas.petFullness >= Catalog.limit) {
            this.setState((byte) 5);
        }
        else {
            this.setState((byte) 0);
        }
    }

    /**
     * Starts another state-20 round without the intro: clears input, score and pick, reshuffles,
     * then plays (1) or shows the full message (5).
     */
    private void reset() {
        GameCanvas.keyCode = 0;
        // The marker starts at leftEdge and is advanced by updateMeal.
        this.markerX = GameCanvas.leftEdge;
        this.score = 0;
        GameCanvas.soundOn = false;
        this.shuffleOrder();
        this.chosenSlot = -1;
        if (GameCanvas.petFullness >= Catalog.limit) {
            this.setState((byte) 5);
        }
        else {
            this.setState((byte) 1);
        }
    }

    /**
     * Fills holeTypes with a random permutation of 0..length - 1 by rejection: each draw is
     * retried until it lands on an unused value.
     */
    private void shuffleOrder() {
        final boolean[] usedValues = new boolean[this.holeTypes.length];
        for (int i = 0; i < this.holeTypes.length; ++i) {
            byte candidate;
            do {
                candidate = (byte)RandomUtil.nextInt(0, this.holeTypes.length - 1);
            } while (usedValues[candidate]);
            usedValues[candidate] = true;
            this.holeTypes[i] = candidate;
        }
        // The answer is an index into holeTypes, not a food value; its food is holeTypes[answer].
        this.answer = (byte)RandomUtil.nextInt(0, this.holeTypes.length - 1);
    }

    /**
     * Moves the state-20 ball markerSteps pixels, one at a time, polling keys between pixels. A
     * press over the slot row records chosenSlot; a later press inside the 20-pixel zone at
     * centerX + 36 scores by closeness to the zone middle.
     */
    final void updateMeal() {
        for (int i = 0; i < this.markerSteps; ++i) {
            // When it passes rightEdge, the marker wraps to 3 pixels left of leftEdge.
            if (++this.markerX > GameCanvas.rightEdge) {
                this.markerX = GameCanvas.leftEdge - 3;
            }
            else if (GameCanvas.soundOn) {
                // The zone spans left..left + 19 and probe is the ball's x plus 5. With centerX
                // 88, left is 124, and a probe of 134 scores 100 while 124 scores 10.
                final int left = GameCanvas.centerX + 36;
                final int right = left + 20;
                final int probe = this.markerX + 5;
                if (probe >= left && probe < right) {
                    // A press in the zone with the right slot scores and goes to 2, a wrong slot
                    // goes to 3, and no slot yet goes to 4 and keeps the ball moving.
                    if (this.chosenSlot >= 0) {
                        if (this.chosenSlot == this.answer) {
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
                        this.game.requestRepaint();
                        this.setState((byte) 3);
                        return;
                    }
                    else {
                        this.setState((byte) 4);
                        GameCanvas.soundOn = false;
                    }
                }
                else if (probe >= GameCanvas.leftEdge + 4 && probe <= GameCanvas.leftEdge + 92) {
                    this.game.requestRepaint();
                    this.chosenSlot = (byte)((probe - GameCanvas.leftEdge - 4) / 13);
                }
            }
            // soundOn is cleared on every pixel, so a press is tested only at the one position
            // where it arrived; a press on the wrap step is dropped.
            GameCanvas.soundOn = false;
            Thread.yield();
            this.handleKey();
        }
    }

    /**
     * Draws the meal game. Sub-state 0 builds the background offscreen with stage, effect icon and
     * hole icons; 2 to 5 are the reaction screens; the default branch draws play with the question
     * text.
     */
    final void paintMeal(final Graphics graphics) {
        switch (GameCanvas.screenState) {
            case 0: {
                if (!GameCanvas.busy) {
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.leftEdge, GameCanvas.screenHeight - 1, 1, 1);
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    this.drawStage(GameCanvas.offscreenGraphics);
                    this.drawEffectIcon(GameCanvas.offscreenGraphics, 0);
                    GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0, 0);
                    this.drawHoleIcons(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.drawFullBackground(graphics);
                    GameCanvas.busy = true;
                }
                else {
                    ScreenPainter.restoreClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.setBoundsWithOrigin(this.markerX, BallShotScreen.baseY, 1, 1);
                    this.game.drawTextBox(graphics, this.game.textTable.get(54), 0, 0, 80, 13649824, 16767231, 0);
                }
                this.paintSprites(graphics);
                break;
            }
            case 2: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.drawImageSafe(graphics, GameCanvas.backBuffer, 0, 0, 20);
                    GameCanvas.drawStatusBar(graphics);
                    this.paintSprites(graphics);
                    this.drawBall(graphics);
                    this.drawArrow(graphics);
                    this.drawEffectIcon(graphics, 1);
                    this.drawScore(graphics);
                    GameCanvas.busy = true;
                    ScreenPainter.resetBounds();
                    return;
                }
                // The partial repaint clips to a 50-pixel-wide strip over the pet.
                ScreenPainter.setClipIfPositive(graphics, GameCanvas.anchorX - 25, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm], 50, GameCanvas.petHeights[GameCanvas.petForm]);
                ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                ScreenPainter.resetClip(graphics);
                ScreenPainter.setBoundsWithOrigin(GameCanvas.centerX, this.lastY, 1, 1);
                this.paintSprites(graphics);
                this.drawBall(graphics);
                this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.growthStage, this.variant, 8), 0, 0, 90, 13649824, 16767231, 0);
                this.drawArrow(graphics);
                this.drawEmoticon(graphics);
                return;
            }
            case 3: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetBounds();
                    GameCanvas.drawStatusBar(graphics);
                    this.paintSprites(graphics);
                    this.drawBall(graphics);
                    this.drawArrow(graphics);
                    this.drawEffectIcon(graphics, 1);
                    this.drawScore(graphics);
                    GameCanvas.busy = true;
                    return;
                }
                ScreenPainter.restoreClip(graphics);
                ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                ScreenPainter.resetClip(graphics);
                ScreenPainter.setBoundsWithOrigin(GameCanvas.centerX, this.lastY, 1, 1);
                this.paintSprites(graphics);
                this.drawBall(graphics);
                this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.growthStage, 5, 8), 0, 0, 90, 13649824, 16767231, 0);
                this.drawArrow(graphics);
                return;
            }
            case 4: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetBounds();
                    this.paintSprites(graphics);
                    this.drawBall(graphics);
                    GameCanvas.drawStatusBar(graphics);
                    this.drawScore(graphics);
                    GameCanvas.busy = true;
                    return;
                }
                ScreenPainter.restoreClip(graphics);
                ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                ScreenPainter.resetClip(graphics);
                this.paintSprites(graphics);
                this.drawBall(graphics);
                this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.growthStage, 5, 8), 0, 0, 90, 13649824, 16767231, 0);
                return;
            }
            case 5: {
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    GameCanvas.drawStatusBar(graphics);
                    GameCanvas.busy = true;
                    GameCanvas.drawStatusBar(graphics);
                    GameCanvas.setPetPosition(GameCanvas.anchorX, GameCanvas.anchorY);
                }
                else {
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    this.game.drawTextBox(graphics, GameCanvas.pickString(this.labels, GameCanvas.growthStage, 7, 8), 0, 0, 90, 13649824, 16767231, 0);
                }
                this.paintSprites(graphics);
                return;
            }
            default: {
                if (!GameCanvas.busy) {
                    this.drawStage(GameCanvas.offscreenGraphics);
                    GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0, 0);
                    this.drawEffectIcon(GameCanvas.offscreenGraphics, 0);
                    this.drawHoleIcons(GameCanvas.offscreenGraphics);
                    ScreenPainter.drawFullBackground(graphics);
                    GameCanvas.drawStatusBar(graphics);
                    this.paintSprites(graphics);
                    // The question line is picked by the food type at the answer slot.
                    this.game.drawTextBox(graphics, GameCanvas.pickString(this.askTexts, GameCanvas.growthStage, this.holeTypes[this.answer], 7), 0, 0, 90, 13649824, 16767231, 0);
                    GameCanvas.busy = true;
                    ScreenPainter.resetBounds();
                }
                else {
                    ScreenPainter.setClipIfPositive(graphics, GameCanvas.leftEdge - 3, GameCanvas.screenHeight - 32 - 8, GameCanvas.screenWidth + 6, 32);
                    ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                    ScreenPainter.resetClip(graphics);
                    ScreenPainter.setBoundsWithOrigin(0, GameCanvas.screenHeight - 30 - 8, GameCanvas.screenWidth, 30);
                }
                // After a pick, the picked food image is drawn over its slot; type 5 at
                // growthStage 2 is drawn 4 pixels further right.
                if (this.chosenSlot >= 0) {
                    if (GameCanvas.growthStage == 2 && this.holeTypes[this.chosenSlot] == 5) {
                        ScreenPainter.drawImageSafe(graphics, GameCanvas.foodPickedImages[this.holeTypes[this.chosenSlot]], GameCanvas.leftEdge + 4 + this.chosenSlot * 13 - 1, GameCanvas.screenHeight - 10 - 8, 36);
                    }
                    else {
                        ScreenPainter.drawImageSafe(graphics, GameCanvas.foodPickedImages[this.holeTypes[this.chosenSlot]], GameCanvas.leftEdge + 4 + this.chosenSlot * 13 - 5, GameCanvas.screenHeight - 10 - 8, 36);
                    }
                    // Highlight the expected answer when the chosen one is wrong
                    if (this.chosenSlot != this.answer) {
                        ScreenPainter.drawColoredRectOutline(graphics, GameCanvas.leftEdge + 3 + 13 * this.answer - GameCanvas.frameCounter % 3, GameCanvas.screenHeight - 24 - 8 - GameCanvas.frameCounter % 3, 12 + GameCanvas.frameCounter % 3 * 2, 12 + GameCanvas.frameCounter % 3 * 2, 16711680);
                    }
                }
                else {
                    // Before a pick, a pulsing frame marks the answer slot; frameCounter % 3 grows
                    // it by 0 to 2 pixels on each side.
                    ScreenPainter.expandBoundsBy(GameCanvas.leftEdge + 4 + 13 * this.answer - GameCanvas.frameCounter % 3, GameCanvas.screenHeight - 24 - GameCanvas.frameCounter % 3, 10 + GameCanvas.frameCounter % 3 * 2, 10 + GameCanvas.frameCounter % 3 * 2);
                    ScreenPainter.drawColoredRectOutline(graphics, GameCanvas.leftEdge + 3 + 13 * this.answer - GameCanvas.frameCounter % 3, GameCanvas.screenHeight - 24 - 8 - GameCanvas.frameCounter % 3, 12 + GameCanvas.frameCounter % 3 * 2, 12 + GameCanvas.frameCounter % 3 * 2, 16711680);
                }
                break;
            }
        }
        this.drawScore(graphics);
    }

    /**
     * Draws a w x h slot: filled centre, one colour on the top and left edges, another on the
     * bottom and right, with single-pixel corner dots.
     */
    private static void drawSlot(Graphics g, int x, int y, int w, int h) {
        ScreenPainter.fillColoredRect(g, x + 1, y + 1, w - 2, h - 2, 0);
        ScreenPainter.drawColoredLine(g, x + 2, y, x + w - 3, y, 0xffb700);
        ScreenPainter.drawColoredLine(g, x, y + 2, x, y + h - 3, 0xffb700);
        ScreenPainter.fillColoredRect(g, x + 1, y + 1, 1, 1, 0xffb700);
        ScreenPainter.fillColoredRect(g, x + w - 2, y + 1, 1, 1, 0xffb700);
        ScreenPainter.fillColoredRect(g, x + 1, y + h - 2, 1, 1, 0xffb700);
        ScreenPainter.drawColoredLine(g, x + 2, y + h - 1, x + w - 3, y + h - 1, 0xffffff);
        ScreenPainter.drawColoredLine(g, x + w - 1, y + 2, x + w - 1, y + h - 3, 0xffffff);
        ScreenPainter.fillColoredRect(g, x + w - 2, y + h - 2, 1, 1, 0xffffff);
    }

    private void drawHoleIcons(Graphics g) {
        // holeTypes.length decides how many icons are drawn, 13 px apart starting at leftEdge + 4.
        for (int i = 0; i < this.holeTypes.length; i++) {
            if (GameCanvas.growthStage == 2 && this.holeTypes[i] == 5) {
                // Exceptions from a bad index or a missing image are caught per slot, so the other
                // slots are still drawn.
                try {
                    ScreenPainter.drawImageSafe(g, GameCanvas.foodSlotImages[this.holeTypes[i]], GameCanvas.leftEdge + 4 + i * 13 + 1, GameCanvas.screenHeight - 12 - 8, 36);
                } catch (Exception e) {
                }
            } else {
                try {
                    ScreenPainter.drawImageSafe(g, GameCanvas.foodSlotImages[this.holeTypes[i]], GameCanvas.leftEdge + 4 + i * 13, GameCanvas.screenHeight - 12 - 8, 36);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * slot 0 draws mealImages[2] (on the background) and slot 1 mealImages[3] (on result screens)
     * in the frame at leftEdge + 95.
     */
    private static void drawEffectIcon(Graphics g, int slot) {
        ScreenPainter.drawImageSafe(g, GameCanvas.mealImages[slot + 2], GameCanvas.leftEdge + 99, GameCanvas.screenHeight - 10 - 8, 36);
    }

    private void drawBall(Graphics g) {
        int ballOffsetY = 0;
        if (GameCanvas.screenState == 0) {
            // In the intro the ball bobs 2 pixels every 2 ticks.
            ballOffsetY = (GameCanvas.stateTimer % 4 < 2) ? 0 : 2;
        } else {
            // In state 1 the ball is lifted 3 px for as many frames as liftFrames holds; drawing
            // itself uses up the counter.
            if (GameCanvas.screenState == 1 && this.liftFrames > 0) {
                this.liftFrames--;
                ballOffsetY = -3;
            }
        }
        ScreenPainter.drawImageSafe(g, GameCanvas.mealImages[1], this.markerX, baseY + ballOffsetY - 8, 36);
        ScreenPainter.expandBoundsBy(this.markerX, baseY - 13 + ballOffsetY - 8, 11, 13);
    }

    /**
     * The arrow image sits at the anchor's x on lastY; the 28x14 bounds box covers it.
     */
    private void drawArrow(Graphics g) {
        ScreenPainter.drawImageSafe(g, GameCanvas.mealImages[0], GameCanvas.anchorX, this.lastY, 33);
        ScreenPainter.expandBoundsBy(GameCanvas.anchorX - 14, this.lastY - 14, 28, 14);
    }

    /**
     * Needs chosenSlot >= 0; it is called only from sub-state 2, which is reached only after a
     * pick.
     */
    private void drawEmoticon(Graphics g) {
        ScreenPainter.drawImageSafe(g, GameCanvas.foodPickedImages[this.holeTypes[this.chosenSlot]], GameCanvas.anchorX, this.lastY - 6, 33);
        ScreenPainter.expandBoundsBy(GameCanvas.anchorX - 10, this.lastY - 6 - 20, 20, 20);
    }

    /**
     * Shows the score while stateTimer is above 15, rising one pixel per tick: at 29 it is 1 pixel
     * above anchorY, at 16 it is 14 above. Only sub-state 2's 30-tick timer exceeds 15.
     */
    private void drawScore(Graphics g) {
        if (GameCanvas.stateTimer > 15) {
            ScreenPainter.drawNumber(g, this.score, GameCanvas.anchorX - 7, GameCanvas.anchorY - (30 - GameCanvas.stateTimer), 33, 0, 1);
        }
    }

    /**
     * Draws a four-pixel diamond of single dots.
     */
    private static void drawFlash(Graphics g, int x, int y, int color) {
        ScreenPainter.fillColoredRect(g, x, y + 1, 1, 1, color);
        ScreenPainter.fillColoredRect(g, x + 1, y, 1, 1, color);
        ScreenPainter.fillColoredRect(g, x + 2, y + 1, 1, 1, color);
        ScreenPainter.fillColoredRect(g, x + 1, y + 2, 1, 1, color);
    }

    /**
     * Starts state 22: rebuilds lane positions, places the pet and enters sub-state 0, which needs
     * droppingCount at least 1 and slotX/slotY filled by placeTarget.
     */
    final void initShooting() {
        BallShotScreen.lanes = new short[3];

        for (int i = 0; i < 3; i++) {
            BallShotScreen.lanes[i] = (short) (20 + this.laneSpacing * i);
        }

        GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.floorY + 5);
        this.setState((byte) 0);
    }

    /**
     * Consumes one target: droppingCount drops by one and digestedFood by Catalog.shotCost, and
     * index moves to the previous target. With none left the game ends in sub-state 2; otherwise a
     * new aim point is rolled and play resumes.
     */
    private void nextTarget() {
        GameCanvas.droppingCount--;
        GameCanvas.digestedFood -= Catalog.shotCost;

        this.index--;
        if (this.index < 0) {
            // 打完所有蝴蝶，進入結束狀態
            this.setState((byte) 2);
            if (GameCanvas.musicEnabled) {
                this.game.playSound((byte) 9, false);
                return;
            }
        } else {
            // 設定下一隻蝴蝶
            this.gaugeCursorX = BallShotScreen.slotX[this.index];

            // 準心落點隨機偏移
            int errorMargin = 7;
            this.aimX = this.gaugeCursorX + RandomUtil.nextInt(-errorMargin, errorMargin);

            this.gaugeCursorSpeed = GameCanvas.growthStage + 2;
            this.setState((byte) 1);
        }
    }

    /**
     * The cursor counts as on target within 3 pixels of aimX; on a hit it snaps to aimX. Either
     * way the sub-state changes and true is returned.
     */
    private boolean checkHit() {
        final int tolerance = 3; // 判定容許誤差

        if (this.gaugeCursorX >= this.aimX - tolerance && this.gaugeCursorX <= this.aimX + tolerance) {
            // 修正位置，讓蝴蝶停在準心中心
            this.gaugeCursorX = this.aimX;
            this.game.requestRepaint();
            this.setState((byte) 3);
        } else {
            this.setState((byte) 4);
        }
        return true;
    }

    /**
     * Draws state 22: intro with text 0x43, play repainting only the gauge cursor, win text 0x6a,
     * the hit animation with text 0x44 + variant, and the miss with text 0x49 + variant and the
     * stopped cursor.
     */
    final void paintShooting(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xb0fefe);
                    this.drawStage(GameCanvas.offscreenGraphics);
                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.drawFullBackground(g);
                    this.game.drawTextBox(g, this.game.textTable.get(0x43), 0, 0, 124, 0xd047a0, 0xffd8ff, 0);
                    GameCanvas.busy = true;
                    ScreenPainter.resetClip(g);
                    // Standing targets are index down to 0; targets above index have been hit.
                    for (int i = this.index; i >= 0; i--) {
                        // 畫出還沒打掉的蝴蝶
                        ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[0], BallShotScreen.slotX[i], BallShotScreen.slotY[i], 33);
                    }
                } else {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                    ScreenPainter.resetClip(g);
                }
                this.paintSprites(g);
                return;
            case 1:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawFullBackground(g);

                    // 持續顯示所有還沒被打掉的蝴蝶
                    for (int i = this.index; i >= 0; i--) {
                        ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[0], BallShotScreen.slotX[i], BallShotScreen.slotY[i], 33);
                    }

                    this.paintSprites(g);
                    this.drawGauge(g);
                    ScreenPainter.setBoundsWithOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.busy = true;
                    return;
                }
                // 只重畫移動中的準心
                this.drawGaugeCursor(g);
                return;
            case 2:
                ScreenPainter.drawFullBackground(g);
                ScreenPainter.setClipIfPositive(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 2);
                GameCanvas.busy = true;
                this.paintSprites(g);
                this.game.drawTextBox(g, this.game.textTable.get(0x6a), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                break;
            case 3:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.setBoundsWithOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.game.drawTextBox(g, this.game.textTable.get(0x44 + this.variant),
                            0, 0, 120, 0xd047a0, 0xffd8ff, 0);

                    for (int i = this.index; i >= 0; i--) {
                        ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[0], BallShotScreen.slotX[i], BallShotScreen.slotY[i], 33);
                    }

                    this.paintSprites(g);
                    GameCanvas.busy = true;
                    return;
                }

                ScreenPainter.restoreClip(g);
                ScreenPainter.drawFullBackground(g);
                this.game.drawTextBox(g, this.game.textTable.get(0x44 + this.variant), 0, 0, 120, 0xd047a0, 0xffd8ff, 0);
                ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                for (int i = this.index; i >= 0; i--) {
                    // 當前打中的那隻另外畫
                    if (i != this.index) {
                        ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[0], BallShotScreen.slotX[i], BallShotScreen.slotY[i], 33);
                    }
                }

                ScreenPainter.resetClip(g);
                this.paintSprites(g);

                // 命中動畫
                if (GameCanvas.stateTimer > 3) {
                    ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[2], BallShotScreen.slotX[this.index], BallShotScreen.slotY[this.index] + 4, 33);
                    ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[3], BallShotScreen.slotX[this.index], BallShotScreen.slotY[this.index] - 8, 33);
                } else if (GameCanvas.stateTimer > 2) {
                    ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[2], BallShotScreen.slotX[this.index], BallShotScreen.slotY[this.index] + 4, 33);
                    ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[4], BallShotScreen.slotX[this.index], BallShotScreen.slotY[this.index] - 8, 33);
                } else if (GameCanvas.stateTimer > 0) {
                    ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[2], BallShotScreen.slotX[this.index], BallShotScreen.slotY[this.index] + 4, 33);
                }

                ScreenPainter.expandBoundsBy(BallShotScreen.slotX[this.index] - 10, BallShotScreen.slotY[this.index] + 4 - 35, 20, 35);

                return;
            case 4:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.setBoundsWithOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.paintSprites(g);
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawFullBackground(g);
                    this.game.drawTextBox(g, this.game.textTable.get(0x49 + this.variant), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);

                    ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                }

                // 繼續畫出所有蝴蝶 (包括沒打中的那隻)
                for (int i = this.index; i >= 0; i--) {
                    ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[0], BallShotScreen.slotX[i], BallShotScreen.slotY[i], 33);
                }

                this.paintSprites(g);
                this.drawGauge(g);
                // 畫出停下時的準心位置
                ScreenPainter.fillColoredRect(g, this.gaugeCursorX, BallShotScreen.slotY[this.index] + 4, 1, 4, 0xffff00);
                GameCanvas.busy = true;
                return;
            default:
                break;
        }
    }

    /**
     * Picks a free position for target slot targetIndex. Slots 0..my-1 must already be placed, since only
     * those are checked for overlap.
     */
    public static void placeTarget(int targetIndex) {
        boolean overlaps;
        byte targetRow;
        do {
            overlaps = false;
            // targetRow is 2 or 3 and picks one of two rows; row y is floorY + targetRow*16 - 10, so floorY + 22
            // or floorY + 38.
            targetRow = (byte) RandomUtil.nextInt(2, 3);
            if (targetRow == 3) {
                // Row 3 has five columns 20 apart from (screenWidth - 100) / 2 + 8; row 2 has five
                // columns 17 apart starting about 7 pixels further right. With width 176, row 3
                // spans x 46..126 and row 2 spans 53..121. Only ten spots exist, so at most ten
                // targets can be placed.
                BallShotScreen.slotX[targetIndex] = (GameCanvas.screenWidth - 100) / 2 + 8 + RandomUtil.nextInt(0, 4) * 20;
                BallShotScreen.slotY[targetIndex] = GameCanvas.floorY + targetRow * 16 - 10;
            } else {
                BallShotScreen.slotX[targetIndex] = (GameCanvas.screenWidth - 100 + 15) / 2 + 8 + RandomUtil.nextInt(0, 4) * 17;
                BallShotScreen.slotY[targetIndex] = GameCanvas.floorY + targetRow * 16 - 10;
            }
            // 與已放好的位置重疊就重抽
            for (int i = 0; i < targetIndex; i++) {
                if (BallShotScreen.slotX[i] == BallShotScreen.slotX[targetIndex] &&
                        BallShotScreen.slotY[i] == BallShotScreen.slotY[targetIndex]) {
                    overlaps = true;
                    break;
                }
            }
        } while (overlaps);
    }

    /**
     * Draws the gauge under the current target: a 16x4 slot, an outline whose lower part is
     * redrawn in a second colour through a clip, and the aim image at aimX.
     */
    private void drawGauge(Graphics g) {
        // 1. 畫背景槽 (黑色)
        ScreenPainter.fillColoredRect(g, BallShotScreen.slotX[this.index] - 8, BallShotScreen.slotY[this.index] + 4, 16, 4, 0);

        // 2. 畫外框 (x-1, y-1, w+2, h+2)
        ScreenPainter.drawColoredRectOutline(g, BallShotScreen.slotX[this.index] - 8 - 1, BallShotScreen.slotY[this.index] + 4 - 1, 18, 6, 0xc0c0c0);

        // 3. 限制下半部繪製範圍
        ScreenPainter.setClipIfPositive(g, BallShotScreen.slotX[this.index] - 8 - 1, BallShotScreen.slotY[this.index] + 4 + 2, 18, 3);

        // 4. 下半部以較深的顏色重畫外框
        ScreenPainter.drawColoredRectOutline(g, BallShotScreen.slotX[this.index] - 8 - 1, BallShotScreen.slotY[this.index] + 4 - 1, 18, 6, 0x8f90a0);

        ScreenPainter.resetClip(g);
        // The aim marker image stands at aimX on the gauge's top edge.
        ScreenPainter.drawImageSafe(g, GameCanvas.cleanGameImages[1], this.aimX, BallShotScreen.slotY[this.index] + 4, 33);

        ScreenPainter.expandBoundsBy(this.aimX - 10, BallShotScreen.slotY[this.index] + 3 - 15, 20, 15 + 3);
    }

    /**
     * Partial repaint: blanks the 16x4 gauge and draws the 1-pixel cursor; the aim marker is left
     * as it was.
     */
    private void drawGaugeCursor(Graphics g) {

        // 1. 畫背景槽 (黑色)
        ScreenPainter.setBoundsWithOrigin(BallShotScreen.slotX[this.index] - 8, BallShotScreen.slotY[this.index] + 4, 16, 4);
        ScreenPainter.fillColoredRect(g, BallShotScreen.slotX[this.index] - 8, BallShotScreen.slotY[this.index] + 4, 16, 4, 0);

        ScreenPainter.fillColoredRect(g, this.gaugeCursorX, BallShotScreen.slotY[this.index] + 4, 1, 4, 0xffff00);
    }

    /**
     * Starts state 24: a 40-pixel drift range from centerX - 20, level settings, the pet below the
     * field, then sub-state 0.
     */
    final void initBallGame() {
        this.rangeLeft = (short) (centerX - 20);
        this.rangeWidth = 40;
        this.setLevelParams(GameCanvas.growthStage);
        GameCanvas.setPetPosition(BallShotScreen.centerX, BallShotScreen.centerY + 16);
        this.setState((byte) 0);
    }

    private void updateOrbit() {
        if (--this.angleIndex < 0) {
            // angleIndex counts down and wraps to the last index, so the angle turns one table
            // step per tick.
            this.angleIndex = (byte) (GameCanvas.sinTable.length - 1);
        }
        // The crosshair orbits (orbitX, orbitY) with radius orbitRadius; the buffer and sinTable
        // entries act as per-hundred factors, so radius 10 with entry 100 gives a 10 px offset.
        this.crosshairX = (short) (this.orbitX + this.orbitRadius * GameCanvas.cosTable[this.angleIndex] / 100);
        this.crosshairY = (short) (this.orbitY + this.orbitRadius * GameCanvas.sinTable[this.angleIndex] / 100);
    }

    private void driftCenter() {
        // Every driftPeriods[growthStage] ticks (30, 20 or 10) the centre picks a new drift of -1, 0
        // or +1 times (growthStage + 2) px on each axis.
        if (--this.driftTimer == 0) {
            this.driftTimer = this.driftPeriods[GameCanvas.growthStage];
            this.driftX = (short) (RandomUtil.nextInt(-1, 1) * (GameCanvas.growthStage + 2));
            this.driftY = (short) (RandomUtil.nextInt(-1, 1) * (GameCanvas.growthStage + 2));
        }
        this.orbitX += this.driftX;
        // The centre stays in a 40 px box from rangeLeft and from rangeTop; hitting an edge clamps
        // it there and reverses that axis.
        if (this.orbitX < this.rangeLeft) {
            this.driftX *= -1;
            this.orbitX = this.rangeLeft;
        } else if (this.orbitX > this.rangeLeft + 40) {
            this.driftX *= -1;
            this.orbitX = (short) (this.rangeLeft + 40);
        }
        this.orbitY += this.driftY;
        if (this.orbitY < BallShotScreen.rangeTop) {
            this.driftY *= -1;
            this.orbitY = BallShotScreen.rangeTop;
            return;
        }
        if (this.orbitY > BallShotScreen.rangeTop + 40) {
            this.driftY *= -1;
            this.orbitY = (short) (BallShotScreen.rangeTop + 40);
        }
    }

    /**
     * Random walk of the radius by -3..3 per call, clamped to 5..12.
     */
    private void jitterRadius() {
        this.orbitRadius += RandomUtil.nextInt(-3, 3);
        if (this.orbitRadius > 12) {
            this.orbitRadius = 12;
        } else if (this.orbitRadius < 5) {
            this.orbitRadius = 5;
        }
    }

    /**
     * Draws state 24: intro with text 0x4f, aiming with launcher and crosshair, the shot animation
     * with its outcome text, and the win screen with text 0x50.
     */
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
                    ScreenPainter.drawFullBackground(g);
                    GameCanvas.busy = true;
                    ScreenPainter.resetBounds();
                } else {
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                    this.game.drawTextBox(g, this.game.textTable.get(0x4f), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                }
                this.paintSprites(g);
                return;
            case 1:
                if (!GameCanvas.busy) {
                    GameCanvas.busy = true;
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.setBoundsWithOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                } else {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.setBoundsWithOrigin(this.crosshairX, this.crosshairY, 1, 1);
                }
                // While aiming, the launcher and crosshair are redrawn every frame after restoring
                // the background.
                drawLauncher(g, centerX);
                this.drawCrosshair(g);
                return;
            case 2:
                if (!GameCanvas.busy) {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetBounds();
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.setBoundsWithOrigin(this.shotX, this.shotY, 1, 1);
                }
                // Shot animation over 25 ticks: above 20 one shot image; 11 to 20 two images 5
                // pixels left with the outcome text (0x6b + variant when finished, 0x70 + variant
                // otherwise); then the launcher shakes by -2, 0 or 2 pixels.
                if (GameCanvas.stateTimer > 20) {
                    drawLauncher(g, centerX);
                    drawShot(g, this.shotX, this.shotY, 0);
                    return;
                }
                if (GameCanvas.stateTimer > 10) {
                    drawLauncher(g, centerX);
                    drawShot(g, this.shotX - 5, this.shotY, 0);
                    drawShot(g, this.shotX - 5, this.shotY - 2, 1);
                    if (this.finished) {
                        this.game.drawTextBox(g, this.game.textTable.get(0x6b + this.variant), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                        return;
                    } else {
                        this.game.drawTextBox(g, this.game.textTable.get(0x70 + this.variant), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                        return;
                    }
                } else {
                    drawLauncher(g, centerX + RandomUtil.nextInt(-1, 1) * 2);
                }
                return;
            case 3:
                if (!GameCanvas.busy) {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetBounds();
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.restoreClip(g);
                    ScreenPainter.drawFullBackground(g);
                    ScreenPainter.resetClip(g);
                    ScreenPainter.setBoundsWithOrigin(GameCanvas.anchorX, GameCanvas.anchorY, 1, 1);
                }
                this.paintSprites(g);
                this.game.drawTextBox(g, this.game.textTable.get(0x50), 0, 0, 80, 0xd047a0, 0xffd8ff, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Draws an inline command list at (16, 22), a 41x20 beveled frame over it and two copies of
     * buttonImages[34] on its lower edge.
     */
    private static void drawWindow(Graphics g) {
        ScreenPainter.drawCommandList(g, 16, 22, new int[]{1, 1, 1, 40, 8, 0xb6ffff, 1, 1, 9, 40, 4, 0xdbffff, 1, 1, 13, 40, 7, 0x48b6ff});
        ScreenPainter.drawBeveledRect(g, 16, 22, 41, 20, 0x4068a0);
        ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[34], 35, 40, 36);
        ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[34], 45, 40, 36);
    }

    /**
     * Draws the machine from three cureGameImages and machineShape, all placed relative to floorY
     * - 40.
     */
    private static void drawMachine(Graphics g) {
        ScreenPainter.drawImageSafe(g, GameCanvas.cureGameImages[5], 8, GameCanvas.floorY - 40 + 19, 20);
        ScreenPainter.drawCommandList(g, 8, GameCanvas.floorY - 40, BallShotScreen.machineShape);
        ScreenPainter.drawImageSafe(g, GameCanvas.cureGameImages[4], 48, GameCanvas.floorY - 7, 36);
        ScreenPainter.drawImageSafe(g, GameCanvas.cureGameImages[3], 10, GameCanvas.floorY - 39, 24);
    }

    /**
     * Fills a 44x57 panel at the right edge and stamps shelfShape twice, 27 pixels apart.
     */
    private static void drawShelf(Graphics g) {
        ScreenPainter.fillColoredRect(g, GameCanvas.screenWidth - 44, GameCanvas.floorY - 62, 44, 57,
                13687039);
        ScreenPainter.drawCommandList(g, GameCanvas.screenWidth - 42, GameCanvas.floorY - 60, BallShotScreen.shelfShape);
        ScreenPainter.drawCommandList(g, GameCanvas.screenWidth - 15, GameCanvas.floorY - 60, BallShotScreen.shelfShape);
    }

    /**
     * Draws a filled 27x16 box (RGB 175, 175, 175) with a black outline centred on x and centerY,
     * the launcher image on it, and a 56x36 bounds box.
     */
    private static void drawLauncher(Graphics g, int x) {
        g.setColor(175, 175, 175);
        g.fillRect(x - 14, BallShotScreen.centerY - 8, 27, 16);
        g.setColor(0, 0, 0);
        g.drawRect(x - 14, BallShotScreen.centerY - 8, 27, 16);
        ScreenPainter.drawImageSafe(g, GameCanvas.cureGameImages[0], x, BallShotScreen.centerY, 3);
        ScreenPainter.expandBoundsBy(x - 28, BallShotScreen.centerY - 18, 56, 36);
    }

    /**
     * The crosshair image is centred on its point; the bounds box is 18 pixels square.
     */
    private void drawCrosshair(Graphics g) {
        ScreenPainter.drawImageSafe(g, GameCanvas.cureGameImages[6], this.crosshairX, this.crosshairY, 3);
        ScreenPainter.expandBoundsBy(this.crosshairX - 9, this.crosshairY - 9, 18, 18);
    }

    /**
     * img 0 or 1 picks cureGameImages[1] or [2]; the bounds box is 32x13 from the top-left.
     */
    private static void drawShot(Graphics g, int x, int y, int img) {
        ScreenPainter.drawImageSafe(g, GameCanvas.cureGameImages[1 + img], x, y, 20);
        ScreenPainter.expandBoundsBy(x, y, 32, 13);
    }

    final void initRhythm() {
        // The anchor swings between a third and two thirds of the screen width, since rangeWidth is
        // set equal to rangeLeft.
        this.rangeLeft = (short) (GameCanvas.screenWidth / 3);
        this.rangeWidth = this.rangeLeft;
        // Each lane queue holds six arrows; spawnArrow drops a spawn when the queue is full.
        this.leftArrows = new short[6];
        this.rightArrows = new short[6];
        this.setLevelParams(GameCanvas.growthStage);
        this.setState((byte) 0);
    }

    /**
     * Each lane's timer counts down; once below zero, a coin flip on each call decides whether to
     * spawn, after which the timer reloads to spawnInterval. With no arrows left and both lanes
     * empty the round ends in sub-state 2.
     */
    final void updateSpawns() {
        if (this.arrowsLeft > 0) {
            if (--this.leftSpawnTimer < 0) {
                if (RandomUtil.nextInt(1, 2) % 2 == 0) {
                    this.spawnArrow((byte) 0);
                    this.leftSpawnTimer = this.spawnInterval;
                }
            }
            if (--this.rightSpawnTimer < 0) {
                if (RandomUtil.nextInt(1, 2) % 2 == 0) {
                    this.spawnArrow((byte) 1);
                    this.rightSpawnTimer = this.spawnInterval;
                }
            }
        } else if (this.leftCount == 0 && this.rightCount == 0) {
            this.game.stopSound();
            this.setState((byte) 2);
        }
    }

    private void spawnArrow(byte arrowLane) {
        if (arrowLane == 0) {
            // A full queue drops the spawn, but turnTimer still goes down, so that arrow is
            // simply lost.
            if (this.leftCount < this.leftArrows.length) {
                // Left arrows enter 14 pixels off the left edge and right arrows 14 pixels off the
                // right, so each slides in from outside.
                this.leftArrows[this.leftCount] = -14;
                this.leftCount++;
            }
        } else if (this.rightCount < this.rightArrows.length) {
            this.rightArrows[this.rightCount] = (short) (GameCanvas.screenWidth + 14);
            this.rightCount++;
        }
        this.arrowsLeft--;
    }

    private void moveAnchor() {
        // Bit 0x80 in rightGrade or leftGrade means a recent miss on that side; the anchor stays still
        // while it is set.
        if ((this.leftGrade & 0x80) == 0 && (this.rightGrade & 0x80) == 0) {
            GameCanvas.anchorX += this.direction;
            if (GameCanvas.anchorX > this.rangeLeft + this.rangeWidth) {
                this.direction *= -1;
                GameCanvas.anchorX = this.rangeLeft + this.rangeWidth;
            } else if (GameCanvas.anchorX < this.rangeLeft) {
                this.direction *= -1;
                GameCanvas.anchorX = this.rangeLeft;
            }
            // The direction is re-rolled only when keyStep is 100, and may come out 0, which
            // stops the anchor.
            if (this.turnTimer == 100) {
                this.direction = (byte) RandomUtil.nextInt(-3, 3);
            }
        }
    }

    /**
     * Moves every queued arrow. Rear arrows jump arrowSpeed at once, while the front arrow of each
     * lane steps one pixel at a time with a key check between steps, so a press is graded at the
     * exact pixel. At the target column the front arrow slides down; more than 10 pixels down is a
     * miss.
     */
    private void advanceArrows() {
        int i;
        // Index 0 is the front arrow and is stepped separately below.
        for (i = 1; i < this.leftCount; i++) {
            this.leftArrows[i] += this.arrowSpeed;
        }
        if (this.leftCount > 0) {
            i = 0;
            do {
                i++;
                if (i > this.arrowSpeed) {
                    break;
                }
                if (this.leftArrows[0] < BallShotScreen.leftArrowX) {
                    this.leftArrows[0]++;
                } else {
                    // After reaching the target x the head counts leftHeadY up; passing arrowY + 10
                    // is a miss.
                    this.leftHeadY++;
                    if (this.leftHeadY > BallShotScreen.arrowY + 10) {
                        this.applyPenalty();
                        this.leftGrade = 128;
                        this.leftKeyTimer = 8;
                        this.satisfaction -= 2;
                        this.removeArrow((byte) 0);
                        this.streak = 0;
                        break;
                    }
                }
                // Yield, repaint and grade between pixels; a graded press ends this lane's
                // stepping for the frame.
                Thread.yield();
                this.game.requestRepaint();
                if (this.checkLeftHit()) {
                    break;
                }
            } while (true);
        }
        for (i = 1; i < this.rightCount; i++) {
            this.rightArrows[i] -= this.arrowSpeed;
        }
        if (this.rightCount > 0) {
            i = 0;
            do {
                i++;
                if (i > this.arrowSpeed) {
                    break;
                }
                if (this.rightArrows[0] > BallShotScreen.rightArrowX) {
                    this.rightArrows[0]--;
                } else {
                    this.rightHeadY++;
                    if (this.rightHeadY > BallShotScreen.arrowY + 10) {
                        this.applyPenalty();
                        this.rightGrade = 128;
                        this.rightKeyTimer = 8;
                        this.satisfaction -= 2;
                        this.removeArrow((byte) 1);
                        this.streak = 0;
                        break;
                    }
                }
                Thread.yield();
                this.game.requestRepaint();
                if (this.checkRightHit()) {
                    break;
                }
            } while (true);
        }
        // The best combo is updated once per frame after both lanes.
        this.bestStreak = this.streak > this.bestStreak ? this.streak : this.bestStreak;
    }

    /**
     * Grades a pending left press by distance from the target: within 2 pixels in x and y gives 5
     * points (grade 16), within 4 gives 3 (32), within 6 gives 1 (64), otherwise -2 and grade 128.
     * For example, an arrow 3 pixels short at arrowY gets 3 points. Returns true whenever a press
     * was handled, which stops the step loop.
     */
    private boolean checkLeftHit() {
        boolean success = false;
        if (this.leftPressed) {
            this.clickDelay = 8;
            if (this.leftArrows[0] + 2 >= BallShotScreen.leftArrowX &&
                    this.leftHeadY <= BallShotScreen.arrowY + 2) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.satisfaction += 5;
                this.comboTimer = 8;
                success = true;
                // leftGrade records the grade: 16, 32 or 64 for hits and 128 for a miss, and only 128
                // sets the bit that freezes the anchor.
                this.leftGrade = 16;
                this.removeArrow((byte) 0);
            } else if (this.leftArrows[0] + 4 >= BallShotScreen.leftArrowX &&
                    this.leftHeadY <= BallShotScreen.arrowY + 4) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.comboTimer = 8;
                this.satisfaction += 3;
                success = true;
                this.leftGrade = 32;
                this.removeArrow((byte) 0);
            } else if (this.leftArrows[0] + 6 >= BallShotScreen.leftArrowX &&
                    this.leftHeadY <= BallShotScreen.arrowY + 6) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.satisfaction++;
                success = true;
                this.leftGrade = 64;
                this.removeArrow((byte) 0);
            } else {
                this.applyPenalty();
                this.satisfaction -= 2;
                this.streak = 0;
                this.leftGrade = 128;
                success = true;
            }
            this.leftPressed = false;
        }
        return success;
    }

    /**
     * Mirror of checkLeftHit for the right lane, where arrows approach from the right, so the x
     * test subtracts instead of adds.
     */
    private boolean checkRightHit() {
        boolean success = false;
        if (this.rightPressed) {
            this.clickDelay = 8;
            if (this.rightArrows[0] - 2 <= BallShotScreen.rightArrowX &&
                    this.rightHeadY <= BallShotScreen.arrowY + 2) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.comboTimer = 8;
                this.satisfaction += 5;
                success = true;
                this.rightGrade = 16;
                this.removeArrow((byte) 1);
            } else if (this.rightArrows[0] - 4 <= BallShotScreen.rightArrowX &&
                    this.rightHeadY <= BallShotScreen.arrowY + 4) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.comboTimer = 8;
                this.satisfaction += 3;
                success = true;
                this.rightGrade = 32;
                this.removeArrow((byte) 1);
            } else if (this.rightArrows[0] - 6 <= BallShotScreen.rightArrowX &&
                    this.rightHeadY <= BallShotScreen.arrowY + 6) {
                this.registerHit();
                this.finished = true;
                this.landedCount++;
                this.streak++;
                this.comboTimer = 8;
                this.satisfaction++;
                success = true;
                this.rightGrade = 64;
                this.removeArrow((byte) 1);
            } else {
                this.applyPenalty();
                this.satisfaction -= 2;
                this.rightGrade = 128;
                this.streak = 0;
                success = true;
            }
            this.rightPressed = false;
        }
        return success;
    }


    /**
     * Drops the front arrow of one lane by shifting the rest down one slot; lane 1 is the right
     * lane (rightArrows), any other value the left lane (leftArrows). The caller must ensure the count
     * is above zero, or the byte count goes negative and later loops draw nothing.
     */
    private void removeArrow(byte lane) {
        if (lane == 1) {
            rightCount--;
            for (int j = 0; j < rightCount; j++) rightArrows[j] = rightArrows[j + 1];
            rightHeadY = arrowY;
        } else {
            leftCount--;
            for (int j = 0; j < leftCount; j++) leftArrows[j] = leftArrows[j + 1];
            leftHeadY = arrowY;
        }
    }

    /**
     * Draws the dance: sub-state 0 builds the stage with poles and arrow targets, 1 repaints lane
     * feedback and arrows, 2 shows the score table and 3 the points message.
     */
    final void paintStage(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                    drawStage(GameCanvas.offscreenGraphics);

                    // Two poles, 3 pixels in from each edge and 17 wide, starting at y 25.
                    drawPole(GameCanvas.offscreenGraphics, 3, 25);
                    drawPole(GameCanvas.offscreenGraphics, GameCanvas.screenWidth - 3 - 17, 25);

                    GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.danceImages[1], leftArrowX, arrowY, 36);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.danceImages[1], rightArrowX, arrowY, 40);

                    ScreenPainter.drawFullBackground(g);
                    paintSprites(g);

                    // The looping dance music starts once, on the first full paint.
                    if (musicPending) {
                        if (GameCanvas.musicEnabled) game.playSound((byte) 5, true);
                        musicPending = false;
                    }
                    GameCanvas.busy = true;
                } else {


                    ScreenPainter.setBoundsWithOrigin(5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 32);
                    ScreenPainter.drawFullBackground(g);

                    // Only the lane strip is repainted afterwards, with the dashed line swapping
                    // colours every 4 frames.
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

                    // The combo counter shows while streak is above 2 and the combo timer runs.
                    if (streak > 2 && comboTimer > 0)
                        paintMeter(g, GameCanvas.screenWidth - 6, arrowY - 25);


                    if (rightKeyTimer > 0) {
                        drawKeyFeedback(g, (rightGrade & 0xF0), (byte) 1);
                        // rightKeyTimer counts down from above 4, so the pressed-arrow image shows
                        // only during the first frames of the feedback. Bit 0x80 of rightGrade picks
                        // the miss image instead of the hit image.
                        if (rightKeyTimer > 4) {
                            if ((rightGrade & 0x80) == 0)
                                ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[2], rightArrowX + 1, arrowY + 1, 40);
                            else
                                ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[3], rightArrowX, arrowY, 40);
                        }
                    }

                    if (leftKeyTimer > 0) {
                        drawKeyFeedback(g, (leftGrade & 0xF0), (byte) 0);
                        if (leftKeyTimer > 4) {
                            if ((leftGrade & 0x80) == 0)
                                ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[2], leftArrowX - 1, arrowY + 1, 36);
                            else
                                ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[3], leftArrowX, arrowY, 36);
                        }
                    }


                    // Rear arrows come first, clipped to the 27-pixel lane band; the front arrows
                    // are drawn last so they stay on top.
                    for (int j = 1; j < leftCount; j++) {
                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[0], leftArrows[j], arrowY, 36);
                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[7], leftArrows[j] + 6, arrowY - 2, 36);

                        ScreenPainter.resetClip(g);
                    }

                    for (int j = 1; j < rightCount; j++) {

                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[0], rightArrows[j], arrowY, 40);
                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[8], rightArrows[j] - 5, arrowY - 2, 40);

                        ScreenPainter.resetClip(g);
                    }

                    // draw the front arrows of each lane last, at their own y offset

                    // Left lane front arrow
                    if (leftCount > 0) {

                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[0], leftArrows[0], leftHeadY, 36);
                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[7], leftArrows[0] + 6, arrowY - 2, 36);

                        ScreenPainter.resetClip(g);
                    }

                    // Right lane front arrow
                    if (rightCount > 0) {

                        ScreenPainter.setClipIfPositive(g, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);

                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[0], rightArrows[0] , rightHeadY, 40);
                        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[8], rightArrows[0] - 5 , arrowY - 2, 40);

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
                    // Missed is 50 minus landed, the arrow count of every round.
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

                    // The sign of satisfaction picks both the heading and the message.
                    ScreenPainter.drawTextDirect(g, (satisfaction < 0 ?
                            " Man..." :
                            "Excellent!"), GameCanvas.centerX, GameCanvas.centerY - 17, 17, 2);
                    ScreenPainter.drawTextWithWidth(g, (satisfaction < 0 ?
                            "I'll dance better next time." :
                            "I earned " + Integer.toString(satisfaction) + " satisfaction points!"), GameCanvas.centerX, (GameCanvas.centerY + 4) - 5, 17, 1, GameCanvas.screenWidth - 20);
                }

                GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, ((GameCanvas.centerY + 25) + 2), 25, 13, (byte) 0, 2, done, true);

                GameCanvas.busy = true;
                break;

        }
    }

    /**
     * Draws buttonImages[12] at the point with the current streak number 35 pixels to its left;
     * states 31 and 32 draw the same thing.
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
     * value is printed. Any other hitGrade keeps the previous feedbackPoints.
     */
    private void drawKeyFeedback(Graphics g, int hitGrade, byte lane) {
        // The number rises 1 pixel per tick as the 8-tick key timer runs down: at 8 it is 18
        // pixels above arrowY, at 1 it is 25 above.
        short arrowX = (lane == 0) ? leftArrowX : rightArrowX;
        int plusMinus = 1;

        switch (hitGrade) {
            case 16:
                feedbackPoints = 5;
                break;
            case 32:
                feedbackPoints = 3;
                break;
            case 64:
                feedbackPoints = 1;
                break;

            case 128:
                plusMinus = 2;
                feedbackPoints = -2;
                break;


        }

        // Draw the numbered feedback above the arrow row
        ScreenPainter.drawNumber(g, Math.abs(feedbackPoints), arrowX, arrowY - 18 - (8 - ((lane == 0) ? leftKeyTimer : rightKeyTimer)), 36, 7, plusMinus);

    }

    /**
     * Draws one pole: a fixed cap of six pieces, a shaft tiled every 2 pixels down to floorY - 8,
     * and a fixed base of six pieces. The dots are then placed relative to both ends, so the pole
     * stretches with the screen height.
     */
    private static void drawPole(Graphics g, int x, int y) {

        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[4], x, y, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[4], x, y + 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[5], x, y + 4, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[5], x, y + 6, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[5], x, y + 8, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[5], x, y + 10, 20);

        int pieceY = y + 12;
        // If y + 12 is already at or past floorY - 8, no shaft is drawn and the base follows the
        // cap directly.
        while (pieceY < GameCanvas.floorY - 8) {
            ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[6], x + 1, pieceY, 20);
            pieceY += 2;
        }

        // The base starts where the shaft ended and takes six more 2-pixel steps.
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[5], x, pieceY, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[5], x, pieceY += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[4], x, pieceY += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[4], x, pieceY += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[4], x, pieceY += 2, 20);
        ScreenPainter.drawImageSafe(g, GameCanvas.danceImages[4], x, pieceY += 2, 20);

        for (int j = 0; j < 5; j++) {

            ScreenPainter.fillColoredRect(g, x + 3 + (3 * j), y + 10, 1, 1, 0x00FF90FF);
            // Here pieceY is the y of the last base piece, so these dots sit 9 pixels above the pole's
            // bottom end.
            ScreenPainter.fillColoredRect(g, x + 3 + (3 * j), pieceY - 9, 1, 1, 0x00FF90FF);
        }

    }

    private static void drawDashedLine(Graphics g, int colorPhase) {

        // The colour alternates per square and starts from colorPhase; callers pass frameCounter % 8 < 4 ?
        // 0 : 1, so the pattern swaps every 4 frames. Squares are 4 pixels wide at an 8-pixel
        // pitch, from x 25 up to screenWidth - 25.
        for (int j = 25; j < GameCanvas.screenWidth - 25; j += 8) {
            ScreenPainter.fillColoredRect(g, j, GameCanvas.floorY - 6, 4, 4, (colorPhase == 0) ? 0x0000D8FF : 0x00FF20FF);
            colorPhase = 1 - colorPhase;
        }

        ScreenPainter.expandBoundsBy(25, GameCanvas.floorY - 6, GameCanvas.screenWidth - 50, 4);

    }

    // Draws a random value and discards it
    private void advanceRandom() {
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
    final void initFortune() {
        GameCanvas.busy = false;
        GameCanvas.stepCount = 0;
        petalStepY = petalLift = RandomUtil.nextInt(6, 7);
        if (RandomUtil.nextInt(0, 1) == 0) petalStepY = -petalStepY;
        // Horizontal step is 4 or 5 with a random sign; neither range includes 0, so the loop body
        // runs once.
        do {
            if (RandomUtil.nextInt(0, 1) == 0)
                petalStepX = RandomUtil.nextInt(-5, -4);
            else
                petalStepX = RandomUtil.nextInt(4, 5);
        } while (petalStepX == 0);
        setState((byte) 0);
    }

    /**
     * Repeats a 10-pixel motif across width: a striped 4x5 block and a 6x18 post, with night
     * colours when nightMode is set.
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
        // groundY is used as a y coordinate even though it comes from centerX. The sky ends at centerX +
        // 30, the ground bands follow at groundY, groundY + 10 and groundY + 30, and the rest fills to the bottom of
        // the screen.
        int groundY = GameCanvas.centerX + 30;

        ScreenPainter.fillColoredRect(g, 0, 0, GameCanvas.screenWidth, groundY, GameCanvas.nightMode ? 0x00496DFF : 0x0000D8FF);
        ScreenPainter.fillColoredRect(g, 0, groundY, GameCanvas.screenWidth, 10, GameCanvas.nightMode ? 0x00000000 : 0x0032FF32);
        ScreenPainter.fillColoredRect(g, 0, groundY + 10, GameCanvas.screenWidth, groundY + 20, GameCanvas.nightMode ? 0x00242455 : 0x0032EB32);
        ScreenPainter.fillColoredRect(g, 0, groundY + 30, GameCanvas.screenWidth, GameCanvas.screenHeight - (groundY + 30), GameCanvas.nightMode ? 0x00494955 : 0x0032CD32);

        drawStripes(g, -2, GameCanvas.screenHeight - 18, GameCanvas.screenWidth);
        drawLights(g, -5, groundY - 3, GameCanvas.screenWidth / 4);
        drawLights(g, GameCanvas.centerX + 10, groundY - 10, GameCanvas.screenWidth - (GameCanvas.centerX + 10));

        if (!GameCanvas.nightMode) {
            ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[39], GameCanvas.centerX, 12, 24);
            ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[39], GameCanvas.centerX + 10, 40, 20);
        } else {
            ScreenPainter.fillColoredRect(g, 0, 0, GameCanvas.screenWidth, groundY / 4, 0x004949FF);
            ScreenPainter.fillColoredRect(g, 0, groundY / 4, GameCanvas.screenWidth, groundY / 3, 0x00006DFF);

            drawStars(g, 85, 20);
            drawStars(g, 5, 10);
            drawStars(g, 30, GameCanvas.floorY - 30);
        }

    }

    /**
     * Draws state 33: sub-state 0 is the question chooser, 1 the petal throws over a ring of
     * flowers, 2 the yes/no answer, 3 the reward and 4 the money message.
     */
    final void paintScreen(Graphics g) {
        switch (GameCanvas.screenState) {
            case 0:
                ScreenPainter.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                drawBackground(g);
                GameCanvas.drawStatusBar(g);
                game.drawTextBox(g, game.textTable.get(118), 0, 0, 80, 0x00D1469F, 0x00FFFFFF, 26785);
                paintSprites(g);
                // Question texts are ids 163 to 172 for flowerQuestion 0..9.
                String hintText = game.textTable.get(163 + game.flowerQuestion);
                int hintLines = game.font.countLines(hintText, GameCanvas.screenWidth - 20);

                // The box grows 10 pixels per extra wrapped line of the question.
                ScreenPainter.fillColoredRect(g, 2, GameCanvas.screenHeight - 20 - 41 - 20 + 14, GameCanvas.screenWidth - 4, 23 + ((hintLines - 1) * 10), 0x00DCF2FC);
                ScreenPainter.drawColoredRectOutline(g, 2, GameCanvas.screenHeight - 20 - 41 - 20 + 14, GameCanvas.screenWidth - 4, 23 + ((hintLines - 1) * 10), 0x00000000);

                // The arrow images blink: they show for two of every three groups of 3 blink
                // ticks.
                if ((game.blinkTick / 3) % 3 < 2) {
                    ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[41], GameCanvas.centerX, GameCanvas.screenHeight - 20 - 41 - 20 - 5 + 14, 33);
                    ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[30], GameCanvas.centerX, GameCanvas.screenHeight - 20 - 41 - 20 + 28 + 14 + (hintLines - 1) * 10, 17);
                }

                ScreenPainter.drawText(g, hintText, GameCanvas.centerX, GameCanvas.screenHeight - 20 - 41 + 6 - 20 + 14, 17, 1);

                if (musicPending) {
                    if (GameCanvas.musicEnabled) game.playSound((byte) 1, true);
                    musicPending = false;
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

                    // Twelve flower images in a ring around the centre, drawn once into the
                    // offscreen buffer.
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX, GameCanvas.centerY - 38, 3);

                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX - 18, GameCanvas.centerY - 30, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX + 18, GameCanvas.centerY - 30, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX - 18 - 11, GameCanvas.centerY - 19, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX + 18 + 11, GameCanvas.centerY - 19, 3);



                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX - 29 - 6, GameCanvas.centerY - 2, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX + 29 + 6, GameCanvas.centerY - 2, 3);


                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX - 31, GameCanvas.centerY + 16, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX + 31, GameCanvas.centerY + 16, 3);

                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX - 15, GameCanvas.centerY + 28, 3);
                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX + 15, GameCanvas.centerY + 28, 3);

                    ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.flowerGameImages[0], GameCanvas.centerX, GameCanvas.centerY + 28 + 6, 3);


                    ScreenPainter.drawFullBackground(g);
                    GameCanvas.busy = true;
                } else {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
                }

                drawPetal(g);
                drawPlayer(g);


                GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY, 25, 13, (byte) 0, 2, true, true);
                return;

            case 2:

                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.drawBackgroundImage(g, 0, 0, 20);

                    ScreenPainter.resetBounds();

                    // petalLimit % 2 keeps the index inside the two choices for any non-negative
                    // value. A negative index would give -1 and fail.
                    game.drawTextBox(g, choices[petalLimit % 2], 0, 0, 80, 0x00FF6801, 0x00FFFF01, 0);

                    GameCanvas.busy = true;
                } else {

                    ScreenPainter.restoreClip(g);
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

                    ScreenPainter.drawImageSafe(g, GameCanvas.flowerGameImages[4], GameCanvas.centerX, GameCanvas.centerY + 35, 33);

                }
                paintSprites(g);
                break;
            case 4:

                if (!GameCanvas.busy) {
                    ScreenPainter.resetClip(g);
                    ScreenPainter.resetBounds();
                    ScreenPainter.drawFullBackground(g);

                    GameCanvas.drawFrame(g, 0, GameCanvas.centerY - 30, GameCanvas.screenWidth - 1, 80, (byte) 0);

                    // The message depends on whether money has reached 10, the amount the picture
                    // editor requires.
                    if (GameCanvas.money < 10) {
                        if (!GameCanvas.busy) {
                            ScreenPainter.drawTextWithWidth(g,
                                    "I've earned some cash." + (GameCanvas.money > 1 ? " I now have " + GameCanvas.money + " dollars." :
                                            " I now have " + GameCanvas.money + " dollar."),
                                    GameCanvas.centerX, GameCanvas.centerY - 10, 17, 1, GameCanvas.screenWidth - 20);
                            GameCanvas.busy = true;
                        }
                    } else {
                        if (!GameCanvas.busy) {
                            ScreenPainter.drawTextWithWidth(g,
                                    "I finally earned " + GameCanvas.money + " dollars to draw and frame my picture!",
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
    private void drawPetal(Graphics g) {
        ScreenPainter.drawImageSafe(g, GameCanvas.flowerGameImages[1], petalX, petalY, 20);
        ScreenPainter.expandBoundsBy(petalX, petalY, 20, 20);
    }

    /**
     * Even petalCount shows one speech image to the upper left and odd another to the upper right,
     * so they alternate with each throw.
     */
    private void drawPlayer(Graphics g) {

        if (petalCount % 2 == 0) {
            GameCanvas.drawBody(g, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
            ScreenPainter.drawImageSafe(g, GameCanvas.flowerGameImages[2], GameCanvas.anchorX + 4, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm] - 2, 40);

            ScreenPainter.expandBoundsBy(GameCanvas.anchorX - 30, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm] - 41, 41, 18);

        } else {
            GameCanvas.drawBody(g, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
            ScreenPainter.drawImageSafe(g, GameCanvas.flowerGameImages[3], GameCanvas.anchorX, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm] - 2, 36);

            ScreenPainter.expandBoundsBy(GameCanvas.anchorX, GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.petForm] - 32, 31, 35);
        }

    }

    /**
     * Repeats a 12-pixel flower motif across width, with night colours when nightMode is set.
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

    /**
     * Draws a fixed pattern of single dots and two small crosses offset from (x, y).
     */
    static void drawStars(Graphics graphics, int x, int y){
        ScreenPainter.fillColoredRect(graphics, x, y + 20, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 9, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 8, y + 15, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 21, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 18, y + 15, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 12, 1, 3, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 10, y + 15, 3, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 14, y + 15, 3, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 16, 1, 3, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 28, y, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 27, y + 1, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 29, y + 1, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 28, y + 2, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 27, y + 25, 1, 1, 16777215);
    }
    /**
     * Resets all maze state and builds a size x size grid with outer walls, a random start row in
     * column 0 and a random exit row in the last column. Cell size fits the screen less 20 pixels,
     * so a 176-pixel width gives cellW 8 and boardOffsetX 8.
     */
    private void setupBoard(int size){
        GameCanvas.setPetPosition(GameCanvas.centerX, GameCanvas.centerY + 20);
        curCol = 0; curRow = 0; opponentPos = 0; solverRow = 0; solverCol=0; cellW=0; cellH=0; mazeSize=0; exitCol = 0; exitRow = 0;
        carveTop=0;pathTop=-1;
        pendingDir=0; opponentDir=0;
        mazeSize = size;
        firstMove=true;
        maze = null; carveStack = null; pathStack=null;maze = new int[mazeSize][mazeSize];
        for (int i = 0; i < maze.length; i++) { for (int j = 0; j < maze[0].length; j++) {  
                maze[i][j] = 0; }
        }
        carveStack = new int[mazeSize * mazeSize];
        for (int i = 0; i < carveStack.length; i++) {
            carveStack[i] = 0;
        }
        pathStack = new int[mazeSize * mazeSize];
        for (int i = 0; i < pathStack.length; i++) {  pathStack[i] = 0;  }
        Math.min(GameCanvas.screenWidth, GameCanvas.screenHeight - 20);
        cellW = (GameCanvas.screenWidth - 1) / size;
        cellH = (GameCanvas.screenHeight - 20 - 1) / size;
        boardOffsetX = (GameCanvas.screenWidth - cellW * mazeSize) / 2;
        boardOffsetY = (GameCanvas.screenHeight - 20 - cellH * mazeSize) / 2;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) { maze[x][y] = 0; }
        }
        // Outer walls
        for (int i = 0; i < size; i++) {
            maze[i][0] |= 0x8000;         // Top wall
            maze[i][size - 1] |= 0x2000;  // Bottom wall
            maze[size - 1][i] |= 0x4000;  // Right wall
            maze[0][i] |= 0x1000;         // Left wall
        }
        int startRow = RandomUtil.nextInt(0, size - 1); // Random start, exit positions
        maze[0][startRow] |= 0x0002;  // Start marker in the left column
        // 0x0400 marks the start as visited, so pickDirection walls it off instead of carving into
        // it from a neighbour.
        maze[0][startRow]|=0x0400; 
        curCol=0;solverCol=0; curRow = startRow;solverRow=startRow;
        carveTop = 0;
        int exitColumnIndex = size - 1;
        int exitRowIndex = RandomUtil.nextInt(0, size - 1);
        maze[exitColumnIndex][exitRowIndex] |= 0x0001;  // Exit marker in the right column
        // 0x0010 keeps carving from leaving the exit westward (mask 0x1110 in pickDirection), and
        // 0x0001 is the bit traceWall and checkGoal look for.
        maze[exitColumnIndex][exitRowIndex] |= 0x0010; 
        exitCol = exitColumnIndex;
        exitRow = exitRowIndex;           
    }
    /**
     * Starts the maze: level settings first, then sub-state 0, which builds and solves the maze.
     */
    final void initMaze(){
        setLevelParams(GameCanvas.growthStage);
        setState((byte) 0);
    }
    /**
     * A side is skipped if its wall, entry or exit bit is already set (masks 0x8880, 0x4440,
     * 0x2220 and 0x1110 for north, east, south and west). An unvisited neighbour (no 0x0f00 bit)
     * becomes a candidate; a visited one gets a wall on both sides. Outer walls keep the indexes
     * on the grid. Returns -1 when no candidate remains.
     */
    private int pickDirection() {
        // Closes walls towards already visited neighbours and collects the unvisited ones
        int[] dirs={0,0,0};
        int numUnvisited=0;
        if((maze[curCol][curRow] & 0x8880) == 0){
            if((maze[curCol][curRow-1] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x8000;
                maze[curCol][curRow-1] |= 0x2000;
            } else dirs[numUnvisited++] = 0;
        }
        if((maze[curCol][curRow] & 0x4440) == 0){
            if((maze[curCol+1][curRow] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x4000;
                maze[curCol+1][curRow] |= 0x1000;
            } else dirs[numUnvisited++] = 1;
        }
        if((maze[curCol][curRow] & 0x2220) == 0){
            if((maze[curCol][curRow+1] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x2000;
                maze[curCol][curRow+1] |= 0x8000;
            } else dirs[numUnvisited++] = 2;
        }
        if((maze[curCol][curRow] & 0x1110) == 0){
            if((maze[curCol-1][curRow] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x1000;
                maze[curCol-1][curRow] |= 0x4000;
            } else dirs[numUnvisited++] = 3;
        }
        if(numUnvisited == 0) return -1;
        if(numUnvisited == 1) return dirs[0];
        return dirs[RandomUtil.nextInt(0, numUnvisited - 1)];
    }
    /**
     * Pops one entry; the column is bits 8-15 and the row bits 0-7 of the packed value. Returns -1
     * when the stack is exhausted, which ends carving.
     */
    private int backtrack(){
        carveTop--;
        if(carveTop != -1){ curCol= (carveStack[carveTop] & 0x00ff00) >> 8; curRow = carveStack[carveTop] & 0x00000ff;} else return carveTop;
        return carveTop;
    }
    /**
     * Depth-first carving from the start cell. When it ends, curCol and curRow were last reloaded
     * from carveStack[0], the start cell, so the player starts there.
     */
    private void carveMaze() { // Generate maze
        carveDir = 0;
        while (true) {
            // Save current position and direction
            carveStack[carveTop] = curCol<<8;
            carveStack[carveTop] |= curRow;
            carveStack[carveTop] |= carveDir<<16;
            // Back up until a cell with an unvisited neighbour is found
            while((carveDir = pickDirection())==-1){ if(backtrack()==-1) return; }
            // 0x80>>carveDir records the passage leaving this cell: north 0x80, east 0x40, south
            // 0x20, west 0x10.
            maze[curCol][curRow] |= 0x80>>carveDir;
            switch (carveDir) {
                case 0: curRow--; break;   // North
                case 1: curCol++; break;   // East  
                case 2: curRow++; break;   // South
                case 3: curCol--; break;   // West
            }
            carveTop++;
            // Mark the side the new cell was entered from
            maze[curCol][curRow] |= 0x0800>>((carveDir+2)%4);
        }
    }
    /**
     * Draws the maze: the intro builds the board offscreen and starts the music, play repaints
     * only the two markers, and 2 shows the result.
     */
    final void paintMaze(Graphics graphics){
        switch (GameCanvas.screenState) {
                case 0: {
                    if(!GameCanvas.busy) {
                        ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                        drawBoard(GameCanvas.offscreenGraphics);
                        GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0,0);
                        ScreenPainter.drawFullBackground(graphics);
                        ScreenPainter.resetBounds();
                        GameCanvas.busy = true;
                        if (GameCanvas.musicEnabled) game.playSound((byte) 2,true);
                    } else {
                        ScreenPainter.restoreClip(graphics);
                        ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                        ScreenPainter.resetClip(graphics);
                        GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        ScreenPainter.drawImageSafe(graphics,GameCanvas.mazeImages[3],
                                curCol * cellW + boardOffsetX + (cellW / 2) + 1,
                                curRow * cellH + boardOffsetY + (cellH / 2) + 1,
                                Graphics.HCENTER | Graphics.VCENTER);
                        ScreenPainter.drawImageSafe(graphics,GameCanvas.mazeImages[1],
                                (boardOffsetX + exitCol * cellW + ((cellW / 2) + GameCanvas.frameCounter%2)),
                                (boardOffsetY + exitRow * cellH + (cellH / 2)),
                                Graphics.HCENTER | Graphics.VCENTER);
                        ScreenPainter.drawColoredRectOutline(graphics,((curCol * cellW + boardOffsetX + (cellW / 2)-2-GameCanvas.frameCounter%3)),
                                (curRow * cellH + boardOffsetY + (cellH / 2)-2-GameCanvas.frameCounter%3),
                                (5+ GameCanvas.frameCounter%3*2),
                                (5+ GameCanvas.frameCounter%3*2),
                                0xffff00);
                        game.drawTextBox(graphics,"Reach your opponent's side side first!",0,0,80,0,0,0);
                    }
                    break;
                }
                case 1: {
                    if(!GameCanvas.busy) {
                        ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                        ScreenPainter.drawFullBackground(graphics);
                        ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics,GameCanvas.mazeImages[1],
                                (boardOffsetX + exitCol * cellW + ((cellW / 2) + GameCanvas.frameCounter%2)),
                                (boardOffsetY + exitRow * cellH + (cellH / 2)),
                                Graphics.HCENTER | Graphics.VCENTER);
                        ScreenPainter.drawFullBackground(graphics);
                        drawMarkers(graphics);
                        GameCanvas.busy = true;
                    } else {
                        ScreenPainter.restoreClip(graphics);
                        ScreenPainter.drawFullBackground(graphics);
                        drawMarkers(graphics);
                    }
                    break;
                }
                case 2:
                    ScreenPainter.resetClip(graphics);
                    drawResult(graphics);
                    break;
        }
    }
    /**
     * Draws the player half a cell toward pendingDir and the opponent half a cell toward
     * opponentDir, with bounds boxes 24 pixels square around each. opponentPos holds the column in
     * bits 16-23 and the row in bits 8-15.
     */
    private void drawMarkers(Graphics graphics) {
        int shiftX = 0, shiftY = 0;
        switch(pendingDir){
            case 1: shiftX = 0; shiftY = -cellH/2; break; // North
            case 2: shiftX = cellW/2; shiftY = 0; break; // East 
            case 3: shiftX = 0; shiftY = cellH/2; break;  // South
            case 4: shiftX = -cellW/2; shiftY = 0; break; // West
        }
        ScreenPainter.setBoundsWithOrigin((curCol * cellW + boardOffsetX + shiftX + (cellW / 2) + 1)-12,
                (curRow * cellH + boardOffsetY + shiftY + (cellH / 2) + 1)-12,
                24,
                24);
        ScreenPainter.drawImageSafe(graphics,GameCanvas.mazeImages[3],
                curCol * cellW + boardOffsetX + shiftX + (cellW / 2) + 1,
                curRow * cellH + boardOffsetY + shiftY + (cellH / 2) + 1,
                Graphics.HCENTER | Graphics.VCENTER);
        shiftX = 0; shiftY = 0;
        switch(opponentDir){
            case 1: shiftX = 0; shiftY = -cellH/2; break; // North
            case 2: shiftX = cellW/2; shiftY = 0; break; // East 
            case 3: shiftX = 0; shiftY = cellH/2; break;  // South
            case 4: shiftX = -cellW/2; shiftY = 0; break; // West
        }
        ScreenPainter.expandBoundsBy((opponentPos>>16&0xff) * cellW + boardOffsetX + shiftX + (cellW / 2) + 1-12,
                (opponentPos>>8&0xff) * cellH + boardOffsetY + shiftY + (cellH / 2) + 1-12,
                24,
                24);
        ScreenPainter.drawImageSafe(graphics,GameCanvas.mazeImages[2],
                ((opponentPos>>16&0xff) * cellW + boardOffsetX + shiftX + (cellW / 2) + 1),
                ((opponentPos>>8&0xff) * cellH + boardOffsetY + shiftY + (cellH / 2) + 1),
                Graphics.HCENTER | Graphics.VCENTER);
    }
    /**
     * Draws the result frame once, then the button on each call; the button sits 4 pixels lower
     * after a win.
     */
    private void drawResult(Graphics graphics){
        if(!GameCanvas.busy){
            ScreenPainter.drawFullBackground(graphics);
            GameCanvas.drawFrame(graphics,0,GameCanvas.centerY-30,GameCanvas.screenWidth-1,80,(byte)0);
            ScreenPainter.drawTextDirect(graphics,(reachedExit?"Excellent!":""),GameCanvas.centerX,GameCanvas.centerY-18,Graphics.TOP | Graphics.HCENTER,2);
            if(reachedExit) ScreenPainter.drawText(graphics,"I earned "+Catalog.mazeMood+" satisfaction points!",GameCanvas.centerX,GameCanvas.centerY-5,Graphics.TOP | Graphics.HCENTER,1);
            else ScreenPainter.drawText(graphics,"Better luck next time...",GameCanvas.centerX,GameCanvas.centerY-5,Graphics.TOP | Graphics.HCENTER,1);
            GameCanvas.busy = true;
        }
        GameCanvas.drawSlotFrame(graphics,GameCanvas.centerX-13,(reachedExit?GameCanvas.centerY+25+4:GameCanvas.centerY+25),25,13,(byte)0,2,done,true);
    }
    /**
     * Fills the screen, then three nested bands coloured by growthStage, then the wall lines.
     */
    private void drawBoard(Graphics graphics){
        int outerColor = 0;
        ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x6D92AB);
        switch(GameCanvas.growthStage){
            case 0:
                outerColor = 0xB6FF;
                ScreenPainter.fillColoredRect(graphics, boardOffsetX, boardOffsetY, cellW * mazeSize, cellH * mazeSize, outerColor); // Outer band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (cellW * mazeSize / 8), boardOffsetY + (cellH * mazeSize / 8),
                    cellW * mazeSize - (cellW * mazeSize / 8) * 2, cellH * mazeSize - (cellH * mazeSize / 8) * 2, 0x6D92FF); // Middle band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (cellW * mazeSize / 4), boardOffsetY + (cellH * mazeSize / 4),
                    cellW * mazeSize - (cellW * mazeSize / 4) * 2, cellH * mazeSize - (cellH * mazeSize / 4) * 2, 0x92FF); // Inner band
                break;
            case 1:
                outerColor = 0xbbab;
                ScreenPainter.fillColoredRect(graphics, boardOffsetX, boardOffsetY, cellW * mazeSize, cellH * mazeSize, outerColor); // Outer band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (cellW * mazeSize / 8), boardOffsetY + (cellH * mazeSize / 8),
                    cellW * mazeSize - (cellW * mazeSize / 8) * 2, cellH * mazeSize - (cellH * mazeSize / 8) * 2, 0x4992AB); // Middle band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (cellW * mazeSize / 4), boardOffsetY + (cellH * mazeSize / 4),
                    cellW * mazeSize - (cellW * mazeSize / 4) * 2, cellH * mazeSize - (cellH * mazeSize / 4) * 2, 0x92AB); // Inner band
                break;
            case 2:
                outerColor = 0x9292ff;
                ScreenPainter.fillColoredRect(graphics, boardOffsetX, boardOffsetY, cellW * mazeSize, cellH * mazeSize, outerColor); // Outer band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (cellW * mazeSize / 8), boardOffsetY + (cellH * mazeSize / 8),
                    cellW * mazeSize - (cellW * mazeSize / 8) * 2, cellH * mazeSize - (cellH * mazeSize / 8) * 2, 0x4992FF); // Middle band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (cellW * mazeSize / 4), boardOffsetY + (cellH * mazeSize / 4),
                    cellW * mazeSize - (cellW * mazeSize / 4) * 2, cellH * mazeSize - (cellH * mazeSize / 4) * 2, 0x6D6DFF); // Inner band
                break;

        }
        
        // Shared walls are set on both neighbouring cells, so drawing each cell's north and west
        // sides plus the bottom row and right column draws every wall.
        ScreenPainter.setColor(graphics, 0xFFFFFF);
        for (int x = 0; x < mazeSize; x++) {
            for (int y = 0; y < mazeSize; y++) { // draw set walls
                if ((maze[x][y] & 0x8000) != 0)  // North
                    ScreenPainter.drawLine(graphics,x * (cellW)+boardOffsetX,y * (cellH)+boardOffsetY,
                        x * (cellW)+boardOffsetX+cellW,y * (cellH)+boardOffsetY);
                if ((maze[x][y] & 0x1000) != 0)  // West
                    ScreenPainter.drawLine(graphics,x * (cellW)+boardOffsetX,y * (cellH)+boardOffsetY,
                        x * (cellW)+boardOffsetX,y * (cellH)+boardOffsetY+cellH);
            }
            if ((maze[x][mazeSize-1] & 0x2000) != 0)  // South
                ScreenPainter.drawLine(graphics,x * (cellW)+boardOffsetX,mazeSize * (cellH)+boardOffsetY,
                    x * (cellW)+boardOffsetX+cellW,mazeSize * (cellH)+boardOffsetY);
            if ((maze[mazeSize-1][x] & 0x4000) != 0)  // East
                ScreenPainter.drawLine(graphics,mazeSize * (cellW)+boardOffsetX, x * (cellH)+boardOffsetY,
                    mazeSize * (cellW)+boardOffsetX,x * (cellH)+boardOffsetY+cellH);
        }
        // Filling the start and exit cells with the outer band colour paints over the outer wall
        // beside them, opening the two ends.
        ScreenPainter.fillColoredRect(graphics, curCol * cellW+boardOffsetX, curRow * cellH+boardOffsetY+1, cellW, cellH-2, outerColor);
        ScreenPainter.fillColoredRect(graphics, exitCol * cellW+boardOffsetX+1, exitRow * cellH+boardOffsetY+1, cellW, cellH-2, outerColor);
    }
    /**
     * Commits a step only on the call after pendingDir was set, so each cell takes two calls; a
     * blocked direction leaves both unchanged.
     */
    private void moveCursor(int mazeCol, int mazeRow) {
        if(!canMove(mazeCol,mazeRow)) return;
        if(pendingDir!=0){
            switch (moveDir) {
                case 1: curRow--; break; // North
                case 2: curCol++; break; // East
                case 3: curRow++; break; // South
                case 4: curCol--; break; // West
            }
            pendingDir=0;
            firstMove=false;
        } else pendingDir=moveDir;
    }
    /**
     * Alternates: when opponentDir is 0 it pops the next route entry, walking the recorded route
     * from the exit end back toward the start, and takes its direction; the next call clears it.
     */
    private void moveOpponent(){
        if(opponentDir==0) { opponentPos=popSnapshot(); opponentDir=(byte)(opponentPos&0x000000ff); }
        else opponentDir = 0;
    }
    private boolean canMove(int mazeCol, int mazeRow) {
        // Drop a held direction that no longer runs along a corridor
        if(!firstMove && queuedDir==0) {
            if(moveDir==1|moveDir==3){
                if((maze[mazeCol][mazeRow] & 0x1000) == 0 || (maze[mazeCol][mazeRow] & 0x4000) == 0)
                    moveDir=0;
            }
            else if(moveDir==4|moveDir==2)
                if((maze[mazeCol][mazeRow] & 0x8000) == 0 || (maze[mazeCol][mazeRow] & 0x2000) == 0)
                    moveDir=0;
        }
        // Take over the requested direction once its side is open
        switch(queuedDir){
            case 1: if((maze[mazeCol][mazeRow] & 0x8000) == 0) {moveDir= queuedDir; queuedDir=0;} break; // North
            case 2: if((maze[mazeCol][mazeRow] & 0x4000) == 0) {moveDir= queuedDir; queuedDir=0;} break; // East 
            case 3: if((maze[mazeCol][mazeRow] & 0x2000) == 0) {moveDir= queuedDir; queuedDir=0;} break; // South
            case 4: if((maze[mazeCol][mazeRow] & 0x1000) == 0) {moveDir= queuedDir; queuedDir=0;} break; // West
        }
        // The current direction is allowed if its side has no wall
        switch (moveDir) {
            case 1: return (maze[mazeCol][mazeRow] & 0x8000) == 0; // North
            case 2: return (maze[mazeCol][mazeRow] & 0x4000) == 0; // East 
            case 3: return (maze[mazeCol][mazeRow] & 0x2000) == 0; // South
            case 4: return (maze[mazeCol][mazeRow] & 0x1000) == 0; // West
        }
        return false;
    }
    /**
     * Direction codes 1..4 are north, east, south and west. Subtracting 1 turns left after each
     * step and adding 1 turns right at a wall, a left-hand wall follower. A step into fresh ground
     * pushes a snapshot and retracing pops one, so pathStack ends holding the route without dead
     * ends.
     */
    private void traceWall(byte walkDirection){
        // Wall-following walk until the exit cell is reached
        while((maze[solverCol][solverRow] & 0x0001) == 0){
            byte result;
            if((result = checkWall(walkDirection)) == 0) { // open and not yet walked: advance
                pushSnapshot(walkDirection);
                markWall(walkDirection);
                walkDirection = (byte)(walkDirection - 1);
                if(walkDirection<1) walkDirection = 4;
            }
            else if(result == 1) { // open but walked back: retreat
                popSnapshot();
                markWall(walkDirection);
                walkDirection = (byte)(walkDirection - 1);
                if(walkDirection<1) walkDirection = 4;
            }
            else if(result == 2) { // wall: turn
                walkDirection = (byte)(walkDirection + 1);
                if(walkDirection>4) walkDirection = 1;
            }
        }
    }
    /**
     * Returns 2 for a wall, 1 if the neighbour was already left through the side facing this cell,
     * and 0 otherwise. markWall sets the left-through bits 0x80000, 0x40000, 0x20000 and 0x10000
     * for north, east, south and west.
     */
    private byte checkWall(byte direction){
        byte result=2;
        switch(direction){
            case 1:
                if((maze[solverCol][solverRow] & 0x8000) ==0) { // no north wall
                    if((maze[solverCol][solverRow-1] & 0x20000) !=0) result = 1;
                    else result = 0;
                } break;
            case 2:
                if((maze[solverCol][solverRow] & 0x4000) ==0) { // no east wall
                    if((maze[solverCol+1][solverRow] & 0x10000) !=0) result = 1;
                    else result = 0;
                } break;
            case 3:
                if((maze[solverCol][solverRow] & 0x2000) ==0) { // no south wall
                    if((maze[solverCol][solverRow+1] & 0x80000) !=0) result = 1;
                    else result = 0;
                } break;

            case 4:
                if((maze[solverCol][solverRow] & 0x1000) ==0) { // no west wall
                    if((maze[solverCol-1][solverRow] & 0x040000) !=0) result = 1;
                    else result = 0;
                } break;
        }
        return result;
    }
    /**
     * Packs column << 16 | row << 8 | direction into pathStack and opponentPos, so after traceWall
     * opponentPos is the last pushed step, next to the exit. Returns 99 when the stack is full.
     */
    private int pushSnapshot(byte walkDirection){
        pathTop=pathTop+1;
        // Stack full
        if(pathTop>pathStack.length-1) return 99;
        opponentPos =0 ;
        opponentPos |= solverCol<<16;
        opponentPos |= solverRow<<8;
        opponentPos |= walkDirection;
        pathStack[pathTop] = opponentPos;
        return pathStack[pathTop];
    }
    /**
     * Returns the top entry, or 99 when the stack is empty.
     */
    private int popSnapshot(){
        // Stack empty
        if(pathTop<0){ return 99;}
        else {
            pathTop--;
            return pathStack[pathTop+1];
        }
    }
    /**
     * Records that the solver left its cell in this direction, then moves it one cell.
     */
    private void markWall(byte direction){
        switch(direction){
            case 1: maze[solverCol][solverRow] |= 0x80000; solverRow--; break; // north
            case 2: maze[solverCol][solverRow] |= 0x40000; solverCol++; break; // east
            case 3: maze[solverCol][solverRow] |= 0x20000; solverRow++; break; // south
            case 4: maze[solverCol][solverRow] |= 0x10000; solverCol--; break; // west 
        }
    }


    /**
     * The player on the exit bit wins with Catalog.mazeMood; the opponent on the start bit
     * (0x0002) ends the round without a reward.
     */
    private void checkGoal() {
        if((maze[curCol][curRow] & 0x0001) ==1) {
            reachedExit= true;
            GameCanvas.addHealth(Catalog.mazeMood);
            Catalog.record(Catalog.mazeMood);
            setState((byte)2);
            return;
        }
        if((maze[opponentPos>>16&0xff][opponentPos>>8&0xff] & 0x0002) ==2) {
            setState((byte)2);
        }
    }
    
    
    /**
     * Starts the editor on a copy of saveBuffer, so edits stay separate until the save prompt
     * copies them back.
     */
    final void initPicture() {
        GameCanvas.buttonFocus=true;
        computeLayout();
        cells = new byte[saveBuffer.length];
        System.arraycopy(saveBuffer,0,cells,0,cells.length);
        setState((byte)0);
    }
    /**
     * Closes the save store through GameCanvas.saveStore.
     */
    static void stopGame(){
        GameCanvas.saveStore.closeStore();
    }
    // ==================== DIALOG ====================
    
    private void paintEditor(Graphics graphics) {
        // Builds the whole editor into the offscreen buffer (border, message box, preview, board,
        // buttons and keys), then shows it and draws the swatch.
        if(!GameCanvas.busy) {
            ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
            // Border
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,0, 0,GameCanvas.screenWidth, GameCanvas.screenHeight,0x47a0);
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,1, 1,GameCanvas.screenWidth-2, GameCanvas.screenHeight-2,0xffff);
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,2, 2,GameCanvas.screenWidth-4, GameCanvas.screenHeight-4,0x47a0);
            // Background
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,3, 3,GameCanvas.screenWidth-6, GameCanvas.screenHeight-6,0x49B6FF);
            // Message box with cut corners
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,boxX + 1, boxY, boxW - 2, 1, 16777215);
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,boxX, boxY + 1, boxW, boxH - 2, 16777215);
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,boxX + 1, (boxY + boxH) - 1, boxW - 2, 1, 16777215);
            // Outline around the colour swatch, at the bottom of the board's height left of the
            // board.
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,previewX,boardTop+boardHeight-keyHeight-1,keyWidth+1,keyHeight+1,0x6D6DAA);
            // Dashed line
            for (int dash = 0; dash * 6 < boxW; dash++) {
                ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,innerPad + dash * 6, labelY, 3, 1,0x49B6FF);
            }
            paintPreviewFrame(GameCanvas.offscreenGraphics);
            paintBoard(GameCanvas.offscreenGraphics);
            paintButtons(GameCanvas.offscreenGraphics);
            paintKeys(GameCanvas.offscreenGraphics);
            ScreenPainter.drawFullBackground(graphics);
            paintColorSwatch(graphics);
            ScreenPainter.resetBounds();
            GameCanvas.busy = true;
        }
    }

   /**
    * Draws the editor for each sub-state: 0 full build, 1 painting, 2 colour choice, 3 and 4
    * buttons, 6 and 7 prompts, 8 the locked message and 9 the saved message.
    */
   final void paintScene(Graphics g) {
      switch(GameCanvas.screenState) {
      case 0:
         this.paintEditor(g);
         return;
      case 1:
         if (!GameCanvas.busy) {
            ScreenPainter.resetClip(g);
            ScreenPainter.resetBounds();
            ScreenPainter.drawFullBackground(g);
            GameCanvas.busy = true;
         }

         // A pending full board repaint happens once, then the flag drops.
         if (this.boardDirty) {
            this.paintPreviewFrame(GameCanvas.offscreenGraphics);
            this.paintBoard(GameCanvas.offscreenGraphics);
            this.boardDirty = false;
         }

         // Sub-state 1 repaints only around the moved cell, the changed cell and the swatch each
         // frame.
         this.redrawCell(GameCanvas.offscreenGraphics);
         this.paintChangedCell(GameCanvas.offscreenGraphics);
         this.paintColorSwatch(GameCanvas.offscreenGraphics);
         ScreenPainter.drawFullBackground(g);
         this.paintPointer(g);
         GameCanvas.drawIconLeft(g, 5, 5);
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[18], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 40);
         return;
      case 2:
         if (!GameCanvas.busy) {
            ScreenPainter.resetBounds();
            ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
            this.redrawCell(GameCanvas.offscreenGraphics);
            this.paintChangedCell(GameCanvas.offscreenGraphics);
            ScreenPainter.drawFullBackground(g);
            GameCanvas.busy = true;
         } else {
            // While choosing a colour, only the key row is restored each frame before the pointer
            // is drawn.
            ScreenPainter.setBoundsWithOrigin(this.keysX, this.keysY, this.keyWidth * 9, this.keyHeight);
            ScreenPainter.drawFullBackground(g);
            this.paintPointer(g);
            this.paintColorSwatch(g);
         }

         this.paintChangedCell(g);
         GameCanvas.drawIconLeft(g, 5, 5);
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[18], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 40);
         return;
      case 3:
      case 4:
         if (!GameCanvas.busy) {
            ScreenPainter.resetClip(g);
            ScreenPainter.resetBounds();
            ScreenPainter.drawFullBackground(g);
            // boardReloaded is set by resetCells and loadCells. The board is repainted here once, then
            // the flag drops.
            if (this.boardReloaded) {
               this.paintPreviewFrame(GameCanvas.offscreenGraphics);
               this.paintBoard(GameCanvas.offscreenGraphics);
               ScreenPainter.drawFullBackground(g);
               this.boardReloaded = false;
            }

            this.paintColorSwatch(g);
            GameCanvas.busy = true;
         } else {
            // After the first frame only the 100x20 button area is refreshed.
            ScreenPainter.setBoundsWithOrigin(this.frameButtonX, this.frameButtonY, 100, 20);
         }

         this.paintButtons(g);
         GameCanvas.drawIconLeft(g, 5, 5);
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[18], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 40);
         return;
      case 6:
         ScreenPainter.drawFullBackground(g);
         this.paintPromptYesNo(g);
         return;
      case 7:
         ScreenPainter.drawFullBackground(g);
         this.paintPromptAlt(g);
         return;
      case 8:
         ScreenPainter.drawFullBackground(g);
         this.paintLockedMessage(g);
         return;
      case 9:
         ScreenPainter.drawFullBackground(g);
         this.paintPromptThree(g);
      default:
      }
   }

   private void computeLayout() {
      // Cells are square, the smaller of (width - 40) / 14 and (height - 80) / 12. A 176x208
      // screen gives min(9, 10) = 9, a 129x111 board and boardLeft (176 + 20 - 129) / 2 = 33.
      this.cellWidth = (GameCanvas.screenWidth - 40) / 14;
      this.cellHeight = (GameCanvas.screenHeight - 80) / 12;
      this.cellHeight = this.cellHeight > this.cellWidth ? this.cellWidth : this.cellHeight;
      this.cellWidth = this.cellHeight;
      this.boardWidth = 14 * this.cellWidth + 3;
      this.boardHeight = 12 * this.cellHeight + 3;
      this.boardLeft = (GameCanvas.screenWidth + 20 - this.boardWidth) / 2;
      this.boardTop = 7;
      // Nine colour keys span the screen less 10 pixels. On a 176-wide screen each is (176-10)/9 =
      // 18 wide, and the leftover is split so keysX = 5+(176-162)/2 = 12.
      this.keyWidth = (GameCanvas.screenWidth - 10) / 9;
      this.keyHeight = 11;
      this.keysX = 5 + (GameCanvas.screenWidth - this.keyWidth * 9) / 2;
      this.keysY = 7 + this.boardHeight + 10;
      this.keyIconX = this.keysX + 3;
      this.keyIconY = this.keysY + this.keyHeight + 1;
      this.keyStep = this.keyWidth - 1;
      this.frameButtonX = GameCanvas.centerX - 40;
      this.frameButtonY = this.keyIconY + 13;
      this.revertButtonX = GameCanvas.centerX;
      this.revertButtonY = this.frameButtonY;
      // The preview frame sits 26 pixels left of the board at the same top.
      this.previewX = this.boardLeft - 26;
      this.previewY = this.boardTop;
      this.previewW = 16;
      this.previewH = 14;
      this.boxX = 5;
      // The message box starts 2 pixels above the keys and is 33 pixels taller than a key.
      this.boxY = this.keysY - 2;
      this.boxW = GameCanvas.screenWidth - 10;
      this.boxH = this.keyHeight + 33;
      this.innerPad = this.boxX + 2;
      this.labelY = this.keyIconY + 9;
   }

   /**
    * Fills every cell with colour 7 and flags the board for repaint.
    */
   private void resetCells() {
      for(int cell = 0; cell < this.cells.length; ++cell) {
         this.cells[cell] = 7;
      }

      this.boardReloaded = true;
   }

   /**
    * 16x14 frame with a filled inside; paintBoard puts one pixel per cell in its 14x12 inner area.
    */
   private void paintPreviewFrame(Graphics g) {
      ScreenPainter.drawColoredRectOutline(g, this.previewX, this.previewY, this.previewW, this.previewH, 7171498);
      ScreenPainter.fillColoredRect(g, this.previewX + 1, this.previewY + 1, this.previewW - 2, this.previewH - 2, 16777215);
   }

   private void paintColorSwatch(Graphics g) {
      if (this.comboStep != this.selectedColor) {
         ScreenPainter.resetBounds();
         // palette has 9 entries (indices 0-8), so selectedColor must stay within 0..8.
         ScreenPainter.fillColoredRect(g, this.previewX + 1, this.boardTop + this.boardHeight - this.keyHeight, this.keyWidth - 1, this.keyHeight - 1, palette[this.selectedColor]);
      }

   }

   /**
    * Draws every cell and its preview pixel, then grid lines every cell width and height, and
    * finally sets ScreenPainter's bounds to the last preview pixel.
    */
   private void paintBoard(Graphics g) {
      ScreenPainter.drawColoredRectOutline(g, this.boardLeft, this.boardTop, this.boardWidth, this.boardHeight, 28159);
      ScreenPainter.setClipIfPositive(g, this.boardLeft + 1, this.boardTop + 1, this.boardWidth - 1, this.boardHeight - 1);
      ScreenPainter.drawColoredRectOutline(g, this.boardLeft, this.boardTop, this.boardWidth, this.boardHeight, 7274495);
      ScreenPainter.resetClip(g);
      int row;
      int col = row = 0;

      // each cell is drawn on the board and as one pixel in the preview next to it
      for(int cell = 0; cell < this.cells.length; ++cell) {
         col = cell % 14;
         // The row comes from RandomUtil.divide(cell, 14) and the column from cell % 14, matching
         // the row-major index cellX + cellY * 14.
         row = RandomUtil.divide(cell, 14);
         ScreenPainter.fillColoredRect(g, this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + row * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[cell]]);
         ScreenPainter.fillColoredRect(g, this.previewX + 1 + col, this.previewY + 1 + row, 1, 1, palette[this.cells[cell]]);
      }

      for(int line = 0; line * this.cellHeight < this.boardHeight; ++line) {
         ScreenPainter.drawColoredLine(g, this.boardLeft + 1, this.boardTop + 1 + line * this.cellHeight, this.boardLeft + this.boardWidth - 2, this.boardTop + 1 + line * this.cellHeight, 11983871);
      }

      for(int line = 0; line * this.cellWidth < this.boardWidth; ++line) {
         ScreenPainter.drawColoredLine(g, this.boardLeft + 1 + line * this.cellWidth, this.boardTop + 1, this.boardLeft + 1 + line * this.cellWidth, this.boardTop + this.boardHeight - 2, 11983871);
      }

      ScreenPainter.setBounds(this.previewX + 1 + col, this.previewY + 1 + row, 1, 1);
   }

   /**
    * Repaints only the cell handleKey toggled, on the board and in the preview, then clears the
    * flag.
    */
   private void paintChangedCell(Graphics g) {
      if (this.cellChanged) {
         ScreenPainter.fillColoredRect(g, this.boardLeft + 2 + this.cellX * this.cellWidth, this.boardTop + 2 + this.cellY * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[this.cellX + this.cellY * 14]]);
         ScreenPainter.fillColoredRect(g, this.previewX + 1 + this.cellX, this.previewY + 1 + this.cellY, 1, 1, palette[this.cells[this.cellX + this.cellY * 14]]);
         this.cellChanged = false;
      }

   }

   /**
    * The two buttons share buttonFocus; the last argument highlights the one matching sub-state 3
    * or 4.
    */
   private void paintButtons(Graphics g) {
      GameCanvas.drawSlotFrame(g, this.frameButtonX, this.frameButtonY, 0, 0, (byte)4, 2, GameCanvas.buttonFocus, GameCanvas.screenState == 3);
      GameCanvas.drawSlotFrame(g, this.revertButtonX, this.revertButtonY, 0, 0, (byte)5, 2, GameCanvas.buttonFocus, GameCanvas.screenState == 4);
   }

   private void paintKeys(Graphics g) {
      for(int key = 0; key < 9; ++key) {
         // Outlines step by keyWidth - 1 like the fills, so neighbouring keys share an edge
         // column.
         ScreenPainter.drawColoredRectOutline(g, this.keysX + key * this.keyWidth - key, this.keysY, this.keyWidth, this.keyHeight, 18336);
         // Keys step by keyWidth-1 so neighbouring outlines share one pixel column. The fill is 2
         // smaller to stay inside the outline.
         ScreenPainter.fillColoredRect(g, this.keysX + key * (this.keyWidth - 1) + 1, this.keysY + 1, this.keyWidth - 2, this.keyHeight - 2, palette[key]);
         ScreenPainter.drawImageSafe(g, GameCanvas.digitImages[key + 1], this.keyIconX + key * this.keyStep, this.keyIconY, 20);
      }

   }

   /**
    * The pointer sits over the current cell while painting and over the selected key while
    * choosing a colour.
    */
   private void paintPointer(Graphics g) {
      switch(GameCanvas.screenState) {
      case 1:
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[24], this.boardLeft + 1 + this.cellWidth / 2 + this.cellX * this.cellWidth, this.boardTop + this.cellHeight + this.cellY * this.cellHeight, 36);
         return;
      case 2:
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[24], this.keysX + this.keyWidth / 2 + (this.keyWidth - 1) * this.selectedColor, this.keysY + 1 + this.keyHeight / 2, 36);
         return;
      default:
      }
   }

   /**
    * Save prompt with text 119 and two buttons; promptChoice picks which is highlighted.
    */
   private void paintPromptYesNo(Graphics g) {
      ScreenPainter.resetClip(g);
      ScreenPainter.resetBounds();
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 40, GameCanvas.screenWidth - 2, 100, (byte)0);
      ScreenPainter.drawText(g, this.game.textTable.get(119), GameCanvas.centerX, GameCanvas.centerY - 26, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 23, GameCanvas.centerY + 34, 0, 0, (byte)1, 2, true, this.promptChoice == 0);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX + 3, GameCanvas.centerY + 34, 0, 0, (byte)2, 2, true, this.promptChoice == 1);
   }

   private void paintPromptAlt(Graphics g) {
      ScreenPainter.resetClip(g);
      ScreenPainter.resetBounds();
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 40, GameCanvas.screenWidth - 2, 100, (byte)0);
      ScreenPainter.drawText(g, this.game.textTable.get(120), GameCanvas.centerX, GameCanvas.centerY - 26, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 23, GameCanvas.centerY + 34, 0, 0, (byte)1, 2, true, this.promptChoice == 0);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX + 3, GameCanvas.centerY + 34, 0, 0, (byte)2, 2, true, this.promptChoice == 1);
   }

   private void paintLockedMessage(Graphics g) {
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 50, GameCanvas.screenWidth - 2, 110, (byte)0);
      // The remaining amount is 10 minus money.
      ScreenPainter.drawText(g, (new StringBuffer()).append("The picture frame game can be played after acquiring 10 dollars from the fortune telling game. You still need ").append(10 - GameCanvas.money).append(" more dollars.").toString(), GameCanvas.centerX, GameCanvas.centerY - 33, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 35, 0, 0, (byte)0, 2, true, this.promptChoice == 0);
   }

   private void paintPromptThree(Graphics g) {
      ScreenPainter.resetClip(g);
      ScreenPainter.resetBounds();
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 40, GameCanvas.screenWidth - 2, 100, (byte)0);
      ScreenPainter.drawText(g, this.game.textTable.get(121), GameCanvas.centerX, GameCanvas.centerY - 26, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 40, 0, 0, (byte)0, 2, true, this.promptChoice == 0);
   }

   /**
    * Repaints the cell the cursor just left plus the cells above it that the pointer image can
    * cover. spanCols and spanRows count the cells an 11-pixel image spans, so cellWidth 9 gives 2.
    * It then grows bounds over the old and new areas and clears deltaX and deltaY.
    */
   private void redrawCell(Graphics g) {
      int col = this.cellX - this.deltaX;
      int row = this.cellY - this.deltaY;
      int spanCols = 11 / this.cellWidth + 1;
      int spanRows = 11 / this.cellHeight + 1;
      ScreenPainter.setClipIfPositive(g, this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + (row - spanRows) * this.cellHeight, (spanCols + 1) * this.cellWidth, (spanRows + 1) * this.cellHeight);
      ScreenPainter.drawFullBackground(g);
      ScreenPainter.resetClip(g);
      ScreenPainter.fillColoredRect(g, this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + row * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[row * 14 + col]]);
      int left = this.boardLeft + 2 + col * this.cellWidth;
      int top = this.boardTop + 2 + row * this.cellHeight;

      // repaint the cells covered by the hint image above the previous position
      for(int dx = 0; dx < spanCols + 1; ++dx) {
         for(int dy = 0; dy < spanRows + 1; ++dy) {
            // Cells off the board are skipped, so a cursor on the top row or right edge repaints
            // only what exists.
            if (col + dx >= 0 && col + dx < 14 && row - dy >= 0 && row - dy < 12) {
               ScreenPainter.fillColoredRect(g, left + dx * this.cellWidth, top + -dy * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[(row - dy) * 14 + col + dx]]);
            }
         }
      }

      ScreenPainter.setBoundsWithOrigin(this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + (row - spanRows) * this.cellHeight, (spanCols + 1) * this.cellWidth, (spanRows + 1) * this.cellHeight);
      ScreenPainter.expandBoundsBy(this.boardLeft + 2 + this.cellX * this.cellWidth, this.boardTop + 2 + (this.cellY - spanRows) * this.cellHeight, (spanCols + 1) * this.cellWidth, (spanRows + 1) * this.cellHeight);
      this.deltaX = 0;
      this.deltaY = 0;
   }

   /**
    * Starts state 31: resets the judged-note counter, allocates 20 note slots and three answer
    * slots, applies the level and enters sub-state 0, which picks the song.
    */
   final void startSession() {
      noteIndex = 0;
      this.game.stopSound();
      this.itemX = new short[20];
      this.itemY = new short[20];
      this.answers = new byte[3];
      this.setLevelParams(GameCanvas.growthStage);
      this.setState((byte)0);
   }

   /**
    * Once noteTimer goes negative, a coin flip on each call decides whether to spawn; after a
    * spawn it waits noteInterval more calls.
    */
   final void tickNotes() {
      --this.noteTimer;
      if (this.noteTimer < 0 && RandomUtil.nextInt(1, 2) % 2 == 0) {
         this.spawnNote();
         this.noteTimer = this.noteInterval;
      }

   }

   /**
    * A new note enters at x 10 on a random lane 0..3, only while a slot is free and song notes
    * remain.
    */
   private void spawnNote() {
      if (this.activeCount >= 0 && this.activeCount < this.itemX.length && this.notesLeft > 0) {
         this.itemX[this.activeCount] = 10;
         this.itemY[this.activeCount] = (short)RandomUtil.nextInt(0, 3);
         ++this.activeCount;
         --this.notesLeft;
      }
   }

   /**
    * Removes one note by shifting later notes down a slot, keeping the oldest note first.
    */
   private void removeNote(int noteSlot) {
      --this.activeCount;
      if (noteSlot >= 0) {
         while(noteSlot < this.activeCount) {
            this.itemX[noteSlot] = this.itemX[noteSlot + 1];
            this.itemY[noteSlot] = this.itemY[noteSlot + 1];
            ++noteSlot;
         }

         if (this.activeCount == 0 && this.notesLeft == 0) {
            System.currentTimeMillis();
         }

      }
   }

   /**
    * Draws the song game: intro with the song title, play with notes, bell and feedback, the score
    * table (2) and the points message (3).
    */
   final void paintSong(Graphics g) {
      switch(GameCanvas.screenState) {
      case 0:
         if (!GameCanvas.busy) {
            ScreenPainter.resetBounds();
            ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
            this.drawStage(GameCanvas.offscreenGraphics);
            paintBackdrop(GameCanvas.offscreenGraphics);
            GameCanvas.drawStatusBar(GameCanvas.offscreenGraphics);
            ScreenPainter.drawCommandListWithColors(GameCanvas.offscreenGraphics, 0, -8, GameCanvas.cloudShapes, GameCanvas.cloudColors);
            ScreenPainter.drawCommandList(GameCanvas.offscreenGraphics, 0, -8, songTrack);
            ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.songImages[10], hitLineX, GameCanvas.anchorY, 36);
            ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.songImages[11], dropX, dropY2, 36);
            paintStaff(GameCanvas.offscreenGraphics);
            ScreenPainter.drawFullBackground(g);
            this.game.drawTextBox(g, (new StringBuffer()).append("This time ").append(this.songNames[this.songIndex]).append("!!").toString(), 0, 0, 80, 13649824, 16767231, 0);
            GameCanvas.busy = true;
            GameCanvas.setPetPosition(GameCanvas.anchorX, GameCanvas.anchorY);
         } else {
            ScreenPainter.restoreClip(g);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.resetClip(g);
         }

         this.paintSprites(g);
         return;
      case 1:
         if (!GameCanvas.busy) {
            ScreenPainter.resetClip(g);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            ScreenPainter.setBoundsWithOrigin(5, GameCanvas.screenHeight - 5, GameCanvas.screenWidth - 10, 1);
            GameCanvas.busy = true;
         } else {
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            paintBackdrop(g);
            paintBlink(g);
         }

         this.paintSprites(g);

         for(int note = 0; note < this.activeCount; ++note) {
            // Each note is drawn with its lane's image, 4 pixels lower per lane; the bell uses the
            // same 4-pixel pitch.
            ScreenPainter.drawImageSafe(g, GameCanvas.songImages[12 + this.itemY[note]], this.itemX[note], (short)(GameCanvas.screenHeight - 7 - 16 - 8 + this.itemY[note] * 4), 24);
         }

         if (GameCanvas.stateTimer % 6 < 3) {
            ScreenPainter.drawImageSafe(g, GameCanvas.songImages[2], bellX, GameCanvas.screenHeight - 7 - 16 - 8 + this.bellLane * 4, 20);
         } else {
            ScreenPainter.drawImageSafe(g, GameCanvas.songImages[3], bellX, GameCanvas.screenHeight - 7 - 16 - 8 + this.bellLane * 4, 20);
         }

         if (this.feedbackTimer <= 0) {
            return;
         } else {
            if (this.streak > 2) {
               this.paintMeter(g, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 32 - 8);
            }

            this.paintBellHit(g, this.hitMask);
            // The hit burst and answers show only for a hit (low four mask bits) during the first
            // frames of feedbackTimer.
            if (this.feedbackTimer > 5 && (this.hitMask & 15) != 0) {
               ScreenPainter.drawImageSafe(g, GameCanvas.songImages[4], bellX + 3, GameCanvas.screenHeight - 7 - 16 - 8 + this.bellLane * 4 + 2, 3);
               this.paintAnswers(g);
               return;
            }

            return;
         }
      case 2:
         if (!GameCanvas.busy) {
            ScreenPainter.setClipIfPositive(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            ScreenPainter.resetClip(g);
            ScreenPainter.setBoundsWithOrigin(GameCanvas.centerX - 40, GameCanvas.centerY - 50, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCanvas.drawFramedBox(g, GameCanvas.centerX - 50, GameCanvas.centerY - 60, 100, 120, (byte)1, "RESULTS!");
            ScreenPainter.drawLabeledBox(g, (new StringBuffer()).append("Landed ").append(Integer.toString(this.landedCount)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY - 25, 60, 18, 16777215);
            ScreenPainter.drawLabeledBox(g, (new StringBuffer()).append("Missed ").append(Integer.toString(noteIndex - this.landedCount)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY - 5, 60, 18, 16777215);
            ScreenPainter.drawLabeledBox(g, (new StringBuffer()).append("Combo ").append(Integer.toString(this.bestStreak)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY + 15, 60, 18, 16777215);
            GameCanvas.busy = true;
         }

         GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 11, GameCanvas.centerY + 40, 25, 13, (byte)0, 2, this.done, true);
         return;
      case 3:
         if (!GameCanvas.busy) {
            ScreenPainter.setBoundsWithOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            GameCanvas.drawFrame(g, 0, GameCanvas.centerY - 40, GameCanvas.screenWidth - 1, 90, (byte)0);
            ScreenPainter.drawTextDirect(g, this.satisfaction < 0 ? "" : "Excellent!", GameCanvas.centerX, GameCanvas.centerY - 25, 17, 2);
            ScreenPainter.drawTextWithWidth(g, this.satisfaction < 0 ? "Maybe I'll sing the real song next time." : (new StringBuffer()).append("I earned ").append(Integer.toString(this.satisfaction)).append(" satisfaction points!").toString(), GameCanvas.centerX, this.satisfaction < 0 ? GameCanvas.centerY - 10 : GameCanvas.centerY - 6, 17, 1, GameCanvas.screenWidth - 20);
         }

         GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 25 + 2, 25, 13, (byte)0, 2, this.done, true);
         GameCanvas.busy = true;
      default:
      }
   }

   private void paintBellHit(Graphics g, int mask) {
      if ((mask & 15) != 0) {
         // The score pops up as feedbackTimer falls from 20, moving up one pixel per tick. A hit shows
         // +5 on the left and a miss shows -2 on the right.
         ScreenPainter.drawSignedNumber(g, 5, GameCanvas.centerX - 35, GameCanvas.screenHeight - 33 - 8 - (20 - this.feedbackTimer), 36, 1, 0);
      } else if ((mask & 240) != 0) {
         ScreenPainter.drawSignedNumber(g, -2, GameCanvas.screenWidth - 35, GameCanvas.screenHeight - 33 - 8 - (20 - this.feedbackTimer), 36, 1, 0);
      }

   }

   private static void paintStaff(Graphics g) {
      for(int line = 0; line < 5; ++line) {
         ScreenPainter.drawColoredLine(g, 5, GameCanvas.screenHeight - 31 - 8 + 8 + line * 4, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 31 - 8 + 8 + line * 4, 9408672);
      }

      ScreenPainter.fillColoredRect(g, GameCanvas.screenWidth - 7, GameCanvas.screenHeight - 31 - 8 + 8, 2, 16, 9408672);
      ScreenPainter.fillColoredRect(g, GameCanvas.screenWidth - 9, GameCanvas.screenHeight - 31 - 8 + 8, 1, 16, 9408672);
      ScreenPainter.drawImageSafe(g, GameCanvas.songImages[0], 5, GameCanvas.screenHeight - 31 - 8 + 8, 20);
   }

   /**
    * Three images, ids 5..9 from randomizeAnswers, in a row 10 pixels apart to the right of the
    * pet.
    */
   private void paintAnswers(Graphics g) {
      for(int slot = 0; slot < this.answers.length; ++slot) {
         ScreenPainter.drawImageSafe(g, GameCanvas.songImages[this.answers[slot]], GameCanvas.anchorX + 10 * (slot + 1), GameCanvas.anchorY - GameCanvas.petHeights[GameCanvas.growthStage], 17);
      }

   }

   /**
    * Rerolled on every catch, so the images beside the pet change with each hit.
    */
   private void randomizeAnswers() {
      for(int slot = 0; slot < this.answers.length; ++slot) {
         this.answers[slot] = (byte)RandomUtil.nextInt(5, 9);
      }

   }

   private static void paintBackdrop(Graphics g) {
      // blinking lights, skipped where the two images stand
      for(int x = -5; x < GameCanvas.screenWidth; x += 20) {
         if (x < hitLineX + 3 || x > hitLineX + 5) {
            if (x < dropX - 2 || x > dropX + 40) {
               ScreenPainter.fillColoredRect(g, x, GameCanvas.floorY - 5, 3, 3, GameCanvas.frameCounter % 6 > 3 ? 55551 : 16720127);
            }
         }

         if (x + 10 < hitLineX + 3 || x + 10 > hitLineX + 5) {
            if (x + 10 < dropX - 2 || x + 10 > dropX + 40) {
               ScreenPainter.fillColoredRect(g, x + 10, GameCanvas.floorY - 5, 3, 3, GameCanvas.frameCounter % 6 > 3 ? 16720127 : 55551);
            }
         }
      }

   }

   private static void paintBlink(Graphics g) {
      if (GameCanvas.frameCounter % 4 < 2) {
         ScreenPainter.drawImageSafe(g, GameCanvas.songImages[1], dropX + 12, dropY2 - 9, 36);
      }

   }

   /**
    * Picks one of ten songs and loads its note bytes; songs 0, 2, 3, 7, 8 and 9 are copied twice
    * end to end, doubling their length.
    */
   private void pickSong() {
      this.songIndex = (byte)RandomUtil.nextInt(0, 9);
      this.songNotes = null;
      byte[] songBytes = null;
      if (this.songIndex != 0 && this.songIndex != 2 && this.songIndex != 3 && this.songIndex != 7 && this.songIndex != 8 && this.songIndex != 9) {
         this.songNotes = GameCanvas.resourceLoader.loadBytes((new StringBuffer()).append("/dat/song_").append(this.songIndex).toString());
      } else {
         // these songs are played twice in a row
         songBytes = GameCanvas.resourceLoader.loadBytes((new StringBuffer()).append("/dat/song_").append(this.songIndex).toString());
         this.songNotes = new byte[songBytes.length * 2];
         System.arraycopy(songBytes, 0, this.songNotes, 0, songBytes.length);
         System.arraycopy(songBytes, 0, this.songNotes, songBytes.length, songBytes.length);
      }

      // Every note of the song will spawn, so the round length equals songNotes.length.
      this.notesLeft = (byte)this.songNotes.length;
   }

    /** Set when the picture game is entered with enough dollars to draw. */
    boolean unlocked;

    /** Sound feedback for a graded dance hit; a miss vibrates instead (applyPenalty). */
    private void registerHit() {
        if (GameCanvas.musicEnabled)
            game.playSound((byte) 24, false);
    }

    /** Picture game: puts the saved picture back on the board, to be repainted by state 4. */
    private void loadCells() {
        System.arraycopy(saveBuffer, 0, cells, 0, cells.length);
        boardReloaded = true;
    }
}
