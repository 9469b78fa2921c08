import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The online client. Each call posts one request to Profile.serverUrl + "/" + operation, with a
 * form-encoded body that always carries the player's nickname (name) and number (number), and
 * reads a text reply, one field per line, whose first line is the result code. The code goes to
 * GameCanvas.resultCode: 1 success, -4 no account has this number, -7 nickname taken, -8 number
 * taken, -9 malformed field, -10 the number belongs to another nickname, and FAILED when the
 * server cannot be reached or its reply is not understood. stubs/GameServer.java answers the same
 * protocol. The calls run on the game thread and never throw.
 */
public final class OnlineService {
    /** The server could not be reached, or its reply was not understood. */
    static final int FAILED = -1;

    /** Creates the account for the nickname and number just entered. */
    static void register() {
        send("register", new String[0]);
    }

    /** Checks that the saved nickname and number still match an account. */
    static void login() {
        send("login", new String[0]);
    }

    /** Uploads the score and fills both leaderboard tabs and the player's rank. */
    static void upload() {
        // Tab 0 holds two screenfuls and tab 1 one, so asking for 2 * perPage rows covers both: 2
        // * 5 = 10.
        int rows = 2 * Profile.perPage;
        String[] replyLines = send("upload", new String[] {"score", String.valueOf(GameCanvas.totalScore), "rows", String.valueOf(rows)});
        if (replyLines == null) {
            return;
        }
        try {
            // Rows past the count the server sends keep rank 0, which marks them as empty rows. A
            // count above rows throws, and the reply counts as failed.
            int[][] ranks = new int[2][rows];
            String[][] names = new String[2][rows];
            int[][] scores = new int[2][rows];
            int line = 2;
            for (int t = 0; t < 2; t++) {
                int n = Integer.parseInt(replyLines[line++]);
                for (int i = 0; i < n; i++) {
                    ranks[t][i] = Integer.parseInt(replyLines[line++]);
                    names[t][i] = replyLines[line++];
                    scores[t][i] = Integer.parseInt(replyLines[line++]);
                }
            }
            // Profile is written only after every line has parsed, so a short or malformed reply
            // leaves the old leaderboard in place.
            Profile.rank = Integer.parseInt(replyLines[1]);
            Profile.ranks = ranks;
            Profile.playerNames = names;
            Profile.scores = scores;
            // A new board opens on the first tab, unscrolled.
            Profile.tab = 0;
            Profile.scroll = 0;
        } catch (RuntimeException e) {
            GameCanvas.resultCode = FAILED;
        }
    }

    /**
     * Takes over the server's account for a number that turned out to be registered already:
     * the one entered on the leaderboard (mode 0) or the new number of a rename (mode 1). Its
     * nickname, number and sharing flag become the player's, the account counts as registered,
     * and all of it is saved.
     */
    static void sync(int mode) {
        String number = mode == 1 ? GameCanvas.newPhoneNumber : GameCanvas.phoneNumber;
        String[] replyLines = send("sync", new String[] {"target", number});
        if (replyLines == null) {
            return;
        }
        try {
            // The flag is parsed before any field changes, so a malformed flag leaves the account
            // as it was.
            GameCanvas.sharingFlag = (byte) Integer.parseInt(replyLines[2]);
            GameCanvas.accountNickname = replyLines[1];
            // This is the number sent as target, which is the new number in mode 1.
            GameCanvas.phoneNumber = number;
            GameCanvas.registered = 1;
            GameCanvas.accountFlag = 1;
            GameCanvas.accountState = 1;
            GameCanvas.saveStore.saveAccount();
            GameCanvas.saveStore.save();
        } catch (RuntimeException e) {
            GameCanvas.resultCode = FAILED;
        }
    }

    /** Moves the account to the new number in newPhoneNumber. */
    static void rename() {
        send("rename", new String[] {"newnumber", GameCanvas.newPhoneNumber});
    }

    /** Sets the account's sharing flag to the opposite of sharingFlag. */
    static void toggleSharing() {
        // Only the request carries the flipped value; sharingFlag itself is not changed here.
        send("toggleSharing", new String[] {"sharing", GameCanvas.sharingFlag == 1 ? "0" : "1"});
    }

    /** Sends a gift with the message in messageText to the number in recipientNumber. */
    static void sendGift() {
        send("sendGift", new String[] {"to", GameCanvas.recipientNumber, "text", GameCanvas.messageText});
    }

    /** Fetches the oldest gift waiting for the player into Inbox and Profile. */
    static void fetchMessages() {
        String[] replyLines = send("fetchMessages", new String[0]);
        if (replyLines == null) {
            return;
        }
        try {
            int n = Integer.parseInt(replyLines[1]);
            String[] senders = new String[n];
            Profile.senderNumbers = new String[n];
            Profile.giftTexts = new String[n];
            for (int i = 0; i < n; i++) {
                senders[i] = replyLines[2 + 3 * i];
                Profile.senderNumbers[i] = replyLines[3 + 3 * i];
                Profile.giftTexts[i] = replyLines[4 + 3 * i];
            }
            if (n > 0) {
                String s = Profile.senderNumbers[0];
                // The number is split 3-3-rest, so "5551234567" becomes "555-123-4567". A number
                // under 6 characters throws here, and the reply counts as failed.
                Inbox.senderNumber = s.substring(0, 3) + "-" + s.substring(3, 6) + "-" + s.substring(6);
            }
            Profile.senderNames = senders;
            Inbox.giftSenders = senders;
            Inbox.count = n;
        } catch (RuntimeException e) {
            GameCanvas.resultCode = FAILED;
        }
    }

    /**
     * Posts op with the nickname, the number and the given name/value pairs, and sets
     * GameCanvas.resultCode from the reply. Returns the reply lines on success, else null.
     */
    private static String[] send(String op, String[] pairs) {
        // FAILED is set first, so every early return and caught exception leaves it. Only a parsed
        // reply code replaces it.
        GameCanvas.resultCode = FAILED;
        HttpConnection connection = null;
        try {
            StringBuffer form = new StringBuffer("name=").append(encode(GameCanvas.accountNickname));
            form.append("&number=").append(encode(GameCanvas.phoneNumber));
            // pairs alternates name and value and needs an even length. Names go in as they are
            // and values are encoded.
            for (int i = 0; i < pairs.length; i += 2) {
                form.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
            }
            // The timeouts flag lets the platform end a stalled request with an exception.
            connection = (HttpConnection) Connector.open(Profile.serverUrl + "/" + op, Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // A status other than 200 leaves resultCode at FAILED.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            int end;
            // Lines are split on '\n' only. Text after the last '\n' is dropped, so the server
            // must end every line, including the last, and a '\r' would stay in the line.
            while ((end = text.indexOf('\n', start)) >= 0) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            String[] replyLines = new String[lines.size()];
            lines.copyInto(replyLines);
            int code = Integer.parseInt(replyLines[0]);
            GameCanvas.resultCode = code;
            // A server code other than 1 stays in resultCode, but callers get null and parse
            // nothing.
            return code == 1 ? replyLines : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                // nothing more to release
            }
        }
    }

    /** Form-encodes s as UTF-8: letters and digits stay, every other byte becomes %XX. */
    private static String encode(String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Java bytes are signed. Without the mask, UTF-8 bytes above 0x7F would be negative
            // and c >> 4 would index below 0.
            int c = b[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append((char) c);
            } else {
                // A space (0x20) becomes "%20"; the two UTF-8 bytes C3 A9 become "%C3%A9".
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }
}
