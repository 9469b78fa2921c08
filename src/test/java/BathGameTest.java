import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Main menu entry 3, the bath (state 23): the pet runs about, the player keeps the shower (keys
 * 1/2/3) over it; the dirt falls with each hit, and below 250 the pet is clean and gains 100
 * health, and the game goes back to the main menu.
 */
public class BathGameTest {

    @Test
    public void showeringThePetWashesTheDirtOffAndHeals() {
        GameDriver.newPetInRoom();
        // The pet is dirty after a while: 300 dirt, which the minute tick turns into level 2.
        GameCanvas.petDirt = 300;
        // This is called directly rather than waiting for the minute tick.
        Feel.canvas.updateDirtLevel();
        assertEquals(2, GameCanvas.dirtLevel);
        GameCanvas.clock[2] = 0; // no minute passes during the game
        int health = GameCanvas.petHealth;
        GameDriver.pickMainMenu(3);
        GameDriver.waitState(23);

        int dirt = GameCanvas.petDirt;
        long end = System.currentTimeMillis() + 30000;
        // The loop ends when the game leaves state 23 or moves past screen 1; the asserts below
        // check which happened.
        while (GameCanvas.state == 23 && GameCanvas.screenState <= 1) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("still dirty: " + GameCanvas.petDirt);
            if (GameCanvas.screenState == 1) {
                assertTrue("the dirt only falls", GameCanvas.petDirt <= dirt);
                dirt = GameCanvas.petDirt;
                // The shower goes to the lane nearest the pet's anchorX.
                int lane = 0;
                for (int i = 1; i < 3; i++)
                    if (Math.abs(BallShotScreen.lanes[i] - GameCanvas.anchorX) < Math.abs(BallShotScreen.lanes[lane] - GameCanvas.anchorX))
                        lane = i;
                // Key codes 49, 50 and 51 are '1', '2' and '3'.
                GameDriver.press(49 + lane);
            } else {
                GameDriver.sleep(20);
            }
        }
        assertEquals(23, GameCanvas.state);
        assertEquals("clean: the results", 2, GameCanvas.screenState);
        assertEquals(0, GameCanvas.petDirt);
        assertEquals(0, GameCanvas.dirtLevel);
        // Health is capped at 150.
        assertEquals(Math.min(health + 100, 150), GameCanvas.petHealth);
        GameDriver.backInMainMenu();
        assertNull(GameCanvas.bathGameImages);
    }
}
