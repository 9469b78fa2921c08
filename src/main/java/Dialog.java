/**
 * The pet's speech bubble: which topic it shows and which line of it.
 * Topics 0-3 are picked where the pet stops walking (low fullness, low health, high fullness,
 * high health), 4 is the sick pet's talk, 5 is free talk from lines, and a refused menu action
 * shows topic 1 (sick), 2 (no bath needed), 3 (too worked up), 5 (no medicine needed) or
 * 6 (nothing to clean).
 */
public final class Dialog {
    /** Five phrases a topic: line i of topic t is phrases[t * 5 + i] (GameCanvas.pickString). */
    static String[] phrases;
    /** Free talk (topic 5). An index of lines.length stands for the special closing text. */
    static String[] lines;
    static int topic = 5;
    static byte lineIndex;

    /**
     * Reads /txt/dialog: topics 0-6, five lines each, then the five free-talk lines.
     */
    Dialog() {
        // Eight blocks of five: topics 0-6 fill indexes 0-34, and the free-talk lines start at 35.
        phrases = new String[40];
        GameCanvas.resourceLoader.loadLines(phrases, "/txt/dialog");
        lines = new String[5];
        // Free talk is also kept as its own array, so lines.length is 5 and index 5 is the closing
        // text.
        System.arraycopy(phrases, 35, lines, 0, 5);
    }

    /** Back to free talk from its first line: a bubble is dismissed, or the pet is new or changed. */
    static void reset() {
        topic = 5;
        lineIndex = 0;
    }

    /** A new random line, so that the next notice does not repeat the last one. */
    static void refresh() {
        lineIndex = (byte) RandomUtil.nextInt(0, 4);
    }
}
