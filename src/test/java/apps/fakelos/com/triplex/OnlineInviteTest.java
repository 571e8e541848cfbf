/*
 * Tests invitations between the app's online screen and a second client, plus one list-row
 * rendering case. In the first test the other client invites this player, the app's dialog is
 * accepted, and a relayed move places the opponent's pawn. In the second test the app invites from
 * the online list, and the guest rejects by sending back the invitation with its command renamed.
 * The third test builds AvailableAdapter on a bare Activity and checks a row view reused for an
 * offline player.
 */
package apps.fakelos.com.triplex;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apps.fakelos.com.triplex.MyClasses.OnlinePlayers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static apps.fakelos.com.triplex.OnlineTestSupport.pawn;
import static apps.fakelos.com.triplex.OnlineTestSupport.unique;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotEquals;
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
        // signedInPlayer types the uid as the nickname, so this one string is both the id and the
        // name the host invites.
        String name = unique("inv");
        OnlineGameActivity game = t.signedInPlayer(name);
        OnlineTestSupport.Opponent host = t.opponent(unique("host"));
        // ThisInvite names this player; the app answers with a dialog titled inviteMessageFrom
        // followed by the host's uid.
        host.send("{\"classId\":\"*OnlinePlayers*\",\"command\":\"ThisInvite\",\"name\":\"" + name + "\",\"id\":\"" + name + "\"}");
        String title = game.getString(R.string.inviteMessageFrom) + " " + host.uid;
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Accepting makes the app send Invite to the host, with this player as opponentName.
        assertTrue(host.expect("\"command\":\"Invite\"").contains("\"opponentName\":\"" + name + "\""));
        // Pawn 5 laid out with a nonzero width means the board exists.
        await(() -> pawn(game, 5) != null && pawn(game, 5).getWidth() > 0);
        // The host's pawn 0 is the app's pawn 3, since pawns 3 to 5 are the opponent's.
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
        // Finds the guest's row by name and clicks it, passing a view built by the adapter for
        // that position.
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            if (((OnlinePlayers) players.getItemAtPosition(i)).getName().equals(guest.uid)) {
                players.performItemClick(players.getAdapter().getView(i, null, players), i, i);
            }
        }
        String invitation = guest.expect("InviteFrom");
        // Swapping only the command word keeps every other field as the guest received it.
        guest.send(invitation.replace("InviteFrom", "Reject"));

        guest.expect("RejectOk");
        // The rejection both toasts and leaves the list dialog showing again.
        await(() -> game.getString(R.string.inviteRejected).equals(ShadowToast.getTextOfLatestToast()) && list.isShowing());
    }

    @Test
    public void anOfflinePlayerInARecycledRowIsNotShownAvailable() throws Exception {
        // Two players parsed by Gson: one online and available, one offline and unavailable.
        ArrayList<OnlinePlayers> players = new Gson().fromJson("[{\"name\":\"on\",\"online\":1,\"available\":1},"
                + "{\"name\":\"off\",\"online\":0,\"available\":0}]", new TypeToken<ArrayList<OnlinePlayers>>() {}.getType());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvailableAdapter adapter = new AvailableAdapter(activity, players);
        // Row 0 is built fresh and then passed back as convertView for player 1, as a ListView
        // reuses rows. The reused row must show neither the available text nor green.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        TextView status = (TextView) row.findViewById(R.id.textView_Opponent_Online);
        assertNotEquals(activity.getString(R.string.available), status.getText().toString());
        assertNotEquals(Color.GREEN, status.getCurrentTextColor());
    }
}
