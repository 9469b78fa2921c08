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

    /** The record store: "memory", or "file" under user.home/.microemulator (a restart keeps it). */
    static String rms = "memory";

    /** extra: more emulator arguments, e.g. "--propertiesjad", a JAD's path. */
    static void start(String... extra) {
        List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", rms, "Feel"));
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

    /** From the start to the title: the sound prompt is answered "no". */
    static void toTitle() {
        start();
        waitState(3);
        press(RIGHT);
        press(FIRE);
        waitState(1);
    }

    /**
     * From the start: title, name "AB" from the letter grid, female, confirm, welcome, egg (its
     * timer shortened, the clock set to noon), then the room (state 10).
     */
    static void newPet() {
        toTitle();
        press(FIRE);
        waitState(4);
        press(FIRE);          // open the letter grid
        press(FIRE);          // A
        press(RIGHT);
        press(FIRE);          // B
        press(UP);            // to the OK row
        press(FIRE);          // name done -> gender
        sleep(250);           // the gender keys ignore presses within 200 ms of the last
        press(RIGHT);         // female
        sleep(250);
        press(FIRE);          // -> confirm
        press(FIRE);          // confirm -> welcome
        waitState(5);
        press(FIRE);
        waitState(9);
        GameCanvas.stateTimer = 2;
        GameCanvas.clock[0] = 12; // noon, so the pet is awake in the room whatever the real time,
        GameCanvas.clock[2] = 0;  // and a minute starts, so none passes before the test looks
        waitState(10);
    }

    /** One game minute passes: the seconds are pushed to the end of the minute until it turns. */
    static void minutePasses() {
        final int minute = GameCanvas.clock[1];
        final int age = GameCanvas.counterG;
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.clock[1] == minute) {
            if (System.currentTimeMillis() > end)
                fail("the minute did not turn (state " + GameCanvas.state + ")");
            GameCanvas.clock[2] = 59;
            sleep(50);
        }
        waitUntil("the minute's tick", new Check() { public boolean ok() { return GameCanvas.counterG != age; } });
    }

    /** Closes the program the player's way, from the room or the main menu: exit, yes. */
    static void exitFromMenu() {
        if (GameCanvas.state == 10) {
            press(FIRE);
            waitState(11);
        }
        for (int i = 0; i < 8 && GameCanvas.selection != 7; i++)
            press(RIGHT);
        press(FIRE);
        waitState(27);
        press(LEFT);
        press(FIRE);
        waitState(110);
    }

    /**
     * Runs a public static no-argument method of a test class as a new start of the program: the
     * emulator, the game and the test class are loaded afresh, so no static of an earlier run is
     * seen, and only what the record store kept carries over (use rms "file" in both runs).
     */
    static Object inNewProgram(Class<?> test, String method) throws Exception {
        java.net.URL[] urls = {
            org.microemu.app.Headless.class.getProtectionDomain().getCodeSource().getLocation(),
            GameCanvas.class.getProtectionDomain().getCodeSource().getLocation(),
            test.getProtectionDomain().getCodeSource().getLocation(),
            org.junit.Assert.class.getProtectionDomain().getCodeSource().getLocation(),
        };
        ClassLoader loader = new java.net.URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        try {
            return loader.loadClass(test.getName()).getMethod(method).invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }
}
