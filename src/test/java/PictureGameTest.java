import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Play menu entry 4: the picture. Ten flower dollars buy a 14x12 picture, which is saved and framed in the room. */
public class PictureGameTest {
    static void waitScreen(final int screen) {
        // Polls screenState, the sub-screen inside the current game state.
        GameDriver.waitUntil("screen " + screen, new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == screen; } });
    }

    /** From the play menu, with the cursor on maze, to entry 3 or 4. */
    static void open(int entry) {
        // Each RIGHT moves one entry along from maze. Entry 3 opens state 33 and entry 4 opens
        // state 34.
        GameDriver.press(GameDriver.RIGHT, entry);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(30 + entry);
    }

    @Test
    public void tenDollarsBuyAPictureThatIsSavedAsPainted() throws Exception {
        GameDriver.newPetInRoom();
        GameDriver.openPlayGame(4);
        // Screen 8 is shown while money is short of ten. FIRE leaves it for the play menu, state
        // 21.
        waitScreen(8); // locked: no dollars yet
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(21);

        // Five flower rounds must come to exactly ten dollars, which is all the picture costs.
        for (int round = 0; round < 5; round++) {
            open(3);
            FlowerGameTest.playRound();
        }
        assertEquals(10, GameCanvas.money);

        open(4);
        waitScreen(1);
        BallShotScreen picture = Feel.canvas.midlet.scene;
        // 14 x 12 = 168 cells. A blank cell holds palette index 7.
        byte[] blank = new byte[14 * 12];
        Arrays.fill(blank, (byte) 7);
        assertArrayEquals("a blank (white) board", blank, picture.cells);

        // A stroke that is thrown away: discard (screen 4), Yes, and the board is reloaded.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(-7, 3);
        assertEquals(4, GameCanvas.screenState);
        GameDriver.press(GameDriver.FIRE);
        waitScreen(7);
        // LEFT then FIRE picks Yes on the confirmation, screen 7.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        waitScreen(4);
        assertArrayEquals(blank, picture.cells);
        GameDriver.press(-7);
        assertEquals(1, GameCanvas.screenState);

        // Colour 1 at (0,0), colour 3 at (1,0) and (1,1), colour 9 at (2,1).
        GameDriver.press(49);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(51);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(57);
        GameDriver.press(GameDriver.FIRE);
        byte[] painted = blank.clone();
        painted[0] = 0;
        painted[1] = 2;
        painted[15] = 2;
        painted[16] = 8;
        assertArrayEquals(painted, picture.cells);

        // With the clock held, no game minute can change petHealth between the snapshot and the
        // check after saving.
        GameDriver.holdClock();
        int health = GameCanvas.petHealth;
        GameDriver.press(-7, 2);
        assertEquals("the save screen", 3, GameCanvas.screenState);
        GameDriver.press(GameDriver.FIRE);
        waitScreen(6);
        GameDriver.press(GameDriver.FIRE); // Yes
        waitScreen(9);
        assertArrayEquals(painted, BallShotScreen.saveBuffer);
        assertTrue("framed in the room", BallShotScreen.pictureFramed);
        assertEquals(0, GameCanvas.money);
        assertEquals(600, GameCanvas.cooldown);
        assertEquals(health + Catalog.saveMood, GameCanvas.petHealth);

        // The store's picture record: id, nickname, gender, pet name, then the cells.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("feel", false).getRecord(9)));
        record.readInt();
        record.readUTF();
        record.readChar();
        record.readUTF();
        byte[] stored = new byte[record.readInt()];
        record.readFully(stored);
        assertArrayEquals(painted, stored);

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(21);

        // With ten dollars again, the saved picture is on the board and, a pixel a cell, in the
        // preview beside it; a stroke thrown away puts both back as they were saved.
        GameCanvas.money = 10;
        open(4);
        waitScreen(1);
        picture = Feel.canvas.midlet.scene;
        // The sleep lets a frame be drawn into backBuffer before its pixels are read.
        GameDriver.sleep(300);
        assertDrawn(picture, painted);
        GameDriver.press(GameDriver.FIRE); // (0,0) red -> white
        GameDriver.press(-7, 3);
        GameDriver.press(GameDriver.FIRE);
        waitScreen(7);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        waitScreen(4);
        GameDriver.sleep(300);
        assertDrawn(picture, painted);
    }

    /** Each cell's colour on the board and in the preview, as the back buffer holds them. */
    static void assertDrawn(BallShotScreen picture, byte[] cells) {
        // Each board cell is sampled 2 pixels inside its top-left corner. The preview has one
        // pixel per cell, 1 pixel inside its corner.
        int[] rgb = new int[1];
        for (int cell = 0; cell < cells.length; cell++) {
            int col = cell % 14, row = cell / 14;
            int colour = BallShotScreen.palette[cells[cell]];
            GameCanvas.backBuffer.getRGB(rgb, 0, 1, picture.boardLeft + 2 + col * picture.cellWidth, picture.boardTop + 2 + row * picture.cellHeight, 1, 1);
            // The low 24 bits are compared so that alpha is ignored.
            assertEquals("board cell " + cell, colour, rgb[0] & 0xffffff);
            GameCanvas.backBuffer.getRGB(rgb, 0, 1, picture.previewX + 1 + col, picture.previewY + 1 + row, 1, 1);
            assertEquals("preview cell " + cell, colour, rgb[0] & 0xffffff);
        }
    }
}
