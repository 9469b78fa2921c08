import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: a new game from the title, through the letter grid, gender and confirm, to the room. */
public class NewGameTest {
    @Test
    public void newPetHatchesInTheRoom() {
        GameDriver.newPet();

        assertEquals(10, GameCanvas.state);
        assertEquals("AB", GameCanvas.playerName2);
        assertEquals('F', GameCanvas.gender);
        assertEquals("egg form", 0, GameCanvas.buttonIndex);
        assertEquals("growth stage", 0, GameCanvas.cameraMode);
        assertEquals("hatched, so a continued game skips the egg", 0, GameCanvas.eggState);
        assertEquals("fullness", Catalog.limit / 2, GameCanvas.ballX);
        assertEquals("health", Catalog.maxHealth, GameCanvas.counterD);
        assertEquals("dirt", 0, GameCanvas.counterC);
        assertEquals("growth", 0, GameCanvas.ballY);
        assertEquals("age", 0, GameCanvas.counterG);
        assertEquals("condition", 0, GameCanvas.alertState);
    }
}
