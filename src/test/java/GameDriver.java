import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the real MIDlet in MicroEmulator, headless, in this JVM, and presses keys as a player
 * does. The game's statics are this test's own classes (--usesystemclassloader).
 */
final class GameDriver {
    /**
     * The key codes the canvas's keyPressed receives for each key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    /** The record store: "memory", or "file" under user.home/.microemulator (a restart keeps it). */
    static String rms = "memory";

    /** Starts the MIDlet; options go to the emulator before the MIDlet name (e.g. "--propertiesjad", file). */
    static void start(String... options) {
        // --usesystemclassloader loads the game through the test's own loader, so GameCanvas
        // statics read here are the running game's; --rms picks memory or file storage.
        List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", rms));
        args.addAll(Arrays.asList(options));
        args.add("Feel");
        org.microemu.app.Headless.main(args.toArray(new String[0]));
        // Waits until the canvas exists and the MIDlet has started, so keys are not sent to
        // nothing.
        waitUntil("setup", new Check() { public boolean ok() { return Feel.canvas != null && Feel.canvas.midlet.started; } });
    }

    interface Check {
        boolean ok();
    }

    static void waitUntil(String what, Check check) {
        // Every wait gives up after 20 s and reports the state and screen it was stuck on.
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
        // keyCode holds the key until the game thread takes it; the loop waits for that, at most 5
        // s.
        Feel.canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 5000;
        while (GameCanvas.keyCode == key && System.currentTimeMillis() < end)
            sleep(10);
        // Gives the game a few frames to act on the key before the caller checks the result.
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
        // Hour 12 and second 0 of the current minute.
        GameCanvas.clock[0] = 12;
        GameCanvas.clock[2] = 0;
    }

    /**
     * From the start: a new pet named AB hatches and walks in the room (state 10). The frames run
     * at the Speed option's Fast (no extra delay), so the mini-games play out sooner.
     */
    static void newPetInRoom() {
        newPet();
        // No delay between frames.
        GameCanvas.frameDelay = 0;
        holdClock();
    }

    /**
     * From a song or dance round that is over: fire shows the score, which the pet's health and
     * the care record take; fire again leaves for the play menu, the play's fullness spent.
     */
    static void scoreAndLeave(int health, int results, int fullness) {
        press(FIRE);
        waitUntil("the score", new Check() { public boolean ok() { return GameCanvas.screenState == 3; } });
        org.junit.Assert.assertEquals(health, GameCanvas.petHealth);
        org.junit.Assert.assertEquals(results, GameCanvas.careCounters[5]);
        press(FIRE);
        waitState(21);
        org.junit.Assert.assertEquals(fullness, GameCanvas.petFullness);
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

    /** From the room or the main menu: opens the menu, moves to entry and picks it. */
    static void pickMainMenu(int entry) {
        sleep(300); // a screen just entered settles (leaving a mini-game resets the cursor last)
        if (GameCanvas.state == 10) {
            press(FIRE);
            waitState(11);
        }
        while (GameCanvas.selection != entry)
            press(RIGHT);
        press(FIRE);
    }

    /** A mini-game has gone back to the main menu and released its object (exitMiniGame). */
    static void backInMainMenu() {
        waitUntil("the main menu, the mini-game released", new Check() {
            public boolean ok() { return GameCanvas.state == 11 && Feel.canvas.midlet.scene == null; }
        });
    }

    /** A field of the game object, private ones too. */
    static Object object(Object object, String name) {
        try {
            // getDeclaredField finds only fields declared by the object's own class, not inherited
            // ones.
            java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int field(Object object, String name) {
        // Any numeric field, byte, short or long, is read as an int.
        return ((Number) object(object, name)).intValue();
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++)
            press(key);
    }

    /** From the room or the main menu, through main-menu entry 6, to the etc menu (state 26), on its entry 0. */
    static void toEtcMenu() {
        if (GameCanvas.state != 11) {
            press(FIRE);
            waitState(11);
        }
        while (GameCanvas.selection != 6)
            press(LEFT);
        press(FIRE);
        waitState(26);
    }

    /** Types a number on the 10-key row of the number screens, moving the key cursor with Right. */
    static void typeDigits(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // Right moves the key cursor until its column equals the digit, so the row must wrap
            // for lower digits.
            while (Feel.canvas.keyCol != digits.charAt(i) - '0')
                press(RIGHT);
            press(FIRE);
        }
    }

    /** The strings the current screen draws, from one paint into an off-screen image. */
    static java.util.List<String> screenText() {
        final java.util.List<String> text = new java.util.ArrayList<String>();
        // The same 240x320 size the device is started with, so the paint clips as on screen.
        org.microemu.device.j2se.J2SEMutableImage image = new org.microemu.device.j2se.J2SEMutableImage(240, 320);
        java.awt.Graphics2D g = (java.awt.Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 240, 320);
        // Each drawString is recorded and still drawn; the image is thrown away.
        Feel.canvas.paint(new org.microemu.device.j2se.J2SEDisplayGraphics(g, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.add(s);
                super.drawString(s, x, y, anchor);
            }
        });
        return text;
    }

    /** A copy of the game's JAD with the given properties replaced, for start("--propertiesjad", file). */
    static String jad(String... properties) {
        try {
            // Properties come in name, value pairs; each matching line is rewritten whole as
            // "name: value", and names not in the JAD are not added.
            java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/jad/Feel.jad"));
            for (int i = 0; i < lines.size(); i++)
                for (int p = 0; p < properties.length; p += 2)
                    if (lines.get(i).startsWith(properties[p] + ":"))
                        lines.set(i, properties[p] + ": " + properties[p + 1]);
            // Removed when the JVM ends.
            java.io.File file = java.io.File.createTempFile("Feel", ".jad");
            file.deleteOnExit();
            java.nio.file.Files.write(file.toPath(), lines);
            return file.getPath();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A record of the game's save store "feel" as it is now (see GameData for the ids), or null. */
    static byte[] record(int id) {
        try {
            // With false the store is not created, so a missing store throws, wrapped as a
            // RuntimeException.
            return javax.microedition.rms.RecordStore.openRecordStore("feel", false).getRecord(id);
        } catch (javax.microedition.rms.RecordStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /** The game-server stand-in, stubs/GameServer.java, and its base URL (the JAD's Server-URL). */
    static Process server;
    static String serverUrl;

    /** Starts the stand-in on a free port and waits until it accepts connections. */
    static void startServer() {
        try {
            // Port 0 lets the system pick a free port; it is closed at once so the server can bind
            // it.
            java.net.ServerSocket free = new java.net.ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress());
            int port = free.getLocalPort();
            free.close();
            java.io.File log = java.io.File.createTempFile("GameServer", ".log");
            log.deleteOnExit();
            // The source file is run directly by this JVM's java launcher; its output and errors
            // go to a temporary log.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(log).start();
            serverUrl = "http://127.0.0.1:" + port + "/feel";
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                try {
                    // A connection that succeeds means the server is listening; if the process has
                    // ended or 30 s pass, the test fails.
                    new java.net.Socket("127.0.0.1", port).close();
                    return;
                } catch (java.io.IOException e) {
                    if (System.currentTimeMillis() > end || !server.isAlive())
                        fail("the server stand-in did not start");
                    sleep(100);
                }
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // Waits until the process has really ended before returning.
            server.waitFor();
        }
    }

    /** Posts a form to the stand-in as another player's phone would; returns the reply's lines. */
    static String[] post(String op, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(serverUrl + "/" + op).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            // The delimiter \A makes the whole reply one token; an empty reply gives an array
            // holding one empty string.
            java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            String reply = in.hasNext() ? in.next() : "";
            in.close();
            return reply.split("\n");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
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
        // State 3 is the sound prompt; Right then Fire answers No, which leads to the title, state
        // 1.
        waitState(3);
        press(RIGHT);
        press(FIRE);
        waitState(1);
    }

    /** From the start: the title, then a new pet in the room. */
    static void newPet() {
        toTitle();
        toRoom();
    }

    /**
     * From the sound prompt (answered No) or the title: name "AB" from the letter grid, female,
     * confirm, welcome, egg (its timer shortened, the clock set to noon so the pet is awake
     * whatever the real time), then the room (state 10).
     */
    static void toRoom() {
        waitUntil("the prompt or the title", new Check() { public boolean ok() { return GameCanvas.state == 3 || GameCanvas.state == 1; } });
        if (GameCanvas.state == 3) {
            press(RIGHT);
            press(FIRE);
            waitState(1);
        }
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
        // Shortens the egg's wait and sets noon, so the hatch does not depend on the real time.
        GameCanvas.stateTimer = 2;
        GameCanvas.clock[0] = 12;
        GameCanvas.clock[2] = 0;  // a minute starts, so none passes before the test looks
        waitState(10);
    }

    /** One game minute passes: the seconds are pushed to the end of the minute until it turns. */
    static void minutePasses() {
        final int minute = GameCanvas.clock[1];
        final int age = GameCanvas.ageMinutes;
        long end = System.currentTimeMillis() + 20000;
        // The seconds are set to 59 again on each pass until the minute turns over.
        while (GameCanvas.clock[1] == minute) {
            if (System.currentTimeMillis() > end)
                fail("the minute did not turn (state " + GameCanvas.state + ")");
            GameCanvas.clock[2] = 59;
            sleep(50);
        }
        // The turn of the minute alone is not enough; the pet's minute has run once its age
        // changes.
        waitUntil("the minute's tick", new Check() { public boolean ok() { return GameCanvas.ageMinutes != age; } });
    }

    /** Closes the program the player's way, from the room or the main menu: exit, yes. */
    static void exitFromMenu() {
        if (GameCanvas.state == 10) {
            press(FIRE);
            waitState(11);
        }
        // At most 8 presses, so the loop ends even if entry 7 is never reached.
        for (int i = 0; i < 8 && GameCanvas.selection != 7; i++)
            press(RIGHT);
        press(FIRE);
        waitState(27);
        // The prompt starts on No; Left moves to Yes.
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
        // The platform loader as parent cannot see the classpath, so emulator, game, test and
        // JUnit classes are all loaded again with fresh statics.
        ClassLoader loader = new java.net.URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        try {
            return loader.loadClass(test.getName()).getMethod(method).invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The method's own failure is rethrown unwrapped, so an assertion error shows as
            // itself.
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }
}
