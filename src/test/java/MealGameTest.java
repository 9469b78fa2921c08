import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Main menu entry 0, the meal ("bob", state 20): the pet asks for a food, the player stops the
 * marker on it and then in the target zone; the score feeds the pet, rounds go on until it is
 * full, and the game goes back to the main menu.
 */
public class MealGameTest {

    @Test
    public void mealsFeedThePetUntilItIsFullThenBackToTheMenu() {
        GameDriver.newPetInRoom();
        int growth = GameCanvas.petGrowth;
        GameDriver.pickMainMenu(0);
        GameDriver.waitState(20);
        assertEquals(0, GameCanvas.screenState);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("fire skips the intro", 1, GameCanvas.screenState);

        boolean scored = false;
        while (GameCanvas.state == 20) {
            GameCanvas.clock[2] = 0; // no minute passes during a round
            int fullness = GameCanvas.petFullness;
            int result = playRound();
            if (result < 0)
                break;
            BallShotScreen meal = Feel.canvas.midlet.scene;
            // Only a hit (2) feeds the pet. A wrong food (3) or nothing chosen (4) just goes on to
            // the next round.
            if (result == 2) {
                int score = meal.score;
                // Scores run from 10 to 100 in tens.
                assertTrue("score " + score, score >= 10 && score <= 100 && score % 10 == 0);
                GameDriver.press(GameDriver.FIRE); // skip the result
                assertEquals("the score feeds the pet", fullness + score, GameCanvas.petFullness);
                // A score of 40, for example, adds 4 × growthPerTenFood to growth.
                growth += Catalog.growthPerTenFood * (score / 10);
                assertEquals(growth, GameCanvas.petGrowth);
                scored = true;
            }
        }
        assertTrue(scored);
        GameDriver.backInMainMenu();
        assertTrue("full", GameCanvas.petFullness >= Catalog.limit);
        // The meal's images are released once the game is left.
        assertNull(GameCanvas.mealImages);
        // The save can land after the menu is back, so this waits for the stored value.
        GameDriver.waitUntil("the fed pet saved on the way out", new GameDriver.Check() {
            public boolean ok() { return savedFullness() == GameCanvas.petFullness; }
        });

        // A full pet is refused the meal.
        GameCanvas.actionTimer = 150; // the pet's own talk, which shares the bubble, is a while off
        GameDriver.pickMainMenu(0);
        assertEquals(11, GameCanvas.state);
        assertEquals(16, GameCanvas.petAction);
    }

    /** The fullness in the saved pet record (record 3 of the store "feel"). */
    private static int savedFullness() {
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(GameDriver.record(3)));
            in.readByte();
            in.readUTF();
            // The stored fields are a byte, then the name, then 13 bytes (2+5+2+4), then fullness
            // as an int.
            in.skipBytes(2 + 5 + 2 + 4);
            return in.readInt();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fire as the marker passes the food the pet asks for, then again in the target zone. Returns
     * the result screen reached (2 a hit, 3 wrong food, 4 nothing chosen), or -1 once the game has
     * ended (the pet is full).
     */
    private static int playRound() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            BallShotScreen meal = Feel.canvas.midlet.scene;
            // The game is over once the state leaves 20, the scene is dropped, or screen 5 shows.
            if (GameCanvas.state != 20 || meal == null || GameCanvas.screenState == 5)
                return -1;
            if (GameCanvas.screenState >= 2)
                return GameCanvas.screenState;
            if (GameCanvas.screenState == 1) {
                // The probe is the marker's x plus 5. With answer 2, the food column starts at
                // leftEdge + 4 + 26 and the probe must be within 1 to 6 of it. The zone hit is
                // centerX + 36 plus 2 to 10.
                int probe = meal.markerX + 5;
                int food = GameCanvas.leftEdge + 4 + 13 * meal.answer;
                int zone = GameCanvas.centerX + 36;
                // The first Fire chooses the food. Once chosenSlot matches answer, the second Fire
                // stops the marker in the zone.
                if (meal.chosenSlot != meal.answer && probe >= food + 1 && probe <= food + 6)
                    GameDriver.press(GameDriver.FIRE);
                else if (meal.chosenSlot == meal.answer && probe >= zone + 2 && probe <= zone + 10)
                    GameDriver.press(GameDriver.FIRE);
            }
            GameDriver.sleep(5);
        }
        throw new AssertionError("round did not end (screen " + GameCanvas.screenState + ")");
    }
}
