import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play menu entry 2: the dance. Arrows come from both sides; left or right is pressed as one reaches the pet. */
public class DanceGameTest {
    /** Presses a side and waits until the press is judged, so that one arrow gets one press. */
    static void hit(final BallShotScreen dance, int key, final String pressed) {
        // Uses tap, not press, so no 80 ms pause passes before the next arrow is checked.
        GameDriver.tap(key);
        // The pressed flag is cleared when the press is judged; waiting for that keeps one press
        // from counting for two arrows.
        GameDriver.waitUntil("the judgement", new GameDriver.Check() { public boolean ok() {
            return !((Boolean) GameDriver.object(dance, pressed)).booleanValue();
        } });
    }

    @Test
    public void gradedHitsAndMissesGiveTheSatisfactionThatRaisesTheMood() {
        GameDriver.newPetInRoom();
        GameDriver.openPlayGame(2);
        BallShotScreen dance = Feel.canvas.midlet.scene;
        short[] left = (short[]) GameDriver.object(dance, "leftArrows");
        short[] right = (short[]) GameDriver.object(dance, "rightArrows");
        // Arrows are judged at 15 px either side of the pet; a press is sent once the front arrow
        // is within 3 px of that point.
        int leftX = GameCanvas.centerX - 15, rightX = GameCanvas.centerX + 15;
        // The first 14 arrows are pressed just as they reach the pet (the best grade, 5, and a
        // streak of 14); the other 36 or 37 pass (-2 each).
        int hits = 14;
        // No minute passes during the round, so health and fullness change only through the game.
        GameDriver.holdClock();
        int fullness = GameCanvas.petFullness, health = GameCanvas.petHealth, results = GameCanvas.careCounters[5];

        GameDriver.waitUntil("the arrows", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == 1; } });
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.screenState == 1 && System.currentTimeMillis() < end) {
            // The count is read again before each side, as both arrows may be due at once.
            if (GameDriver.field(dance, "landedCount") < hits && GameDriver.field(dance, "leftCount") > 0 && left[0] >= leftX - 3)
                hit(dance, GameDriver.LEFT, "leftPressed");
            if (GameDriver.field(dance, "landedCount") < hits && GameDriver.field(dance, "rightCount") > 0 && right[0] <= rightX + 3)
                hit(dance, GameDriver.RIGHT, "rightPressed");
            GameDriver.sleep(2);
        }
        assertEquals("the round is over", 2, GameCanvas.screenState);
        assertEquals(hits, GameDriver.field(dance, "landedCount"));
        // 50 arrows, or 51 when both sides spawn on the frame the last one is due.
        int arrows = 50 - GameDriver.field(dance, "arrowsLeft");
        // With 50 arrows and 14 hits: 5*14 - 2*36 + 14 = 12; with 51 arrows: 70 - 74 + 14 = 10.
        // Either way it stays above 0.
        int satisfaction = 5 * hits - 2 * (arrows - hits) + hits;
        assertEquals(satisfaction, GameDriver.field(dance, "satisfaction"));
        assertTrue(satisfaction > 0);

        // Leaving the round adds the vitality cost to fullness.
        GameDriver.scoreAndLeave(health + satisfaction, results + 1, fullness + Catalog.vitalityCost);
    }
}
