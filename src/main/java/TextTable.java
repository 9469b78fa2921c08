/**
 * The game's string table (/scr/text.scr): a UTF-8 file with one entry per line, entry i on line
 * i + 1.
 */
final class TextTable {
    private final String[] entries;

    TextTable(String path) {
        entries = TextLoader.readLines(path);
    }

    String get(int i) {
        // i is 0-based. An index past the last line throws ArrayIndexOutOfBoundsException.
        return entries[i];
    }
}
