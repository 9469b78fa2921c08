/**
 * Screen logic for a set of mini-game states; handleKey dispatches one pending key press by
 * GameCanvas.state and GameCanvas.screenState, and each handled state clears keyCode so the same
 * press is not processed again on the next frame.
 */
public final class BallShotScreen {

    GameCanvas game;

    private byte menuCursorMode;
    private byte landedCount;
    private byte hitCount;

    String[] labels;
    byte level;
    int score;
    byte hitCount2;
    private boolean flagVisible;
    private short bestStreak;
    private byte clickMode;
    private byte clickSpeed;
    private boolean clickDone;
    private boolean clickReady;
    private byte clickSound;
    private int satisfaction;
    boolean done;

    int[][] snapshot;
    int[] columnSums;
    int[] buffer;
    byte moveDir;

    byte mode;

    boolean firstMove;

    byte deltaX;
    byte deltaY;

    int bonusCount;
    boolean bonusActive;

    int cellX;
    int cellY;
    byte comboLimit;
    byte[] cells;
    
    public short bellLane;
    public byte idle;
    
    byte[] bitmapData = null;

    /**
     * Does nothing when keyCode is 0. Every state branch returns after handling, and most reset
     * keyCode to 0 first; the pause menu branch and some of its early returns leave keyCode set.
     */
    final void handleKey()
    {
        if (GameCanvas.keyCode != 0)
        {
            switch (GameCanvas.state)
            {
                case 20:
                    // Keys -8 and -6 open the pause menu from any sub-screen of this state; -5 and
                    // 53 act as the confirm keys here and in most other states.
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                    {
                        switch (GameCanvas.screenState)
                        {
                            case 0:
                                // Resetting stateTimer before setState lets the next sub-screen
                                // start its timing from zero.
                                GameCanvas.stateTimer = 0;
                                setState((byte) 1);
                                break;
                            case 1:
                                hitCount2 = 2;
                                if (GameCanvas.musicEnabled)
                                    game.playSound((byte) 13, false);
                                GameCanvas.soundOn = true;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                GameCanvas.stateTimer = 0;
                                GameCanvas.busy = false;
                                // The score is applied to vitality before reset(), because reset()
                                // may clear the fields this state reads.
                                GameCanvas.adjustVitality(score);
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
                                    // it forwards, 2 to 0, so hitCount always stays within 0..2.
                                    if (--hitCount < 0)
                                        hitCount = 2;
                                }
                                else if (GameCanvas.keyCode == -4)
                                {
                                    if (++hitCount == 3)
                                        hitCount = 0;
                                }
                                else
                                {
                                    // Number keys 49, 50 and 51 select an entry directly, the same
                                    // three entries the arrows cycle through.
                                    switch (GameCanvas.keyCode)
                                    {
                                        case 49:
                                            hitCount = 0;
                                            break;
                                        case 50:
                                            hitCount = 1;
                                            break;
                                        case 51:
                                            hitCount = 2;
                                            break;
                                    }
                                }
                                break;
                            case 2:
                                GameCanvas.stateTimer = 0;
                                done = false;
                                // The snapshot is restored from the stack before changeState, so
                                // the next state sees the saved values rather than this screen's.
                                GameCanvas.snapshot = GameCanvas.popInt();
                                game.changeState((byte) 11);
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
                        if (GameCanvas.screenState == 1)
                        {
                            setState((byte) 2);
                            // flagVisible is set after setState, so setState cannot clear it for
                            // sub-screen 2.
                            flagVisible = true;
                            if (GameCanvas.musicEnabled)
                                game.playSound((byte) 25, false);
                        }
                        else if (GameCanvas.screenState == 3)
                        {
                            GameCanvas.snapshot = GameCanvas.popInt();
                            game.changeState((byte) 11);
                        }
                    }
                    GameCanvas.keyCode = 0;
                    return;

                case 25:
                    if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -6)
                    {
                        // The sound is stopped before opening the pause menu; the pause menu's
                        // resume path restarts currentSound only for states 25, 30, 32 and 33.
                        game.stopSound();
                        GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                    {
                        switch (GameCanvas.screenState)
                        {
                            case 1:
                                menuCursorMode = 1;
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
                                // Confirm stops movement: moveDir 0 means no direction is held,
                                // and mode 0 clears any queued turn.
                                moveDir = 0;
                                mode = 0;
                                firstMove = true;
                                break;
                            case -4:
                            case 54:
                                // While already moving, a direction key only queues a turn in mode
                                // and leaves moveDir unchanged; when stationary it starts moving
                                // in that direction. Codes: 1 up, 2 right, 3 down, 4 left.
                                if (moveDir != 0)
                                    mode = 2;
                                else
                                {
                                    moveDir = 2;
                                    firstMove = true;
                                }
                                // firstMove is set on every branch; the assignment inside the else
                                // is repeated by this line.
                                firstMove = true;
                                break;
                            case -3:
                            case 52:
                                if (moveDir != 0)
                                    mode = 4;
                                else
                                    moveDir = 4;
                                firstMove = true;
                                break;
                            case -2:
                            case 56:
                                if (moveDir != 0)
                                    mode = 3;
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
                                    mode = 1;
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
                                if (GameCanvas.keyCode == -1)
                                {
                                    // bellLane cycles 0..3 with up and down; the number keys 50,
                                    // 53, 56 and 48 pick lanes 0, 1, 2 and 3 directly.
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
                                if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == 52 || GameCanvas.keyCode == 49)
                                {
                                    // Left-side keys (-3, 52, 49) and right-side keys (-4, 54, 51)
                                    // each set their own flag and reload that side's counter to 8,
                                    // so both sides can be pending at once.
                                    clickDone = true;
                                    clickSpeed = 8;
                                }
                                else if (GameCanvas.keyCode == -4 || GameCanvas.keyCode == 54 || GameCanvas.keyCode == 51)
                                {
                                    clickReady = true;
                                    clickMode = 8;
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
                    // Sub-screen 0 of state 33 is a setup screen with its own key handling, which
                    // is placed after this block; it does not clear keyCode.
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
                                    // Leaving the last sub-screen grants a third of levelCount as
                                    // vitality; integer division rounds down, so a levelCount of
                                    // 10 gives 3.
                                    GameCanvas.adjustVitality(GameData.levelCount / 3);
                                    GameCanvas.snapshot = GameCanvas.popInt();
                                    game.changeState((byte) 21);
                                    GameCanvas.stateTimer = 0;
                                    done = false;
                                }
                                break;
                        }
                        GameCanvas.keyCode = 0;
                        return;
                    }
                    if (GameCanvas.keyCode == -6)
                    {
                        game.stopSound();
                        GameCanvas.openPauseMenu();
                        return;
                    }
                    if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                    {
                        bonusCount = 1;
                        setState((byte) 1);
                        return;
                    }
                    // fadeLevel cycles 0..9 in both directions: up from 0 wraps to 9, and down
                    // from 9 wraps to 0.
                    if (GameCanvas.keyCode == -1 || GameCanvas.keyCode == 50)
                    {
                        if (game.fadeLevel == 0)
                            game.fadeLevel = 9;
                        else
                            game.fadeLevel--;
                        return;
                    }
                    if (GameCanvas.keyCode == -2 || GameCanvas.keyCode == 56)
                    {
                        if (game.fadeLevel == 9)
                            game.fadeLevel = 0;
                        else
                            game.fadeLevel++;
                    }
                    return;

                case 34:
                    if (GameCanvas.keyCode == -6 || GameCanvas.keyCode == -8)
                    {
                        // In state 34, pause is only reachable from sub-screens 1 to 4, so the
                        // dialog sub-screens 6 to 9 cannot be left this way.
                        if (GameCanvas.screenState == 1 || GameCanvas.screenState == 2
                                || GameCanvas.screenState == 3 || GameCanvas.screenState == 4)
                            GameCanvas.openPauseMenu();
                    }
                    else if (GameCanvas.keyCode != -7)
                    {
                        if (GameCanvas.screenState == 1)
                        {
                            if (GameCanvas.keyCode == -5)
                            {
                                // The grid is 14 columns by 12 rows stored row-major, so index =
                                // cellX + cellY*14; for example, cell (3,2) is index 31. Confirm
                                // toggles the cell between the selected comboLimit and 7, and
                                // marks the grid changed through bonusActive.
                                if (cells[cellX + cellY * 14] == comboLimit)
                                    cells[cellX + cellY * 14] = 7;
                                else
                                    cells[cellX + cellY * 14] = comboLimit;
                                bonusActive = true;
                            }
                            else if (GameCanvas.keyCode == -3)
                            {
                                deltaX = -1;
                                if (--cellX < 0)
                                {
                                    // On wrap-around, deltaX holds the actual jump in position
                                    // (+13 or -13) instead of ±1, so anything animating from the
                                    // delta moves the full distance; deltaY is handled the same
                                    // way with 11.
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
                                comboLimit = 0;
                            else if (GameCanvas.keyCode == 50)
                                comboLimit = 1;
                            else if (GameCanvas.keyCode == 51)
                                comboLimit = 2;
                            else if (GameCanvas.keyCode == 52)
                                comboLimit = 3;
                            else if (GameCanvas.keyCode == 53)
                                comboLimit = 4;
                            else if (GameCanvas.keyCode == 54)
                                comboLimit = 5;
                            else if (GameCanvas.keyCode == 55)
                                comboLimit = 6;
                            else if (GameCanvas.keyCode == 56)
                                comboLimit = 7;
                            else if (GameCanvas.keyCode == 57)
                                comboLimit = 8;
                        }
                        else if (GameCanvas.screenState == 2)
                        {
                            if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                setState((byte) 1);
                            else if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == 52
                                    || GameCanvas.keyCode == -1 || GameCanvas.keyCode == 50)
                            {
                                if (--comboLimit < 0)
                                    comboLimit = 8;
                            }
                            else if ((GameCanvas.keyCode == -4 || GameCanvas.keyCode == 54
                                    || GameCanvas.keyCode == -2 || GameCanvas.keyCode == 56)
                                    && ++comboLimit == 9)
                                comboLimit = 0;
                        }
                        else if (GameCanvas.screenState == 3)
                        {
                            // Sub-screens 3 and 4 are a two-option choice: left and right toggle
                            // between them, and confirm opens dialog 6 or 7 respectively.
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
                            if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == -4)
                                bonusCount = 1 - bonusCount;
                            else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                            {
                                GameCanvas.stateTimer = 0;
                                // This clears GameCanvas.firstMove, not this class's own firstMove
                                // field.
                                GameCanvas.firstMove = false;
                            }
                        }
                        else if (GameCanvas.screenState == 7)
                        {
                            if (GameCanvas.keyCode == -3 || GameCanvas.keyCode == -4)
                                bonusCount = 1 - bonusCount;
                            else if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                            {
                                GameCanvas.stateTimer = 0;
                                GameCanvas.firstMove = false;
                            }
                        }
                        else if (GameCanvas.screenState == 9 || GameCanvas.screenState == 8)
                        {
                            if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                            {
                                GameCanvas.stateTimer = 0;
                                GameCanvas.firstMove = false;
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
                        setState(GameCanvas.screenState);
                    }
                    GameCanvas.keyCode = 0;
                    return;

                // pause menu
                case 47:
                    switch (GameCanvas.keyCode)
                    {
                        case -8:
                            // While either confirmation dialog is open, the back key is ignored so
                            // the dialog must be answered first.
                            if (game.alertPopup || game.canContinue)
                                return;
                            GameCanvas.busy = false;
                            // Resuming returns to the state saved in clearFlag, and restarts
                            // looping music only for the states whose handlers stopped it when
                            // pausing.
                            GameCanvas.state = GameCanvas.clearFlag;
                            if ((GameCanvas.state == 30 || GameCanvas.state == 33
                                    || GameCanvas.state == 32 || GameCanvas.state == 25)
                                    && game.currentSound >= 0)
                                game.playSound(game.currentSound, true);
                            GameCanvas.snapshot = GameCanvas.cursorCol;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            // Exit dialog: choice 0 leaves through state 110; any other choice
                            // closes the dialog and drops its text image.
                            if (game.alertPopup && !game.canContinue)
                            {
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                {
                                    if (game.confirmChoice == 0)
                                    {
                                        game.alertPopup = false;
                                        game.setState((byte) 110);
                                    }
                                    else
                                    {
                                        GameCanvas.coinImage = null;
                                        game.alertPopup = false;
                                    }
                                    return;
                                }
                                return;
                            }
                            if (!game.alertPopup && game.canContinue)
                            {
                                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                                {
                                    if (game.confirmChoice == 0)
                                    {
                                        game.canContinue = false;
                                        // clearFlag is zeroed just before it is tested, so the
                                        // test is always false and defaultScene keeps its earlier
                                        // value.
                                        GameCanvas.clearFlag = 0;
                                        if (GameCanvas.clearFlag != 0)
                                            GameCanvas.defaultScene = GameCanvas.clearFlag;
                                        GameCanvas.snapshot = GameCanvas.cursorCol;
                                        // Each game state's quit path restores the snapshot, frees
                                        // that game's images, and applies its rewards before going
                                        // to state 11; any unlisted scene returns without changing
                                        // state.
                                        switch (GameCanvas.defaultScene)
                                        {
                                            case 20:
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                break;
                                            case 22:
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                GameCanvas.foodImages = null;
                                                break;
                                            case 23:
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                GameCanvas.chairImages = null;
                                                GameCanvas.adjustMood(RandomUtil.randomIndex(GameData.choiceCount, 10));
                                                break;
                                            case 24:
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                GameCanvas.ballImages = null;
                                                break;
                                            case 25:
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                GameCanvas.extraImages = null;
                                                // The mood reward shrinks as landedCount grows; 6 -
                                                // landedCount is used as the bound, so landedCount
                                                // is expected to stay below 6.
                                                GameCanvas.adjustMood(RandomUtil.randomIndex(GameData.textCount, 6 - landedCount));
                                                if (GameCanvas.counterD < GameData.threshold)
                                                {
                                                    GameCanvas.alertState = 0;
                                                    GameCanvas.stateTimer = 0;
                                                }
                                                break;
                                            case 30:
                                                GameCanvas.adjustVitality(GameData.levelCount / 10);
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                snapshot = null;
                                                columnSums = null;
                                                buffer = null;
                                                GameCanvas.flowerImages = null;
                                                // The large grid arrays are set to null before
                                                // System.gc() so the collector can reclaim them.
                                                System.gc();
                                                break;
                                            case 31:
                                                GameCanvas.adjustVitality(RandomUtil.randomIndex(GameData.levelCount, idle + 1));
                                                // Score = 5 per landed item, -2 per item not landed,
                                                // plus bestStreak, floored at 0. For example, 4
                                                // landed out of 10 with a streak of 3 gives 20 - 12
                                                // + 3 = 11. bitmapData must be non-null here, or
                                                // this line throws.
                                                int value = landedCount * 5 + (bitmapData.length - landedCount) * -2 + bestStreak;
                                                GameCanvas.adjustMood(value < 0 ? 0 : value);
                                                GameData.saveScore(value < 0 ? 0 : value);
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                GameCanvas.effectImages2 = null;
                                                break;
                                            case 32:
                                                GameCanvas.adjustVitality(RandomUtil.randomIndex(GameData.levelCount, clickSound + 1));
                                                GameCanvas.adjustMood(satisfaction);
                                                GameData.saveScore(satisfaction);
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                GameCanvas.iconImages = null;
                                                game.changeState((byte) 11);
                                                // State 32 changes state and clears keyCode itself,
                                                // then returns instead of falling through to the
                                                // shared changeState call.
                                                GameCanvas.keyCode = 0;
                                                return;
                                            case 33:
                                                GameCanvas.adjustVitality(GameData.levelCount / 10);
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                break;
                                            case 34:
                                                cells = null;
                                                GameCanvas.snapshot = GameCanvas.popInt();
                                                break;
                                            default:
                                                return;
                                        }
                                        game.changeState((byte) 11);
                                        return;
                                    }
                                    game.canContinue = false;
                                    return;
                                }
                                return;
                            }
                            switch (GameCanvas.nextTarget)
                            {
                                case 0:
                                    GameCanvas.busy = false;
                                    GameCanvas.state = GameCanvas.clearFlag;
                                    if (GameCanvas.state == 30 || GameCanvas.state == 33
                                            || GameCanvas.state == 32 || GameCanvas.state == 25)
                                        if (game.currentSound >= 0)
                                            game.playSound(game.currentSound, true);
                                    return;
                                case 1:
                                    GameCanvas.defaultScene = 47;
                                    GameCanvas.enterNameState();
                                    return;
                                case 2:
                                    game.setState((byte) 43);
                                    return;
                                case 3:
                                    // Option 3 opens the quit-game confirmation, and option 4
                                    // opens the exit confirmation, with the cursor defaulting to
                                    // choice 1. The first press only opens the dialog.
                                    if (!game.canContinue)
                                    {
                                        game.canContinue = true;
                                        game.confirmChoice = 1;
                                        return;
                                    }
                                    break;
                                case 4:
                                    if (!game.alertPopup)
                                    {
                                        game.alertPopup = true;
                                        GameCanvas.coinImage = ImageLoader.loadImageQuiet("/img/title/exit_text.png");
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
                            // While a dialog is open, left and right toggle confirmChoice between
                            // 0 and 1; with no dialog open these keys do nothing.
                            if (game.alertPopup || game.canContinue)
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
                            if (game.alertPopup || game.canContinue)
                            {
                                return;
                            }
                            // nextTarget cycles through menu entries 0..4 with wrap-around, and is
                            // frozen while a dialog is open.
                            if (GameCanvas.nextTarget == 4)
                                GameCanvas.nextTarget = 0;
                            else
                                GameCanvas.nextTarget++;
                            return;
                        case -1:
                        case 50:
                            if (game.alertPopup || game.canContinue)
                            {
                                return;
                            }
                            if (GameCanvas.nextTarget == 0)
                                GameCanvas.nextTarget = 4;
                            else
                                GameCanvas.nextTarget--;
                            return;
                    }
                    break;
            }
        }
    }
}
