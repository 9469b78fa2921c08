import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Main menu entry 5, the anger game (state 25): a punching bag; fire in the timing window lands a
 * hit. Five hits take the excess health off (angerWinMood) and calm the pet (condition 0), and the
 * game goes back to the main menu.
 */
public class AngerGameTest {

    @Test
    public void fiveHitsCalmThePet() {
        GameDriver.newPetInRoom();
        // The pet is worked up when its health goes over the limit.
        GameCanvas.petHealth = 150;
        GameCanvas.petCondition = 5;
        GameCanvas.clock[2] = 0; // no minute passes during the game
        GameDriver.pickMainMenu(5);
        GameDriver.waitState(25);

        // The 40-second cap makes a stuck run fail with its hit count instead of hanging.
        long end = System.currentTimeMillis() + 40000;
        int hits = 0;
        while (GameCanvas.screenState != 2) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(hits + " hits");
            BallShotScreen anger = Feel.canvas.midlet.scene;
            // The window is 17 +- 2 of the bag's timer, which counts down 2 a frame.
            if (GameCanvas.screenState == 1 && GameDriver.field(anger, "angleIndex") >= 17 && GameDriver.field(anger, "angleIndex") <= 18) {
                GameDriver.press(GameDriver.FIRE);
                // Only screen 4 counts as a hit.
                if (GameCanvas.screenState == 4) {
                    hits++;
                    GameCanvas.stateTimer = 2; // the bag's swing, which the player watches
                }
                // The test waits out the swing and result screens so it does not press again
                // during them.
                GameDriver.waitUntil("bag back", new GameDriver.Check() {
                    public boolean ok() { return GameCanvas.screenState != 4 && GameCanvas.screenState != 3; }
                });
            }
            GameDriver.sleep(5);
        }
        assertEquals(5, hits);
        assertEquals("calmed: health less the excess", 150 + Catalog.angerWinMood, GameCanvas.petHealth);
        GameDriver.backInMainMenu();
        assertEquals(0, GameCanvas.petCondition);
        // The game's images are released once it is left.
        assertNull(GameCanvas.angerImages);
    }
}
