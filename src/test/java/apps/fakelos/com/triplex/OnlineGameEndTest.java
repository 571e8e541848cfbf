/*
 * Runs a signed-in app player against a second WebSocket client through the ways an online game
 * ends. Each test starts a random match in which the opponent waits first and so plays X and moves
 * first. The game then ends by this player's timer, by the opponent's TIMEOUT message, or by the
 * back button. Each test checks what the opponent receives and the dialog or toast the app shows.
 * The turn length comes from the triplex.turnSeconds system property, which is set before the
 * match starts.
 */
package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static apps.fakelos.com.triplex.OnlineTestSupport.drag;
import static apps.fakelos.com.triplex.OnlineTestSupport.pawn;
import static apps.fakelos.com.triplex.OnlineTestSupport.startRandom;
import static apps.fakelos.com.triplex.OnlineTestSupport.unique;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How an online game ends: the turn timer running out, a rematch both accept, a quit. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameEndTest {

    /**
     * Owns the activities and sockets a test opens, and closes them in tearDown.
     */
    private OnlineTestSupport t;
    private OnlineGameActivity game;
    private OnlineTestSupport.Opponent x;

    /**
     * Fresh unique() names per test, so the server never sees a player left over from an earlier
     * test.
     */
    @Before
    public void setUp() throws Exception {
        t = new OnlineTestSupport();
        game = t.signedInPlayer(unique("end"));
        x = t.opponent(unique("endx"));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared here as well, so a test that fails midway leaves no 2- or 3-second turn for the
        // next test.
        System.clearProperty("triplex.turnSeconds");
        t.close();
    }

    /**
     * Polls for up to 10 s until the latest alert dialog is showing and has this title. Matching
     * the title skips an older dialog that may still be up.
     */
    private void awaitDialogTitled(int title) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && game.getString(title).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Both accept the rematch the play-again dialog offers; waits for the new board. */
    private void acceptRematch() throws Exception {
        // The rematch builds new pawn views, so pawn 0 changing identity shows the new board
        // exists.
        View oldPawn = pawn(game, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work before the opponent answers.
        shadowOf(getMainLooper()).idle();
        // The opponent accepts too, and the next non-tick message it reads must contain YES.
        x.command("YES");
        x.expect("YES");
        await(() -> pawn(game, 0) != oldPawn);
    }

    @Test
    public void ownTimeRunningOutLosesAndTellsTheOpponent() throws Exception {
        System.setProperty("triplex.turnSeconds", "3");
        // X opens on the centre and this player then never moves, so the 3-second timer runs out
        // on its turn.
        startRandom(game, x);
        x.move("X", 0, 1, 1);
        x.expect("\"playerLetter\":\"X\"");
        awaitDialogTitled(R.string.timeOut);
        // The opponent is told with OUTOFTIME.
        x.expect("OUTOFTIME");

        // In the rematch this player moves first; a move made before the first tick is still sent.
        System.clearProperty("triplex.turnSeconds");
        acceptRematch();
        // This player is O, moving first; dropping pawn 0 on (2,2) must reach the opponent.
        drag(game, 0, 2, 2);
        assertTrue(x.expect("\"playerLetter\":\"O\"").contains("\"getI\":2,\"getJ\":2"));
    }

    @Test
    public void rematchAcceptedByBothStartsWithTheOtherPlayer() throws Exception {
        System.setProperty("triplex.turnSeconds", "2");
        startRandom(game, x);
        // Two ticks show the match's timer is running before the property is cleared.
        x.awaitTick();
        x.awaitTick();
        System.clearProperty("triplex.turnSeconds");
        // The opponent itself reports that X ran out of time, in the app's OnlineGameView message
        // shape.
        x.send("{\"classId\":\"*OnlineGameView*\",\"type\":\"TIMEOUT\",\"playerLetter\":\"X\"}");
        awaitDialogTitled(R.string.opponentTimeOut);

        acceptRematch();
        x.awaitTick();
        drag(game, 0, 2, 2);
        assertTrue(x.expect("\"playerLetter\":\"O\"").contains("\"getI\":2,\"getJ\":2"));
    }

    @Test
    public void quittingLosesAndTellsTheOpponent() throws Exception {
        startRandom(game, x);
        // Back raises the quit confirmation, which is checked by its title.
        game.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).equals(game.getString(R.string.quit)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        x.expect("QUIT");
        await(() -> ShadowToast.showedToast(game.getString(R.string.youQuitGameLoss)));

        // The screen restarts at the opponent choice, still connected, instead of leaving for the menu.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.randomOpponent_RadioButton) != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No activity was started, so the app did not return to the menu.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(WebsocketService.webSocket.isOpen());
    }
}
