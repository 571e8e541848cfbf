package apps.fakelos.com.triplex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import gameserver.GameServerStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the online tests share: the stand-in server, a second client that plays the opponent over
 * its own WebSocket, and the app driven from the main menu as a user would.
 */
public final class OnlineTestSupport {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Opponent> opponents = new ArrayList<>();

    /** Starts the stand-in (once per JVM) and signs Firebase out; call from @Before. */
    public OnlineTestSupport() throws Exception {
        GameServerStandIn.start(true);
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Opens the main menu and waits for its connection to the stand-in. */
    public MainMenuActivity menu() throws Exception {
        ActivityController<MainMenuActivity> c = Robolectric.buildActivity(MainMenuActivity.class).setup();
        controllers.add(c);
        await(() -> WebsocketService.webSocket != null && WebsocketService.webSocket.isOpen());
        return c.get();
    }

    /** Taps Online and picks the account uid in the sign-in stand-in. */
    public static void tapOnlineAndSignIn(MainMenuActivity menu, String uid) throws Exception {
        click(menu.getWindow().getDecorView(), menu.getString(R.string.button_multiplayer));
        Intent data = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, uid)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, uid + "@x").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Google " + uid);
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    /** Types a name into the nickname dialog that is showing and taps OK. */
    public static void typeNickname(String name) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.editTextName_OtherScore) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName_OtherScore)).setText(name);
        dialog.findViewById(R.id.buttonOK).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the menu to start OnlineGameActivity, then runs it from that intent. */
    public OnlineGameActivity onlineGame(MainMenuActivity menu) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName().endsWith("OnlineGameActivity"));
        for (ActivityController<?> c : controllers) {
            if (c.get() == menu) c.pause().stop().destroy();  // it finished, as the menu does on Android
        }
        ActivityController<OnlineGameActivity> c = Robolectric.buildActivity(OnlineGameActivity.class, started[0]).setup();
        controllers.add(c);
        shadowOf(getMainLooper()).idle();
        return c.get();
    }

    /** A registered user, signed in from a fresh menu, in the online screen. */
    public OnlineGameActivity signedInPlayer(String uid) throws Exception {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        MainMenuActivity menu = menu();
        tapOnlineAndSignIn(menu, uid);
        typeNickname(uid);
        return onlineGame(menu);
    }

    /** A second client, registered with the name uid and logged in. */
    public Opponent opponent(String uid) throws Exception {
        Opponent o = new Opponent(uid);
        opponents.add(o);
        return o;
    }

    /** Ends what the test started: activities (unregistering them from the bus), sockets. */
    public void close() throws Exception {
        for (ActivityController<?> c : controllers) {
            if (c.get().isDestroyed()) continue;
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or recreated by the app itself
            }
        }
        for (Opponent o : opponents) o.closeBlocking();
        if (WebsocketService.webSocket != null) WebsocketService.webSocket.disconnect();
        shadowOf(getMainLooper()).idle();
    }

    /** A name no earlier test used: the prefix and a few letters or digits. */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
    }

    /** Taps the button or radio button with this text in the dialog showing last. */
    public static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Pawn k of the board: 0..2 this player's, 3..5 the opponent's; null before the board exists. */
    public static OnlineGameActivity.MyPawn pawn(OnlineGameActivity game, int k) throws Exception {
        Field f = OnlineGameActivity.class.getDeclaredField("myPawnsArray");
        f.setAccessible(true);
        OnlineGameActivity.MyPawn[] pawns = (OnlineGameActivity.MyPawn[]) f.get(game);
        return pawns == null ? null : pawns[k];
    }

    /** The app chooses a random opponent while x waits, so x plays X and moves first; waits for the app's board. */
    public static String startRandom(OnlineGameActivity game, Opponent x) throws Exception {
        x.command("Random");
        x.expect("WAITING");
        clickInDialog(game.getString(R.string.randomOpponent_RadioButton));
        String start = x.expect("IN_PROGRESS");
        await(() -> pawn(game, 5) != null && pawn(game, 5).getWidth() > 0);
        return start;
    }

    /** Waits for the board, then drags this player's pawn k with the finger and drops it on cell (row, col). */
    public static void drag(OnlineGameActivity game, int k, int row, int col) throws Exception {
        await(() -> pawn(game, k) != null && pawn(game, k).getWidth() > 0);
        View p = pawn(game, k);
        int r = p.getWidth() / 2;
        int[] centre = centre(game, row, col);
        float x = p.getX(), y = p.getY(), tx = centre[0] - r, ty = centre[1] - r;
        touch(p, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) touch(p, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 20, y + (ty - y) * i / 20);
        touch(p, MotionEvent.ACTION_UP, tx, ty);
    }

    /** The centre of cell (row, col) on the board, as the board computes it from the width. */
    public static int[] centre(OnlineGameActivity game, int row, int col) {
        int w = game.getIntent().getIntExtra("WIDTH", 0), s = w / 7, sy = (int) Math.round(s * 1.5), e = w - s;
        int[] xs = {s, Math.abs((s - e) / 2) + s, e};
        int[] ys = {sy, (int) Math.round(Math.abs((sy - e) / 2) + s * 1.5), e};
        return new int[]{xs[col], ys[row]};
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(getMainLooper()).idle();
    }

    /** Performs a click on the view with this text. */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view " + text, v);
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The second client: its own WebSocket to the stand-in, speaking JSON as the app does. */
    public static final class Opponent extends WebSocketClient {
        public final String uid;
        private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();

        Opponent(String uid) throws Exception {
            super(URI.create(System.getProperty("triplex.server")));
            this.uid = uid;
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
            expect("Connection Established");
            send("{\"command\":\"LOGIN_REGISTER\",\"type\":\"person\",\"id\":\"" + uid + "\",\"name\":\"" + uid + "\"}");
            if (next().equals("NOT_REGISTERED")) {
                send("{\"command\":\"MAY_PUT_NEW_NAME\",\"id\":\"" + uid + "\",\"name\":\"" + uid + "\"}");
                expect("NAME_REGISTERED_OK");
            }
        }

        /** Sends an OnlineGameActivityMessages-shaped command (Random, YES, NO, QUIT). */
        public void command(String command) {
            send("{\"classId\":\"*OnlineGameActivity*\",\"type\":\"string\",\"command\":\"" + command + "\"}");
        }

        /** Sends a MOVE of its pawn (0..2) to row i, column j. */
        public void move(String letter, int pawn, int i, int j) {
            send("{\"classId\":\"*OnlineGameView*\",\"type\":\"MOVE\",\"currentPawn\":" + pawn + ",\"getI\":" + i
                    + ",\"getJ\":" + j + ",\"playerLetter\":\"" + letter + "\",\"status\":\"IN_PROGRESS\"}");
        }

        /** The next text received that is not a timer tick; fails after 10 s. */
        public String next() throws InterruptedException {
            return next(10000);
        }

        /** The next text that is not a timer tick within the time given, or null. */
        public String next(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            for (String t; (t = inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
                if (!t.startsWith("TIME:")) return t;
            }
            if (millis >= 10000) fail(uid + " received nothing");
            return null;
        }

        /** Waits for the next timer tick. */
        public void awaitTick() throws InterruptedException {
            for (String t; (t = inbox.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (t.startsWith("TIME:")) return;
            }
            fail(uid + " got no tick");
        }

        /** The next text, which must contain the part given. */
        public String expect(String part) throws InterruptedException {
            String t = next();
            assertTrue(uid + " got " + t + ", expected " + part, t.contains(part));
            return t;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            inbox.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
