import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    static int mode;
    static int viewX;
    static int viewY;
    static int homeX;
    static int areaLeft;
    static int areaTop;
    static int screenWidth;
    static int screenHeight;
    static int[] palette;
    static byte[] flagBytes;
    /**
     * Sprite sizes indexed by petStage; both tables must keep the same length (17), since petStage
     * indexes each of them.
     */
    static final byte[] SPRITE_WIDTHS = {21, 32, 29, 33, 34, 38, 40, 39, 36, 41, 40, 53, 41, 47, 35, 43, 46};
    static final byte[] SPRITE_HEIGHTS = {25, 35, 34, 42, 36, 45, 44, 41, 45, 47, 42, 48, 48, 45, 48, 46, 47};
    static int[] values;
    static int[] limits;
    static int[] offsets;
    static int[] lengths;
    static int[] indices;
    static int[] counts;
    static int[] scores;
    static int[] timers;
    static int[] levels;
    static int[] positions;
    static int[] colors;
    static int[] frames;
    static byte variant;
    static int bonus;
    static int timer;
    static int actionTimer;
    static int frameCounter;
    static int clockCheckDelay;
    static int repaintFlags;
    static int selection;
    static int splashTicks;
    static int scrollY;
    static int scrollLines;
    static boolean backgroundDrawn;
    static boolean asleep;
    static byte accountState;
    static byte queuedState;
    static byte returnMode;
    static byte state = 120;
    static byte targetState = 120;
    static byte subState;
    static byte cursor;
    static byte menuMode;
    static boolean needsRedraw;
    static int loadStep;
    /**
     * -1 means no flash is active; update() turns 0 back into -1 and forces a background redraw.
     */
    static byte flashTimer = -1;
    static int attempts;
    static int mapY;
    static int mapX;
    static int ageTicks;
    static int petX;
    static int petY;
    static int prevPetX;
    static int prevPetY;
    static int petXFixed;
    static int petYFixed;
    static int targetX;
    static int targetY;
    static int stepX;
    static int stepY;
    static long lastSaveTime;
    static int specialTimer;
    static String receivedText = "";
    static String infoText = "";
    static byte resumeMode;
    static int tokenCount = 0;
    static byte petAction;
    static byte petCondition;
    static byte petDirection;
    static byte petStage;
    static int[] clock;
    static int[] savedClock;
    static byte accountFlag;
    static Image[] menuImages;
    static Image[] introImages = new Image[3];
    static Image splashImage;
    static Image logoImage;
    static Image popupImage;
    MenuScreen menuScreen;
    ImageLoader imageLoader;
    public static boolean soundEnabled = true;
    Transition transition = new Transition(this);
    Feel midlet;
    static Storage storage;
    static byte[] recordBuffer;
    boolean paused;
    int tickCount;
    byte forcedSleep = 0;
    int requestTicks;
    byte requestType;
    byte exitStep;
    static String nickname = "";
    static String pendingNickname = "";
    static byte onlineState;
    static String recipientText = "";
    static String messageInput = "";
    static byte sharedFlag = 0;
    static byte registered;
    static int onlineTicks;
    static int resultCode;
    static int requestId;
    static int registerMode;
    int exitTicks;
    static boolean returnToMenu;

    static void setPetPosition(int x, int y)
    {
        // The old position is kept so clearPetArea can erase the sprite where it was last drawn.
        prevPetX = petX;
        prevPetY = petY;
        petX = x;
        petY = y;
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
        ScreenPainter.drawBackground(graphics, prevPetX - SPRITE_WIDTHS[petStage] / 2 - 1, prevPetY - SPRITE_HEIGHTS[petStage], SPRITE_WIDTHS[petStage] + 2, SPRITE_HEIGHTS[petStage]);
    }

    /**
     * Starts the painter at the pet and points it at (1,1). The deltas are end minus start, so
     * both are usually negative.
     */
    static void resetPainterOrigin()
    {
        ScreenPainter.startX = petX;
        ScreenPainter.startY = petY;
        ScreenPainter.endX = 1;
        ScreenPainter.endY = 1;
        ScreenPainter.currentX = ScreenPainter.startX;
        ScreenPainter.currentY = ScreenPainter.startY;
        ScreenPainter.deltaX = ScreenPainter.endX - ScreenPainter.startX;
        ScreenPainter.deltaY = ScreenPainter.endY - ScreenPainter.startY;
    }

    /**
     * Runs once per tick. Nothing advances while the midlet is stopped or paused, so frameCounter
     * and every timer freeze with it.
     */
    private void update()
    {
        if(!midlet.running)
        {
            return;
        }
        if(paused)
        {
            return;
        }
        // frame counter cycles through 600 ticks
        if(--frameCounter == 0)
        {
            frameCounter = 600;
        }
        if(specialTimer > 0)
        {
            specialTimer--;
        }
        tickCount++;
        // tickCount wraps to 0 after 10000 so it never grows without bound.
        if(tickCount > 10000)
        {
            tickCount = 0;
        }
        // A flash that has finished becomes inactive (-1), and the background is redrawn once.
        if(flashTimer == 0)
        {
            flashTimer = -1;
            backgroundDrawn = false;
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
            imageLoader.loadGroup((byte)26);
            System.gc();
            imageLoader.loadGroup((byte)10);
            imageLoader.loadGroup((byte)21);
            setState((byte)3);
            return;

        case 1:
            return;

        case 4:
            if(timer == 0)
            {
                queuedState = 55;
                storage.save();
                storage.saveOptions();
                // A fresh 12-byte buffer is allocated just before saveClock.
                recordBuffer = new byte[12];
                storage.saveClock();
                return;
            }
            break;

        case 5:
            if(timer == 0)
            {
                setState((byte)6);
                return;
            }
            break;

        case 6:
            menuScreen.update();
            return;

        case 9:
            if(--timer == 0)
            {
                introImages = null;
                System.gc();
                setState((byte)10);
                checkSleepTime();
                if(petAction == 4)
                {
                    setPetPosition(homeX, areaTop + 38);
                    return;
                }
                break;
            }
            if(timer == 20)
            {
                if(soundEnabled)
                {
                    playSound((byte)9, false);
                    return;
                }
                break;
            }
            if(timer == 48 && soundEnabled)
            {
                playSound((byte)29, false);
                return;
            }
            break;

        case 10:
            // Repaint bits: 0x1 is set every 10th tick, and 0x10 and 0x100 every 3rd tick.
            if(frameCounter % 10 == 0)
            {
                repaintFlags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x100;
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
                    if(RandomUtil.between(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(soundEnabled)
                            {
                                playVoice(0);
                            }
                        } else if(soundEnabled)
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
                    petDirection = 4;
                    Dialog.type = 5;
                    if(specialTimer > 0)
                    {
                        // While specialTimer runs, the index is set to messages.length rather than
                        // a random pick.
                        Dialog.index = (byte)Dialog.messages.length;
                        return;
                    }
                    Dialog.index = (byte)RandomUtil.between(0, Dialog.messages.length);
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
                repaintFlags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x100;
            }
            if(petAction != 4 && --actionTimer != 199)
            {
                if(actionTimer == 100)
                {
                    if(RandomUtil.between(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(soundEnabled)
                            {
                                playVoice(0);
                            }
                        } else if(soundEnabled)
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
                    petDirection = 4;
                    Dialog.type = 5;
                    if(specialTimer > 0)
                    {
                        Dialog.index = (byte)Dialog.messages.length;
                    } else
                    {
                        Dialog.index = (byte)RandomUtil.between(0, Dialog.messages.length);
                    }
                    if(soundEnabled)
                    {
                        playVoice(0);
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
            if(--timer < 0)
            {
                if(petAction != 5 && petAction != 16)
                {
                    timer = 0;
                } else
                {
                    timer = 150;
                    petAction = 0;
                    Dialog.close();
                    petDirection = 4;
                    Dialog.type = 5;
                }
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x100;
                return;
            }
            break;

        case 20:
            midlet.miniGame.update();
            return;

        case 21:
            if(frameCounter % 10 == 0)
            {
                repaintFlags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x100;
            }
            if(petAction != 4 && --actionTimer != 199)
            {
                if(actionTimer == 100)
                {
                    if(RandomUtil.between(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(soundEnabled)
                            {
                                playVoice(0);
                            }
                        } else if(soundEnabled)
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
                    petDirection = 4;
                    Dialog.type = 5;
                    if(specialTimer > 0)
                    {
                        Dialog.index = (byte)Dialog.messages.length;
                    } else
                    {
                        Dialog.index = (byte)RandomUtil.between(0, Dialog.messages.length);
                    }
                    if(soundEnabled)
                    {
                        playVoice(0);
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
            if(--timer < 0)
            {
                if(petAction == 5)
                {
                    timer = 150;
                    petAction = 0;
                    Dialog.close();
                    petDirection = 4;
                    Dialog.type = 5;
                    return;
                }
                timer = 0;
                return;
            }
            break;

        case 22:
            midlet.miniGame.update();
            return;

        case 23:
            midlet.miniGame.update();
            return;

        case 24:
            midlet.miniGame.update();
            return;

        case 25:
            midlet.miniGame.update();
            return;

        case 26:
            if(frameCounter % 10 == 0)
            {
                repaintFlags |= 1;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x10;
            }
            if(frameCounter % 3 == 0)
            {
                repaintFlags |= 0x100;
            }
            if(petAction != 4)
            {
                if(--actionTimer == 199)
                {
                    return;
                }
                if(actionTimer == 100)
                {
                    if(RandomUtil.between(0, 1) == 0)
                    {
                        if(petCondition != 1 && petCondition != 5)
                        {
                            if(soundEnabled)
                            {
                                playVoice(0);
                            }
                        } else if(soundEnabled)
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
                    petDirection = 4;
                    Dialog.type = 5;
                    if(specialTimer > 0)
                    {
                        Dialog.index = (byte)Dialog.messages.length;
                    } else
                    {
                        Dialog.index = (byte)RandomUtil.between(0, Dialog.messages.length);
                    }
                    if(soundEnabled)
                    {
                        playVoice(0);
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
            if(timer == 0)
            {
                if(selection == 0)
                {
                    saveGame();
                    setState((byte)110);
                } else if(selection == 1)
                {
                    popupImage = null;
                    selection = defaultSelection();
                    setState((byte)10);
                }
                needsRedraw = true;
                return;
            }
            break;

        case 30:
            midlet.miniGame.update();
            return;

        case 31:
            midlet.miniGame.update();
            return;

        case 32:
            midlet.miniGame.update();
            return;

        case 33:
            midlet.miniGame.update();
            return;

        case 34:
            midlet.miniGame.update();
            return;

        case 40:
            if(subState == 4)
            {
                // The request runs once, on the 6th tick in substate 4. If it leaves subState at
                // 4, ticks keep counting, and after 50 the screen moves to substate 14.
                requestTicks++;
                try
                {
                    if(requestTicks == 6)
                    {
                        storage.load();
                        // An unregistered account registers and then uploads. A registered one
                        // logs in first. requestType 1 syncs in either case.
                        if(registered == 0)
                        {
                            if(requestType == 0)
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
                                    storage.save();
                                    OnlineService.upload();
                                    if(resultCode == 1)
                                    {
                                        subState = 5;
                                    } else
                                    {
                                        subState = 6;
                                    }
                                } else if(resultCode == -7)
                                {
                                    subState = 7;
                                } else if(resultCode == -8)
                                {
                                    subState = 9;
                                } else if(resultCode == -9)
                                {
                                    subState = 8;
                                } else
                                {
                                    subState = 6;
                                }
                            } else if(requestType == 1)
                            {
                                OnlineService.sync(0);
                                if(resultCode == 1)
                                {
                                    subState = 10;
                                } else
                                {
                                    subState = 6;
                                }
                            }
                        } else if(requestType == 0)
                        {
                            OnlineService.login();
                            if(resultCode == 1)
                            {
                                OnlineService.upload();
                                if(resultCode == 1)
                                {
                                    subState = 5;
                                } else
                                {
                                    subState = 6;
                                }
                            } else if(resultCode == -4)
                            {
                                subState = 11;
                            } else if(resultCode == -10)
                            {
                                subState = 12;
                            } else
                            {
                                subState = 6;
                            }
                        } else if(requestType == 1)
                        {
                            OnlineService.sync(0);
                            if(resultCode == 1)
                            {
                                subState = 10;
                            } else
                            {
                                subState = 6;
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any exception during the request ends in substate 6, the same as an
                    // unrecognised result code.
                    subState = 6;
                }
                if(requestTicks > 50)
                {
                    subState = 14;
                    return;
                }
            }
            break;

        case 41:
            if(onlineState == 23)
            {
                onlineTicks++;
                try
                {
                    // Runs once, on the 5th tick of online state 23. Values of requestId not
                    // listed here change nothing, so only the 50-tick timeout (state 25) ends the
                    // wait.
                    if(onlineTicks == 5)
                    {
                        storage.load();
                        switch(requestId)
                        {
                        case 1796:
                            OnlineService.rename();
                            if(resultCode == 1)
                            {
                                nickname = pendingNickname;
                                pendingNickname = "";
                                storage.save();
                                onlineState = 19;
                                break;
                            }
                            if(resultCode == -8)
                            {
                                registerMode = 1;
                                selection = 1;
                                onlineState = 6;
                                break;
                            }
                            onlineState = 24;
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
                                    sharedFlag = sharedFlag == 1 ? (byte)0 : (byte)1;
                                    storage.save();
                                    onlineState = 20;
                                    break;
                                }
                                onlineState = 24;
                                break;
                            }
                            if(resultCode == -4)
                            {
                                onlineState = 21;
                                break;
                            }
                            if(resultCode == -10)
                            {
                                onlineState = 22;
                                break;
                            }
                            onlineState = 24;
                            break;

                        case 1800:
                            OnlineService.sync(registerMode);
                            if(resultCode == 1)
                            {
                                onlineState = 7;
                                break;
                            }
                            onlineState = 24;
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
                                    tokenCount--;
                                    storage.save();
                                    recipientText = "";
                                    messageInput = "";
                                    onlineState = 18;
                                    break;
                                }
                                recipientText = "";
                                messageInput = "";
                                onlineState = 24;
                                break;
                            }
                            if(resultCode == -4)
                            {
                                onlineState = 21;
                                break;
                            }
                            if(resultCode == -10)
                            {
                                onlineState = 22;
                                break;
                            }
                            onlineState = 24;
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
                                        onlineState = 14;
                                        break;
                                    }
                                    receivedText = Inbox.messages[0];
                                    onlineState = 10;
                                    break;
                                }
                                onlineState = 24;
                                break;
                            }
                            if(resultCode == -4)
                            {
                                onlineState = 21;
                                break;
                            }
                            if(resultCode == -10)
                            {
                                onlineState = 22;
                                break;
                            }
                            onlineState = 24;
                            break;

                        default:
                            break;
                        }
                    }
                }
                catch(Exception e)
                {
                    onlineState = 24;
                }
                if(onlineTicks > 50)
                {
                    onlineState = 25;
                    return;
                }
            }
            break;

        case 43:
            if(exitStep == 0)
            {
                if(timer == 0)
                {
                    storage.saveOptions();
                    selection = defaultSelection();
                    setState((byte)26);
                    return;
                }
                break;
            }
            // exitStep values 2 to 5 advance by one each tick: storage is flushed at step 4 and
            // the app exits at step 5. Exceptions are swallowed so the sequence keeps moving.
            // exitStep 1 and steps above 5 do nothing here.
            if(exitStep > 1 && exitStep < 6)
            {
                exitStep++;
                if(exitStep == 4)
                {
                    try
                    {
                        storage.flush();
                        return;
                    }
                    catch(Exception e)
                    {
                        return;
                    }
                }
                if(exitStep == 5)
                {
                    try
                    {
                        finishExit(1);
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
            if(timer == 0)
            {
                switch(subState)
                {
                case 0:
                    if(transition.step == 0)
                    {
                        handleSelection(selection);
                        backgroundDrawn = false;
                        timer = 1;
                        subState = 1;
                    }
                    break;

                default:
                    break;
                }
                return;
            }
            break;

        case 45:
            if(timer == 0)
            {
                if(selection == 0)
                {
                    applyChoice(0);
                } else if(selection == 1)
                {
                    selection = defaultSelection();
                    setState((byte)26);
                }
                needsRedraw = true;
                return;
            }
            break;

        case 50:
            if(--timer == 20)
            {
                if(soundEnabled)
                {
                    playSound((byte)7, false);
                }
                petAction = 15;
                return;
            }
            if(timer < 0)
            {
                petAction = 0;
                setState((byte)11);
                return;
            }
            break;

        case 51:
            if(--timer < 0)
            {
                petAction = 0;
                setState((byte)11);
                return;
            }
            break;

        case 52:
            if(--timer < 0)
            {
                ImageLoader.clearAll();
                imageLoader.loadGroup((byte)1);
                Dialog.reset();
                storage.reset();
                setState((byte)10);
                return;
            }
            if(timer == 5)
            {
                setState((byte)78);
                return;
            }
            break;

        case 55:
            if(timer == 0)
            {
                needsRedraw = false;
                loadResources();
                timer = 1;
                if(returnToMenu)
                {
                    // returnToMenu takes precedence over targetState. The state is written
                    // directly, so setState side effects are skipped.
                    state = 47;
                } else
                {
                    state = targetState;
                }
                backgroundDrawn = false;
                needsRedraw = true;
                ScreenPainter.reset();
                // Entering state 34 starts the mini game only while attempts is below 10. From 10
                // on, it is only marked unlocked.
                if(state == 34)
                {
                    if(attempts < 10)
                    {
                        midlet.miniGame.start((byte)8);
                        return;
                    }
                    midlet.miniGame.unlocked = true;
                    return;
                }
            }
            break;

        case 74:
            if(subState == 1 && timer == 0)
            {
                storage.saveClock();
                if(resumeMode == 0)
                {
                    storage.saveClock();
                }
                initPet();
                initRoom();
                startGame();
            }
            break;

        case 76:
            switch(subState)
            {
            case 0:
                if(timer == 0)
                {
                    backgroundDrawn = false;
                    cursor = 0;
                    needsRedraw = true;
                    timer = 200;
                    selection = 0;
                    subState = 12;
                }
                break;

            case 12:
                if(--timer < 0)
                {
                    scrollY = screenHeight;
                    ScreenPainter.reset();
                    backgroundDrawn = false;
                    subState = 13;
                    return;
                }
                break;

            case 13:
                // scroll until every line has left the top of the screen
                if(scrollY - 2 < -scrollLines * ScreenPainter.lineHeight)
                {
                    ScreenPainter.reset();
                    timer = 28;
                    backgroundDrawn = false;
                    subState = 14;
                    return;
                }
                scrollY -= 2;
                return;

            case 14:
                if(--timer < 0)
                {
                    backgroundDrawn = false;
                    cursor = 0;
                    needsRedraw = true;
                    timer = 1;
                    tokenCount++;
                    storage.save();
                    storage.saveProgress();
                    // resumeMode 1 goes back to substate 1 with a looping sound. Otherwise the pet
                    // is reset and the menu (state 79) opens, the same sequence as openMenu.
                    if(resumeMode == 1)
                    {
                        ImageLoader.clearTemp();
                        subState = 1;
                        playSound((byte)0, true);
                    } else
                    {
                        resetPet();
                        ImageLoader.clearTemp();
                        resumeMode = 0;
                        storage.saveStats();
                        menuMode = 1;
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
            if(timer <= 10 && --timer < 0)
            {
                timer = 0;
                backgroundDrawn = false;
                if(returnMode == 1)
                {
                    timer = 50;
                    setState((byte)9);
                    return;
                }
                setState((byte)10);
                checkSleepTime();
                if(petAction == 4)
                {
                    setPetPosition(homeX, areaTop + 38);
                    return;
                }
            }
            break;

        case 78:
            // This switches straight into state 52 with a 4-tick countdown. When that countdown
            // runs out, the scene images are reloaded and storage is reset.
            state = 78;
            targetState = 78;
            imageLoader.unloadMenu();
            imageLoader.unloadScene();
            loadStep = 0;
            state = 52;
            timer = 4;
            System.gc();
            if(soundEnabled)
            {
                playSound((byte)9, false);
                return;
            }
            break;

        case 110:
            exitTicks++;
            // Waits 12 ticks in state 110 before destroying the app.
            if(exitTicks > 12)
            {
                midlet.destroyApp(true);
                return;
            }
            break;

        default:
            break;
        }
    }

    private void openMenu()
    {
        backgroundDrawn = false;
        cursor = 0;
        needsRedraw = true;
        timer = 1;
        resetPet();
        ImageLoader.clearTemp();
        selection = 0;
        menuMode = 1;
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
            timer = 200;
            return;

        case 22:
            timer = 20;
            return;

        case 23:
        case 24:
            timer = 20;
            return;

        case 25:
        case 32:
            timer = 20;
            return;

        case 43:
            timer = 1;
            break;

        case 50:
            timer = 30;
            clockCheckDelay = 600;
            return;

        case 51:
            timer = 20;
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
            if(forcedSleep > 0)
            {
                if(forcedSleep == 1)
                {
                    if(!asleep)
                    {
                        clockCheckDelay = 0;
                        clockCheckDelay = 0;
                        backgroundDrawn = false;
                        asleep = true;
                        menuImages[22] = ImageLoader.load("/img/menu/if_com/if_com_23.png");
                        menuImages[23] = ImageLoader.load("/img/menu/if_com/if_com_24.png");
                        petAction = 4;
                        return;
                    }
                } else if(forcedSleep == 2 && asleep)
                {
                    clockCheckDelay = 0;
                    asleep = false;
                    backgroundDrawn = false;
                    setState((byte)51);
                }
                return;
            }
            // Stages 2 and 3 never fall asleep or wake from the clock.
            if(petStage != 3 && petStage != 2 && --clockCheckDelay < 0)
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
                        backgroundDrawn = false;
                        asleep = true;
                        menuImages[22] = ImageLoader.load("/img/menu/if_com/if_com_23.png");
                        menuImages[23] = ImageLoader.load("/img/menu/if_com/if_com_24.png");
                        petAction = 4;
                        setPetPosition(petX, areaTop + 38);
                        if(soundEnabled)
                        {
                            playSound((byte)3, true);
                            return;
                        }
                    }
                } else if(time == Catalog.morningHour * 100)
                {
                    backgroundDrawn = false;
                    asleep = false;
                    setState((byte)51);
                }
            }
        }
    }

    private void updateMinute()
    {
        ageTicks++;
        // A sleeping pet's needs, mood and health do not change on the minute tick; only its age
        // advances.
        if(petAction != 4)
        {
            updateNeeds(Catalog.activity);
            updateMood();
            updateHealth();
        }
    }

    private void catchUpTime()
    {
        long now = System.currentTimeMillis();
        if(lastSaveTime > 0L)
        {
            long elapsed;
            long minutes;
            if((elapsed = now - lastSaveTime) > 0L)
            {
                long seconds;
                // Whole minutes since the last save. Example: 185000 ms gives 185 s, which is 3
                // minutes. A clock set backwards (elapsed <= 0) gives 0.
                minutes = (seconds = elapsed / 1000L) == 0L ? 0L : seconds / 60L;
            } else
            {
                minutes = 0L;
            }
            clock[0] = savedClock[0];
            clock[1] = savedClock[1];
            // replay every minute that passed while the game was closed
            for(int i = 0; i < minutes; i++)
            {
                // Needs decay only for replayed daytime minutes. Age counts every minute.
                if(!advanceClock(clock))
                {
                    updateMood();
                    updateHealth();
                    Catalog.tickHunger();
                    Catalog.tickMood();
                    Catalog.tickHygiene();
                    Catalog.tickEnergy();
                    updateNeeds(Catalog.activity);
                }
                ageTicks++;
                // The replay stops early once the condition reaches 2 or 3.
                if(petCondition == 3 || petCondition == 2)
                {
                    break;
                }
            }
        }
        updateTimeOfDay();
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
        updateTimeOfDay();
        refreshHud();
        if(petAction != 4)
        {
            updateAnimation();
            updateEffects();
            updateParticles();
        }
    }

    private static void movePet()
    {
        // The pet moves only in the room states, only while it is walking (action 13), and only
        // when its condition is not 2, 3 or 4.
        if((state == 10 || state == 11 || state == 26 || state == 21) && petCondition != 2 && petCondition != 3 && petCondition != 4 && petAction == 13)
        {
            petXFixed += stepX;
            petYFixed += stepY;
            prevPetX = petX;
            prevPetY = petY;
            // Integer division truncates the fixed-point position to whole pixels.
            petX = petXFixed / 1000;
            petY = petYFixed / 1000;
        }
    }

    private static void pickWalkTarget()
    {
        petAction = 13;
        targetX = RandomUtil.between(20, screenWidth - 20);
        // The target keeps 20 px from the side edges and stays between areaTop + 10 and 40 px
        // above the bottom.
        targetY = RandomUtil.between(areaTop + 10, screenHeight - 30 - 10);
        // The step is one hundredth of the distance in x1000 fixed point, so the walk takes about
        // 100 moves. Example: 100 px gives stepX 1000, which is 1 px per move.
        stepX = (targetX - petX) * 100 / 10;
        stepY = (targetY - petY) * 100 / 10;
    }

    private void checkArrival()
    {
        // The walk ends when either coordinate matches its target, not only when both do.
        if(petAction == 13 && (targetX == petX || targetY == petY))
        {
            petAction = 12;
            chooseDirection();
        }
    }

    private static void chooseDirection()
    {
        // The edges are tested in order: left, top, right, bottom. The first match sets the facing
        // and dialog type. A centre position gets type 5.
        if(mapX < Catalog.mapWidth / 15)
        {
            Dialog.type = 0;
            petDirection = 0;
            Dialog.index = (byte)RandomUtil.between(0, 4);
        } else if(mapY < Catalog.mapHeight / 15)
        {
            Dialog.type = 1;
            petDirection = 1;
            Dialog.index = (byte)RandomUtil.between(0, 4);
        } else if(mapX >= Catalog.mapWidth - 50)
        {
            Dialog.type = 2;
            petDirection = 2;
            Dialog.index = (byte)RandomUtil.between(0, 4);
        } else if(mapY >= Catalog.mapHeight - 50 && mapY <= Catalog.mapHeight)
        {
            Dialog.type = 3;
            petDirection = 3;
            Dialog.index = (byte)RandomUtil.between(0, 4);
        } else
        {
            petDirection = 4;
            Dialog.type = 5;
            Dialog.index = (byte)RandomUtil.between(0, 4);
        }
        // The step is zeroed so that a later walk does not reuse a stale velocity.
        stepX = 0;
        stepY = 0;
    }
}
