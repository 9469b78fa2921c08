import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{

    /** Левый край текстовой панели */
    static int panelX;

    /** Верхний край текстовой панели */
    static int panelY;

    /** Ширина текстовой панели */
    static int panelWidth;

    /** Высота текстовой панели */
    static int panelHeight;

    static int marginX;

    static int marginY;

    static int centerX;

    static int screenHeight;

    static int centerY;

    static int screenWidth;

    static int[] scores;

    static int[] counters;

    static final byte[] petWidths = {21, 32, 29, 33, 34, 38, 40, 39, 36, 41, 40, 53, 41, 47, 35, 43, 46};

    /** Высота питомца для каждого характера */
    static final byte[] petHeights = {25, 35, 34, 42, 36, 45, 44, 41, 45, 47, 42, 48, 48, 45, 48, 46, 47};

    static int[] itemX;

    static int[] itemY;

    static int[] itemFrames;

    static int[] itemStates;

    static int[] effectX;

    static int[] effectY;

    static int[] particleX;

    static int[] particleY;

    static int[] particleSpeed;

    static int[] particleLife;

    static byte frameIndex;

    /** Таймер текущего состояния */
    static int stateTimer;

    static int introTimer;

    static int scrollX;

    static int scrollY;

    static int cameraX;

    static int itemCount;

    static int pageIndex;

    static int rowIndex;

    /** Положение хвостика всплывающей подсказки */
    static int bubbleTailX;

    static int hoverIndex;

    /** Экран уже подготовлен */
    static boolean prepared;

    static boolean keepMusic;

    /** Текущее состояние экрана */
    static byte state = 120;

    /** Предыдущее состояние экрана */
    static byte previousState = 120;

    static byte subState;

    static byte scrollLimit;

    static boolean softKeyVisible;

    /** Путь к тексту справки */
    String helpPath = "";

    static byte ageDays = 0;

    static int mood;

    static int affection;

    static int experience;

    static int petX;

    static int petY;

    String[] feelDescriptions;

    static byte mode;

    static byte subMode;

    static byte trait;

    static boolean stateChanged;

    static int[] timeStamps;

    static String playerName2 = "";

    static String previousName;

    static String playerName3 = "";

    static byte[] collectionFlags;

    static Image[] bobSprites;

    static Image[] bobBackground;

    static Image[] bobEffects;

    static Image[] danceImages;

    static Image[] flowerImages;

    /** Общие картинки интерфейса */
    static Image[] uiImages;

    static Image[] clearImages;

    static Image[] cureImages;

    static Image[] angerImages;

    static Image[] songImages;

    static Image[] bathImages;

    static Image[] mazeImages;

    static Image titleImage;

    DialogPainter gameMenu;

    ImageLoader animator;

    public static boolean musicEnabled = true;

    /** Стек сохранённых значений */
    static Vector pendingTasks = new Vector();

    Feel midlet;

    static GameData saveStore;

    static TextLoader resourceLoader;

    TextMeasurer font;

    int cameraY;

    /** Высота строки текста */
    int lineHeight;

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
            paintScreen(graphics);
            return;

        case 41: 
            drawDialog(graphics);
            return;

        case 42: 
            drawItemGrid(graphics);
            return;

        case 43: 
            paintOptions(graphics);
            return;

        case 44: 
            drawSubMenu(graphics);
            return;

        case 27: 
        {
            // paintMenu changes cameraX, so the selection is saved and restored before the popup
            // is drawn over the menu; otherwise the popup would see a moved selection.
            int savedSelection = cameraX;
            paintMenu(graphics);
            cameraX = savedSelection;
            drawPopup(graphics);
            return;
        }

        case 10: 
            // Exceptions from the intro painter are swallowed, so a failed frame leaves the screen
            // as it was instead of stopping the paint loop.
            try
            {
                paintIntro(graphics);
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
            paintTitle(graphics);
            return;

        case 26: 
            paintEnding(graphics);
            return;

        case 45: 
        {
            // The same save and restore as state 27: paintEnding may move cameraX, and drawConfirm
            // has to see the value from before the backdrop was painted.
            int savedSelection = cameraX;
            paintEnding(graphics);
            cameraX = savedSelection;
            drawConfirm(graphics);
            return;
        }

        case 50: 
            drawBubble(graphics);
            return;

        case 51: 
            drawOverlay(graphics);
            return;

        case 52: 
            paintBubble(graphics);
            return;

        case 0: 
            drawLogo(graphics);
            return;

        case 1: 
            drawSplash(graphics);
            return;

        case 3: 
            drawMenuButtons(graphics);
            return;

        case 4: 
            drawCreateName(graphics);
            return;

        case 5: 
            drawWelcome(graphics);
            return;

        case 20: // '\024'
            try
            {
                // The mini-game paint is guarded here only; the other mini-game states let their
                // exceptions through to the caller.
                midlet.minigame.paintBob(graphics);
                return;
            }
            catch(Exception _ex)
            {
                return;
            }

        case 22: // '\026'
            midlet.minigame.paintClear(graphics);
            return;

        case 23: // '\027'
            midlet.minigame.paintBath(graphics);
            return;

        case 24: // '\030'
            midlet.minigame.paintCure(graphics);
            return;

        case 25: // '\031'
            midlet.minigame.paintAnger(graphics);
            return;

        case 30: // '\036'
            midlet.minigame.paintMaze(graphics);
            return;

        case 31: // '\037'
            midlet.minigame.paintSong(graphics);
            return;

        case 32: // ' '
            midlet.minigame.paintDance(graphics);
            return;

        case 33: // '!'
            midlet.minigame.paintFlower(graphics);
            // The flower game also gets an icon at the top-left corner, drawn after the game so it
            // stays on top.
            drawIconLeft(graphics, 0, 0);
            return;

        case 34: // '"'
            midlet.minigame.paintPicture(graphics);
            return;

        case 47: 
            drawPauseScreen(graphics);
            return;

        case 55: 
            drawPauseScreen2(graphics);
            return;

        case 73: 
            drawIntro2(graphics);
            return;

        case 74: 
            drawAccessory(graphics);
            return;

        case 6: 
            DialogPainter.drawMessage(graphics, "LOADING");
            return;

        case 80: // 'P'
            drawIntro(graphics);
            break;

        case 110: 
            drawBackdrop(graphics);
            return;

        case 76: 
            drawScreenByState(graphics);
            return;

        case 77: 
            drawSlidingPanel(graphics);
            return;

        case 78: 
            drawTraitScreen(graphics);
            return;

        case 101: 
            break;

        default:
            return;
        }
    }

    static void enterHelpState()
    {
        // Only on the name screen (state 4), and only one of the two names is set per call:
        // playerName3 is reset only when playerName2 is not null.
        if(state == 4)
        {
            if(playerName2 == null)
            {
                playerName2 = "";
            } else
            if(playerName3 == null)
            {
                playerName3 = "";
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
        pendingTasks.addElement(new Integer(value));
    }

    /** Снимает последнее значение со стека, 0 если стек пуст */
    static int popInt()
    {
        // An empty stack yields 0, so callers cannot tell an empty stack from a stored 0.
        int value = 0;
        if(!pendingTasks.isEmpty())
        {
            // The stack is LIFO on the end of the Vector; every element must be an Integer, or the
            // cast throws.
            value = ((Integer)pendingTasks.lastElement()).intValue();
            pendingTasks.removeElementAt(pendingTasks.size() - 1);
        }
        return value;
    }

    final void resetGame()
    {
        // Sound is stopped and the save store is cleared and written before the timestamps are
        // captured and images reloaded, so the new session starts from a saved empty state.
        stopSound();
        prepared = false;
        Session.reset();
        updateElapsedTime();
        saveStore.clear();
        saveStore.save();
        BallShotScreen.stopGame();
        captureTime(timeStamps);
        cameraX = 0;
        animator.loadAll();
        // prepared is reset a second time after loadAll, so the next paint rebuilds its layout
        // even if loading set the flag.
        prepared = false;
    }

    /** Переключает экран на новое состояние */
    final void setState(byte newState)
    {
        if(newState == 110)
        {
            System.currentTimeMillis();
        }
        stateChanged = true;
        // Help overlay states 43 and 44 do not overwrite previousState, so closing them goes back
        // to the screen below them, not to another overlay.
        if(newState != 44 && newState != 43)
        {
            previousState = state;
        }
        state = newState;
        switch(newState)
        {
        case 21: // '\025'
            // The title images are loaded only when titleImage is null, so returning to the title
            // does not reload them; the case then falls through to the shared reset of state 11.
            if(titleImage == null)
            {
                animator.loadGroup((byte)17);
                animator.loadGroup((byte)22);
            }
            // fall through

        case 11: 
            prepared = false;
            subState = 0;
            // Both title (21) and menu (11) start with a timer of 150 ticks.
            stateTimer = 150;
            return;

        case 26: 
            cameraX = 0;
            // Ending music (sound 3) plays only when mode is 4.
            if(mode == 4)
            {
                playSound((byte)3, true);
            }
            prepared = false;
            subState = 0;
            return;

        case 0: // '\0'
            animator.loadGroup((byte)25);
            prepared = false;
            return;

        case 3: // '\003'
            return;

        case 4: // '\004'
            resetKeys();
            prepared = false;
            softKeyVisible = true;
            stateTimer = 1;
            enterHelpState();
            return;

        case 5: // '\005'
            resetKeys();
            prepared = false;
            stateTimer = 1;
            softKeyVisible = true;
            cameraX = 0;
            return;

        case 6: // '\006'
            stopSound();
            gameMenu = new DialogPainter(this);
            // State 6 builds a fresh DialogPainter each time and starts it; the LOADING message is
            // painted while it runs.
            gameMenu.start();
            return;

        case 9: // '\t'
            stopSound();
            stateTimer = 100;
            prepared = false;
            return;

        case 10: // '\n'
            // keepMusic lets the current track go on across the intro; by default sound stops.
            if(!keepMusic)
            {
                stopSound();
            }
            introTimer = 20;
            subState = 0;
            prepared = false;
            return;

        case 40: 
            cameraX = 1;
            subState = 0;
            resetKeys();
            prepared = false;
            stateTimer = 1;
            softKeyVisible = true;
            animator.loadGroup((byte)4);
            return;

        case 42: 
            resetKeys();
            prepared = false;
            cameraX = 0;
            // The collection flags and 12 feel descriptions are reloaded each time the collection
            // screen opens, and paging starts at the first page and row.
            collectionFlags = saveStore.loadCollection();
            animator.loadGroup((byte)30);
            feelDescriptions = new String[12];
            resourceLoader.loadLines(feelDescriptions, "/txt/feel_desc");
            pageIndex = 0;
            rowIndex = 0;
            stateTimer = 1;
            softKeyVisible = true;
            return;

        case 43: 
            cameraX = 0;
            stateTimer = 1;
            softKeyVisible = true;
            return;

        case 44: 
            resetKeys();
            stateTimer = 1;
            return;

        case 50: 
            stopSound();
            prepared = false;
            Catalog.refresh();
            if(subMode == 1)
            {
                // In subMode 1 mood rises by a third of the gap to moodTarget, and only while it
                // is below target plus bonus; for example, target 600, mood 300 gives +100. Other
                // sub-modes add the flat bonus.
                if(mood < Catalog.moodTarget + Catalog.moodBonus)
                {
                    adjustMood((Catalog.moodTarget - mood) / 3);
                }
            } else
            {
                adjustMood(Catalog.moodBonus);
            }
            mode = 9;
            setStateTimer(state);
            // Slots 22 and 23 of uiImages are dropped and gc is requested to free memory on
            // leaving the scene; code that uses them afterwards must reload them.
            uiImages[22] = null;
            uiImages[23] = null;
            System.gc();
            return;

        case 51: 
            stopSound();
            mode = 9;
            setStateTimer(state);
            uiImages[22] = null;
            uiImages[23] = null;
            System.gc();
            return;

        case 52: 
            stateTimer = 6;
            prepared = false;
            return;

        case 73: 
            resetKeys();
            if(musicEnabled)
            {
                playSound((byte)4, true);
            }
            prepared = false;
            setCoords(petX, petY);
            // state is set again after playSound and setCoords, in case either changed it during
            // the transition.
            state = 73;
            stateTimer = 40;
            prepared = false;
            return;

        case 74: 
            stateTimer = 1;
            resetGame2();
            resetAll();
            cameraX = 0;
            // The old name is kept in previousName before being blanked for new entry.
            previousName = playerName2;
            playerName2 = "";
            prepared = false;
            softKeyVisible = true;
            enterHelpState();
            subState = 1;
            // The same reassignment for state 74: resetGame2, resetAll and enterHelpState run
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
            prepared = false;
            resetKeys();
            softKeyVisible = true;
            mode = 6;
            subMode = 4;
            stateTimer = 1;
            return;

        case 77: 
            setCoords(20, centerY + 5);
            prepared = false;
            stateTimer = 12;
            return;

        case 79: 
            // State 79 is never stored as the state: it clears the name and trait, then moves on
            // to 74 at once, and 74 records previousState again.
            previousName = playerName2;
            playerName2 = "";
            Catalog.setTrait((byte)0);
            setState((byte)74);
            return;

        case 78: 
            // A random trait is picked, stored in trait and passed on to the catalog in one step.
            Catalog.setTrait(trait = pickRandomTrait());
            return;

        case 80: // 'P'
            resetKeys();
            // A fresh 29-slot uiImages array replaces the old one, and only slot 28 is loaded, so
            // other slots are null until reloaded.
            uiImages = new Image[29];
            uiImages[28] = ImageLoader.loadImage("/img/menu/if_com/if_com_29.png");
            prepared = false;
            break;

        case 1: // '\001'
            prepared = false;
            softKeyVisible = true;
            break;

        case 110: 
            animator.loadGroup((byte)100);
            cameraY = 0;
            prepared = false;
            return;

        default:
            break;
        }
    }

    /**
     * Освобождает картинки мини-игры, из которой выходим
     */
    private void releaseState(byte screen)
    {
        // Releases the images of the mini-game being left and the minigame object itself, requests
        // gc, then puts the pet back near the screen center, 20 pixels below centerY.
        ScreenPainter.resetBounds();
        switch(screen)
        {
        case 20: // '\024'
            prepared = false;
            bobEffects = null;
            bobBackground = null;
            bobSprites = null;
            midlet.minigame.sceneImages = null;
            midlet.minigame.sceneSprites = null;
            break;

        case 22: // '\026'
            clearImages = null;
            break;

        case 23: // '\027'
            prepared = false;
            bathImages = null;
            break;

        case 24: // '\030'
            prepared = false;
            cureImages = null;
            break;

        case 25: // '\031'
            prepared = false;
            angerImages = null;
            break;

        case 30: // '\036'
            mazeImages = null;
            break;

        case 31: // '\037'
            prepared = false;
            songImages = null;
            break;

        case 32: // ' '
            prepared = false;
            danceImages = null;
            break;

        case 33: // '!'
            flowerImages = null;
            // Flower and picture games share slot 24 of uiImages, so both clear it.
            uiImages[24] = null;
            break;

        case 34: // '"'
            prepared = false;
            uiImages[24] = null;
            break;

        default:
            break;
        }
        midlet.minigame = null;
        System.gc();
        setCoords(centerX, centerY + 20);
    }

    /**
     * Экран паузы со справкой к текущей мини-игре
     */
    private void drawPauseScreen2(Graphics graphics)
    {
        // The rank, gift and collection screens keep their own header; all other screens show
        // PAUSED.
        if(previousState == 42 || previousState == 41 || previousState == 40)
        {
            if(previousState == 40)
            {
                drawHeader(graphics, "LEADERBOARD");
            } else
            if(previousState == 42)
            {
                drawHeader(graphics, "MY MONSTER PETS");
            } else
            if(previousState == 41)
            {
                drawHeader(graphics, "GIFTS");
            }
        } else
        {
            drawHeader(graphics, "PAUSED");
        }
        // The help text is loaded and wrapped only once per visit, keyed on prepared; helpPath is
        // then set to null, so the text is not loaded again while prepared stays true.
        if(!prepared)
        {
            ScreenPainter.resetClip(graphics);
            drawTitleBox(graphics, (byte)0, "Help");
            switch(previousState)
            {
            case 20: // '\024'
                helpPath = "/txt/helpin_bob";
                break;

            case 22: // '\026'
                helpPath = "/txt/helpin_clear";
                break;

            case 23: // '\027'
                helpPath = "/txt/helpin_bath";
                break;

            case 24: // '\030'
                helpPath = "/txt/helpin_cure";
                break;

            case 25: // '\031'
                helpPath = "/txt/helpin_anger";
                break;

            case 30: // '\036'
                helpPath = "/txt/helpin_maze";
                break;

            case 31: // '\037'
                helpPath = "/txt/helpin_song";
                break;

            case 32: // ' '
                helpPath = "/txt/helpin_dance";
                break;

            case 33: // '!'
                helpPath = "/txt/helpin_flower";
                break;

            case 34: // '"'
                helpPath = "/txt/helpin_picture";
                break;

            case 40: 
                helpPath = "/txt/helpin_rank";
                break;

            case 41: 
                helpPath = "/txt/helpin_gift";
                break;

            case 42: 
                helpPath = "/txt/helpin_collection";
                break;

            // An unlisted previous state keeps the earlier helpPath, which may already be null.
            default:
                break;
            }
            prepared = true;
            String helpText = resourceLoader.loadText(helpPath);
            wrapText(helpText, panelWidth - 10);
            helpPath = null;
        } else
        {
            drawTitleBox(graphics, (byte)0, "Help");
        }
        ScreenPainter.fillColoredRect(graphics, panelX, panelY, panelWidth, panelHeight + 3, 13299182);
        drawListPage(graphics, panelX + 2, panelY, panelHeight + 3, 1);
        // The scroll gauge is drawn only when the wrapped text is longer than the page.
        if(scrollLimit > 0)
        {
            drawAltGauge(graphics, panelX + panelWidth - 3, panelY, panelHeight + 3);
        }
        drawSlotFrame(graphics, centerX - 13, panelY + panelHeight + 4, 0, 0, (byte)0, 2, softKeyVisible, true);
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
                x = petX - boxWidth / 2;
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
                top = (petY - petHeights[trait]) - lineHeight - (lineCount - 1) * lineHeight - 12;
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
                top = y - (lineCount - 1) * lineHeight - 12;
                if(top < 0)
                {
                    top = 0;
                }
            }
            ScreenPainter.fillColoredRect(graphics, x - 2, top + 1, boxWidth + 12 - 8, (lineHeight * lineCount) + 1, fillColor);
            ScreenPainter.drawTextWithWidth(graphics, text, x, (top + 4), 20, textColor, boxWidth);
            ScreenPainter.drawColoredLine(graphics, x - 1, top, x - 1 + (boxWidth + 9 - 8), top, borderColor);
            ScreenPainter.drawColoredLine(graphics, x - 1, (top + (lineHeight * lineCount) + 2), x - 1 + (boxWidth + 9 - 8), (top + (lineHeight * lineCount) + 2), borderColor);
            ScreenPainter.drawColoredLine(graphics, x - 3, top + 2, x - 3, (top + 2 + (lineHeight * lineCount)) - 2, borderColor);
            ScreenPainter.drawColoredLine(graphics, (x - 3) + (boxWidth + 10 + 3 - 8), top + 2, (x - 3) + (boxWidth + 10 + 3 - 8), (top + 2 + (lineHeight * lineCount)) - 2, borderColor);
            ScreenPainter.fillColoredRect(graphics, x - 2, top + 1, 1, 1, borderColor);
            ScreenPainter.fillColoredRect(graphics, (x - 3) + ((boxWidth + 9) - 8) + 3, top + 1, 1, 1, borderColor);
            ScreenPainter.fillColoredRect(graphics, x - 2, (top + (lineHeight * lineCount)) + 1, 1, 1, borderColor);
            ScreenPainter.fillColoredRect(graphics, (x - 3) + ((boxWidth + 9) - 8) + 3, ((top + 2 + (lineHeight * lineCount)) - 1), 1, 1, borderColor);
            // The tail is drawn at the box center but never to the right of petX - 10.
            bubbleTailX = x + boxWidth / 2;
            ScreenPainter.drawImageSafe(graphics, uiImages[6], bubbleTailX <= (petX - 10) ? bubbleTailX : petX - 10, ((top + lineHeight * lineCount) + 2), 20);
            ScreenPainter.expandBoundsBy(x - 3, top, (boxWidth + 11 + 3) - 8, (lineHeight * lineCount) + 4 + 10);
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
        // Filled segments are experience / (expPerLevel / 9); for example, expPerLevel 900 and
        // experience 350 gives 3. If expPerLevel is below 9, the divisor is 0 and this throws.
        byte filled = (byte)(experience == 0 ? 0 : experience / (Catalog.expPerLevel / 9));
        ScreenPainter.drawImageSafe(graphics, uiImages[14], 22, 1, 24);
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
        ScreenPainter.drawNumber(graphics, ageDays, 30, 7, 24, 7, 0);
        // A value of 1 gets a separate label image (slots 42 and 43) from other values (slots 8
        // and 9).
        if(ageDays == 1)
        {
            ScreenPainter.drawImageSafe(graphics, uiImages[42], 31, 8, 20);
        } else
        {
            ScreenPainter.drawImageSafe(graphics, uiImages[8], 31, 8, 20);
        }
        // The level shown is 1 + experience / 1000, so 0 to 999 is level 1.
        ScreenPainter.drawNumber(graphics, 1 + experience / 1000, 67, 7, 24, 7, 0);
        if(1 + experience / 1000 == 1)
        {
            ScreenPainter.drawImageSafe(graphics, uiImages[43], 68, 7, 20);
        } else
        {
            ScreenPainter.drawImageSafe(graphics, uiImages[9], 68, 7, 20);
        }
        ScreenPainter.drawImageSafe(graphics, uiImages[3], barX, 1, 24);
        ScreenPainter.drawImageSafe(graphics, uiImages[2], barX, 8, 24);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 2, barWidth - 2, 4, 0);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 1, barWidth - 2, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX, 2, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX + barWidth - 1, 2, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 6, barWidth - 2, 1, 11515808);
        ScreenPainter.fillColoredRect(graphics, barX, 4, 1, 2, 11515808);
        ScreenPainter.fillColoredRect(graphics, (barX + barWidth) - 1, 4, 1, 2, 11515808);
        int affectionWidth;
        // Affection and mood fill their bars on a 0 to 1000 scale and are clamped at both ends;
        // for example, affection 500 on a 60-pixel bar fills 29 pixels.
        if(affection > 1000)
        {
            affectionWidth = barWidth - 2;
        } else
        if(affection <= 0)
        {
            affectionWidth = 0;
        } else
        {
            affectionWidth = ((barWidth - 2) * ((affection * 1000) / 1000)) / 1000;
        }
        ScreenPainter.fillColoredRect(graphics, barX + 1, 2, affectionWidth, 3, 14352469);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 3, affectionWidth, 1, 16748799);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 5, affectionWidth, 1, 9568341);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 9, barWidth - 2, 4, 0);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 8, barWidth - 2, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX, 9, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, (barX + barWidth) - 1, 9, 1, 2, 16777215);
        ScreenPainter.fillColoredRect(graphics, barX + 1, 13, barWidth - 2, 1, 11515808);
        ScreenPainter.fillColoredRect(graphics, barX, 11, 1, 2, 11515808);
        ScreenPainter.fillColoredRect(graphics, (barX + barWidth) - 1, 11, 1, 2, 11515808);
        int moodWidth;
        if(mood > 1000)
        {
            moodWidth = barWidth - 2;
        } else
        if(mood <= 0)
        {
            moodWidth = 0;
        } else
        {
            moodWidth = ((barWidth - 2) * ((mood * 1000) / 1000)) / 1000;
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
        case 0: // '\0'
        case 1: // '\001'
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

}
