package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.widget.ListView;

import apps.fakelos.com.triplex.MyClasses.OnlinePlayers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static apps.fakelos.com.triplex.OnlineTestSupport.pawn;
import static apps.fakelos.com.triplex.OnlineTestSupport.unique;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting a player online: an invitation accepted starts the game, one rejected returns to the list. */
@RunWith(RobolectricTestRunner.class)
public class OnlineInviteTest {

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
    public void acceptedInvitationStartsTheGame() throws Exception {
        String name = unique("inv");
        OnlineGameActivity game = t.signedInPlayer(name);
        OnlineTestSupport.Opponent host = t.opponent(unique("host"));
        host.send("{\"classId\":\"*OnlinePlayers*\",\"command\":\"ThisInvite\",\"name\":\"" + name + "\",\"id\":\"" + name + "\"}");
        String title = game.getString(R.string.inviteMessageFrom) + " " + host.uid;
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(host.expect("\"command\":\"Invite\"").contains("\"opponentName\":\"" + name + "\""));
        await(() -> pawn(game, 5) != null && pawn(game, 5).getWidth() > 0);
        host.move("X", 0, 1, 1);
        await(() -> pawn(game, 3).isInBoard());
    }

    @Test
    public void rejectedInvitationToastsAndShowsTheListAgain() throws Exception {
        OnlineGameActivity game = t.signedInPlayer(unique("inv"));
        OnlineTestSupport.Opponent guest = t.opponent(unique("guest"));
        OnlineTestSupport.clickInDialog(game.getString(R.string.inviteOpponent_RadioButton));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView_online) != null);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView players = (ListView) list.findViewById(R.id.listView_online);
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            if (((OnlinePlayers) players.getItemAtPosition(i)).getName().equals(guest.uid)) {
                players.performItemClick(players.getAdapter().getView(i, null, players), i, i);
            }
        }
        String invitation = guest.expect("InviteFrom");
        guest.send(invitation.replace("InviteFrom", "Reject"));

        guest.expect("RejectOk");
        await(() -> game.getString(R.string.inviteRejected).equals(ShadowToast.getTextOfLatestToast()) && list.isShowing());
    }
}
