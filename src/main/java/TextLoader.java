import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the data and text resources under /dat and /txt. Text files are UTF-8 with one entry per
 * line; int tables are 32-bit big-endian. A resource that cannot be read gives an empty result
 * (no bytes, no lines, zero ints) instead of an exception.
 */
final class TextLoader {

    TextLoader(GameCanvas canvas) {
    }

    /** Line i of the text file at path (0 is the first line), or null past the last line. */
    String getText(String path, int i) {
        // The array is sized so that line i is its last slot. A negative i throws.
        String[] lines = new String[i + 1];
        loadLines(lines, path);
        return lines[i];
    }

    /** Fills dest with the first lines of the text file at path; slots past the file stay null. */
    void loadLines(String[] dest, String path) {
        String[] lines = readLines(path);
        // A file shorter than dest leaves the remaining slots null.
        System.arraycopy(lines, 0, dest, 0, Math.min(lines.length, dest.length));
    }

    /** The whole text file at path as one string. */
    String loadText(String path) {
        return readText(path);
    }

    /** The whole resource at path. */
    byte[] loadBytes(String path) {
        return readAll(path);
    }

    /** count ints starting at int index off of the table at path; ints the file lacks are 0. */
    int[] loadInts(String path, int off, int count) {
        int[] values = new int[count];
        try {
            // A missing resource or a short file ends in an exception caught below. Ints read
            // before it keep their values and the rest stay 0.
            DataInputStream in = new DataInputStream(TextLoader.class.getResourceAsStream(path));
            // off counts ints, at 4 bytes each.
            in.skipBytes(off * 4);
            for (int i = 0; i < count; i++) {
                values[i] = in.readInt();
            }
            in.close();
        } catch (Exception e) {
        }
        return values;
    }

    static byte[] readAll(String path) {
        try {
            InputStream in = TextLoader.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            // A missing resource gives a null stream, which throws here, so the result is an empty
            // array.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static String readText(String path) {
        try {
            // The text is decoded as UTF-8, unlike readString and TextMeasurer, which use the
            // default encoding.
            return new String(readAll(path), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The lines of the text file at path, without their "\n" or "\r\n" ends. A line end at the
     * end of the file adds no empty line, so "a\nb\n" gives two lines.
     */
    static String[] readLines(String path) {
        String text = readText(path);
        Vector lines = new Vector();
        int start = 0;
        // Stopping at the length means a final '\n' adds no empty line, and an empty or missing
        // file gives no lines.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // This strips the '\r' of "\r\n" line ends.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
