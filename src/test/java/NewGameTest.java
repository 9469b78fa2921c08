/*
 * Checks the starting values of a newly created pet once GameDriver.newPet has gone from the title
 * to the room (state 10). It expects the name AB, gender F, egg form, half the fullness limit and
 * full health, with dirt, growth, age and condition all at zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: a new game from the title, through the letter grid, gender and confirm, to the room. */
public class NewGameTest {
    @Test
    public void newPetHatchesInTheRoom() {
        GameDriver.newPet();

        assertEquals(10, GameCanvas.state);
        assertEquals("AB", GameCanvas.petName);
        assertEquals('F', GameCanvas.gender);
        assertEquals("egg form", 0, GameCanvas.petForm);
        assertEquals("growth stage", 0, GameCanvas.growthStage);
        assertEquals("hatched, so a continued game skips the egg", 0, GameCanvas.eggState);
        assertEquals("fullness", Catalog.limit / 2, GameCanvas.petFullness);
        assertEquals("health", Catalog.maxHealth, GameCanvas.petHealth);
        assertEquals("dirt", 0, GameCanvas.petDirt);
        assertEquals("growth", 0, GameCanvas.petGrowth);
        assertEquals("age", 0, GameCanvas.ageMinutes);
        assertEquals("condition", 0, GameCanvas.petCondition);
    }
}
