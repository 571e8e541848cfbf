/*
 * Builds a fresh MainMenuActivity for each test, taps its Share, Rate and About buttons by label,
 * and checks the intents Robolectric records instead of launching them. For Rate, onlyAnAppFor
 * makes just one URI resolvable and makes other starts fail, so each Rate test decides whether the
 * market link or the web page is the one that gets started.
 */
package apps.fakelos.com.triplex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu jobs 11-13: share, rate (store app or web page) and about. */
@RunWith(RobolectricTestRunner.class)
public class ShareRateAboutTest {

    private static final String STORE_PAGE = "play.google.com/store/apps/details?id=apps.fakelos.com.triplex";
    private ActivityController<MainMenuActivity> controller;
    private MainMenuActivity menu;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the buttons are laid out and clickable before
        // a test taps them.
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();                       // leaves the event bus
    }

    @Test
    public void shareOffersAChooserWithTheTextAndStoreLink() {
        tap("Share");
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // Share wraps the send intent in a chooser, so the ACTION_SEND intent is read from the
        // chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(menu.getString(R.string.shareMessage) + "https://" + STORE_PAGE,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppWhenOneTakesMarketLinks() {
        Uri market = Uri.parse("market://details?id=apps.fakelos.com.triplex");
        // Only the market URI resolves, so the first recorded start must carry it.
        onlyAnAppFor(market);
        tap("Rate");
        assertEquals(market, shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        Uri web = Uri.parse("https://" + STORE_PAGE);
        onlyAnAppFor(web);
        tap("Rate");
        assertEquals(web, shadowOf(menu).getNextStartedActivity().getData());
        // The web page must be the only start recorded; a second one would mean Rate launched more
        // than one activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aboutOpensAboutActivity() {
        tap("About");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so it receives whatever the menu put in it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertTrue(findText(about.findViewById(android.R.id.content), about.getString(R.string.about_text)));
    }

    /** An app that views this uri is installed; starting what nothing resolves fails, as on a device. */
    private void onlyAnAppFor(Uri uri) {
        // With checking on, starting an intent that no registered activity resolves throws instead
        // of being recorded.
        shadowOf(menu.getApplication()).checkActivities(true);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "some.app";
        app.activityInfo.name = "some.app.View";
        // Matches only ACTION_VIEW on this exact uri, so the other Rate link stays unresolved.
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), app);
    }

    private void tap(String label) {
        OnlineTestSupport.click(menu.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; partial matches do not
     * count.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (findText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
