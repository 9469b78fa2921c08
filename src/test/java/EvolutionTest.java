import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 4, evolution and graduation: growth past a third and two thirds changes the form (52, 78,
 * back to the room); full growth at the last stage scores the pet, enters it in the collection and
 * ends with the "Fully Grown" caption of a new pet (76, 79, 74).
 */
public class EvolutionTest {
    @Test
    public void growsTwiceThenGraduates() {
        GameDriver.newPet();

        // Growth is set to the threshold itself; the next minute's gain carries it past.
        growPast(Catalog.maxGrowth / 3);
        assertEquals("child stage", 1, GameCanvas.growthStage);
        assertTrue("child form 1-4", GameCanvas.petForm >= 1 && GameCanvas.petForm <= 4);
        assertNotNull("the new form's pictures", GameCanvas.bodyFrontImages);

        growPast(Catalog.maxGrowth / 3 * 2);
        final byte adult = GameCanvas.petForm;
        assertEquals("adult stage", 2, GameCanvas.growthStage);
        assertTrue("adult form 5-16", adult >= 5 && adult <= 16);
        // Adult forms 5 to 16 map to usedTraits 0 to 11.
        assertEquals("the form is marked used", 1, GameCanvas.usedTraits[adult - 5]);
        assertNotNull("the new form's pictures", GameCanvas.bodyFrontImages);

        // Full growth: scored, entered in the collection, and the fully-grown ending plays.
        // Four samples: 1000 + 500 + 2000 + 4000 + 6000 for the shares, 500 for the sixth counter;
        // the age bonus is overwritten and does not count.
        GameCanvas.careSampleCount = 4;
        // Shares: 1000 + 500 + 2000 + 4000 + 6000 = 13500, plus 500 for the sixth counter, gives
        // 14000.
        GameCanvas.careCounters = new int[] {4, 2, 4, 8, 12, 1, 0};
        final int total = GameCanvas.totalScore;
        GameCanvas.petGrowth = Catalog.maxGrowth - 1;
        GameDriver.minutePasses();
        GameDriver.waitState(76);
        assertEquals("the round's score", 14000, GameCanvas.roundScore);
        assertEquals("added to the total", total + 14000, GameCanvas.totalScore);
        byte[] collection = GameCanvas.saveStore.loadCollection();
        // Each collection entry is 12 bytes at (form - 5) * 12: the form in byte 0, then the name
        // in 8 bytes.
        assertEquals(adult, collection[(adult - 5) * 12]);
        assertEquals("AB", RandomUtil.readString(collection, (adult - 5) * 12 + 1, 8));

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("farewell lines", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == 12; } });
        GameCanvas.stateTimer = 0;               // the player waits through the lines
        GameDriver.waitUntil("scrolling caption", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == 13; } });
        GameCanvas.blinkOffset = -10000;         // and through the scroll
        GameDriver.waitUntil("the caption of state 74", new GameDriver.Check() {
            public boolean ok() { return GameCanvas.state == 74 && GameCanvas.screenState == 0; }
        });
        assertEquals("a gift token", 1, GameCanvas.giftTokens);
        assertEquals("caption: Fully Grown", 1, GameCanvas.nameCaptionKind);
        assertEquals("AB", GameCanvas.lastName);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("then the name form", 1, GameCanvas.screenState);
    }

    /** Growth is set just below the threshold; the next minute's growth passes it. */
    private static void growPast(int threshold) {
        // Taken before growth, so the check below proves exactly one stage was gained.
        final byte stage = GameCanvas.growthStage;
        GameCanvas.petGrowth = threshold;
        GameDriver.minutePasses();
        // 52 is the change of form; the room follows once it ends.
        GameDriver.waitState(52);
        GameDriver.waitState(10);
        assertEquals(stage + 1, GameCanvas.growthStage);
    }
}
