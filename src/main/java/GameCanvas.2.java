import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static int frameCount;
    static int offsetX;
    static int offsetY;
    static int scrollX;
    static int scrollY;
    static int animFrame;
    static byte[] buffer;
    static final byte[] rangeStart = {21, 32, 29, 33, 34, 38, 40, 39, 36, 41, 40, 53, 41, 47, 35, 43, 46};
    static final byte[] rangeEnd = {25, 35, 34, 42, 36, 45, 44, 41, 45, 47, 42, 48, 48, 45, 48, 46, 47};
    static int[] coordsX;
    static int[] coordsY;
    static int[] coordsZ;
    static byte levelIndex;
    static int levelValue;
    static int keyCode;
    static int stateTimer;
    static int frameCounter;
    static int selection;
    static int cursorRow2;
    static int cursorRow;
    static int viewX;
    static int viewY;
    static boolean busy;
    // 游戏模式
    static byte gameMode;
    static byte eggState;
    static boolean menuRefresh;
    // 界面控制
    static byte state = 120;
    static byte screenState;
    static byte pageNumber;
    static byte energyValue;
    static byte energyMax;
    static byte menuIndex;
    static boolean buttonFocus;
    static int ballY;
    String[] labels;
    static String playerName = "";
    static String altText = "";
    static String dialogText = "";
    static byte dialogType;
    static int score = 0;
    static short bestStars;
    static byte bubbleKind;
    static byte alertState;
    static byte iconKind;
    static byte cameraMode;
    static byte buttonIndex;
    static String playerName2 = "";
    static String lastName;
    static String playerName3 = "";
    static byte[] saveData;
    static byte saveSlot;
    static byte vibration;
    static Image[] buttonImages;
    static Image[] itemImages;
    static Image[] splashImages;
    static Image fireImage;
    static Image promptImage;
    static Image coinImage;
    Animator animator;
    public static boolean musicEnabled = true;
    ActionQueue actionQueue;
    Feel midlet;
    static SaveStore saveStore;
    TextTable textTable;
    boolean cheatEnabled;
    boolean busy2;
    boolean idle;
    byte pressState = 0;
    boolean connecting;
    byte charCol;
    byte charRow;
    int inputLength;
    int scrollOffset;
    byte actionMode;
    byte settingsStep;
    static String codeEntry = "";
    static String dialogBody = "";
    static byte dialogFlag;
    byte keyCol;
    byte caseFlag;
    byte giftIndex;
    static byte cursorDir;
    byte entryStep;
    // 输入
    static String nameEntry = "";
    static String messageText = "";
    static byte accountState;
    static int dialogTimer;
    static int choice;
    int pageIndex;
    int pageCount2;
    // 每行最多字符数
    int anchorFlag = 17;
    static int animTimer;
    boolean isDragging;
    boolean canProceed;
    static byte lockState;
    static byte clearFlag;
    static boolean bonusFlag;
    static int nextTarget;

    /**
     * Dispatches the single pending key held in keyCode according to state, and consumes it by
     * zeroing keyCode at the end, so each press acts at most once per call.
     */
    private void handleKeyEvent() {
        // While both busy2 and idle are set, every key is swallowed except OK (-5) or the 5 key
        // (53), which clears the pair; the early return skips the final reset, hence the explicit
        // keyCode = 0.
        if (busy2 && idle) {
            if (keyCode == -5 || keyCode == 53) {
                setIdleFlags(false, false);
                keyCode = 0;
            }
            return;
        }
        if (keyCode != 0) {
            // Codes 194 and 195 step the actionQueue level up or down in every state, ahead of the
            // per-state switch, and return at once after consuming the key.
            if (keyCode == 194) {
                actionQueue.increase();
                keyCode = 0;
                return;
            }
            if (keyCode == 195) {
                actionQueue.decrease();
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
                        splashImages = null;
                        System.gc();
                        animator.loadGroup((byte) 14);
                        // 第一次游戏
                        if (gameMode == 0) {
                            loadResources();
                            setState((byte) 4);
                            gameMode = 55;
                            saveStore.saveAccount();
                            saveStore.saveSettings();
                            saveStore.saveProgress();
                            saveStore.saveItems();
                            eggState = 1;
                        } else {
                            // A stored non-empty playerName2 goes straight to resetGame; with
                            // none, state 74 is opened with menuIndex 4.
                            if (playerName2 != null && !playerName2.equals("")) {
                                resetGame();
                            } else {
                                menuIndex = 4;
                                resetKeys();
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
                            promptImage = null;
                            buttonFocus = false;
                            // selection 0 turns sound on and raises a zero level to 3 so that "on"
                            // is audible; any other selection forces sound off with level 0 and
                            // puts selection back to 0.
                            if (selection == 0) {
                                actionQueue.enabled = true;
                                saveStore.saveSound();
                                if (actionQueue.level == 0) {
                                    actionQueue.level = 3;
                                }
                                // musicEnabled copies actionQueue.enabled after the sound save, so
                                // the two flags agree when leaving this screen.
                                musicEnabled = actionQueue.enabled;
                                if (musicEnabled) {
                                    playSound((byte) 0, true);
                                }
                            } else {
                                selection = 0;
                                actionQueue.enabled = false;
                                musicEnabled = false;
                                actionQueue.level = 0;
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
                        menuRefresh = true;
                        setState((byte) 11);
                    }
                    break;

                case 11:
                    // bubbleKind 5 is dismissed on any key in state 11 before the key itself is
                    // handled, and the dialog is moved to mode 5.
                    if (bubbleKind == 5) {
                        Dialog.hide();
                        bubbleKind = 0;
                        iconKind = 4;
                        Dialog.mode = 5;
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
                            // are loaded only when fireImage is null, used as the sign that they
                            // are not yet loaded.
                            if (selection == 6) {
                                if (fireImage == null) {
                                    animator.loadGroup((byte) 12);
                                    animator.loadGroup((byte) 24);
                                }
                                state = 26;
                                // The current entry is pushed so that backing out of state 26 can
                                // restore it with popInt; selection then restarts at 0 for the new
                                // list.
                                pushInt(selection);
                                selection = 0;
                                setStateTimer(state);
                                busy = false;
                                menuRefresh = true;
                                break;
                            }
                            if (!connecting) {
                                // With bubbleKind 4, every entry except 7 is sent to state 50
                                // instead of its own screen; connecting is set and cleared around
                                // that call.
                                if (selection != 7 && bubbleKind == 4) {
                                    connecting = true;
                                    setState((byte) 50);
                                    connecting = false;
                                } else {
                                    connecting = true;
                                    // Entries 0 to 7 map to states 20 to 27; for example, entry 1
                                    // gives state 21 and entry 7 gives state 27.
                                    state = (byte) (20 + selection);
                                    pushInt(selection);
                                    handleMainMenuKey(state);
                                    setStateTimer(state);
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
                            // ballY one step past a third, two thirds or the whole of
                            // targetCameraZ, depending on cameraMode.
                            if (cheatEnabled) {
                                if (cameraMode == 0) {
                                    // Integer division: a targetCameraZ of 100 gives 100 / 3 + 1 =
                                    // 34 for mode 0, 100 / 3 * 2 + 1 = 67 for mode 1, and 101 for
                                    // mode 2.
                                    ballY = Catalog.targetCameraZ / 3 + 1;
                                    checkProgress();
                                } else if (cameraMode == 1) {
                                    ballY = Catalog.targetCameraZ / 3 * 2 + 1;
                                    checkProgress();
                                } else if (cameraMode == 2) {
                                    ballY = Catalog.targetCameraZ + 1;
                                    checkProgress();
                                }
                            }
                            break;

                        case 48:
                            // Key 0 cycles buttonIndex through 1 to 4 in camera mode 1 and through
                            // 5 to 16 in mode 2, then switches to that stage and enters state 78.
                            if (cheatEnabled && cameraMode > 0) {
                                if (cameraMode == 1) {
                                    // A value outside the range for the mode restarts the cycle,
                                    // because >= resets it to the lowest entry rather than
                                    // stepping it.
                                    if (buttonIndex >= 4)
                                        buttonIndex = 1;
                                    else
                                        buttonIndex++;
                                } else if (cameraMode == 2) {
                                    if (buttonIndex >= 16)
                                        buttonIndex = 5;
                                    else
                                        buttonIndex++;
                                }
                                Catalog.setStage(buttonIndex);
                                state = 78;
                            }
                            break;

                        case 49:
                            if (cheatEnabled) pressState = 1;
                            break;

                        case 50:
                            if (cheatEnabled) pressState = 2;
                            break;

                        case 56:
                            // bestStars is capped at 6; each step clears bonusFlag.
                            if (cheatEnabled && bestStars < 6) {
                                bestStars++;
                                bonusFlag = false;
                            }
                            break;

                        case 57:
                            if (cheatEnabled) {
                                alertState = 2;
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
                    midlet.controller.process();
                    break;

                case 21:
                    // state 21 pins stateTimer at 150 on every key, before the key is handled.
                    stateTimer = 150;
                    if (bubbleKind == 5) {
                        Dialog.hide();
                        bubbleKind = 0;
                    }

                    switch (keyCode) {
                        case -8:
                        case -7:
                            // Backing out returns to the main menu with selection 1, the slot this
                            // submenu came from, and without a menu refresh.
                            selection = 1;
                            menuRefresh = false;
                            setState((byte) 11);
                            break;

                        case -6:
                        case -5:
                        case 53:
                            // With bubbleKind 4, confirming restores the saved main-menu entry and
                            // goes to state 50 rather than a submenu state.
                            if (bubbleKind == 4) {
                                selection = popInt();
                                setState((byte) 50);
                                break;
                            }
                            stateTimer = 150;
                            // Submenu entries 0 to 5 map to states 30 to 35.
                            state = (byte) (30 + selection);
                            setStateTimer(state);
                            handleItemMenuKey(state);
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
                            handleOptionKey(state);
                            setStateTimer(state);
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
                            // Leaving drops coinImage and restores the saved entry before going
                            // back to state 10.
                            coinImage = null;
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
                                    enterNameState();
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
                                        if (accountState == 0) {
                                            clearEntry();
                                            codeEntry = "";
                                            playerName3 = "";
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
                                        clearEntry();
                                        codeEntry = "";
                                        playerName3 = "";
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
                                    // inputLength must always equal the length of playerName3 for
                                    // this substring to be valid.
                                    playerName3 = playerName3.substring(0, inputLength);
                                    break;

                                case -5:
                                case 53:
                                    if (charRow == 3) {
                                        // The confirm row accepts a name of at least 2 characters
                                        // and moves to code entry in screenState 2.
                                        if (inputLength >= 2) {
                                            clearEntry();
                                            screenState = 2;
                                        }
                                        break;
                                    }
                                    // Names are capped at 8 characters; the text index is charCol
                                    // + charRow * 12, so row 2 column 11 gives entry 35, the last
                                    // of 36 grid letters.
                                    if (inputLength < 8) {
                                        playerName3 += textTable.get(0 + (charCol + charRow * 12));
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
                                        codeEntry = codeEntry.substring(0, inputLength);
                                        break;
                                    }
                                    clearEntry();
                                    codeEntry = "";
                                    playerName3 = "";
                                    screenState = 1;
                                    break;

                                case -5:
                                case 53:
                                    // caseFlag 0 is the 10-key row, indexes 26 to 35 in textTable;
                                    // caseFlag 1 is the confirm button below it.
                                    if (caseFlag == 0) {
                                        // The code is fixed at 10 characters: adding stops at 10
                                        // and confirming requires exactly 10.
                                        if (inputLength < 10) {
                                            codeEntry += textTable.get(26 + keyCol);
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
                                    // caseFlag toggles between the key row (0) and the confirm row
                                    // (1); Up and Down both swap it.
                                    if (caseFlag == 1) {
                                        caseFlag = 0;
                                        break;
                                    }
                                    caseFlag++;
                                    break;

                                case -1:
                                case 50:
                                    if (caseFlag == 0) {
                                        caseFlag = 1;
                                        break;
                                    }
                                    caseFlag--;
                                    break;
                            }
                            break;

                        case 3:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    scrollOffset = 0;
                                    // Choice 0 moves on to screenState 4 and choice 1 goes back to
                                    // screenState 0 with cleared entries.
                                    screenState = selection == 0 ? (byte) 4 : (byte) 0;
                                    if (screenState == 0) {
                                        selection = 1;
                                        clearEntry();
                                        codeEntry = "";
                                        playerName3 = "";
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
                                    scrollOffset = 0;
                                    screenState = selection == 0 ? (byte) 4 : (byte) 0;
                                    if (screenState == 0) {
                                        clearEntry();
                                        codeEntry = "";
                                        playerName3 = "";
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
                    switch (dialogFlag) {
                        case 0:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    selection = 0;
                                    setState((byte) 26);
                                    break;

                                case -6:
                                    enterNameState();
                                    break;

                                case -5:
                                case 53:
                                    // giftIndex picks among 4 entries, 0 to 3, each opening its
                                    // own dialogFlag sub-screen.
                                    if (giftIndex == 0) {
                                        entryStep = 0;
                                        saveStore.loadMessages();
                                        // Messages are loaded first; when score is below 1, the
                                        // notice screen 13 appears instead of message entry 15.
                                        if (score < 1) {
                                            dialogFlag = 13;
                                            break;
                                        }
                                        dialogFlag = 15;
                                        break;
                                    }
                                    if (giftIndex == 1) {
                                        selection = 1;
                                        dialogFlag = 8;
                                        break;
                                    }
                                    if (giftIndex == 2) {
                                        // Entry 2 starts a fresh 10-character code in dialogBody
                                        // (dialogFlag 2).
                                        clearEntry();
                                        dialogBody = "";
                                        dialogFlag = 2;
                                        break;
                                    }
                                    if (giftIndex == 3) {
                                        selection = 1;
                                        dialogFlag = 4;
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
                                        dialogBody = dialogBody.substring(0, inputLength);
                                        break;
                                    }
                                    clearEntry();
                                    dialogBody = "";
                                    dialogFlag = 0;
                                    break;

                                case -5:
                                case 53:
                                    if (caseFlag == 0) {
                                        // Same 10-character code entry as screenState 2 above, but
                                        // writing into dialogBody and confirming into dialogFlag
                                        // 3.
                                        if (inputLength < 10) {
                                            dialogBody += textTable.get(26 + keyCol);
                                            inputLength++;
                                        }
                                        break;
                                    }
                                    if (inputLength >= 10) {
                                        selection = 1;
                                        clearEntry();
                                        dialogFlag = 3;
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
                                    if (caseFlag == 1) {
                                        caseFlag = 0;
                                        break;
                                    }
                                    caseFlag++;
                                    break;

                                case -1:
                                case 50:
                                    if (caseFlag == 0) {
                                        caseFlag = 1;
                                        break;
                                    }
                                    caseFlag--;
                                    break;
                            }
                            break;

                        case 3:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        // Confirming starts the request screen 23 with a fresh
                                        // dialogTimer; choice holds the request code for that
                                        // screen to act on.
                                        dialogTimer = 0;
                                        choice = 1796;
                                        dialogFlag = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        dialogBody = "";
                                        dialogFlag = 0;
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
                                        dialogTimer = 0;
                                        choice = 1798;
                                        dialogFlag = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        // Cancelling returns to the gift list with the cursor back
                                        // on the entry this dialog came from (3 here, 1 for flag
                                        // 8, 0 for flag 9).
                                        giftIndex = 3;
                                        dialogFlag = 0;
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
                                        dialogTimer = 0;
                                        choice = 1800;
                                        dialogFlag = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        dialogFlag = 0;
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
                                    animTimer = 0;
                                    setState((byte) 26);
                                    break;
                            }
                            break;

                        case 8:
                            switch (keyCode) {
                                case -5:
                                case 53:
                                    if (selection == 0) {
                                        dialogTimer = 0;
                                        choice = 1806;
                                        dialogFlag = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        giftIndex = 1;
                                        dialogFlag = 0;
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
                                        dialogTimer = 0;
                                        choice = 1804;
                                        dialogFlag = 23;
                                        break;
                                    }
                                    if (selection == 1) {
                                        giftIndex = 0;
                                        selection = 1;
                                        dialogFlag = 0;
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
                                        playerName = Profile.names[0];
                                        altText = Profile.altTexts[0];
                                        dialogText = Profile.texts[0];
                                        dialogType = 1;
                                        saveStore.saveProfile();
                                        selection = 0;
                                        restartLevel();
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
                                        restartLevel();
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
                                dialogFlag = 0;
                            }
                            break;

                        case 14:
                            if (keyCode == -5 || keyCode == 53) {
                                giftIndex = 1;
                                dialogFlag = 0;
                            }
                            break;

                        case 15:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    // entryStep 0 is the name step of message entry and 1 the text
                                    // step; Back clears the name and either leaves or returns to
                                    // step 0.
                                    if (entryStep == 0) {
                                        nameEntry = "";
                                        dialogFlag = 0;
                                        break;
                                    }
                                    if (entryStep == 1) {
                                        nameEntry = "";
                                        entryStep = 0;
                                    }
                                    break;

                                case -5:
                                case 53:
                                    // Buffers are cleared before either step opens: step 0 goes to
                                    // the name screen 16, step 1 to the text screen 17.
                                    clearEntry();
                                    if (entryStep == 0) {
                                        nameEntry = "";
                                        dialogFlag = 16;
                                        break;
                                    }
                                    if (entryStep == 1) {
                                        messageText = "";
                                        dialogFlag = 17;
                                    }
                                    break;
                            }
                            break;

                        case 16:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    if (inputLength > 0) {
                                        // When caseFlag is 1, the cursor is on confirm, so Back
                                        // only returns to the key row instead of deleting.
                                        if (caseFlag == 0) {
                                            inputLength--;
                                            nameEntry = nameEntry.substring(0, inputLength);
                                            break;
                                        }
                                        caseFlag = 0;
                                        break;
                                    }
                                    entryStep = 0;
                                    dialogFlag = 15;
                                    break;

                                case -5:
                                case 53:
                                    if (caseFlag == 0) {
                                        if (inputLength < 10) {
                                            nameEntry += textTable.get(26 + keyCol);
                                            inputLength++;
                                        }
                                        break;
                                    }
                                    if (inputLength >= 10) {
                                        // The name entered here is compared with codeEntry: a
                                        // match shows screen 26, any other 10-character value
                                        // moves to text entry.
                                        if (nameEntry.equals(codeEntry)) {
                                            dialogFlag = 26;
                                        } else {
                                            entryStep = 1;
                                            dialogFlag = 15;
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
                                    if (caseFlag == 1) {
                                        caseFlag = 0;
                                        break;
                                    }
                                    caseFlag++;
                                    break;

                                case -1:
                                case 50:
                                    if (inputLength < 10) {
                                        return;
                                    }
                                    if (caseFlag == 0) {
                                        caseFlag = 1;
                                        break;
                                    }
                                    caseFlag--;
                                    break;
                            }
                            break;

                        case 17:
                            switch (keyCode) {
                                case -8:
                                case -7:
                                    if (inputLength == 0) {
                                        messageText = "";
                                        dialogFlag = 15;
                                        break;
                                    }
                                    if (charRow == 3) {
                                        charRow = 0;
                                        break;
                                    }
                                    inputLength--;
                                    messageText = messageText.substring(0, inputLength);
                                    // After deleting back past the last forced break, cursorDir
                                    // takes back the column count it had on that line.
                                    if (inputLength <= pageIndex) {
                                        cursorDir = (byte) pageCount2;
                                    }
                                    break;

                                case -6:
                                    // Soft key -6 inserts a space as a manual line break, not at
                                    // the start and only under the 128-character cap, and starts a
                                    // new line count.
                                    if (inputLength > 0 && inputLength < 128) {
                                        messageText += " ";
                                        inputLength++;
                                        cursorDir = 0;
                                        pageCount2 = 0;
                                    }
                                    break;

                                case -5:
                                case 53:
                                    if (charRow == 3) {
                                        // A message needs at least 4 characters before it can be
                                        // confirmed, which then opens dialog 9 with selection 1.
                                        if (inputLength >= 4) {
                                            clearEntry();
                                            selection = 1;
                                            dialogFlag = 9;
                                        }
                                        break;
                                    }
                                    if (inputLength < 128) {
                                        messageText += textTable.get(0 + (charCol + charRow * 12));
                                        inputLength++;
                                        cursorDir++;
                                        // 行满时自动换行
                                        if (cursorDir > anchorFlag) {
                                            // For example, the 18th character on a line makes
                                            // cursorDir 18 > 17, so pageIndex becomes inputLength,
                                            // and a space is then added, raising inputLength by 1.
                                            pageIndex = inputLength;
                                            pageCount2 = cursorDir;
                                            cursorDir = 0;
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
                                animTimer = 0;
                                dialogFlag = 0;
                            }
                            break;

                        case 21:
                        case 24:
                        case 25:
                            if (keyCode == -5 || keyCode == 53) {
                                animTimer = 0;
                                setState((byte) 26);
                            }
                            break;

                        case 26:
                            if (keyCode == -5 || keyCode == 53) {
                                dialogFlag = 16;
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
                                enterNameState();
                            break;

                        case -5:
                        case 53:
                            if (!isDragging && !canProceed) {
                                if (screenState == 0) {
                                    resetKeys();
                                    byte tag;
                                    // Each cell is a 12-byte record in a 4 x 3 grid; for example,
                                    // row 1 column 2 starts at (2 + 1 * 4) * 12 = 72. A nonzero
                                    // first byte is the tag, and the next 8 bytes are the name.
                                    if ((tag = saveData[(cursorRow2 + cursorRow * 4) * 12]) != 0) {
                                        saveSlot = tag;
                                        playerName2 = RandomUtil.readString(saveData, (cursorRow2 + cursorRow * 4) * 12 + 1, 8);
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
                            if (!isDragging && !canProceed && screenState == 0 && ++cursorRow2 > 3) {
                                cursorRow2 = 0;
                                if (++cursorRow > 2)
                                    cursorRow = 0;
                            }
                            break;

                        case -3:
                        case 52:
                            if (!isDragging && !canProceed && screenState == 0 && --cursorRow2 < 0) {
                                cursorRow2 = 3;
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
                    if (settingsStep == 1) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                if (selection == 0) {
                                    settingsStep = 2;
                                    break;
                                }
                                if (selection == 1) {
                                    selection = 3;
                                    settingsStep = 0;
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
                    if (settingsStep >= 6) {
                        if (keyCode == -5 || keyCode == 53) {
                            settingsStep = 0;
                            setState((byte) 4);
                        }
                        break;
                    }
                    if (settingsStep == 0) {
                        switch (keyCode) {
                            case -8:
                            case -7:
                                saveStore.saveSettings();
                                // Leaving saves the settings first; with clearFlag set, control
                                // goes to state 47 with nextTarget 2 instead of ending the timer.
                                if (clearFlag != 0) {
                                    nextTarget = 2;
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
                                        actionQueue.increase();
                                        if (actionQueue.level == 0) {
                                            stopSound();
                                            break;
                                        }
                                        actionQueue.enabled = true;
                                        musicEnabled = true;
                                        playSound((byte) 15, false);
                                        break;

                                    case 1:
                                        // vibration toggles between 0 and 1; switching it on
                                        // triggers action 100 once, in the same way as the item
                                        // menu.
                                        vibration = (byte) (1 - vibration);
                                        if (vibration == 1) {
                                            handleItemMenuKey(100);
                                        }
                                        break;

                                    case 2:
                                        // levelIndex wraps over 0 to 2 and sets levelValue to 100,
                                        // 50 or 0.
                                        if (++levelIndex > 2) {
                                            levelIndex = 0;
                                        }
                                        if (levelIndex == 0) {
                                            levelValue = 100;
                                            break;
                                        }
                                        if (levelIndex == 1) {
                                            levelValue = 50;
                                            break;
                                        }
                                        if (levelIndex == 2) {
                                            levelValue = 0;
                                        }
                                        break;

                                    case 3:
                                        // Entry 3 exists only while clearFlag is 0, and then opens
                                        // the yes/no prompt.
                                        if (clearFlag == 0) {
                                            selection = 1;
                                            settingsStep = 1;
                                        }
                                        break;
                                }
                                break;

                            case -3:
                            case 52:
                                switch (selection) {
                                    case 0:
                                        actionQueue.decrease();
                                        if (actionQueue.level == 0) {
                                            stopSound();
                                            break;
                                        }
                                        actionQueue.enabled = true;
                                        musicEnabled = true;
                                        playSound((byte) 15, false);
                                        break;

                                    case 1:
                                        vibration = (byte) (1 - vibration);
                                        if (vibration == 1) {
                                            handleItemMenuKey(100);
                                        }
                                        break;

                                    case 2:
                                        if (--levelIndex < 0) {
                                            levelIndex = 2;
                                        }
                                        if (levelIndex == 0) {
                                            levelValue = 100;
                                            break;
                                        }
                                        if (levelIndex == 1) {
                                            levelValue = 50;
                                            break;
                                        }
                                        if (levelIndex == 2) {
                                            levelValue = 0;
                                        }
                                        break;

                                    case 3:
                                        if (clearFlag == 0) {
                                            selection = 1;
                                            settingsStep = 1;
                                        }
                                        break;
                                }
                                break;

                            case -2:
                            case 56:
                                // The list has 4 entries when clearFlag is 0 and 3 otherwise, so
                                // entry 3 cannot be reached once clearFlag is set.
                                if (clearFlag == 0) {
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
                                    if (clearFlag == 0) {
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
                            if (clearFlag != 0) {
                                nextTarget = 2;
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
                            if (pageNumber == 6)
                                pageNumber = 0;
                            else
                                pageNumber++;
                            break;

                        case -3:
                        case 52:
                            if (pageNumber == 0)
                                pageNumber = 6;
                            else
                                pageNumber--;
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
                    midlet.controller.process();
                    break;

                case 51:
                    if (stateTimer < 0) {
                        bubbleKind = 0;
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
                            // energyValue is clamped to 0 to energyMax; energyMax must not exceed
                            // the byte range for the increment to stay valid.
                            if (++energyValue > energyMax)
                                energyValue = energyMax;
                            break;

                        case -1:
                        case 50:
                        case 52:
                            if (--energyValue < 0)
                                energyValue = 0;
                            break;
                    }
                    break;

                case 73:
                    if (keyCode == -5 || keyCode == 53) {
                        // The current name is kept in lastName before being cleared, and state 74
                        // then opens with menuIndex 2.
                        lastName = playerName2;
                        playerName2 = "";
                        menuIndex = 2;
                        resetKeys();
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
                                // 79 with menuIndex 1.
                                dialogType = 0;
                                saveStore.saveProfile();
                                menuIndex = 1;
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
}
