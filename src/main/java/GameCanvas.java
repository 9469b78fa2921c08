import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
    implements Runnable {

    static int panelX;
    static int panelY;
    static int panelWidth;
    static int panelHeight;
    static int leftEdge;
    static int animFrame;
    static int centerX;
    static int centerY;
    static int rightEdge;
    static int bottomEdge;
    static int floorY;
    static int screenWidth;
    static int screenHeight;
    static int loadingColorsFirst[];
    static int loadingColorsSecond[];
    static int loadingColorsThird[];
    static int loadingColorsFourth[];
    static byte sinTable[];
    static byte cosTable[];
    static final byte petWidths[] = {
        21, 32, 29, 33, 34, 38, 40, 39, 36, 41,
        40, 53, 41, 47, 35, 43, 46
    };
    static final byte petHeights[] = {
        25, 35, 34, 42, 36, 45, 44, 41, 45, 47,
        42, 48, 48, 45, 48, 46, 47
    };
    static int cloudShapes[];
    static int cloudColors[];
    static int paleCloudColors[];
    static int greyCloudColors[];
    static int doorShapes[];
    static int doorColors[];
    static int doorNightColors[];
    static int deskShapes[];
    static int deskColors[];
    static int deskNightColors[];
    static int bookShapes[];
    static int bookColors[];
    static int bookNightColors[];
    static int menuFrameShapes[];
    static byte speedLevel;
    static int frameDelay;
    static int keyCode;
    static int stateTimer;
    static int actionTimer;
    static int frameCounter;
    static int clockCheckDelay;
    static int flags;
    static int selection;
    static int resumeSelection;
    static int cursorColumn;
    static int cursorRow;
    static int cursorRow2;
    static int blinkOffset;
    static int captionLineCount;
    static boolean busy;
    static boolean soundOn;
    static boolean nightMode;
    static boolean dirtyFlag;
    static byte accountState;
    static byte savedGameMarker;
    static byte eggState;
    static byte fadeStep;
    static boolean bufferDirty;
    static byte state = 120;
    static byte returnState = 120;
    static byte screenState;
    static byte textPage;
    static byte listPage;
    static byte lastTextPage;
    static byte lastListPage;
    static byte nameCaptionKind;
    static byte firstRepaintFlag = -1;
    static int tickAccum;
    static boolean buttonFocus;
    static int menuItems[];
    static byte sceneBank;
    static int totalSamples;
    static byte lastTouchIndex = -1;
    String caption = "";
    static Image backBuffer;
    static Graphics offscreenGraphics;
    static byte ageStage = 0;
    static int money;
    static int digestedFood;
    static int petDirt;
    static int petHealth;
    static int petFullness;
    static int petGrowth;
    static int ageMinutes;
    static int anchorX;
    static int anchorY;
    static int prevX;
    static int prevY;
    static int petXFixed;
    static int petYFixed;
    static int targetX;
    static int targetY;
    static int stepX;
    static int stepY;
    static long lastTimeMillis;
    static long lastClockSeconds;
    String labels[];
    static String titleText;
    static int cooldown;
    static String senderName = "";
    static String altText = "";
    static String dialogText = "";
    static byte dialogType;
    static int giftTokens = 0;
    static byte tileData[][];
    static int tileIndex[];
    static String labelTexts[];
    static String names[];
    static char charBuffer[];
    static int levelCounts[];
    static int levelOffsets[];
    static byte pictureCells[][];
    static String pictureNames[];
    static String pictureAuthors[];
    static char pictureGenders[];
    static int pageCount;
    static byte pictureStaged;
    static byte sfxState;
    static int careCounters[];
    static int careSampleCount;
    static int roundScore;
    static int totalScore;
    static short droppingCount;
    static byte petAction;
    static byte petCondition;
    static byte petFacing;
    static byte growthStage;
    static byte dirtLevel;
    static byte petForm;
    static boolean minutePassed;
    static int clock[];
    static int lastClock[];
    static int clockBase[];
    static String petName = "";
    static String lastName;
    static String accountNickname = "";
    static char gender = 'M';
    static byte accountFlag;
    static byte saveData[];
    static byte collectionForm;
    static byte vibrationMode;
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
    static Image deskImages[];
    static Image bookImages[];
    static Image menuImages[];
    static Image foodSlotImages[];
    static Image foodPickedImages[];
    static Image mealImages[];
    static Image danceImages[];
    static Image flowerGameImages[];
    static Image buttonImages[];
    static Image cleanGameImages[];
    static Image cureGameImages[];
    static Image angerImages[];
    static Image songImages[];
    static Image lampImages[];
    static Image bathGameImages[];
    static Image digitImages[];
    static Image bubbleImages[];
    static Image mazeImages[];
    static Image emblemImages[];
    static Image playMenuTextImages[];
    static Image mainMenuTextImages[];
    static Image etcMenuTextImages[];
    static Image itemImages[];
    static Image titleImages[];
    static Image eggImages[] = new Image[3];
    static Image splashImage;
    static Image footerImage;
    static Image mainMenuIconsImage;
    static Image mainMenuBarImage;
    static Image playMenuBarImage;
    static Image playMenuIconsImage;
    static Image etcMenuIconsImage;
    static Image etcMenuBarImage;
    static Image soundPromptImage;
    static Image exitTextImage;
    DialogPainter gameMenu;
    ImageLoader animator;
    Dialog lazyLoader;
    public static boolean musicEnabled = true;
    MenuController soundPlayer;
    Transition transition = new Transition(this);
    static Vector selectionStack = new Vector();
    static Vector wrappedLines = new Vector();
    Feel midlet;
    Date currentDate;
    Calendar calendar;
    static GameData saveStore;
    static TextLoader resourceLoader;
    static StringBuffer dateBuffer;
    static int loadedStage;
    static byte usedTraits[];
    TextMeasurer font;
    TextMeasurer fontWhite;
    TextMeasurer fontRed;
    TextTable textTable;
    Thread gameThread;
    boolean cheatEnabled;
    boolean suspended;
    boolean canvasShown;
    int blinkTick;
    byte sleepOverride = 0;
    boolean connecting;
    byte charCol;
    byte charRow;
    int inputLength;
    int requestTicks;
    byte actionMode;
    byte confirmStage;
    static String phoneNumber = "";
    static String newPhoneNumber = "";
    static byte onlineScreen;
    byte keyCol;
    byte digitPadRow;
    byte giftIndex;
    static byte lineLength;
    byte blinkPhase;
    static String recipientNumber = "";
    static String messageText = "";
    static byte sharingFlag = 0;
    static int lastTouchX;
    static byte registered;
    static int onlineWaitTicks;
    static int resultCode;
    static int onlineRequest;
    int lastBreakAt;
    int previousLineLength;
    int maxLineLength = 17;
    static int syncMode;
    boolean isDragging;
    boolean canProceed;
    static byte lockState;
    static byte pausedState;
    boolean quitConfirmOpen;
    boolean exitConfirmOpen;
    byte confirmChoice;
    static boolean droppingsPlaced;
    byte flowerQuestion;
    int exitTicks;
    int textLineHeight;
    static boolean returnToPause;
    static int pauseMenuIndex;
    static char inputChars[] = new char[56];
    static long lastKeyTime;
    boolean typingName;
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
        textLineHeight = font.getHeight() + 2;
        textTable = new TextTable("/scr/text.scr");
        try
        {
            String s = midlet.getAppProperty("Cheat-Support");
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
            Profile.serverUrl = midlet.getAppProperty("Server-URL");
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
     * Both notify callbacks pass interrupted as true, so a hide or show pauses the game behind the
     * RESUME screen; the key that resumes passes false, which restarts the audio and redraws.
     * canvasShown tracks visibility.
     */
    private void setActive(boolean interrupted, boolean visible)
    {
        canvasShown = visible;
        if (suspended != interrupted)
        {
            if (!midlet.started)
                return;
            // Assigns suspended and tests it in one step. When interrupted, audio stops and nothing
            // else is reset.
            if ((suspended = interrupted) == true)
            {
                soundPlayer.stop();
                return;
            }
            if (soundPlayer.level > 0)
                soundPlayer.resume();
            // On resume, the painter is reset and the next paint redraws the full background
            // before the usual screen.
            ScreenPainter.resetBounds();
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
                update();
                handleKeyEvent();
                advanceClock();
                updateStats();
                updateScene();
                requestRepaint();
                if (connecting)
                    connecting = false;
                // Aim for a 60 ms frame, but always sleep at least 10 ms.
                long delay = 60L - (System.currentTimeMillis() - startTime);
                if (delay < 10L)
                    delay = 10L;
                sleepMillis(delay + frameDelay);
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
            leftEdge = screenWidth - 120 >> 1;
            animFrame = 0;
            rightEdge = leftEdge + 120;
            bottomEdge = screenHeight - 1;
            // A quarter of the way from the centre down to 32 px above the bottom. With a height
            // of 320: 160 + (320 - 32 - 160) / 4 = 192.
            floorY = centerY + (screenHeight - 32 - centerY) / 4;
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
        if (suspended && canvasShown)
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
            // In state 55 the screen is drawn over another scene. After a reload, returnState is
            // drawn first as the underlay with stateTimer 1, then state 55 is restored and drawn
            // again just below.
            if (state == 55)
            {
                state = returnState;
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
     * bg_com_if has 72 ints: 45 for cloudShapes, then 9 each for cloudColors, paleCloudColors and greyCloudColors.
     * Any change in the file layout must keep these counts and offsets in step.
     */
    private static void loadResources()
    {
        // sincos holds two 36-byte tables: bytes 0 to 35 go to sinTable and bytes 36 to 71 go to
        // cosTable.
        byte sinCos[] = resourceLoader.loadBytes("/dat/sincos");
        sinTable = new byte[36];
        cosTable = new byte[36];
        System.arraycopy(sinCos, 0, sinTable, 0, 36);
        System.arraycopy(sinCos, 36, cosTable, 0, 36);
        int comIf[] = resourceLoader.loadInts("/dat/bg_com_if", 0, 72);
        cloudShapes = new int[45];
        cloudColors = new int[9];
        paleCloudColors = new int[9];
        greyCloudColors = new int[9];
        System.arraycopy(comIf, 0, cloudShapes, 0, 45);
        System.arraycopy(comIf, 45, cloudColors, 0, 9);
        System.arraycopy(comIf, 54, paleCloudColors, 0, 9);
        System.arraycopy(comIf, 63, greyCloudColors, 0, 9);
        int loading[] = resourceLoader.loadInts("/dat/bg_loading", 0, 52);
        loadingColorsFirst = new int[13];
        loadingColorsSecond = new int[13];
        loadingColorsThird = new int[13];
        loadingColorsFourth = new int[13];
        System.arraycopy(loading, 0, loadingColorsFirst, 0, 13);
        System.arraycopy(loading, 13, loadingColorsSecond, 0, 13);
        System.arraycopy(loading, 26, loadingColorsThird, 0, 13);
        System.arraycopy(loading, 39, loadingColorsFourth, 0, 13);
        int door[] = resourceLoader.loadInts("/dat/bg_door1", 0, 49);
        doorShapes = new int[35];
        doorColors = new int[7];
        doorNightColors = new int[7];
        System.arraycopy(door, 0, doorShapes, 0, 35);
        System.arraycopy(door, 35, doorColors, 0, 7);
        System.arraycopy(door, 42, doorNightColors, 0, 7);
        int desk[] = resourceLoader.loadInts("/dat/bg_desk", 0, 98);
        deskShapes = new int[70];
        deskColors = new int[14];
        deskNightColors = new int[14];
        System.arraycopy(desk, 0, deskShapes, 0, 70);
        System.arraycopy(desk, 70, deskColors, 0, 14);
        System.arraycopy(desk, 84, deskNightColors, 0, 14);
        int book[] = resourceLoader.loadInts("/dat/bg_book", 0, 84);
        bookShapes = new int[60];
        bookColors = new int[12];
        bookNightColors = new int[12];
        System.arraycopy(book, 0, bookShapes, 0, 60);
        System.arraycopy(book, 60, bookColors, 0, 12);
        System.arraycopy(book, 72, bookNightColors, 0, 12);
        menuFrameShapes = resourceLoader.loadInts("/dat/menu_frame", 0, 66);
        int bath[] = resourceLoader.loadInts("/dat/dat_bath", 0, 180);
        BallShotScreen.frameSlots = new int[60];
        BallShotScreen.icons = new int[120];
        System.arraycopy(bath, 0, BallShotScreen.frameSlots, 0, 60);
        System.arraycopy(bath, 60, BallShotScreen.icons, 0, 120);
        int bobBg[] = resourceLoader.loadInts("/dat/dat_bob_bg", 0, 105);
        BallShotScreen.bgLayer = new int[75];
        BallShotScreen.bgDayColors = new int[15];
        BallShotScreen.bgNightColors = new int[15];
        System.arraycopy(bobBg, 0, BallShotScreen.bgLayer, 0, 75);
        System.arraycopy(bobBg, 75, BallShotScreen.bgDayColors, 0, 15);
        System.arraycopy(bobBg, 90, BallShotScreen.bgNightColors, 0, 15);
        int cure[] = resourceLoader.loadInts("/dat/dat_cure", 0, 144);
        BallShotScreen.machineShape = new int[72];
        BallShotScreen.shelfShape = new int[72];
        System.arraycopy(cure, 0, BallShotScreen.machineShape, 0, 72);
        System.arraycopy(cure, 72, BallShotScreen.shelfShape, 0, 72);
        System.gc();
    }

    /**
     * Keeps only the most recent key; a second press before the game thread reads keyCode
     * overwrites the first.
     */
    public final void keyPressed(int pressedCode)
    {
        if (!midlet.started)
            return;
        keyCode = pressedCode;
    }

    private void startGame(int startMode)
    {
        initObjects();
        speedLevel = 1;
        vibrationMode = 1;
        speedLevel = 1;
        loadResources();
        initSound();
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
        initClock();
        initDialog();
        System.gc();
        // Mode 0 goes to state 0. Mode 1 marks a fresh game (savedGameMarker 55) and rewrites the
        // initial, settings and progress records. Any other value does neither.
        if (startMode == 0)
        {
            setState((byte)0);
            return;
        }
        if (startMode == 1)
        {
            savedGameMarker = 55;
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

    private void initClock()
    {
        readClock(clock);
    }

    private void initSound()
    {
        soundPlayer = new MenuController(31, false);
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
     * Despite its name, the frame delay comes from speedLevel: 0 adds 100 ms, 1 adds 50 ms, 2 adds
     * nothing, and any other value leaves frameDelay unchanged.
     */
    private static void setSpeedByLevel()
    {
        if (savedGameMarker != 55)
        {
            // pendingScene is set to 0 just before the test, so vibrationMode is never changed here.
            pendingScene = 0;
            if (pendingScene > 0)
                vibrationMode = 1;
            saveStore.writeSettings();
        }
        if (speedLevel == 0)
            frameDelay = 100;
        else
        if (speedLevel == 1)
            frameDelay = 50;
        else
        if (speedLevel == 2)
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
            soundPlayer.level = 3;
            loadedStage = saveStore.readStage();
            GameData.forceReload = false;
            // created is true when nothing needs creating, so false means only that creating
            // records failed.
            created = saveStore.createRecords();
            savedGameMarker = 0;
            if (created)
                saveStore.writeInitial();
            saveStore.writeSettings();
            savedGameMarker = 0;
        }
        saveStore.readSettings();
        saveStore.readTimestamps();
        saveStore.readProgress();
        return created;
    }

    private void initDialog()
    {
        lazyLoader = new Dialog();
    }

    private static void initTimers()
    {
        careCounters = new int[7];
        lastTimeMillis = System.currentTimeMillis();
        // This runs after initGameData because it reads into the clock arrays allocated there.
        saveStore.readTimestamps();
        if (savedGameMarker == 55)
        {
            saveStore.readProgress();
            saveStore.readSettings();
            saveStore.readExtras();
        }
    }

    private static void resetPaging()
    {
        textPage = 0;
        lastTextPage = 0;
    }

    /**
     * Dispatches the single pending key held in keyCode according to state, and consumes it by
     * zeroing keyCode at the end, so each press acts at most once per call.
     */
    private void handleKeyEvent() {
        // While both suspended and canvasShown are set, every key is swallowed except OK (-5) or the 5 key
        // (53), which clears the pair; the early return skips the final reset, hence the explicit
        // keyCode = 0.
        if (suspended && canvasShown) {
            if (keyCode == -5 || keyCode == 53) {
                setActive(false, false);
                keyCode = 0;
            }
            return;
        }
        if (keyCode != 0) {
            // Codes 194 and 195 step the soundPlayer level up or down in every state, ahead of the
            // per-state switch, and return at once after consuming the key.
            if (keyCode == 194) {
                soundPlayer.increase();
                keyCode = 0;
                return;
            }
            if (keyCode == 195) {
                soundPlayer.decrease();
                keyCode = 0;
                return;
            }
            switch (state) {
                case 1:
                    // Any digit, star (42), hash (35), direction, OK or soft key (-6, -7, -8, -10)
                    // leaves state 1; keys outside this list are ignored and the screen stays put.
                    if (keyCode == 48
                            || keyCode == 49
                            || keyCode == 50
                            || keyCode == 51
                            || keyCode == 52
                            || keyCode == 53
                            || keyCode == 54
                            || keyCode == 55
                            || keyCode == 56
                            || keyCode == 57
                            || keyCode == -1
                            || keyCode == -2
                            || keyCode == -3
                            || keyCode == -4
                            || keyCode == -5
                            || keyCode == 42
                            || keyCode == 35
                            || keyCode == -8
                            || keyCode == -7
                            || keyCode == -6
                            || keyCode == -10) {
                        // The splash images are dropped and a collection requested before loading
                        // group 14, so both sets are not held in memory at once.
                        titleImages = null;
                        System.gc();
                        animator.loadGroup((byte) 14);
                        // 第一次游戏
                        if (savedGameMarker == 0) {
                            loadResources();
                            setState((byte) 4);
                            savedGameMarker = 55;
                            saveStore.saveAccount();
                            saveStore.saveSettings();
                            saveStore.saveProgress();
                            saveStore.saveItems();
                            eggState = 1;
                        } else {
                            // A stored non-empty petName goes straight to continueGame; with
                            // none, state 74 is opened with nameCaptionKind 4.
                            if (petName != null && !petName.equals("")) {
                                continueGame();
                            } else {
                                nameCaptionKind = 4;
                                resetPaging();
                                setState((byte) 74);
                            }
                            // The launch save runs on both returning paths, but not on the first
                            // run, which has its own four saves above.
                            saveStore.saveLaunch();
                        }
                    }
                    break;

                case 3:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            stateTimer = 0;
                            frameCounter = 3;
                            soundPromptImage = null;
                            buttonFocus = false;
                            // selection 0 turns sound on and raises a zero level to 3 so that "on"
                            // is audible; any other selection forces sound off with level 0 and
                            // puts selection back to 0.
                            if (selection == 0) {
                                soundPlayer.enabled = true;
                                saveStore.saveSound();
                                if (soundPlayer.level == 0) {
                                    soundPlayer.level = 3;
                                }
                                // musicEnabled copies soundPlayer.enabled after the sound save, so
                                // the two flags agree when leaving this screen.
                                musicEnabled = soundPlayer.enabled;
                                if (musicEnabled) {
                                    playSound((byte) 0, true);
                                }
                            } else {
                                selection = 0;
                                soundPlayer.enabled = false;
                                musicEnabled = false;
                                soundPlayer.level = 0;
                            }
                            setState((byte) 1);
                            break;

                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            // With two choices, 1 - selection swaps between 0 and 1; this relies
                            // on selection being only 0 or 1 here.
                            selection = 1 - selection;
                            break;
                    }
                    break;

                case 4:
                    handleKey(keyCode);
                    break;

                case 5:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            stateTimer = 0;
                            buttonFocus = false;
                            break;
                    }
                    break;

                case 10:
                    // connecting guards against a second press reopening state 11 before the first
                    // transition is done.
                    if (!connecting) {
                        connecting = true;
                        bufferDirty = true;
                        setState((byte) 11);
                    }
                    break;

                case 11:
                    // petAction 5 is dismissed on any key in state 11 before the key itself is
                    // handled, and the dialog is moved to mode 5.
                    if (petAction == 5) {
                        Dialog.reset();
                        petAction = 0;
                        petFacing = 4;
                        Dialog.topic = 5;
                    }

                    switch (keyCode) {
                        case -8:
                            busy = false;
                            state = 10;
                            break;

                        case -6:
                        case -5:
                        case 53:
                            // Entry 6 opens the option list (state 26) directly; groups 12 and 24
                            // are loaded only when etcMenuBarImage is null, used as the sign that they
                            // are not yet loaded.
                            if (selection == 6) {
                                if (etcMenuBarImage == null) {
                                    animator.loadGroup((byte) 12);
                                    animator.loadGroup((byte) 24);
                                }
                                state = 26;
                                // The current entry is pushed so that backing out of state 26 can
                                // restore it with popInt; selection then restarts at 0 for the new
                                // list.
                                pushInt(selection);
                                selection = 0;
                                initStateTimer(state);
                                busy = false;
                                bufferDirty = true;
                                break;
                            }
                            if (!connecting) {
                                // With petAction 4, every entry except 7 is sent to state 50
                                // instead of its own screen; connecting is set and cleared around
                                // that call.
                                if (selection != 7 && petAction == 4) {
                                    connecting = true;
                                    setState((byte) 50);
                                    connecting = false;
                                } else {
                                    connecting = true;
                                    // Entries 0 to 7 map to states 20 to 27; for example, entry 1
                                    // gives state 21 and entry 7 gives state 27.
                                    state = (byte) (20 + selection);
                                    pushInt(selection);
                                    handleMainMenu(state);
                                    initStateTimer(state);
                                }
                            }
                            break;

                        case -4:
                        case 54:
                            // The main menu has 8 entries, 0 to 7, and wraps at both ends.
                            if (++selection == 8)
                                selection = 0;
                            Dialog.refresh();
                            break;

                        case -3:
                        case 52:
                            if (--selection < 0)
                                selection = 7;
                            Dialog.refresh();
                            break;

                        case 42:
                            // The star key is only active when cheatEnabled is set; it places
                            // petGrowth one step past a third, two thirds or the whole of
                            // cheatGrowthTotal, depending on growthStage.
                            if (cheatEnabled) {
                                if (growthStage == 0) {
                                    // Integer division: a cheatGrowthTotal of 100 gives 100 / 3 + 1 =
                                    // 34 for mode 0, 100 / 3 * 2 + 1 = 67 for mode 1, and 101 for
                                    // mode 2.
                                    petGrowth = Catalog.cheatGrowthTotal / 3 + 1;
                                    checkEvolution();
                                } else if (growthStage == 1) {
                                    petGrowth = Catalog.cheatGrowthTotal / 3 * 2 + 1;
                                    checkEvolution();
                                } else if (growthStage == 2) {
                                    petGrowth = Catalog.cheatGrowthTotal + 1;
                                    checkEvolution();
                                }
                            }
                            break;

                        case 48:
                            // Key 0 cycles petForm through 1 to 4 in camera mode 1 and through
                            // 5 to 16 in mode 2, then switches to that stage and enters state 78.
                            if (cheatEnabled && growthStage > 0) {
                                if (growthStage == 1) {
                                    // A value outside the range for the mode restarts the cycle,
                                    // because >= resets it to the lowest entry rather than
                                    // stepping it.
                                    if (petForm >= 4)
                                        petForm = 1;
                                    else
                                        petForm++;
                                } else if (growthStage == 2) {
                                    if (petForm >= 16)
                                        petForm = 5;
                                    else
                                        petForm++;
                                }
                                state = 78;
                            }
                            break;

                        case 49:
                            if (cheatEnabled) sleepOverride = 1;
                            break;

                        case 50:
                            if (cheatEnabled) sleepOverride = 2;
                            break;

                        case 56:
                            // droppingCount is capped at 6; each step clears droppingsPlaced.
                            if (cheatEnabled && droppingCount < 6) {
                                droppingCount++;
                                droppingsPlaced = false;
                            }
                            break;

                        case 57:
                            if (cheatEnabled) {
                                petCondition = 2;
                                setState((byte) 73);
                            }
                            break;
                    }
                    break;

                case 20:
                case 22:
                case 23:
                case 24:
                case 25:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                    midlet.scene.handleKey();
                    break;

                case 21:
                    // state 21 pins stateTimer at 150 on every key, before the key is handled.
                    stateTimer = 150;
                    if (petAction == 5) {
                        Dialog.reset();
                        petAction = 0;
                    }

                    switch (keyCode) {
                        case -8:
                        case -7:
                            // Backing out returns to the main menu with selection 1, the slot this
                            // submenu came from, and without a menu refresh.
                            selection = 1;
                            bufferDirty = false;
                            setState((byte) 11);
                            break;

                        case -6:
                        case -5:
                        case 53:
                            // With petAction 4, confirming restores the saved main-menu entry and
                            // goes to state 50 rather than a submenu state.
                            if (petAction == 4) {
                                selection = popInt();
                                setState((byte) 50);
                                break;
                            }
                            stateTimer = 150;
                            // Submenu entries 0 to 5 map to states 30 to 35.
                            state = (byte) (30 + selection);
                            initStateTimer(state);
                            handlePlayMenu(state);
                            break;

                        case -4:
                        case 54:
                            // This submenu has 6 entries, 0 to 5, and wraps at both ends.
                            if (++selection == 6)
                                selection = 0;
                            Dialog.refresh();
                            break;

                        case -3:
                        case 52:
                            if (--selection < 0)
                                selection = 5;
                            Dialog.refresh();
                            break;
                    }
                    break;

                case 26:
                    switch (keyCode) {
                        case -8:
                        case -7:
                            busy = false;
                            // Backing out of state 26 restores the main-menu entry pushed when it
                            // was entered.
                            selection = popInt();
                            state = 11;
                            break;

                        case -6:
                        case -5:
                        case 53:
                            // Option entries 0 to 6 map to states 40 to 46; entry 6 pushes
                            // nothing, so no popInt can be expected on return from state 46.
                            state = (byte) (40 + selection);
                            if (selection != 6)
                                pushInt(selection);
                            handleMenuAction(state);
                            initStateTimer(state);
                            break;

                        case -4:
                        case 54:
                            // This list has 7 entries, 0 to 6, and wraps at both ends.
                            if (++selection == 7)
                                selection = 0;
                            break;

                        case -3:
                        case 52:
                            if (--selection < 0)
                                selection = 6;
                            break;
                    }
                    break;

                case 27:
                    switch (keyCode) {
                        case -8:
                            // Leaving drops exitTextImage and restores the saved entry before going
                            // back to state 10.
                            exitTextImage = null;
                            selection = popInt();
                            setState((byte) 10);
                            break;

                        case -5:
                        case 53:
                            // Sound is stopped only when confirming choice 0; both choices end the
                            // timer and focus.
                            if (selection == 0) stopSound();
                            stateTimer = 0;
                            frameCounter = 3;
                            buttonFocus = false;
                            break;

                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            frameCounter = 3;
                            selection = 1 - selection;
                            break;
                    }
                    break;

                case 40:
                    // Within state 40, screenState picks the sub-screen: 0 entry prompt, 1 name
                    // entry, 2 code entry, 3 confirm, and several result screens.
                    switch (screenState) {
                        case 0:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    setState((byte) 26);
                                    break;

                                case -6:
                                    openContextHelp();
                                    break;

                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        stateTimer = 0;
                                        buttonFocus = false;
                                        stopSound();
                                        // accountState 0 sends the user to enter a name with
                                        // cleared buffers; otherwise the entry step is skipped and
                                        // confirm opens with selection 1.
                                        if (registered == 0) {
                                            resetInputState();
                                            phoneNumber = "";
                                            accountNickname = "";
                                            screenState = 1;
                                            break;
                                        }
                                        selection = 1;
                                        screenState = 3;
                                        break;
                                    }
                                    if (selection == 1) {
                                        setState((byte) 26);
                                    }
                                    break;

                                case -4:
                                case 54:
                                    selection = selection == 1 ? 0 : 1;
                                    break;

                                case -3:
                                case 52:
                                    selection = selection == 0 ? 1 : 0;
                                    break;
                            }
                            break;

                        case 1:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    // Back on an empty name leaves for screenState 0 with
                                    // selection 1; otherwise it either leaves the confirm row or
                                    // deletes one character.
                                    if (inputLength == 0) {
                                        resetInputState();
                                        phoneNumber = "";
                                        accountNickname = "";
                                        selection = 1;
                                        screenState = 0;
                                        break;
                                    }
                                    // charRow 3 is the confirm row beneath the 3-row grid of 12
                                    // columns, so Back there returns to the grid without deleting
                                    // anything.
                                    if (charRow == 3) {
                                        charRow = 0;
                                        break;
                                    }
                                    inputLength--;
                                    // inputLength must always equal the length of accountNickname for
                                    // this substring to be valid.
                                    accountNickname = accountNickname.substring(0, inputLength);
                                    break;

                                case -5:
                                case 53:
                                    if (charRow == 3) {
                                        // The confirm row accepts a name of at least 2 characters
                                        // and moves to code entry in screenState 2.
                                        if (inputLength >= 2) {
                                            resetInputState();
                                            screenState = 2;
                                        }
                                        break;
                                    }
                                    // Names are capped at 8 characters; the text index is charCol
                                    // + charRow * 12, so row 2 column 11 gives entry 35, the last
                                    // of 36 grid letters.
                                    if (inputLength < 8) {
                                        accountNickname += textTable.get(0 + (charCol + charRow * 12));
                                        inputLength++;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    // Horizontal moves act only inside the grid and wrap across
                                    // rows: right from column 11 goes to column 0 of the next row,
                                    // and row 2 wraps to row 0.
                                    if (charRow < 3) {
                                        if (charCol == 11) {
                                            charCol = 0;
                                            if (charRow < 2) {
                                                charRow++;
                                            } else {
                                                charRow = 0;
                                            }
                                        } else {
                                            charCol++;
                                        }
                                    }
                                    break;

                                case -3:
                                case 52:
                                    if (charRow < 3) {
                                        if (charCol == 0) {
                                            charCol = 11;
                                            if (charRow == 0) {
                                                charRow = 2;
                                            } else {
                                                charRow--;
                                            }
                                        } else {
                                            charCol--;
                                        }
                                    }
                                    break;

                                case -2:
                                case 56:
                                    // The confirm row is reachable only once at least 2 characters
                                    // are entered; before that, Down cycles through grid rows 0 to
                                    // 2.
                                    if (inputLength >= 2) {
                                        if (charRow == 3) {
                                            charRow = 0;
                                            break;
                                        }
                                        charRow++;
                                        break;
                                    }
                                    if (charRow == 2) {
                                        charRow = 0;
                                        break;
                                    }
                                    charRow++;
                                    break;

                                case -1:
                                case 50:
                                    // Up from row 0 jumps to the confirm row (3) when the name has
                                    // 2 or more characters, else to grid row 2.
                                    if (charRow == 0) {
                                        if (inputLength >= 2) {
                                            charRow = 3;
                                            break;
                                        }
                                        charRow = 2;
                                        break;
                                    }
                                    charRow--;
                                    break;
                            }
                            break;

                        case 2:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    // Back on code entry deletes the last character, or, when the
                                    // code is empty, clears both buffers and returns to name
                                    // entry.
                                    if (inputLength > 0) {
                                        inputLength--;
                                        phoneNumber = phoneNumber.substring(0, inputLength);
                                        break;
                                    }
                                    resetInputState();
                                    phoneNumber = "";
                                    accountNickname = "";
                                    screenState = 1;
                                    break;

                                case -5:
                                case 53:
                                    // digitPadRow 0 is the 10-key row, indexes 26 to 35 in textTable;
                                    // digitPadRow 1 is the confirm button below it.
                                    if (digitPadRow == 0) {
                                        // The code is fixed at 10 characters: adding stops at 10
                                        // and confirming requires exactly 10.
                                        if (inputLength < 10) {
                                            phoneNumber += textTable.get(26 + keyCol);
                                            inputLength++;
                                        }
                                        break;
                                    }
                                    if (inputLength >= 10) {
                                        selection = 1;
                                        saveStore.saveAccount();
                                        screenState = 3;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    // keyCol wraps over 10 columns, 0 to 9.
                                    if (keyCol == 9) {
                                        keyCol = 0;
                                        break;
                                    }
                                    keyCol++;
                                    break;

                                case -3:
                                case 52:
                                    if (keyCol == 0) {
                                        keyCol = 9;
                                        break;
                                    }
                                    keyCol--;
                                    break;

                                case -2:
                                case 56:
                                    // digitPadRow toggles between the key row (0) and the confirm row
                                    // (1); Up and Down both swap it.
                                    if (digitPadRow == 1) {
                                        digitPadRow = 0;
                                        break;
                                    }
                                    digitPadRow++;
                                    break;

                                case -1:
                                case 50:
                                    if (digitPadRow == 0) {
                                        digitPadRow = 1;
                                        break;
                                    }
                                    digitPadRow--;
                                    break;
                            }
                            break;

                        case 3:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    requestTicks = 0;
                                    // Choice 0 moves on to screenState 4 and choice 1 goes back to
                                    // screenState 0 with cleared entries.
                                    screenState = selection == 0 ? (byte) 4 : (byte) 0;
                                    if (screenState == 0) {
                                        selection = 1;
                                        resetInputState();
                                        phoneNumber = "";
                                        accountNickname = "";
                                        break;
                                    }
                                    if (screenState == 4) {
                                        // actionMode records which screen reached screenState 4: 0
                                        // from here, 1 from screenStates 9 and 12.
                                        actionMode = 0;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    selection = selection == 1 ? 0 : 1;
                                    break;

                                case -3:
                                case 52:
                                    selection = selection == 0 ? 1 : 0;
                                    break;
                            }
                            break;

                        case 5:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    Profile.tab = 0;
                                    setState((byte) 26);
                                    break;

                                case -4:
                                case 54:
                                    // Profile.tab switches between 0 and 1, and each switch resets
                                    // the scroll to the top.
                                    if (Profile.tab == 0) {
                                        Profile.tab = 1;
                                        Profile.scroll = 0;
                                    }
                                    break;

                                case -3:
                                case 52:
                                    if (Profile.tab == 1) {
                                        Profile.tab = 0;
                                        Profile.scroll = 0;
                                    }
                                    break;

                                case -2:
                                case 56:
                                    // Scrolling runs only on tab 0, stops when Profile.atEnd
                                    // reports the end, and never goes below 0.
                                    if (Profile.tab == 0 && !Profile.atEnd)
                                        Profile.scroll++;
                                    break;

                                case -1:
                                case 50:
                                    if (Profile.tab == 0 && Profile.scroll > 0)
                                        Profile.scroll--;
                                    break;
                            }
                            break;

                        case 6:
                        case 7:
                        case 8:
                        case 10:
                        case 11:
                        case 14:
                            if (keyCode == -5 || keyCode == 53) {
                                setState((byte) 26);
                            }
                            break;

                        case 9:
                        case 12:
                            switch (keyCode) {
                                case -6:
                                case -5:
                                case 53:
                                    requestTicks = 0;
                                    screenState = selection == 0 ? (byte) 4 : (byte) 0;
                                    if (screenState == 0) {
                                        resetInputState();
                                        phoneNumber = "";
                                        accountNickname = "";
                                        selection = 1;
                                        break;
                                    }
                                    if (screenState == 4) {
                                        actionMode = 1;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    selection = selection == 1 ? 0 : 1;
                                    break;

                                case -3:
                                case 52:
                                    selection = selection == 0 ? 1 : 0;
                                    break;
                            }
                            break;

                        case 13:
                            if (keyCode == -5 || keyCode == 53) {
                                setState((byte) 26);
                            }
                            break;
                    }
                    break;

                case 41:
                    switch (onlineScreen) {
                        case 0:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    selection = 0;
                                    setState((byte) 26);
                                    break;

                                case -6:
                                    openContextHelp();
                                    break;

                                case -5:
                                case 53:
                                    // giftIndex picks among 4 entries, 0 to 3, each opening its
                                    // own onlineScreen sub-screen.
                                    if (giftIndex == 0) {
                                        blinkPhase = 0;
                                        saveStore.loadMessages();
                                        // Messages are loaded first; when giftTokens is below 1, the
                                        // notice screen 13 appears instead of message entry 15.
                                        if (giftTokens < 1) {
                                            onlineScreen = 13;
                                            break;
                                        }
                                        onlineScreen = 15;
                                        break;
                                    }
                                    if (giftIndex == 1) {
                                        selection = 1;
                                        onlineScreen = 8;
                                        break;
                                    }
                                    if (giftIndex == 2) {
                                        // Entry 2 starts a fresh 10-character code in newPhoneNumber
                                        // (onlineScreen 2).
                                        resetInputState();
                                        newPhoneNumber = "";
                                        onlineScreen = 2;
                                        break;
                                    }
                                    if (giftIndex == 3) {
                                        selection = 1;
                                        onlineScreen = 4;
                                    }
                                    break;

                                case -2:
                                case 56:
                                    if (giftIndex == 3) {
                                        giftIndex = 0;
                                        // giftIndex wraps over 0 to 3 in both directions.
                                        break;
                                    }
                                    giftIndex++;
                                    break;

                                case -1:
                                case 50:
                                    if (giftIndex == 0) {
                                        giftIndex = 3;
                                        break;
                                    }
                                    giftIndex--;
                                    break;
                            }
                            break;

                        case 1:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    selection = 0;
                                    setState((byte) 26);
                                    break;
                            }
                            break;

                        case 2:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    if (inputLength > 0) {
                                        inputLength--;
                                        newPhoneNumber = newPhoneNumber.substring(0, inputLength);
                                        break;
                                    }
                                    resetInputState();
                                    newPhoneNumber = "";
                                    onlineScreen = 0;
                                    break;

                                case -5:
                                case 53:
                                    if (digitPadRow == 0) {
                                        // Same 10-character code entry as screenState 2 above, but
                                        // writing into newPhoneNumber and confirming into onlineScreen
                                        // 3.
                                        if (inputLength < 10) {
                                            newPhoneNumber += textTable.get(26 + keyCol);
                                            inputLength++;
                                        }
                                        break;
                                    }
                                    if (inputLength >= 10) {
                                        selection = 1;
                                        resetInputState();
                                        onlineScreen = 3;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (keyCol == 9) {
                                        keyCol = 0;
                                        break;
                                    }
                                    keyCol++;
                                    break;

                                case -3:
                                case 52:
                                    if (keyCol == 0) {
                                        keyCol = 9;
                                        break;
                                    }
                                    keyCol--;
                                    break;

                                case -2:
                                case 56:
                                    if (digitPadRow == 1) {
                                        digitPadRow = 0;
                                        break;
                                    }
                                    digitPadRow++;
                                    break;

                                case -1:
                                case 50:
                                    if (digitPadRow == 0) {
                                        digitPadRow = 1;
                                        break;
                                    }
                                    digitPadRow--;
                                    break;
                            }
                            break;

                        case 3:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        // Confirming starts the request screen 23 with a fresh
                                        // onlineWaitTicks; onlineRequest holds the request code for that
                                        // screen to act on.
                                        onlineWaitTicks = 0;
                                        onlineRequest = 1796;
                                        onlineScreen = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        newPhoneNumber = "";
                                        onlineScreen = 0;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (selection == 1) {
                                        selection = 0;
                                        break;
                                    }
                                    selection++;
                                    break;

                                case -3:
                                case 52:
                                    if (selection == 0) {
                                        selection = 1;
                                        break;
                                    }
                                    selection--;
                                    break;
                            }
                            break;

                        case 4:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        onlineWaitTicks = 0;
                                        onlineRequest = 1798;
                                        onlineScreen = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        // Cancelling returns to the gift list with the cursor back
                                        // on the entry this dialog came from (3 here, 1 for flag
                                        // 8, 0 for flag 9).
                                        giftIndex = 3;
                                        onlineScreen = 0;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (selection == 1) {
                                        selection = 0;
                                        break;
                                    }
                                    selection++;
                                    break;

                                case -3:
                                case 52:
                                    if (selection == 0) {
                                        selection = 1;
                                        break;
                                    }
                                    selection--;
                                    break;
                            }
                            break;

                        case 6:
                        case 22:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        onlineWaitTicks = 0;
                                        onlineRequest = 1800;
                                        onlineScreen = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        onlineScreen = 0;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (selection == 1) {
                                        selection = 0;
                                        break;
                                    }
                                    selection++;
                                    break;

                                case -3:
                                case 52:
                                    if (selection == 0) {
                                        selection = 1;
                                        break;
                                    }
                                    selection--;
                                    break;
                            }
                            break;

                        case 7:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    selection = 1;
                                    syncMode = 0;
                                    setState((byte) 26);
                                    break;
                            }
                            break;

                        case 8:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        onlineWaitTicks = 0;
                                        onlineRequest = 1806;
                                        onlineScreen = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        giftIndex = 1;
                                        onlineScreen = 0;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (selection == 1) {
                                        selection = 0;
                                        break;
                                    }
                                    selection++;
                                    break;

                                case -3:
                                case 52:
                                    if (selection == 0) {
                                        selection = 1;
                                        break;
                                    }
                                    selection--;
                                    break;
                            }
                            break;

                        case 9:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        onlineWaitTicks = 0;
                                        onlineRequest = 1804;
                                        onlineScreen = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        giftIndex = 0;
                                        selection = 1;
                                        onlineScreen = 0;
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (selection == 1) {
                                        selection = 0;
                                        break;
                                    }
                                    selection++;
                                    break;

                                case -3:
                                case 52:
                                    if (selection == 0) {
                                        selection = 1;
                                        break;
                                    }
                                    selection--;
                                    break;
                            }
                            break;

                        case 10:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        // Choice 0 takes the first profile entry as the current
                                        // name, alt text and dialog text, saves with dialogType 1,
                                        // then restarts the level.
                                        senderName = Profile.senderNames[0];
                                        altText = Profile.senderNumbers[0];
                                        dialogText = Profile.giftTexts[0];
                                        dialogType = 1;
                                        saveStore.saveProfile();
                                        selection = 0;
                                        returnToGiftMenu();
                                        break;
                                    }
                                    if (selection == 1) {
                                        setState((byte) 26);
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (selection == 1) {
                                        selection = 0;
                                        break;
                                    }
                                    selection++;
                                    break;

                                case -3:
                                case 52:
                                    if (selection == 0) {
                                        selection = 1;
                                        break;
                                    }
                                    selection--;
                                    break;
                            }
                            break;

                        case 12:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        dialogType = 1;
                                        saveStore.saveProfile();
                                        selection = 0;
                                        returnToGiftMenu();
                                        break;
                                    }
                                    if (selection == 1) {
                                        selection = 1;
                                        setState((byte) 26);
                                    }
                                    break;
                            }
                            break;

                        case 13:
                            if (keyCode == -5 || keyCode == 53) {
                                giftIndex = 0;
                                onlineScreen = 0;
                            }
                            break;

                        case 14:
                            if (keyCode == -5 || keyCode == 53) {
                                giftIndex = 1;
                                onlineScreen = 0;
                            }
                            break;

                        case 15:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    // entryStep 0 is the name step of message entry and 1 the text
                                    // step; Back clears the name and either leaves or returns to
                                    // step 0.
                                    if (blinkPhase == 0) {
                                        recipientNumber = "";
                                        onlineScreen = 0;
                                        break;
                                    }
                                    if (blinkPhase == 1) {
                                        recipientNumber = "";
                                        blinkPhase = 0;
                                    }
                                    break;

                                case -5:
                                case 53:
                                    // Buffers are cleared before either step opens: step 0 goes to
                                    // the name screen 16, step 1 to the text screen 17.
                                    resetInputState();
                                    if (blinkPhase == 0) {
                                        recipientNumber = "";
                                        onlineScreen = 16;
                                        break;
                                    }
                                    if (blinkPhase == 1) {
                                        messageText = "";
                                        onlineScreen = 17;
                                    }
                                    break;
                            }
                            break;

                        case 16:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    if (inputLength > 0) {
                                        // When digitPadRow is 1, the cursor is on confirm, so Back
                                        // only returns to the key row instead of deleting.
                                        if (digitPadRow == 0) {
                                            inputLength--;
                                            recipientNumber = recipientNumber.substring(0, inputLength);
                                            break;
                                        }
                                        digitPadRow = 0;
                                        break;
                                    }
                                    blinkPhase = 0;
                                    onlineScreen = 15;
                                    break;

                                case -5:
                                case 53:
                                    if (digitPadRow == 0) {
                                        if (inputLength < 10) {
                                            recipientNumber += textTable.get(26 + keyCol);
                                            inputLength++;
                                        }
                                        break;
                                    }
                                    if (inputLength >= 10) {
                                        // The name entered here is compared with phoneNumber: a
                                        // match shows screen 26, any other 10-character value
                                        // moves to text entry.
                                        if (recipientNumber.equals(phoneNumber)) {
                                            onlineScreen = 26;
                                        } else {
                                            blinkPhase = 1;
                                            onlineScreen = 15;
                                        }
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (keyCol == 9) {
                                        keyCol = 0;
                                        break;
                                    }
                                    keyCol++;
                                    break;

                                case -3:
                                case 52:
                                    if (keyCol == 0) {
                                        keyCol = 9;
                                        break;
                                    }
                                    keyCol--;
                                    break;

                                case -2:
                                case 56:
                                    // Up and Down are ignored until 10 characters exist, so
                                    // confirm can only be reached with a full entry; this path
                                    // returns without the final keyCode reset.
                                    if (inputLength < 10) {
                                        return;
                                    }
                                    if (digitPadRow == 1) {
                                        digitPadRow = 0;
                                        break;
                                    }
                                    digitPadRow++;
                                    break;

                                case -1:
                                case 50:
                                    if (inputLength < 10) {
                                        return;
                                    }
                                    if (digitPadRow == 0) {
                                        digitPadRow = 1;
                                        break;
                                    }
                                    digitPadRow--;
                                    break;
                            }
                            break;

                        case 17:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    if (inputLength == 0) {
                                        messageText = "";
                                        onlineScreen = 15;
                                        break;
                                    }
                                    if (charRow == 3) {
                                        charRow = 0;
                                        break;
                                    }
                                    inputLength--;
                                    messageText = messageText.substring(0, inputLength);
                                    if (lineLength > 0) {
                                        lineLength--;
                                    }
                                    // After deleting back past the last forced break, lineLength
                                    // takes back the column count it had on that line.
                                    if (inputLength <= lastBreakAt) {
                                        lineLength = (byte) previousLineLength;
                                    }
                                    break;

                                case -6:
                                    // Soft key -6 inserts a space as a manual line break, not at
                                    // the start and only under the 128-character cap, and starts a
                                    // new line count.
                                    if (inputLength > 0 && inputLength < 128) {
                                        messageText += " ";
                                        inputLength++;
                                        lineLength = 0;
                                        previousLineLength = 0;
                                    }
                                    break;

                                case -5:
                                case 53:
                                    if (charRow == 3) {
                                        // A message needs at least 4 characters before it can be
                                        // confirmed, which then opens dialog 9 with selection 1.
                                        if (inputLength >= 4) {
                                            resetInputState();
                                            selection = 1;
                                            onlineScreen = 9;
                                        }
                                        break;
                                    }
                                    if (inputLength < 128) {
                                        messageText += textTable.get(0 + (charCol + charRow * 12));
                                        inputLength++;
                                        lineLength++;
                                        // 行满时自动换行
                                        if (lineLength > maxLineLength) {
                                            // For example, the 18th character on a line makes
                                            // lineLength 18 > 17, so lastBreakAt becomes inputLength,
                                            // and a space is then added, raising inputLength by 1.
                                            lastBreakAt = inputLength;
                                            previousLineLength = lineLength;
                                            lineLength = 0;
                                            messageText += " ";
                                            inputLength++;
                                        }
                                    }
                                    break;

                                case -4:
                                case 54:
                                    if (charRow < 3) {
                                        if (charCol == 11) {
                                            charCol = 0;
                                            if (charRow < 2) {
                                                charRow++;
                                            } else {
                                                charRow = 0;
                                            }
                                        } else {
                                            charCol++;
                                        }
                                    }
                                    break;

                                case -3:
                                case 52:
                                    if (charRow < 3) {
                                        if (charCol == 0) {
                                            charCol = 11;
                                            if (charRow == 0) {
                                                charRow = 2;
                                            } else {
                                                charRow--;
                                            }
                                        } else {
                                            charCol--;
                                        }
                                    }
                                    break;

                                case -2:
                                case 56:
                                    // The confirm row appears in the Down cycle only after 4
                                    // characters, the same minimum that confirm checks.
                                    if (inputLength >= 4) {
                                        if (charRow == 3) {
                                            charRow = 0;
                                            break;
                                        }
                                        charRow++;
                                        break;
                                    }
                                    if (charRow == 2) {
                                        charRow = 0;
                                        break;
                                    }
                                    charRow++;
                                    break;

                                case -1:
                                case 50:
                                    if (charRow == 0) {
                                        if (inputLength >= 4) {
                                            charRow = 3;
                                            break;
                                        }
                                        charRow = 2;
                                        break;
                                    }
                                    charRow--;
                                    break;
                            }
                            break;

                        case 18:
                        case 19:
                        case 20:
                            if (keyCode == -5 || keyCode == 53) {
                                syncMode = 0;
                                onlineScreen = 0;
                            }
                            break;

                        case 21:
                        case 24:
                        case 25:
                            if (keyCode == -5 || keyCode == 53) {
                                syncMode = 0;
                                setState((byte) 26);
                            }
                            break;

                        case 26:
                            if (keyCode == -5 || keyCode == 53) {
                                onlineScreen = 16;
                            }
                            break;
                    }
                    break;

                case 42:
                    switch (keyCode) {
                        case -8:
                        case -7:
                            // While isDragging or canProceed is set, the keys in this state are
                            // ignored except OK, which clears that mode.
                            if (!isDragging && !canProceed) {
                                if (screenState == 1) {
                                    busy = false;
                                    screenState = 0;
                                    break;
                                }
                                if (screenState == 0) {
                                    // Leaving the save list releases its data, labels and images,
                                    // and returns to the option list on entry 2.
                                    saveData = null;
                                    labels = null;
                                    itemImages = null;
                                    buttonImages[0] = null;
                                    selection = 2;
                                    setState((byte) 26);
                                }
                            }
                            break;

                        case -6:
                            if (!isDragging && !canProceed && screenState == 0)
                                openContextHelp();
                            break;

                        case -5:
                        case 53:
                            if (!isDragging && !canProceed) {
                                if (screenState == 0) {
                                    resetPaging();
                                    byte tag;
                                    // Each cell is a 12-byte record in a 4 x 3 grid; for example,
                                    // row 1 column 2 starts at (2 + 1 * 4) * 12 = 72. A nonzero
                                    // first byte is the tag, and the next 8 bytes are the name.
                                    if ((tag = saveData[(cursorColumn + cursorRow * 4) * 12]) != 0) {
                                        collectionForm = tag;
                                        buttonFocus = true;
                                        stateTimer = 1;
                                        busy = false;
                                        screenState = 1;
                                        break;
                                    }
                                    // An empty cell (tag 0) sets isDragging, which blocks the
                                    // other keys until OK is pressed again.
                                    isDragging = true;
                                }
                                break;
                            }
                            if (isDragging) {
                                isDragging = false;
                                break;
                            }
                            // Confirming in canProceed mode sets lockState to 1 and saves the
                            // account before the mode ends.
                            if (canProceed) {
                                lockState = 1;
                                saveStore.saveAccount();
                                canProceed = false;
                            }
                            break;

                        case -4:
                        case 54:
                            // Right steps through the 4 columns and carries into the next of the 3
                            // rows, wrapping from the last cell back to the first.
                            if (!isDragging && !canProceed && screenState == 0 && ++cursorColumn > 3) {
                                cursorColumn = 0;
                                if (++cursorRow > 2)
                                    cursorRow = 0;
                            }
                            break;

                        case -3:
                        case 52:
                            if (!isDragging && !canProceed && screenState == 0 && --cursorColumn < 0) {
                                cursorColumn = 3;
                                if (--cursorRow < 0)
                                    cursorRow = 2;
                            }
                            break;

                        case -2:
                        case 56:
                            if (!isDragging && !canProceed) {
                                if (screenState == 0) {
                                    if (++cursorRow > 2)
                                        cursorRow = 0;
                                    break;
                                }
                                if (screenState == 1)
                                    nextCell();
                            }
                            break;

                        case -1:
                        case 50:
                            if (!isDragging && !canProceed) {
                                if (screenState == 0) {
                                    if (--cursorRow < 0)
                                        cursorRow = 2;
                                    break;
                                }
                                if (screenState == 1)
                                    prevCell();
                            }
                            break;
                    }
                    // keyCode is cleared here as well as after the switch; the result is the same.
                    keyCode = 0;
                    break;

                case 43:
                    // settingsStep 1 is a yes/no prompt; yes goes on to step 2, no returns to the
                    // list on entry 3 with step 0.
                    if (confirmStage == 1) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                if (selection == 0) {
                                    confirmStage = 2;
                                    break;
                                }
                                if (selection == 1) {
                                    selection = 3;
                                    confirmStage = 0;
                                }
                                break;

                            case -4:
                            case 54:
                                selection = selection == 1 ? 0 : 1;
                                break;

                            case -3:
                            case 52:
                                selection = selection == 0 ? 1 : 0;
                                break;
                        }
                        break;
                    }
                    // Steps 6 and above are a closing notice; OK leaves for state 4.
                    if (confirmStage >= 6) {
                        if (keyCode == -5 || keyCode == 53) {
                            confirmStage = 0;
                            setState((byte) 4);
                        }
                        break;
                    }
                    if (confirmStage == 0) {
                        switch (keyCode) {
                            case -8:
                            case -7:
                                saveStore.saveSettings();
                                // Leaving saves the settings first; with pausedState set, control
                                // goes to state 47 with pauseMenuIndex 2 instead of ending the timer.
                                if (pausedState != 0) {
                                    pauseMenuIndex = 2;
                                    state = 47;
                                    break;
                                }
                                stateTimer = 0;
                                break;

                            case -5:
                            case -4:
                            case 53:
                            case 54:
                                switch (selection) {
                                    case 0:
                                        // Level 0 is treated as sound off; any other level turns
                                        // sound on and plays sound 15 as a sample of the new
                                        // level.
                                        soundPlayer.increase();
                                        if (soundPlayer.level == 0) {
                                            stopSound();
                                            break;
                                        }
                                        soundPlayer.enabled = true;
                                        musicEnabled = true;
                                        playSound((byte) 15, false);
                                        break;

                                    case 1:
                                        // vibration toggles between 0 and 1; switching it on
                                        // triggers action 100 once, in the same way as the item
                                        // menu.
                                        vibrationMode = (byte) (1 - vibrationMode);
                                        if (vibrationMode == 1) {
                                            vibrate(100);
                                        }
                                        break;

                                    case 2:
                                        // levelIndex wraps over 0 to 2 and sets levelValue to 100,
                                        // 50 or 0.
                                        if (++speedLevel > 2) {
                                            speedLevel = 0;
                                        }
                                        if (speedLevel == 0) {
                                            frameDelay = 100;
                                            break;
                                        }
                                        if (speedLevel == 1) {
                                            frameDelay = 50;
                                            break;
                                        }
                                        if (speedLevel == 2) {
                                            frameDelay = 0;
                                        }
                                        break;

                                    case 3:
                                        // Entry 3 exists only while pausedState is 0, and then opens
                                        // the yes/no prompt.
                                        if (pausedState == 0) {
                                            selection = 1;
                                            confirmStage = 1;
                                        }
                                        break;
                                }
                                break;

                            case -3:
                            case 52:
                                switch (selection) {
                                    case 0:
                                        soundPlayer.decrease();
                                        if (soundPlayer.level == 0) {
                                            stopSound();
                                            break;
                                        }
                                        soundPlayer.enabled = true;
                                        musicEnabled = true;
                                        playSound((byte) 15, false);
                                        break;

                                    case 1:
                                        vibrationMode = (byte) (1 - vibrationMode);
                                        if (vibrationMode == 1) {
                                            vibrate(100);
                                        }
                                        break;

                                    case 2:
                                        if (--speedLevel < 0) {
                                            speedLevel = 2;
                                        }
                                        if (speedLevel == 0) {
                                            frameDelay = 100;
                                            break;
                                        }
                                        if (speedLevel == 1) {
                                            frameDelay = 50;
                                            break;
                                        }
                                        if (speedLevel == 2) {
                                            frameDelay = 0;
                                        }
                                        break;

                                    case 3:
                                        if (pausedState == 0) {
                                            selection = 1;
                                            confirmStage = 1;
                                        }
                                        break;
                                }
                                break;

                            case -2:
                            case 56:
                                // The list has 4 entries when pausedState is 0 and 3 otherwise, so
                                // entry 3 cannot be reached once pausedState is set.
                                if (pausedState == 0) {
                                    if (++selection > 3) {
                                        selection = 0;
                                    }
                                    break;
                                }
                                if (++selection > 2) {
                                    selection = 0;
                                }
                                break;

                            case -1:
                            case 50:
                                if (--selection < 0) {
                                    if (pausedState == 0) {
                                        selection = 3;
                                        break;
                                    }
                                    selection = 2;
                                }
                                break;
                        }
                    }
                    break;

                case 44:
                    switch (keyCode) {
                        case -8:
                        case -7:
                            if (pausedState != 0) {
                                pauseMenuIndex = 2;
                                state = 47;
                                break;
                            }
                            selection = popInt();
                            if (screenState == 0)
                                setState((byte) 26);
                            break;

                        case -4:
                        case 54:
                            // pageNumber wraps over 7 pages, 0 to 6.
                            if (textPage == 6)
                                textPage = 0;
                            else
                                textPage++;
                            break;

                        case -3:
                        case 52:
                            if (textPage == 0)
                                textPage = 6;
                            else
                                textPage--;
                            break;
                    }
                    break;

                case 45:
                    switch (keyCode) {
                        case -8:
                        case -7:
                            selection = popInt();
                            setState((byte) 26);
                            break;

                        case -5:
                        case 53:
                            stateTimer = 0;
                            frameCounter = 3;
                            buttonFocus = false;
                            break;

                        case -4:
                        case -3:
                        case -2:
                        case -1:
                        case 50:
                        case 52:
                        case 54:
                        case 56:
                            frameCounter = 3;
                            selection = 1 - selection;
                            break;
                    }
                    break;

                case 47:
                    midlet.scene.handleKey();
                    break;

                case 51:
                    if (stateTimer < 0) {
                        petAction = 0;
                        setState((byte) 11);
                    }
                    break;

                case 55:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            stateTimer = 0;
                            break;

                        case -2:
                        case 54:
                        case 56:
                            // listPage is clamped to 0 to lastListPage; lastListPage must not exceed
                            // the byte range for the increment to stay valid.
                            if (++listPage > lastListPage)
                                listPage = lastListPage;
                            break;

                        case -1:
                        case 50:
                        case 52:
                            if (--listPage < 0)
                                listPage = 0;
                            break;
                    }
                    break;

                case 73:
                    if (keyCode == -5 || keyCode == 53) {
                        // The current name is kept in lastName before being cleared, and state 74
                        // then opens with nameCaptionKind 2.
                        lastName = petName;
                        petName = "";
                        nameCaptionKind = 2;
                        resetPaging();
                        stopSound();
                        setState((byte) 74);
                    }
                    break;

                case 74:
                    handleKey(keyCode);
                    break;

                case 76:
                    switch (screenState) {
                        case 0:
                            if (keyCode == -5 || keyCode == 53) {
                                stateTimer = 0;
                            }
                            break;

                        case 1:
                            if (keyCode == -5 || keyCode == 53) {
                                // Confirming saves the profile with dialogType 0 and goes to state
                                // 79 with nameCaptionKind 1.
                                dialogType = 0;
                                saveStore.saveProfile();
                                nameCaptionKind = 1;
                                setState((byte) 79);
                            }
                            break;
                    }
                    break;

                case 80:
                    midlet.handleInput();
                    break;
            }
        }
        // Clearing here keeps a handled key from being seen again on the next call; the early
        // returns above do not reach this line.
        keyCode = 0;
    }
    static int splashTicks;
    static byte cursor;
    static Image logoImage;

    static void setPetPosition(int x, int y)
    {
        // The old position is kept so clearPetArea can erase the sprite where it was last drawn.
        prevX = anchorX;
        prevY = anchorY;
        anchorX = x;
        anchorY = y;
        // fixed-point copies, scaled by 1000
        petXFixed = x * 1000;
        petYFixed = y * 1000;
    }

    /**
     * Erases the sprite's old rectangle. The sprite is anchored at its bottom centre, with a 1 px
     * margin on each side. Example: stage 0 (21x25) at prevPet (100, 80) clears x 88..110, y
     * 55..79.
     */
    public static void clearPetArea(Graphics graphics)
    {
        ScreenPainter.drawBackground(graphics, prevX - petWidths[petForm] / 2 - 1, prevY - petHeights[petForm], petWidths[petForm] + 2, petHeights[petForm]);
    }

    /**
     * Starts the painter at the pet and points it at (1,1). The deltas are end minus start, so
     * both are usually negative.
     */
    static void resetPainterOrigin()
    {
        ScreenPainter.originX = anchorX;
        ScreenPainter.originY = anchorY;
        ScreenPainter.regionRight = 1;
        ScreenPainter.regionBottom = 1;
        ScreenPainter.boundsX = ScreenPainter.originX;
        ScreenPainter.boundsY = ScreenPainter.originY;
        ScreenPainter.boundsWidth = ScreenPainter.regionRight - ScreenPainter.originX;
        ScreenPainter.boundsHeight = ScreenPainter.regionBottom - ScreenPainter.originY;
    }

    /**
     * Runs once per tick. Nothing advances while the midlet is stopped or paused, so frameCounter
     * and every timer freeze with it.
     */
    private void update()
    {
        if(!midlet.started)
        {
            return;
        }
        if(suspended)
        {
            return;
        }
        // frame counter cycles through 600 ticks
        if(--frameCounter == 0)
        {
            frameCounter = 600;
        }
        if(cooldown > 0)
        {
            cooldown--;
        }
        blinkTick++;
        // tickCount wraps to 0 after 10000 so it never grows without bound.
        if(blinkTick > 10000)
        {
            blinkTick = 0;
        }
        // A flash that has finished becomes inactive (-1), and the background is redrawn once.
        if(lastTouchIndex == 0)
        {
            lastTouchIndex = -1;
            busy = false;
        }
        switch(state)
        {
        case 0:
            // The splash is held for 15 ticks. Its images are released and collected before the
            // next groups load, to keep peak memory down.
            if(splashTicks < 15)
            {
                splashTicks++;
                return;
            }
            splashTicks = 0;
            splashImage = null;
            logoImage = null;
            System.gc();
            animator.loadGroup((byte)26);
            System.gc();
            animator.loadGroup((byte)10);
            animator.loadGroup((byte)21);
            setState((byte)3);
            return;

        case 1:
            return;

        case 4:
            if(stateTimer == 0)
            {
                savedGameMarker = 55;
                saveStore.save();
                saveStore.saveOptions();
                // A fresh 12-byte buffer is allocated just before saveClock.
                usedTraits = new byte[12];
                saveStore.saveClock();
                return;
            }
            break;

        case 5:
            if(stateTimer == 0)
            {
                setState((byte)6);
                return;
            }
            break;

        case 6:
            gameMenu.update();
            return;

        case 9:
            if(--stateTimer == 0)
            {
                // The egg has hatched, so a continued game goes from the loading screen to the room.
                eggState = 0;
                eggImages = null;
                System.gc();
                setState((byte)10);
                checkSleepTime();
                if(petAction == 4)
                {
                    setPetPosition(centerX, floorY + 38);
                    return;
                }
                break;
            }
            if(stateTimer == 20)
            {
                if(musicEnabled)
                {
                    playSound((byte)9, false);
                    return;
                }
                break;
            }
            if(stateTimer == 48 && musicEnabled)
            {
                playSound((byte)29, false);
                return;
            }
            break;

        case 10:
            // Repaint bits: 0x1 is set every 10th tick, and 0x10 and 0x100 every 3rd tick.
            if(frameCounter % 10 == 0)
            {
                flags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x100;
            }
            if(petAction != 4)
            {
                // actionTimer counts down from 200 while the pet is not asleep (action 4). At 100
                // it may play a voice or sound and show action 14. At 70 it goes idle. At 50 a
                // dialog of type 5 opens. At 20 it goes idle again. At 0 the timer is reloaded and
                // a new walk starts. The tick at 199 does nothing else.
                if(--actionTimer == 199)
                {
                    return;
                }
                if(actionTimer == 100)
                {
                    if(RandomUtil.nextInt(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(musicEnabled)
                            {
                                playRandomSound(0);
                            }
                        } else if(musicEnabled)
                        {
                            playSound((byte)12, false);
                        }
                        petAction = 14;
                        return;
                    }
                    break;
                }
                if(actionTimer == 70)
                {
                    petAction = 0;
                    return;
                }
                if(actionTimer == 50)
                {
                    petAction = 14;
                    petFacing = 4;
                    Dialog.topic = 5;
                    if(cooldown > 0)
                    {
                        // While specialTimer runs, the index is set to messages.length rather than
                        // a random pick.
                        Dialog.lineIndex = (byte)Dialog.lines.length;
                        return;
                    }
                    Dialog.lineIndex = (byte)RandomUtil.nextInt(0, Dialog.lines.length);
                    return;
                }
                if(actionTimer == 20)
                {
                    petAction = 0;
                    return;
                }
                if(actionTimer <= 0)
                {
                    actionTimer = 200;
                    pickWalkTarget();
                    return;
                }
            }
            break;

        case 11:
            if(frameCounter % 10 == 0)
            {
                flags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x100;
            }
            if(petAction != 4 && --actionTimer != 199)
            {
                if(actionTimer == 100)
                {
                    if(RandomUtil.nextInt(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(musicEnabled)
                            {
                                playRandomSound(0);
                            }
                        } else if(musicEnabled)
                        {
                            playSound((byte)12, false);
                        }
                        petAction = 14;
                    }
                } else if(actionTimer == 70)
                {
                    petAction = 0;
                } else if(actionTimer == 50)
                {
                    petAction = 14;
                    petFacing = 4;
                    Dialog.topic = 5;
                    if(cooldown > 0)
                    {
                        Dialog.lineIndex = (byte)Dialog.lines.length;
                    } else
                    {
                        Dialog.lineIndex = (byte)RandomUtil.nextInt(0, Dialog.lines.length);
                    }
                    if(musicEnabled)
                    {
                        playRandomSound(0);
                    }
                } else if(actionTimer == 20)
                {
                    petAction = 0;
                } else if(actionTimer <= 0)
                {
                    actionTimer = 200;
                    pickWalkTarget();
                }
            }
            // Once the timer passes zero, actions 5 and 16 end. The timer is reloaded to 150 and
            // the dialog closes. Any other action only clamps the timer at 0.
            if(--stateTimer < 0)
            {
                if(petAction != 5 && petAction != 16)
                {
                    stateTimer = 0;
                } else
                {
                    stateTimer = 150;
                    petAction = 0;
                    Dialog.reset();
                    petFacing = 4;
                    Dialog.topic = 5;
                }
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x100;
                return;
            }
            break;

        case 20:
            midlet.scene.tick();
            return;

        case 21:
            if(frameCounter % 10 == 0)
            {
                flags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x100;
            }
            if(petAction != 4 && --actionTimer != 199)
            {
                if(actionTimer == 100)
                {
                    if(RandomUtil.nextInt(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(musicEnabled)
                            {
                                playRandomSound(0);
                            }
                        } else if(musicEnabled)
                        {
                            playSound((byte)12, false);
                        }
                        petAction = 14;
                    }
                } else if(actionTimer == 70)
                {
                    petAction = 0;
                } else if(actionTimer == 50)
                {
                    petAction = 14;
                    petFacing = 4;
                    Dialog.topic = 5;
                    if(cooldown > 0)
                    {
                        Dialog.lineIndex = (byte)Dialog.lines.length;
                    } else
                    {
                        Dialog.lineIndex = (byte)RandomUtil.nextInt(0, Dialog.lines.length);
                    }
                    if(musicEnabled)
                    {
                        playRandomSound(0);
                    }
                } else if(actionTimer == 20)
                {
                    petAction = 0;
                } else if(actionTimer <= 0)
                {
                    actionTimer = 200;
                    pickWalkTarget();
                }
            }
            if(--stateTimer < 0)
            {
                if(petAction == 5)
                {
                    stateTimer = 150;
                    petAction = 0;
                    Dialog.reset();
                    petFacing = 4;
                    Dialog.topic = 5;
                    return;
                }
                stateTimer = 0;
                return;
            }
            break;

        case 22:
            midlet.scene.tick();
            return;

        case 23:
            midlet.scene.tick();
            return;

        case 24:
            midlet.scene.tick();
            return;

        case 25:
            midlet.scene.tick();
            return;

        case 26:
            if(frameCounter % 10 == 0)
            {
                flags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                flags |= 0x100;
            }
            if(petAction != 4)
            {
                if(--actionTimer == 199)
                {
                    return;
                }
                if(actionTimer == 100)
                {
                    if(RandomUtil.nextInt(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(musicEnabled)
                            {
                                playRandomSound(0);
                            }
                        } else if(musicEnabled)
                        {
                            playSound((byte)12, false);
                        }
                        petAction = 14;
                        return;
                    }
                    break;
                }
                if(actionTimer == 70)
                {
                    petAction = 0;
                    return;
                }
                if(actionTimer == 50)
                {
                    petAction = 14;
                    petFacing = 4;
                    Dialog.topic = 5;
                    if(cooldown > 0)
                    {
                        Dialog.lineIndex = (byte)Dialog.lines.length;
                    } else
                    {
                        Dialog.lineIndex = (byte)RandomUtil.nextInt(0, Dialog.lines.length);
                    }
                    if(musicEnabled)
                    {
                        playRandomSound(0);
                        return;
                    }
                    break;
                }
                if(actionTimer == 20)
                {
                    petAction = 0;
                    return;
                }
                if(actionTimer <= 0)
                {
                    actionTimer = 200;
                    pickWalkTarget();
                    return;
                }
            }
            break;

        case 27:
            if(stateTimer == 0)
            {
                if(selection == 0)
                {
                    saveStore.saveAll();
                    setState((byte)110);
                } else if(selection == 1)
                {
                    exitTextImage = null;
                    selection = popInt();
                    setState((byte)10);
                }
                buttonFocus = true;
                return;
            }
            break;

        case 30:
            midlet.scene.tick();
            return;

        case 31:
            midlet.scene.tick();
            return;

        case 32:
            midlet.scene.tick();
            return;

        case 33:
            midlet.scene.tick();
            return;

        case 34:
            midlet.scene.tick();
            return;

        case 40:
            if(screenState == 4)
            {
                // The request runs once, on the 6th tick in substate 4. If it leaves subState at
                // 4, ticks keep counting, and after 50 the screen moves to substate 14.
                requestTicks++;
                try
                {
                    if(requestTicks == 6)
                    {
                        saveStore.loadAccount();
                        // An unregistered account registers and then uploads. A registered one
                        // logs in first. requestType 1 syncs in either case.
                        if(registered == 0)
                        {
                            if(actionMode == 0)
                            {
                                OnlineService.register();
                                if(resultCode == 1)
                                {
                                    // The registration flags are saved before the upload, so a
                                    // failed upload (substate 6) still leaves the account
                                    // registered.
                                    accountFlag = 1;
                                    accountState = 1;
                                    registered = 1;
                                    saveStore.save();
                                    OnlineService.upload();
                                    if(resultCode == 1)
                                    {
                                        screenState = 5;
                                    } else
                                    {
                                        screenState = 6;
                                    }
                                } else if(resultCode == -7)
                                {
                                    screenState = 7;
                                } else if(resultCode == -8)
                                {
                                    screenState = 9;
                                } else if(resultCode == -9)
                                {
                                    screenState = 8;
                                } else
                                {
                                    screenState = 6;
                                }
                            } else if(actionMode == 1)
                            {
                                OnlineService.sync(0);
                                if(resultCode == 1)
                                {
                                    screenState = 10;
                                } else
                                {
                                    screenState = 6;
                                }
                            }
                        } else if(actionMode == 0)
                        {
                            OnlineService.login();
                            if(resultCode == 1)
                            {
                                OnlineService.upload();
                                if(resultCode == 1)
                                {
                                    screenState = 5;
                                } else
                                {
                                    screenState = 6;
                                }
                            } else if(resultCode == -4)
                            {
                                screenState = 11;
                            } else if(resultCode == -10)
                            {
                                screenState = 12;
                            } else
                            {
                                screenState = 6;
                            }
                        } else if(actionMode == 1)
                        {
                            OnlineService.sync(0);
                            if(resultCode == 1)
                            {
                                screenState = 10;
                            } else
                            {
                                screenState = 6;
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any exception during the request ends in substate 6, the same as an
                    // unrecognised result code.
                    screenState = 6;
                }
                if(requestTicks > 50)
                {
                    screenState = 14;
                    return;
                }
            }
            break;

        case 41:
            if(onlineScreen == 23)
            {
                onlineWaitTicks++;
                try
                {
                    // Runs once, on the 5th tick of online state 23. Values of requestId not
                    // listed here change nothing, so only the 50-tick timeout (state 25) ends the
                    // wait.
                    if(onlineWaitTicks == 5)
                    {
                        saveStore.loadAccount();
                        switch(onlineRequest)
                        {
                        case 1796:
                            OnlineService.rename();
                            if(resultCode == 1)
                            {
                                phoneNumber = newPhoneNumber;
                                newPhoneNumber = "";
                                saveStore.save();
                                onlineScreen = 19;
                                break;
                            }
                            if(resultCode == -8)
                            {
                                syncMode = 1;
                                selection = 1;
                                onlineScreen = 6;
                                break;
                            }
                            onlineScreen = 24;
                            break;

                        case 1798:
                            OnlineService.login();
                            if(resultCode == 1)
                            {
                                OnlineService.toggleSharing();
                                if(resultCode == 1)
                                {
                                    // The sharing flag is flipped locally only after the server
                                    // accepts the toggle.
                                    sharingFlag = sharingFlag == 1 ? (byte)0 : (byte)1;
                                    saveStore.save();
                                    onlineScreen = 20;
                                    break;
                                }
                                onlineScreen = 24;
                                break;
                            }
                            if(resultCode == -4)
                            {
                                onlineScreen = 21;
                                break;
                            }
                            if(resultCode == -10)
                            {
                                onlineScreen = 22;
                                break;
                            }
                            onlineScreen = 24;
                            break;

                        case 1800:
                            OnlineService.sync(syncMode);
                            if(resultCode == 1)
                            {
                                onlineScreen = 7;
                                break;
                            }
                            onlineScreen = 24;
                            break;

                        case 1804:
                            OnlineService.login();
                            if(resultCode == 1)
                            {
                                OnlineService.sendGift();
                                if(resultCode == 1)
                                {
                                    // A token is spent only when the gift succeeds. The recipient
                                    // and message inputs are cleared whether or not it succeeds.
                                    giftTokens--;
                                    saveStore.save();
                                    recipientNumber = "";
                                    messageText = "";
                                    onlineScreen = 18;
                                    break;
                                }
                                recipientNumber = "";
                                messageText = "";
                                onlineScreen = 24;
                                break;
                            }
                            if(resultCode == -4)
                            {
                                onlineScreen = 21;
                                break;
                            }
                            if(resultCode == -10)
                            {
                                onlineScreen = 22;
                                break;
                            }
                            onlineScreen = 24;
                            break;

                        case 1806:
                            OnlineService.login();
                            if(resultCode == 1)
                            {
                                OnlineService.fetchMessages();
                                if(resultCode == 1)
                                {
                                    // An empty inbox goes to state 14. Otherwise the first message
                                    // is shown.
                                    if(Inbox.count < 1)
                                    {
                                        onlineScreen = 14;
                                        break;
                                    }
                                    senderName = Inbox.giftSenders[0];
                                    onlineScreen = 10;
                                    break;
                                }
                                onlineScreen = 24;
                                break;
                            }
                            if(resultCode == -4)
                            {
                                onlineScreen = 21;
                                break;
                            }
                            if(resultCode == -10)
                            {
                                onlineScreen = 22;
                                break;
                            }
                            onlineScreen = 24;
                            break;

                        default:
                            break;
                        }
                    }
                }
                catch(Exception e)
                {
                    onlineScreen = 24;
                }
                if(onlineWaitTicks > 50)
                {
                    onlineScreen = 25;
                    return;
                }
            }
            break;

        case 43:
            if(confirmStage == 0)
            {
                if(stateTimer == 0)
                {
                    saveStore.saveOptions();
                    selection = popInt();
                    setState((byte)26);
                    return;
                }
                break;
            }
            // exitStep values 2 to 5 advance by one each tick: storage is flushed at step 4 and
            // the game is started afresh at step 5. Exceptions are swallowed so the sequence keeps moving.
            // exitStep 1 and steps above 5 do nothing here.
            if(confirmStage > 1 && confirmStage < 6)
            {
                confirmStage++;
                if(confirmStage == 4)
                {
                    try
                    {
                        saveStore.deleteStore();
                        return;
                    }
                    catch(Exception e)
                    {
                        return;
                    }
                }
                if(confirmStage == 5)
                {
                    try
                    {
                        startGame(1);
                        return;
                    }
                    catch(Exception e)
                    {
                        return;
                    }
                }
            }
            break;

        case 44:
            if(stateTimer == 0)
            {
                switch(screenState)
                {
                case 0:
                    if(transition.step == 0)
                    {
                        initHelpPages(selection);
                        busy = false;
                        stateTimer = 1;
                        screenState = 1;
                    }
                    break;

                default:
                    break;
                }
                return;
            }
            break;

        case 45:
            if(stateTimer == 0)
            {
                if(selection == 0)
                {
                    openMoreGame(0);
                } else if(selection == 1)
                {
                    selection = popInt();
                    setState((byte)26);
                }
                buttonFocus = true;
                return;
            }
            break;

        case 50:
            if(--stateTimer == 20)
            {
                if(musicEnabled)
                {
                    playSound((byte)7, false);
                }
                petAction = 15;
                return;
            }
            if(stateTimer < 0)
            {
                petAction = 0;
                setState((byte)11);
                return;
            }
            break;

        case 51:
            if(--stateTimer < 0)
            {
                petAction = 0;
                setState((byte)11);
                return;
            }
            break;

        case 52:
            if(--stateTimer < 0)
            {
                ImageLoader.releaseChangeImages();
                animator.loadGroup((byte)1);
                Dialog.reset();
                saveStore.saveEvolution();
                setState((byte)10);
                return;
            }
            if(stateTimer == 5)
            {
                setState((byte)78);
                return;
            }
            break;

        case 55:
            if(stateTimer == 0)
            {
                buttonFocus = false;
                loadResources();
                stateTimer = 1;
                if(returnToPause)
                {
                    // returnToMenu takes precedence over targetState. The state is written
                    // directly, so setState side effects are skipped.
                    state = 47;
                } else
                {
                    state = returnState;
                }
                busy = false;
                buttonFocus = true;
                ScreenPainter.resetBounds();
                // Entering state 34 starts the mini game only while money is below 10. From 10
                // on, it is only marked unlocked.
                if(state == 34)
                {
                    if(money < 10)
                    {
                        midlet.scene.setState((byte)8);
                        return;
                    }
                    midlet.scene.unlocked = true;
                    return;
                }
            }
            break;

        case 74:
            if(screenState == 1 && stateTimer == 0)
            {
                saveStore.saveClock();
                if(dialogType == 0)
                {
                    saveStore.saveClock();
                }
                initNewPet();
                initNewGameData();
                startNewGame();
            }
            break;

        case 76:
            switch(screenState)
            {
            case 0:
                if(stateTimer == 0)
                {
                    busy = false;
                    cursor = 0;
                    buttonFocus = true;
                    stateTimer = 200;
                    selection = 0;
                    screenState = 12;
                }
                break;

            case 12:
                if(--stateTimer < 0)
                {
                    blinkOffset = screenHeight;
                    ScreenPainter.resetBounds();
                    busy = false;
                    screenState = 13;
                    return;
                }
                break;

            case 13:
                // scroll until every line has left the top of the screen
                if(blinkOffset - 2 < -captionLineCount * ScreenPainter.cellSize)
                {
                    ScreenPainter.resetBounds();
                    stateTimer = 28;
                    busy = false;
                    screenState = 14;
                    return;
                }
                blinkOffset -= 2;
                return;

            case 14:
                if(--stateTimer < 0)
                {
                    busy = false;
                    cursor = 0;
                    buttonFocus = true;
                    stateTimer = 1;
                    giftTokens++;
                    saveStore.save();
                    saveStore.saveProgress();
                    // resumeMode 1 goes back to substate 1 with a looping sound. Otherwise the pet
                    // is reset and the menu (state 79) opens, the same sequence as openMenu.
                    if(dialogType == 1)
                    {
                        ImageLoader.releaseChangeImages();
                        screenState = 1;
                        playSound((byte)0, true);
                    } else
                    {
                        resetPet();
                        ImageLoader.releaseChangeImages();
                        dialogType = 0;
                        saveStore.saveStats();
                        nameCaptionKind = 1;
                        setState((byte)79);
                    }
                    selection = 0;
                    return;
                }
                break;

            default:
                break;
            }
            return;

        case 77:
            // The timer is only decremented once it is at or below 10. Higher values hold this
            // state until something else lowers them.
            if(stateTimer <= 10 && --stateTimer < 0)
            {
                stateTimer = 0;
                busy = false;
                if(eggState == 1)
                {
                    stateTimer = 50;
                    setState((byte)9);
                    return;
                }
                setState((byte)10);
                checkSleepTime();
                if(petAction == 4)
                {
                    setPetPosition(centerX, floorY + 38);
                    return;
                }
            }
            break;

        case 78:
            // This switches straight into state 52 with a 4-tick countdown, showing the change
            // bubbles and then the new form. When that countdown runs out, the bubbles are dropped,
            // the new stage's food images are loaded and storage is reset.
            state = 78;
            returnState = 78;
            animator.unloadMenu();
            ImageLoader.releaseImages();
            animator.loadGroup((byte)0);
            animator.loadChange();
            totalSamples = 0;
            state = 52;
            stateTimer = 4;
            System.gc();
            if(musicEnabled)
            {
                playSound((byte)9, false);
                return;
            }
            break;

        case 110:
            exitTicks++;
            // Waits 12 ticks in state 110, then arms exitTimer: paint ends the app two frames on.
            if(exitTicks > 12 && exitTimer == 0)
            {
                exitTimer = 1;
                return;
            }
            break;

        default:
            break;
        }
    }

    private void openMenu()
    {
        busy = false;
        cursor = 0;
        buttonFocus = true;
        stateTimer = 1;
        resetPet();
        ImageLoader.releaseChangeImages();
        selection = 0;
        nameCaptionKind = 1;
        setState((byte)79);
    }

    /**
     * Only the states listed here get a preset timer; all others keep the current value. States 50
     * and 51 also restart the 600-tick clock-check delay.
     */
    private static void initStateTimer(int newState)
    {
        switch(newState)
        {
        case 21:
            stateTimer = 200;
            return;

        case 22:
            stateTimer = 20;
            return;

        case 23:
        case 24:
            stateTimer = 20;
            return;

        case 25:
        case 32:
            stateTimer = 20;
            return;

        case 43:
            stateTimer = 1;
            break;

        case 50:
            stateTimer = 30;
            clockCheckDelay = 600;
            return;

        case 51:
            stateTimer = 20;
            clockCheckDelay = 600;
            return;

        default:
            break;
        }
    }

    /**
     * Only applies in the room states 10, 11 and 26. A nonzero forcedSleep overrides the clock: 1
     * forces sleep, and 2 wakes the pet if it is asleep.
     */
    private void checkSleepTime()
    {
        if(state == 10 || state == 11 || state == 26)
        {
            if(sleepOverride > 0)
            {
                if(sleepOverride == 1)
                {
                    if(!nightMode)
                    {
                        clockCheckDelay = 0;
                        clockCheckDelay = 0;
                        busy = false;
                        nightMode = true;
                        buttonImages[22] = ImageLoader.loadImage("/img/menu/if_com/if_com_23.png");
                        buttonImages[23] = ImageLoader.loadImage("/img/menu/if_com/if_com_24.png");
                        petAction = 4;
                        return;
                    }
                } else if(sleepOverride == 2 && nightMode)
                {
                    clockCheckDelay = 0;
                    nightMode = false;
                    busy = false;
                    setState((byte)51);
                }
                return;
            }
            // Stages 2 and 3 never fall asleep or wake from the clock.
            if(petForm != 3 && petForm != 2 && --clockCheckDelay < 0)
            {
                clockCheckDelay = 0;
                // The time is packed as hhmm. Example: 22:05 becomes 2205.
                int time = clock[0] * 100 + clock[1];
                if(petAction != 4)
                {
                    // Sleep starts from nightHour onward, before morningHour, or before 07:00 in
                    // any case.
                    if(time >= Catalog.nightHour * 100 || time < Catalog.morningHour * 100 || clock[0] < 7)
                    {
                        busy = false;
                        nightMode = true;
                        buttonImages[22] = ImageLoader.loadImage("/img/menu/if_com/if_com_23.png");
                        buttonImages[23] = ImageLoader.loadImage("/img/menu/if_com/if_com_24.png");
                        petAction = 4;
                        setPetPosition(anchorX, floorY + 38);
                        if(musicEnabled)
                        {
                            playSound((byte)3, true);
                            return;
                        }
                    }
                } else if(time == Catalog.morningHour * 100)
                {
                    busy = false;
                    nightMode = false;
                    setState((byte)51);
                }
            }
        }
    }

    private void updateMinute()
    {
        ageMinutes++;
        // A sleeping pet's needs, mood and health do not change on the minute tick; only its age
        // advances.
        if(petAction != 4)
        {
            Catalog.tickFullness();
            Catalog.tickHealth();
            Catalog.tickDirt();
            Catalog.tickGrowth();
        }
    }

    private void catchUpTime()
    {
        long now = System.currentTimeMillis();
        if(lastTimeMillis > 0L)
        {
            long elapsed;
            long minutes;
            if((elapsed = now - lastTimeMillis) > 0L)
            {
                long seconds;
                // Whole minutes since the last save. Example: 185000 ms gives 185 s, which is 3
                // minutes. A clock set backwards (elapsed <= 0) gives 0.
                minutes = (seconds = elapsed / 1000L) == 0L ? 0L : seconds / 60L;
            } else
            {
                minutes = 0L;
            }
            clock[0] = clockBase[0];
            clock[1] = clockBase[1];
            // replay every minute that passed while the game was closed
            for(int i = 0; i < minutes; i++)
            {
                // Needs decay only for replayed daytime minutes. Age counts every minute.
                if(!advanceClock(clock))
                {
                    Catalog.tickFullness();
                    Catalog.tickHealth();
                    Catalog.tickDirt();
                    Catalog.tickGrowth();
                }
                ageMinutes++;
                // The replay stops early once the condition reaches 2 or 3.
                if(petCondition == 3 || petCondition == 2)
                {
                    break;
                }
            }
        }
        refreshHud();
    }

    // advances the clock by one minute; returns true during night hours
    private static boolean advanceClock(int[] time)
    {
        boolean night = false;
        if(++time[1] == 60)
        {
            if(++time[0] == 24)
            {
                time[0] = 0;
            }
            time[1] = 0;
        }
        if(time[0] >= Catalog.nightHour || time[0] < Catalog.morningHour)
        {
            night = true;
        }
        return night;
    }

    private void refreshStatus()
    {
        checkSleepTime();
        refreshHud();
    }

    /** The status bar is drawn again with the values the minute or the catch-up changed. */
    private static void refreshHud()
    {
        dirtyFlag = true;
    }

    private static void movePet()
    {
        // The pet moves only in the room states, only while it is walking (action 13), and only
        // when its condition is not 2, 3 or 4.
        if((state == 10 || state == 11 || state == 26 || state == 21) && petCondition != 2 && petCondition != 3 && petCondition != 4 && petAction == 13)
        {
            petXFixed += stepX;
            petYFixed += stepY;
            prevX = anchorX;
            prevY = anchorY;
            // Integer division truncates the fixed-point position to whole pixels.
            anchorX = petXFixed / 1000;
            anchorY = petYFixed / 1000;
        }
    }

    private static void pickWalkTarget()
    {
        petAction = 13;
        targetX = RandomUtil.nextInt(20, screenWidth - 20);
        // The target keeps 20 px from the side edges and stays between areaTop + 10 and 40 px
        // above the bottom.
        targetY = RandomUtil.nextInt(floorY + 10, screenHeight - 30 - 10);
        // The step is one hundredth of the distance in x1000 fixed point, so the walk takes about
        // 100 moves. Example: 100 px gives stepX 1000, which is 1 px per move.
        stepX = (targetX - anchorX) * 100 / 10;
        stepY = (targetY - anchorY) * 100 / 10;
    }

    private void checkArrival()
    {
        // The walk ends when either coordinate matches its target, not only when both do.
        if(petAction == 13 && (targetX == anchorX || targetY == anchorY))
        {
            petAction = 12;
            chooseTalkTopic();
        }
    }

    private static void chooseTalkTopic()
    {
        // The edges are tested in order: left, top, right, bottom. The first match sets the facing
        // and dialog type. A centre position gets type 5.
        if(petFullness < Catalog.fullnessScale / 15)
        {
            Dialog.topic = 0;
            petFacing = 0;
            Dialog.lineIndex = (byte)RandomUtil.nextInt(0, 4);
        } else if(petHealth < Catalog.healthScale / 15)
        {
            Dialog.topic = 1;
            petFacing = 1;
            Dialog.lineIndex = (byte)RandomUtil.nextInt(0, 4);
        } else if(petFullness >= Catalog.fullnessScale - 50)
        {
            Dialog.topic = 2;
            petFacing = 2;
            Dialog.lineIndex = (byte)RandomUtil.nextInt(0, 4);
        } else if(petHealth >= Catalog.healthScale - 50 && petHealth <= Catalog.healthScale)
        {
            Dialog.topic = 3;
            petFacing = 3;
            Dialog.lineIndex = (byte)RandomUtil.nextInt(0, 4);
        } else
        {
            petFacing = 4;
            Dialog.topic = 5;
            Dialog.lineIndex = (byte)RandomUtil.nextInt(0, 4);
        }
        // The step is zeroed so that a later walk does not reuse a stale velocity.
        stepX = 0;
        stepY = 0;
    }
    static int computedDirtLevel;

    // Two-frame animation of the pet, picked by its current form.
    private static Image selectFacingImage() {
        Image resImage;
        switch (petFacing) {
            case 0:
            case 1:
                // Each frame picture shows for three frames in a six-frame cycle.
                resImage = bodyBackImages[frameCounter % 6 < 3 ? 0 : 1];
                break;
            case 2:
            case 3:
                // The leading 0 is added before the comparison, so the index is still 0 or 1.
                resImage = bodyRightImages[0 + frameCounter % 6 < 3 ? 0 : 1];
                break;
            default:
                resImage = bodyFrontImages[0 + frameCounter % 6 < 3 ? 0 : 1];
                break;
        }
        return resImage;
    }

    // Keeps the old hour/minute/second and fills the array with the current time of day.
    final void readClock(int[] time) {
        // The old time is copied before the array is overwritten, so updateStats can see that the
        // minute changed.
        lastClock[0] = time[0];
        lastClock[1] = time[1];
        lastClock[2] = time[2];
        lastClockSeconds = System.currentTimeMillis();
        currentDate.setTime(lastClockSeconds);
        calendar.setTime(currentDate);
        time[0] = calendar.get(Calendar.HOUR_OF_DAY);
        time[1] = calendar.get(Calendar.MINUTE);
        time[2] = calendar.get(Calendar.SECOND);
        // After the calendar read, this field is reset to seconds since midnight, the unit that
        // advanceClock compares against.
        lastClockSeconds = System.currentTimeMillis() / 1000L % 86400L;
    }

    private void advanceClock() {
        if (!midlet.started) {
            return;
        }
        if (suspended) {
            return;
        }
        if (state >= 10) {
            lastClock[2] = clock[2];
            lastClock[1] = clock[1];
            lastClock[0] = clock[0];
            long nowSeconds;
            long elapsed;
            // Seconds since midnight; the difference is taken modulo a day, so the wrap past
            // midnight counts as the second it is and not as a day.
            if ((elapsed = ((nowSeconds = System.currentTimeMillis() / 1000L % 86400L) - lastClockSeconds + 86400L) % 86400L) > 0L) {
                // The whole elapsed gap is added to the seconds, but only one minute is carried
                // below, so after a long gap the seconds can stay at 60 or more until later ticks
                // carry them down one minute at a time.
                clock[2] += elapsed;
                if (clock[2] >= 60) {
                    // Minute and hour carry only by one step per call; the hour wraps from 23 to
                    // 0.
                    if (++clock[1] >= 60) {
                        if (++clock[0] == 24) {
                            clock[0] = 0;
                        }
                        clock[1] = 0;
                    }
                    clock[2] = clock[2] - 60;
                }
            }
            // Recorded even when nothing elapsed, so the next call measures from this moment.
            lastClockSeconds = nowSeconds;
        }
    }

    // Current date as two-digit year, month and day.
    final String dateStamp() {
        currentDate.setTime(System.currentTimeMillis());
        calendar.setTime(currentDate);
        dateBuffer.setLength(0);
        return dateBuffer.append(ImageLoader.padTwoDigits(calendar.get(Calendar.YEAR) % 100)).append(ImageLoader.padTwoDigits(calendar.get(Calendar.MONTH) + 1)).append(ImageLoader.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH))).toString();
    }

    /**
     * Positive amounts feed the pet; a negative fullness is replaced outright rather than raised
     * from below zero, so one meal always leaves fullness equal to the amount.
     */
    static void addFullness(int amount) {
        if (amount > 0) {
            if (petFullness < 0) {
                petFullness = amount;
            } else {
                petFullness += amount;
            }
        } else {
            // Food used up while the pet still had fullness counts toward digestion, which later
            // turns into droppings in updatePoopCount.
            if (petFullness >= 0) {
                digestedFood -= amount;
            }
            petFullness += amount;
        }
        if (amount > 0) {
            // Growth rises in steps of whole tens of food: an amount of 25 gives two steps, and
            // anything under 10 gives none.
            petGrowth += Catalog.growthPerTenFood * (amount / 10);
            if (petGrowth > Catalog.maxGrowth) {
                petGrowth = Catalog.maxGrowth;
            }
        }
        // The lower clamp applies to both directions, so fullness never sits below the minimum.
        if (petFullness < Catalog.minFullness) {
            petFullness = Catalog.minFullness;
        }
    }

    static void addHealth(int amount) {
        // As with fullness, healing a negative health starts again from the amount instead of
        // adding to it.
        if (amount > 0 && petHealth < 0) {
            petHealth = amount;
        } else {
            petHealth += amount;
        }
        // Health may rise to one and a half times the normal maximum; with a maximum of 100 the
        // cap is 150.
        if (petHealth > Catalog.maxHealth + Catalog.maxHealth / 2) {
            petHealth = Catalog.maxHealth + Catalog.maxHealth / 2;
        }
        if (petHealth < Catalog.minHealth) {
            petHealth = Catalog.minHealth;
        }
    }

    static void addMoney(int amount) {
        money += amount;
    }

    static void addDirt(int amount) {
        if ((petDirt += amount) < 0) {
            petDirt = 0;
        }
    }

    final void updateDirtLevel() {
        // Below 281 dirt the pet counts as clean whatever the scale.
        if (petDirt > 280) {
            byte previousLevel = dirtLevel;
            // With a scale of 800 the step is 200, so 300 dirt gives level 2; the result is capped
            // at 2.
            computedDirtLevel = petDirt / (Catalog.dirtScale / 4) + 1;
            if (computedDirtLevel > 2) {
                computedDirtLevel = 2;
            }
            dirtLevel = (byte) computedDirtLevel;
            // Health is changed only when the level rises, not on every call at the same level.
            if (dirtLevel > previousLevel) {
                addHealth(Catalog.dirtHealthDelta);
            }
            return;
        }
        dirtLevel = 0;
    }

    private static void checkOverHealth() {
        if (petHealth > Catalog.overHealthLimit) {
            petCondition = 5;
        }
    }

    private static void updateAgeStage() {
        byte previousStage = ageStage;
        if (ageMinutes > 0) {
            // Stage is whole stages of age, for example 250 minutes at 100 minutes per stage is
            // stage 2.
            ageStage = (byte) (ageMinutes / Catalog.minutesPerAgeStage);
        } else {
            ageStage = 0;
        }
        // A stage change forces a redraw so the new look appears.
        if (previousStage != ageStage) {
            dirtyFlag = true;
        }
    }

    private void feed() {
        addFullness(Catalog.mealFullness);
        addHealth(Catalog.mealHealth);
        dirtyFlag = true;
    }

    // Counts how well the pet is kept; the totals feed the final score.
    private static void sampleCare() {
        // Each sample adds one to a counter for every good condition it finds: no droppings,
        // clean, and not sick.
        if (droppingCount == 0) {
            careCounters[0]++;
        }
        if (dirtLevel == 0) {
            careCounters[1]++;
        }
        if (petCondition != 1) {
            careCounters[2]++;
        }
        int fullnessShare;
        // Fullness and health add in hundreds, so values below 100 add nothing.
        if ((fullnessShare = RandomUtil.divide(petFullness, 100)) > 0) {
            careCounters[3] = careCounters[3] + fullnessShare;
        }
        int healthShare;
        if ((healthShare = RandomUtil.divide(petHealth, 100)) > 0) {
            careCounters[4] = careCounters[4] + healthShare;
        }
        careSampleCount++;
        totalSamples++;
    }

    private static void computeScore() {
        int score;
        // With no samples the score is zero instead of dividing by zero.
        if (careSampleCount == 0) {
            score = 0;
        } else {
            // The first five terms are weighted shares of all samples; for example 30 clean
            // samples out of 60 give 500. The last two counters add a fixed 500 each.
            score = RandomUtil.divide(careCounters[0] * 1000, careSampleCount) + RandomUtil.divide(careCounters[1] * 1000, careSampleCount) + RandomUtil.divide(careCounters[2] * 2000, careSampleCount) + RandomUtil.divide(careCounters[3] * 2000, careSampleCount)
                    + RandomUtil.divide(careCounters[4] * 2000, careSampleCount) + careCounters[5] * 500 + careCounters[6] * 500;
            // Age in whole days, 1440 minutes to a day.
            int days = RandomUtil.divide(ageMinutes, 1440);
            int ageBonus;
            if (days < 1) {
                ageBonus = 5000;
            } else if (days < 2) {
                ageBonus = 2500;
            } else if (days < 3) {
                ageBonus = 1500;
            } else if (days < 4) {
                ageBonus = 1200;
            } else {
                ageBonus = 1000;
            }
            // The age bonus goes to roundScore, which the next assignment overwrites, so it never
            // reaches the score.
            roundScore += ageBonus;
        }
        // All counters are cleared, so the next score starts from empty samples.
        for (int i = 0; i < careCounters.length; i++) {
            careCounters[i] = 0;
        }
        roundScore = score;
        // Each finished round adds its score to the running total.
        totalScore += roundScore;
    }

    private void updateCondition() {
        // Condition changes only in the idle and menu states, never during a scene.
        if (state == 10 || state == 11 || state == 21 || state == 26) {
            if (petCondition != 1 && petHealth < Catalog.sickHealth) {
                petCondition = 1;
            }
            // Hunger or health at the floor starts the 73 state; the check against the current
            // condition keeps it from starting again on later ticks.
            if (petCondition != 2 && petFullness <= Catalog.minFullness) {
                petCondition = 2;
                setState((byte) 73);
            }
            if (petCondition != 3 && petHealth <= Catalog.minHealth) {
                petCondition = 3;
                setState((byte) 73);
            }
        }
    }

    private static void updatePoopCount() {
        short count;
        // The count only rises: one dropping per full share of digested food, and at most 10 at a
        // time.
        if (digestedFood > 0 && (count = (short) RandomUtil.divide(digestedFood, Catalog.fullnessPerPoop)) > droppingCount) {
            if (count > 10) {
                count = 10;
            }
            droppingCount = count;
        }
    }

    private void checkEvolution() {
        if (state == 10 || state == 11 || state == 21 || state == 26) {
            switch (growthStage) {
                case 0:
                    // The first two forms change at one third and two thirds of the maximum
                    // growth.
                    if (petGrowth > Catalog.maxGrowth / 3) {
                        setState((byte) 52);
                        return;
                    }
                    break;
                case 1:
                    if (petGrowth > Catalog.maxGrowth / 3 * 2) {
                        setState((byte) 52);
                        return;
                    }
                    break;
                case 2:
                    // At full growth the round is scored, saved and cleared in this order, so the
                    // saved record holds the finished score before the data is reset.
                    if (petGrowth >= Catalog.maxGrowth) {
                        computeScore();
                        saveStore.saveAll();
                        resetCareData();
                        writeSaveRecord();
                        setState((byte) 76);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateStats() {
        if (!midlet.started) {
            return;
        }
        if (suspended) {
            return;
        }
        // Stats change only in the play states 10 to 69; titles and dialogs above 69 freeze them.
        if (state >= 10 && state < 70) {
            // A new minute started on the clock.
            if (clock[1] != lastClock[1]) {
                updateMinute();
                minutePassed = true;
            }
            refreshStatus();
            checkEvolution();
            // The flag stays set until the after-minute work has run within the same frame.
            if (minutePassed) {
                afterMinuteTick();
                minutePassed = false;
            }
        }
    }

    private void updateScene() {
        if (!midlet.started) {
            return;
        }
        if (suspended) {
            return;
        }
        switch (state) {
            case 10:
            case 11:
            case 21:
            case 26:
                checkArrival();
                movePet();
                return;
            case 20:
                if (screenState == 1) {
                    midlet.scene.updateMeal();
                    return;
                }
                break;
            case 22:
                if (screenState == 1) {
                    midlet.scene.update();
                    return;
                }
                break;
            case 23:
                if (screenState == 1) {
                    midlet.scene.update();
                    return;
                }
                break;
            case 24:
                if (screenState == 1) {
                    midlet.scene.update();
                    return;
                }
                break;
            case 25:
                if (screenState == 1) {
                    midlet.scene.update();
                    return;
                }
                break;
            case 30:
                if (screenState == 1) {
                    midlet.scene.update();
                    return;
                }
                break;
            case 31:
                // Unlike the other cases there is no return here, so control breaks out of the
                // switch; the effect is the same.
                if (screenState == 1) {
                    midlet.scene.tickNotes();
                    midlet.scene.update();
                }
                break;
            case 32:
                if (screenState == 1) {
                    midlet.scene.updateSpawns();
                    midlet.scene.update();
                    return;
                }
                break;
            case 33:
                if (screenState == 1) {
                    midlet.scene.update();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void handleMenuAction(byte action) {
        // Action 46 keeps the held keys so the key that closes this menu is not lost.
        if (action != 46) {
            clearKeys();
        }
        switch (action) {
            case 40:
                setState((byte) 40);
                break;
            case 41:
                {
                    // A flag of 0 builds the wardrobe anew; otherwise the saved wardrobe is loaded
                    // and the cursor reset.
                    if (accountFlag == 0) {
                        onlineScreen = 1;
                        resetGiftEntry();
                        setState((byte) 41);
                        break;
                    }
                    giftIndex = 0;
                    saveStore.loadWardrobe();
                    onlineScreen = 0;
                    setState((byte) 41);
                    break;
                }
            case 42:
                setState((byte) 42);
                break;
            case 43:
                buttonFocus = true;
                selection = 0;
                pausedState = 0;
                break;
            case 44:
                textPage = 0;
                busy = false;
                pausedState = 0;
                setState((byte) 44);
                break;
            case 45:
                busy = false;
                selection = 1;
                stateTimer = 1;
                buttonFocus = true;
                break;
            case 46:
                busy = false;
                // The menu cursor comes back to where it was before the submenu opened.
                selection = popInt();
                state = 11;
                break;
            default:
                break;
        }
        busy = false;
    }

    private void handleMainMenu(byte action) {
        // An over-healthy pet refuses everything but rest and exit, and a sick pet also allows
        // medicine, by showing a notice.
        if (petCondition == 5 && action != 25 && action != 27) {
            popInt();
            stateTimer = 20;
            petAction = 5;
            state = 11;
            Dialog.topic = 3;
            Dialog.lineIndex = (byte) RandomUtil.nextInt(0, 4);
            // With sound off there is no early return, and the method still ends because nothing
            // follows the if.
            if (musicEnabled) {
                playSound((byte) 12, false);
                return;
            }
        } else if (petCondition == 1 && action != 25 && action != 24 && action != 27) {
            popInt();
            stateTimer = 20;
            petAction = 5;
            state = 11;
            Dialog.topic = 1;
            Dialog.lineIndex = (byte) RandomUtil.nextInt(0, 4);
            if (musicEnabled) {
                playSound((byte) 12, false);
                return;
            }
        } else {
            switch (action) {
                case 20:
                    // Work is refused while fullness is at or above the limit.
                    if (petFullness >= Catalog.mealFullnessLimit) {
                        popInt();
                        stateTimer = 20;
                        petAction = 16;
                        state = 11;
                        if (musicEnabled) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    // The work scene is reused if it exists; the other actions always build a new
                    // scene.
                    if (midlet.scene == null) {
                        midlet.scene = new BallShotScreen(this);
                        midlet.scene.initMeal();
                        return;
                    }
                    midlet.scene.initMeal();
                    return;
                case 21:
                    // Both image groups load only when the scene image is missing, so they are not
                    // loaded twice.
                    if (playMenuBarImage == null) {
                        animator.loadGroup((byte) 17);
                        animator.loadGroup((byte) 22);
                    }
                    selection = 0;
                    busy = false;
                    bufferDirty = true;
                    return;
                case 22:
                    // Cleaning needs at least one dropping, bathing needs dirt, and medicine needs
                    // the pet to be sick.
                    if (droppingCount <= 0) {
                        popInt();
                        stateTimer = 20;
                        petAction = 5;
                        state = 11;
                        Dialog.topic = 6;
                        if (musicEnabled) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.initShooting();
                    selection = 0;
                    return;
                case 23:
                    if (dirtLevel <= 0) {
                        popInt();
                        stateTimer = 20;
                        petAction = 5;
                        state = 11;
                        Dialog.topic = 2;
                        if (musicEnabled) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.initLevel();
                    return;
                case 24:
                    if (petCondition != 1) {
                        popInt();
                        stateTimer = 20;
                        petAction = 5;
                        state = 11;
                        Dialog.topic = 5;
                        if (musicEnabled) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.initBallGame();
                    return;
                case 25:
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.layout();
                    return;
                case 27:
                    {
                        // Everything is saved before the exit prompt appears, so leaving from the
                        // prompt loses nothing.
                        saveStore.saveAll();
                        exitTextImage = ImageLoader.loadImage("/img/title/exit_text.png");
                        busy = false;
                        selection = 1;
                        stateTimer = 1;
                        buttonFocus = true;
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private void handlePlayMenu(byte action) {
        // Action 35 only closes this menu, so it is allowed in any condition.
        if (petCondition == 5 && action != 35) {
            popInt();
            stateTimer = 20;
            petAction = 5;
            state = 21;
            Dialog.topic = 3;
            Dialog.lineIndex = (byte) RandomUtil.nextInt(0, 4);
            if (musicEnabled) {
                playSound((byte) 12, false);
                return;
            }
        } else if (petCondition == 1 && action != 35) {
            popInt();
            stateTimer = 20;
            petAction = 5;
            state = 21;
            Dialog.topic = 1;
            Dialog.lineIndex = (byte) RandomUtil.nextInt(0, 4);
            if (musicEnabled) {
                playSound((byte) 12, false);
                return;
            }
        } else {
            switch (action) {
                case 30:
                    pushInt(selection);
                    // Feeding, drinking and playing each make the pet dirtier, and the level is
                    // checked at once so a rise lowers health right away.
                    addDirt(Catalog.dirtPerGame);
                    updateDirtLevel();
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.initMaze();
                    selection = 0;
                    break;
                case 31:
                    pushInt(selection);
                    addDirt(Catalog.dirtPerGame);
                    updateDirtLevel();
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.startSession();
                    break;
                case 32:
                    pushInt(selection);
                    addDirt(Catalog.dirtPerGame);
                    updateDirtLevel();
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.initRhythm();
                    selection = 0;
                    break;
                case 33:
                    pushInt(selection);
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.initFortune();
                    buttonImages[24] = ImageLoader.loadImage("/img/menu/if_com/if_com_25.png");
                    buttonImages[30] = ImageLoader.loadImage("/img/menu/if_com/if_com_31.png");
                    buttonImages[41] = ImageLoader.loadImage("/img/menu/if_com/if_com_42.png");
                    addDirt(Catalog.dirtPerGame);
                    updateDirtLevel();
                    resetInputState();
                    // The whole 56-character input buffer is cleared before text entry starts.
                    for (int i = 0; i < 56; i++) {
                        inputChars[i] = '\0';
                    }
                    selection = 0;
                    flowerQuestion = 0;
                    break;
                case 34:
                    buttonImages[24] = ImageLoader.loadImage("/img/menu/if_com/if_com_25.png");
                    pushInt(selection);
                    midlet.scene = new BallShotScreen(this);
                    midlet.scene.initPicture();
                    break;
                case 35:
                    bufferDirty = false;
                    selection = popInt();
                    setState((byte) 11);
                    break;
                default:
                    break;
            }
            busy = false;
        }
    }

    private static void drawLogoScreen(Graphics graphics) {
        ScreenPainter.fillColoredRect(graphics, 0, 0, screenWidth, screenHeight, 16777215);
        ScreenPainter.resetClip(graphics);
        ScreenPainter.drawImageSafe(graphics, splashImage, centerX, centerY - 10, 3);
    }

    // Yes/no prompt; the cursor tells which of the two buttons is highlighted.
    private static void drawConfirmDialog(Graphics graphics) {
        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();
        ScreenPainter.fillColoredRect(graphics, 0, 0, screenWidth, screenHeight, 0);
        drawFrame(graphics, 0, centerY - 38, screenWidth - 1, 65, (byte) 0);
        ScreenPainter.drawImageSafe(graphics, soundPromptImage, centerX, centerY - 14, 3);
        busy = true;
        // Only the chosen button follows the highlight flag, so it can blink, while the other is
        // always drawn plain.
        if (selection == 0) {
            drawSlotFrame(graphics, centerX - 25, centerY + 2, 0, 0, (byte) 1, 2, buttonFocus, true);
            drawSlotFrame(graphics, centerX + 5, centerY + 2, 0, 0, (byte) 2, 2, true, false);
            return;
        }
        if (selection == 1) {
            drawSlotFrame(graphics, centerX - 25, centerY + 2, 0, 0, (byte) 1, 2, true, false);
            drawSlotFrame(graphics, centerX + 5, centerY + 2, 0, 0, (byte) 2, 2, buttonFocus, true);
        }
    }

    private static void drawOutro(Graphics graphics) {
        if (splashImage != null && footerImage != null) {
            ScreenPainter.fillColoredRect(graphics, 0, 0, screenWidth, screenHeight, 0);
            ScreenPainter.resetClip(graphics);
            ScreenPainter.drawImageSafe(graphics, splashImage, centerX, centerY, 3);
            ScreenPainter.drawImageSafe(graphics, footerImage, centerX, screenHeight - 3, 33);
        }
    }

    private void drawBusyText(Graphics graphics) {
        // The background and status bar are drawn into the buffer once; later frames copy only the
        // buffer.
        if (!busy) {
            drawRoom(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            busy = true;
            ScreenPainter.drawFullBackground(graphics);
            ScreenPainter.setBoundsWithOrigin(anchorX, anchorY, 1, 1);
            ScreenPainter.resetBounds();
            busy = true;
        } else {
            ScreenPainter.drawFullBackground(graphics);
        }
        drawPet(graphics);
        // Three texts cycle every ten frames in blocks of three, three and four frames.
        if (frameCounter % 10 < 3) {
            drawTextBox(graphics, textTable.get(51), 0, 0, 80, 0, 0, 0);
            return;
        }
        if (frameCounter % 10 < 6) {
            drawTextBox(graphics, textTable.get(52), 0, 0, 80, 0, 0, 0);
            return;
        }
        drawTextBox(graphics, textTable.get(53), 0, 0, 80, 0, 0, 0);
    }

    private static void drawTitleScreen(Graphics graphics) {
        ScreenPainter.drawImageSafe(graphics, titleImages[0], centerX, 0, 17);
        ScreenPainter.drawImageSafe(graphics, titleImages[1], centerX, 73, 17);
        ScreenPainter.drawImageSafe(graphics, titleImages[2], centerX, 146, 17);
        ScreenPainter.drawImageSafe(graphics, titleImages[3], centerX, screenHeight - 10, 33);
        if (frameCounter % 6 < 3) {
            ScreenPainter.drawImageSafe(graphics, titleImages[4], centerX, screenHeight - 75, 33);
        }
        ScreenPainter.drawImageSafe(graphics, titleImages[5], centerX, screenHeight - 1, 33);
    }

    // Leaderboard screen, drawn according to screenState
    private void paintLeaderboard(Graphics graphics)
    {
        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();
        drawScreen(graphics, "Leaderboard");
        ScreenPainter.resetClip(graphics);

        if (screenState == 0)
        {
            drawIconCenter(graphics, 5, 8);
            ScreenPainter.drawText(graphics, textTable.get(47), centerX, centerY - 50, 17, 2);
            ScreenPainter.drawText(graphics, totalScore + "", centerX, centerY - 30, 17, 2);
            ScreenPainter.drawText(graphics, textTable.get(46), centerX, centerY +5, 17, 2);
            drawChoices(graphics, 50);
        }

        // Name entry
        else if (screenState == 1)
        {
            drawNameEntry(graphics, accountNickname);

            drawIconRight(graphics, 5, 5);
        }

        // Code entry with a row of digit keys
        else if (screenState == 2)
        {
            ScreenPainter.drawText(graphics, textTable.get(132), centerX, centerY - 60, 17, 2);
            ScreenPainter.drawText(graphics, textTable.get(149), centerX, centerY - 32, 17, 2);
            ScreenPainter.drawText(graphics, phoneNumber, centerX, centerY - 10, 17, 2);

            ScreenPainter.drawColoredLine(graphics, centerX - 60, centerY + 3, centerX + 60, centerY + 3, 0);

            // Ten digit keys are drawn from text entries 26 to 35, 11 pixels apart, starting at
            // centerX - 50.
            for (int i = 0; i < 10; i++)
            {
                ScreenPainter.drawText(graphics, textTable.get(26 + i), centerX - 50 + (i * 11), centerY + 20, 17, 2);
            }

            ScreenPainter.drawText(graphics, textTable.get(36), centerX, centerY + 50, 17, 2);

            // When digitPadRow is 1 the outline frames the text under the digit row. Otherwise it
            // frames digit keyCol, whose keys are 11 pixels apart.
            if (digitPadRow == 1)
                ScreenPainter.drawColoredRectOutline(graphics, centerX - 35, centerY + 46, 70, 16, 0xFF0000);
            else
                ScreenPainter.drawColoredRectOutline(graphics, centerX - 57 + keyCol * 11, centerY + 18, 13, 13, 0xFF0000);

            drawIconRight(graphics, 5, 5);
        }

        // Framed message with two choices
        else if (screenState == 3)
        {

            drawFrame(graphics, 3, centerY - 45, screenWidth - 6, 94, (byte) 0);
            ScreenPainter.drawText(graphics, textTable.get(46), centerX, centerY - 30, 17, 2);

            // The focused choice gets the opposite pair of the last two flags. Any selectedIndex
            // other than 0 or 1 draws neither button.
            if (selection == 0)
            {
                drawSlotFrame(graphics, centerX - 25, centerY + 20, 0, 0, (byte) 1, 2, false, true);
                drawSlotFrame(graphics, centerX + 5, centerY + 20, 0, 0, (byte) 2, 2, true, false);
            } else if (selection == 1)
            {
                drawSlotFrame(graphics, centerX - 25, centerY + 20, 0, 0, (byte) 1, 2, true, false);
                drawSlotFrame(graphics, centerX + 5, centerY + 20, 0, 0, (byte) 2, 2, false, true);
            }
        }

        else if (screenState == 4)
        {
            DialogPainter.drawDialog(graphics, textTable.get(42));
        }

        else if (screenState == 13)
        {
            ScreenPainter.drawText(graphics, textTable.get(122), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
        }

        else if (screenState == 14)
        {
            ScreenPainter.drawText(graphics, textTable.get(162), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
        }

        // Leaderboard pages
        // Display top players and controls to go through pages
        else if (screenState == 5)
        {
            ScreenPainter.drawText(graphics, (Profile.tab + 1) + "/2", centerX + 43, centerY - 72, 17, 2);

            // Draw controls to go through pages
            if (Profile.tab != 0)
                if (frameCounter / 3 % 3 < 2)
                    ScreenPainter.drawImageSafe(graphics, buttonImages[35], centerX + 33, centerY - 71, Graphics.TOP | Graphics.RIGHT);

            if (Profile.tab != 1)
                if (frameCounter / 3 % 3 < 2)
                    ScreenPainter.drawImageSafe(graphics, buttonImages[36], centerX + 61 - 8, centerY - 71, Graphics.TOP | Graphics.LEFT);

            // First page: high scores
            if (Profile.tab == 0)
            {
                ScreenPainter.drawText(graphics, textTable.get(39) + " " + Profile.rank, centerX, centerY - 53, 17, 2);
                ScreenPainter.drawText(graphics, textTable.get(40) + " " + totalScore, centerX, centerY - 44, 17, 2);
            }
            // Second page
            else if (Profile.tab == 1)
            {
                ScreenPainter.drawText(graphics, textTable.get(41), centerX, centerY - 50 + 8, 17, 2);
            }

            graphics.setColor(0, 0, 0);
            graphics.drawLine(centerX - 58, centerY - 29 - 1, centerX + 58, centerY - 29 - 1);

            // dotted separator lines between the entries
            for (int i = 0; i < Profile.perPage-1; i++)
            {
                // Each separator is 23 dashes, 3 pixels long and 5 apart, running from centerX -
                // 57 to centerX + 56.
                for (int j = 0; j < 23; j++)
                {
                    graphics.drawLine(centerX - 57 + j * 5, centerY - 9 - 2 + i * 18, (centerX - 54 + j * 5), (centerY - 9 - 2) + i * 18);
                }
            }

            // atEnd is cleared on every paint and set again below, so it always reflects the page
            // and scroll position just drawn.
            Profile.atEnd = false;
            int count = 0;
            int lastCount = 0;

            // entries shown on the current page; the second page is not scrolled
            int minCount = Profile.scroll * Profile.perPage;
            if (Profile.tab == 1) minCount = 0;
            int i;
            for (i = minCount; i < minCount + Profile.perPage; i++)
            {
                //check if the entry has data
                if (Profile.ranks[Profile.tab][i] == 0)
                {
                    Profile.atEnd = true;
                    break;
                }
                count++;

                // Highlight score if it is associated with the current player
                int color;
                // On the score page the current player's row is found by matching rank. On the
                // other page it is found by matching name, so several rows with the same name can
                // all be highlighted.
                if (Profile.tab == 0)
                {
                    if (Profile.rank == Profile.ranks[Profile.tab][i])
                        color = 0xFF0000;
                    else
                        color = 2;
                } else
                {
                    if (accountNickname.equals(Profile.playerNames[Profile.tab][i]))
                        color = 0xFF0000;
                    else
                        color = 2;
                }

                // Draw rank
                ScreenPainter.drawText(graphics, Profile.ranks[Profile.tab][i] + ". " + Profile.playerNames[Profile.tab][i], centerX - 57, centerY - 25 - 2 + (i - minCount) * 18, 20, color);

                // Draw score
                if (Profile.scores[Profile.tab][i] < 0)
                    ScreenPainter.drawText(graphics, "0", centerX +59, centerY - 17 - 2 + (i - minCount) * 18, 24, color);
                else
                    ScreenPainter.drawText(graphics, Profile.scores[Profile.tab][i]+"", centerX +59, centerY - 17 - 2 + (i - minCount) * 18, 24, color);


            }

            // The loop leaves i one past the last row drawn. Reaching twice perPage means the
            // page-0 table has no further rows to scroll to, so the down arrow is hidden even when
            // the last row is filled.
            if (i >= Profile.perPage * 2)
                Profile.atEnd = true;
            else
            if (Profile.atEnd == false && count == Profile.perPage && Profile.ranks[Profile.tab][i] == 0)
                Profile.atEnd = true;


            if (Profile.tab == 0)
            {
                if (frameCounter / 3 % 3 < 2)
                {
                    if (Profile.scroll > 0)
                        ScreenPainter.drawImageSafe(graphics, buttonImages[37], centerX, centerY - 30, Graphics.BOTTOM | Graphics.HCENTER);

                    if (Profile.atEnd == false)
                        ScreenPainter.drawImageSafe(graphics, buttonImages[38], centerX, centerY + 56, Graphics.TOP | Graphics.HCENTER);
                }
            }

            drawIconRight(graphics, 5, 5);
        } else if (screenState == 6 || screenState == 7 || screenState == 8)
        {
            if (screenState == 6)
                ScreenPainter.drawText(graphics, textTable.get(43), centerX, centerY - 35, 17, 1);
            else if (screenState == 7)
                ScreenPainter.drawText(graphics, textTable.get(44), centerX, centerY - 35, 17, 1);
            else if (screenState == 8)
                ScreenPainter.drawText(graphics, textTable.get(45), centerX, centerY - 35, 17, 1);

            drawSlotFrame(graphics, centerX - 13, centerY + 30, 25, 13, (byte) 0, 2, true, true);
        }

        else if (screenState == 9)
        {
            ScreenPainter.drawText(graphics, textTable.get(134), centerX, centerY - 35, 17, 1);
            drawChoices(graphics, 35);
        }

        else if (screenState == 10)
        {
            ScreenPainter.drawText(graphics, textTable.get(135), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 40, 0, 0, (byte) 0, 2, buttonFocus, true);
        } else if (screenState == 11)
        {
            ScreenPainter.drawText(graphics, textTable.get(155), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
        } else if (screenState == 12)
        {
            ScreenPainter.drawText(graphics, textTable.get(156), centerX, centerY - 40, 17, 2);
            drawChoices(graphics, 35);
        }
    }

    private void paintOptions(Graphics graphics)
    {

        // The options block is centred for a 120-pixel-wide layout. On a 176-pixel screen addX is
        // (176 - 120) / 2 - 5 = 23.
        int addX = (screenWidth - 120) / 2;
        addX -= 5;
        // addY shares the height left after the fixed bands and the 80 pixels of rows across five
        // gaps. On a 208-pixel screen that is (208 - 133) / 5 - 1 = 14.
        int addY = ((screenHeight - 22 - 15 - 8 - 8 - 80) / 5) - 1;
        // startY centres the four option rows, each spaced 16 + addY apart, in the space above the
        // bottom button. With height 208 and addY 14 it is (208 - 65 - 56) / 2 = 43.
        int startY = (screenHeight - 22 - 15 - 8 - 20 - addY * 4) / 2;

        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();

        drawScreen(graphics, "Options");

        // Reset confirmation and progress
        if (confirmStage == 1)
        {
            drawFrame(graphics, centerX - 64, centerY - 30, 128, 80, (byte) 0);
            ScreenPainter.drawText(graphics, "RESET GAME?", centerX, centerY - 10, 17, 2);
            drawChoices(graphics, 20);
        } else if (confirmStage >= 2 && confirmStage < 6)
        {
            drawFrame(graphics, centerX - 64, centerY - 30, 128, 50, (byte) 0);
            ScreenPainter.drawText(graphics, "Please wait..", centerX, centerY - 10, 17, 2);
        } else if (confirmStage >= 6)
        {
            drawFrame(graphics, centerX - 64, centerY - 30, 128, 80, (byte) 0);
            ScreenPainter.drawTextWithWidth(graphics, "Game has been reset.", centerX, centerY - 14, 17, 2, 112);

            drawSlotFrame(graphics, centerX - 13, centerY + 22, 0, 0, (byte) 0, 2, true, true);

        } else
        {
            ScreenPainter.drawText(graphics, "Sound", addX-9 + 12, startY + 0 + addY * 0, 20, 2);
            ScreenPainter.drawText(graphics, "Vibration", addX-9 + 12, startY + 16 + addY * 1, 20, 2);
            ScreenPainter.drawText(graphics, "Speed", addX-9 + 12, startY + 32 + addY * 2, 20, 2);

            // Once pausedState is nonzero the Reset Game row is not drawn, and only three rows get
            // arrows and highlighting.
            if (pausedState == 0)
                ScreenPainter.drawText(graphics, "Reset Game", addX-9, startY + 48 + addY * 3, 20, 2);

            drawIconRight(graphics, 5, 5);

            // Draw arrow controls for all options
            if(pausedState == 0)
            {
                for (int j = 0; j < 4; j++)
                {
                    if (selection != j)
                    {
                        ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 10 + 10 + 6 - 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.RIGHT);
                        ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 25 + 50 - 3 + 6 + 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Draw arrow controls for selected options
                if (selection < 4)
                {
                    // The selected row's arrows shift 2 pixels toward each other for 4 frames out
                    // of every 8.
                    blinkOffset = (frameCounter % 8) < 4 ? 0 : 2;
                    ScreenPainter.fillColoredRect(graphics, 10, startY + 16 * selection + addY * selection - 5, screenWidth - 19, 21, 0x9FAFFF);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 20 + blinkOffset - 4 + 3 - 12, -1 + startY + 16 * selection + addY * selection, Graphics.TOP | Graphics.RIGHT);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 15 + 60 - blinkOffset + 12 - 4 - 12, -1 + startY + 16 * selection + addY * selection, Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                for (int j = 0; j < 3; j++)
                {
                    if (selection != j)
                    {
                        ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 10 + 10 + 6 - 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.RIGHT);
                        ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 25 + 50 - 3 + 6 + 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Draw arrow controls for selected options
                if (selection < 3)
                {
                    blinkOffset = (frameCounter % 8) < 4 ? 0 : 2;
                    ScreenPainter.fillColoredRect(graphics, 6, startY + 16 * selection + addY * selection - 5, screenWidth - 11, 21, 0x9FAFFF);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 20 + blinkOffset - 4 + 3 - 12, -1 + startY + 16 * selection + addY * selection, Graphics.TOP | Graphics.RIGHT);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 15 + 60 - blinkOffset + 12 - 4 - 12, -1 + startY + 16 * selection + addY * selection, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Redraw the title of the selected option over the highlight
            if (selection == 0)
            {
                ScreenPainter.drawText(graphics, "Sound", addX-9 + 12, startY + (16 + addY) * selection, 20, 2);
            } else if (selection == 1)
            {
                ScreenPainter.drawText(graphics, "Vibration", addX-9 + 12, startY + (16 + addY) * selection, 20, 2);
            } else if (selection == 2)
            {
                ScreenPainter.drawText(graphics, "Speed", addX-9 + 12, startY + (16 + addY) * selection, 20, 2);
            } else if (selection == 3 && pausedState == 0)
            {
                ScreenPainter.drawText(graphics, "Reset Game", addX-9, startY + (16 + addY) * selection, 20, 2);
            }

            final String offText = "OFF";
            final String onText = "ON";

            // Draw sound options
            if (soundPlayer.level == 0)
                caption = offText;
            else if (soundPlayer.level == soundPlayer.maxLevel)
            {
                if (1 < soundPlayer.maxLevel)
                    caption = "MAX";
                else
                    caption = onText;
            }
            else
                caption = Integer.toString(soundPlayer.level);

            ScreenPainter.drawText(graphics, caption, addX + 107 + 6 - 12, startY + 0 + addY * 0, 17, 2);

            // Draw vibration options
            if (vibrationMode == 0)
                caption = offText;
            else
                caption = onText;

            ScreenPainter.drawText(graphics, caption, addX + 107 + 6 - 12, startY + 16 + addY * 1, 17, 2);

            // Draw speed
            if (speedLevel == 0)
                caption = "SLOW";
            else if (speedLevel == 1)
                caption = "Medium";
            else if (speedLevel == 2)
                caption = "Fast";

            // Wider speed labels are moved 2 pixels left so they fit within the column.
            boolean tooWide = speedLevel == 0 || speedLevel == 1
                    || speedLevel == 4;

            ScreenPainter.drawText(graphics, caption, addX + 107 - 12 - (tooWide ? 2 : 0) + 6, startY + 32 + addY * 2, 17, 2);
            if (pausedState == 0)
                ScreenPainter.drawText(graphics, "OK", addX + 107 + 6 - 12, startY + 48 + addY * 3, 17, 2);

            // The bottom button counts as selected when selectedIndex is 4, one step past the last
            // option row.
            drawSlotFrame(graphics, centerX - 13, screenHeight - 20 - 15, 0, 0, (byte) 0, 2, buttonFocus, selection == 4);
        }
    }

    /**
     * Reset text entry values
     */
    private void resetInputState()
    {
        // This clears the cursor, key and page positions but leaves the entered strings unchanged.
        inputLength = 0;
        keyCol = 0;
        digitPadRow = 0;
        charRow = 0;
        charCol = 0;
        lineLength = 0;

        lastBreakAt = 0;
        previousLineLength = 0;
    }

    /**
     * Draws the dialog chosen by onlineScreen; each case paints the full screen frame, so no
     * previous dialog shows through. Values 5, 11 and anything else draw nothing.
     */
    private void drawGifts(Graphics g) {
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        // Clip and bounds are reset first so a clip left by another screen does not cut off the
        // dialog.
        switch (onlineScreen) {
            case 0:
                drawScreen(g, "GIFTS");
                // Highlight bar for the selected gift row; rows are 20 pixels apart, matching the
                // text below.
                ScreenPainter.fillColoredRect(g, 10, centerY - 34 + giftIndex * 20, screenWidth - 12 - 7, 19, 10326015);
                for (int i = 0; i < 4; i++) {
                    // The fourth row label depends on sharingFlag, offsetting into the same text range
                    // as the egg titles.
                    if (i < 3) {
                        ScreenPainter.drawText(g, textTable.get(157 + i), centerX, centerY - 30 + i * 20, 17, 2);
                    } else {
                        ScreenPainter.drawText(g, textTable.get(160 + sharingFlag), centerX, centerY - 30 + 60, 17, 2);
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
                ScreenPainter.drawText(g, newPhoneNumber, centerX, centerY - 10 + 1, 17, 2);
                ScreenPainter.drawColoredLine(g, centerX - 60, centerY + 3, centerX + 60, centerY + 3, 0);
                for (int keyIndex = 0; keyIndex < 10; keyIndex++) {
                    ScreenPainter.drawText(g, textTable.get(26 + keyIndex), centerX - 50 + keyIndex * 11, centerY + 20, 17, 2);
                }
                ScreenPainter.drawText(g, textTable.get(36), centerX, centerY + 50, 17, 2);
                if (digitPadRow == 1) {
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
                drawScreen(g, textTable.get(160 + sharingFlag));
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
                ScreenPainter.drawText(g, textTable.get(151) + " " + Inbox.senderNumber, centerX, centerY + 32, 17, 2);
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
                ScreenPainter.drawText(g, textTable.get(178) + " " + giftTokens, centerX, centerY - 80 + 20, 17, 2);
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
                    // recipientNumber must hold at least 10 characters here, or substring throws; it is
                    // shown as 3-3-4 groups.
                    ScreenPainter.drawText(g, recipientNumber.substring(0, 3) + "-" + recipientNumber.substring(3, 6) + "-" + recipientNumber.substring(6, 10), centerX, (centerY - 42) + 20, 17, 2);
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
                ScreenPainter.drawText(g, recipientNumber, centerX, centerY - 10, 17, 2);
                ScreenPainter.drawColoredLine(g, centerX - 56, centerY + 3, centerX + 56, centerY + 3, 0);
                for (int keyIndex = 0; keyIndex < 10; keyIndex++) {
                    ScreenPainter.drawText(g, textTable.get(26 + keyIndex), centerX - 50 + 1 + keyIndex * 11, centerY + 20, 17, 2);
                }
                ScreenPainter.drawText(g, textTable.get(36), centerX, (centerY + 50) - 7, 17, 2);
                if (digitPadRow == 1) {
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
                for (int ruleLine = 0; ruleLine < 7; ruleLine++) {
                    ScreenPainter.drawColoredLine(g, 12, (centerY - 58) + 14 + (ruleLine * 11), screenWidth - 13, (centerY - 58) + 14 + (ruleLine * 11), 10461087);
                }
                ScreenPainter.drawColoredRectOutline(g, 12, (centerY - 70) + 14, screenWidth - 23, 90, 0);
                ScreenPainter.drawTextWithWidth(g, messageText, 14, (centerY - 67) + 14, 20, 2, screenWidth - 26);
                // on-screen keyboard: 3 rows of 12 characters
                for (int keyColumn = 0; keyColumn < 12; keyColumn++) {
                    for (int keyRow = 0; keyRow < 3; keyRow++) {
                        ScreenPainter.drawText(g, textTable.get(0 + (keyRow * 12 + keyColumn)), centerX - 58 + keyColumn * 10, (centerY + 26) + 12 + (keyRow * 10), 17, 2);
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
                ScreenPainter.drawText(g, textTable.get(148) + " " + giftTokens, centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 40, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 19:
                drawScreen(g, textTable.get(159));
                // phoneNumber must hold at least 10 characters, shown as 3-3-4 like the number in
                // case 15.
                ScreenPainter.drawText(g, textTable.get(138) + " " + phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6, 10), centerX, centerY - 40, 17, 2);
                drawSlotFrame(g, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
                return;
            case 20:
                drawScreen(g, textTable.get(160 + sharingFlag));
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
        if (selection == 0) {
            drawSlotFrame(g, centerX - 25, centerY + y, 0, 0, (byte) 1, 2, false, true);
            drawSlotFrame(g, centerX + 5, centerY + y, 0, 0, (byte) 2, 2, true, false);
        } else if (selection == 1) {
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
                ScreenPainter.drawColoredRectOutline(g, gridX + 28 * cursorColumn - 1, gridY + 28 * cursorRow - 1, 27, 28, 28159);
                ScreenPainter.fillColoredRect(g, gridX + 28 * cursorColumn, gridY + 28 * cursorRow, 25, 26, 16776960);
                // Cursor position maps to item index column + row*4, the same layout as the grid.
                blinkOffset = cursorColumn + cursorRow * 4;
                if (saveData[blinkOffset * 12] != 0) {
                    ScreenPainter.drawImageSafe(g, itemImages[blinkOffset], gridX + 28 * cursorColumn, gridY + 28 * cursorRow, 20);
                } else {
                    ScreenPainter.drawImageSafe(g, buttonImages[0], gridX + 28 * cursorColumn + 7, gridY + 28 * cursorRow + 7, 20);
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
                // The title is the name saved in the cell, not the current pet's name.
                drawScreen(g, RandomUtil.readString(saveData, (cursorColumn + cursorRow * 4) * 12 + 1, 8));
                ScreenPainter.fillColoredRect(g, centerX - 12, 29, 25, 26, 16776960);
                ScreenPainter.drawColoredRectOutline(g, centerX - 13, 28, 27, 28, 18336);
                // collectionForm is used as an item index after subtracting 5, so it must be at least 5
                // here.
                ScreenPainter.drawImageSafe(g, itemImages[collectionForm - 5], centerX, 30, 17);
                ScreenPainter.drawText(g, labels[cursorColumn + cursorRow * 4], 9, 65, 20, 2);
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
            drawRoom(offscreenGraphics);
            paintMenuBar(offscreenGraphics, 10);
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
                ScreenPainter.drawImageSafe(g, eggImages[0], 20, floorY + 5, 33);
                return;
            }
            drawPetInsteadOfEgg(g);
            return;
        }
        // From 3 to 9 the panel is drawn inside a 24x35 clip above floorY; at 10 and above nothing
        // is drawn over the background.
        if (stateTimer < 10) {
            ScreenPainter.setClipIfPositive(g, 10, floorY - 35, 24, 35);
            if (!nightMode) {
                ScreenPainter.fillColoredRect(g, 10, floorY - 35, 24, 18, 56319);
                ScreenPainter.fillColoredRect(g, 10, floorY - 17, 24, 10, 16776960);
                ScreenPainter.fillColoredRect(g, 10, floorY - 7, 24, 5, 14417664);
                ScreenPainter.fillColoredRect(g, 10, floorY - 3, 24, 3, 11983616);
                BallShotScreen.drawLights(g, 12, floorY - 20, 10);
                ScreenPainter.fillColoredRect(g, 10, floorY - 35, 1, 35, 11936938);
                ScreenPainter.fillColoredRect(g, 11, floorY - 35, 24, 1, 11936938);
                ScreenPainter.fillColoredRect(g, 34, floorY - 35, 1, 34, 16777215);
                ScreenPainter.fillColoredRect(g, 11, floorY - 1, 23, 1, 16777215);
            } else {
                ScreenPainter.fillColoredRect(g, 10, floorY - 35, 23, 16, 4812287);
                ScreenPainter.fillColoredRect(g, 10, floorY - 19, 23, 8, 0);
                ScreenPainter.fillColoredRect(g, 10, floorY - 11, 23, 10, 2368597);
            }
            // panel slides in as the timer counts down
            int panelX = 10 + ((10 - stateTimer) * 4);
            // nightMode picks the colour table for the same door outline commands.
            ScreenPainter.drawCommandListWithColors(g, panelX, floorY - 35, doorShapes, nightMode ? doorNightColors : doorColors);
            for (int slat = 0; slat < 3; slat++) {
                ScreenPainter.drawColoredRectOutline(g, panelX + 7, (floorY - 35) + 6 + (slat * 5), 11, 4, nightMode ? 4793514 : 7162367);
                ScreenPainter.fillColoredRect(g, panelX + 8, (floorY - 35) + 7 + (slat * 5), 9, 2, nightMode ? 9605802 : 16777215);
            }
            for (int i = 0; i < 4; i++) {
                ScreenPainter.drawColoredRectOutline(g, panelX + 7, (floorY - 35) + 21 + (i * 2), 11, 3, nightMode ? 4793514 : 7162367);
                ScreenPainter.fillColoredRect(g, panelX + 8, (floorY - 35) + 22 + (i * 2), 9, 1, nightMode ? 9587029 : 16749226);
            }
            // Clears the clip set above so later drawing is not confined to the panel window.
            ScreenPainter.resetClip(g);
        }
    }

    /**
     * Name creation screen: choice 0 is the name field, 1 the gender selector, 2 the OK button.
     */
    private void drawCreateName(Graphics g) {
        int formLeft = centerX - 38;
        ScreenPainter.resetClip(g);
        drawScreen(g, "CREATE NAME");
        // While the name is being typed, the entry view replaces the whole form.
        if (typingName && selection == 0) {
            drawNameEntry(g, petName);
            drawIconRight(g, 5, 8);
            return;
        }
        ScreenPainter.drawText(g, textTable.get(49), centerX + 3, centerY - 47, 17, 2);
        ScreenPainter.drawText(g, "(8 characters max)", centerX, centerY - 14, 17, 2);
        if (selection == 0) {
            ScreenPainter.fillColoredRect(g, formLeft - 10, centerY - 25 + 25, 96, 23, 12566271);
            // The name box outline flashes red one phase in three, each phase lasting 3 ticks.
            if (((blinkTick / 3) % 3) < 2) {
                ScreenPainter.drawColoredRectOutline(g, formLeft - 10, centerY - 25 + 25, 96, 23, 255);
            } else {
                ScreenPainter.drawColoredRectOutline(g, formLeft - 10, centerY - 25 + 25, 96, 23, 16711680);
            }
            ScreenPainter.fillColoredRect(g, formLeft + 5, centerY + 25 + 5, 67, 23, 12566271);
            if (((blinkTick / 3) % 3) < 2) {
                ScreenPainter.drawColoredRectOutline(g, formLeft + 5, centerY + 25 + 5, 67, 23, 255);
            } else {
                ScreenPainter.drawColoredRectOutline(g, formLeft + 5, centerY + 25 + 5, 67, 23, 255);
            }
        } else {
            ScreenPainter.fillColoredRect(g, formLeft - 10, centerY - 25 + 25, 96, 23, 12566271);
            ScreenPainter.drawColoredRectOutline(g, formLeft - 10, centerY - 25 + 25, 96, 23, 255);
            ScreenPainter.fillColoredRect(g, formLeft + 5, centerY + 25 + 5, 67, 23, 12566271);
            ScreenPainter.drawColoredRectOutline(g, formLeft + 5, centerY + 25 + 5, 67, 23, 255);
        }
        ScreenPainter.drawText(g, petName, centerX, (centerY - 21) + 25 + 4, 17, 1);
        ScreenPainter.resetClip(g);
        if (selection == 1) {
            // arrows around the gender selector
            blinkOffset = frameCounter % 8 < 4 ? 0 : 2;
            ScreenPainter.drawImageSafe(g, buttonImages[10], (formLeft - blinkOffset) + 1, centerY + 29 + 5, 24);
            ScreenPainter.drawImageSafe(g, buttonImages[11], formLeft + blinkOffset + 75, centerY + 29 + 5, 20);
        }
        // Any gender other than 'M' is shown as Female.
        if (gender == 'M') {
            ScreenPainter.drawText(g, "Male", centerX, centerY + 30 + 7, 17, 1);
        } else {
            ScreenPainter.drawText(g, "Female", centerX, centerY + 30 + 7, 17, 1);
        }
        ScreenPainter.resetClip(g);
        drawSlotFrame(g, centerX - 13, screenHeight - 20 - 20, 0, 0, (byte) 0, 2, buttonFocus, selection == 2);
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        if (selection > 0) {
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
            drawRoom(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            busy = true;
            paintMenuBar(offscreenGraphics, 10);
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
            ScreenPainter.drawImageSafe(g, eggImages[0], anchorX + RandomUtil.nextInt(-2, 2), anchorY - ((stateTimer % 2) * 3), 33);
        } else if (stateTimer > 46) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, eggImages[1], anchorX, anchorY, 33);
            ScreenPainter.drawImageSafe(g, eggImages[2], anchorX, anchorY - 13, 33);
        } else if (stateTimer > 40) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, eggImages[1], anchorX, anchorY, 33);
            ScreenPainter.drawImageSafe(g, eggImages[2], anchorX, anchorY - 13 + ((stateTimer % 2) * 2), 33);
        } else if (stateTimer > 32) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, eggImages[1], anchorX, anchorY, 33);
            // The top shell piece rises 3 pixels per tick as the timer falls: at 40 it sits 13
            // above the anchor, at 33 it is 13 + 21 = 34 above.
            ScreenPainter.drawImageSafe(g, eggImages[2], anchorX, anchorY - 13 - ((40 - stateTimer) * 3), 33);
        } else if (stateTimer > 26) {
            drawBody(g, (byte) 3, anchorX, anchorY);
            ScreenPainter.drawImageSafe(g, eggImages[1], anchorX, anchorY, 33);
        } else if (stateTimer > 20) {
            // Body rises 2 pixels per tick above 20: at 26 it is 12 pixels above the anchor, at 21
            // only 2.
            drawBody(g, (byte) 3, anchorX, anchorY - ((stateTimer - 20) * 2));
            ScreenPainter.drawImageSafe(g, eggImages[1], anchorX, anchorY, 33);
        } else if (stateTimer > 0) {
            drawBody(g, (byte) 0, anchorX, anchorY);
            paintName(g);
        }
    }

    private void paintRoom(Graphics g) {
        // When busy is false, the full scene is rebuilt into the offscreen buffer and copied once.
        // When busy is true, only the dirty regions are restored from the buffer.
        if (!busy) {
            ScreenPainter.resetClip(offscreenGraphics);
            ScreenPainter.resetBounds();
            drawRoom(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            // busy is set before paintMenuBar, and again after the copy below.
            busy = true;
            paintMenuBar(offscreenGraphics, 10);
            // firstRepaintFlag starts at -1, so this pause happens only on the first full repaint.
            if (firstRepaintFlag == -1) {
                firstRepaintFlag = 0;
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
        if (petAction == 14) {
            if (petCondition == 1) {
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
        if (anchorY < floorY + 27) {
        }
        drawPet(g);
    }

    private void paintEvolution(Graphics g) {
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
        // stateTimer counts down from 4 to 1, using smaller bubble frames and dirty rectangles
        // each time. From 2 down, the pet is drawn before the bubble so the bubble sits on top.
        if (stateTimer == 4) {
            // The anchor y is raised by half the character width taken from petHeights at
            // petForm, so petForm must be a valid index into that 17-entry table.
            ScreenPainter.drawImageSafe(g, bubbleImages[0], anchorX, anchorY - petHeights[petForm] / 2, 3);
            // Unlike the other frames, this rectangle subtracts the full width rather than half of
            // it.
            ScreenPainter.expandBoundsBy(anchorX - 40, anchorY - petHeights[petForm] - 35, 75, 67);
        } else if (stateTimer == 3) {
            ScreenPainter.drawImageSafe(g, bubbleImages[1], anchorX, anchorY - petHeights[petForm] / 2, 3);
            ScreenPainter.expandBoundsBy(anchorX - 31, anchorY - petHeights[petForm] / 2 - 30, 61, 60);
        } else if (stateTimer == 2) {
            drawPet(g);
            ScreenPainter.drawImageSafe(g, bubbleImages[2], anchorX, anchorY - petHeights[petForm] / 2, 3);
            ScreenPainter.expandBoundsBy(anchorX - 22, anchorY - petHeights[petForm] / 2 - 22, 44, 44);
        } else if (stateTimer == 1) {
            drawPet(g);
            ScreenPainter.drawImageSafe(g, bubbleImages[2], anchorX, anchorY - petHeights[petForm] / 2, 3);
            ScreenPainter.expandBoundsBy(anchorX - 20, anchorY - petHeights[petForm] / 2 - 15, 38, 28);
        } else {
            drawPet(g);
        }
    }

    private void paintSpeech(Graphics g) {
        try {
            // Under flag 0x10 random values are drawn but not used, so the random stream still
            // advances while the text stays unshaken.
            if ((flags & 0x10) != 0) {
                RandomUtil.nextInt(-4, 4);
                RandomUtil.nextInt(-4, 4);
            }
            // lineIndex may still point past this topic's five phrases. If so, a new index in 0..4
            // is picked so that pickString stays in range.
            if (Dialog.lineIndex >= 5) {
                Dialog.lineIndex = (byte) RandomUtil.nextInt(0, 4);
            }
            drawTextBox(g, pickString(Dialog.phrases, 4, Dialog.lineIndex, 5), 0, 0, 86, 26879, 16777215, 37119);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("feel sick talk 22222 ======= ").append(ex).append(" : ").append(Dialog.lineIndex).toString());
        }
    }

    private void paintTalk(Graphics g) {
        int shakeX = 0;
        int shakeY = 0;
        // Flag 0x10 shakes the bubble by up to 2 pixels in each direction.
        if ((flags & 0x10) != 0) {
            shakeX = RandomUtil.nextInt(-2, 2);
            shakeY = RandomUtil.nextInt(-2, 2);
        }
        if (Dialog.topic == 5) {
            // With lineIndex one past the last line, the dialogue is finished and the box shows a
            // closing text instead of a line.
            if (Dialog.lineIndex == Dialog.lines.length) {
                if (cooldown > 0) {
                    // Only states 10, 11, 21 and 26 show this message while the cooldown is
                    // running.
                    if (BallShotScreen.pictureFramed && (state == 10
                                               || state == 11
                                               || state == 21
                                               || state == 26)) {
                        drawTextBox(g, this.textTable.get(56), anchorX - 30 + shakeX, anchorY - petHeights[petForm] - 20 + shakeY, 80, 26879, 16777215, 37119);
                    }
                } else if (cooldown == 0 && !BallShotScreen.pictureFramed) {
                    drawTextBox(g, this.textTable.get(57), anchorX - 30 + shakeX, anchorY - petHeights[petForm] - 20 + shakeY, 80, 26879, 16777215, 37119);
                    return;
                }
            } else if (nightMode) {
                // At night the first line is replaced with a fixed evening greeting.
                if (Dialog.lineIndex == 0) {
                    drawTextBox(g, "What a nice evening..", anchorX - 30 + shakeX, anchorY - petHeights[petForm] - 20 + shakeY, 80, 26879, 16777215, 37119);
                } else {
                    drawTextBox(g, Dialog.lines[Dialog.lineIndex], anchorX - 30 + shakeX, anchorY - petHeights[petForm] - 20 + shakeY, 80, 26879, 16777215, 37119);
                }
            } else {
                drawTextBox(g, Dialog.lines[Dialog.lineIndex], anchorX - 30 + shakeX, anchorY - petHeights[petForm] - 20 + shakeY, 80, 26879, 16777215, 37119);
            }
        } else {
            this.caption = pickString(Dialog.phrases, Dialog.topic, Dialog.lineIndex, 5);
            // pickString may return null; in that case no box is drawn this frame.
            if (this.caption != null) {
                drawTextBox(g, this.caption, anchorX - 30 + shakeX, anchorY - petHeights[petForm] - 20 + shakeY, 80, 26879, 16777215, 37119);
            }
        }
    }

    private void paintName(Graphics g) {
        int shakeX = 0;
        int shakeY = 0;
        if ((flags & 0x10) != 0) {
            shakeX = RandomUtil.nextInt(-2, 2);
            shakeY = RandomUtil.nextInt(-2, 2);
        }
        drawTextBox(g, new StringBuffer().append("My name is ").append(petName).append(".").toString(), anchorX - 30 + shakeX, anchorY - petHeights[petForm] - 20 + shakeY, 90, 26879, 16777215, 37119);
    }

    // Each cell is drawn through a 14x15 clip window; the image shifts by one pixel per cell
    // so that a different frame of the strip shows through each window.
    private static void paintMenuBar(Graphics g, int mode) {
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
                    ScreenPainter.drawImageSafe(g, mainMenuIconsImage, drawX + i, bottomEdge - 2 - 7, 36);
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
                    ScreenPainter.drawImageSafe(g, playMenuIconsImage, drawX + i, bottomEdge - 2 - 7, 36);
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
                    ScreenPainter.drawImageSafe(g, etcMenuIconsImage, drawX + i, bottomEdge - 2 - 7, 36);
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
    private static void paintMenuCursor(Graphics g, int drawX) {
        // Only states 11, 21 and 26 draw a highlight; each uses its own strip image and face
        // array, indexed by slot.
        switch (state) {
            case 11: {
                if (selection == 0) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    // slot is 0 in this branch, so the window starts at drawX.
                    ScreenPainter.setClipIfPositive(g, drawX + 24 * selection, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, mainMenuBarImage, drawX, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, mainMenuTextImages[selection], drawX + 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX, screenHeight - 1 - 24 - 8, 24, 24);
                } else if (selection == 7) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    // The last slot is right-aligned to the 120-pixel row (anchor 40), so its
                    // window is the rightmost 24 pixels of the row and no longer follows the
                    // 15-pixel step.
                    ScreenPainter.setClipIfPositive(g, drawX + 120 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, mainMenuBarImage, drawX + 120, screenHeight - 1 - 8, 40);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    // mainMenuTextImages.length * 15 places the face relative to the array length rather
                    // than the slot, so the face moves if the array size changes.
                    ScreenPainter.drawImageSafe(g, mainMenuTextImages[selection], drawX + mainMenuTextImages.length * 15 - 16, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX + 120 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                } else {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + selection * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                    // The image moves left by 9 per slot while the 24-wide window moves right by
                    // 15, so slot s exposes the strip from 24*s pixels in: slot 3 has its window
                    // at drawX + 40 and its image at drawX - 32, a 72-pixel offset.
                    ScreenPainter.drawImageSafe(g, mainMenuBarImage, drawX + selection * -9 - 5, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, mainMenuTextImages[selection], drawX + selection * 15 - 5 + 12, screenHeight - 26 - 8, 33);
                    // The bounds added for middle slots start 8 pixels lower than the clip window
                    // above, unlike slots 0 and 7.
                    ScreenPainter.expandBoundsBy(drawX + selection * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
            }
            break;
            case 21: {
                if (selection == 0) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + 24 * selection, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, playMenuBarImage, drawX, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, playMenuTextImages[selection], drawX + 12, screenHeight - 26 - 8, 33);
                    // This dirty region starts 5 pixels left of the clip window used for slot 0.
                    ScreenPainter.expandBoundsBy(drawX - 5, screenHeight - 1 - 24 - 8, 24, 24);
                } else {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + selection * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, playMenuBarImage, drawX + selection * -9 - 5, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    // Slot 4 puts its face 3 pixels further left than the other middle slots.
                    if (selection == 4) {
                        ScreenPainter.drawImageSafe(g, playMenuTextImages[selection], drawX + selection * 15 - 5 + 8, screenHeight - 26 - 8, 33);
                    } else {
                        ScreenPainter.drawImageSafe(g, playMenuTextImages[selection], drawX + selection * 15 - 5 + 11, screenHeight - 26 - 8, 33);
                    }
                    ScreenPainter.expandBoundsBy(drawX + selection * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                }
            }
            break;
            case 26: {
                if (selection == 0) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + 24 * selection, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, etcMenuBarImage, drawX, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, etcMenuTextImages[selection], drawX + 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX - 5, screenHeight - 1 - 24, 24, 24);
                } else if (selection == 6) {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    // The last slot here is slot 6, right-aligned to the 105-pixel row of seven
                    // cells.
                    ScreenPainter.setClipIfPositive(g, drawX + 105 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, etcMenuBarImage, drawX + 105, screenHeight - 1 - 8, 40);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, etcMenuTextImages[selection], drawX + etcMenuTextImages.length * 15 - 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX + 105 - 24, screenHeight - 1 - 24 - 8, 24, 24);
                } else {
                    int savedX = ScreenPainter.getClipX(g);
                    int savedY = ScreenPainter.getClipY(g);
                    int savedW = ScreenPainter.getClipWidth(g);
                    int savedH = ScreenPainter.getClipHeight(g);
                    ScreenPainter.setClipIfPositive(g, drawX + selection * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                    ScreenPainter.drawImageSafe(g, etcMenuBarImage, drawX + selection * -9 - 5, screenHeight - 1 - 8, 36);
                    ScreenPainter.setClipIfPositive(g, savedX, savedY, savedW, savedH);
                    ScreenPainter.drawImageSafe(g, etcMenuTextImages[selection], drawX + selection * 15 - 5 + 12, screenHeight - 26 - 8, 33);
                    ScreenPainter.expandBoundsBy(drawX + selection * 15 - 5, screenHeight - 1 - 24 - 8, 24, 24);
                }
            }
            break;
            default:
                break;
        }
    }

    private static void paintBackground(Graphics g) {
        ScreenPainter.resetClip(g);
        // The sky fills everything above floorY. Below it come a 5-pixel band, a 25-pixel band and
        // the ground down to the bottom, and these four rectangles cover the whole screen.
        ScreenPainter.fillColoredRect(g, 0, 0, screenWidth, floorY, nightMode ? 4812287 : 55551);
        ScreenPainter.fillColoredRect(g, 0, floorY, screenWidth, 5, nightMode ? 0 : 3342130);
        ScreenPainter.fillColoredRect(g, 0, floorY + 5, screenWidth, 25, nightMode ? 2368597 : 3337010);
        ScreenPainter.fillColoredRect(g, 0, floorY + 30, screenWidth, screenHeight - (floorY + 30), nightMode ? 4802901 : 3329330);
        if (!nightMode) {
            ScreenPainter.drawImageSafe(g, buttonImages[39], centerX, 12, 24);
            ScreenPainter.drawImageSafe(g, buttonImages[39], centerX + 10, 40, 20);
        } else {
            BallShotScreen.drawStars(g, 85, 13);
            BallShotScreen.drawStars(g, 15, 20);
            BallShotScreen.drawStars(g, 60, floorY - 30);
        }
        // The building is drawn in absolute coordinates with its top 41 pixels above floorY, so
        // its bottom row meets the horizon.
        int topY = floorY - 41;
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
        BallShotScreen.drawLights(g, -5, floorY + 5, screenWidth / 3);
        BallShotScreen.drawLights(g, screenWidth / 5 * 4, floorY + 3, screenWidth / 5);
        BallShotScreen.drawLights(g, screenWidth / 3 * 2, floorY + 13, screenWidth / 3);
        // Starting at centerX + 10, pairs 20 pixels apart fill the horizon out to the right edge.
        for (int lx = centerX + 10; lx < screenWidth; lx += 20) {
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], lx, floorY, 36);
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], lx + 10, floorY, 36);
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 33 : 32], lx + 10, floorY - 10, 36);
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

    private void paintPlayMenu(Graphics g) {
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
            paintMenuBar(offscreenGraphics, 21);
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
        if (petAction == 14) {
            if (petCondition == 1) {
                paintSpeech(g);
            } else {
                paintTalk(g);
            }
        }
        drawPet(g);
        paintMenuCursor(g, startX);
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
                drawRoom(offscreenGraphics);
                ScreenPainter.resetClip(offscreenGraphics);
                bufferDirty = false;
            } else {
                ScreenPainter.resetClip(offscreenGraphics);
                drawRoom(offscreenGraphics);
            }
            drawStatusBar(offscreenGraphics);
            paintMenuBar(offscreenGraphics, 10);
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
        if (petAction == 14) {
            if (petCondition == 1) {
                paintSpeech(g);
            } else {
                paintTalk(g);
            }
        }
        drawPet(g);
        paintMenuCursor(g, startX);
    }

    private void paintExtrasMenu(Graphics g) {
        int startX = 0;
        int remaining = screenWidth - 105;
        if (remaining > 0) {
            startX = remaining / 2;
        }
        if (!busy) {
            if (bufferDirty) {
                ScreenPainter.expandBounds(offscreenGraphics, 0, screenHeight - 32, screenWidth);
                drawRoom(offscreenGraphics);
                ScreenPainter.resetClip(offscreenGraphics);
                bufferDirty = false;
            } else {
                ScreenPainter.resetClip(offscreenGraphics);
                drawRoom(offscreenGraphics);
            }
            drawStatusBar(offscreenGraphics);
            paintMenuBar(offscreenGraphics, 26);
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
        if (petAction == 14) {
            if (petCondition == 1) {
                paintSpeech(g);
            } else {
                paintTalk(g);
            }
        }
        drawPet(g);
        paintMenuCursor(g, startX);
    }

    /**
     * Uses the busy latch: the first call renders the static room into the offscreen buffer and
     * loads the caption once. Later calls only redraw the moving parts over the cached background.
     */
    private void drawDeathScreen(Graphics g) {
        if (!busy) {
            ScreenPainter.resetClip(offscreenGraphics);
            drawRoom(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.resetBounds();
            if (petCondition == 2) {
                caption = resourceLoader.getText("/txt/stringdata", 16);
            } else if (petCondition == 3) {
                caption = resourceLoader.getText("/txt/stringdata", 17);
            }
            // busy must be cleared elsewhere before a screen change, or a new screen would reuse
            // the old cached background and caption.
            busy = true;
        } else {
            ScreenPainter.restoreClip(g);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.resetClip(g);
            resetPainterOrigin();
            drawSlotFrame(g, centerX - 13, screenHeight - 20, 0, 0, (byte) 0, 2, true, true);
        }
        if (petCondition == 2) {
            drawTextBox(g, caption, 0, 0, 80, 0, 0, 0);
        } else if (petCondition == 3) {
            drawTextBox(g, caption, 0, 0, 100, 0, 0, 0);
        }
        drawBody(g, (byte) 0xb, anchorX, anchorY);
    }

    private void drawGrownUp(Graphics g) {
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
            drawFarewell(g);
            return;
        }
    }

    private void drawNewPetScreen(Graphics g) {
        switch (screenState) {
        case 0:
            drawNewPetCaption(g, nameCaptionKind);
            return;
        case 1:
            drawLocked(g);
            break;
        }
    }

    private void drawStartScreen(Graphics g) {
        // Same first-pass latch as drawDeathScreen. paintMenuBar runs only on the first pass.
        if (!busy) {
            ScreenPainter.resetClip(offscreenGraphics);
            ScreenPainter.resetBounds();
            drawRoom(offscreenGraphics);
            drawStatusBar(offscreenGraphics);
            paintMenuBar(offscreenGraphics, 10);
            ScreenPainter.drawFullBackground(g);
            busy = true;
        } else {
            ScreenPainter.drawFullBackground(g);
        }
        drawBody(g, (byte) 0, anchorX, anchorY);
        ScreenPainter.drawImageSafe(g, eggImages[0], anchorX + 20, anchorY + 10, 33);
        drawSlotFrame(g, centerX - 13, screenHeight - 44, 0, 0, (byte) 0, 2, true, true);
    }

    private void drawMessageScreen(Graphics g) {
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        drawScreen(g, "Received Message");
        ScreenPainter.drawText(g, new StringBuffer().append("TO: ").append(accountNickname).toString(), 12, 40, 20, 2);
        ScreenPainter.drawText(g, dialogText, 12, 60, 20, 2);
        ScreenPainter.drawText(g, new StringBuffer().append("FROM: ").append(senderName).toString(), screenWidth - 12, screenHeight - 60, 24, 2);
        drawSlotFrame(g, centerX - 13, screenHeight - 40, 0, 0, (byte) 0, 2, true, true);
    }

    private void drawNewPetCaption(Graphics g, int kind) {
        // Builds the caption and wraps it only on the first pass. Any kind outside 1..4 keeps the
        // previous caption.
        if (!busy) {
            switch (kind) {
            case 1:
                caption = new StringBuffer().append("Fully Grown ").append(attachParticle(lastName, 0)).append(" ").append(resourceLoader.getText("/txt/stringdata", 3)).toString();
                break;
            case 2:
                caption = new StringBuffer().append(attachParticle(lastName, 1)).append(" ").append(resourceLoader.getText("/txt/stringdata", 4)).toString();
                break;
            case 3:
                caption = resourceLoader.getText("/txt/stringdata", 5);
                break;
            case 4:
                caption = resourceLoader.getText("/txt/stringdata", 6);
                break;
            }
            ScreenPainter.resetClip(g);
            ScreenPainter.resetBounds();
            drawScreen(g, "Create Name");
            busy = true;
            ScreenPainter.wrapIntoLines(caption, screenWidth - 20);
        }
        ScreenPainter.drawLinesPage(g, 10, 30, screenHeight - 20 - 20, 28074);
        // The gauge is forced to a 0/1 scale each frame, and this overwrites any textPage or
        // lastTextPage set before.
        textPage = 0;
        lastTextPage = 1;
        drawGauge(g, screenWidth - 11, 24, screenHeight - 43);
        ScreenPainter.fillColoredRect(g, centerX - 6, screenHeight - 16, 12, 12, 4830975);
        // The arrow bobs 2 pixels, down for 2 of every 4 frames.
        ScreenPainter.drawImageSafe(g, buttonImages[30], centerX, (screenHeight - 6) + ((frameCounter % 4) < 2 ? 2 : 0), 33);
    }

    private synchronized void drawLocked(Graphics g) {
        drawCreateName(g);
    }

    private void drawConfirm(Graphics g) {
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        drawFrame(g, 3, centerY - 48 - 10, screenWidth - 6, 120, (byte) 0);
        ScreenPainter.drawText(g, textTable.get(48), centerX, centerY - 30 - 10, 17, 2);
        busy = true;
        if (selection == 0) {
            drawSlotFrame(g, centerX - 25, ((centerY + 35) + 2), 0, 0, (byte) 1, 2, false, true);
            drawSlotFrame(g, centerX + 5, ((centerY + 35) + 2), 0, 0, (byte) 2, 2, true, false);
            return;
        }
        if (selection == 1) {
            drawSlotFrame(g, centerX - 25, ((centerY + 35) + 2), 0, 0, (byte) 1, 2, true, false);
            drawSlotFrame(g, centerX + 5, ((centerY + 35) + 2), 0, 0, (byte) 2, 2, false, true);
        }
    }

    private void drawPauseScreen(Graphics g) {
        drawScreen(g, "PAUSED");
        // The highlight bar tracks pauseMenuIndex in 20-pixel rows to match the five menu lines below.
        // It starts 4 pixels above the text.
        ScreenPainter.fillColoredRect(g, 10, (centerY - 54) + (pauseMenuIndex * 20), (screenWidth - 19), 18, 10465279);
        for (int i = 0; i < 5; i++) {
            ScreenPainter.drawText(g, textTable.get(60 + i), centerX, (centerY - 50) + (i * 20), 17, 2);
        }
        if (quitConfirmOpen) {
            drawPopup(g);
        }
        if (exitConfirmOpen) {
            drawPopup(g);
        }
        // The top icon is drawn only when neither popup is open.
        if ((!quitConfirmOpen) && (!exitConfirmOpen)) {
            drawIconTop(g, 6, 8);
        }
    }

    /**
     * Three layouts: a plain confirm with popupChoice, a continue prompt under the panel, or an
     * alert with confirmChoice. quitConfirmOpen wins over exitConfirmOpen. When neither flag is set,
     * drawPopup can still be called, and then shows the first layout.
     */
    private void drawPopup(Graphics g) {
        ScreenPainter.resetClip(g);
        ScreenPainter.resetBounds();
        // In every branch the boolean pair on the two slots marks which one is selected. Choice 0
        // highlights the left slot. Values other than 0 and 1 draw no buttons.
        if ((!quitConfirmOpen) && (!exitConfirmOpen)) {
            drawFrame(g, 0, centerY - 42, screenWidth - 1, 90, (byte) 0);
            ScreenPainter.drawImageSafe(g, exitTextImage, centerX, centerY - 23, 17);
            if (selection == 0) {
                drawSlotFrame(g, centerX - 25, centerY + 24, 0, 0, (byte) 1, 2, false, true);
                drawSlotFrame(g, centerX + 5, centerY + 24, 0, 0, (byte) 2, 2, true, false);
            } else if (selection == 1) {
                drawSlotFrame(g, centerX - 25, centerY + 24, 0, 0, (byte) 1, 2, true, false);
                drawSlotFrame(g, centerX + 5, centerY + 24, 0, 0, (byte) 2, 2, false, true);
            }
        } else if (quitConfirmOpen) {
            drawTextBox(g, (byte) 1, (byte) 1, "", textTable.get(65), 1);
            if (confirmChoice == 0) {
                drawSlotFrame(g, centerX - 25, ((panelY + panelHeight) + 3) + 2, 0, 0, (byte) 1, 2, false, true);
                drawSlotFrame(g, centerX + 5, ((panelY + panelHeight) + 3) + 2, 0, 0, (byte) 2, 2, true, false);
            } else if (confirmChoice == 1) {
                drawSlotFrame(g, centerX - 25, ((panelY + panelHeight) + 3) + 2, 0, 0, (byte) 1, 2, true, false);
                drawSlotFrame(g, centerX + 5, ((panelY + panelHeight) + 3) + 2, 0, 0, (byte) 2, 2, false, true);
            }
        } else if (exitConfirmOpen) {
            drawFrame(g, 0, centerY - 42, screenWidth - 1, 90, (byte) 0);
            ScreenPainter.drawImageSafe(g, exitTextImage, centerX, centerY - 23, 17);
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

    private void drawWakeBonus(Graphics g) {
        if (!busy) {
            ScreenPainter.resetClip(g);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            resetPainterOrigin();
            drawPet(g);
            // On the first pass the whole area around the pet is marked dirty, including 10 extra
            // pixels above the head for the floating number.
            ScreenPainter.expandBoundsBy(anchorX - petWidths[petForm] / 2 - 4, anchorY - petHeights[petForm] - 10, petHeights[petForm] + 10, 1);
            busy = true;
        } else {
            int tx = 0;
            ScreenPainter.resetClip(g);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            drawPet(g);
            // The number's left edge is clamped to 0 so it does not start off-screen near the left
            // edge.
            if ((anchorX - 30) < 0) {
                tx = 0;
            } else {
                tx = anchorX - 30;
            }
            // Floating number rises above the pet while the timer runs
            if (stateTimer > 20 && petHealth > Catalog.limit) {
                // When petHealth plus Catalog.shownWakeBonus still exceeds the limit, the full bonus is shown.
                // Otherwise a third of the remaining gap is shown, using integer division.
                if (petHealth + Catalog.shownWakeBonus > Catalog.limit) {
                    ScreenPainter.drawSignedNumber(g, Catalog.shownWakeBonus, tx, anchorY - petHeights[petForm] - (30 - stateTimer), 36, 1, 0);
                } else {
                    ScreenPainter.drawSignedNumber(g, (Catalog.limit - petHealth) / 3, tx, anchorY - petHeights[petForm] - (30 - stateTimer), 36, 1, 0);
                }
            }
        }
    }

    private void drawOverlay(Graphics g) {
        ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
        ScreenPainter.resetClip(g);
        drawPet(g);
    }

    // Room backdrop, furniture and floor; nightMode picks the darker colours
    private void drawRoom(Graphics g) {
        ScreenPainter.fillColoredRect(g, 0, 0, screenWidth, 30, nightMode ? 7172223 : 14410209);
        ScreenPainter.fillColoredRect(g, 0, 30, screenWidth, 1, nightMode ? 6772863 : 13611263);
        ScreenPainter.fillColoredRect(g, 0, 31, screenWidth, 1, nightMode ? 5453439 : 10972671);
        ScreenPainter.fillColoredRect(g, 0, 32, screenWidth, (floorY - 4) - 32, nightMode ? 8355711 : 15661567);
        drawTiledGrid(g, 0, 33, screenWidth, (floorY - 4) - 32, 10, 10, (byte) 0);
        ScreenPainter.fillColoredRect(g, 0, floorY - 5, screenWidth, 1, nightMode ? 6772863 : 13611263);
        ScreenPainter.fillColoredRect(g, 0, floorY - 4, screenWidth, 4, nightMode ? 5453439 : 10972671);
        ScreenPainter.fillColoredRect(g, 0, floorY, screenWidth, screenHeight - floorY, nightMode ? 4805503 : 9611007);
        int x = 0;
        int y = floorY - 35;
        ScreenPainter.drawCommandListWithColors(g, x + 10, y, doorShapes, nightMode ? doorNightColors : doorColors);
        for (int i = 0; i < 3; i++) {
            ScreenPainter.drawColoredRectOutline(g, x + 17, y + 6 + (i * 5), 11, 4, nightMode ? 4793514 : 7162367);
            ScreenPainter.fillColoredRect(g, x + 18, y + 7 + (i * 5), 9, 2, nightMode ? 9605802 : 16777215);
        }
        for (int j = 0; j < 4; j++) {
            ScreenPainter.drawColoredRectOutline(g, x + 17, y + 21 + (j * 2), 11, 3, nightMode ? 4793514 : 7162367);
            ScreenPainter.fillColoredRect(g, x + 18, y + 22 + (j * 2), 9, 1, nightMode ? 9587029 : 16749226);
        }
        x = screenWidth - 48;
        y = floorY - 22;
        ScreenPainter.drawCommandListWithColors(g, x, y, deskShapes, nightMode ? deskNightColors : deskColors);
        for (int k = 0; k < 7; k++) {
            // The literal 162097508 is larger than 24 bits. Whether the upper bits matter depends
            // on fillColoredRect.
            ScreenPainter.fillColoredRect(g, x + 7 + (k * 5), y + 6, 2, 2, nightMode ? 5518386 : 162097508);
        }
        ScreenPainter.drawCommandListWithColors(g, x + 20, y, bookShapes, nightMode ? bookNightColors : bookColors);
        ScreenPainter.fillColoredRect(g, 10, floorY + 7, screenWidth - 20, (screenHeight - floorY) - 20 - 7, nightMode ? 4814207 : 9628671);
        ScreenPainter.drawColoredRectOutline(g, 14, floorY + 11, screenWidth - 28, (((screenHeight - floorY) - 20) - 7) - 8, nightMode ? 6650495 : 13366783);
        ScreenPainter.fillColoredRect(g, 15, floorY + 12, screenWidth - 30, ((((screenHeight - floorY) - 20) - 7) - 8) - 2, nightMode ? 3565439 : 7196671);
        ScreenPainter.fillColoredRect(g, 25, floorY + 18, screenWidth - 50, (((((screenHeight - floorY) - 20) - 7) - 8) - 2) - 12, nightMode ? 3560831 : 7187455);
        ScreenPainter.fillColoredRect(g, 35, floorY + 23, screenWidth - 70, (((((((screenHeight - floorY) - 20) - 7) - 8) - 2) - 12) - 10), nightMode ? 3556223 : 7178239);
        drawWallPicture(g);
        ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX - 17, floorY + 2, 36);
        ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX - 7, floorY + 2, 36);
        ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 33 : 32], centerX - 7, floorY - 8, 36);
        // The second pair of decorations is drawn only on screens at least 160 pixels wide,
        // leaving room to the right of centre.
        if (screenWidth >= 160) {
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX + 7, floorY + 2, 36);
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 13 : 1], centerX + 17, floorY + 2, 36);
            ScreenPainter.drawImageSafe(g, buttonImages[nightMode ? 33 : 32], centerX + 17, floorY - 8, 36);
        }
    }

    // Framed picture drawn pixel by pixel from palette indices, 14 pixels per row
    private static void drawWallPicture(Graphics g) {
        int x = centerX - 15;
        int y = floorY - 35;
        ScreenPainter.drawColoredRectOutline(g, x, y, 22, 20, nightMode ? 4802901 : 7171498);
        ScreenPainter.setClipIfPositive(g, x + 1, y + 1, 21, 19);
        ScreenPainter.drawColoredRectOutline(g, x, y, 22, 20, nightMode ? 2368597 : 4802901);
        ScreenPainter.resetClip(g);
        ScreenPainter.drawColoredRectOutline(g, x + 1, y + 1, 20, 18, nightMode ? 11974314 : 14417919);
        ScreenPainter.setClipIfPositive(g, x + 2, y + 2, 19, 17);
        ScreenPainter.drawColoredRectOutline(g, x + 1, y + 1, 20, 18, nightMode ? 4812202 : 9615103);
        ScreenPainter.resetClip(g);
        ScreenPainter.drawColoredRectOutline(g, x + 2, y + 2, 18, 16, nightMode ? 9605802 : 14408703);
        ScreenPainter.drawColoredRectOutline(g, x + 3, y + 3, 16, 14, nightMode ? 4802901 : 7171498);
        int col = 0;
        int row = 0;
        // The saved 14x12 picture: pixel i goes to column i%14 and row i/14; for example i = 30
        // lands at column 2, row 2.
        for (int i = 0; i < BallShotScreen.saveBuffer.length; i++) {
            col = i % 14;
            row = RandomUtil.divide(i, 14);
            ScreenPainter.fillColoredRect(g, x + 4 + col, y + 4 + row, 1, 1, nightMode ? BallShotScreen.nightPalette[BallShotScreen.saveBuffer[i]] : BallShotScreen.palette[BallShotScreen.saveBuffer[i]]);
        }
    }

    /**
     * Chooses the body pose from petCondition and petAction. Any exception from drawing is
     * swallowed, so a bad index or a missing image leaves the frame partly drawn instead of
     * stopping the paint thread.
     */
    private void drawPet(Graphics g) {
        try {
            switch (petCondition) {
            case 1:
                if (petAction == 4) {
                    drawBody(g, (byte) 6, anchorX, anchorY);
                } else {
                    drawBody(g, (byte) 4, anchorX, anchorY);
                    if (petAction == 5) {
                        if ((state == 11) || (state == 21)) {
                            // Speech is shown only in states 11 and 21.
                            drawTextBox(g, pickString(Dialog.phrases, Dialog.topic, Dialog.lineIndex, 5), 0, 0, 95, 0, 0, 0);
                        }
                    }
                }
                break;
            default:
                switch (petAction) {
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
                        drawTextBox(g, pickString(Dialog.phrases, Dialog.topic, Dialog.lineIndex, 5), 0, 0, 90, 0, 0, 0);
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
            ScreenPainter.expandBoundsBy(anchorX - petWidths[petForm] / 2 - 1, anchorY - petHeights[petForm], petWidths[petForm] + 2, petHeights[petForm]);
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
            ScreenPainter.drawImageSafe(g, bodyRightImages[(frameCounter % 6) >= 3 ? 1 : 0], x, y, 33);
            break;
        case 1:
            ScreenPainter.drawImageSafe(g, bodyLeftImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
            break;
        case 9:
            ScreenPainter.drawImageSafe(g, bodyBackImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
            break;
        case 4:
            ScreenPainter.drawImageSafe(g, bodyFrontImages[(frameCounter % 6) >= 3 ? 1 : 0], x, y, 33);
            break;
        case 3:
            ScreenPainter.drawImageSafe(g, bodyFrontImages[(frameCounter % 6) >= 3 ? 1 : 0], x, y, 33);
            break;
        case 2:
            ScreenPainter.drawImageSafe(g, bodyFeetImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
            break;
        case 11:
            ScreenPainter.drawImageSafe(g, bgImages[(frameCounter % 6) >= 3 ? 0 : 1], x, y, 33);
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
            ScreenPainter.drawImageSafe(g, selectFacingImage(), x, y, 33);
            break;
        case 6:
            // Pose 6 positions from anchorX/anchorY rather than x/y, so it ignores the coordinates
            // passed in.
            ScreenPainter.drawImageSafe(g, buttonImages[22], anchorX, anchorY - petHeights[petForm] / 2 + 5, 33);
            ScreenPainter.drawImageSafe(g, bobImages[0], anchorX, anchorY, 33);
            ScreenPainter.drawImageSafe(g, bobImages[1], anchorX + 1, anchorY, 33);
            ScreenPainter.drawImageSafe(g, bookImages[(frameCounter % 6) >= 3 ? 0 : 1], anchorX + 1, anchorY - 2, 33);
            break;
        case 7:
            ScreenPainter.drawImageSafe(g, bobImages[0], anchorX, anchorY, 33);
            ScreenPainter.drawImageSafe(g, bobImages[1], anchorX + 1, anchorY, 33);
            ScreenPainter.drawImageSafe(g, menuImages[(frameCounter % 6) >= 3 ? 0 : 1], anchorX + 1, anchorY - 2, 33);
            // Pose 7 marks a wider area than the other poses, 21 pixels extra on each side and 10
            // above, to cover the overlay drawn around the body.
            ScreenPainter.expandBoundsBy(x - petWidths[petForm] / 2 - 21, y - petHeights[petForm] - 10, petWidths[petForm] + 42, petHeights[petForm] + 20);
            break;
        }
        drawDirt(g);
        drawSickMark(g);
        if (petAction == 4) {
            ScreenPainter.drawImageSafe(g, buttonImages[23], anchorX, anchorY + 12, 33);
        }
        // Dirty rectangle covers the sprite box sized by petForm: petWidths gives the width
        // and petHeights the height above the anchor. For example petForm 1 gives 32+4 = 36
        // wide and 35 high, starting 18 pixels left of x. petForm must stay in 0..16, the
        // length of both tables.
        ScreenPainter.expandBoundsBy(x - petWidths[petForm] / 2 - 2, y - petHeights[petForm], petWidths[petForm] + 4, petHeights[petForm]);
    }

    // Effects drawn behind the pet in some states; positions are set up once per state
    private static void drawAura(Graphics g) {
        // The aura appears only in states 10, 11, 21 and 26. Alert 5 takes priority and skips the
        // stars entirely.
        if ((state == 10) || (state == 11) || (state == 21) || (state == 26)) {
            if (petCondition == 5) {
                ScreenPainter.drawImageSafe(g, buttonImages[21], anchorX, anchorY - petHeights[petForm] - ((frameCounter % 6) < 3 ? 2 : 6), 33);
                ScreenPainter.expandBoundsBy(anchorX - 8, (anchorY - 4) - petHeights[petForm] - 15, 17, 19);
                return;
            }
            if (droppingCount > 0) {
                if ((state == 10) || (state == 11) || (state == 26)) {
                    // Star slots are initialised once and latched by droppingsPlaced. Clearing droppingsPlaced
                    // is what re-seeds them for a new state. State 21 draws no stars even though
                    // it passes the outer check.
                    if (!droppingsPlaced) {
                        for (int i = 0; i < droppingCount; i++) {
                            BallShotScreen.placeTarget(i);
                        }
                        droppingsPlaced = true;
                    }
                    for (int i = 0; i < droppingCount; i++) {
                        ScreenPainter.drawImageSafe(g, buttonImages[20], BallShotScreen.slotX[i], BallShotScreen.slotY[i], 33);
                        // The same small rectangle is expanded once per star. It covers the area
                        // above the head, not each star's own position.
                        ScreenPainter.expandBoundsBy(anchorX - 5, (anchorY - petHeights[petForm]) - 11, 10, 11);
                    }
                }
            }
        }
    }

    static void drawDirt(Graphics g) {
        if (dirtLevel > 0) {
            int dx = 0;
            int dy = 0;
            int frame = 0;
            if (petAction != 4) {
                // Accessory images come in pairs per level: level L uses frames 2(L-1) and
                // 2(L-1)+1. For example level 2 alternates frames 2 and 3. When petAction is 4,
                // frame stays 0 and no offset is applied whatever the level.
                frame = (frameCounter % 6) >= 3 ? (1 + ((dirtLevel - 1) * 2)) : (0 + ((dirtLevel - 1) * 2));
                // Per-sprite nudges line the accessory up with the head of each body variant.
                // Indices not listed use no offset.
                if ((petForm == 0) || (petForm == 12)) {
                    dy = 2;
                } else if (petForm == 3) {
                    dy = 7;
                } else if (petForm == 4) {
                    dx = -4;
                } else if (petForm == 6) {
                    dx = -4;
                } else if (petForm == 7) {
                    dy = (frameCounter % 6) < 3 ? -10 : -11;
                } else if (petForm == 8) {
                    dy = (frameCounter % 6) < 3 ? 3 : 2;
                } else if (petForm == 9) {
                    dx = 2;
                    dy = 4;
                } else if (petForm == 13) {
                    dy = -1;
                } else if (petForm == 14) {
                    dy = 1;
                }
            }
            // Anchor 17 is HCENTER|TOP, so the accessory hangs from the top of the sprite box at
            // anchorY - height.
            ScreenPainter.drawImageSafe(g, cureImages[frame], anchorX + dx, (anchorY - petHeights[petForm]) + dy, 17);
        }
    }

    static void drawSickMark(Graphics g) {
        // The back accessory is shown only while petCondition is 1. The same petAction 4 rule
        // disables the per-sprite offsets.
        if (petCondition == 1) {
            int dx = 0;
            int dy = 0;
            blinkOffset = 0;
            if (petAction != 4) {
                if (petForm == 2) {
                    dy = (frameCounter % 6) >= 3 ? -1 : 0;
                } else if (petForm == 4) {
                    dx = -5;
                    dy = -2;
                } else if (petForm == 3) {
                    dy = (frameCounter % 6) >= 3 ? -2 : -1;
                } else if (petForm == 8) {
                    dy = (frameCounter % 6) >= 3 ? 0 : 1;
                } else if (petForm == 5) {
                    dy = -2;
                } else if (petForm == 6) {
                    dx = -3;
                } else if (petForm == 7) {
                    dy = -2;
                } else if (petForm == 9) {
                    dx = 4;
                    dy = -2;
                } else if (petForm == 11) {
                    dy = -3;
                } else if (petForm == 14) {
                    dx = 1;
                } else if (petForm == 15) {
                    dy = -1;
                }
            }
            // The +2 lowers the image onto the head. The frame toggles every 3 ticks like the
            // body.
            ScreenPainter.drawImageSafe(g, backAccessoryImages[(frameCounter % 6) >= 3 ? 1 : 0], anchorX + dx, (anchorY - petHeights[petForm] + 2) + dy, 17);
        }
    }

    final void requestRepaint() {
        // The whole screen is repainted. Dirty bounds from expandBounds are not used here.
        repaint(0, 0, screenWidth, screenHeight);
    }

    /** Положение хвостика всплывающей подсказки */
    static int bubbleTailX;

    /**
     * Рисует экран текущего состояния
     */
    private void drawScreen(Graphics graphics)
    {
        // Dispatches painting by the current state byte; an unknown state paints nothing. States
        // 80 and 101 fall to the end of the method instead of returning, with the same effect.
        switch(state)
        {
        case 40: 
            paintLeaderboard(graphics);
            return;

        case 41: 
            drawGifts(graphics);
            return;

        case 42: 
            drawItemGrid(graphics);
            return;

        case 43: 
            paintOptions(graphics);
            return;

        case 44: 
            drawHelp(graphics);
            return;

        case 27: 
        {
            // paintMenu changes cameraX, so the selection is saved and restored before the popup
            // is drawn over the menu; otherwise the popup would see a moved selection.
            int savedSelection = selection;
            paintMenu(graphics);
            selection = savedSelection;
            drawPopup(graphics);
            return;
        }

        case 10: 
            // Exceptions from the intro painter are swallowed, so a failed frame leaves the screen
            // as it was instead of stopping the paint loop.
            try
            {
                paintRoom(graphics);
                return;
            }
            catch(Exception _ex)
            {
                return;
            }

        case 11: 
            try
            {
                paintMenu(graphics);
                return;
            }
            catch(Exception _ex)
            {
                return;
            }

        case 9: 
            drawHatchEffect(graphics);
            return;

        case 21: 
            paintPlayMenu(graphics);
            return;

        case 26: 
            paintExtrasMenu(graphics);
            return;

        case 45: 
        {
            // The same save and restore as state 27: paintExtrasMenu may move cameraX, and drawConfirm
            // has to see the value from before the backdrop was painted.
            int savedSelection = selection;
            paintExtrasMenu(graphics);
            selection = savedSelection;
            drawConfirm(graphics);
            return;
        }

        case 50: 
            drawWakeBonus(graphics);
            return;

        case 51: 
            drawOverlay(graphics);
            return;

        case 52: 
            paintEvolution(graphics);
            return;

        case 0: 
            drawLogoScreen(graphics);
            return;

        case 1: 
            drawTitleScreen(graphics);
            return;

        case 3: 
            drawConfirmDialog(graphics);
            return;

        case 4: 
            drawCreateName(graphics);
            return;

        case 5: 
            drawWelcome(graphics);
            return;

        case 20:
            try
            {
                // The mini-game paint is guarded here only; the other mini-game states let their
                // exceptions through to the caller.
                midlet.scene.paintMeal(graphics);
                return;
            }
            catch(Exception _ex)
            {
                return;
            }

        case 22:
            midlet.scene.paintShooting(graphics);
            return;

        case 23:
            midlet.scene.paintBath(graphics);
            return;

        case 24:
            midlet.scene.paintBallGame(graphics);
            return;

        case 25:
            midlet.scene.paintAnger(graphics);
            return;

        case 30:
            midlet.scene.paintMaze(graphics);
            return;

        case 31:
            midlet.scene.paintSong(graphics);
            return;

        case 32:
            midlet.scene.paintStage(graphics);
            return;

        case 33:
            midlet.scene.paintScreen(graphics);
            // The flower game also gets an icon at the top-left corner, drawn after the game so it
            // stays on top.
            drawIconLeft(graphics, 0, 0);
            return;

        case 34:
            midlet.scene.paintScene(graphics);
            return;

        case 47: 
            drawPauseScreen(graphics);
            return;

        case 55: 
            drawContextHelp(graphics);
            return;

        case 73: 
            drawDeathScreen(graphics);
            return;

        case 74: 
            drawNewPetScreen(graphics);
            return;

        case 6: 
            DialogPainter.drawMessage(graphics, "LOADING");
            return;

        case 80:
            drawSaveError(graphics);
            break;

        case 110: 
            drawOutro(graphics);
            return;

        case 76: 
            drawGrownUp(graphics);
            return;

        case 77: 
            drawSlidingPanel(graphics);
            return;

        case 78: 
            paintEvolution(graphics);
            return;

        case 101: 
            break;

        default:
            return;
        }
    }

    static void initNameFields()
    {
        // Only on the name screen (state 4), and only one of the two names is set per call:
        // accountNickname is reset only when petName is not null.
        if(state == 4)
        {
            if(petName == null)
            {
                petName = "";
            } else
            if(accountNickname == null)
            {
                accountNickname = "";
            }
        }
        ScreenPainter.resetBounds();
    }

    static void sleepMillis(long millis)
    {
        // Zero or negative delays return at once; an interrupted sleep simply ends early.
        if(millis > 0L)
        {
            try
            {
                Thread.sleep(millis);
                return;
            }
            catch(Exception _ex)
            {
                return;
            }
        }
    }

    private static void pushInt(int value)
    {
        selectionStack.addElement(new Integer(value));
    }

    /** Снимает последнее значение со стека, 0 если стек пуст */
    static int popInt()
    {
        // An empty stack yields 0, so callers cannot tell an empty stack from a stored 0.
        int value = 0;
        if(!selectionStack.isEmpty())
        {
            // The stack is LIFO on the end of the Vector; every element must be an Integer, or the
            // cast throws.
            value = ((Integer)selectionStack.lastElement()).intValue();
            selectionStack.removeElementAt(selectionStack.size() - 1);
        }
        return value;
    }

    final void continueGame()
    {
        // Sound is stopped and the save store is cleared and written before the timestamps are
        // captured and images reloaded, so the new session starts from a saved empty state.
        stopSound();
        busy = false;
        Dialog.reset();
        catchUpTime();
        saveStore.markCaughtUp();
        saveStore.save();
        BallShotScreen.stopGame();
        readClock(clock);
        selection = 0;
        animator.loadAll();
        // prepared is reset a second time after loadAll, so the next paint rebuilds its layout
        // even if loading set the flag.
        busy = false;
    }

    /** Переключает экран на новое состояние */
    final void setState(byte newState)
    {
        if(newState == 110)
        {
            System.currentTimeMillis();
        }
        minutePassed = true;
        // Help overlay states 43 and 44 do not overwrite previousState, so closing them goes back
        // to the screen below them, not to another overlay.
        if(newState != 44 && newState != 43)
        {
            returnState = state;
        }
        state = newState;
        switch(newState)
        {
        case 21:
            // The title images are loaded only when titleImage is null, so returning to the title
            // does not reload them; the case then falls through to the shared reset of state 11.
            if(playMenuBarImage == null)
            {
                animator.loadGroup((byte)17);
                animator.loadGroup((byte)22);
            }
            // fall through

        case 11: 
            busy = false;
            screenState = 0;
            // Both title (21) and menu (11) start with a timer of 150 ticks.
            stateTimer = 150;
            return;

        case 26: 
            selection = 0;
            // Ending music (sound 3) plays only when mode is 4.
            if(petAction == 4)
            {
                playSound((byte)3, true);
            }
            busy = false;
            screenState = 0;
            return;

        case 0:
            animator.loadGroup((byte)25);
            busy = false;
            return;

        case 3:
            return;

        case 4:
            resetPaging();
            busy = false;
            buttonFocus = true;
            stateTimer = 1;
            initNameFields();
            return;

        case 5:
            resetPaging();
            busy = false;
            stateTimer = 1;
            buttonFocus = true;
            selection = 0;
            return;

        case 6:
            stopSound();
            gameMenu = new DialogPainter(this);
            // State 6 builds a fresh DialogPainter each time and starts it; the LOADING message is
            // painted while it runs.
            gameMenu.start();
            return;

        case 9:
            stopSound();
            stateTimer = 100;
            busy = false;
            return;

        case 10:
            // keepMusic lets the current track go on across the intro; by default sound stops.
            if(!nightMode)
            {
                stopSound();
            }
            actionTimer = 20;
            screenState = 0;
            busy = false;
            return;

        case 40: 
            selection = 1;
            screenState = 0;
            resetPaging();
            busy = false;
            stateTimer = 1;
            buttonFocus = true;
            animator.loadGroup((byte)4);
            return;

        case 42: 
            resetPaging();
            busy = false;
            selection = 0;
            // The collection flags and 12 feel descriptions are reloaded each time the collection
            // screen opens, and paging starts at the first page and row.
            saveData = saveStore.loadCollection();
            animator.loadGroup((byte)30);
            labels = new String[12];
            resourceLoader.loadLines(labels, "/txt/feel_desc");
            cursorColumn = 0;
            cursorRow = 0;
            stateTimer = 1;
            buttonFocus = true;
            return;

        case 43: 
            selection = 0;
            stateTimer = 1;
            buttonFocus = true;
            return;

        case 44: 
            resetPaging();
            stateTimer = 1;
            return;

        case 50: 
            stopSound();
            busy = false;
            if(petCondition == 1)
            {
                // In subMode 1 mood rises by a third of the gap to moodTarget, and only while it
                // is below target plus bonus; for example, target 600, mood 300 gives +100. Other
                // sub-modes add the flat bonus.
                if(petHealth < Catalog.moodTarget + Catalog.moodBonus)
                {
                    addHealth((Catalog.moodTarget - petHealth) / 3);
                }
            } else
            {
                addHealth(Catalog.moodBonus);
            }
            petAction = 9;
            initStateTimer(state);
            // Slots 22 and 23 of uiImages are dropped and gc is requested to free memory on
            // leaving the scene; code that uses them afterwards must reload them.
            buttonImages[22] = null;
            buttonImages[23] = null;
            System.gc();
            return;

        case 51: 
            stopSound();
            petAction = 9;
            initStateTimer(state);
            buttonImages[22] = null;
            buttonImages[23] = null;
            System.gc();
            return;

        case 52: 
            stateTimer = 6;
            busy = false;
            return;

        case 73: 
            resetPaging();
            if(musicEnabled)
            {
                playSound((byte)4, true);
            }
            busy = false;
            setPetPosition(anchorX, anchorY);
            // state is set again after playSound and setPetPosition, in case either changed it during
            // the transition.
            state = 73;
            stateTimer = 40;
            busy = false;
            return;

        case 74: 
            stateTimer = 1;
            resetPet();
            deleteSavedPet();
            selection = 0;
            // The callers keep the old name in lastName before blanking it for the new entry.
            petName = "";
            busy = false;
            buttonFocus = true;
            initNameFields();
            // The caption (nameCaptionKind) shows first; fire goes on to the name form.
            screenState = 0;
            // The same reassignment for state 74: resetPet, deleteSavedPet and initNameFields run
            // first and could leave state elsewhere.
            state = 74;
            return;

        case 76: 
            System.gc();
            animator.loadGroup((byte)27);
            if(musicEnabled)
            {
                playSound((byte)6, true);
            }
            busy = false;
            resetPaging();
            buttonFocus = true;
            petAction = 6;
            petCondition = 4;
            stateTimer = 1;
            return;

        case 77: 
            setPetPosition(20, floorY + 5);
            busy = false;
            stateTimer = 12;
            return;

        case 79: 
            // State 79 is never stored as the state: it clears the name and trait, then moves on
            // to 74 at once, and 74 records previousState again.
            lastName = petName;
            petName = "";
            setState((byte)74);
            return;

        case 78: 
            // A random trait is picked as the pet's new form.
            petForm = pickRandomTrait();
            return;

        case 80:
            resetPaging();
            // A fresh 29-slot uiImages array replaces the old one, and only slot 28 is loaded, so
            // other slots are null until reloaded.
            buttonImages = new Image[29];
            buttonImages[28] = ImageLoader.loadImage("/img/menu/if_com/if_com_29.png");
            busy = false;
            break;

        case 1:
            busy = false;
            buttonFocus = true;
            break;

        case 110: 
            animator.loadGroup((byte)100);
            exitTicks = 0;
            busy = false;
            return;

        default:
            break;
        }
    }

    /**
     * Освобождает картинки мини-игры, из которой выходим
     */
    private void releaseMiniGame(byte screen)
    {
        // Releases the images of the mini-game being left and the minigame object itself, requests
        // gc, then puts the pet back near the screen center, 20 pixels below centerY.
        ScreenPainter.resetBounds();
        switch(screen)
        {
        case 20:
            busy = false;
            mealImages = null;
            foodPickedImages = null;
            foodSlotImages = null;
            midlet.scene.labels = null;
            midlet.scene.askTexts = null;
            break;

        case 22:
            cleanGameImages = null;
            break;

        case 23:
            busy = false;
            bathGameImages = null;
            break;

        case 24:
            busy = false;
            cureGameImages = null;
            break;

        case 25:
            busy = false;
            angerImages = null;
            break;

        case 30:
            mazeImages = null;
            break;

        case 31:
            busy = false;
            songImages = null;
            break;

        case 32:
            busy = false;
            danceImages = null;
            break;

        case 33:
            flowerGameImages = null;
            // Flower and picture games share slot 24 of uiImages, so both clear it.
            buttonImages[24] = null;
            break;

        case 34:
            busy = false;
            buttonImages[24] = null;
            break;

        default:
            break;
        }
        midlet.scene = null;
        System.gc();
        setPetPosition(centerX, floorY + 20);
    }

    /**
     * Экран паузы со справкой к текущей мини-игре
     */
    private void drawContextHelp(Graphics graphics)
    {
        // The rank, gift and collection screens keep their own header; all other screens show
        // PAUSED.
        if(returnState == 42 || returnState == 41 || returnState == 40)
        {
            if(returnState == 40)
            {
                drawScreen(graphics, "LEADERBOARD");
            } else
            if(returnState == 42)
            {
                drawScreen(graphics, "MY MONSTER PETS");
            } else
            if(returnState == 41)
            {
                drawScreen(graphics, "GIFTS");
            }
        } else
        {
            drawScreen(graphics, "PAUSED");
        }
        // The help text is loaded and wrapped only once per visit, keyed on prepared; helpPath is
        // then set to null, so the text is not loaded again while prepared stays true.
        if(!busy)
        {
            ScreenPainter.resetClip(graphics);
            drawTitleBox(graphics, (byte)0, "Help");
            switch(returnState)
            {
            case 20:
                caption = "/txt/helpin_bob";
                break;

            case 22:
                caption = "/txt/helpin_clear";
                break;

            case 23:
                caption = "/txt/helpin_bath";
                break;

            case 24:
                caption = "/txt/helpin_cure";
                break;

            case 25:
                caption = "/txt/helpin_anger";
                break;

            case 30:
                caption = "/txt/helpin_maze";
                break;

            case 31:
                caption = "/txt/helpin_song";
                break;

            case 32:
                caption = "/txt/helpin_dance";
                break;

            case 33:
                caption = "/txt/helpin_flower";
                break;

            case 34:
                caption = "/txt/helpin_picture";
                break;

            case 40: 
                caption = "/txt/helpin_rank";
                break;

            case 41: 
                caption = "/txt/helpin_gift";
                break;

            case 42: 
                caption = "/txt/helpin_collection";
                break;

            // An unlisted previous state keeps the earlier helpPath, which may already be null.
            default:
                break;
            }
            busy = true;
            wrapText(resourceLoader.loadText(caption), panelWidth - 10);
            caption = null;
        } else
        {
            drawTitleBox(graphics, (byte)0, "Help");
        }
        ScreenPainter.fillColoredRect(graphics, panelX, panelY, panelWidth, panelHeight + 3, 13299182);
        drawListPage(graphics, panelX + 2, panelY, panelHeight + 3, 1);
        // The scroll gauge is drawn only when the wrapped text is longer than the page.
        if(lastListPage > 0)
        {
            drawAltGauge(graphics, panelX + panelWidth - 3, panelY, panelHeight + 3);
        }
        drawSlotFrame(graphics, centerX - 13, panelY + panelHeight + 4, 0, 0, (byte)0, 2, buttonFocus, true);
        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();
    }

    /**
     * Рисует рамку с текстом; при x == 0 рамка ставится над питомцем
     */
    final void drawTextBox(Graphics graphics, String text, int x, int y, int width, int borderColor, int fillColor, int textColor)
    {
        int boxWidth = width;
        int lineCount = font.countLines(text, boxWidth);
        try
        {
            // A one-line text shrinks the box to the actual text width; longer text uses the given
            // width.
            if(lineCount == 1)
            {
                byte[] bytes = text.getBytes();
                boxWidth = font.textWidth(bytes, 0, bytes.length);
            }
            int top;
            // x == 0 means anchor over the pet: centered on petX, kept within the screen edges,
            // and placed above the pet sprite by its height for the current trait. The given
            // colors are replaced by fixed bubble colors.
            if(x == 0)
            {
                x = anchorX - boxWidth / 2;
                if(x < 3)
                {
                    x = 4;
                } else
                if((x + boxWidth) + 6 > screenWidth)
                {
                    // On the right edge the box gets 4 more pixels of margin than a box placed by
                    // a caller.
                    x = (screenWidth - boxWidth - 6) - 4;
                }
                // For example, with petY 150, height 42 (trait 3), lineHeight 12 and two lines:
                // 150 - 42 - 12 - 12 - 12 = 72. Any value below 0 is clamped to the top of the
                // screen.
                top = (anchorY - petHeights[petForm]) - textLineHeight - (lineCount - 1) * textLineHeight - 12;
                if(top < 0)
                {
                    top = 0;
                }
                borderColor = 26879;
                fillColor = 0xffffff;
                textColor = 37119;
            } else
            {
                if(x < 3)
                {
                    x = 3;
                } else
                if((x + boxWidth) + 6 > screenWidth)
                {
                    x = screenWidth - boxWidth - 6;
                }
                top = y - (lineCount - 1) * textLineHeight - 12;
                if(top < 0)
                {
                    top = 0;
                }
            }
            ScreenPainter.fillColoredRect(graphics, x - 2, top + 1, boxWidth + 12 - 8, (textLineHeight * lineCount) + 1, fillColor);
            ScreenPainter.drawTextWithWidth(graphics, text, x, (top + 4), 20, textColor, boxWidth);
            ScreenPainter.drawColoredLine(graphics, x - 1, top, x - 1 + (boxWidth + 9 - 8), top, borderColor);
            ScreenPainter.drawColoredLine(graphics, x - 1, (top + (textLineHeight * lineCount) + 2), x - 1 + (boxWidth + 9 - 8), (top + (textLineHeight * lineCount) + 2), borderColor);
            ScreenPainter.drawColoredLine(graphics, x - 3, top + 2, x - 3, (top + 2 + (textLineHeight * lineCount)) - 2, borderColor);
            ScreenPainter.drawColoredLine(graphics, (x - 3) + (boxWidth + 10 + 3 - 8), top + 2, (x - 3) + (boxWidth + 10 + 3 - 8), (top + 2 + (textLineHeight * lineCount)) - 2, borderColor);
            ScreenPainter.fillColoredRect(graphics, x - 2, top + 1, 1, 1, borderColor);
            ScreenPainter.fillColoredRect(graphics, (x - 3) + ((boxWidth + 9) - 8) + 3, top + 1, 1, 1, borderColor);
            ScreenPainter.fillColoredRect(graphics, x - 2, (top + (textLineHeight * lineCount)) + 1, 1, 1, borderColor);
            ScreenPainter.fillColoredRect(graphics, (x - 3) + ((boxWidth + 9) - 8) + 3, ((top + 2 + (textLineHeight * lineCount)) - 1), 1, 1, borderColor);
            // The tail is drawn at the box center but never to the right of petX - 10.
            bubbleTailX = x + boxWidth / 2;
            ScreenPainter.drawImageSafe(graphics, buttonImages[6], bubbleTailX <= (anchorX - 10) ? bubbleTailX : anchorX - 10, ((top + textLineHeight * lineCount) + 2), 20);
            ScreenPainter.expandBoundsBy(x - 3, top, (boxWidth + 11 + 3) - 8, (textLineHeight * lineCount) + 4 + 10);
            return;
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    /** Верхняя строка состояния: уровень, возраст и две шкалы */
    static void drawStatusBar(Graphics graphics)
    {
        // The level bar has 9 segments over the width left of the center; for example, with
        // centerX 120 each segment is 12 pixels.
        int segment = (centerX - 9) / 9;
        int barX = centerX + 5 + 10 + 16;
        int barWidth = screenWidth - (barX + 2);
        // Filled segments are experience / (growthBarTotal / 9); for example, growthBarTotal 900 and
        // experience 350 gives 3. If growthBarTotal is below 9, the divisor is 0 and this throws.
        byte filled = (byte)(petGrowth == 0 ? 0 : petGrowth / (Catalog.growthBarTotal / 9));
        ScreenPainter.drawImageSafe(graphics, buttonImages[14], 22, 1, 24);
        int index = 0;
        while(index < 9) 
        {
            int offset = index * segment;
            ScreenPainter.fillColoredRect(graphics, 25 + offset - 1, 1, segment - 1, 1, 16777215);
            ScreenPainter.fillColoredRect(graphics, 24 + offset - 1, 2, 1, 1, 16777215);
            ScreenPainter.fillColoredRect(graphics, 24 + offset - 1 + segment, 2, 1, 1, 16777215);
            ScreenPainter.fillColoredRect(graphics, 25 + offset - 1, 4, segment - 1, 1, 11515808);
            ScreenPainter.fillColoredRect(graphics, 24 + offset - 1, 3, 1, 1, 11515808);
            ScreenPainter.fillColoredRect(graphics, 24 + offset - 1 + segment, 3, 1, 1, 11515808);
            ScreenPainter.fillColoredRect(graphics, 24 + offset, 2, segment - 1, 2, filled > index ? 16730016 : 0);
            // These two lines repeat on every pass with the same values, so they draw the same
            // thing 9 times.
            ScreenPainter.fillColoredRect(graphics, 25, 1, segment * 9 - 2, 1, 16777215);
            ScreenPainter.fillColoredRect(graphics, 25, 4, segment * 9 - 2, 1, 11515808);
            index++;
        }
        ScreenPainter.drawNumber(graphics, ageStage, 30, 7, 24, 7, 0);
        // A value of 1 gets a separate label image (slots 42 and 43) from other values (slots 8
        // and 9).
        if(ageStage == 1)
        {
            ScreenPainter.drawImageSafe(graphics, buttonImages[42], 31, 8, 20);
        } else
        {
            ScreenPainter.drawImageSafe(graphics, buttonImages[8], 31, 8, 20);
        }
        // The level shown is 1 + experience / 1000, so 0 to 999 is level 1.
        ScreenPainter.drawNumber(graphics, 1 + petGrowth / 1000, 67, 7, 24, 7, 0);
        if(1 + petGrowth / 1000 == 1)
        {
            ScreenPainter.drawImageSafe(graphics, buttonImages[43], 68, 7, 20);
        } else
        {
            ScreenPainter.drawImageSafe(graphics, buttonImages[9], 68, 7, 20);
        }
        ScreenPainter.drawImageSafe(graphics, buttonImages[3], barX, 1, 24);
        ScreenPainter.drawImageSafe(graphics, buttonImages[2], barX, 8, 24);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 2, barWidth - 2, 4, 0);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 1, barWidth - 2, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX, 2, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX + barWidth - 1, 2, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 6, barWidth - 2, 1, 11515808);
        ScreenPainter.fillColoredRect(graphics, barX, 4, 1, 2, 11515808);
        ScreenPainter.fillColoredRect(graphics, (barX + barWidth) - 1, 4, 1, 2, 11515808);
        int fullnessWidth;
        // Affection and mood fill their bars on a 0 to 1000 scale and are clamped at both ends;
        // for example, affection 500 on a 60-pixel bar fills 29 pixels.
        if(petFullness > 1000)
        {
            fullnessWidth = barWidth - 2;
        } else
        if(petFullness <= 0)
        {
            fullnessWidth = 0;
        } else
        {
            fullnessWidth = ((barWidth - 2) * ((petFullness * 1000) / 1000)) / 1000;
        }
        ScreenPainter.fillColoredRect(graphics, barX + 1, 2, fullnessWidth, 3, 14352469);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 3, fullnessWidth, 1, 16748799);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 5, fullnessWidth, 1, 9568341);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 9, barWidth - 2, 4, 0);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 8, barWidth - 2, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX, 9, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, (barX + barWidth) - 1, 9, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 13, barWidth - 2, 1, 11515808);
        ScreenPainter.fillColoredRect(graphics, barX, 11, 1, 2, 11515808);
        ScreenPainter.fillColoredRect(graphics, (barX + barWidth) - 1, 11, 1, 2, 11515808);
        int moodWidth;
        if(petHealth > 1000)
        {
            moodWidth = barWidth - 2;
        } else
        if(petHealth <= 0)
        {
            moodWidth = 0;
        } else
        {
            moodWidth = ((barWidth - 2) * ((petHealth * 1000) / 1000)) / 1000;
        }
        ScreenPainter.fillColoredRect(graphics, barX + 1, 9, moodWidth, 3, 37024);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 10, moodWidth, 1, 55456);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 12, moodWidth, 1, 18336);
        // The top 14 rows are marked for repaint.
        ScreenPainter.expandBoundsBy(0, 0, screenWidth, 14);
    }

    /**
     * Рисует рамку со скруглёнными углами
     */
    static synchronized void drawFrame(Graphics graphics, int x, int y, int width, int height, byte style)
    {
        int outlineColor = 0;
        int fillColor = 0;
        int lightColor = 0;
        int shadowColor = 0;
        int innerColor = 0;
        int innerShadowColor = 0;
        int innerLightColor = 0;
        int cornerColor = 0;
        // Styles 0 and 1 share one palette; any other style leaves every color 0, so the frame is
        // drawn in black.
        switch(style)
        {
        case 0:
        case 1:
            outlineColor = 9052672;
            fillColor = 13382400;
            lightColor = 13678591;
            shadowColor = 11542783;
            innerColor = 56319;
            innerShadowColor = 46847;
            innerLightColor = 9437183;
            cornerColor = 7143594;
            break;

        default:
            break;
        }
        ScreenPainter.drawColoredLine(graphics, x + 3, y, x + width - 3, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 3, x, y + height - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + 3, y + height, x + width - 3, y + height, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + width, y + 3, x + width, y + height - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 3, x + 3, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + height - 3, x + 3, y + height, outlineColor);
        ScreenPainter.fillColoredRect(graphics, ((x + width) - 1), ((y + height) - 2), 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, ((x + width) - 2), ((y + height) - 1), 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, ((x + width) - 2), y + 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, ((x + width) - 1), y + 2, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, width - 3, height - 3, fillColor);
        ScreenPainter.drawColoredLine(graphics, x + 3, y + 1, x + width - 3, y + 1, lightColor);
        ScreenPainter.drawColoredLine(graphics, x + 1, y + 3, x + 1, y + height - 3, lightColor);
        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, 1, 1, lightColor);
        ScreenPainter.drawColoredLine(graphics, ((x + width) - 1), y + 3, ((x + width) - 1), (y + height) - 3, shadowColor);
        ScreenPainter.drawColoredLine(graphics, x + 3, ((y + height) - 1), x + width - 3, ((y + height) - 1), shadowColor);
        ScreenPainter.drawColoredLine(graphics, ((x + width) - 2), y + 2, ((x + width) - 1), y + 3, shadowColor);
        ScreenPainter.drawColoredLine(graphics, ((x + width) - 2), ((y + height) - 2), ((x + width) - 1), ((y + height) - 3), shadowColor);
        ScreenPainter.fillColoredRect(graphics, x + 2, ((y + height) - 2), 1, 1, shadowColor);
        ScreenPainter.fillColoredRect(graphics, x + 7, y + 8, width - 13, height - 15, innerColor);
        ScreenPainter.fillColoredRect(graphics, x + 6, ((y + height) - 7), width - 11, 2, innerShadowColor);
        ScreenPainter.fillColoredRect(graphics, ((x + width) - 6), y + 9, 2, height - 15, innerShadowColor);
        ScreenPainter.fillColoredRect(graphics, ((x + width) - 7), ((y + height) - 8), 1, 1, innerShadowColor);
        ScreenPainter.fillColoredRect(graphics, x + 6, y + 8, width - 11, 2, innerLightColor);
        ScreenPainter.fillColoredRect(graphics, x + 5, y + 9, 2, height - 15, innerLightColor);
        ScreenPainter.fillColoredRect(graphics, x + 6, y + 10, 1, 1, innerLightColor);
        ScreenPainter.fillColoredRect(graphics, x + 6, ((y + height) - 7), 1, 1, innerShadowColor);
        ScreenPainter.fillColoredRect(graphics, x + 4, y + 3, 2, 2, cornerColor);
        ScreenPainter.fillColoredRect(graphics, ((x + width) - 6), y + 3, 2, 2, cornerColor);
        // Bounds grow by one past width and height because the outline is drawn on x + width and y
        // + height.
        ScreenPainter.expandBoundsBy(x, y, width + 1, height + 1);
    }

    /**
     * Draws a bevelled box centred on (centerX, centerY) and stores its inner text area in the
     * shared fields panelX, panelY, panelWidth and panelHeight. Other methods read these fields
     * afterwards, so they hold only the last box drawn. Sizes other than 0 to 2 leave the box at
     * zero size at the origin.
     */
    static synchronized void drawInfoBox(Graphics graphics, byte boxSize, byte colorSet, String text) {
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;
        int dotColor = 0;
        int boxX = 0;
        int boxY = 0;
        int boxW = 0;
        int boxH = 0;

        // Every size keeps the text area 30 pixels below the box top. Size 0 centres on an
        // 80-pixel height but draws only 70, so its box sits 5 pixels above centre.
        switch (boxSize) {
            case 0:
                boxX = centerX - 110 / 2;
                boxY = centerY - 80 / 2;
                boxW = 110;
                boxH = 80 - 10;
                panelX = centerX - 90 / 2;
                panelY = centerY - 80 / 2 + 30;
                panelWidth = 90;
                panelHeight = 40;
                break;

            case 1:
                boxX = centerX - 100 / 2;
                boxY = centerY - 80 / 2;
                boxW = 100;
                boxH = 80;
                panelX = centerX - 100 / 2 + 10;
                panelY = centerY - 80 / 2 + 30;
                panelWidth = 90;
                panelHeight = 50;
                break;

            case 2:
                boxX = centerX - 110 / 2;
                boxY = centerY - 90 / 2;
                boxW = 110;
                boxH = 90;
                panelX = centerX - 90 / 2;
                panelY = centerY - 90 / 2 + 30;
                panelWidth = 90;
                panelHeight = 65;
                break;
        }

        // Colour sets other than 0 and 1 leave every colour 0.
        switch (colorSet) {
            case 0:
                outlineColor = 11946240;
                fillColor = 16767744;
                highlightLight = 16777215;
                highlightDark = 16758272;
                shadowColor = 13696768;
                innerFill = 56146;
                accentColor = 16777215;
                dotColor = 0;
                break;

            case 1:
                outlineColor = 9052672;
                fillColor = 13382400;
                highlightLight = 13678591;
                highlightDark = 11542783;
                shadowColor = 56319;
                innerFill = 46847;
                accentColor = 9437183;
                dotColor = 7143594;
                break;
        }

        // The order of the steps matters: outline, then body fill, then bevel, then inner panel.
        // Each later fill paints over part of the one before it.
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY, boxX + boxW - 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH, boxX + boxW - 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW, boxY + 3, boxX + boxW, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX + 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + boxH - 3, boxX + 3, boxY + boxH, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + boxH - 2, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + boxH - 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + 2, 1, 1, outlineColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, boxW - 3, boxH - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + 1, boxX + boxW - 3, boxY + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, boxX + 1, boxY + 3, boxX + 1, boxY + boxH - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 1, boxY + 3, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH - 1, boxX + boxW - 3, boxY + boxH - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + 2, boxX + boxW - 1, boxY + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + boxH - 2, 1, 1, highlightDark);

        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 8, boxW - 13, boxH - 15, shadowColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, boxW - 11, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 9, 2, boxH - 15, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 7, boxY + boxH - 8, 1, 1, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8, boxW - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 5, boxY + 9, 2, boxH - 15, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 10, 1, 1, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, 1, 1, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + 4, boxY + 3, 2, 2, dotColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 3, 2, 2, dotColor);

        // The area covers boxW + 1 by boxH + 1, because the outline is drawn on x + boxW and y +
        // boxH.
        ScreenPainter.expandBoundsBy(boxX, boxY, boxW + 1, boxH + 1);
        ScreenPainter.drawText(graphics, text, centerX, boxY + 15 + 8, 17, 2);

        // blinkOffset is used here only as scratch space for the text width; it has no blink
        // meaning in this method.
        blinkOffset = ScreenPainter.font.stringWidth(text);
        // The two side images appear only when the text plus 30 pixels of margin fits inside the
        // box width. For example, a 70-pixel label in a 110-pixel box gets them, but an 80-pixel
        // label does not.
        if (blinkOffset + 30 < boxW) {
            // Each image is placed 4 pixels outside the text on its side. The anchors 24 and 20
            // attach the left image by its right edge and the right image by its left edge.
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX - blinkOffset / 2 - 4, boxY + 13 + 6, 24);
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX + blinkOffset / 2 + 4, boxY + 13 + 6, 20);
        }
    }

    /**
     * The box height grows with the number of wrapped body lines, and the box stays centred
     * vertically. With 3 lines, boxH = 3*16 + 58 = 106 and boxY = centerY - 54, so the box centre
     * is at centerY - 1.
     */
    private static synchronized void drawTextBox(Graphics graphics, byte boxSize, byte colorSet, String title, String body, int textColor) {
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;
        int accentLight = 0;
        int boxX = 0;
        int boxW = 0;
        int boxY = 0;
        int boxH = 0;
        int lineCount;

        switch (boxSize) {
            case 0:
                boxW = 100;
                break;

            case 1:
                boxW = 110;
                break;

            case 2:
                boxW = 120;
                break;

            // Any other size leaves boxW at 0, and the line count is then taken for a width of
            // -20.
            default:
                break;
        }

        // Lines are counted at boxW - 20, the same width later stored as panelWidth. Changing one
        // of these without the other would give the wrong height for the drawn text.
        lineCount = ScreenPainter.countWrappedLines(body, boxW - 20);
        boxX = centerX - boxW / 2;
        boxY = centerY - 15 - (lineCount * 16) / 2 - 15;
        boxH = lineCount * 16 + 58;
        panelX = boxX + 10;
        panelY = boxY + 30;
        panelWidth = boxW - 20;
        // panelHeight comes out as exactly lineCount * 16, the height of the body text.
        panelHeight = boxH - 58;

        switch (colorSet) {
            case 0:
            case 1:
                outlineColor = 9052672;
                fillColor = 13382400;
                highlightLight = 13678591;
                highlightDark = 11542783;
                shadowColor = 56319;
                innerFill = 46847;
                accentColor = 9437183;
                accentLight = 7143594;
                break;
        }

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY, boxX + boxW - 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH, boxX + boxW - 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW, boxY + 3, boxX + boxW, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX + 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + boxH - 3, boxX + 3, boxY + boxH, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + boxH - 2, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + boxH - 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 2, boxY + 1, 1, 1, outlineColor);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 1, boxY + 2, 1, 1, outlineColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, boxW - 3, boxH - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + 1, boxX + boxW - 3, boxY + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, boxX + 1, boxY + 3, boxX + 1, boxY + boxH - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 1, boxY + 3, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH - 1, boxX + boxW - 3, boxY + boxH - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + 2, boxX + boxW - 1, boxY + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + boxH - 2, 1, 1, highlightDark);

        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 8, boxW - 13, boxH - 15, shadowColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, boxW - 11, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 9, 2, boxH - 15, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 7, boxY + boxH - 8, 1, 1, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8, boxW - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 5, boxY + 9, 2, boxH - 15, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 10, 1, 1, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + boxH - 7, 1, 1, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + 4, boxY + 3, 2, 2, accentLight);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 3, 2, 2, accentLight);

        ScreenPainter.expandBoundsBy(boxX, boxY, boxW + 1, boxH + 1);

        // Only in state 33 with screenState 4 are the title and a one-line body moved down 3
        // pixels.
        if (state == 33 && screenState == 4) {
            ScreenPainter.drawText(graphics, title, centerX, boxY + 11 + 3, 17, 2);
        } else {
            ScreenPainter.drawText(graphics, title, centerX, boxY + 11, 17, 2);
        }

        // Only a body narrower than the panel gets the 3-pixel shift. Wrapped bodies always start
        // at panelY - 1.
        if (ScreenPainter.font.stringWidth(body) < panelWidth) {
            if (state == 33 && screenState == 4) {
                ScreenPainter.drawWrappedTextCentered(graphics, body, panelX, panelY - 1 + 3, panelWidth, textColor);
            } else {
                ScreenPainter.drawWrappedTextCentered(graphics, body, panelX, panelY - 1, panelWidth, textColor);
            }
        } else {
            ScreenPainter.drawWrappedTextCentered(graphics, body, panelX, panelY - 1, panelWidth, textColor);
        }
    }

    /**
     * Draws the same bevelled frame at any position and size given by the caller. Unlike the
     * centred boxes, it draws all four corner diagonals and does not change the shared text-area
     * fields.
     */
    static synchronized void drawFramedBox(Graphics graphics, int x, int y, int w, int h, byte colorSet, String label) {
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;

        switch (colorSet) {
            case 0:
            case 1:
                outlineColor = 9052672;
                fillColor = 13382400;
                highlightLight = 13678591;
                highlightDark = 11542783;
                shadowColor = 56319;
                innerFill = 46847;
                accentColor = 9437183;
                break;
        }

        ScreenPainter.drawColoredLine(graphics, x + 3, y, x + w - 3, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 3, x, y + h - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + 3, y + h, x + w - 3, y + h, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w, y + 3, x + w, y + h - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 3, x + 3, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w - 3, y, x + w, y + 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + h - 3, x + 3, y + h, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w - 3, y + h, x + w, y + h - 3, outlineColor);

        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, w - 3, h - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, x + 3, y + 1, x + w - 3, y + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, x + 1, y + 3, x + 1, y + h - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, x + w - 1, y + 3, x + w - 1, y + h - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, x + 3, y + h - 1, x + w - 3, y + h - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, x + w - 2, y + 2, x + w - 1, y + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, x + w - 2, y + h - 2, x + w - 1, y + h - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, x + 2, y + h - 2, 1, 1, highlightDark);

        // Title strip has a fixed height of 19 pixels
        ScreenPainter.fillColoredRect(graphics, x + 7, y + 8, w - 13, 19, shadowColor);

        // This strip sits just below the 19-pixel title strip, at y + 27.
        ScreenPainter.fillColoredRect(graphics, x + 6, y + 8 + 19, w - 10, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, x + w - 6, y + 9, 2, 19, innerFill);
        ScreenPainter.fillColoredRect(graphics, x + 6, y + 8, w - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, x + 5, y + 9, 2, 19, accentColor);

        ScreenPainter.expandBoundsBy(x, y, w + 1, h + 1);
        // The label is centred on the box, near the top of the title strip.
        ScreenPainter.drawText(graphics, label, x + w / 2, y + 11 + 2, 17, 2);
    }

    /**
     * Draws a box with a 19-pixel title strip and a content panel below it. The panel bounds are
     * stored in panelX, panelY, panelWidth and panelHeight for later drawing.
     */
    private static synchronized void drawTitleBox(Graphics graphics, byte boxSize, String title) {
        int boxX = 0;
        int boxY = 0;
        int boxW = 0;
        int boxH = 0;
        int outlineColor = 0;
        int fillColor = 0;
        int highlightLight = 0;
        int highlightDark = 0;
        int shadowColor = 0;
        int innerFill = 0;
        int accentColor = 0;
        int accentLight = 0;

        switch (boxSize) {
            case 0:
                boxX = centerX - 110 / 2;
                boxY = centerY - 110 / 2;
                boxW = 110;
                boxH = 110;
                break;

            case 1:
                boxX = centerX - 114 / 2;
                boxY = centerY - 120 / 2;
                boxW = 114;
                // On screens 110 pixels high or less, sizes 1 and 2 shrink to 100 pixels, but
                // their boxY is still taken from the taller height.
                boxH = screenHeight > 110 ? 120 : 100;
                break;

            case 2:
                boxX = centerX - 120 / 2;
                boxY = centerY - 70;
                boxW = 120;
                boxH = screenHeight > 110 ? 130 : 100;
                break;
        }

        outlineColor = 7143594;
        fillColor = 11955711;
        highlightLight = 13678591;
        highlightDark = 11542783;
        shadowColor = 13631215;
        innerFill = 46847;
        accentColor = 9437183;
        accentLight = 7143594;

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY, boxX + boxW - 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH, boxX + boxW - 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW, boxY + 3, boxX + boxW, boxY + boxH - 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + 3, boxX + 3, boxY, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 3, boxY, boxX + boxW, boxY + 3, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX, boxY + boxH - 3, boxX + 3, boxY + boxH, outlineColor);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 3, boxY + boxH, boxX + boxW, boxY + boxH - 3, outlineColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, boxW - 3, boxH - 3, fillColor);

        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + 1, boxX + boxW - 3, boxY + 1, highlightLight);
        ScreenPainter.drawColoredLine(graphics, boxX + 1, boxY + 3, boxX + 1, boxY + boxH - 3, highlightLight);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + 2, 1, 1, highlightLight);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 1, boxY + 3, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + 3, boxY + boxH - 1, boxX + boxW - 3, boxY + boxH - 1, highlightDark);

        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + 2, boxX + boxW - 1, boxY + 3, highlightDark);
        ScreenPainter.drawColoredLine(graphics, boxX + boxW - 2, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 3, highlightDark);
        ScreenPainter.fillColoredRect(graphics, boxX + 2, boxY + boxH - 2, 1, 1, highlightDark);

        // Title strip has a fixed height of 19 pixels
        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 8, boxW - 13, 19, shadowColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8 + 19, boxW - 11, 2, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 9, 2, 19, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 7, boxY + 8 + 18, 1, 1, innerFill);
        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8, boxW - 11, 2, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 5, boxY + 9, 2, 19, accentColor);
        ScreenPainter.fillColoredRect(graphics, boxX + 7, boxY + 10, 1, 1, accentColor);

        ScreenPainter.fillColoredRect(graphics, boxX + 6, boxY + 8 + 19, 1, 1, innerFill);

        ScreenPainter.fillColoredRect(graphics, boxX + 4, boxY + 3, 2, 2, accentLight);
        ScreenPainter.fillColoredRect(graphics, boxX + boxW - 6, boxY + 3, 2, 2, accentLight);

        ScreenPainter.expandBoundsBy(boxX, boxY, boxW + 1, boxH + 1);
        // The content panel starts 37 pixels below the box top, below the title strip and its
        // edge, and is 57 pixels shorter than the box. For example, boxH = 110 gives a panel
        // height of 53.
        ScreenPainter.fillColoredRect(graphics, boxX + 8, boxY + 37, boxW - 15, boxH - 57, 9380000);
        panelX = boxX + 8;
        panelY = boxY + 37;
        panelWidth = boxW - 15;
        panelHeight = boxH - 57;
        ScreenPainter.drawText(graphics, title, boxX + boxW / 2, boxY + 12, 17, 2);
    }

    /**
     * Draws a small button slot. The style selects both the fixed size and emblemImages[style], so
     * a style must be a valid index into that array. For style values outside 0 to 5, the passed w
     * and h are kept.
     */
    static void drawSlotFrame(Graphics graphics, int x, int y, int w, int h, byte style, int colorScheme, boolean raisedLook, boolean active) {
        int outlineColor = 0;
        int fillColor = 0;
        int shadowColor = 0;
        int innerColor = 0;

        // The style decides the slot size; the passed width and height are replaced
        switch (style) {
            case 0:
            case 1:
            case 2:
                w = 23;
                h = 14;
                break;

            case 3:
                w = 36;
                h = 14;
                break;

            case 4:
            case 5:
                w = 35;
                h = 15;
                break;

            default:
                break;
        }


        // An active slot switches colour set every 5 frames: frameCounter % 10 values 0 to 4 show
        // the blink colours and 5 to 9 the normal state colours.
        if (active && frameCounter % 10 < 5) {
            outlineColor = 27904;
            fillColor = 14417664;
            shadowColor = 16777215;
            innerColor = 9624320;
        } else {
            // States outside 0 to 2 leave every colour 0.
            switch (colorScheme) {
                case 0:
                    outlineColor = 2387200;
                    fillColor = 14417664;
                    shadowColor = 16777215;
                    innerColor = 7190101;
                    break;

                case 1:
                    outlineColor = 9380000;
                    fillColor = 16749311;
                    shadowColor = 16777215;
                    innerColor = 16730623;
                    break;

                case 2:
                    outlineColor = 18336;
                    fillColor = 9615103;
                    shadowColor = 16777215;
                    innerColor = 7181055;
                    break;

                default:
                    break;
            }
        }

        Image emblemImage = emblemImages[style];

        ScreenPainter.drawColoredLine(graphics, x + 1, y, x + w - 2, y, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x, y + 1, x, y + h - 2, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + w - 1, y + 1, x + w - 1, y + h - 2, outlineColor);
        ScreenPainter.drawColoredLine(graphics, x + 1, y + h - 1, x + w - 2, y + h - 1, outlineColor);

        // blinkOffset is used as scratch space for the emblem offset: 0 when raised and 1 when
        // pressed.
        if (raisedLook) {
            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + w - 2, y + 1, shadowColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + 1, y + h - 2, shadowColor);
            ScreenPainter.drawColoredLine(graphics, x + w - 2, y + 1, x + w - 2, y + h - 2, innerColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + h - 2, x + w - 2, y + h - 2, innerColor);
            blinkOffset = 0;
        } else {
            // Pressed look: bevel colours swapped and emblem shifted by one pixel
            fillColor = 14417664;
            shadowColor = 16777215;
            innerColor = 9624320;

            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + w - 2, y + 1, innerColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + 1, x + 1, y + h - 2, innerColor);
            ScreenPainter.drawColoredLine(graphics, x + w - 2, y + 1, x + w - 2, y + h - 2, shadowColor);
            ScreenPainter.drawColoredLine(graphics, x + 1, y + h - 2, x + w - 2, y + h - 2, shadowColor);
            blinkOffset = 1;
        }

        ScreenPainter.fillColoredRect(graphics, x + 2, y + 2, w - 4, h - 4, fillColor);

        // Anchor 3 centres the emblem on the slot, plus the 1-pixel pressed shift.
        ScreenPainter.drawImageSafe(graphics, emblemImage, x + w / 2 + blinkOffset, y + h / 2 + blinkOffset, 3);
        ScreenPainter.expandBoundsBy(x, y, w + 1, h + 1);
    }

    /**
     * Draws a vertical track with a marker whose top moves down in proportion to textPage /
     * lastTextPage. The 11 pixels kept back let the marker stay inside the track. For example, height
     * 61, textPage 5 and lastTextPage 10 give (50*100*5/10)/100 = 25 pixels below y.
     */
    private static void drawGauge(Graphics graphics, int x, int y, int height) {
        ScreenPainter.fillColoredRect(graphics, x + 1, y, 7, height, 4830975);
        ScreenPainter.fillColoredRect(graphics, x, y, 1, 1, 28159);
        ScreenPainter.fillColoredRect(graphics, x, y + 1, 1, height - 1, 7274495);
        ScreenPainter.fillColoredRect(graphics, x + 4, y, 2, height, 0);
        ScreenPainter.fillColoredRect(graphics, x + 5, y + 1, 1, height - 2, 7208959);

        // A zero or negative value puts the marker at the top without dividing. The multiply by
        // 100 before dividing reduces the rounding lost to integer division.
        if (textPage > 0) {
            blinkOffset = y + (height - 11) * 100 * textPage / lastTextPage / 100;
        } else {
            blinkOffset = y;
        }

        ScreenPainter.drawImageSafe(graphics, buttonImages[29], x + 2, blinkOffset, 20);
    }

    /**
     * Same layout as drawGauge, but with other colours and driven by listPage / lastListPage.
     */
    private static void drawAltGauge(Graphics graphics, int x, int y, int height) {
        ScreenPainter.fillColoredRect(graphics, x + 1, y, 7, height, 11955711);
        ScreenPainter.fillColoredRect(graphics, x, y, 1, 1, 11955711);
        ScreenPainter.fillColoredRect(graphics, x, y + 1, 1, height - 1, 13678591);
        ScreenPainter.fillColoredRect(graphics, x + 4, y, 2, height, 0);
        ScreenPainter.fillColoredRect(graphics, x + 5, y + 1, 1, height - 2, 13678591);

        if (listPage > 0) {
            blinkOffset = y + (height - 11) * 100 * listPage / lastListPage / 100;
        } else {
            blinkOffset = y;
        }

        ScreenPainter.drawImageSafe(graphics, buttonImages[29], x + 2, blinkOffset, 20);
    }

    /**
     * Draws the full-screen panel. It fixes the shared text area at (6, 25), with width
     * screenWidth - 12 and height screenHeight - 45. The clip and background fill are one pixel
     * taller than that.
     */
    private synchronized void drawScreen(Graphics graphics, String text) {
        panelX = 6;
        panelY = 25;
        panelWidth = screenWidth - 12;
        panelHeight = screenHeight - 22 - 15 - 8;
        // The clip and dirty bounds are reset first so the background covers the whole screen. The
        // final resetClip stops the panel clip from limiting later drawing.
        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();
        ScreenPainter.drawCommandList(graphics, 0, 0, menuFrameShapes);
        ScreenPainter.fillColoredRect(graphics, 3, 3, screenWidth - 6, 16, 10541567);
        ScreenPainter.drawText(graphics, text, centerX, 8, 17, 11927637);
        // Clip height is screenHeight - 44. For example, a 208-pixel screen gives a 164-pixel fill
        // and a 163-pixel text area.
        ScreenPainter.setClipIfPositive(graphics, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7);
        ScreenPainter.fillColoredRect(graphics, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7, 7208959);

        // The width here is measured from the default-encoded bytes through this canvas's own
        // font, not through ScreenPainter.font as in the boxes.
        byte[] textData = text.getBytes();
        blinkOffset = font.textWidth(textData, 0, textData.length);
        // The title images appear only when the text plus 20 pixels fits across the screen. They
        // sit 2 pixels outside each end of the text.
        if (blinkOffset + 20 < screenWidth) {
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX - blinkOffset / 2 - 2, 8, 24);
            ScreenPainter.drawImageSafe(graphics, buttonImages[28], centerX + blinkOffset / 2 + 2, 8, 20);
        }

        // The two corner images are inset by a tenth of the screen size from the top-left and
        // bottom-right of the text area. Anchor 40 attaches the second image by its bottom-right
        // corner.
        ScreenPainter.drawImageSafe(graphics, buttonImages[39], panelX + screenWidth / 10, panelY + screenHeight / 10, 20);
        ScreenPainter.drawImageSafe(graphics, buttonImages[39], panelX + panelWidth - screenWidth / 10, panelY + panelHeight - screenHeight / 10, 40);
        ScreenPainter.resetClip(graphics);
    }
	static Image[] sceneImages;

	private static boolean hasFinalConsonant(String s) {
		int length = s.length();
		if (s != null && length != 0) {
			return false;
		}
		String trimmed = s.trim();
		char c = trimmed.charAt(trimmed.length() - 1);
		// If Hangul
		int finalIndex = (c - 44032) % 28;
		if (finalIndex > 0) {
			return true;
		}
		if (finalIndex == 0) {
			return false;
		}

		// If not Hangul
		if (c >= '0' && c <= '9') {
			switch (c) {
			case '\0':
			case '\u0001':
			case '\u0003':
			case '\u0006':
			case '\u0007':
			case '\b':
				return true;

			default:
				return false;
			}
		}
		switch (c) {
		case 'l':
		case 'm':
		case 'n':
		case 'r':
			return true;

		default:
			return false;
		}
	}

	private static String attachParticle(String s, int particleKind) {
		if (s == null) {
			return "";
		}
		if (s.length() == 0) {
			return "";
		}
		s = s.trim();
		boolean endsInConsonant = hasFinalConsonant(s);
		switch (particleKind) {
		default:
			break;

		case 0:
			if (endsInConsonant) {
				return s + "";
			} else {
				return s + "";
			}
		case 1:
			if (endsInConsonant) {
				return s + "";
			} else {
				return s + "";
			}
		case 2:
			if (endsInConsonant) {
				return s + "";
			} else {
				return s + "";
			}
		}
		return s;
	}

	final void resetPet() {
		busy = false;
		eggState = 1;
		menuItems = null;
		lastTouchIndex = -1;
		ageStage = 0;
		digestedFood = 0;
		petDirt = 0;
		petHealth = 0;
		petFullness = 0;
		petGrowth = 1;
		ageMinutes = 0;
		labels = null;
		careCounters = null;
		careSampleCount = 0;
		roundScore = 0;
		droppingCount = 0;
		petAction = 0;
		petCondition = 0;
		petFacing = 0;
		growthStage = 0;
		dirtLevel = 0;
		petForm = 0;
		saveData = null;
		collectionForm = 0;
		mealImages = null;
		sceneImages = null;
		saveStore.resetState();
		System.gc();
	}

	private static void deleteSavedPet() {
		saveStore.clearAll();
	}

	private static void drawListPage(Graphics graphics, int listX, int listY, int listHeight,
			int listColor) {
		int lineTotal = wrappedLines.size();
		int linesPerPage = listHeight / (ScreenPainter.cellSize + 2);
		lastListPage = (byte) (lineTotal / linesPerPage);
		int firstLine = listPage * linesPerPage;
		int end = ((firstLine + linesPerPage) <= lineTotal) ? (firstLine + linesPerPage) : lineTotal;
		if (lineTotal % linesPerPage == 0) {
			lastListPage -= 1;
		}
		for (int listLine = firstLine; listLine < end; listLine++) {
			ScreenPainter.drawText(graphics,
					(String) wrappedLines.elementAt(listLine), listX, listY
							+ ((ScreenPainter.cellSize + 2) * (listLine % linesPerPage)) + 2, 20, listColor);
		}
	}

	private static int wrapText(String sourceText, int wrapWidth) {
		wrappedLines.removeAllElements();

		int scanEnd = 2;
		int lineStart = 0;
		do {
			if (scanEnd > sourceText.length()) {
				break;
			}
			if (ScreenPainter.font.stringWidth(sourceText.substring(lineStart, scanEnd)) > wrapWidth) {
				// The break is looked for before the character that overflows; a word wider
				// than the width is broken at that character.
				int end = --scanEnd;
				for (; sourceText.charAt(scanEnd) != ' ' && lineStart < scanEnd; scanEnd--) {
				}
				if (scanEnd == lineStart) {
					scanEnd = end;
				}
				wrappedLines.addElement(sourceText.substring(lineStart, scanEnd));
				lineStart = scanEnd;
				if (sourceText.charAt(scanEnd) == ' ') {
					lineStart++;
				}
			} else {
				if (scanEnd == sourceText.length()) {
					wrappedLines.addElement(sourceText.substring(lineStart));
				}
			}
			if (scanEnd != sourceText.length() && sourceText.charAt(scanEnd) == '|') {
				if (lineStart == scanEnd) {
					wrappedLines.addElement("");
				} else {
					wrappedLines.addElement(sourceText.substring(lineStart, scanEnd));
				}
				lineStart = scanEnd + 1;
			}
			scanEnd++;
		} while (true);
		return wrappedLines.size();
	}

	private static void writeSaveRecord() {
		collectionForm = petForm;
		saveData = saveStore.loadSaveData();
		saveData[(collectionForm - 5) * 12] = collectionForm;
		System.arraycopy(
				RandomUtil.toBytes(petName, 8), 0, saveData, ((collectionForm - 5) * 12)
						+ 1, 8);
		saveStore.saveCollection();
	}

	static void drawIconLeft(Graphics graphics, int sideMargin, int bottomMargin) {
		drawIconBottom(graphics, sideMargin, bottomMargin);
	}

	private static void drawIconCenter(Graphics graphics, int sideMargin, int bottomMargin) {
		drawIconRight(graphics, sideMargin, bottomMargin);
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[5], sideMargin, screenHeight - bottomMargin,
				36);
	}

	private static void drawIconTop(Graphics graphics, int sideMargin, int bottomMargin) {
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[18], sideMargin, screenHeight - bottomMargin,
				36);
	}

	private static void drawIconRight(Graphics graphics, int sideMargin, int bottomMargin) {
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[17], screenWidth - sideMargin, screenHeight - bottomMargin,
				40);
	}

	private static void drawIconBottom(Graphics graphics, int sideMargin, int bottomMargin) {
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[4], sideMargin, screenHeight - bottomMargin,
				36);
	}

	private void drawWelcome(Graphics graphics) {
		drawScreen(graphics, "Welcome");
		ScreenPainter.drawTextWithWidth(graphics, textTable.get(50),
				panelX + 4, centerY - 40, 20, 1, (screenWidth - 30));
		if (lastTextPage > 0) {
			drawGauge(graphics, screenWidth - 13, 40,
					screenHeight - 65);
		}
		drawSlotFrame(graphics, centerX - 13, (screenHeight - 30) - 4, 0, 0, (byte) 0, 2, buttonFocus, selection == 0);
	}

	private void drawHelp(Graphics graphics) {
		switch (screenState) {

		case 1:
		case 0:
			ScreenPainter.resetClip(graphics);
			ScreenPainter.resetBounds();
			drawScreen(graphics, "HELP");
			int footerY = screenHeight - 40;
			ScreenPainter.resetClip(graphics);
			if (textPage < 3) {
				drawScreen(graphics, "HELP");
				if (textPage == 0) {
					ScreenPainter.drawTextWithWidth(graphics, textTable.get(124),
							centerX, centerY - 65, 17, 2, (screenWidth - 30));
				} else {
					if (textPage == 1) {
						ScreenPainter.drawTextWithWidth(graphics, textTable.get(125),
								centerX, centerY - 65, 17, 2, (screenWidth - 20));
					} else {
						if (textPage == 2) {
							ScreenPainter.drawTextWithWidth(graphics, textTable.get(179),
									centerX, centerY - 65, 17, 2, (screenWidth - 20));
						}
					}
				}
			} else if (textPage == 3) {
				String appName = null;
				String versionText = null;
				try {
					appName = midlet.getAppProperty("MIDlet-Description");
					versionText = "v" + midlet.getAppProperty("MIDlet-Version");
				} catch (Exception e) {
					appName = "My Monster Pet";
					versionText = "1.2.6";
				}
				ScreenPainter.drawText(graphics, appName, centerX, (centerY - 50) - 10, 17,
						2);
				ScreenPainter.drawText(graphics, versionText, centerX, (centerY - 38) - 10, 17,
						2);
				ScreenPainter.drawText(graphics, textTable.get(126), centerX,
						(centerY - 22) - 10, 17, 2);
			} else if (textPage == 4) {
				ScreenPainter.drawText(graphics, textTable.get(127), centerX, (centerY - 50) - 10,
						17, 2);
			} else if (textPage == 5) {
				ScreenPainter.drawText(graphics, textTable.get(128), centerX, (centerY - 50) - 10,
						17, 2);
			} else if (textPage == 6) {
				ScreenPainter.drawText(graphics, textTable.get(129), centerX, (centerY - 50) - 10,
						17, 2);
			}
			ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[10], 30, footerY + 7, 20);
			ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[11], screenWidth - 30, footerY + 7, 24);
			ScreenPainter.drawText(graphics, new StringBuffer().append("(")
					.append(textPage + 1).append(" / ").append(7).append(")").toString(),
					centerX, footerY + 9, 17, 2);
			drawIconRight(graphics, 5, 5);
			break;

		default:
			break;
		}
	}

	private static void nextHelpPage() {
		textPage++;
		if (textPage > lastTextPage) {
			textPage = lastTextPage;
		}
	}

	private static void previousHelpPage() {
		textPage--;
		if (textPage < 0) {
			textPage = 0;
		}
	}

	private static void drawDots(Graphics graphics, int dotX, int dotY) {
		int gridColor = nightMode ? 0x517475 : 0xa2e9ea;
		ScreenPainter.fillColoredRect(graphics, dotX, dotY, 1, 2, gridColor);
		ScreenPainter.fillColoredRect(graphics, dotX + 1, dotY + 1, 1, 2, gridColor);
		ScreenPainter.fillColoredRect(graphics, dotX + 2, dotY, 1, 2, gridColor);
	}

	static void drawTiledGrid(Graphics graphics, int gridLeft, int gridTop, int gridWidth, int gridHeight,
			int columnStep, int rowStep, byte tileStyle) {
		int tileX = gridLeft;
		int rowCount = 0;
		for (int tileY = gridTop; tileY < gridTop + gridHeight; tileY += rowStep) {
			while (tileX < gridLeft + gridWidth) {
				switch (tileStyle) {
				case 0:
					drawDots(graphics, tileX, tileY);
					break;

				case 1:
					ScreenPainter.drawColoredRectOutline(graphics, tileX, tileY, 24, 24, 0x92b6ff);
					ScreenPainter.fillColoredRect(graphics, tileX + 1, tileY + 1, 23, 23, 0xb6dbff);
					break;
				}
				tileX += columnStep;
			}
			tileX = gridLeft;
			// odd rows are shifted by half a step
			if (++rowCount % 2 != 0) {
				tileX += columnStep / 2;
			}
		}

	}

	static void openContextHelp() {
		listPage = lastListPage = 0;
		if (state == 47) {
			returnToPause = true;
			returnState = pausedState;
		} else {
			returnToPause = false;
			returnState = state;
		}
		busy = false;
		buttonFocus = true;
		stateTimer = 1;
		GameCanvas.state = 0x37;
	}

	static void openPauseMenu() {
		selection = 0;
		pauseMenuIndex = 0;
		busy = false;
		returnState = GameCanvas.state;
		pausedState = GameCanvas.state;
		resumeSelection = selection;
		GameCanvas.state = 0x2f;
	}

	static String pickString(String stringTable[], int groupIndex, int entryIndex, int groupSize) {
		if (groupSize - 1 < entryIndex) {
			entryIndex %= groupSize;
		}
		return stringTable[groupIndex * groupSize + entryIndex];
	}

	final void exitMiniGame(byte newState) {
		stopSound();
		textPage = 0;
		minutePassed = true;
		returnState = state;
		state = newState;
		chooseTalkTopic();
		releaseMiniGame(returnState);

		switch (state) {
		case 21:
			stopSound();
			break;
		default:
			break;
		}
		saveStore.saveAfterGame();
		busy = false;
		screenState = 0;
		stateTimer = 150;
		selection = 0;
	}

	final void vibrate(int length) {
		if (vibrationMode == 1) {
			Feel.display.vibrate(length);
		}
	}

	/** Cycles three steps: a random value 1..4, then a free trait slot (returned as slot + 5), then 0. **/
	private static byte pickRandomTrait() {
		saveStore.loadTraitFlags();
		int searchLimit = 11;
		byte nextForm;

		if (growthStage == 0) {
			nextForm = (byte) RandomUtil.nextInt(1, 4);
			growthStage = 1;
		} else if (growthStage == 1) {
			int pick;
			search: {
				if (GameCanvas.usedTraits[pick = RandomUtil.nextInt(0, 11)] == 1) {
					int freeSlot = pick;
					do {
						if (freeSlot > searchLimit) {
							break search;
						}
						if (++freeSlot > 11) {
							freeSlot = 0;
							searchLimit = pick;
						}
					} while (GameCanvas.usedTraits[freeSlot] != 0);
					pick = freeSlot;
				}
			}
			GameCanvas.usedTraits[pick] = 1;
			nextForm = (byte) (pick + 5);

			growthStage = 2;
		} else {
			growthStage = 0;
			nextForm = 0;
		}
		return nextForm;
	}

	private void drawFarewell(Graphics graphics) {
		switch (screenState) {
		case 12:
			if (!busy) {
				setPetPosition(centerX, floorY + 30);
				paintBackground(offscreenGraphics);
				ScreenPainter.drawFullBackground(graphics);
				busy = true;
			} else {
				ScreenPainter.drawFullBackground(graphics);
			}
			resetPainterOrigin();
			drawBody(graphics, (byte) 3, anchorX, anchorY);
			if (stateTimer > 160) {
				drawTextBox(graphics, resourceLoader.getText(
						"/txt/stringdata", 7), 0, 0,
						100, 0, 0, 0);
			} else {
				if (stateTimer > 120) {
					drawTextBox(
							graphics,
							resourceLoader.getText(
									"/txt/stringdata", 8),
							0, 0, 100, 0, 0, 0);
				} else if (stateTimer > 80) {
					drawTextBox(
							graphics,
							resourceLoader.getText(
									"/txt/stringdata", 9),
							0, 0, 100, 0, 0, 0);
				} else if (stateTimer > 40) {
					drawTextBox(
							graphics,
							resourceLoader.getText(
									"/txt/stringdata",
									10), 0, 0, 100,
							0, 0, 0);
				} else {
					drawTextBox(graphics, "YOU WILL ALWAYS BE REMEMBERED BY ME.",
							0, 0, 100, 0, 0, 0);
				}
			}
			break;

		case 13:
			if (!busy) {
				ScreenPainter.resetClip(offscreenGraphics);
				ScreenPainter.fillColoredRect(offscreenGraphics, 0, 0, screenWidth, screenHeight,
						nightMode ? 0x496dff : 0xd8ff);
				if (!nightMode) {
					ScreenPainter.drawImageSafe(offscreenGraphics,
							GameCanvas.buttonImages[39], screenWidth / 8,
							screenHeight / 8, 20);
					ScreenPainter.drawImageSafe(offscreenGraphics,
							GameCanvas.buttonImages[39], screenWidth
									- screenWidth / 8, screenHeight
									- screenHeight / 8, 40);
				} else {
					BallShotScreen.drawStars(offscreenGraphics, 85, 13);
					BallShotScreen.drawStars(offscreenGraphics, 15, 20);
					BallShotScreen.drawStars(offscreenGraphics, 50, 50);
					BallShotScreen.drawStars(offscreenGraphics, 120, 80);
					BallShotScreen.drawStars(offscreenGraphics,
							screenWidth - 20, 30);
					BallShotScreen.drawStars(offscreenGraphics, centerX + 50,
							centerY - 30);
					BallShotScreen.drawStars(offscreenGraphics, 60, floorY - 30);
				}
				ScreenPainter.drawFullBackground(graphics);
				busy = true;
				caption = new StringBuffer()
						.append(resourceLoader.getText(
								"/txt/feel_character", petForm - 5))
						.append(" ")
						.append(resourceLoader.getText("/txt/feel_kind",
								petForm - 5))
						.append(". ")
						.append(accountNickname)
						.append(" ")
						.append(resourceLoader.getText("/txt/stringdata",
								11))
						.append(" ")
						.append(accountNickname)
						.append(" ")
						.append(resourceLoader.getText("/txt/stringdata",
								12)).toString();
				captionLineCount = ScreenPainter.countWrappedLines(caption, screenWidth - 20);
			} else {
				ScreenPainter.drawFullBackground(graphics);
			}
			ScreenPainter.drawText(graphics, caption, centerX, blinkOffset, 17,
					nightMode ? 0xffffff : 2);
			break;

		case 14:
			if (!busy) {
				animator.loadGroup((byte) 8);
				busy = true;
			}
			if (stateTimer == 24) {
				ScreenPainter.drawFullBackground(graphics);
				ScreenPainter.drawImageSafe(graphics,
						GameCanvas.bubbleImages[0], centerX, centerY, 3);
			} else if (stateTimer == 23) {
				ScreenPainter.drawFullBackground(graphics);
				ScreenPainter.drawImageSafe(graphics,
						GameCanvas.bubbleImages[1], centerX, centerY, 3);
			} else if (stateTimer == 22) {
				ScreenPainter.drawFullBackground(graphics);
				ScreenPainter.drawImageSafe(graphics,
						GameCanvas.bubbleImages[2], centerX, centerY, 3);
			} else if (stateTimer == 21) {
				ScreenPainter.drawFullBackground(graphics);
			} else if (stateTimer == 20) {
				Image image = null;
				try {
					image = Image.createImage("/img/title/title3.png");
				} catch (Exception e) {
				}
				ScreenPainter.drawImageSafe(graphics, image, centerX, centerY, 3);
			}
			break;

		default:
			break;
		}
	}

	private void handleNameKey(int key) {
		if (!typingName) {
			if (key == -5 || key == 53) {
				petName = "";
				this.typingName = true;
				resetInputState();
			}
		} else {
			switch (keyCode) {
			case -7:
			case -8:
				if (this.inputLength == 0) {
					resetInputState();
					petName = "";
					GameCanvas.selection = 0;
					this.typingName = false;
				} else if (this.charRow == 3) {
					this.charRow = 0;
				} else {
					--this.inputLength;
					petName = petName.substring(0,
							this.inputLength);
				}
				break;
			case -5:
			case 53:
				if (this.charRow == 3) {
					if (this.inputLength >= 1) {
						resetInputState();
						GameCanvas.selection = 1;
						this.typingName = false;
					}
				} else if (this.inputLength < 8) {
					petName = petName
							+ textTable.get(0
									+ (this.charCol + this.charRow * 12));
					++this.inputLength;
				}
				break;
			case -4:
			case 54:
				if (this.charRow < 3) {
					if (this.charCol == 11) {
						this.charCol = 0;
						if (this.charRow < 2) {
							++this.charRow;
						} else {
							this.charRow = 0;
						}
					} else {
						++this.charCol;
					}
				}
				break;
			case -3:
			case 52:
				if (this.charRow < 3) {
					if (this.charCol == 0) {
						this.charCol = 11;
						if (this.charRow == 0) {
							this.charRow = 2;
						} else {
							--this.charRow;
						}
					} else {
						--this.charCol;
					}
				}
				break;
			case -2:
			case 56:
				if (this.inputLength >= 1) {
					if (this.charRow == 3) {
						this.charRow = 0;
					} else {
						++this.charRow;
					}
				} else if (this.charRow == 2) {
					this.charRow = 0;
				} else {
					++this.charRow;
				}
				break;
			case -1:
			case 50:
				if (this.charRow == 0) {
					if (this.inputLength >= 1) {
						this.charRow = 3;
					} else {
						this.charRow = 2;
					}
				} else {
					--this.charRow;
				}
			}

		}
	}

	private static void handleGenderKey(int key) {
		if (System.currentTimeMillis() - GameCanvas.lastKeyTime > 200L) {
			if (key == -3 || key == -4) {
				if (GameCanvas.gender == 77) {
					GameCanvas.gender = 70;
				} else {
					GameCanvas.gender = 77;
				}
				GameCanvas.lastKeyTime = System.currentTimeMillis();
			} else if (key == -5 || key == 53) {
				++GameCanvas.selection;
				GameCanvas.lastKeyTime = System.currentTimeMillis();
			} else if (key == -8 || key == -7) {
				GameCanvas.selection = 0;
			}

		}
	}

	private static void drawSaveError(Graphics graphics) {
		if (!busy) {
			ScreenPainter.resetClip(graphics);
			ScreenPainter.resetBounds();
			drawFrame(graphics, 0, 0, screenWidth, screenHeight,
					(byte) 0);
			ScreenPainter.drawWrappedText(graphics, resourceLoader.getText(
					"/txt/stringdata", 20), 10, 10,
					screenWidth - 20, 0);
		}
	}

	private void handleKey(int key) {
		switch (state) {
		case 4:
			switch (selection) {
			case 0:
				handleNameKey(key);
				break;
			case 1:
				handleGenderKey(key);
				break;
			case 2:
				if (key != -5 && key != 53) {
					if (key != -8 && key != -7) {
						break;
					}
					selection = 1;
					break;
				}
				saveStore.deleteSave();
				saveStore.resetState();
				usedTraits = new byte[12];
				initNewGameData();
				initNewPet();
				saveStore.createSave();
				eggState = 1;
				selection = 0;
				setState((byte) 5);
				break;
			default:
				break;
			}
			break;
		case 33:
		case 74:
			if (screenState == 0) {
				if (key == -5 || key == 53) {
					screenState = 1;
					busy = false;
				}
			} else if (screenState == 1) {
				switch (selection) {
				case 0:
					handleNameKey(key);
					break;
				case 1:
					handleGenderKey(key);
					break;
				case 2:
					if (key != -5 && key != -6) {
						if (key != -8 && key != -7) {
							break;
						}
						selection = 1;
						break;
					}
					saveStore.deleteSave();
					saveStore.resetState();
					usedTraits = new byte[12];
					saveStore.createSave();
					initNewGameData();
					initNewPet();
					startNewGame();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		keyCode = 0;
	}

	public final void playSound(byte sound, boolean loop) {
		if (sound > 6 && (sound < 14 || sound > 22)) {
			if (sound == 26) {
				soundPlayer.play(sound, loop, "/snd/" + sound + ".mid");
			} else if (sound == 24) {
				soundPlayer.play(sound, loop, "/snd/" + sound + ".mid");
			} else {
				soundPlayer.play(sound, loop, "/snd/" + sound + ".wav");
			}
		} else {
			soundPlayer.play(sound, loop, "/snd/" + sound + ".mid");
		}

		if (loop) {
			this.currentSound = sound;
			return;
		}
		if (loop && state != 43) {
			this.currentSound = -1;
		}
	}

	public final void stopSound() {
		soundPlayer.stop(false);
	}

	private void playRandomSound(int soundSet) {
		int voiceIndex = RandomUtil.nextInt(0, 3);
		switch (soundSet) {

		default:
			break;

		case 0:
			switch (voiceIndex) {

			case 0:
				playSound((byte) 27, false);
				break;

			case 1:
				playSound((byte) 28, false);
				break;

			case 2:
				playSound((byte) 29, false);
				break;

			case 3:
				playSound((byte) 30, false);
				break;
			}
			break;
		}
	}

	private void openMoreGame(int urlKind) {
		try {
			String url = null;
			if (urlKind == 0) {
				try {
					url = midlet
							.getAppProperty("MOREGAME-URL");
				} catch (Exception e) {
					url = "http://games.example/moregames/index2.php";
				}
			} else {
				if (urlKind == 1) {
					try {
						url = midlet
								.getAppProperty("FullVersion-URL");
					} catch (Exception ex) {
						url = "http://redirect.example/redirection.php?bid=YOUR_BUILD_ID";
					}
				}
			}
			midlet.platformRequest(url);
		} catch (Exception e) {
		}
		midlet.destroyApp(true);
	}

	private void drawNameEntry(Graphics graphics, String enteredName) {
		if (state == 4 || state == 74) {
			ScreenPainter.drawText(graphics, textTable.get(49), centerX, centerY - 53
					+ 5, 17, 2);
			ScreenPainter.drawText(graphics, "(" + 8 + " characters max" + ")",
					centerX, centerY - 53 + 32
							+ 5, 17, 2);
		} else {
			ScreenPainter.drawText(graphics, textTable.get(37),
					centerX, centerY - 42, 17, 2);
			ScreenPainter.drawText(graphics, textTable.get(38),
					centerX, centerY - 52
							+ 36, 17, 2);
		}
		ScreenPainter.drawText(graphics, enteredName, centerX, centerY + 4,
				17, 2);
		ScreenPainter.drawColoredLine(graphics, centerX - 60, centerY + 15,
				centerX + 60, centerY + 15, 0);
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 3; j++) {
				ScreenPainter.drawText(graphics, textTable.get(0
						+ (i + j * 12)), centerX
						- 58 + i
						* 10, centerY + 28
						+ j * 10, 17, 2);
			}

		}

		ScreenPainter.drawText(graphics, textTable.get(36),
				centerX, centerY + 59, 17, 2);
		if (frameCounter % 4 < 2) {
			if (charRow == 3) {
				ScreenPainter.drawColoredRectOutline(graphics, centerX - 42, (centerY
						+ 57 - 1), 86, 14, 0xff0000);
			} else {
				ScreenPainter.drawColoredRectOutline(graphics, centerX - 64
						+ charCol * 10, centerY
						+ 26 + charRow * 10, 11, 11, 0xff0000);
			}
		}
	}

    /** Set to 0 when a flower round starts. */
    static int stepCount;

    /** Drops the key still held, so it is not read again by the screen a menu action opens. */
    private static void clearKeys()
    {
        keyCode = 0;
    }

    /** Work after each new minute: care samples, age, droppings and the pet's condition. */
    private void afterMinuteTick()
    {
        sampleCare();
        updateAgeStage();
        updatePoopCount();
        checkOverHealth();
        updateCondition();
    }

    /** After the score at full growth, the care samples start again for the next pet. */
    private static void resetCareData()
    {
        careSampleCount = 0;
        totalSamples = 0;
    }

    /** The new pet: the egg form, growth stage 0, fed and healthy, clean, age 0. */
    static void initNewPet()
    {
        petForm = 0;
        growthStage = 0;
        petFullness = Catalog.limit / 2;
        petHealth = Catalog.maxHealth;
        petDirt = 0;
        petGrowth = 0;
        ageMinutes = 0;
        ageStage = 0;
        petCondition = 0;
        petAction = 0;
        droppingCount = 0;
        digestedFood = 0;
        dirtLevel = 0;
        eggState = 1;
    }

    /** Game data for a new pet: empty care samples, and the clock starting now. */
    void initNewGameData()
    {
        careCounters = new int[7];
        careSampleCount = 0;
        totalSamples = 0;
        readClock(clock);
        lastTimeMillis = System.currentTimeMillis();
    }

    /** After a new pet is named (state 74), the game goes on as a new game: welcome, loading, egg. */
    private void startNewGame()
    {
        savedGameMarker = 55;
        saveStore.saveAll();
        setState((byte)5);
    }

    /** Collection detail pages: the next or previous owned cell, wrapping round the 12 cells. */
    private void nextCell()
    {
        stepCell(1);
    }

    private void prevCell()
    {
        stepCell(-1);
    }

    private void stepCell(int step)
    {
        int cell = cursorColumn + cursorRow * 4;
        for (int i = 0; i < 12; i++)
        {
            cell = (cell + step + 12) % 12;
            if (saveData[cell * 12] != 0)
            {
                cursorColumn = cell % 4;
                cursorRow = cell / 4;
                collectionForm = saveData[cell * 12];
                busy = false;
                stateTimer = 1;
                return;
            }
        }
    }

    /** Help pages (state 44) open on the first page. */
    private static void initHelpPages(int item)
    {
        textPage = 0;
        lastTextPage = 6;
    }

    /** After a received gift is accepted, the gift screens start again from their menu. */
    private void returnToGiftMenu()
    {
        giftIndex = 0;
        onlineScreen = 0;
        busy = false;
        buttonFocus = true;
    }

    /** A new gift session: the menu cursor and the entry fields start empty. */
    private void resetGiftEntry()
    {
        giftIndex = 0;
        recipientNumber = "";
        messageText = "";
        resetInputState();
    }

    /** Loading screen without an egg: the pet itself stands where the egg would. */
    private static void drawPetInsteadOfEgg(Graphics g)
    {
        if (bodyFrontImages != null)
            ScreenPainter.drawImageSafe(g, bodyFrontImages[0], 20, floorY + 5, 33);
    }

    /** The pet's name, stored with a saved picture. */
    final String getNameText()
    {
        return petName;
    }
}
