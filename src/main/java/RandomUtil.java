import java.util.Random;

/**
 * Integer helpers: random picks from one shared sequence, and the byte-level reads and writes of
 * the image packs and save records.
 */
final class RandomUtil {
    /**
     * There is one instance, so every pick comes from the same sequence.
     */
    private static final Random random = new Random();

    /** A random int from a to b, both ends included; b must not be below a. */
    static int nextInt(int a, int b) {
        // nextInt(3, 5) is 3 plus 0..2, so it gives 3, 4 or 5.
        return a + random.nextInt(b - a + 1);
    }

    /** base plus a random int from 0 to count - 1, or base alone when count is below 1. */
    static int randomIndex(int base, int count) {
        return count < 1 ? base : base + random.nextInt(count);
    }

    /**
     * The result truncates toward zero, so divide(-7, 2) is -3. b = 0 throws ArithmeticException.
     */
    static int divide(int a, int b) {
        return a / b;
    }

    /**
     * An exp of 0 or less gives 1. Overflow wraps, so power(2, 31) is Integer.MIN_VALUE.
     */
    static int power(int base, int exp) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result *= base;
        }
        return result;
    }

    /** The unsigned big-endian value of len bytes at off: bytes 0x01 0x2C give 300. */
    static int readValue(byte[] data, int off, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // The mask keeps each byte unsigned. With len above 4, the high bytes shift out.
            value = (value << 8) | (data[off + i] & 0xff);
        }
        return value;
    }

    /** The text of len bytes at off, ending at the first 0 byte. */
    static String readString(byte[] data, int off, int len) {
        int end = 0;
        while (end < len && data[off + end] != 0) {
            end++;
        }
        return new String(data, off, end);
    }

    /** The bytes of text in len bytes, cut to len or padded with 0; the inverse of readString. */
    static byte[] toBytes(String text, int len) {
        byte[] bytes = new byte[len];
        // The default encoding is used. Cutting to len can split a multibyte character.
        byte[] source = text.getBytes();
        System.arraycopy(source, 0, bytes, 0, Math.min(source.length, len));
        return bytes;
    }
}
