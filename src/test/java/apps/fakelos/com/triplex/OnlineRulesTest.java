/*
 * Tests the app's client-side move rules in an online match against a second client. A drag on the
 * opponent's turn is refused, and a relayed move places the opponent's pawn on the right cell. A
 * drop on an occupied cell sends the pawn back to its slot. Refused drags must send nothing, which
 * is checked by waiting 500 ms on the opponent's inbox. Only a legal drop on this player's turn
 * reaches the opponent.
 */
package apps.fakelos.com.triplex;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static apps.fakelos.com.triplex.OnlineTestSupport.centre;
import static apps.fakelos.com.triplex.OnlineTestSupport.drag;
import static apps.fakelos.com.triplex.OnlineTestSupport.pawn;
import static apps.fakelos.com.triplex.OnlineTestSupport.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client's rules the online game rests on: whose pawns move, relayed moves, refused drops. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {

    private OnlineTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new OnlineTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        t.close();
    }

    /**
     * Idles 2 s first so the pawn has finished moving, then returns its centre using half the
     * width on both axes, comparable with centre().
     */
    private static int[] pawnCentre(View pawn) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return new int[]{Math.round(pawn.getX()) + pawn.getWidth() / 2, Math.round(pawn.getY()) + pawn.getWidth() / 2};
    }

    @Test
    public void onlyLegalDropsOnOwnTurnAreSentAndRelayedMovesPlaceTheOpponentsPawn() throws Exception {
        OnlineGameActivity game = t.signedInPlayer(unique("rule"));
        OnlineTestSupport.Opponent x = t.opponent(unique("rulex"));
        OnlineTestSupport.startRandom(game, x);

        // X moves first, so this drag on O's first turn must leave the pawn off the board and send
        // nothing.
        drag(game, 0, 0, 0);
        assertFalse("dragged on the opponent's turn", pawn(game, 0).isInBoard());
        assertNull(x.next(500));

        // X's pawn 1 lands as the app's pawn 4 (3 + 1), centred on cell (1,1), while pawn 3 stays
        // off the board.
        x.move("X", 1, 1, 1);
        x.expect("\"playerLetter\":\"X\"");
        await(() -> pawn(game, 4).isInBoard());
        assertFalse(pawn(game, 3).isInBoard());
        assertArrayEquals(centre(game, 1, 1), pawnCentre(pawn(game, 4)));

        OnlineGameActivity.MyPawn start = pawn(game, 0);
        // The slot centre before the drag, to check the pawn returns to it.
        int[] slot = pawnCentre(start);
        drag(game, 0, 1, 1);
        assertFalse("dropped on an occupied cell", start.isInBoard());
        assertArrayEquals(slot, pawnCentre(start));
        assertNull(x.next(500));

        // A free cell on this player's turn is sent with its row and column, and the pawn now
        // counts as on the board.
        drag(game, 0, 2, 1);
        assertTrue(x.expect("\"playerLetter\":\"O\"").contains("\"getI\":2,\"getJ\":1"));
        assertTrue(start.isInBoard());
    }
}
