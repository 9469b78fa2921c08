import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Main menu entry 4, the cure (state 24), open to a sick pet only: a crosshair circles round the
 * pet; a shot on it cures the pet (condition 0, health 0), and the game goes back to the main
 * menu.
 */
public class CureGameTest {

    @Test
    public void aShotOnThePetCuresIt() {
        GameDriver.newPetInRoom();
        // The pet falls sick as its health goes below 0.
        GameCanvas.petHealth = -5;
        GameCanvas.petCondition = 1;
        GameCanvas.clock[2] = 0; // no minute passes during the game
        GameDriver.pickMainMenu(4);
        GameDriver.waitState(24);

        // The crosshair hits when it is within 13 px across and 7 px down of the target.
        int targetX = GameCanvas.centerX;
        // The pet's hit point sits 20 px below the floor line.
        int targetY = GameCanvas.floorY + 20;
        // Up to 40 s for the circling crosshair to come within reach.
        long end = System.currentTimeMillis() + 40000;
        while (GameCanvas.petCondition == 1) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no hit");
            BallShotScreen cure = Feel.canvas.midlet.scene;
            // Fires only within 9 and 4 px, inside the hit area, so a few pixels of movement
            // before the game thread takes the key still count as a hit.
            if (GameCanvas.screenState == 1
                    && Math.abs(GameDriver.field(cure, "crosshairX") - targetX) <= 9
                    && Math.abs(GameDriver.field(cure, "crosshairY") - targetY) <= 4)
                GameDriver.press(GameDriver.FIRE);
            GameDriver.sleep(5);
        }
        // A hit leads to the results screen, 3, before the main menu.
        assertEquals("cured: the results", 3, GameCanvas.screenState);
        assertEquals(0, GameCanvas.petHealth);
        GameDriver.backInMainMenu();
        assertEquals(0, GameCanvas.petCondition);
        // Leaving the cure drops its pictures.
        assertNull(GameCanvas.cureGameImages);
    }
}
