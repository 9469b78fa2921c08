/*
 * A plain stand-in for the game's server, for trying the online screens (leaderboard and gifts)
 * on this machine. It is not the game's real server. It keeps everything in memory and binds to
 * 127.0.0.1 only.
 *
 *     java stubs/GameServer.java [port]        (default port 8765)
 *
 * Protocol (OnlineService is the client): POST <Server-URL>/<operation>, body form-encoded UTF-8;
 * every request carries name (the nickname) and number (the 10-digit number). The reply is
 * text/plain UTF-8, one field per line; the first line is the result code: 1 success, -4 no
 * account has this number, -7 nickname taken, -8 number taken, -9 malformed field, -10 the number
 * belongs to another nickname.
 *
 *     register       new account name/number               1 | -9 | -7 | -8
 *     login          check name/number                     1 | -9 | -4 | -10
 *     upload         score, rows: keep the account's best score and this upload; reply
 *                    1, own rank, then for tab 0 (players by best score) and tab 1 (today's
 *                    uploads by score): a row count, then rank, nickname, score per row
 *     sync           target: the account that has number target; reply 1, nickname, sharing
 *     rename         newnumber: move the account (and its waiting gifts) to newnumber
 *     toggleSharing  sharing: set the account's sharing flag (0 or 1)
 *     sendGift       to, text: hold a gift for number to; -4 when no account has it
 *     fetchMessages  hand over the oldest gift waiting for the number (and forget it); reply 1,
 *                    count (0 or 1), then sender nickname, sender number, text
 *
 * All but register and sync first check name/number as login does.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    static class Account {
        String name, number;
        int sharing;
        /** Best uploaded score, and the upload that set it (earlier ranks first on a tie). */
        int best;
        long bestSeq = -1;
    }

    static class Upload {
        String name;
        int score;
        LocalDate day;
        long seq;
    }

    static class Gift {
        String fromName, fromNumber, text;
    }

    static final Map<String, Account> byNumber = new HashMap<>();
    static final Map<String, Account> byName = new HashMap<>();
    static final List<Upload> uploads = new ArrayList<>();
    static final Map<String, Deque<Gift>> gifts = new HashMap<>();
    static long seq;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("GameServer stand-in on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        List<String> reply = null;
        int status = 405;
        if (ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (GameServer.class) {
                reply = answer(op, form);
            }
            status = reply == null ? 404 : 200;
        }
        byte[] body = (reply == null ? "" : String.join("\n", reply) + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        System.out.println(op + " -> " + (reply == null ? String.valueOf(status) : String.join("|", reply)));
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static boolean isNumber(String s) {
        return s != null && s.matches("[0-9]{10}");
    }

    /** A single-line field of min to max characters. */
    static boolean isText(String s, int min, int max) {
        return s != null && s.length() >= min && s.length() <= max && s.indexOf('\n') < 0 && s.indexOf('\r') < 0;
    }

    static List<String> code(int code) {
        List<String> reply = new ArrayList<>();
        reply.add(String.valueOf(code));
        return reply;
    }

    /** The reply to op, or null for an unknown op. */
    static List<String> answer(String op, Map<String, String> f) {
        String name = f.get("name"), number = f.get("number");
        if (op.equals("register")) {
            if (!isText(name, 2, 8) || !isNumber(number)) {
                return code(-9);
            }
            if (byName.containsKey(name)) {
                return code(-7);
            }
            if (byNumber.containsKey(number)) {
                return code(-8);
            }
            Account a = new Account();
            a.name = name;
            a.number = number;
            byName.put(name, a);
            byNumber.put(number, a);
            return code(1);
        }
        if (op.equals("sync")) {
            String target = f.get("target");
            if (!isNumber(target)) {
                return code(-9);
            }
            Account a = byNumber.get(target);
            if (a == null) {
                return code(-4);
            }
            List<String> reply = code(1);
            reply.add(a.name);
            reply.add(String.valueOf(a.sharing));
            return reply;
        }
        if (!List.of("login", "upload", "rename", "toggleSharing", "sendGift", "fetchMessages").contains(op)) {
            return null;
        }
        if (name == null || !isNumber(number)) {
            return code(-9);
        }
        Account me = byNumber.get(number);
        if (me == null) {
            return code(-4);
        }
        if (!me.name.equals(name)) {
            return code(-10);
        }
        switch (op) {
            case "upload": {
                int score, rows;
                try {
                    score = Integer.parseInt(f.get("score"));
                    rows = Integer.parseInt(f.get("rows"));
                } catch (NumberFormatException e) {
                    return code(-9);
                }
                Upload u = new Upload();
                u.name = name;
                u.score = score;
                u.day = LocalDate.now();
                u.seq = seq++;
                uploads.add(u);
                if (me.bestSeq < 0 || score > me.best) {
                    me.best = score;
                    me.bestSeq = u.seq;
                }
                List<Account> players = new ArrayList<>();
                for (Account a : byNumber.values()) {
                    if (a.bestSeq >= 0) {
                        players.add(a);
                    }
                }
                players.sort(Comparator.comparingInt((Account a) -> -a.best).thenComparingLong(a -> a.bestSeq));
                List<Upload> today = new ArrayList<>();
                for (Upload t : uploads) {
                    if (t.day.equals(u.day)) {
                        today.add(t);
                    }
                }
                today.sort(Comparator.comparingInt((Upload t) -> -t.score).thenComparingLong(t -> t.seq));
                List<String> reply = code(1);
                reply.add(String.valueOf(players.indexOf(me) + 1));
                int n = Math.min(rows, players.size());
                reply.add(String.valueOf(n));
                for (int i = 0; i < n; i++) {
                    reply.add(String.valueOf(i + 1));
                    reply.add(players.get(i).name);
                    reply.add(String.valueOf(players.get(i).best));
                }
                n = Math.min(rows, today.size());
                reply.add(String.valueOf(n));
                for (int i = 0; i < n; i++) {
                    reply.add(String.valueOf(i + 1));
                    reply.add(today.get(i).name);
                    reply.add(String.valueOf(today.get(i).score));
                }
                return reply;
            }
            case "rename": {
                String to = f.get("newnumber");
                if (!isNumber(to)) {
                    return code(-9);
                }
                if (byNumber.containsKey(to)) {
                    return code(-8);
                }
                byNumber.remove(number);
                me.number = to;
                byNumber.put(to, me);
                Deque<Gift> waiting = gifts.remove(number);
                if (waiting != null) {
                    gifts.put(to, waiting);
                }
                return code(1);
            }
            case "toggleSharing": {
                String sharing = f.get("sharing");
                if (!"0".equals(sharing) && !"1".equals(sharing)) {
                    return code(-9);
                }
                me.sharing = Integer.parseInt(sharing);
                return code(1);
            }
            case "sendGift": {
                String to = f.get("to"), text = f.get("text");
                if (!isNumber(to) || to.equals(number) || !isText(text, 4, 128)) {
                    return code(-9);
                }
                if (!byNumber.containsKey(to)) {
                    return code(-4);
                }
                Gift g = new Gift();
                g.fromName = name;
                g.fromNumber = number;
                g.text = text;
                gifts.computeIfAbsent(to, k -> new ArrayDeque<>()).add(g);
                return code(1);
            }
            case "fetchMessages": {
                Deque<Gift> waiting = gifts.get(number);
                Gift g = waiting == null ? null : waiting.poll();
                List<String> reply = code(1);
                reply.add(g == null ? "0" : "1");
                if (g != null) {
                    reply.add(g.fromName);
                    reply.add(g.fromNumber);
                    reply.add(g.text);
                }
                return reply;
            }
            default:
                return code(1);
        }
    }
}
