/*
 * Checks the main menu's Game type dialog. Each variant button saves its name under the GameType
 * key in the GameType preferences and dismisses the dialog. Player vs Player then starts that
 * variant's activity. The three rounds share one menu, so each choice overwrites the previous one.
 */
package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTypeTest {

    @Test
    public void eachVariantButtonStoresTheGameTypeClosesTheDialogAndTwoPlayersOpensIt() {
        OfflineGameDriver driver = new OfflineGameDriver();
        int[] labels = {R.string.gameTypeClassic, R.string.gameTypeInGame,
                R.string.gameTypeThreeStones};
        String[] stored = {"Classic", "InGame", "ThreeStones"};
        Class<?>[] games = {OfflineGameActivity.class, OfflineInGameActivity.class,
                OfflineThreeStonesGameActivity.class};
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = driver.chooseVariant(labels[i]);
            assertFalse(dialog.isShowing());
            assertEquals(stored[i], driver.menu.getSharedPreferences("GameType", Context.MODE_PRIVATE)
                    .getString("GameType", null));
            // Player vs Player reads the saved type, so the next started intent shows which choice
            // took effect.
            driver.clickMenu(R.string.button_playerVsPlayer);
            Intent started = shadowOf(driver.menu).getNextStartedActivity();
            assertEquals(games[i].getName(), started.getComponent().getClassName());
        }
        driver.close();
    }
}
