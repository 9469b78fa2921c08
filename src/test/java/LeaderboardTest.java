/*
 * Tests leaderboard registration and upload against a local server preloaded with one higher
 * score, then the error path once the server is stopped. registerAndUpload enters nickname AB and
 * number 0123456789 and waits for the reply. GiftTest reuses it to create its account. The test
 * sets totalScore before uploading, then checks the rank, both tabs and the registered flag.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LeaderboardTest {
    /** From the etc menu: leaderboard, Yes, nickname AB, number 0123456789, Yes; waits for the reply. */
    static void registerAndUpload() {
        GameDriver.press(GameDriver.FIRE); // entry 0, leaderboard
        GameDriver.waitState(40);
        GameDriver.press(GameDriver.LEFT); // Yes
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameCanvas.screenState);
        // The letter grid starts on A, RIGHT moves to B, and UP leaves the grid for the OK row.
        GameDriver.press(GameDriver.FIRE); // A
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE); // B
        GameDriver.press(GameDriver.UP); // the OK row
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameCanvas.screenState);
        GameDriver.typeDigits("0123456789");
        GameDriver.press(GameDriver.DOWN); // OK
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameCanvas.screenState);
        GameDriver.press(GameDriver.LEFT); // Yes
        GameDriver.press(GameDriver.FIRE);
        // State 4 is the upload wait. Afterwards the state is 5 when the upload succeeds or 6 when
        // the connection fails.
        GameDriver.waitUntil("the server's reply", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState != 4; } });
    }

    @After
    public void stopServer() throws InterruptedException {
        GameDriver.stopServer();
    }

    @Test
    public void registersUploadsAndSeesItsRankOnBothTabsThenTheServerIsDown() throws InterruptedException {
        GameDriver.startServer();
        GameDriver.post("register", "name=ZED&number=9999999999");
        // ZED's 5000 is above the game's 1234, so the game's entry is ranked 2.
        GameDriver.post("upload", "name=ZED&number=9999999999&score=5000&rows=10");
        GameDriver.start("--propertiesjad", GameDriver.jad("Server-URL", GameDriver.serverUrl));
        GameDriver.toRoom();
        GameCanvas.totalScore = 1234; // the total score of the pets raised so far
        GameDriver.toEtcMenu();
        registerAndUpload();

        assertEquals(5, GameCanvas.screenState);
        assertEquals(1, GameCanvas.registered);
        assertEquals(2, Profile.rank);
        // playerNames[0] is the tab-0 list, ZED first and then AB.
        assertArrayEquals(new String[] {"ZED", "AB"}, new String[] {Profile.playerNames[0][0], Profile.playerNames[0][1]});
        List<String> text = GameDriver.screenText();
        assertTrue(text.toString(), text.contains("My rank: 2"));
        assertTrue(text.toString(), text.contains("2. AB") && text.contains("1234"));
        // RIGHT switches to tab 1, the latest uploads, and LEFT returns to tab 0.
        GameDriver.press(GameDriver.RIGHT); // today's uploads
        assertEquals(1, Profile.tab);
        text = GameDriver.screenText();
        assertTrue(text.toString(), text.contains("Latest scores") && text.contains("1. ZED") && text.contains("2. AB"));
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, Profile.tab);
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(26);

        GameDriver.stopServer();
        // The account is now registered, so the name and number steps are skipped and Yes leads
        // straight to screen 3.
        GameDriver.press(GameDriver.FIRE); // leaderboard again; registered, so straight to the upload prompt
        GameDriver.waitState(40);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameCanvas.screenState);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("the error screen", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState != 4; } });
        assertEquals(6, GameCanvas.screenState);
        assertTrue(GameDriver.screenText().contains("Could not connect. Please try again later."));
        // A key still moves the game on after the failed request, back to state 26.
        GameDriver.press(GameDriver.FIRE); // the game thread still answers
        GameDriver.waitState(26);
    }
}
