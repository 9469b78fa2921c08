/*
 * Opens help from the etc menu and checks two things: the seven pages wrap in both directions, and
 * page 4 shows the description and version taken from the JAD.
 */
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class HelpPagesTest {
    @Test
    public void sevenPagesTurnBothWaysAndTheAboutPageShowsTheJad() {
        GameDriver.start("--propertiesjad", GameDriver.jad("MIDlet-Description", "A test pet", "MIDlet-Version", "4.5.6"));
        GameDriver.toRoom();
        GameDriver.toEtcMenu();
        GameDriver.press(GameDriver.LEFT, 3); // entry 4, help
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(44);
        assertTrue(GameDriver.screenText().contains("(1 / 7)"));

        // From page 1, three RIGHT reach page 4. Four more go to 5, 6 and 7 and then wrap to 1,
        // and LEFT from page 1 wraps back to 7.
        GameDriver.press(GameDriver.RIGHT, 3);
        List<String> about = GameDriver.screenText();
        assertTrue(about.toString(), about.contains("(4 / 7)"));
        assertTrue(about.toString(), about.contains("A test pet"));
        assertTrue(about.toString(), about.contains("v4.5.6"));

        GameDriver.press(GameDriver.RIGHT, 4);
        assertTrue(GameDriver.screenText().contains("(1 / 7)"));
        GameDriver.press(GameDriver.LEFT);
        assertTrue(GameDriver.screenText().contains("(7 / 7)"));

        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(26);
    }
}
