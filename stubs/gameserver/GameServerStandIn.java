// Stand-in for the game server the online client talks to (the real one is not part of this
// project). A plain WebSocket server on 127.0.0.1 that keeps everything in memory and speaks the
// client's messages (see ../shared/protocol.md): accounts by uid, random pairing, invitations,
// the game itself (the client's board rules, a turn timer, rematch, quit, disconnect) and the
// scores of the results it recorded. start() runs one instance per JVM; main() runs it alone.
// Score = 3 per win - 1 per loss. The turn lasts triplex.turnSeconds seconds (default 20).
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GameServerStandIn extends WebSocketServer {

    private static final String[] CATEGORIES = {"SCORE_ALL", "SCORE_RED", "SCORE_YEL"};
    private static final int[] LINES = {0x7, 0x38, 0x1c0, 0x49, 0x92, 0x124, 0x111, 0x54};
    private static GameServerStandIn instance;

    private enum State { IDLE, WAITING_RANDOM, INVITING, INVITED, IN_GAME }

    /** A registered player; wins and losses are counted overall, as red and as yellow. */
    private static class Account {
        String name;
        final int[] wins = new int[3], losses = new int[3];
        int score(int c) { return 3 * wins[c] - losses[c]; }
    }

    /** One connection: who is logged in on it and what it is doing. */
    private static class Session {
        final WebSocket conn;
        String uid;
        State state = State.IDLE;
        Session partner;
        Game game;
        Session(WebSocket conn) { this.conn = conn; }
    }

    /** A game between players[0] (letter X) and players[1] (letter O). */
    private class Game {
        final int id;
        final Session[] players;
        final int[] board = new int[9];       // -1 empty, else the letter index
        final int[][] pawns = new int[2][3];  // cell of each pawn, -1 not placed
        final boolean[] yes = new boolean[2];
        int first, current, timeLeft, round;
        boolean running;
        ScheduledFuture<?> ticker;

        Game(int id, Session x, Session o) {
            this.id = id;
            players = new Session[]{x, o};
            start(0);
        }

        void start(int firstLetter) {
            Arrays.fill(board, -1);
            for (int[] p : pawns) Arrays.fill(p, -1);
            yes[0] = yes[1] = false;
            first = current = firstLetter;
            running = true;
            restartTimer();
        }

        void restartTimer() {
            stopTimer();
            timeLeft = Integer.getInteger("triplex.turnSeconds", 20);
            final int thisRound = round;
            ticker = timer.scheduleAtFixedRate(new Runnable() {
                public void run() { tick(Game.this, thisRound); }
            }, 1, 1, TimeUnit.SECONDS);
        }

        void stopTimer() {
            round++;  // a tick already waiting for the lock sees it is stale
            if (ticker != null) ticker.cancel(false);
        }

        int letterOf(Session s) { return players[0] == s ? 0 : 1; }
    }

    private final Map<WebSocket, Session> sessions = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> online = new LinkedHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);
    private Session randomWaiter;
    private int nextGameId = 1;

    public GameServerStandIn(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the one stand-in of this JVM on the port of triplex.server (18080 if unset); later calls do nothing. */
    public static synchronized void start(boolean wait) throws InterruptedException {
        if (instance != null) return;
        String url = System.getProperty("triplex.server", "ws://127.0.0.1:18080/GameServer/GameEndpoint");
        instance = new GameServerStandIn(URI.create(url).getPort());
        instance.start();
        if (wait) instance.started.await(10, TimeUnit.SECONDS);
    }

    public static void main(String[] args) throws InterruptedException {
        GameServerStandIn server = new GameServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        server.start();
        server.started.await();
        System.out.println("Game server stand-in on ws://127.0.0.1:" + server.getPort() + "/GameServer/GameEndpoint");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        sessions.put(conn, new Session(conn));
        conn.send("Connection Established");
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session s = sessions.remove(conn);
        if (s == null) return;
        if (s.uid != null && online.get(s.uid) == s) online.remove(s.uid);
        if (randomWaiter == s) randomWaiter = null;
        if (s.state == State.INVITING) endInvite(s, "CancelOk", s.partner);
        if (s.state == State.INVITED) endInvite(s.partner, "RejectOk", s.partner);
        if (s.game != null) {
            Session other = s.game.players[1 - s.game.letterOf(s)];
            closeGame(s.game);
            send(other, "CONNERROR");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        Session s = sessions.get(conn);
        if (s == null || !text.startsWith("{")) return;
        JsonObject m = gson.fromJson(text, JsonObject.class);
        String command = str(m, "command");
        if (command == null) command = str(m, "type");
        if (command == null) return;
        String id = str(m, "id");
        Account own = id == null ? null : accounts.get(id);
        String[] words = command.split(" ");
        switch (words[0]) {
            case "LOGIN":
            case "LOGIN_REGISTER":
                if (own == null) {
                    send(s, "NOT_REGISTERED");
                } else {
                    logIn(s, id);
                    send(s, "LOGIN_OK");
                }
                break;
            case "MAY_PUT_NEW_NAME":
                if (id == null || nameTaken(str(m, "name"), id)) {
                    send(s, "NAME_EXISTS");
                } else {
                    if (own == null) accounts.put(id, own = new Account());
                    own.name = str(m, "name");
                    logIn(s, id);
                    send(s, "NAME_REGISTERED_OK");
                }
                break;
            case "CANCEL_NEW_NAME":
                if (own != null && own.name.equals(str(m, "name"))) accounts.remove(id);
                break;
            case "RENAME":
                if (id == null || nameTaken(str(m, "type"), id)) {
                    send(s, "RENAME_EXIST");
                } else {
                    if (own == null) accounts.put(id, own = new Account());
                    own.name = str(m, "type");
                    send(s, "RENAME_OK");
                }
                break;
            case "DELETE":
                if (id != null) accounts.remove(id);
                send(s, "DELETE_OK");
                break;
            case "SCORE_ALL":
            case "SCORE_RED":
            case "SCORE_YEL":
            case "SCORE_TOP":
            case "SCORE_ALLPREV":
            case "SCORE_ALLNEXT":
            case "SCORE_REDPREV":
            case "SCORE_REDNEXT":
            case "SCORE_YELPREV":
            case "SCORE_YELNEXT":
                scores(s, words);
                break;
            default:
                if (s.uid != null) play(s, words[0], m);
        }
    }

    /** Lobby and game commands of a logged-in connection. */
    private void play(Session s, String command, JsonObject m) {
        Game g = s.game;
        switch (command) {
            case "Random":
                if (s.state != State.IDLE) return;
                if (randomWaiter == null || randomWaiter == s) {
                    randomWaiter = s;
                    s.state = State.WAITING_RANDOM;
                    JsonObject w = marked("*OnlineGameActivity*");
                    w.addProperty("command", "Random");
                    w.addProperty("status", "WAITING");
                    w.addProperty("gameId", nextGameId);
                    send(s, w.toString());
                } else {
                    Session waiter = randomWaiter;
                    randomWaiter = null;
                    startGame("Random", waiter, s);
                }
                break;
            case "*CANCEL*Random":
                if (randomWaiter == s) {
                    randomWaiter = null;
                    s.state = State.IDLE;
                }
                break;
            case "AskInvite":
                JsonArray list = new JsonArray();
                for (Session o : online.values()) {
                    if (o == s || o.uid.equals(s.uid)) continue;
                    JsonObject p = player("Player", o);
                    p.addProperty("available", o.state == State.IDLE || o.state == State.WAITING_RANDOM ? 1 : 0);
                    list.add(p);
                }
                if (list.size() == 0) {
                    JsonObject empty = marked("*OnlinePlayers*");
                    empty.addProperty("command", "EmptyInvite");
                    list.add(empty);
                }
                send(s, list.toString());
                break;
            case "ThisInvite":
                if (s.state != State.IDLE) return;
                Session invitee = online.get(str(m, "id"));
                if (invitee == null || invitee == s || (invitee.state != State.IDLE && invitee.state != State.WAITING_RANDOM)) {
                    JsonObject o = marked("*OnlinePlayers*");
                    o.addProperty("command", "Occupied");
                    o.addProperty("name", str(m, "name"));
                    o.addProperty("id", str(m, "id"));
                    send(s, o.toString());
                    return;
                }
                if (randomWaiter == invitee) randomWaiter = null;
                s.state = State.INVITING;
                invitee.state = State.INVITED;
                s.partner = invitee;
                invitee.partner = s;
                send(invitee, player("InviteFrom", s).toString());
                break;
            case "Accept":
                if (s.state == State.INVITED) startGame("Invite", s.partner, s);
                break;
            case "Reject":
                if (s.state == State.INVITED) endInvite(s.partner, "RejectOk", s.partner, s);
                break;
            case "Cancel":
                if (s.state == State.INVITING) endInvite(s, "CancelOk", s.partner, s);
                break;
            case "MOVE":
                if (g != null && g.running && g.players[g.current] == s) move(g, g.current, m);
                break;
            case "TIMEOUT":
                if (g != null && g.running && g.players[g.current] == s) {
                    endGame(g, 1 - g.current);
                    send(g.players[1 - g.current], "OUTOFTIME");
                }
                break;
            case "YES":
                if (g != null && !g.running) {
                    g.yes[g.letterOf(s)] = true;
                    if (g.yes[0] && g.yes[1]) {
                        g.start(1 - g.first);
                        send(g.players[0], "YES");
                        send(g.players[1], "YES");
                    }
                }
                break;
            case "NO":
            case "QUIT":
                if (g == null) return;
                if (g.running) endGame(g, 1 - g.letterOf(s));
                closeGame(g);
                send(g.players[1 - g.letterOf(s)], command);
                send(s, "I" + command);
                break;
            default:
        }
    }

    /** Applies a MOVE of the current player if the client's rules allow it, and sends the result to both. */
    private void move(Game g, int letter, JsonObject m) {
        int pawn = num(m, "currentPawn"), i = num(m, "getI"), j = num(m, "getJ"), cell = 3 * i + j;
        if (pawn < 0 || pawn > 2 || i < 0 || i > 2 || j < 0 || j > 2 || g.board[cell] != -1) return;
        int from = g.pawns[letter][pawn];
        if (from != -1) {
            for (int[] p : g.pawns) for (int c : p) if (c == -1) return;  // moving waits until all six are placed
            int fi = from / 3, fj = from % 3;
            boolean near = Math.abs(fi - i) + Math.abs(fj - j) == 1 || from == 4 || cell == 4;
            if (!near) return;
            g.board[from] = -1;
        }
        g.board[cell] = letter;
        g.pawns[letter][pawn] = cell;
        int mine = 0;
        for (int c = 0; c < 9; c++) if (g.board[c] == letter) mine |= 1 << c;
        boolean won = false;
        for (int line : LINES) won |= (mine & line) == line;
        JsonObject r = marked("*OnlineGameView*");
        r.addProperty("type", "MOVE");
        r.addProperty("gameId", g.id);
        r.addProperty("playerLetter", letter == 0 ? "X" : "O");
        r.addProperty("currentPawn", pawn);
        r.addProperty("getI", i);
        r.addProperty("getJ", j);
        r.addProperty("status", won ? "WON" : "IN_PROGRESS");
        r.addProperty("available", "VALID");
        if (won) {
            endGame(g, letter);
        } else {
            g.current = 1 - letter;
            g.restartTimer();
        }
        send(g.players[0], r.toString());
        send(g.players[1], r.toString());
    }

    private synchronized void tick(Game g, int round) {
        if (round != g.round) return;
        if (!g.running || g.timeLeft <= 0) {
            g.stopTimer();
            return;
        }
        g.timeLeft--;
        String time = String.format("TIME:%02d", g.timeLeft);
        send(g.players[0], time);
        send(g.players[1], time);
    }

    private void startGame(String command, Session x, Session o) {
        Game g = new Game(nextGameId++, x, o);
        for (int k = 0; k < 2; k++) {
            Session s = g.players[k];
            s.state = State.IN_GAME;
            s.partner = null;
            s.game = g;
            JsonObject r = marked("*OnlineGameActivity*");
            r.addProperty("command", command);
            r.addProperty("status", "IN_PROGRESS");
            r.addProperty("gameId", g.id);
            r.addProperty("opponentName", nameOf(g.players[1 - k]));
            r.addProperty("letter", k == 0 ? "X" : "O");
            r.addProperty("turn", k == 0 ? "YOUR_TURN" : "OPPONENT_TURN");
            send(s, r.toString());
        }
    }

    /** Ends the running round, the winner being the letter given; records the result of both. */
    private void endGame(Game g, int winner) {
        g.running = false;
        g.stopTimer();
        for (int k = 0; k < 2; k++) {
            Account a = accounts.get(g.players[k].uid);
            if (a == null) continue;
            int[] count = k == winner ? a.wins : a.losses;
            count[0]++;
            count[k == g.first ? 1 : 2]++;
        }
    }

    private void closeGame(Game g) {
        g.running = false;
        g.stopTimer();
        for (Session p : g.players) {
            p.game = null;
            p.state = State.IDLE;
        }
    }

    /** Ends an invitation of inviter; the reply goes to each session given. */
    private void endInvite(Session inviter, String reply, Session... to) {
        Session invitee = inviter.partner;
        inviter.state = invitee.state = State.IDLE;
        inviter.partner = invitee.partner = null;
        JsonObject r = marked("*OnlinePlayers*");
        r.addProperty("command", reply);
        for (Session s : to) send(s, r.toString());
    }

    /** Answers a score request: ranks 1 to 10 (the first page, or the top ten), or ranks a to b. */
    private void scores(Session s, String[] words) {
        String base = words[0].substring(0, 9);
        int c = Math.max(0, Arrays.asList(CATEGORIES).indexOf(base));
        final int cat = c;
        List<Map.Entry<String, Account>> ranked = new ArrayList<>(accounts.entrySet());
        Collections.sort(ranked, new Comparator<Map.Entry<String, Account>>() {
            public int compare(Map.Entry<String, Account> a, Map.Entry<String, Account> b) {
                int d = b.getValue().score(cat) - a.getValue().score(cat);
                return d != 0 ? d : a.getValue().name.compareTo(b.getValue().name);
            }
        });
        int n = ranked.size(), from = 1, to = 10;
        if (words.length == 3) {
            from = Math.max(1, Integer.parseInt(words[1]));
            to = Integer.parseInt(words[2]);
        }
        to = Math.min(to, n);
        if (from > to) {
            send(s, "*NULL*");
            return;
        }
        JsonArray rows = new JsonArray();
        for (int r = from; r <= to; r++) {
            Account a = ranked.get(r - 1).getValue();
            JsonObject row = marked("*PlayerScores2*");
            row.addProperty("category", base);
            row.addProperty("rank", r);
            row.addProperty("name", a.name);
            row.addProperty("score", a.score(c));
            row.addProperty("winsScore", a.wins[c]);
            row.addProperty("lossesScore", a.losses[c]);
            row.addProperty("lastData", to == n);
            rows.add(row);
        }
        send(s, rows.toString());
    }

    private void logIn(Session s, String uid) {
        if (s.uid != null && online.get(s.uid) == s) online.remove(s.uid);  // another account on the same socket
        s.uid = uid;
        online.put(uid, s);
    }

    private boolean nameTaken(String name, String uid) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (e.getValue().name.equals(name) && !e.getKey().equals(uid)) return true;
        }
        return false;
    }

    private String nameOf(Session s) {
        Account a = accounts.get(s.uid);
        return a == null ? s.uid : a.name;
    }

    private JsonObject player(String command, Session p) {
        JsonObject o = marked("*OnlinePlayers*");
        o.addProperty("command", command);
        o.addProperty("name", nameOf(p));
        o.addProperty("id", p.uid);
        o.addProperty("online", 1);
        o.addProperty("available", 1);
        return o;
    }

    private static JsonObject marked(String classId) {
        JsonObject o = new JsonObject();
        o.addProperty("classId", classId);
        return o;
    }

    private static String str(JsonObject m, String key) {
        return m.has(key) && !m.get(key).isJsonNull() ? m.get(key).getAsString() : null;
    }

    private static int num(JsonObject m, String key) {
        return m.has(key) ? m.get(key).getAsInt() : -1;
    }

    private static void send(Session s, String text) {
        if (s != null && s.conn.isOpen()) s.conn.send(text);
    }
}
