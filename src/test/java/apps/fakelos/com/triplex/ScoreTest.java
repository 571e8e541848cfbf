/*
 * Drives the score screen, ScoreTabHandlerActivity, through OnlineTestSupport against a game
 * server that setUp fills with ranked players, and checks each tab's ListView against what that
 * server itself answers. shownList sends the same command over the loser's own connection and
 * compares the list row by row, while drags built from MotionEvents ask the screen for earlier or
 * later batches of ten. The four TabFragment classes keep their rows in static playerScores lists,
 * which tests preload and tearDown clears so no test sees another's rows. SlowReply and fromServer
 * reach into the EventBus that socket messages travel on, to delay a reply or inject one.
 */
package apps.fakelos.com.triplex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import apps.fakelos.com.triplex.MyClasses.PlayerScores2;
import apps.fakelos.com.triplex.OnlineTestSupport.Opponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu job 9: the score tabs, against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    /**
     * Sign-in token, display name and NAME extra all use this value, and shownList expects exactly
     * one list row per checked tab to carry it in blue.
     */
    private static final String ME = "AScorer";
    private OnlineTestSupport t;
    /**
     * Set by whichever path opens the score screen, so tearDown can wind it down; stays null in
     * tests that never open it.
     */
    private ActivityController<ScoreTabHandlerActivity> screen;
    /**
     * me is the player whose rows are checked; loser plays the losing side and also serves as the
     * channel for asking the server what a tab should show.
     */
    private Opponent me, loser;

    @Before
    public void setUp() throws Exception {
        t = new OnlineTestSupport();
        me = t.opponent(ME);
        loser = t.opponent("scoreLoser");
        for (int i = 0; i < 30; i++) t.opponent("scoreFill" + i);   // more than 30 ranked players
        // shownList asserts the own row in All, Red, Yellow and Top, so ME needs wins in both
        // colours to appear in every category.
        for (int i = 0; i < 4; i++) win(me, loser, i % 2 == 0);      // two wins as red, two as yellow
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        // These lists are static and outlive the activity, so without clearing them rows from one
        // test would be shown in the next.
        TabFragment1.playerScores.clear();
        TabFragment2.playerScores.clear();
        TabFragment3.playerScores.clear();
        TabFragment4.playerScores.clear();
        t.close();
    }

    @Test
    public void tabsListTheServersRowsAndADragFetchesTheNextTen() throws Exception {
        MainMenuActivity menu = t.menu();
        // Scores first starts a sign-in activity; the result below answers it with an intent that
        // carries the Google sign-in extras.
        OnlineTestSupport.click(menu.getWindow().getDecorView(), "Scores");
        Intent data = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, ME)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "me@x").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, ME);
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, data);
        // After a successful sign-in the menu starts the score screen, whose intent is checked for
        // the signed-in name.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ME, intent.getStringExtra("NAME"));
        screen = Robolectric.buildActivity(ScoreTabHandlerActivity.class, intent).setup();
        ScoreTabHandlerActivity scores = screen.get();

        // The first ten are followed at once by a request for 11-20, so the tab settles on twenty
        // rows.
        ListView all = shownList(scores, 0, R.id.listView_fragment1, "SCORE_ALLNEXT 1 20");  // 1-10, then 11-20 at once
        // Dragging up from the last row asks for the ten after it, growing the All list from 20 to
        // 30 rows.
        dragUpAtBottom(all);
        shownList(scores, 0, R.id.listView_fragment1, "SCORE_ALLNEXT 1 30");
        shownList(scores, 1, R.id.listView_fragment2, "SCORE_REDNEXT 1 20");
        shownList(scores, 2, R.id.listView_fragment3, "SCORE_YELNEXT 1 20");
        shownList(scores, 3, R.id.listView_fragment4, "SCORE_TOP");

        scores.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
        // Going back must empty the static lists, here checked on the first and last tab.
        assertTrue(TabFragment1.playerScores.isEmpty() && TabFragment4.playerScores.isEmpty());
    }

    /**
     * Taps the tab and checks that its list comes to show the stand-in's answer to the request
     * given: the own row in blue, ranks 1-3 gold, silver and bronze.
     */
    private ListView shownList(ScoreTabHandlerActivity scores, int tab, int listId, String asked) throws Exception {
        // The tab strip's first child holds one view per tab, so index tab selects All, Red,
        // Yellow or Top in that order.
        TabLayout tabs = (TabLayout) scores.findViewById(R.id.activity_score_tab_handler_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        // The loser's connection asks the same question the screen asked, so the expected rows
        // come from the server rather than from fixed data.
        loser.send("{\"command\":\"" + asked + "\"}");
        List<PlayerScores2> expected = new Gson().fromJson(loser.next(), new TypeToken<List<PlayerScores2>>() {}.getType());
        ListView list = (ListView) scores.findViewById(listId);
        // Row values are only compared once the list has as many rows as the server's answer,
        // since the screen fills it asynchronously.
        await(() -> list.getCount() == expected.size());
        int[] medals = {R.color.colorGold, R.color.colorSilver, R.color.colorBronze};
        boolean ownRow = false;
        for (int i = 0; i < expected.size(); i++) {
            PlayerScores2 e = expected.get(i);
            // Builds each row from the adapter directly, so rows scrolled out of sight are checked
            // too.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.getChildAt(1);
            // The five cells hold rank with a period, name, score, wins and losses; for rank 3 the
            // first cell reads "3.".
            assertEquals(e.getRank() + ". " + e.getName() + " " + e.getScore() + " " + e.getWinsScore() + " " + e.getLossesScore(),
                    text(row, 0) + " " + text(row, 1) + " " + text(row, 2) + " " + text(row, 3) + " " + text(row, 4));
            ownRow |= e.getName().equals(ME);
            assertEquals(e.getName().equals(ME) ? Color.BLUE : Color.BLACK, name.getCurrentTextColor());
            // Medal backgrounds are checked only on the first three positions, in order gold,
            // silver, bronze.
            if (i < 3) assertEquals(scores.getResources().getColor(medals[i]), ((ColorDrawable) name.getBackground()).getColor());
        }
        // Fails if the server's answer did not include ME, which every checked tab must.
        assertTrue(ownRow);
        return list;
    }

    private static String text(ViewGroup row, int i) {
        return ((TextView) row.getChildAt(i)).getText().toString();
    }

    @Test
    public void dragsAskForTheTenBeforeTheFirstRankShownAndNullEndsTheRequest() throws Exception {
        // Rows ranked 21 and 22 make the screen believe it already shows those, so the next drag
        // down asks for the ten before rank 21.
        TabFragment1.playerScores.addAll(rows("SCORE_ALL", 21, 22));
        TabFragment2.playerScores.addAll(rows("SCORE_RED", 21, 22));
        TabFragment3.playerScores.addAll(rows("SCORE_YEL", 21, 22));
        // Only the connection is needed; the menu itself is not used further.
        t.menu();                                                  // connects to the stand-in
        ScoreTabHandlerActivity scores = openScores();
        int[] lists = {R.id.listView_fragment1, R.id.listView_fragment2, R.id.listView_fragment3};
        for (int tab = 0; tab < 3; tab++) {                        // first rank 21: PREV 11 20, then PREV 1 10
            TabLayout tabs = (TabLayout) scores.findViewById(R.id.activity_score_tab_handler_tab_layout);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
            shadowOf(getMainLooper()).idle();
            ListView list = (ListView) scores.findViewById(lists[tab]);
            dragDownAtTop(list);
            // After PREV 11 20 the list holds ten new rows plus the two preloaded, 12 in all; PREV
            // 1 10 brings it to 22.
            await(() -> list.getCount() == 12);
            dragDownAtTop(list);
            await(() -> list.getCount() == 22);
            // Ranks must run 1 to 22 in order, so earlier batches go in front of the rows already
            // shown.
            for (int i = 0; i < 22; i++) assertEquals(i + 1, ((PlayerScores2) list.getItemAtPosition(i)).getRank());
        }
        // Closed here so a fresh screen can read the new preloaded rows; tearDown then destroys
        // the one opened below.
        screen.pause().stop().destroy();
        TabFragment1.playerScores.clear();

        TabFragment1.playerScores.addAll(rows("SCORE_ALL", 1001, 1002));   // PREV 991 1000: no rows
        scores = openScores();
        ListView list = (ListView) scores.findViewById(R.id.listView_fragment1);
        View progress = scores.findViewById(R.id.progressBar_fragment1);
        for (int i = 0; i < 2; i++) {                              // *NULL* clears the pending request
            dragDownAtTop(list);
            // The progress bar shows while a request is pending and hides once the empty answer
            // clears it.
            assertEquals(View.VISIBLE, progress.getVisibility());
            await(() -> progress.getVisibility() == View.GONE);
            // The second pass proves the first empty answer cleared the pending request: otherwise
            // the drag would ask nothing and the bar would not show again.
            assertEquals(2, list.getCount());
        }
    }

    @Test
    public void aDragWhileTheNextTenAreOnTheirWayAsksForNothingMore() throws Exception {
        t.menu();
        ScoreTabHandlerActivity scores = openScores();
        String[] asked = {"SCORE_RED", "SCORE_YEL"};
        int[] lists = {R.id.listView_fragment2, R.id.listView_fragment3};
        for (int k = 0; k < 2; k++) {                              // 1-10 come, 11-20 are asked at once and come late
            // Holds the batch starting at rank 11 on the posting thread, keeping the 11-20 request
            // pending while the drag below happens.
            SlowReply late = new SlowReply(asked[k], 11);
            EventBus.getDefault().register(late);
            try {
                TabLayout tabs = (TabLayout) scores.findViewById(R.id.activity_score_tab_handler_tab_layout);
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(k + 1).performClick();
                ListView list = (ListView) scores.findViewById(lists[k]);
                await(() -> list.getCount() == 10);
                dragUpAtBottom(list);
                // Releasing lets the held rows through; a second batch from the drag would then
                // have pushed the list past 20.
                late.release.countDown();
                await(() -> list.getCount() == 20);
                dragUpAtBottom(list);
                // Asking for ranks 1-30 must match the list exactly, so the drag during the
                // pending request added no extra ten.
                shownList(scores, k + 1, lists[k], asked[k] + "NEXT 1 30");
            } finally {
                // Counting down again is harmless and frees a posting thread still waiting if the
                // test failed before the first release.
                late.release.countDown();
                EventBus.getDefault().unregister(late);
            }
        }
    }

    @Test
    public void anEmptyArrayLeavesEveryTabAsItWas() throws Exception {
        t.menu();
        ScoreTabHandlerActivity scores = openScores();
        ListView all = (ListView) scores.findViewById(R.id.listView_fragment1);
        await(() -> all.getCount() == 20);
        // An empty array reaches only the fragments subscribed at that moment; the All list must
        // keep its twenty rows.
        fromServer("[]");                                          // tabs All and Red listen
        TabLayout tabs = (TabLayout) scores.findViewById(R.id.activity_score_tab_handler_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        ListView top = (ListView) scores.findViewById(R.id.listView_fragment4);
        await(() -> top.getCount() == 10);
        fromServer("[]");                                          // tabs Yellow and Top 10 listen
        // Top still shows its ten rows, so the empty answer neither cleared nor replaced them.
        assertEquals(10, top.getCount());
    }

    @Test
    public void topTenAskedTwiceBeforeItCameShowsItOnce() throws Exception {
        t.menu();
        ScoreTabHandlerActivity scores = openScores();
        TabLayout tabs = (TabLayout) scores.findViewById(R.id.activity_score_tab_handler_tab_layout);
        // Top, Yellow, Top asks for the top ten twice before either answer has arrived.
        for (int tab : new int[] {3, 2, 3}) ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        ListView yellow = (ListView) scores.findViewById(R.id.listView_fragment3);
        await(() -> yellow.getCount() == 20);                      // 11-20 were asked after both SCORE_TOP were answered
        // Exact row count against one SCORE_TOP answer shows the duplicate reply did not add the
        // rows twice.
        shownList(scores, 3, R.id.listView_fragment4, "SCORE_TOP");
    }

    /** Holds the first batch of the category that holds the rank on the socket's thread until released. */
    public static class SlowReply {
        /**
         * Counted down by the test to let the held message continue.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Both are kept as JSON fragments, the category in quotes and the rank with its trailing
         * comma, so rank 11 does not match 110.
         */
        private final String category, rank;
        /**
         * Only the first matching message is held; later ones pass at once.
         */
        private boolean held;

        SlowReply(String category, int rank) {
            this.category = "\"" + category + "\"";
            this.rank = "\"rank\":" + rank + ",";
        }

        /**
         * Priority 1 delivers before subscribers at default priority on the same thread, so
         * holding here delays the app's handling of that message.
         */
        @Subscribe(priority = 1)
        public void onEvent(String message) throws InterruptedException {
            if (!held && message.startsWith("[") && message.contains(category) && message.contains(rank)) {
                held = true;
                // The wait times out after ten seconds, so a missed release cannot block the
                // socket thread for good.
                release.await(10, TimeUnit.SECONDS);
            }
        }
    }

    /** Hands the text on as the WebSocket service does with a server's text: posted from its own thread. */
    private static void fromServer(String text) throws Exception {
        Thread socket = new Thread(() -> EventBus.getDefault().post(text));
        socket.start();
        // Joining ensures the post has happened before the main looper is run to deliver what the
        // subscribers queued there.
        socket.join();
        shadowOf(getMainLooper()).idle();
    }

    private ScoreTabHandlerActivity openScores() {
        // Passes the name directly, skipping the menu and sign-in steps.
        screen = Robolectric.buildActivity(ScoreTabHandlerActivity.class,
                new Intent().putExtra("NAME", ME)).setup();
        shadowOf(getMainLooper()).idle();
        return screen.get();
    }

    /** Rows of ranks from to to, as the list would have shown them. */
    private static List<PlayerScores2> rows(String category, int from, int to) {
        List<PlayerScores2> rows = new ArrayList<>();
        for (int r = from; r <= to; r++) {
            PlayerScores2 row = new PlayerScores2();
            // Only category, rank and name are set; score, wins and losses keep their defaults.
            row.setCategory(category);
            row.setRank(r);
            row.setName("rank" + r);
            rows.add(row);
        }
        return rows;
    }

    /** Drags a finger down on the list's first row, at its top: the user asks for the ten before. */
    private static void dragDownAtTop(ListView list) {
        list.setSelection(0);
        // Idling lets the list lay out around the new selection before its child views are read.
        shadowOf(getMainLooper()).idle();
        View row = list.getChildAt(0);
        // Starts mid-row on the first visible child and moves 150 pixels down.
        drag(list, row.getTop() + row.getHeight() / 2, 150);
    }

    /** Drags a finger up on the list's last row, at its end: the user asks for the ten after. */
    private static void dragUpAtBottom(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // The last child is the last visible row, which after setSelection is the list's final
        // row.
        View row = list.getChildAt(list.getChildCount() - 1);
        drag(list, row.getTop() + row.getHeight() / 2, -150);
    }

    /** A touch at y moved by dy in five steps, then lifted. */
    private static void drag(View v, int y, int dy) {
        long t0 = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Each move adds a fifth of dy; with dy 150 the finger passes y+30, y+60 up to y+150,
            // ten milliseconds apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 60, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** A game of winner and loser, winner red (first to ask for a random opponent) or yellow; the loser quits. */
    private static void win(Opponent winner, Opponent loser, boolean red) throws Exception {
        // Whoever asks for Random first waits and plays red; the second one joins the game and
        // plays yellow.
        Opponent first = red ? winner : loser, second = red ? loser : winner;
        first.command("Random");
        first.expect("WAITING");
        second.command("Random");
        second.expect("IN_PROGRESS");
        loser.command("QUIT");
        // The loser reads until its own IQUIT and the winner until QUIT, so the game has ended on
        // both connections before the next one starts.
        while (!loser.next().equals("IQUIT")) { }
        while (!winner.next().equals("QUIT")) { }
    }
}
