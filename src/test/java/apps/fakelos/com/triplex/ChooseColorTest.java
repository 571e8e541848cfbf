/*
 * Walks each game variant through Player vs Computer with both pawn colours and checks the intent
 * the colour chooser starts. The variants are none chosen yet, then Classic, InGame and
 * ThreeStones. OfflineGameDriver supplies the menu, the dialogs and the taps on the chooser.
 */
package apps.fakelos.com.triplex;

import android.content.Intent;
import android.support.v4.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChooseColorTest {

    @Test
    public void eachPawnOpensTheChosenVariantWithItsColourTheLevelAndTheScreenWidth() {
        OfflineGameDriver driver = new OfflineGameDriver();
        // No variant chosen yet opens Classic, for the red pawn and the yellow one alike.
        int[] labels = {0, R.string.gameTypeClassic, R.string.gameTypeInGame, R.string.gameTypeThreeStones};
        // Index 0 has no label, so no variant is chosen before its round, and it expects Classic's
        // activity.
        String[] stored = {"", "Classic", "InGame", "ThreeStones"};
        Class<?>[] games = {OfflineGameActivity.class, OfflineGameActivity.class, OfflineInGameActivity.class,
                OfflineThreeStonesGameActivity.class};
        int[] radios = {R.id.easy_RadioButton, R.id.medium_RadioButton, R.id.hard_RadioButton};
        int width = driver.menu.getWindowManager().getDefaultDisplay().getWidth();
        for (int i = 0; i < 4; i++) {
            if (labels[i] != 0) driver.chooseVariant(labels[i]);
            for (boolean yellow : new boolean[]{false, true}) {
                // Levels cycle 1 to 3: rounds 0 to 3 give red 1, 2, 3, 1 and yellow 2, 3, 1, 2, so
                // each colour meets every level.
                int level = (i + (yellow ? 1 : 0)) % 3 + 1;
                ChooseColorActivity chooser = driver.chooseLevel(radios[level - 1]);
                assertEquals(stored[i], chooser.getIntent().getStringExtra("GAME"));
                // Checked in the first round only: a tap at the top centre, between the two pawns,
                // starts nothing.
                if (i == 0 && !yellow) assertNull("between the pawns", OfflineGameDriver.tap(chooser, width / 2f, 10));

                Intent game = OfflineGameDriver.tapColour(chooser, yellow);
                String where = stored[i] + (yellow ? " yellow" : " red");
                assertEquals(where, games[i].getName(), game.getComponent().getClassName());
                int colour = ContextCompat.getColor(chooser, yellow ? R.color.secondColor : R.color.oneColor);
                assertEquals(where, colour, game.getIntExtra("EXTRA_COLORS", 0));
                assertEquals(where, level, game.getIntExtra("LEVEL", 0));
                // STATE is 1 in every case.
                assertEquals(where, 1, game.getIntExtra("STATE", 0));
                // WIDTH carries the display width that the games lay their boards out from.
                assertEquals(where, width, game.getIntExtra("WIDTH", 0));
                // The chooser finishes once it has started the game.
                assertTrue(chooser.isFinishing());
            }
        }
        driver.close();
    }
}
