/*
 * The tests run in name order on one pet created in @BeforeClass, so each starts where the last
 * one left off. a_ ends in the main menu, b_ opens each care game from there, and c_ ends the
 * application, so it has to run last. helpPage and waitForHelpText are the shared helpers: the
 * first opens a game's help through the pause menu and quits back, and the second waits for that
 * page's text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu of a mini-game (-6 or -8, state 47): resume, help (the game's own page, state
 * 55), options (state 43 and back), quit (confirmed; a partial reward, then the main menu) and
 * exit (confirmed; state 110, then the application ends).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {

    @BeforeClass
    public static void newPet() {
        GameDriver.newPetInRoom();
    }

    @Test
    public void a_entries() {
        GameCanvas.petDirt = 300; // dirty, so the bath opens
        Feel.canvas.updateDirtLevel();
        GameCanvas.clock[2] = 0; // no minute passes during the test
        GameDriver.pickMainMenu(3);
        GameDriver.waitState(23);

        // Resume
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(47, GameCanvas.state);
        // The pause menu opens on Resume at index 0. After help or options it comes back on the
        // entry just used, index 1 or 2.
        assertEquals(0, GameCanvas.pauseMenuIndex);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("resumed", 23, GameCanvas.state);
        GameDriver.press(GameDriver.SOFT_LEFT);
        // CLEAR on the pause menu resumes just as FIRE on Resume does.
        GameDriver.press(GameDriver.CLEAR);
        assertEquals("Clear resumes too", 23, GameCanvas.state);

        // Help: the bath's page, scrolled, then back to the pause menu
        GameDriver.press(GameDriver.CLEAR);
        assertEquals(47, GameCanvas.state);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(55, GameCanvas.state);
        waitForHelpText("BATH");
        // lastListPage above 0 means the page has more than one screen, and DOWN moves listPage to
        // 1.
        assertTrue("the page scrolls", GameCanvas.lastListPage > 0);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, GameCanvas.listPage);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(47);
        assertEquals(1, GameCanvas.pauseMenuIndex);

        // Options, and back
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(43, GameCanvas.state);
        GameDriver.press(GameDriver.CLEAR);
        assertEquals(47, GameCanvas.state);
        assertEquals(2, GameCanvas.pauseMenuIndex);

        // Quit: No keeps the game paused, Yes quits with the bath's partial reward (10 to 19)
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertTrue("quit asks first", Feel.canvas.quitConfirmOpen);
        // The quit prompt opens with No selected, so FIRE alone declines. On the second attempt
        // LEFT picks Yes.
        GameDriver.press(GameDriver.FIRE);
        assertFalse(Feel.canvas.quitConfirmOpen);
        assertEquals(47, GameCanvas.state);
        int health = GameCanvas.petHealth;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(11, GameCanvas.state);
        int reward = GameCanvas.petHealth - health;
        // Accepts a reward from bathQuitMood up to bathQuitMood + 9 inclusive.
        assertTrue("reward " + reward, reward >= Catalog.bathQuitMood && reward < Catalog.bathQuitMood + 10);
        assertNull("the game object is released", Feel.canvas.midlet.scene);
        assertNull(GameCanvas.bathGameImages);
    }

    @Test
    public void b_eachCareGameHasItsOwnHelpPage() {
        // Each setting before a helpPage call makes that care game open instead of being refused.
        // Fullness 0 opens the meal, one dropping the clean, dirt the bath, and negative health
        // with condition 1 the cure. Calm down keeps those same values.
        GameCanvas.petFullness = 0;
        helpPage(0, 20, "MEAL");
        GameCanvas.droppingCount = 1;
        helpPage(2, 22, "CLEAN");
        GameCanvas.petDirt = 300;
        Feel.canvas.updateDirtLevel();
        helpPage(3, 23, "BATH");
        GameCanvas.petHealth = -5;
        GameCanvas.petCondition = 1;
        helpPage(4, 24, "CURE");
        helpPage(5, 25, "CALM DOWN");
    }

    @Test
    public void c_exitEndsTheApplication() {
        // Health 150 and condition 5 make the pet worked up, so entry 5 opens state 25.
        GameCanvas.petHealth = 150;
        GameCanvas.petCondition = 5;
        GameDriver.pickMainMenu(5);
        GameDriver.waitState(25);
        GameDriver.press(GameDriver.CLEAR);
        // UP from Resume wraps to the last entry, exit at index 4.
        GameDriver.press(GameDriver.UP);
        assertEquals(4, GameCanvas.pauseMenuIndex);
        GameDriver.press(GameDriver.FIRE);
        assertTrue("exit asks first", Feel.canvas.exitConfirmOpen);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        // The application ends only after state 110, so its end is polled for rather than asserted
        // at once.
        assertEquals(110, GameCanvas.state);
        final Feel midlet = Feel.canvas.midlet;
        GameDriver.waitUntil("the application ends", new GameDriver.Check() {
            public boolean ok() { return org.microemu.MIDletBridge.getCurrentMIDlet() != midlet; }
        });
    }

    /** Opens game entry, pauses, opens help, checks the page's title, goes back and quits. */
    private static void helpPage(int entry, int state, String title) {
        GameDriver.pickMainMenu(entry);
        GameDriver.waitState(state);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(55, GameCanvas.state);
        waitForHelpText(title);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(47);
        // From help at index 1, two DOWN reach Quit at index 3. FIRE, LEFT and FIRE then confirm
        // Yes.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(11, GameCanvas.state);
    }

    /** The help page is read and wrapped when it is first drawn. */
    private static void waitForHelpText(final String title) {
        GameDriver.waitUntil("help page " + title, new GameDriver.Check() {
            public boolean ok() {
                // The page counts only once busy is set and its first wrapped line equals the
                // title, so lines left over from an earlier help page do not pass.
                return GameCanvas.busy && !GameCanvas.wrappedLines.isEmpty() && title.equals(GameCanvas.wrappedLines.elementAt(0));
            }
        });
    }
}
