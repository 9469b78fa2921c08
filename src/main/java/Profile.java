/**
 * Online data for the leaderboard and gift screens: the server address, the two leaderboard tabs
 * filled by OnlineService.upload, and the received gifts filled by OnlineService.fetchMessages.
 */
public final class Profile {
    /** Base URL of the game server (JAD attribute Server-URL); requests go to serverUrl/operation. */
    static String serverUrl;

    /** Rows in one screenful of the leaderboard. Tab 0 holds two screenfuls, tab 1 one. */
    static final int perPage = 5;
    /** The tab shown: 0 the players by best score, 1 today's uploads by score. */
    static int tab;
    /** Screenfuls scrolled down on tab 0. */
    static int scroll;
    /** Set by the painter when the rows drawn reach the end of the tab. */
    static boolean atEnd;

    /** The player's own place on tab 0. */
    static int rank;
    /** Per tab and row: the place (0 marks an empty row), the nickname and the score. */
    static int[][] ranks;
    /**
     * These share ranks' [tab][row] shape, and upload replaces all three together.
     */
    static String[][] playerNames;
    static int[][] scores;

    /** Per received gift: the sender's nickname, the sender's number and the message. */
    static String[] senderNames;
    /**
     * These share senderNames' index. Entry 0 is the one Inbox shows, split into groups.
     */
    static String[] senderNumbers;
    static String[] giftTexts;
}
