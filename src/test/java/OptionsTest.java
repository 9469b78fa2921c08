import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class OptionsTest {
    @Test
    public void settingsChangeAndAreSavedAndResetEmptiesTheSavedPet() throws Exception {
        GameDriver.start();
        GameDriver.toRoom();

        // From a game's pause menu the options have no Reset Game, and Back returns to the pause menu.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(11);
        GameDriver.press(GameDriver.FIRE); // entry 0, the meal game
        GameDriver.waitState(20);
        // The left soft key pauses the game.
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitState(47);
        // Two Downs from Resume reach Options, entry 2.
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(43);
        assertFalse(GameDriver.screenText().contains("Reset Game"));
        // Up from the first entry wraps to 2, the last entry here, because Reset Game is left out.
        GameDriver.press(GameDriver.UP);
        assertEquals(2, GameCanvas.selection);
        // Clear returns to the pause menu, not to the etc menu.
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(47);
        GameDriver.press(GameDriver.DOWN); // Quit Game, Yes
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(11);

        GameDriver.toEtcMenu();
        GameDriver.press(GameDriver.RIGHT, 3); // entry 3, options
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(43);
        assertTrue(GameDriver.screenText().contains("Reset Game"));

        // Sound: off since the sound prompt, one step up.
        GameDriver.press(GameDriver.RIGHT);
        // Sound was off after the sound prompt, so one Right sets level 1.
        assertEquals(1, Feel.canvas.soundPlayer.level);

        // Vibration: on from the start; off, then on again, which vibrates 100 ms.
        final List<Integer> vibrations = new ArrayList<Integer>();
        final Device device = DeviceFactory.getDevice();
        // The proxy records each vibrate duration and passes every call through to the real
        // device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("vibrate"))
                    vibrations.add((Integer) args[0]);
                return method.invoke(device, args);
            }
        }));
        GameDriver.press(GameDriver.DOWN);
        // Turning vibration off vibrates nothing.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, GameCanvas.vibrationMode);
        assertTrue(vibrations.isEmpty());
        GameDriver.press(GameDriver.RIGHT);
        // The real device is restored before the asserts, so a failure never leaves the proxy in
        // place.
        DeviceFactory.setDevice(device);
        assertEquals(1, GameCanvas.vibrationMode);
        assertEquals("[100]", vibrations.toString());

        // Speed: Medium (50 ms) -> Fast (0) -> Slow (100), and Left goes back to Fast.
        GameDriver.press(GameDriver.DOWN);
        // Right cycles Medium, Fast, Slow. Left from Slow goes back to Fast.
        assertEquals(50, GameCanvas.frameDelay);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, GameCanvas.frameDelay);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(100, GameCanvas.frameDelay);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, GameCanvas.frameDelay);
        assertTrue(GameDriver.screenText().contains("Fast"));

        // Back saves the settings: game mode 55, level 1, sound on, music on, vibration 1, speed 2.
        GameDriver.press(GameDriver.CLEAR);
        GameDriver.waitState(26);
        // Fast is stored as speed 2 while its frameDelay is 0.
        assertArrayEquals(new byte[] {55, 1, 1, 1, 1, 2}, GameDriver.record(1));

        // Reset Game: RESET GAME? -> Yes -> Please wait.. -> Game has been reset. -> OK -> create name.
        assertEquals("AB", new DataInputStream(new ByteArrayInputStream(GameDriver.record(3), 1, 100)).readUTF());
        GameCanvas.money = 12; // flower dollars earned with the old pet
        // Saving puts the money in the store, so the reset must clear a saved value and not just
        // the field.
        GameCanvas.saveStore.saveProgress();
        GameDriver.press(GameDriver.RIGHT, 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(43);
        // With Reset Game shown the list has four entries, so Up from entry 0 wraps to entry 3.
        GameDriver.press(GameDriver.UP); // wraps to entry 3, Reset Game
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.screenText().contains("RESET GAME?"));
        GameDriver.press(GameDriver.LEFT); // Yes
        GameDriver.press(GameDriver.FIRE);
        // confirmStage 6 is the "Game has been reset." screen.
        GameDriver.waitUntil("reset", new GameDriver.Check() { public boolean ok() { return Feel.canvas.confirmStage == 6; } });
        assertTrue(GameDriver.screenText().contains("Game has been reset."));
        GameDriver.press(GameDriver.FIRE);
        // State 4 asks for a new pet name.
        GameDriver.waitState(4);

        DataInputStream pet = new DataInputStream(new ByteArrayInputStream(GameDriver.record(3)));
        assertEquals(0, pet.readByte()); // growth stage
        assertEquals("", pet.readUTF()); // no pet name: the title asks for a new pet
        // Record 4 is 12 bytes and is all zero after the reset.
        assertArrayEquals(new byte[12], GameDriver.record(4)); // no flower dollars, gifts or score
        assertEquals("", GameCanvas.petName);
        assertEquals(0, GameCanvas.money);
    }
}
