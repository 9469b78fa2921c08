import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Sound (issue 7): the prompt's Yes, the level keys 194/195, the options' sound level, and the
 * level saved in the file record store and read back by a second start of the game in a new JVM.
 * There is no audio device here: MenuController tries, fails and carries on.
 */
public class SoundTest {

    @Test
    public void soundLevelIsSetInOptionsAndSurvivesARestart() throws Exception {
        // A fresh temporary home gives the file store an empty start. It must be set before the
        // game starts, because the store is looked up there.
        File home = Files.createTempDirectory("feel-home").toFile();
        System.setProperty("user.home", home.getPath()); // where --rms file keeps the store
        GameDriver.start("--rms", "file");
        GameDriver.waitState(3);
        GameDriver.press(GameDriver.FIRE); // Yes
        GameDriver.waitState(1);
        MenuController sound = Feel.canvas.soundPlayer;
        assertTrue(sound.enabled);
        assertTrue(GameCanvas.musicEnabled);
        // Yes starts the sound at level 3.
        assertEquals(3, sound.level);
        assertEquals("the title music loops", "/snd/0.mid", loopPath(sound));

        // 194 raises the level by one and 195 lowers it by one: 3, then 4, then 2.
        GameDriver.press(194);
        assertEquals(4, sound.level);
        GameDriver.press(195);
        GameDriver.press(195);
        assertEquals(2, sound.level);

        // room -> main menu -> etc (entry 6) -> options (entry 3)
        GameDriver.toRoom();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(11);
        GameDriver.press(GameDriver.LEFT, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(26);
        GameDriver.press(GameDriver.RIGHT, 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(43);
        assertEquals("the sound level is the first entry", 0, GameCanvas.selection);

        // From 2, two LEFT presses reach 0, and a third stays at 0.
        GameDriver.press(GameDriver.LEFT, 2);
        assertEquals(0, sound.level);
        assertNull("level 0 stops the music for good", loopPath(sound));
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, sound.level);
        // Six RIGHT presses from 0 stop at maxLevel. The 195 that follows gives 4, so maxLevel is
        // 5.
        GameDriver.press(GameDriver.RIGHT, 6);
        assertEquals("MAX", sound.maxLevel, sound.level);
        assertTrue(sound.enabled);
        assertTrue(GameCanvas.musicEnabled);
        GameDriver.press(195);
        assertEquals(4, sound.level);
        // Leaving the options saves the settings. This must happen before the second program reads
        // the store.
        GameDriver.press(GameDriver.CLEAR); // back: saves the settings
        GameDriver.waitState(26);

        // startAgain runs in a new JVM, so no static field carries over; only the file store does.
        assertEquals("start 4 true, yes 4 true", GameDriver.inNewProgram(SoundTest.class, "startAgain"));
    }

    /** A second start of the game on the same store: the level read, then after Yes. */
    public static String startAgain() {
        GameDriver.start("--rms", "file");
        GameDriver.waitState(3);
        String read = "start " + Feel.canvas.soundPlayer.level + " " + Feel.canvas.soundPlayer.enabled;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(1);
        return read + ", yes " + Feel.canvas.soundPlayer.level + " " + GameCanvas.musicEnabled;
    }

    /**
     * loopPath is private and read by reflection. It is null while no music loops.
     */
    private static Object loopPath(MenuController sound) throws Exception {
        Field field = MenuController.class.getDeclaredField("loopPath");
        field.setAccessible(true);
        return field.get(sound);
    }
}
