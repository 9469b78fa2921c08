/*
 * Goes from a new pet in the room through main-menu exit and Yes, then checks that the game ends
 * and that the save store "feel" holds a time taken at Yes and the pet's name and age.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void yesSavesPlaysTheOutroAndEndsTheGame() throws IOException {
        GameDriver.start();
        GameDriver.toRoom();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(11);
        final Feel midlet = Feel.canvas.midlet;
        GameDriver.press(GameDriver.LEFT); // entry 7, exit
        assertEquals(7, GameCanvas.selection);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(27);
        assertEquals(1, GameCanvas.selection); // No first
        GameDriver.press(GameDriver.LEFT); // Yes
        // Set just before Yes, so a saved 321 shows the pet record is written at Yes and not
        // earlier.
        GameCanvas.ageMinutes = 321; // the pet has aged while the prompt was up
        long yes = System.currentTimeMillis();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(110);
        GameDriver.waitUntil("the MIDlet destroyed", new GameDriver.Check() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != midlet; } });

        // Record 2 is read from byte offset 12 for 8 bytes, one long time stamp.
        DataInputStream clock = new DataInputStream(new ByteArrayInputStream(GameDriver.record(2), 12, 8));
        assertTrue(clock.readLong() >= yes); // saved when Yes was pressed
        DataInputStream pet = new DataInputStream(new ByteArrayInputStream(GameDriver.record(3)));
        pet.readByte();
        assertEquals("AB", pet.readUTF());
        // After the name, 2 + 5 + 2 + 20 = 29 bytes are skipped to reach the age int.
        pet.skipBytes(2 + 5 + 2 + 4 * 5);
        assertEquals(321, pet.readInt()); // ageMinutes, the age
    }
}
