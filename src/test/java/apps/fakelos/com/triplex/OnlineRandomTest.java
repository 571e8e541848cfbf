/*
 * Plays one whole random-opponent game. The second client waits, the app chooses a random
 * opponent, and the two alternate moves. X moves first on (1,0), (2,2) and (2,1), which complete
 * no line. The app's O player fills the top row, and the game ends with the app's win dialog.
 */
package apps.fakelos.com.triplex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static apps.fakelos.com.triplex.OnlineTestSupport.drag;
import static apps.fakelos.com.triplex.OnlineTestSupport.pawn;
import static apps.fakelos.com.triplex.OnlineTestSupport.unique;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A random opponent: matched with the waiting player, moves go both ways, a line of three wins. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRandomTest {

    private OnlineTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new OnlineTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        t.close();
    }

    @Test
    public void matchedMovesCrossAndALineOfThreeWins() throws Exception {
        String name = unique("rnd");
        OnlineGameActivity game = t.signedInPlayer(name);
        OnlineTestSupport.Opponent x = t.opponent(unique("rndx"));
        // The match-start message the opponent gets must name this player as its opponent.
        assertTrue(OnlineTestSupport.startRandom(game, x).contains("\"opponentName\":\"" + name + "\""));

        int[][] xMoves = {{1, 0}, {2, 2}, {2, 1}};
        for (int k = 0; k < 3; k++) {
            // The opponent's pawn k shows on the app's board as pawn 3 + k.
            final int opponentPawn = 3 + k;
            x.move("X", k, xMoves[k][0], xMoves[k][1]);
            x.expect("\"playerLetter\":\"X\"");
            await(() -> pawn(game, opponentPawn) != null && pawn(game, opponentPawn).isInBoard());
            // O drops pawn k on row 0, column k.
            drag(game, k, 0, k);
            String reply = x.expect("\"playerLetter\":\"O\"");
            // The first two replies carry IN_PROGRESS, and the third, completing the row, carries
            // WON.
            assertTrue(reply, reply.contains("\"getI\":0,\"getJ\":" + k) && reply.contains(k < 2 ? "IN_PROGRESS" : "WON"));
        }
        // The win title is the player's name, then messageForWin.
        String title = name + " " + game.getString(R.string.messageForWin);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }
}
