/*
 * Tests the collection screen (state 42) by writing grown pets straight into the saved collection
 * record, then browsing it with key presses. The test seeds 11 of the 12 cells and browses owned
 * and empty cells. It then seeds the last cell and checks that the completion message appears, and
 * that confirming it sets lockState and saves it with the account.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CollectionTest {
    /** Enters grown pets of forms 5 + cell in the saved collection, named PET0, PET1, ... */
    static void seed(int fromCell, int toCell) {
        // Each cell is 12 bytes: the form at cell * 12, then an 8-byte name padded with 0. Cell 3
        // gives form 8 at byte 36 and "PET3" at bytes 37 to 44.
        byte[] data = GameCanvas.saveStore.loadCollection();
        for (int cell = fromCell; cell <= toCell; cell++) {
            data[cell * 12] = (byte) (5 + cell);
            System.arraycopy(RandomUtil.toBytes("PET" + cell, 8), 0, data, cell * 12 + 1, 8);
        }
        // saveCollection takes its bytes from GameCanvas.saveData, which is cleared again
        // afterwards.
        GameCanvas.saveData = data;
        GameCanvas.saveStore.saveCollection();
        GameCanvas.saveData = null;
    }

    static void openCollection() {
        GameDriver.press(GameDriver.RIGHT, 2); // entry 2, collection
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(42);
    }

    @Test
    public void ownedCellsShowTheirPageEmptyOnesANoticeAndAFullCollectionIsLatched() {
        GameDriver.start();
        GameDriver.toRoom();
        seed(0, 10); // 11 of the 12 forms; cell 11 (form 16) is missing
        GameDriver.toEtcMenu();
        openCollection();

        GameDriver.press(GameDriver.FIRE); // cell 0
        assertEquals(1, GameCanvas.screenState);
        assertEquals(5, GameCanvas.collectionForm);
        assertTrue(GameDriver.screenText().contains("PET0"));
        GameDriver.press(GameDriver.DOWN); // next owned cell
        assertEquals(6, GameCanvas.collectionForm);
        assertTrue(GameDriver.screenText().contains("PET1"));
        // The first UP returns to cell 0, and the second wraps past the empty cell 11 to cell 10,
        // which sits at column 2, row 2.
        GameDriver.press(GameDriver.UP, 2); // back past cell 0, over the empty cell 11, to cell 10
        assertEquals(15, GameCanvas.collectionForm);
        assertEquals(2, GameCanvas.cursorColumn);
        assertEquals(2, GameCanvas.cursorRow);
        assertTrue(GameDriver.screenText().contains("PET10"));

        GameDriver.press(GameDriver.CLEAR); // the grid again
        assertEquals(0, GameCanvas.screenState);
        GameDriver.press(GameDriver.RIGHT); // cell 11, not owned
        GameDriver.press(GameDriver.FIRE);
        // An unowned cell shows a notice instead of a page, and isDragging stays set until fire
        // dismisses it.
        assertTrue(Feel.canvas.isDragging);
        assertTrue(GameDriver.screenText().contains("You have not raised this pet yet."));
        GameDriver.press(GameDriver.FIRE);
        assertFalse(Feel.canvas.isDragging);
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(26);
        assertEquals("AB", GameCanvas.petName); // looking at the collection leaves the pet's name alone

        seed(11, 11); // the twelfth form
        openCollection();
        GameDriver.waitUntil("completion message", new GameDriver.Check() { public boolean ok() { return Feel.canvas.canProceed; } });
        List<String> text = GameDriver.screenText();
        assertTrue(text.toString(), text.contains("You have raised every kind of pet!"));
        GameDriver.press(GameDriver.FIRE);
        // Confirming the message latches lockState, which is saved as the last byte of record 5,
        // and the message is not shown again.
        assertEquals(1, GameCanvas.lockState);
        byte[] account = GameDriver.record(5);
        assertEquals(1, account[account.length - 1]); // lockState saved with the account
        assertFalse(Feel.canvas.canProceed);
        assertFalse(GameDriver.screenText().contains("You have raised every kind of pet!"));
    }
}
