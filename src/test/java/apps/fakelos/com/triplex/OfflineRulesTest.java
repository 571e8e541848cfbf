package apps.fakelos.com.triplex;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the offline games rest on, played by two players in the Classic board. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {

    private final OfflineGameDriver driver = new OfflineGameDriver();

    @After
    public void tearDown() {
        driver.close();
    }

    /** Red places on the three cells, yellow on the first two cells off them; returns the dialog shown, if any. */
    private AlertDialog redPlaces(int... red) {
        int[] yellow = new int[2];
        for (int cell = 0, n = 0; n < 2; cell++) {
            if (cell != red[0] && cell != red[1] && cell != red[2]) yellow[n++] = cell;
        }
        driver.drag(0, red[0]);
        driver.drag(3, yellow[0]);
        driver.drag(1, red[1]);
        driver.drag(4, yellow[1]);
        driver.drag(2, red[2]);
        assertArrayEquals(new int[]{red[0], red[1], red[2], yellow[0], yellow[1], -1}, driver.cells());
        AlertDialog dialog = OfflineGameDriver.playAgainDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void winDetectionRowsColumnsDiagonalsAndNoneForAnIncompleteLine() {
        driver.playTwoPlayers();
        int[][] lines = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
        for (int[] line : lines) {
            AlertDialog dialog = redPlaces(line);
            assertEquals(line[0] + "-" + line[1] + "-" + line[2], "Red wins!", shadowOf(dialog).getTitle().toString());
            OfflineGameDriver.clickYes(dialog);
            driver.findBoard();
        }
        // Two of a row and a third off it: no win, and yellow plays on.
        ShadowAlertDialog.reset();
        assertNull(redPlaces(0, 1, 5));
        driver.drag(5, 8);
        assertEquals(8, driver.cellOf(5));
    }

    @Test
    public void neighbourMovesAlongTheBoardsLinesAreAllowedOthersRefused() {
        driver.playTwoPlayers();
        // Red 0, 5, 7 and yellow 1, 6, 8; 2, 3 and 4 are free.
        int[][] placements = {{0, 0}, {3, 1}, {1, 5}, {4, 6}, {2, 7}, {5, 8}};
        for (int[] move : placements) driver.drag(move[0], move[1]);
        int[][] refused = {{2, 3}, {1, 3}, {0, 1}};  // diagonal off the centre, too far, taken
        for (int[] move : refused) {
            driver.drag(move[0], move[1]);
            assertArrayEquals(new int[]{0, 5, 7, 1, 6, 8}, driver.cells());
        }
        // Along a diagonal through the centre, along a column, and back out of the centre.
        int[][] allowed = {{0, 4}, {4, 3}, {1, 2}, {3, 0}, {0, 5}};
        for (int[] move : allowed) {
            driver.drag(move[0], move[1]);
            assertEquals(move[1], driver.cellOf(move[0]));
        }
        // Yellow's drag 8 > 6 is refused; a tap on its pawn on 3, next to 6, then leaves it there.
        driver.drag(5, 6);
        driver.tap(4);
        assertArrayEquals(new int[]{5, 2, 7, 0, 3, 8}, driver.cells());
    }
}
