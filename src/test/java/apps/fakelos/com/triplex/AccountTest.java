/*
 * Exercises the settings dialog's account actions under Robolectric. The tests choose a radio
 * button in settings, answer the account picker the menu starts, then rename or delete through the
 * dialogs that follow. setUp gives each test a fresh OnlineTestSupport and its menu, and tearDown
 * closes it. The helpers chain as signInRegistered, then accountItem, then typing a nickname.
 * Results are read from the latest toast, the latest dialog and FirebaseAuth's current user,
 * polling with await where the answer arrives asynchronously.
 */
package apps.fakelos.com.triplex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;

import apps.fakelos.com.triplex.OnlineTestSupport.Opponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static apps.fakelos.com.triplex.OnlineTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu job 10: account settings, against the sign-in and game server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Built fresh for every test, so no connection or registered name carries over; close() in
     * tearDown ends it.
     */
    private OnlineTestSupport t;
    private MainMenuActivity menu;

    @Before
    public void setUp() throws Exception {
        t = new OnlineTestSupport();
        menu = t.menu();
    }

    @After
    public void tearDown() throws Exception {
        t.close();
    }

    @Test
    public void changeAccountSignsOutAndSignsInAgain() {
        // With nobody signed in, this setting starts the account picker, which pickAccount then
        // answers.
        chooseSetting(R.id.randomOpponent_RadioButton);
        pickAccount("acctA", "Alice");
        assertEquals("acctA", FirebaseAuth.getInstance().getCurrentUser().getUid());

        // Choosing the same setting while signed in first signs out, as the null user shows, and
        // starts the picker again for a second account.
        chooseSetting(R.id.randomOpponent_RadioButton);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        pickAccount("acctB", "Bob");
        assertEquals("Bob", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void renameRefusesATakenNameAndTakesAFreeOne() throws Exception {
        // Registers renTaken first, so that the rename below collides with a name already known.
        t.opponent("renTaken");
        signInRegistered("renUser");
        accountItem(0);
        OnlineTestSupport.typeNickname("renTaken");
        // The refusal arrives asynchronously, so await polls for the nameExist toast; the name
        // dialog then reopens with the refused name still typed in.
        await(() -> menu.getString(R.string.nameExist).equals(ShadowToast.getTextOfLatestToast()));
        EditText reopened = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextName_OtherScore);
        assertEquals("renTaken", reopened.getText().toString());
        // A refused rename leaves the FirebaseAuth display name as it was.
        assertEquals("renUser", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        OnlineTestSupport.typeNickname("renFree");
        await(() -> menu.getString(R.string.accountRenamed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("renFree", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void renameRefusesShortLongAndBadNamesBeforeAsking() throws Exception {
        signInRegistered("renRules");
        accountItem(0);
        // Each pair is a name and its expected toast: 2 characters is too short, 21 is too long,
        // and "!" is not an accepted character.
        String[][] cases = {{"ab", menu.getString(R.string.error_short_name)},
                {"abcdefghijklmnopqrstu", menu.getString(R.string.error_long_name)},
                {"abc!", menu.getString(R.string.error_incorrect_character_password)}};
        for (String[] c : cases) {
            OnlineTestSupport.typeNickname(c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // No await here: the name is judged on the device at once, and the dialog stays open
            // for another try.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void deleteRemovesTheAccountAndSignsOut() throws Exception {
        signInRegistered("delUser");
        accountItem(1);
        // The positive button confirms the delete prompt that item 1 opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> menu.getString(R.string.accountDeleted).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        Opponent other = t.opponent("delOther");                   // the stand-in no longer knows delUser
        // A LOGIN built with the same fields as ConnectMessages, for the deleted id, gets
        // NOT_REGISTERED back.
        other.send("{\"command\":\"LOGIN\",\"type\":\"person\",\"id\":\"delUser\",\"name\":\"delUser\"}");
        other.expect("NOT_REGISTERED");

        // With no user left, Online falls back to the account picker.
        OnlineTestSupport.click(menu.getWindow().getDecorView(), menu.getString(R.string.button_multiplayer));
        assertEquals(GoogleSignInApi.ACTION_PICK_ACCOUNT, shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void currentAccountConnectsFirstWhenTheMenuStartedOffline() throws Exception {
        // The account is registered while connected; t.close() then drops that connection before
        // an offline menu is built.
        signInRegistered("offUser");
        t.close();
        WebsocketService.webSocket = null;                          // a launch without network makes no socket
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed only while the second menu is set up, so it launches offline. It
        // is restored right after, so the account item can connect later.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainMenuActivity> offline = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = offline.get();
        shadowOf(cm).setActiveNetworkInfo(network);

        accountItem(0);
        // The name field appears only once the account item has connected and opened the rename
        // dialog.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editTextName_OtherScore) != null);
        // This menu was built here rather than by t, so the test tears it down itself.
        offline.pause().stop().destroy();
    }

    /** A player the stand-in knows (name = uid), signed in on this device through settings. */
    private void signInRegistered(String uid) throws Exception {
        // Opening and at once closing an opponent with this uid is enough to make the name known
        // before signing in.
        t.opponent(uid).close();
        chooseSetting(R.id.randomOpponent_RadioButton);
        pickAccount(uid, uid);
    }

    /** Settings, "current account", then the item (0 rename, 1 delete) of the account dialog. */
    private void accountItem(int item) throws Exception {
        chooseSetting(R.id.inviteOpponent_RadioButton);
        // await because the account dialog is not necessarily showing yet when chooseSetting
        // returns.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Settings, then the radio button with this id in its dialog. */
    private void chooseSetting(int radioId) {
        OnlineTestSupport.click(menu.getWindow().getDecorView(), menu.getString(R.string.button_settings));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(radioId).performClick();
        // Runs the work the click posted to the main looper, such as starting the picker.
        shadowOf(getMainLooper()).idle();
    }

    /** The account picker the menu started answers with this account. */
    private void pickAccount(String token, String name) {
        // Consumes the intent the menu started, checking that it is the picker, and answers that
        // same intent.
        Intent picker = shadowOf(menu).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_PICK_ACCOUNT, picker.getAction());
        // The token becomes the signed-in uid (acctA in the first test), and the display name
        // becomes the account's name.
        Intent data = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, token)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, token + "@x").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name);
        // Delivers the result to the menu, then idles so that sign-in finishes before the caller
        // asserts.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, data);
        shadowOf(getMainLooper()).idle();
    }
}
