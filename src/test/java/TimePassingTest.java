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
        System.setProperty("user.home", Files.createTempDirectory("feel-home").toString());
        GameDriver.inNewProgram(TimePassingTest.class, "minutesInTheRoom");
        GameDriver.inNewProgram(TimePassingTest.class, "ninetyMinutesAway");
    }

    /** The real clock's seconds of the day wrap at midnight: one second passes, not a day of minutes. */
    @Test
    public void midnightIsOneSecond() {
        GameDriver.newPet();
        int age = GameCanvas.counterG;
        // As if the last frame was at 23:59:59 and this one at 00:00:00 (modulo a day).
        GameCanvas.lastClockSeconds = System.currentTimeMillis() / 1000L % 86400L + 86399L;
        GameDriver.sleep(2500);
        assertEquals("no minute passed", age, GameCanvas.counterG);
        assertTrue("seconds " + GameCanvas.clock[2], GameCanvas.clock[2] < 60);
    }

    public static void minutesInTheRoom() {
        GameDriver.rms = "file";
        GameDriver.newPet();
        GameCanvas.ballX = 1;

        GameDriver.minutePasses();
        assertEquals("fullness", 0, GameCanvas.ballX);
        assertEquals("health, while fed", Catalog.maxHealth, GameCanvas.counterD);

        GameDriver.minutePasses();
        assertEquals("fullness", -1, GameCanvas.ballX);
        assertEquals("health, now hungry", Catalog.maxHealth - 1, GameCanvas.counterD);
        assertEquals("dirt", 2, GameCanvas.counterC);
        assertEquals("growth", 2, GameCanvas.ballY);
        assertEquals("age", 2, GameCanvas.counterG);
        GameDriver.exitFromMenu();
    }

    public static void ninetyMinutesAway() {
        GameDriver.rms = "file";
        GameDriver.toTitle();
        assertEquals("the saved pet", "AB", GameCanvas.playerName2);
        // The program was closed at 21:00, ninety and a half minutes ago, with the pet fed.
        GameCanvas.clockBase[0] = 21;
        GameCanvas.clockBase[1] = 0;
        GameCanvas.lastTimeMillis = System.currentTimeMillis() - 90 * 60000L - 30000L;
        GameCanvas.ballX = 500;
        GameCanvas.counterD = 100;
        GameCanvas.counterC = 0;
        GameCanvas.ballY = 0;
        GameCanvas.counterG = 0;

        GameDriver.press(GameDriver.FIRE);          // continue
        GameDriver.waitState(77);
        // 21:01 to 21:59 are daytime minutes; from 22:00 the pet sleeps.
        assertEquals("age, every minute", 90, GameCanvas.counterG);
        assertEquals("fullness, daytime minutes", 500 - 59, GameCanvas.ballX);
        assertEquals("dirt", 59, GameCanvas.counterC);
        assertEquals("growth", 59, GameCanvas.ballY);
        assertEquals("health", 100, GameCanvas.counterD);
    }
}
