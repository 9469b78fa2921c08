import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 4, death and the new pet: a pet starved to the floor dies (73); fire shows the caption of
 * state 74, fire again the name form, and only its confirm creates the new pet, which then goes
 * through the welcome and loading screens to the room.
 */
public class DeathTest {
    @Test
    public void starvedPetDiesAndANewPetIsNamed() {
        GameDriver.newPet();

        // One above the floor, so the next minute takes fullness to the floor and the pet starves.
        GameCanvas.petFullness = Catalog.minFullness + 1;
        GameDriver.minutePasses();
        GameDriver.waitState(73);
        assertEquals("starved", 2, GameCanvas.petCondition);

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("the caption of state 74", new GameDriver.Check() {
            public boolean ok() { return GameCanvas.state == 74 && GameCanvas.screenState == 0; }
        });
        assertEquals("caption: <old name> has gone", 2, GameCanvas.nameCaptionKind);
        assertEquals("AB", GameCanvas.lastName);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("the name form", 1, GameCanvas.screenState);

        GameDriver.press(GameDriver.FIRE);       // open the letter grid
        GameDriver.press(GameDriver.RIGHT, 2);
        GameDriver.press(GameDriver.FIRE);       // C
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);       // name done -> gender
        // The gender keys ignore presses within 200 ms of the last one.
        GameDriver.sleep(250);
        GameDriver.press(GameDriver.FIRE);       // -> confirm
        assertEquals(74, GameCanvas.state);
        // The old pet's values are cleared; health stays 0 until the confirm creates the new pet.
        assertEquals("no pet before the confirm", 0, GameCanvas.petHealth);
        GameDriver.press(GameDriver.FIRE);       // confirm
        assertEquals(5, GameCanvas.state);
        assertEquals("C", GameCanvas.petName);
        assertEquals("fullness", Catalog.limit / 2, GameCanvas.petFullness);
        assertEquals("health", Catalog.maxHealth, GameCanvas.petHealth);
        assertEquals("condition", 0, GameCanvas.petCondition);
        assertEquals("egg", 1, GameCanvas.eggState);

        GameDriver.press(GameDriver.FIRE);       // welcome
        GameDriver.waitState(9);
        // Cuts the egg's wait short.
        GameCanvas.stateTimer = 2;
        GameDriver.waitState(10);
        assertEquals("C", GameCanvas.petName);
        assertEquals(0, GameCanvas.petForm);
        assertEquals(0, GameCanvas.growthStage);
    }
}
