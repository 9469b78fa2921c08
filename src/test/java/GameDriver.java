import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the real MIDlet in MicroEmulator, headless, in this JVM, and presses keys as a player
 * does. The game's statics are this test's own classes (--usesystemclassloader).
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    /** extra: more emulator arguments, e.g. "--rms", "file" or "--propertiesjad", a JAD's path. */
    static void start(String... extra) {
        List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory", "Feel"));
        args.addAll(Arrays.asList(extra));
        org.microemu.app.Headless.main(args.toArray(new String[0]));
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

    /**
     * From the title (state 1) of a first start: a new pet named, hatched and in the room (state
     * 10), at midday on the game's clock so the pet is awake whatever the hour the test runs.
     */
    static void toRoom() {
        GameCanvas.clock[0] = 12;
        press(FIRE);
        waitState(4);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        waitUntil("a name", new Check() { public boolean ok() { return GameCanvas.playerName2.length() > 0; } });
        press(UP);
        press(FIRE);
        waitUntil("the gender row", new Check() { public boolean ok() { return GameCanvas.selection == 1; } });
        press(FIRE);
        waitUntil("the confirm row", new Check() { public boolean ok() { return GameCanvas.selection == 2; } });
        press(FIRE);
        waitState(5);
        press(FIRE);
        waitUntil("the hatch", new Check() { public boolean ok() { return GameCanvas.state == 9 || GameCanvas.state == 10; } });
        if (GameCanvas.state == 9)
            GameCanvas.stateTimer = 1; // the egg would shake for 50 ticks
        waitState(10);
    }

    /** Runs main in a new JVM with this classpath (a restart of the game); returns the lines it prints that start with "RESULT ". */
    static List<String> runJvm(Class<?> main, String... jvmArgs) {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(Arrays.asList(jvmArgs));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
        List<String> lines = new ArrayList<String>();
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = out.readLine()) != null;)
                if (line.startsWith("RESULT "))
                    lines.add(line.substring(7));
            process.waitFor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return lines;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
