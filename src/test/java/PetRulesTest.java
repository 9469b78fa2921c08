/*
 * Exercises the static need rules on GameCanvas directly, with no game running: each test first
 * sets the shared static fields it reads, then checks how addFullness, addHealth and addDirt clamp
 * values and restart from negatives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The need rules the room and the mini-games rest on, called as the game calls them. */
public class PetRulesTest {
    @Test
    public void fullnessRestartsFromAMealAndGrowsThePetByWholeTens() {
        GameCanvas.petFullness = -40;
        GameCanvas.petGrowth = 0;
        // From -40, a meal of 25 sets fullness to 25 rather than -15; 25 holds two whole tens, so
        // growth rises by two steps.
        GameCanvas.addFullness(25);
        assertEquals("a hungry pet's meal replaces the deficit", 25, GameCanvas.petFullness);
        assertEquals("two whole tens of food", 2 * Catalog.growthPerTenFood, GameCanvas.petGrowth);
        GameCanvas.digestedFood = 0;
        GameCanvas.addFullness(-10);
        assertEquals(15, GameCanvas.petFullness);
        assertEquals("used food is digested", 10, GameCanvas.digestedFood);
        GameCanvas.addFullness(-5000);
        assertEquals(Catalog.minFullness, GameCanvas.petFullness);
    }

    @Test
    public void healthIsCappedAtOneAndAHalfTimesItsMaximum() {
        GameCanvas.petHealth = -30;
        GameCanvas.addHealth(10);
        assertEquals("healing a negative health restarts from the amount", 10, GameCanvas.petHealth);
        // From 10, adding 1000 stops at the cap, maxHealth times 3/2 in integer arithmetic.
        GameCanvas.addHealth(1000);
        assertEquals(Catalog.maxHealth * 3 / 2, GameCanvas.petHealth);
        GameCanvas.addHealth(-5000);
        assertEquals(Catalog.minHealth, GameCanvas.petHealth);
    }

    @Test
    public void dirtNeverGoesBelowZero() {
        GameCanvas.petDirt = 30;
        GameCanvas.addDirt(-100);
        assertEquals(0, GameCanvas.petDirt);
    }
}
