import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu (state 11, opened from the room by any key) and its refusals: a care action the
 * pet does not need or will not take leaves the menu open with a notice; a sleeping pet is
 * disturbed instead (state 50).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * All tests share one pet and run in name order. b_ starts inside the meal that a_ opened at
     * its end.
     */
    @BeforeClass
    public static void newPet() {
        GameDriver.newPetInRoom();
    }

    @Test
    public void a_aSleepingPetIsDisturbedByAnyEntryButExit() {
        GameCanvas.clock[0] = 23; // night comes while the player waits
        GameDriver.waitUntil("asleep", new GameDriver.Check() {
            public boolean ok() { return GameCanvas.petAction == 4; }
        });
        GameDriver.holdClock(); // noon: the pet sleeps on until disturbed (it wakes by itself at 07:00)
        int health = GameCanvas.petHealth;
        GameDriver.press(GameDriver.LEFT);
        assertEquals("any key opens the menu", 11, GameCanvas.state);
        // Entry 7 is exit, the one entry a sleeping pet does not refuse.
        GameDriver.pickMainMenu(7);
        assertEquals("exit is open to a sleeping pet", 27, GameCanvas.state);
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(10);
        assertEquals("still asleep", 4, GameCanvas.petAction);
        GameDriver.pickMainMenu(0);
        assertEquals(50, GameCanvas.state);
        assertEquals("woken, mood changed", health + Catalog.moodBonus, GameCanvas.petHealth);
        // A timer of 1 ends the grumbling on the next tick, so the menu comes back quickly.
        GameCanvas.stateTimer = 1; // the pet grumbles for a while
        GameDriver.waitState(11);
        GameDriver.pickMainMenu(0);
        assertEquals("awake now: the meal opens", 20, GameCanvas.state);
    }

    @Test
    public void b_refusals() {
        // a_ left the pet in the meal game, so the menu must be reached through the pause menu.
        leaveToTheMenu();
        GameCanvas.clock[2] = 0; // no minute passes during the picks

        // Worked up: only anger and exit.
        GameCanvas.petHealth = 150;
        // Condition 5 with health 150 is the worked-up case: bath (3) and cure (4) give notice 3.
        GameCanvas.petCondition = 5;
        refused(3, 3);
        refused(4, 3);

        // Sick: only anger, cure and exit; the cure opens.
        GameCanvas.petHealth = -5;
        GameCanvas.petCondition = 1;
        refused(0, 1);
        refused(2, 1);
        // The cure is not refused. It opens its game (state 24) and sets a scene, which
        // leaveToTheMenu then quits.
        GameDriver.pickMainMenu(4);
        assertEquals("a sick pet takes the cure", 24, GameCanvas.state);
        assertNotNull(Feel.canvas.midlet.scene);
        leaveToTheMenu();

        // Well: nothing to clean, not dirty, not sick, too full.
        GameCanvas.petHealth = 100;
        GameCanvas.petCondition = 0;
        GameCanvas.droppingCount = 0;
        GameCanvas.petDirt = 0;
        // The dirt level is derived from petDirt. Without recomputing it, the menu would go on
        // using the old level.
        Feel.canvas.updateDirtLevel();
        refused(2, 6);
        refused(3, 2);
        refused(4, 5);
        // A full meal is refused on a different path from refused(): the pet action is 16, not the
        // notice action 5.
        GameCanvas.petFullness = Catalog.mealFullnessLimit;
        GameCanvas.actionTimer = 150;
        GameDriver.pickMainMenu(0);
        assertEquals(11, GameCanvas.state);
        assertEquals("too full", 16, GameCanvas.petAction);
    }

    /** Picks entry; the menu stays, and the pet's notice is topic. */
    private static void refused(int entry, int topic) {
        GameCanvas.actionTimer = 150; // the pet's own talk, which shares the bubble, is a while off
        GameDriver.pickMainMenu(entry);
        assertEquals("entry " + entry + " refused", 11, GameCanvas.state);
        // A refused entry never creates a game scene.
        assertNull(Feel.canvas.midlet.scene);
        assertEquals(5, GameCanvas.petAction);
        assertEquals(topic, Dialog.topic);
    }

    /** From a mini-game: pause, quit, yes. */
    private static void leaveToTheMenu() {
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(47);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(11);
    }
}
