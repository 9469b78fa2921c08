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
