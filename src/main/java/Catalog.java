/**
 * The pet's rules and tuning values.
 * Fullness (GameCanvas.petFullness) and health (GameCanvas.petHealth, which is also the mood) go below zero: a
 * negative value counts the minutes of hunger or illness, and any meal or healing starts again
 * from its own amount. The pet is sick below sickHealth, and dies at minFullness or minHealth.
 */
public final class Catalog {
    /** Asleep from nightHour:00 to morningHour:00. */
    static final int nightHour = 22;
    /**
     * The sleep span wraps past midnight, so nightHour is larger than morningHour: 22:00 to 7:00
     * is nine hours.
     */
    static final int morningHour = 7;

    /**
     * Scales of fullness (fullnessScale) and health (healthScale) for what the pet talks about when it
     * stops: below a fifteenth (10) of hunger or of feeling weak, from 50 under the scale (100)
     * of being full or full of energy. 150 is also the health cap.
     */
    static final int fullnessScale = 150;
    static final int healthScale = 150;

    /** Growth over the pet's life: it evolves at a third and two thirds, and is grown at the end. */
    static final int maxGrowth = 3000;
    /** The cheat's growth steps and the 9-segment growth bar use the same total. */
    static final int cheatGrowthTotal = maxGrowth;
    /**
     * Nine segments of 3000 come to about 333 growth each, so the cheat and the bar stay in step
     * with maxGrowth.
     */
    static final int growthBarTotal = maxGrowth;
    /** Growth per 10 points of food: a perfect meal of 100 gives 100. */
    static final int growthPerTenFood = 10;

    /**
     * At one point a minute from tickFullness, going from 0 down to -1000 takes 1000 minutes of
     * hunger.
     */
    static final int minFullness = -1000;
    /** The meal is refused, and the meal game ends, from this fullness on. */
    static final int mealFullnessLimit = 100;
    /** The meal game's limit; also the health above which waking the pet shows its bonus. */
    static final int limit = 100;
    static final int mealFullness = 50;

    /** Health may reach one and a half times this: 150. */
    static final int maxHealth = 100;
    /**
     * tickHealth takes one point a minute while the pet is hungry or dirty, so 0 to -1000 takes
     * 1000 such minutes.
     */
    static final int minHealth = -1000;
    /** Sick below 0, so a cure, which sets health to 0, leaves the pet well. */
    static final int sickHealth = 0;
    /** Above this the pet is worked up (condition 5) until the anger game calms it. */
    static final int overHealthLimit = 140;
    /**
     * Calms at the same value that makes the pet worked up; change both through overHealthLimit.
     */
    static final int angerCalmHealth = overHealthLimit;
    static final int mealHealth = 10;

    /** Dirt levels: 281 dirt and more is dirty (level 2 at a scale of 800). */
    static final int dirtScale = 800;
    static final int dirtHealthDelta = -10;
    /** Dirt from each play-menu game. */
    static final int dirtPerGame = 40;
    /** Digested food per dropping; cleaning a dropping takes its share off again. */
    static final int fullnessPerPoop = 60;
    /**
     * Equal to fullnessPerPoop, so cleaning a dropping takes off exactly the share it stands for.
     */
    static final int shotCost = fullnessPerPoop;

    /** The age shown on the status bar counts stages of 100 minutes. */
    static final int minutesPerAgeStage = 100;

    /** Waking the sleeping pet: a sick pet gains a third of the gap to moodTarget, others the bonus. */
    static final int moodTarget = 30;
    static final int moodBonus = 5;
    /** The number shown over the pet then: the bonus while its health is above the limit. */
    static final int shownWakeBonus = moodBonus;

    /** Fullness a finished maze, song or dance costs. */
    static final int vitalityCost = -10;
    /**
     * Fullness of a whole play session: leaving the flower game costs a third of it, quitting
     * the maze or flower game a tenth, quitting the song or dance game all of it less a random
     * part of what was left unplayed (RandomUtil.randomIndex is base plus 0..count-1).
     */
    static final int sessionFullness = -60;
    /** Health (mood) per dropping cleaned, for a saved picture, for a maze won. */
    static final int shotMood = 10;
    static final int saveMood = 30;
    static final int mazeMood = 20;
    /** Quitting the bath gives 10 to 19 (a finished bath gives 100). */
    static final int bathQuitMood = 10;
    /**
     * The anger game takes the excess off: from the cap of 150 down to 100. Quitting it takes
     * off 50 less a random part that is smaller the more hits landed.
     */
    static final int angerWinMood = -50;
    static final int angerQuitMood = angerWinMood;
    /** Dollars per flower round; a picture costs 10. */
    static final int flowerDollars = 2;

    /** Hunger: one point of fullness a minute. */
    static void tickFullness() {
        GameCanvas.addFullness(-1);
    }

    /** Health falls one point a minute while the pet is hungry or dirty. */
    static void tickHealth() {
        // Any dirt level above 0 counts here, not only the dirty level 2.
        if (GameCanvas.petFullness < 0 || GameCanvas.dirtLevel > 0) {
            GameCanvas.addHealth(-1);
        }
    }

    /** One point of dirt a minute. */
    static void tickDirt() {
        GameCanvas.addDirt(1);
        // Keeps dirtLevel, which tickHealth checks, in step with the new dirt.
        Feel.canvas.updateDirtLevel();
    }

    /** A pet in normal condition grows one point a minute. */
    static void tickGrowth() {
        // Any other condition pauses growth, and growth stops at maxGrowth.
        if (GameCanvas.petCondition == 0 && GameCanvas.petGrowth < maxGrowth) {
            GameCanvas.petGrowth++;
        }
    }

    /** A mini-game result above 0 counts 500 towards the pet's final score. */
    static void record(int score) {
        if (score > 0) {
            GameCanvas.careCounters[5]++;
        }
    }
}
