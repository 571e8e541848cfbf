package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineInGameTest {

    private final OfflineGameDriver driver = new OfflineGameDriver();

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void twoPlayersMoveFromTheirRowsAndRedWinsWithADiagonal() {
        driver.chooseVariant(R.string.gameTypeInGame);
        driver.playTwoPlayers();
        assertEquals(OfflineInGameActivity.class, driver.game().getClass());
        // Red on the top row, yellow on the bottom row; red's full start row is no win.
        assertArrayEquals(new int[]{0, 1, 2, 6, 7, 8}, driver.cells());

        driver.game().onBackPressed();
        OfflineGameDriver.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(driver.game().isFinishing());

        driver.drag(3, 3);
        assertEquals("red moves first", 6, driver.cellOf(3));
        int[][] moves = {{0, 3}, {3, 4}, {0, 6}, {3, 0}};
        for (int[] move : moves) {
            driver.drag(move[0], move[1]);
            assertEquals(move[1], driver.cellOf(move[0]));
        }
        driver.drag(2, 3);
        assertEquals("3 is no neighbour of 2: the pawn springs back", 2, driver.cellOf(2));
        driver.tap(0);
        assertEquals("a tap after that drag leaves the pawn on 6, next to 3", 6, driver.cellOf(0));

        driver.drag(1, 4);
        AlertDialog dialog = OfflineGameDriver.playAgainDialog();
        assertEquals("Red wins!", shadowOf(dialog).getTitle().toString());
        OfflineGameDriver.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.game().isFinishing());
    }

    @Test
    public void vsComputerTheComputerAnswersEachMoveAndCompletesItsLine() {
        driver.chooseVariant(R.string.gameTypeInGame);
        // Medium: three moves deep, the computer's answers below are forced.
        driver.playVsComputer(R.id.medium_RadioButton, false);
        assertEquals(OfflineInGameActivity.class, driver.game().getClass());

        // The human gives way: into the centre, then to the bottom corner the computer left for
        // the middle row, then down to the bottom middle, leaving the centre to the computer.
        int corner = driver.humanThenComputer(0, 4)[0];
        driver.humanThenComputer(4, corner);
        driver.humanThenComputer(corner, 7);

        AlertDialog dialog = OfflineGameDriver.playAgainDialog();
        assertEquals("Computer wins!", shadowOf(dialog).getTitle().toString());
        assertArrayEquals(new int[]{3, 4, 5}, new int[]{driver.cellOf(3), driver.cellOf(4), driver.cellOf(5)});
    }
}
