import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Main menu entry 2, cleaning the droppings (state 22): a cursor bounces in the slot under each
 * dropping, and fire stops it; a stop on the aim clears that dropping and pleases the pet. When
 * none are left the game goes back to the main menu.
 */
public class CleanGameTest {

    @Test
    public void eachHitClearsADroppingAndPleasesThePet() {
        GameDriver.newPetInRoom();
        // Two droppings, as digestion leaves them while the player waits; the room lays them out.
        GameCanvas.droppingCount = 2;
        // Clearing the flag makes the room lay out the new droppings.
        GameCanvas.droppingsPlaced = false;
        GameDriver.waitUntil("droppings laid out", new GameDriver.Check() {
            public boolean ok() { return GameCanvas.droppingsPlaced; }
        });
        GameCanvas.clock[2] = 0; // no minute passes during the game
        int health = GameCanvas.petHealth;
        GameDriver.pickMainMenu(2);
        GameDriver.waitState(22);

        for (int left = 2; left > 0; left--) {
            hitCurrentDropping();
            assertEquals(3, GameCanvas.screenState);
            // Each hit adds shotMood to health.
            health += Catalog.shotMood;
            assertEquals("a hit pleases the pet", health, GameCanvas.petHealth);
            GameDriver.waitUntil("next dropping", new GameDriver.Check() {
                public boolean ok() { return GameCanvas.screenState != 3; }
            });
            assertEquals("the dropping is cleared", left - 1, GameCanvas.droppingCount);
        }
        assertEquals("all cleared: the results", 2, GameCanvas.screenState);
        GameDriver.backInMainMenu();
        // Leaving the game does not change health.
        assertEquals(health, GameCanvas.petHealth);
        assertNull(GameCanvas.cleanGameImages);
    }

    /** Fire when the bouncing cursor is on the aim; a miss (screen 4) is tried again. */
    private static void hitCurrentDropping() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            BallShotScreen clean = Feel.canvas.midlet.scene;
            if (GameCanvas.screenState == 3)
                return;
            // A tolerance of one pixel absorbs the cursor moving between the check and the press.
            if (GameCanvas.screenState == 1 && Math.abs(clean.gaugeCursorX - clean.aimX) <= 1)
                GameDriver.press(GameDriver.FIRE);
            GameDriver.sleep(5);
        }
        throw new AssertionError("no hit (screen " + GameCanvas.screenState + ")");
    }
}
