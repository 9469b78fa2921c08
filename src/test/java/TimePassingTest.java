import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Job 4, time passing: the needs change on each game minute in the room, and the minutes the
 * program was closed are caught up when the pet is continued (daytime minutes only for the
 * needs, every minute for the age).
 */
public class TimePassingTest {
    @Test
    public void needsChangePerMinuteAndTheTimeAwayIsCaughtUp() throws Exception {
        // Both programs share one empty file store. The second reads the pet "AB" that the first
        // saved, so their order matters.
        System.setProperty("user.home", Files.createTempDirectory("feel-home").toString());
        GameDriver.inNewProgram(TimePassingTest.class, "minutesInTheRoom");
        GameDriver.inNewProgram(TimePassingTest.class, "ninetyMinutesAway");
    }

    /** The real clock's seconds of the day wrap at midnight: one second passes, not a day of minutes. */
    @Test
    public void midnightIsOneSecond() {
        GameDriver.newPet();
        int age = GameCanvas.ageMinutes;
        // As if the last frame was at 23:59:59 and this one at 00:00:00 (modulo a day).
        GameCanvas.lastClockSeconds = System.currentTimeMillis() / 1000L % 86400L + 86399L;
        // 2.5 s spans several frames, yet no minute may pass.
        GameDriver.sleep(2500);
        assertEquals("no minute passed", age, GameCanvas.ageMinutes);
        assertTrue("seconds " + GameCanvas.clock[2], GameCanvas.clock[2] < 60);
    }

    public static void minutesInTheRoom() {
        GameDriver.rms = "file";
        GameDriver.newPet();
        // The first minute takes fullness from 1 to 0, which still counts as fed. The second takes
        // it to -1 and costs a health point.
        GameCanvas.petFullness = 1;

        GameDriver.minutePasses();
        assertEquals("fullness", 0, GameCanvas.petFullness);
        assertEquals("health, while fed", Catalog.maxHealth, GameCanvas.petHealth);

        GameDriver.minutePasses();
        assertEquals("fullness", -1, GameCanvas.petFullness);
        assertEquals("health, now hungry", Catalog.maxHealth - 1, GameCanvas.petHealth);
        // Dirt, growth and age each rise by one a minute, so they stand at 2 after two minutes.
        assertEquals("dirt", 2, GameCanvas.petDirt);
        assertEquals("growth", 2, GameCanvas.petGrowth);
        assertEquals("age", 2, GameCanvas.ageMinutes);
        // Leaving through the menu leaves the pet in the store for ninetyMinutesAway.
        GameDriver.exitFromMenu();
    }

    public static void ninetyMinutesAway() {
        GameDriver.rms = "file";
        GameDriver.toTitle();
        assertEquals("the saved pet", "AB", GameCanvas.petName);
        // The program was closed at 21:00, ninety and a half minutes ago, with the pet fed.
        GameCanvas.clockBase[0] = 21;
        GameCanvas.clockBase[1] = 0;
        // The extra half minute is not counted: only the 90 whole minutes are.
        GameCanvas.lastTimeMillis = System.currentTimeMillis() - 90 * 60000L - 30000L;
        GameCanvas.petFullness = 500;
        GameCanvas.petHealth = 100;
        GameCanvas.petDirt = 0;
        GameCanvas.petGrowth = 0;
        GameCanvas.ageMinutes = 0;

        GameDriver.press(GameDriver.FIRE);          // continue
        GameDriver.waitState(77);
        // 21:01 to 21:59 are daytime minutes; from 22:00 the pet sleeps.
        assertEquals("age, every minute", 90, GameCanvas.ageMinutes);
        // 500 - 59 = 441 is still fed, so health stays at 100.
        assertEquals("fullness, daytime minutes", 500 - 59, GameCanvas.petFullness);
        assertEquals("dirt", 59, GameCanvas.petDirt);
        assertEquals("growth", 59, GameCanvas.petGrowth);
        assertEquals("health", 100, GameCanvas.petHealth);
    }
}
