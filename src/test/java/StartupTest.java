/*
 * Drives one real start of the game through GameDriver and checks the startup states in order, the
 * prompt's Yes/No cursor moving with left and right, and what answering No leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Start-up: the logo (state 0), the sound prompt (state 3) answered "No", the title (state 1). */
public class StartupTest {

    @Test
    public void logoThenSoundPromptThenTitle() {
        GameDriver.start();
        assertEquals("the logo comes first", 0, GameCanvas.state);
        GameDriver.waitState(3);
        assertEquals("the prompt opens on Yes", 0, GameCanvas.selection);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, GameCanvas.selection);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, GameCanvas.selection);
        // Right again puts the cursor on No before fire answers the prompt.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(1);
        // The canvas's sound player holds the flag and level the answer set: No leaves it disabled
        // at level 0 with music off.
        MenuController sound = Feel.canvas.soundPlayer;
        assertFalse("No switches the sound off", sound.enabled);
        assertEquals(0, sound.level);
        assertFalse(GameCanvas.musicEnabled);
        assertEquals(0, GameCanvas.selection);
    }
}
