import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 3, the room: the pet walks, talks, leaves droppings, falls asleep at night by the clock and
 * wakes in the morning.
 */
public class RoomTest {
    @Test
    public void petWalksTalksSleepsAndWakes() {
        GameDriver.newPet();

        // Its action timer runs out: it picks a spot and walks there.
        GameCanvas.actionTimer = 1;
        GameDriver.waitUntil("a walk", new GameDriver.Check() { public boolean ok() { return GameCanvas.petAction == 13; } });
        final int x = GameCanvas.anchorX, y = GameCanvas.anchorY;
        // This is the Manhattan distance to the target. A step shows as this sum shrinking.
        final int distance = Math.abs(GameCanvas.targetX - x) + Math.abs(GameCanvas.targetY - y);
        GameDriver.waitUntil("a step towards the spot", new GameDriver.Check() {
            public boolean ok() { return Math.abs(GameCanvas.targetX - GameCanvas.anchorX) + Math.abs(GameCanvas.targetY - GameCanvas.anchorY) < distance; }
        });

        // Later in the cycle it says one of its free lines.
        GameCanvas.actionTimer = 51;
        GameDriver.waitUntil("a speech bubble", new GameDriver.Check() { public boolean ok() { return GameCanvas.petAction == 14; } });
        assertEquals("free talk", 5, Dialog.topic);
        assertTrue(Dialog.lineIndex >= 0 && Dialog.lineIndex <= Dialog.lines.length);

        // Digested food turns into a dropping.
        GameCanvas.digestedFood = Catalog.fullnessPerPoop - 1;
        GameDriver.minutePasses();
        assertEquals("droppings", 1, GameCanvas.droppingCount);

        // 22:00: asleep, lying down; its needs rest while it sleeps.
        setClock(21, 59, 57);
        GameDriver.waitUntil("sleep", new GameDriver.Check() { public boolean ok() { return GameCanvas.petAction == 4; } });
        assertTrue(GameCanvas.nightMode);
        // Lying down moves the anchor 38 pixels below floorY.
        assertEquals(GameCanvas.floorY + 38, GameCanvas.anchorY);
        int fullness = GameCanvas.petFullness, age = GameCanvas.ageMinutes;
        GameDriver.minutePasses();
        // Fullness stays put over the sleeping minute, while age still goes up by one.
        assertEquals("fullness while asleep", fullness, GameCanvas.petFullness);
        assertEquals("age", age + 1, GameCanvas.ageMinutes);

        // 07:00: it wakes (state 51), then the menu opens.
        setClock(6, 59, 57);
        // Both states are awaited in order: the wake-up state 51 must come before the menu, state
        // 11.
        GameDriver.waitState(51);
        GameDriver.waitState(11);
        assertEquals(0, GameCanvas.petAction);
        assertFalse(GameCanvas.nightMode);
    }

    private static void setClock(int h, int m, int s) {
        GameCanvas.clock[0] = h;
        GameCanvas.clock[1] = m;
        GameCanvas.clock[2] = s;
    }
}
