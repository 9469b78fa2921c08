/*
 * Drives a gift round trip against a local test server. The test registers an account, sends a
 * gift with a typed message to a second number, and then takes over that number on the same game
 * to receive and accept the gift. It then registers a new number and toggles egg sharing, once
 * with the server up and once with it stopped. registerNumber and yesAndWait wrap key sequences
 * the test repeats, and LeaderboardTest.registerAndUpload creates the sending account. Every check
 * reads static game fields or the server's sync reply.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class GiftTest {
    /** Presses Yes on a Yes/No screen and waits while the request screen (23) is up. */
    static void yesAndWait() {
        // LEFT moves the Yes/No choice onto Yes before FIRE confirms it.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        // Polls until onlineScreen leaves 23, so the caller's next assertion sees the screen the
        // reply produced rather than the waiting one.
        GameDriver.waitUntil("the server's reply", new GameDriver.Check() { public boolean ok() { return GameCanvas.onlineScreen != 23; } });
    }

    /** From the gift menu: Register Number, the number, OK, Yes. */
    static void registerNumber(String number) {
        // Steps down until giftIndex reaches 2; the loop only ends when DOWN lands on that entry.
        while (Feel.canvas.giftIndex != 2)
            GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.typeDigits(number);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Screen 3 is the confirm prompt that yesAndWait answers.
        assertEquals(3, GameCanvas.onlineScreen);
        yesAndWait();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Runs after the test even when an assertion ends it early, so no server is left running
        // for the next test class.
        GameDriver.stopServer();
    }

    @Test
    public void sendsAGiftThatTheOtherNumberReceivesAndAcceptsThenRegistersANumberAndTogglesSharing() throws InterruptedException {
        GameDriver.startServer();
        // Registers a second account directly on the server, so the gift has a known recipient and
        // the later takeover finds existing data.
        GameDriver.post("register", "name=BOB&number=5555555555"); // a friend's phone
        // The JAD's Server-URL points the game at the local test server.
        GameDriver.start("--propertiesjad", GameDriver.jad("Server-URL", GameDriver.serverUrl));
        GameDriver.toRoom();
        GameDriver.toEtcMenu();
        LeaderboardTest.registerAndUpload(); // gifts need an account
        // registerAndUpload leaves the leaderboard on screen state 5; CLEAR then returns to state
        // 26.
        assertEquals(5, GameCanvas.screenState);
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(26);
        // Set directly so sending is allowed; the send step later checks that the token drops to
        // 0.
        GameCanvas.giftTokens = 1; // one gift token, as a grown pet leaves

        GameDriver.press(GameDriver.RIGHT); // entry 1, gifts
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(41);
        assertEquals(0, GameCanvas.onlineScreen);
        GameDriver.press(GameDriver.FIRE); // Send Gift
        assertEquals(15, GameCanvas.onlineScreen);
        GameDriver.press(GameDriver.FIRE); // the friend's number
        GameDriver.typeDigits("5555555555");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // The typed number is shown in 3-3-4 groups with dashes.
        assertTrue(GameDriver.screenText().contains("555-555-5555"));
        GameDriver.press(GameDriver.FIRE); // the message, on the letter grid (rows A-L, M-X, Y-9)
        // Starting on A, seven RIGHT reach H, three LEFT go back to E, seven RIGHT reach L (fired
        // twice), and three RIGHT reach O: A+7=H, H-3=E, E+7=L, L+3=O.
        GameDriver.press(GameDriver.RIGHT, 7);
        GameDriver.press(GameDriver.FIRE); // H
        GameDriver.press(GameDriver.LEFT, 3);
        GameDriver.press(GameDriver.FIRE); // E
        GameDriver.press(GameDriver.RIGHT, 7);
        GameDriver.press(GameDriver.FIRE, 2); // L L
        GameDriver.press(GameDriver.RIGHT, 3);
        GameDriver.press(GameDriver.FIRE); // O
        assertEquals("HELLO", GameCanvas.messageText);
        // Two UP presses leave the first letter row for the OK row above the grid.
        GameDriver.press(GameDriver.UP); // the OK row
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(9, GameCanvas.onlineScreen);
        yesAndWait();
        // Screen 18 follows a successful send, and sending has spent the only token.
        assertEquals(18, GameCanvas.onlineScreen);
        assertEquals(0, GameCanvas.giftTokens);
        GameDriver.press(GameDriver.FIRE);

        // The friend's phone: this game takes over the friend's number, then checks for gifts.
        registerNumber("5555555555");
        // 5555555555 is already on the server, so the game offers to load its data; Yes brings in
        // the nickname BOB.
        assertEquals(6, GameCanvas.onlineScreen); // already registered: load its data?
        yesAndWait();
        assertEquals(7, GameCanvas.onlineScreen);
        assertEquals("BOB", GameCanvas.accountNickname);
        assertEquals("5555555555", GameCanvas.phoneNumber);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(26);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(41);
        GameDriver.press(GameDriver.DOWN); // Receive Gift
        GameDriver.press(GameDriver.FIRE);
        yesAndWait();
        assertEquals(10, GameCanvas.onlineScreen);
        List<String> text = GameDriver.screenText();
        // The sender is the number 0123456789 entered by registerAndUpload, shown with dashes.
        assertTrue(text.toString(), text.contains("From: 012-345-6789"));
        GameDriver.press(GameDriver.FIRE); // accept
        assertEquals(0, GameCanvas.onlineScreen);
        // Accepting fills the dialog fields with the sender's nickname AB, the sender's number,
        // the message HELLO and type 1.
        assertArrayEquals(new Object[] {"AB", "0123456789", "HELLO", (byte) 1},
                new Object[] {GameCanvas.senderName, GameCanvas.altText, GameCanvas.dialogText, GameCanvas.dialogType});
        GameDriver.press(GameDriver.DOWN); // Receive Gift again: nothing more
        GameDriver.press(GameDriver.FIRE);
        yesAndWait();
        // A second receive finds no gift and shows screen 14.
        assertEquals(14, GameCanvas.onlineScreen);
        GameDriver.press(GameDriver.FIRE);

        // The server does not know this number, so it is attached to the current account (BOB) on
        // screen 19.
        registerNumber("7777777777"); // a new number for this account
        assertEquals(19, GameCanvas.onlineScreen);
        assertEquals("7777777777", GameCanvas.phoneNumber);
        // post returns the reply as an array of fields; field 1 is the nickname held for the
        // target number.
        assertEquals("BOB", GameDriver.post("sync", "target=7777777777")[1]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameCanvas.onlineScreen);

        GameDriver.press(GameDriver.DOWN); // Egg Sharing
        GameDriver.press(GameDriver.FIRE);
        assertEquals(4, GameCanvas.onlineScreen);
        yesAndWait();
        assertEquals(20, GameCanvas.onlineScreen);
        assertEquals(1, GameCanvas.sharingFlag);
        // Field 2 of the sync reply is the sharing flag the server stored.
        assertEquals("1", GameDriver.post("sync", "target=7777777777")[2]);
        GameDriver.press(GameDriver.FIRE);

        // With the server stopped, the sharing request fails on screen 24 and sharingFlag keeps
        // its earlier value of 1.
        GameDriver.stopServer();
        GameDriver.press(GameDriver.FIRE); // Egg Sharing with the server down
        assertEquals(4, GameCanvas.onlineScreen);
        yesAndWait();
        assertEquals(24, GameCanvas.onlineScreen);
        assertTrue(GameDriver.screenText().contains("Could not connect. Please try again later."));
        assertEquals(1, GameCanvas.sharingFlag);
    }
}
