import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The need rules the room and the mini-games rest on, called as the game calls them. */
public class PetRulesTest {
    @Test
    public void fullnessRestartsFromAMealAndGrowsThePetByWholeTens() {
        GameCanvas.ballX = -40;
        GameCanvas.ballY = 0;
        GameCanvas.addFullness(25);
        assertEquals("a hungry pet's meal replaces the deficit", 25, GameCanvas.ballX);
        assertEquals("two whole tens of food", 2 * Catalog.growthPerTenFood, GameCanvas.ballY);
        GameCanvas.bestScoreB = 0;
        GameCanvas.addFullness(-10);
        assertEquals(15, GameCanvas.ballX);
        assertEquals("used food is digested", 10, GameCanvas.bestScoreB);
        GameCanvas.addFullness(-5000);
        assertEquals(Catalog.minFullness, GameCanvas.ballX);
    }

    @Test
    public void healthIsCappedAtOneAndAHalfTimesItsMaximum() {
        GameCanvas.counterD = -30;
        GameCanvas.addHealth(10);
        assertEquals("healing a negative health restarts from the amount", 10, GameCanvas.counterD);
        GameCanvas.addHealth(1000);
        assertEquals(Catalog.maxHealth * 3 / 2, GameCanvas.counterD);
        GameCanvas.addHealth(-5000);
        assertEquals(Catalog.minHealth, GameCanvas.counterD);
    }

    @Test
    public void dirtNeverGoesBelowZero() {
        GameCanvas.counterC = 30;
        GameCanvas.addDirt(-100);
        assertEquals(0, GameCanvas.counterC);
    }
}
