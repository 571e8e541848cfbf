/*
 * Signs a fresh account in from the main menu and walks the nickname dialog through its
 * rejections. The dialog refuses a name that is too short, too long, has a space, or is already
 * registered. A fresh unique name then opens online play. The test checks the intent extras the
 * online screen receives, and that the new name appears in the player list another client asks
 * for.
 */
package apps.fakelos.com.triplex;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static apps.fakelos.com.triplex.OnlineTestSupport.typeNickname;
import static apps.fakelos.com.triplex.OnlineTestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Online from the menu for a new account: sign-in, a nickname, then the opponent choice. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRegistrationTest {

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
    public void newAccountRegistersANicknameAndOpensOnlinePlay() throws Exception {
        // Registered first, so its uid is a name the server already holds.
        OnlineTestSupport.Opponent other = t.opponent(unique("taken"));
        MainMenuActivity menu = t.menu();
        OnlineTestSupport.tapOnlineAndSignIn(menu, unique("uid"));

        // Two letters give the too-short toast, and 21 letters the too-long one.
        typeNickname("ab");
        assertEquals(menu.getString(R.string.error_short_name), ShadowToast.getTextOfLatestToast());
        typeNickname("abcdefghijklmnopqrstu");
        assertEquals(menu.getString(R.string.error_long_name), ShadowToast.getTextOfLatestToast());
        typeNickname("ab cd");
        // A space is refused with the incorrect-character message.
        assertEquals(menu.getString(R.string.error_incorrect_character_password), ShadowToast.getTextOfLatestToast());
        typeNickname(other.uid);
        // Unlike the checks above, the taken-name answer needs the server, so the test waits for
        // it.
        await(() -> menu.getString(R.string.nameExist).equals(ShadowToast.getTextOfLatestToast()));
        String name = unique("nick");
        typeNickname(name);
        await(() -> menu.getString(R.string.accountLoggingIn).equals(ShadowToast.getTextOfLatestToast()));
        // After logging in, no dialog with the loading title may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a wait dialog stays up", d.isShowing() && d.findViewById(R.id.textView_Loading_Title) != null);
        }

        OnlineGameActivity game = t.onlineGame(menu);
        assertEquals(name, game.getIntent().getStringExtra("NAME"));
        // DENSITY must equal the menu's display density exactly (delta 0).
        assertEquals(menu.getResources().getDisplayMetrics().density, game.getIntent().getFloatExtra("DENSITY", 0), 0);
        OnlineTestSupport.clickInDialog(game.getString(R.string.inviteOpponent_RadioButton));
        // The other client asks for the player list, and the new nickname must be in it.
        other.send("{\"classId\":\"*OnlinePlayers*\",\"command\":\"AskInvite\"}");
        assertTrue(other.expect("Player").contains("\"name\":\"" + name + "\""));
    }
}
