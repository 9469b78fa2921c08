import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas
    implements Runnable {

    static int frameCount;
    static int baseY;
    static int panelWidth;
    static int panelHeight;
    static int cachedMinY;
    static int animFrame;
    static int centerX;
    static int centerY;
    static int rightEdge;
    static int bottomEdge;
    static int baseY2;
    static int screenWidth;
    static int screenHeight;
    static int loadingX[];
    static int colorTable[];
    static int loadingW[];
    static int digitOffsets[];
    static byte sinTable[];
    static byte buffer[];
    static final byte cursorWidths[] = {
        21, 32, 29, 33, 34, 38, 40, 39, 36, 41,
        40, 53, 41, 47, 35, 43, 46
    };
    static final byte charWidths[] = {
        25, 35, 34, 42, 36, 45, 44, 41, 45, 47,
        42, 48, 48, 45, 48, 46, 47
    };
    static int cloudX[];
    static int cloudY[];
    static int levelPointsX[];
    static int levelPointsY[];
    static int doorFrames[];
    static int boardCells[];
    static int colsB[];
    static int deskFrames[];
    static int colsD[];
    static int deskIndexB[];
    static int bgX[];
    static int bgY[];
    static int bookIndexB[];
    static int bgPixels[];
    static byte currentPet;
    static int frameDelay;
    static int keyCode;
    static int stateTimer;
    static int dropTimer;
    static int frameCounter;
    static int pauseTimer;
    static int flags;
    static int tickCount;
    static int cursorCol;
    static int animStep;
    static int cursorRow;
    static int cursorRow2;
    static int blinkOffset;
    static int labelWidth;
    static boolean busy;
    static boolean soundOn;
    static boolean nightMode;
    static boolean dirtyFlag;
    static byte lastPhase;
    static byte gameMode;
    static byte eggState;
    static byte fadeStep;
    static boolean bufferDirty;
    static byte state = 120;
    static byte defaultScene = 120;
    static byte screenState;
    static byte barValue;
    static byte energyValue;
    static byte barMax;
    static byte energyMax;
    static byte menuIndex;
    static byte lastKey = -1;
    static int tickAccum;
    static boolean buttonFocus;
    static int menuItems[];
    static byte sceneBank;
    static int bonusTimer;
    static byte lastTouchIndex = -1;
    String caption = "";
    static Image backBuffer;
    static Graphics offscreenGraphics;
    static byte idleCounter = 0;
    static int attempts;
    static int bestScoreB;
    static int counterC;
    static int counterD;
    static int ballX;
    static int ballY;
    static int counterG;
    static int anchorX;
    static int anchorY;
    static int prevX;
    static int musicTrack;
    static int fixedX;
    static int fixedY;
    static int hintTimer;
    static int comboCount;
    static int highScore;
    static int lastScore;
    static long lastTimeMillis;
    static long lastTickMs;
    String labels[];
    static String titleText;
    static int cooldown;
    static String playerName = "";
    static String altText = "";
    static String dialogText = "";
    static byte dialogType;
    static int score = 0;
    static byte tileData[][];
    static int tileIndex[];
    static String labelTexts[];
    static String names[];
    static char charBuffer[];
    static int levelCounts[];
    static int levelOffsets[];
    static byte soundData[][];
    static String nameTexts[];
    static String descTexts[];
    static char keyChars[];
    static int pageCount;
    static byte bgmState;
    static byte sfxState;
    static int nameCodes[];
    static int bitCount;
    static int bitPosition;
    static int bossPhase;
    static short bestStars;
    static byte bubbleKind;
    static byte alertState;
    static byte iconKind;
    static byte cameraMode;
    static byte accessoryLevel;
    static byte buttonIndex;
    static boolean introDone;
    static int clock[];
    static int lastClock[];
    static int clockBase[];
    static String playerName2 = "";
    static String lastName;
    static String playerName3 = "";
    static char gender = 'M';
    static byte flag;
    static byte saveData[];
    static byte saveSlot;
    static byte nextScene;
    static byte pendingScene;
    static int imageCount;
    static Image bodyFrontImages[];
    static Image bodyLeftImages[];
    static Image bodyRightImages[];
    static Image bodyBackImages[];
    static Image bgImages[];
    static Image bodyFeetImages[];
    static Image bathImages[];
    static Image bobImages[];
    static Image cureImages[];
    static Image backAccessoryImages[];
    static Image imagesB[];
    static Image bookImages[];
    static Image menuImages[];
    static Image imagesA[];
    static Image characterImages[];
    static Image effectImages[];
    static Image iconImages[];
    static Image barImages[];
    static Image buttonImages[];
    static Image foodImages[];
    static Image ballImages[];
    static Image extraImages[];
    static Image effectImages2[];
    static Image lampImages[];
    static Image chairImages[];
    static Image plantImages[];
    static Image bubbleImages[];
    static Image flowerImages[];
    static Image emblemImages[];
    static Image faceImagesA[];
    static Image faceImagesB[];
    static Image faceImagesC[];
    static Image itemImages[];
    static Image background[];
    static Image buttonImages2[] = new Image[3];
    static Image backgroundImage;
    static Image footerImage;
    static Image arrowImage;
    static Image checkImage;
    static Image okImage;
    static Image cancelImage;
    static Image birdImage;
    static Image fireImage;
    static Image dialogImage;
    static Image coinImage;
    DialogPainter gameMenu;
    ImageLoader animator;
    Dialog lazyLoader;
    public static boolean musicEnabled = true;
    MenuController actionQueue;
    TouchHandler inputHandler = new TouchHandler(this);
    static Vector pendingTasks = new Vector();
    static Vector eventQueue = new Vector();
    Feel midlet;
    Date currentDate;
    Calendar calendar;
    static GameData saveStore;
    static TextLoader resourceLoader;
    static StringBuffer dateBuffer;
    static int loadedStage;
    static byte fileBuffer[];
    TextMeasurer font;
    TextMeasurer fontWhite;
    TextMeasurer fontRed;
    TextTable textTable;
    Thread gameThread;
    boolean cheatEnabled;
    boolean busy2;
    boolean idle;
    int blinkTick;
    byte pressState = 0;
    boolean connecting;
    byte charCol;
    byte charRow;
    int inputLength;
    int actionTimer;
    byte actionMode;
    byte confirmStage;
    static String codeEntry = "";
    static String dialogBody = "";
    static byte dialogFlag;
    byte keyCol;
    byte caseFlag;
    byte giftIndex;
    static byte cursorDir;
    byte blinkPhase;
    static String nameEntry = "";
    static String messageText = "";
    static byte eggType = 0;
    static int lastTouchX;
    static byte flagB;
    static int dialogTimer;
    static int resultCode;
    static int choice;
    int pageIndex;
    int pageCount2;
    int anchorFlag = 17;
    static int animTimer;
    boolean isDragging;
    boolean canProceed;
    static byte lockState;
    static byte clearFlag;
    boolean canContinue;
    boolean alertPopup;
    byte confirmChoice;
    static boolean bonusFlag;
    byte fadeLevel;
    int cameraX;
    int cameraY;
    static boolean flagC;
    static int nextTarget;
    static char charBuffer2[] = new char[56];
    static long lastKeyTime;
    boolean isTouchDown;
    boolean reloadPending;
    byte currentSound;
    byte exitTimer;

    static {
        String keyLabels[] = {
            "0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
        };
        String keyLabelsWithSymbols[] = {
            "0", "1.,?", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
        };
        lastKeyTime = 0L;
    }

    GameCanvas(Feel midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        font = new TextMeasurer("/font/0_font.png", 5, 9, 3, 0, 0);
        fontWhite = new TextMeasurer("/font/0_font.png", 5, 9, 3, 0, 0xffffff);
        fontRed = new TextMeasurer("/font/0_font.png", 5, 9, 3, 0, 0xff0000);
        cameraY = font.getHeight() + 2;
        textTable = new TextTable("/scr/text.scr");
        try
        {
            String s = ((MIDlet)midlet).getAppProperty("Cheat-Support");
            // getAppProperty may return null when the attribute is absent; the resulting
            // NullPointerException lands in the catch below, so a missing attribute counts as off.
            if (s.equals("ON") || s == "ON")
                cheatEnabled = true;
            else
                cheatEnabled = false;
        }
        catch (Exception exception)
        {
            cheatEnabled = false;
        }
        try
        {
            Profile.serverUrl = ((MIDlet)midlet).getAppProperty("Server-URL");
        }
        catch (Exception _ex)
        {
            // Used whenever reading the attribute throws; a missing attribute that returns null
            // without throwing leaves serverUrl null.
            Profile.serverUrl = "ut.server.example";
        }
        // The game thread starts at the end of the constructor, after the fonts and text table
        // exist, because every frame may use them. Painting does its own setup on the first paint.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void showNotify()
    {
        if (!midlet.started)
        {
            return;
        } else
        {
            setActive(true, true);
            return;
        }
    }

    public final void hideNotify()
    {
        if (!midlet.started)
        {
            return;
        } else
        {
            setActive(true, false);
            return;
        }
    }

    /**
     * Both notify callbacks pass interrupted as true, so busy2 turns true on the first show or
     * hide after startup and the branch below then never runs again. Only idle keeps tracking
     * visibility.
     */
    private void setActive(boolean interrupted, boolean visible)
    {
        idle = visible;
        if (busy2 != interrupted)
        {
            if (!midlet.started)
                return;
            // Assigns busy2 and tests it in one step. When interrupted, audio stops and nothing
            // else is reset.
            if ((busy2 = interrupted) == true)
            {
                actionQueue.stop();
                return;
            }
            if (actionQueue.volume > 0)
                actionQueue.resume();
            // On resume, the painter is reset and the next paint redraws the full background
            // before the usual screen.
            ScreenPainter.reset();
            reloadPending = true;
            busy = false;
        }
    }

    public final void run()
    {
        try
        {
            do
            {
                long startTime = System.currentTimeMillis();
                updateState();
                handleKeyEvent();
                advanceClock();
                tickUpdate();
                handleStateKeys();
                requestRepaint();
                if (connecting)
                    connecting = false;
                // Aim for a 60 ms frame, but always sleep at least 10 ms.
                long delay = 60L - (System.currentTimeMillis() - startTime);
                if (delay < 10L)
                    delay = 10L;
                sleepMillis(delay + (long)frameDelay);
            } while (true);
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    public final void paint(Graphics graphics)
    {
        // The first paint does all setup, because getWidth and getHeight are only reliable once
        // the canvas is shown. Every other path in paint and keyPressed waits for midlet.started.
        if (!midlet.started)
        {
            // First paint: measure the screen and load everything.
            screenWidth = getWidth();
            screenHeight = getHeight();
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            // Left edge of a centred 120 px wide area, for example (240 - 120) >> 1 = 60, which
            // puts rightEdge at 180. Shift has lower precedence than minus, so the subtraction
            // happens first.
            cachedMinY = screenWidth - 120 >> 1;
            animFrame = 0;
            rightEdge = cachedMinY + 120;
            bottomEdge = screenHeight - 1;
            // A quarter of the way from the centre down to 32 px above the bottom. With a height
            // of 320: 160 + (320 - 32 - 160) / 4 = 192.
            baseY2 = centerY + (screenHeight - 32 - centerY) / 4;
            // startGame must run before the back buffer exists, and it needs screenWidth and
            // screenHeight, because initGameData copies screenHeight.
            startGame(0);
            backBuffer = Image.createImage(screenWidth, screenHeight);
            offscreenGraphics = backBuffer.getGraphics();
            new BallShotScreen(this);
            ScreenPainter.init(midlet);
            // Set last, so keyPressed and later paints ignore input and drawing until all setup
            // above has finished.
            midlet.started = true;
            return;
        }
        // Exit is held back for two paint calls after exitTimer is set, so the frame on screen
        // finishes, and only then is destroyApp called.
        if (exitTimer > 0)
        {
            if (exitTimer < 2)
            {
                exitTimer++;
                return;
            }
            exitTimer = 0;
            midlet.destroyApp(true);
            return;
        }
        if (busy2 && idle)
        {
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawFrame(graphics, centerX - 80, centerY - 30, 160, 50, (byte)0);
            ScreenPainter.drawText(graphics, "RESUME", centerX, centerY - 10, 17, 2);
            return;
        }
        ScreenPainter.setClipIfPositive(graphics, 0, 0, screenWidth, screenHeight);
        if (reloadPending == true)
        {
            ScreenPainter.resetClip(graphics);
            ScreenPainter.drawFullBackground(graphics);
            // In state 55 the screen is drawn over another scene. After a reload, defaultScene is
            // drawn first as the underlay with stateTimer 1, then state 55 is restored and drawn
            // again just below.
            if (state == 55)
            {
                state = defaultScene;
                stateTimer = 1;
                drawScreen(graphics);
                state = 55;
            }
            reloadPending = false;
        }
        try
        {
            // Exceptions while drawing are swallowed, so one bad frame is skipped and paint is
            // still called on the next frame.
            drawScreen(graphics);
            return;
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    /**
     * Each data file holds several tables back to back, split here by fixed offsets. For example,
     * bg_com_if has 72 ints: 45 for cloudX, then 9 each for cloudY, levelPointsX and levelPointsY.
     * Any change in the file layout must keep these counts and offsets in step.
     */
    private static void loadResources()
    {
        // sincos holds two 36-byte tables: bytes 0 to 35 go to sinTable and bytes 36 to 71 go to
        // buffer.
        byte sinCos[] = resourceLoader.loadBytes("/dat/sincos");
        sinTable = new byte[36];
        buffer = new byte[36];
        System.arraycopy(sinCos, 0, sinTable, 0, 36);
        System.arraycopy(sinCos, 36, buffer, 0, 36);
        int comIf[] = resourceLoader.loadInts("/dat/bg_com_if", 0, 72);
        cloudX = new int[45];
        cloudY = new int[9];
        levelPointsX = new int[9];
        levelPointsY = new int[9];
        System.arraycopy(comIf, 0, cloudX, 0, 45);
        System.arraycopy(comIf, 45, cloudY, 0, 9);
        System.arraycopy(comIf, 54, levelPointsX, 0, 9);
        System.arraycopy(comIf, 63, levelPointsY, 0, 9);
        int loading[] = resourceLoader.loadInts("/dat/bg_loading", 0, 52);
        loadingX = new int[13];
        colorTable = new int[13];
        loadingW = new int[13];
        digitOffsets = new int[13];
        System.arraycopy(loading, 0, loadingX, 0, 13);
        System.arraycopy(loading, 13, colorTable, 0, 13);
        System.arraycopy(loading, 26, loadingW, 0, 13);
        System.arraycopy(loading, 39, digitOffsets, 0, 13);
        int door[] = resourceLoader.loadInts("/dat/bg_door1", 0, 49);
        doorFrames = new int[35];
        boardCells = new int[7];
        colsB = new int[7];
        System.arraycopy(door, 0, doorFrames, 0, 35);
        System.arraycopy(door, 35, boardCells, 0, 7);
        System.arraycopy(door, 42, colsB, 0, 7);
        int desk[] = resourceLoader.loadInts("/dat/bg_desk", 0, 98);
        deskFrames = new int[70];
        colsD = new int[14];
        deskIndexB = new int[14];
        System.arraycopy(desk, 0, deskFrames, 0, 70);
        System.arraycopy(desk, 70, colsD, 0, 14);
        System.arraycopy(desk, 84, deskIndexB, 0, 14);
        int book[] = resourceLoader.loadInts("/dat/bg_book", 0, 84);
        bgX = new int[60];
        bgY = new int[12];
        bookIndexB = new int[12];
        System.arraycopy(book, 0, bgX, 0, 60);
        System.arraycopy(book, 60, bgY, 0, 12);
        System.arraycopy(book, 72, bookIndexB, 0, 12);
        bgPixels = resourceLoader.loadInts("/dat/menu_frame", 0, 66);
        int bath[] = resourceLoader.loadInts("/dat/dat_bath", 0, 180);
        BallShotScreen.frameSlots = new int[60];
        BallShotScreen.icons = new int[120];
        System.arraycopy(bath, 0, BallShotScreen.frameSlots, 0, 60);
        System.arraycopy(bath, 60, BallShotScreen.icons, 0, 120);
        int bobBg[] = resourceLoader.loadInts("/dat/dat_bob_bg", 0, 105);
        BallShotScreen.bgLayer = new int[75];
        BallShotScreen.heights = new int[15];
        BallShotScreen.cursorYs = new int[15];
        System.arraycopy(bobBg, 0, BallShotScreen.bgLayer, 0, 75);
        System.arraycopy(bobBg, 75, BallShotScreen.heights, 0, 15);
        System.arraycopy(bobBg, 90, BallShotScreen.cursorYs, 0, 15);
        int cure[] = resourceLoader.loadInts("/dat/dat_cure", 0, 144);
        BallShotScreen.hudValues = new int[72];
        BallShotScreen.banner = new int[72];
        System.arraycopy(cure, 0, BallShotScreen.hudValues, 0, 72);
        System.arraycopy(cure, 72, BallShotScreen.banner, 0, 72);
        System.gc();
    }

    /**
     * Keeps only the most recent key; a second press before the game thread reads keyCode
     * overwrites the first.
     */
    public final void keyPressed(int i)
    {
        if (!midlet.started)
            return;
        keyCode = i;
    }

    private void startGame(int i)
    {
        initObjects();
        currentPet = 1;
        nextScene = 1;
        currentPet = 1;
        loadResources();
        initScreen();
        System.gc();
        // When no records could be created, the game stops at state 80 and the rest of the setup,
        // including clock and menu arrays, never runs.
        boolean loaded = loadSaveData();
        System.gc();
        if (!loaded)
        {
            setState((byte)80);
            return;
        }
        new ScreenPainter(midlet);
        initGameData();
        System.gc();
        initTimers();
        System.gc();
        setSpeedByLevel();
        System.gc();
        System.currentTimeMillis();
        initSlots();
        initLoader();
        System.gc();
        // Mode 0 goes to state 0. Mode 1 marks a fresh game (gameMode 55) and rewrites the
        // initial, settings and progress records. Any other value does neither.
        if (i == 0)
        {
            setState((byte)0);
            return;
        }
        if (i == 1)
        {
            gameMode = 55;
            saveStore.writeInitial();
            saveStore.writeSettings();
            saveStore.readProgress();
            saveStore.writeProgress();
            eggState = 1;
        }
    }

    private void initObjects()
    {
        animator = new ImageLoader(this);
        dateBuffer = new StringBuffer();
        resourceLoader = new TextLoader(this);
        calendar = Calendar.getInstance();
        currentDate = new Date();
    }

    private void initSlots()
    {
        captureTime(clock);
    }

    private void initScreen()
    {
        actionQueue = new MenuController(31, false);
        musicEnabled = true;
    }

    private static void initGameData()
    {
        stateTimer = 20;
        clock = new int[3];
        lastClock = new int[3];
        clockBase = new int[3];
        menuItems = new int[9];
        keyCode = 0;
        ScreenPainter.cachedClipHeight = screenHeight;
        frameCounter = 100;
    }

    /**
     * Despite its name, the frame delay comes from currentPet: 0 adds 100 ms, 1 adds 50 ms, 2 adds
     * nothing, and any other value leaves frameDelay unchanged.
     */
    private static void setSpeedByLevel()
    {
        if (gameMode != 55)
        {
            // pendingScene is set to 0 just before the test, so nextScene is never changed here.
            pendingScene = 0;
            if (pendingScene > 0)
                nextScene = 1;
            saveStore.writeSettings();
        }
        if (currentPet == 0)
            frameDelay = 100;
        else
        if (currentPet == 1)
            frameDelay = 50;
        else
        if (currentPet == 2)
            frameDelay = 0;
    }

    private boolean loadSaveData()
    {
        boolean created = true;
        saveStore = new GameData(this);
        saveStore.open();
        // Records are rebuilt when the store is empty or a rebuild has been forced. The force flag
        // is cleared first so the rebuild happens only once.
        if (saveStore.readRecordCount() == 0 || GameData.forceReload)
        {
            actionQueue.volume = 3;
            loadedStage = saveStore.readStage();
            GameData.forceReload = false;
            // created is true when nothing needs creating, so false means only that creating
            // records failed.
            created = saveStore.createRecords();
            gameMode = 0;
            if (created)
                saveStore.writeInitial();
            saveStore.writeSettings();
            gameMode = 0;
        }
        saveStore.readSettings();
        saveStore.readTimestamps();
        saveStore.readProgress();
        return created;
    }

    private void initLoader()
    {
        lazyLoader = new Dialog();
    }

    private static void initTimers()
    {
        nameCodes = new int[7];
        lastTimeMillis = System.currentTimeMillis();
        // This runs after initGameData because it reads into the clock arrays allocated there.
        saveStore.readTimestamps();
        if (gameMode == 55)
        {
            saveStore.readProgress();
            saveStore.readSettings();
            saveStore.readExtras();
        }
        Catalog.select(buttonIndex);
    }

    private static void resetKeys()
    {
        barValue = 0;
        barMax = 0;
    }

}
