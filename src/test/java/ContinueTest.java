import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Job 2: a new pet is saved, the program is closed from its exit menu and started again, and the
 * title's "continue" brings back the same pet, clock and settings. Each run is a new start of the
 * program (GameDriver.inNewProgram); the record store is kept in files under a user.home of this
 * test's own.
 */
public class ContinueTest {
    @Test
    public void continueBringsBackPetClockAndSettings() throws Exception {
        // A directory of this test's own, so the file record store starts empty and no other run's
        // records are read back.
        File home = Files.createTempDirectory("feel-home").toFile();
        // System properties belong to the whole JVM, so both runs below, though loaded afresh,
        // find the store under this directory.
        System.setProperty("user.home", home.getPath());

        // Both runs must use the file store: only records saved to disk outlast the first program.
        String saved = (String) GameDriver.inNewProgram(ContinueTest.class, "newPetThenExit");
        String[] back = (String[]) GameDriver.inNewProgram(ContinueTest.class, "startAgainAndContinue");

        assertEquals("the pet, clock and settings read back at the title", saved, back[0]);
        // During loading the pet is read without the clock, so only the part of the saved text
        // before " clock" is compared.
        assertEquals("the same pet after continue", saved.substring(0, saved.indexOf(" clock")), back[1]);
        // The state is taken just after it leaves 77, so any screen in between would show here
        // instead of 10.
        assertEquals("continue goes from loading (77) straight to the room", "10", back[2]);
        assertTrue("the store is a file under user.home", new File(home, ".microemulator").isDirectory());
    }

    static String pet() {
        return "name=" + GameCanvas.petName + " gender=" + GameCanvas.gender + " form=" + GameCanvas.petForm
                + " stage=" + GameCanvas.growthStage + " egg=" + GameCanvas.eggState + " fullness=" + GameCanvas.petFullness
                + " health=" + GameCanvas.petHealth + " dirt=" + GameCanvas.petDirt + " growth=" + GameCanvas.petGrowth
                + " age=" + GameCanvas.ageMinutes + " vibration=" + GameCanvas.vibrationMode + " speed=" + GameCanvas.speedLevel;
    }

    /** First run: a new pet lives two minutes, vibration and speed are changed in the options, then exit. */
    public static String newPetThenExit() {
        GameDriver.rms = "file";
        GameDriver.newPet();
        GameDriver.minutePasses();
        GameDriver.minutePasses();

        GameDriver.press(GameDriver.FIRE);          // room -> main menu
        GameDriver.waitState(11);
        GameDriver.press(GameDriver.LEFT, 2);       // entry 6, etc
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(26);
        GameDriver.press(GameDriver.RIGHT, 3);      // entry 3, options
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(43);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);          // vibration on -> off
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);          // speed medium -> fast
        GameDriver.press(GameDriver.CLEAR);         // back, the settings are saved
        GameDriver.waitState(26);
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(11);
        // The hour and minute at exit; the second run reads them from clockBase at the title, so
        // both must come from the store.
        String saved = pet() + " clock=" + GameCanvas.clock[0] + ":" + GameCanvas.clock[1];
        GameDriver.exitFromMenu();
        return saved;
    }

    /** Second run: what the title read from the store, then continue. */
    public static String[] startAgainAndContinue() {
        GameDriver.rms = "file";
        GameDriver.toTitle();
        // Read at the title, before continue, to show what the store gave back by itself.
        String read = pet() + " clock=" + GameCanvas.clockBase[0] + ":" + GameCanvas.clockBase[1];
        GameDriver.press(GameDriver.FIRE);          // continue
        GameDriver.waitState(77);
        String continued = pet();
        // Waits for the first state after loading, which the test expects to be the room.
        GameDriver.waitUntil("leaving the loading screen", new GameDriver.Check() {
            public boolean ok() { return GameCanvas.state != 77; }
        });
        return new String[] {read, continued, String.valueOf(GameCanvas.state)};
    }
}
