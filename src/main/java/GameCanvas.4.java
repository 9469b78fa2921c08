import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static int mode;
    static int startX;
    static int startY;
    static int centerX;
    static int centerY;
    static int viewLeft;
    static int viewTop;
    static int screenWidth;
    static int screenHeight;
    static int[] spriteX;
    static int[] spriteY;
    static final byte[] charWidths = {25, 35, 34, 42, 36, 45, 44, 41, 45, 47, 42, 48, 48, 45, 48, 46, 47};
    static int[] itemX;
    static int[] itemY;
    static int[] itemFrames;
    static int[] effectX;
    static int[] effectY;
    static int[] effectFrames;
    static int[] menuX;
    static int[] menuY;
    static int[] cursorX;
    static int[] cursorY;
    static byte menuDepth;
    static int menuCount;
    static int menuTop;
    static int delayCounter;
    static int menuOffset;
    static int frameCounter;
    static int lastKey;
    static int heldKey;
    static int cursor;
    static int scrollPos;
    static int pageIndex;
    static int computedDirtLevel;
    static boolean backgroundDrawn;
    static boolean needsRedraw;
    static boolean subMenuOpen;
    static byte state = 120;
    static byte scenePhase;
    static byte animStep;
    static boolean highlightOn;
    static int totalSamples;
    static Graphics bufferGraphics;
    static byte ageStage = 0;
    static int money;
    static int digested;
    static int dirt;
    static int health;
    static int fullness;
    static int growth;
    static int ageMinutes;
    static int petX;
    static int petY;
    static long lastClockSeconds;
    static int[] careSamples;
    static int sampleCount;
    static int lastScore;
    static int totalScore;
    static short poopCount;
    static byte dialogKind;
    static byte condition;
    static byte iconKind;
    static byte evolutionStage;
    static byte dirtLevel;
    static boolean minutePassed;
    static int[] clockTime;
    static int[] previousClockTime;
    static byte wardrobeFlag;
    static Image[] bodyFrontImages;
    static Image[] bodyRightImages;
    static Image[] bodyBackImages;
    static Image[] commonIcons;
    static Image[] titleLayers;
    static Image logoImage;
    static Image footerImage;
    static Image sceneImage;
    static Image promptImage;
    static Image exitTextImage;
    ResourceLoader loader;
    public static boolean isOpenSound = true;
    Feel midlet;
    Date curDate;
    Calendar calendar;
    static DataManager data_manager;
    static StringBuffer time_str;
    TextTable textTable;
    boolean paused;
    static byte dressSource;
    byte dressCursor;
    static byte subCursor;
    byte inputLength;
    static char[] inputChars = new char[56];

    // Two-frame animation of the pet, picked by its current form.
    private static Image selectButtonImage() {
        Object placeholder = null;
        Image resImage;
        switch (iconKind) {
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
        previousClockTime[0] = time[0];
        previousClockTime[1] = time[1];
        previousClockTime[2] = time[2];
        lastClockSeconds = System.currentTimeMillis();
        curDate.setTime(lastClockSeconds);
        calendar.setTime(curDate);
        time[0] = calendar.get(Calendar.HOUR_OF_DAY);
        time[1] = calendar.get(Calendar.MINUTE);
        time[2] = calendar.get(Calendar.SECOND);
        // After the calendar read, this field is reset to seconds since midnight, the unit that
        // advanceClock compares against.
        lastClockSeconds = System.currentTimeMillis() / 1000L % 86400L;
    }

    private void advanceClock() {
        if (!midlet.active) {
            return;
        }
        if (paused) {
            return;
        }
        if (state >= 10) {
            previousClockTime[2] = clockTime[2];
            previousClockTime[1] = clockTime[1];
            previousClockTime[0] = clockTime[0];
            long delta = 0L;
            long nowSeconds;
            long elapsed;
            // Seconds since midnight modulo a day; the absolute difference keeps a wrap past
            // midnight from going negative, though it then counts the gap as distance rather than
            // forward time.
            if ((elapsed = Math.abs((nowSeconds = System.currentTimeMillis() / 1000L % 86400L) - lastClockSeconds)) > 0L) {
                // The whole elapsed gap is added to the seconds, but only one minute is carried
                // below, so after a long gap the seconds can stay at 60 or more until later ticks
                // carry them down one minute at a time.
                clockTime[2] += (int) elapsed;
                if (clockTime[2] >= 60) {
                    // Minute and hour carry only by one step per call; the hour wraps from 23 to
                    // 0.
                    if (++clockTime[1] >= 60) {
                        if (++clockTime[0] == 24) {
                            clockTime[0] = 0;
                        }
                        clockTime[1] = 0;
                    }
                    clockTime[2] = clockTime[2] - 60;
                }
            }
            // Recorded even when nothing elapsed, so the next call measures from this moment.
            lastClockSeconds = nowSeconds;
        }
    }

    // Current date as two-digit year, month and day.
    final String dateStamp() {
        curDate.setTime(System.currentTimeMillis());
        calendar.setTime(curDate);
        time_str.setLength(0);
        return time_str.append(ResourceLoader.twoDigits(calendar.get(Calendar.YEAR) % 100)).append(ResourceLoader.twoDigits(calendar.get(Calendar.MONTH) + 1)).append(ResourceLoader.twoDigits(calendar.get(Calendar.DAY_OF_MONTH))).toString();
    }

    /**
     * Positive amounts feed the pet; a negative fullness is replaced outright rather than raised
     * from below zero, so one meal always leaves fullness equal to the amount.
     */
    static void addFullness(int amount) {
        if (amount > 0) {
            if (fullness < 0) {
                fullness = amount;
            } else {
                fullness += amount;
            }
        } else {
            // Food used up while the pet still had fullness counts toward digestion, which later
            // turns into droppings in updatePoopCount.
            if (fullness >= 0) {
                digested -= amount;
            }
            fullness += amount;
        }
        if (amount > 0) {
            // Growth rises in steps of whole tens of food: an amount of 25 gives two steps, and
            // anything under 10 gives none.
            growth += PetRules.growthPerTenFood * (amount / 10);
            if (growth > PetRules.maxGrowth) {
                growth = PetRules.maxGrowth;
            }
        }
        // The lower clamp applies to both directions, so fullness never sits below the minimum.
        if (fullness < PetRules.minFullness) {
            fullness = PetRules.minFullness;
        }
    }

    static void addHealth(int amount) {
        // As with fullness, healing a negative health starts again from the amount instead of
        // adding to it.
        if (amount > 0 && health < 0) {
            health = amount;
        } else {
            health += amount;
        }
        // Health may rise to one and a half times the normal maximum; with a maximum of 100 the
        // cap is 150.
        if (health > PetRules.maxHealth + PetRules.maxHealth / 2) {
            health = PetRules.maxHealth + PetRules.maxHealth / 2;
        }
        if (health < PetRules.minHealth) {
            health = PetRules.minHealth;
        }
    }

    static void addMoney(int amount) {
        money += amount;
    }

    static void addDirt(int amount) {
        if ((dirt += amount) < 0) {
            dirt = 0;
        }
    }

    final void updateDirtLevel() {
        // Below 281 dirt the pet counts as clean whatever the scale.
        if (dirt > 280) {
            byte previousLevel = dirtLevel;
            // With a scale of 800 the step is 200, so 300 dirt gives level 2; the result is capped
            // at 2.
            computedDirtLevel = dirt / (PetRules.dirtScale / 4) + 1;
            if (computedDirtLevel > 2) {
                computedDirtLevel = 2;
            }
            dirtLevel = (byte) computedDirtLevel;
            // Health is changed only when the level rises, not on every call at the same level.
            if (dirtLevel > previousLevel) {
                addHealth(PetRules.dirtHealthDelta);
            }
            return;
        }
        dirtLevel = 0;
    }

    private static void checkOverHealth() {
        if (health > PetRules.overHealthLimit) {
            condition = 5;
        }
    }

    private static void updateAgeStage() {
        byte previousStage = ageStage;
        if (ageMinutes > 0) {
            // Stage is whole stages of age, for example 250 minutes at 100 minutes per stage is
            // stage 2.
            ageStage = (byte) (ageMinutes / PetRules.minutesPerAgeStage);
        } else {
            ageStage = 0;
        }
        // A stage change forces a redraw so the new look appears.
        if (previousStage != ageStage) {
            needsRedraw = true;
        }
    }

    private void feed() {
        addFullness(PetRules.mealFullness);
        addHealth(PetRules.mealHealth);
        needsRedraw = true;
    }

    // Counts how well the pet is kept; the totals feed the final score.
    private static void sampleCare() {
        int index = 0;
        // Each sample adds one to a counter for every good condition it finds: no droppings,
        // clean, and not sick.
        if (poopCount == 0) {
            careSamples[0]++;
        }
        if (dirtLevel == 0) {
            careSamples[1]++;
        }
        if (condition != 1) {
            careSamples[2]++;
        }
        int fullnessShare;
        // Fullness and health add in hundreds, so values below 100 add nothing.
        if ((fullnessShare = MathUtil.divide(fullness, 100)) > 0) {
            careSamples[3] = careSamples[3] + fullnessShare;
        }
        int healthShare;
        if ((healthShare = MathUtil.divide(health, 100)) > 0) {
            careSamples[4] = careSamples[4] + healthShare;
        }
        sampleCount++;
        totalSamples++;
    }

    private static void computeScore() {
        int first = 0;
        int second = 0;
        int score;
        // With no samples the score is zero instead of dividing by zero.
        if (sampleCount == 0) {
            score = 0;
        } else {
            // The first five terms are weighted shares of all samples; for example 30 clean
            // samples out of 60 give 500. The last two counters add a fixed 500 each.
            score = MathUtil.divide(careSamples[0] * 1000, sampleCount) + MathUtil.divide(careSamples[1] * 1000, sampleCount) + MathUtil.divide(careSamples[2] * 2000, sampleCount) + MathUtil.divide(careSamples[3] * 2000, sampleCount)
                    + MathUtil.divide(careSamples[4] * 2000, sampleCount) + careSamples[5] * 500 + careSamples[6] * 500;
            // Age in whole days, 1440 minutes to a day.
            int days = MathUtil.divide(ageMinutes, 1440);
            int step = 0;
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
            // The age bonus goes to lastScore, which the next assignment overwrites, so it never
            // reaches the score.
            lastScore += ageBonus;
        }
        // All counters are cleared, so the next score starts from empty samples.
        for (int i = 0; i < careSamples.length; i++) {
            careSamples[i] = 0;
        }
        lastScore = score;
        // Each finished round adds its score to the running total.
        totalScore += lastScore;
    }

    private void updateCondition() {
        // Condition changes only in the idle and menu states, never during a scene.
        if (state == 10 || state == 11 || state == 21 || state == 26) {
            if (condition != 1 && health < PetRules.sickHealth) {
                condition = 1;
            }
            // Hunger or health at the floor starts the 73 state; the check against the current
            // condition keeps it from starting again on later ticks.
            if (condition != 2 && fullness <= PetRules.minFullness) {
                condition = 2;
                setState((byte) 73);
            }
            if (condition != 3 && health <= PetRules.minHealth) {
                condition = 3;
                setState((byte) 73);
            }
        }
    }

    private static void updatePoopCount() {
        short count;
        // The count only rises: one dropping per full share of digested food, and at most 10 at a
        // time.
        if (digested > 0 && (count = (short) MathUtil.divide(digested, PetRules.fullnessPerPoop)) > poopCount) {
            if (count > 10) {
                count = 10;
            }
            poopCount = count;
        }
    }

    private void checkEvolution() {
        if (state == 10 || state == 11 || state == 21 || state == 26) {
            switch (evolutionStage) {
                case 0:
                    // The first two forms change at one third and two thirds of the maximum
                    // growth.
                    if (growth > PetRules.maxGrowth / 3) {
                        setState((byte) 52);
                        return;
                    }
                    break;
                case 1:
                    if (growth > PetRules.maxGrowth / 3 * 2) {
                        setState((byte) 52);
                        return;
                    }
                    break;
                case 2:
                    // At full growth the round is scored, saved and cleared in this order, so the
                    // saved record holds the finished score before the data is reset.
                    if (growth >= PetRules.maxGrowth) {
                        computeScore();
                        data_manager.saveAll();
                        resetCareData();
                        data_manager.saveRecord();
                        setState((byte) 76);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateStats() {
        if (!midlet.active) {
            return;
        }
        if (paused) {
            return;
        }
        // Stats change only in the play states 10 to 69; titles and dialogs above 69 freeze them.
        if (state >= 10 && state < 70) {
            // A new minute started on the clock.
            if (clockTime[1] != previousClockTime[1]) {
                minuteTick();
                PetRules.tickFullness();
                PetRules.tickHealth();
                PetRules.tickDirt();
                PetRules.tickGrowth();
                minutePassed = true;
            }
            frameTick();
            checkEvolution();
            // The flag stays set until the after-minute work has run within the same frame.
            if (minutePassed) {
                afterMinuteTick();
                minutePassed = false;
            }
        }
    }

    private void updateScene() {
        if (!midlet.active) {
            return;
        }
        if (paused) {
            return;
        }
        switch (state) {
            case 10:
            case 11:
            case 21:
            case 26:
                animateIdle();
                updatePet();
                return;
            case 20:
                if (scenePhase == 1) {
                    midlet.scene.tickWork();
                    return;
                }
                break;
            case 22:
                if (scenePhase == 1) {
                    midlet.scene.tick();
                    return;
                }
                break;
            case 23:
                if (scenePhase == 1) {
                    midlet.scene.tick();
                    return;
                }
                break;
            case 24:
                if (scenePhase == 1) {
                    midlet.scene.tick();
                    return;
                }
                break;
            case 25:
                if (scenePhase == 1) {
                    midlet.scene.tick();
                    return;
                }
                break;
            case 30:
                if (scenePhase == 1) {
                    midlet.scene.tick();
                    return;
                }
                break;
            case 31:
                // Unlike the other cases there is no return here, so control breaks out of the
                // switch; the effect is the same.
                if (scenePhase == 1) {
                    midlet.scene.tickDrink();
                    midlet.scene.tick();
                }
                break;
            case 32:
                if (scenePhase == 1) {
                    midlet.scene.tickPlay();
                    midlet.scene.tick();
                    return;
                }
                break;
            case 33:
                if (scenePhase == 1) {
                    midlet.scene.tick();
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
                    if (wardrobeFlag == 0) {
                        dressSource = 1;
                        prepareWardrobe();
                        setState((byte) 41);
                        break;
                    }
                    dressCursor = 0;
                    data_manager.loadWardrobe();
                    dressSource = 0;
                    setState((byte) 41);
                    break;
                }
            case 42:
                setState((byte) 42);
                break;
            case 43:
                highlightOn = true;
                cursor = 0;
                subCursor = 0;
                break;
            case 44:
                animStep = 0;
                backgroundDrawn = false;
                subCursor = 0;
                setState((byte) 44);
                break;
            case 45:
                backgroundDrawn = false;
                cursor = 1;
                delayCounter = 1;
                highlightOn = true;
                break;
            case 46:
                backgroundDrawn = false;
                // The menu cursor comes back to where it was before the submenu opened.
                cursor = restoreMenuIndex();
                state = 11;
                break;
            default:
                break;
        }
        backgroundDrawn = false;
    }

    private void handleMainMenu(byte action) {
        // An over-healthy pet refuses everything but rest and exit, and a sick pet also allows
        // medicine, by showing a notice.
        if (condition == 5 && action != 25 && action != 27) {
            restoreMenuIndex();
            delayCounter = 20;
            dialogKind = 5;
            state = 11;
            Notice.messageId = 3;
            Notice.variant = (byte) MathUtil.randomRange(0, 4);
            // With sound off there is no early return, and the method still ends because nothing
            // follows the if.
            if (isOpenSound) {
                playSound((byte) 12, false);
                return;
            }
        } else if (condition == 1 && action != 25 && action != 24 && action != 27) {
            restoreMenuIndex();
            delayCounter = 20;
            dialogKind = 5;
            state = 11;
            Notice.messageId = 1;
            Notice.variant = (byte) MathUtil.randomRange(0, 4);
            if (isOpenSound) {
                playSound((byte) 12, false);
                return;
            }
        } else {
            switch (action) {
                case 20:
                    // Work is refused while fullness is at or above the limit.
                    if (fullness >= PetRules.workFullnessLimit) {
                        restoreMenuIndex();
                        delayCounter = 20;
                        dialogKind = 16;
                        state = 11;
                        if (isOpenSound) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    // The work scene is reused if it exists; the other actions always build a new
                    // scene.
                    if (midlet.scene == null) {
                        midlet.scene = new ActionScene(this);
                        midlet.scene.openWork();
                        return;
                    }
                    midlet.scene.openWork();
                    return;
                case 21:
                    // Both image groups load only when the scene image is missing, so they are not
                    // loaded twice.
                    if (sceneImage == null) {
                        loader.loadGroup((byte) 17);
                        loader.loadGroup((byte) 22);
                    }
                    cursor = 0;
                    backgroundDrawn = false;
                    subMenuOpen = true;
                    return;
                case 22:
                    // Cleaning needs at least one dropping, bathing needs dirt, and medicine needs
                    // the pet to be sick.
                    if (poopCount <= 0) {
                        restoreMenuIndex();
                        delayCounter = 20;
                        dialogKind = 5;
                        state = 11;
                        Notice.messageId = 6;
                        if (isOpenSound) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openCleaning();
                    cursor = 0;
                    return;
                case 23:
                    if (dirtLevel <= 0) {
                        restoreMenuIndex();
                        delayCounter = 20;
                        dialogKind = 5;
                        state = 11;
                        Notice.messageId = 2;
                        if (isOpenSound) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openBath();
                    return;
                case 24:
                    if (condition != 1) {
                        restoreMenuIndex();
                        delayCounter = 20;
                        dialogKind = 5;
                        state = 11;
                        Notice.messageId = 5;
                        if (isOpenSound) {
                            playSound((byte) 12, false);
                            return;
                        }
                        break;
                    }
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openMedicine();
                    return;
                case 25:
                    PetRules.prepareRest();
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openRest();
                    return;
                case 27:
                    {
                        // Everything is saved before the exit prompt appears, so leaving from the
                        // prompt loses nothing.
                        data_manager.saveAll();
                        exitTextImage = ResourceLoader.createImage("/img/title/exit_text.png");
                        backgroundDrawn = false;
                        cursor = 1;
                        delayCounter = 1;
                        highlightOn = true;
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private void handleCareMenu(byte action) {
        // Action 35 only closes this menu, so it is allowed in any condition.
        if (condition == 5 && action != 35) {
            restoreMenuIndex();
            delayCounter = 20;
            dialogKind = 5;
            state = 21;
            Notice.messageId = 3;
            Notice.variant = (byte) MathUtil.randomRange(0, 4);
            if (isOpenSound) {
                playSound((byte) 12, false);
                return;
            }
        } else if (condition == 1 && action != 35) {
            restoreMenuIndex();
            delayCounter = 20;
            dialogKind = 5;
            state = 21;
            Notice.messageId = 1;
            Notice.variant = (byte) MathUtil.randomRange(0, 4);
            if (isOpenSound) {
                playSound((byte) 12, false);
                return;
            }
        } else {
            switch (action) {
                case 30:
                    useItem(cursor);
                    // Feeding, drinking and playing each make the pet dirtier, and the level is
                    // checked at once so a rise lowers health right away.
                    addDirt(PetRules.dirtPerFeed);
                    updateDirtLevel();
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openFood();
                    cursor = 0;
                    break;
                case 31:
                    useItem(cursor);
                    addDirt(PetRules.dirtPerFeed);
                    updateDirtLevel();
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openDrink();
                    break;
                case 32:
                    useItem(cursor);
                    addDirt(PetRules.dirtPerFeed);
                    updateDirtLevel();
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openPlay();
                    cursor = 0;
                    break;
                case 33:
                    useItem(cursor);
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openInput();
                    commonIcons[24] = ResourceLoader.loadImage("/img/menu/if_com/if_com_25.png");
                    commonIcons[30] = ResourceLoader.loadImage("/img/menu/if_com/if_com_31.png");
                    commonIcons[41] = ResourceLoader.loadImage("/img/menu/if_com/if_com_42.png");
                    addDirt(PetRules.dirtPerFeed);
                    updateDirtLevel();
                    resetInput();
                    // The whole 56-character input buffer is cleared before text entry starts.
                    for (int i = 0; i < 56; i++) {
                        inputChars[i] = '\0';
                    }
                    cursor = 0;
                    inputLength = 0;
                    break;
                case 34:
                    commonIcons[24] = ResourceLoader.loadImage("/img/menu/if_com/if_com_25.png");
                    useItem(cursor);
                    midlet.scene = new ActionScene(this);
                    midlet.scene.openShop();
                    break;
                case 35:
                    subMenuOpen = false;
                    cursor = restoreMenuIndex();
                    setState((byte) 11);
                    break;
                default:
                    break;
            }
            backgroundDrawn = false;
        }
    }

    private static void drawLogoScreen(Graphics graphics) {
        Draw.fillRect(graphics, 0, 0, screenWidth, screenHeight, 16777215);
        Draw.resetClip(graphics);
        Draw.drawImage(graphics, logoImage, centerX, centerY - 10, 3);
    }

    // Yes/no prompt; the cursor tells which of the two buttons is highlighted.
    private static void drawConfirmDialog(Graphics graphics) {
        Draw.resetClip(graphics);
        Draw.reset();
        Draw.fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
        drawFrame(graphics, 0, centerY - 38, screenWidth - 1, 65, (byte) 0);
        Draw.drawImage(graphics, promptImage, centerX, centerY - 14, 3);
        backgroundDrawn = true;
        // Only the chosen button follows the highlight flag, so it can blink, while the other is
        // always drawn plain.
        if (cursor == 0) {
            drawButton(graphics, centerX - 25, centerY + 2, 0, 0, (byte) 1, 2, highlightOn, true);
            drawButton(graphics, centerX + 5, centerY + 2, 0, 0, (byte) 2, 2, true, false);
            return;
        }
        if (cursor == 1) {
            drawButton(graphics, centerX - 25, centerY + 2, 0, 0, (byte) 1, 2, true, false);
            drawButton(graphics, centerX + 5, centerY + 2, 0, 0, (byte) 2, 2, highlightOn, true);
        }
    }

    private static void drawTitleLogo(Graphics graphics) {
        if (logoImage != null && footerImage != null) {
            Draw.fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
            Draw.resetClip(graphics);
            Draw.drawImage(graphics, logoImage, centerX, centerY, 3);
            Draw.drawImage(graphics, footerImage, centerX, screenHeight - 3, 33);
        }
    }

    private void drawBusyText(Graphics graphics) {
        // The background and status bar are drawn into the buffer once; later frames copy only the
        // buffer.
        if (!backgroundDrawn) {
            drawBackground(bufferGraphics);
            drawStatusBar(bufferGraphics);
            backgroundDrawn = true;
            Draw.drawBackBuffer(graphics);
            Draw.setRegion(petX, petY, 1, 1);
            Draw.reset();
            backgroundDrawn = true;
        } else {
            Draw.drawBackBuffer(graphics);
        }
        drawPetLayer(graphics);
        // Three texts cycle every ten frames in blocks of three, three and four frames.
        if (frameCounter % 10 < 3) {
            drawText(graphics, textTable.get(51), 0, 0, 80, 0, 0, 0);
            return;
        }
        if (frameCounter % 10 < 6) {
            drawText(graphics, textTable.get(52), 0, 0, 80, 0, 0, 0);
            return;
        }
        drawText(graphics, textTable.get(53), 0, 0, 80, 0, 0, 0);
    }

    private static void drawTitleScreen(Graphics graphics) {
        Draw.drawImage(graphics, titleLayers[0], centerX, 0, 17);
        Draw.drawImage(graphics, titleLayers[1], centerX, 73, 17);
        Draw.drawImage(graphics, titleLayers[2], centerX, 146, 17);
        Draw.drawImage(graphics, titleLayers[3], centerX, screenHeight - 10, 33);
        if (frameCounter % 6 < 3) {
            Draw.drawImage(graphics, titleLayers[4], centerX, screenHeight - 75, 33);
        }
        Draw.drawImage(graphics, titleLayers[5], centerX, screenHeight - 1, 33);
    }
}
