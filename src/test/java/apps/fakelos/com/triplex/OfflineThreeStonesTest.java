package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import apps.fakelos.com.triplex.AItriplexThreeStones.AIPlayerMinimax;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineThreeStonesTest {

    private final OfflineGameDriver driver = new OfflineGameDriver();

    @After
    public void tearDown() {
        driver.close();
    }

    private void play(int[][] moves) {
        for (int[] move : moves) {
            driver.drag(move[0], move[1]);
            assertEquals(move[1], driver.cellOf(move[0]));
        }
    }

    @Test
    public void twoPlayersPlaceThenSlideAlongTheLinesAndRedWinsWithAColumn() {
        driver.chooseVariant(R.string.gameTypeThreeStones);
        driver.playTwoPlayers();
        assertEquals(OfflineThreeStonesGameActivity.class, driver.game().getClass());

        driver.game().onBackPressed();
        OfflineGameDriver.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(driver.game().isFinishing());

        // Red 1, 4, 6 and yellow 3, 5, 8.
        play(new int[][]{{0, 1}, {3, 3}, {1, 4}, {4, 5}, {2, 6}, {5, 8}});
        driver.drag(1, 0);
        assertEquals("no diagonal step, even from the centre", 4, driver.cellOf(1));
        driver.tap(0);
        assertEquals("a tap after that drag leaves the pawn on 1, next to 0", 1, driver.cellOf(0));
        driver.drag(2, 7);
        AlertDialog dialog = OfflineGameDriver.playAgainDialog();
        assertEquals("Red wins!", shadowOf(dialog).getTitle().toString());
        OfflineGameDriver.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.game().isFinishing());
    }

    @Test
    public void twoPlayersAPlayerLeftWithoutAMoveEndsInADraw() {
        driver.chooseVariant(R.string.gameTypeThreeStones);
        driver.playTwoPlayers();
        // Red 2, 4, 3 and yellow 5, 7, 8; red's slide 3 > 6 takes yellow's last free cell. Red's
        // diagonal 2, 4, 6 wins nothing here.
        play(new int[][]{{0, 2}, {3, 5}, {1, 4}, {4, 7}, {2, 3}, {5, 8}});
        driver.drag(2, 6);
        assertEquals(driver.game().getString(R.string.gameWasDraw), ShadowToast.getTextOfLatestToast());
        driver.findBoard();
        for (int i = 0; i < 6; i++) assertEquals("a new game", -1, driver.cellOf(i));
    }

    /**
     * Red 2, 3, 7 and yellow 6, 8: yellow places its last pawn as the hard computer searches. In
     * the centre it loses: red slides 2 > 5, yellow can move only the centre pawn, up, and red
     * slides 7 into the centre for the middle row. Only 1 holds.
     */
    @Test
    public void theComputersSearchSeesTheSlidesOfThePawnsItPlaces() throws ReflectiveOperationException {
        driver.chooseVariant(R.string.gameTypeThreeStones);
        driver.playTwoPlayers();
        play(new int[][]{{0, 2}, {3, 6}, {1, 3}, {4, 8}, {2, 7}});
        AIPlayerMinimax ai = new AIPlayerMinimax(driver.<OfflineThreeStonesGameActivity.MySquare[][]>squares());
        ai.setDepth(4);
        int[] move = ai.move();
        assertEquals(1, move[0] * 3 + move[1]);
    }

    /**
     * The human (red) opens on the top middle; the computer's first pawn falls on a random cell.
     * Per that cell, the human's next moves make way for the computer's line: a cell places the
     * next pawn, 10 * from + to slides one.
     */
    private static final int[][] GIVE_WAY = {
            {4, 2, 45}, null, {4, 0, 43}, {2, 4}, {0, 3, 36}, {0, 3}, {2, 4}, {0, 3, 14}, {0, 3}};

    @Test
    public void vsComputerTheComputerAnswersEachMoveAndCompletesItsLine() {
        driver.chooseVariant(R.string.gameTypeThreeStones);
        // Medium: three moves deep, the computer's answers below are forced.
        driver.playVsComputer(R.id.medium_RadioButton, false);
        assertEquals(OfflineThreeStonesGameActivity.class, driver.game().getClass());

        int first = driver.humanThenComputer(-1, 1)[1];
        for (int move : GIVE_WAY[first]) {
            if (move < 9) driver.humanThenComputer(-1, move);
            else driver.humanThenComputer(move / 10, move % 10);
        }
        AlertDialog dialog = OfflineGameDriver.playAgainDialog();
        assertEquals("Computer wins!", shadowOf(dialog).getTitle().toString());
    }
}
