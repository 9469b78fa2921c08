/** The gifts fetched by OnlineService.fetchMessages; the gift screens show the first. */
public final class Inbox {
    /** Gifts fetched, 0 when none was waiting. */
    static int count;
    /** The sender's nickname of each gift. */
    static String[] giftSenders;
    /** The first gift's sender number, as ###-###-####. */
    static String senderNumber;
}
