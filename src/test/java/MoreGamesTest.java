/*
 * Checks that Yes on the more-games prompt ends the MIDlet and asks the device to open the JAD's
 * MOREGAME-URL. A listener collects MicroEmulator's message texts because the headless emulator
 * reports the platform request that way. The test then polls first for the MIDlet change and then
 * for the message naming the URL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {
    @Test
    public void yesOpensTheMoreGamesPageAndEndsTheGame() {
        // Headless MicroEmulator reports a platformRequest as an info message naming the URL.
        final List<String> messages = new Vector<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(text);
            }
        });
        GameDriver.start("--propertiesjad", GameDriver.jad("MOREGAME-URL", "http://127.0.0.1:9/more-games"));
        GameDriver.toRoom();
        GameDriver.toEtcMenu();
        final Feel midlet = Feel.canvas.midlet;
        GameDriver.press(GameDriver.LEFT, 2); // entry 5, more games
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(45);
        // No is selected when the prompt opens, so LEFT is needed to reach Yes.
        assertEquals(1, GameCanvas.selection); // No first
        assertTrue(GameDriver.screenText().toString().contains("Visit the web site for more games?"));
        GameDriver.press(GameDriver.LEFT); // Yes
        GameDriver.press(GameDriver.FIRE);
        // Compares against the MIDlet captured before Yes, because the current one changes once
        // the game is destroyed.
        GameDriver.waitUntil("the MIDlet destroyed", new GameDriver.Check() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != midlet; } });
        GameDriver.waitUntil("the platform request", new GameDriver.Check() {
            public boolean ok() {
                return messages.contains("MIDlet requests that the device handle the following URL: http://127.0.0.1:9/more-games");
            }
        });
    }
}
