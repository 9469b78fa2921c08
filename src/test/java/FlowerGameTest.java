import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Play menu entry 3: the flower. The pet plucks petals for a question, answers Yes or No and earns dollars. */
public class FlowerGameTest {
    static void waitScreen(final int screen) {
        GameDriver.waitUntil("screen " + screen, new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == screen; } });
    }

    /** One round from the question screen back to the play menu. */
    static void playRound() {
        // Two steps down from the first question land on index 2.
        GameDriver.press(GameDriver.DOWN, 2);
        assertEquals("the third question", 2, Feel.canvas.flowerQuestion);
        GameDriver.press(GameDriver.FIRE);
        // The petal screen is entered but not yet busy at first; the fire must fall while it is
        // running.
        GameDriver.waitUntil("the petals", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == 1 && GameCanvas.busy; } });
        GameDriver.press(GameDriver.FIRE);
        waitScreen(2); // Yes or No
        GameDriver.press(GameDriver.FIRE);
        waitScreen(3);
        GameDriver.press(GameDriver.FIRE);
        waitScreen(4); // the cash message
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(21);
    }

    @Test
    public void aRoundEarnsDollarsAndLeavingMakesThePetHungrier() {
        GameDriver.newPetInRoom();
        GameDriver.openPlayGame(3);
        // No minute passes, so fullness changes only by the session's share.
        GameDriver.holdClock();
        int fullness = GameCanvas.petFullness, dollars = GameCanvas.money;

        playRound();
        assertEquals(dollars + Catalog.flowerDollars, GameCanvas.money);
        // Integer division: a third of sessionFullness, rounded down.
        assertEquals(fullness + Catalog.sessionFullness / 3, GameCanvas.petFullness);
    }
}
