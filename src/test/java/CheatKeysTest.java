/*
 * Drives the game through the cheat keys and checks each effect on the GameCanvas statics, then
 * runs the same keys under the real JAD through GameDriver.inNewProgram and compares the string it
 * returns. The presses in the first test form one sequence, and each one leaves the game where the
 * next starts, so their order matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Cheat keys in the room's main menu (state 11), on only when the JAD says Cheat-Support: ON:
 * '*' evolution, '0' next form, '1' forced sleep, '2' wake, '8' a dropping, '9' death.
 */
public class CheatKeysTest {

    @Test
    public void cheatKeysActWithCheatSupportOn() throws Exception {
        // The cheat JAD is a test resource, and its URL is turned into a file path for
        // --propertiesjad.
        GameDriver.start("--propertiesjad", new File(CheatKeysTest.class.getResource("/cheat.jad").toURI()).getPath());
        assertTrue(Feel.canvas.cheatEnabled);
        toMainMenu();

        // '*' (key 42) pushes growth past a third of Catalog.maxGrowth, which starts the
        // evolution: the game passes through state 52 or 78 and settles in state 10.
        GameDriver.press(42);
        assertTrue("growth pushed past a third", GameCanvas.petGrowth > Catalog.maxGrowth / 3);
        GameDriver.waitUntil("the evolution", new GameDriver.Check() { public boolean ok() { return GameCanvas.state == 52 || GameCanvas.state == 78; } });
        GameDriver.waitState(10);
        assertEquals("the first stage is over", 1, GameCanvas.growthStage);
        int form = GameCanvas.petForm;
        assertTrue("a child form", form >= 1 && form <= 4);

        openMenu();
        // '0' steps through the child forms 1 to 4 and wraps, so form 4 becomes 1.
        GameDriver.press(48);
        assertEquals("the next child form", form == 4 ? 1 : form + 1, GameCanvas.petForm);
        GameDriver.waitState(10);
        assertEquals(1, GameCanvas.growthStage);

        openMenu();
        GameDriver.press(49);
        GameDriver.waitUntil("sleep", new GameDriver.Check() { public boolean ok() { return GameCanvas.petAction == 4 && GameCanvas.nightMode; } });
        // '2' ends the forced sleep that '1' started, and the main menu comes back once night mode
        // is off.
        GameDriver.press(50);
        GameDriver.waitUntil("waking", new GameDriver.Check() { public boolean ok() { return !GameCanvas.nightMode; } });
        GameDriver.waitState(11);
        assertTrue(GameCanvas.petAction != 4);

        int droppings = GameCanvas.droppingCount;
        GameDriver.press(56);
        assertEquals(droppings + 1, GameCanvas.droppingCount);

        // '9' starves the pet and goes straight to the death screen, so it comes last.
        GameDriver.press(57);
        assertEquals("starved", 2, GameCanvas.petCondition);
        assertEquals("the death screen", 73, GameCanvas.state);
    }

    @Test
    public void realJadLeavesTheKeysInert() throws Exception {
        // The four values are state, growthStage, droppingCount and sleepOverride: the menu is
        // still open and no key changed anything.
        assertEquals("11 0 0 0", GameDriver.inNewProgram(CheatKeysTest.class, "keysWithCheatSupportOff"));
    }

    /** The game started with the real JAD (Cheat-Support: OFF): the same keys in the main menu. */
    public static String keysWithCheatSupportOff() {
        GameDriver.start("--propertiesjad", "src/main/jad/Feel.jad");
        toMainMenu();
        GameDriver.press(42);
        GameDriver.press(48);
        GameDriver.press(49);
        GameDriver.press(56);
        GameDriver.press(57);
        GameDriver.sleep(300);
        return GameCanvas.state + " " + GameCanvas.growthStage + " " + GameCanvas.droppingCount + " " + Feel.canvas.sleepOverride;
    }

    /**
     * From the start screen (state 3), fire leads to state 1, then into the room and its main
     * menu.
     */
    static void toMainMenu() {
        GameDriver.waitState(3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(1);
        GameDriver.toRoom();
        openMenu();
    }

    static void openMenu() {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(11);
    }
}
