import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet in MicroEmulator, headless, in this JVM, and presses keys as a player
 * does. The game's statics are this test's own classes (--usesystemclassloader).
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    static void start() {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory", "Feel"});
        waitUntil("setup", new Check() { public boolean ok() { return Feel.canvas != null && Feel.canvas.midlet.started; } });
    }

    interface Check {
        boolean ok();
    }

    static void waitUntil(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + " (state " + GameCanvas.state + ", screen " + GameCanvas.screenState + ")");
            sleep(20);
        }
    }

    static void waitState(final int state) {
        waitUntil("state " + state, new Check() { public boolean ok() { return GameCanvas.state == state; } });
    }

    /** Presses a key and waits until the game thread has taken it. */
    static void press(int key) {
        Feel.canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 5000;
        while (GameCanvas.keyCode == key && System.currentTimeMillis() < end)
            sleep(10);
        sleep(80);
    }

    /** Presses a key and returns as soon as the game thread has taken it. */
    static void tap(int key) {
        Feel.canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 5000;
        while (GameCanvas.keyCode == key && System.currentTimeMillis() < end)
            sleep(1);
    }

    /** Noon, at the start of a minute: the pet stays awake and no minute passes for 60 s. */
    static void holdClock() {
        GameCanvas.clock[0] = 12;
        GameCanvas.clock[2] = 0;
    }

    /**
     * From the start: a new pet named AB hatches and walks in the room (state 10). The frames run
     * at the Speed option's Fast (no extra delay), so the mini-games play out sooner.
     */
    static void newPetInRoom() {
        start();
        GameCanvas.frameDelay = 0;
        waitState(3);
        press(RIGHT);
        press(FIRE);
        waitState(1);
        press(FIRE);
        waitState(4);
        press(FIRE);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        press(UP);
        press(FIRE);
        sleep(300);
        press(FIRE);
        sleep(300);
        press(FIRE);
        waitState(5);
        sleep(300);
        press(FIRE);
        waitState(9);
        holdClock();
        GameCanvas.stateTimer = 2;
        waitState(10);
    }

    /** Room -> main menu -> play menu (entry 1) -> play-menu entry (0 maze .. 4 picture). */
    static void openPlayGame(int entry) {
        press(FIRE);
        waitState(11);
        press(RIGHT);
        press(FIRE);
        waitState(21);
        press(RIGHT, entry);
        press(FIRE);
        waitState(30 + entry);
    }

    /** A field of the game object, private ones too. */
    static Object object(Object object, String name) {
        try {
            java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int field(Object object, String name) {
        return ((Number) object(object, name)).intValue();
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++)
            press(key);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
