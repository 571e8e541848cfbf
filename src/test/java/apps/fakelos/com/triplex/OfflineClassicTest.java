package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import apps.fakelos.com.triplex.AItriplex2.AIPlayerMinimax;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineClassicTest {

    private final OfflineGameDriver driver = new OfflineGameDriver();

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void twoPlayersPlaceThenMoveToNeighboursAndRedWinsWithARow() {
        // No variant chosen yet: Player vs Player opens Classic.
        driver.playTwoPlayers();
        assertEquals(OfflineGameActivity.class, driver.game().getClass());

        // Back asks before leaving; "no" keeps the game.
        driver.game().onBackPressed();
        OfflineGameDriver.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(driver.game().isFinishing());

        driver.drag(3, 4);
        assertEquals("red moves first", -1, driver.cellOf(3));
        // Red 0, 1, 5 and yellow 3, 4, 6, placed in turn.
        int[][] placements = {{0, 0}, {3, 3}, {1, 1}, {4, 4}, {2, 5}, {5, 6}};
        for (int[] move : placements) {
            driver.drag(move[0], move[1]);
            assertEquals(move[1], driver.cellOf(move[0]));
        }
        driver.drag(2, 7);
        assertEquals("7 is no neighbour of 5: the pawn springs back", 5, driver.cellOf(2));
        driver.drag(3, 7);
        assertEquals("yellow waits for red's move", 3, driver.cellOf(3));

        driver.drag(2, 2);
        assertEquals(2, driver.cellOf(2));
        // The top row blinks between black and red before the dialog.
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            colours.add(driver.topLineColour());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        int red = ContextCompat.getColor(driver.game(), R.color.oneColor);
        assertEquals(new HashSet<>(Arrays.asList(Color.BLACK, red)), colours);
        AlertDialog dialog = OfflineGameDriver.playAgainDialog();
        assertEquals("Red wins!", shadowOf(dialog).getTitle().toString());

        // Yes restarts with every pawn off the board; then Back and yes leave.
        OfflineGameDriver.clickYes(dialog);
        driver.findBoard();
        for (int i = 0; i < 6; i++) assertEquals(-1, driver.cellOf(i));
        driver.game().onBackPressed();
        OfflineGameDriver.clickYes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(driver.game().isFinishing());
    }

    /**
     * Red 0, 5, 7 and yellow 6, 8: yellow places its last pawn as the hard computer searches. In
     * the centre it loses: red slides 0 > 3, yellow can move only the centre pawn, and red slides 7
     * into the centre for the middle row. 1 and 2 hold, and of equal moves the search takes the later.
     */
    @Test
    public void theComputersSearchSeesTheSlidesOfThePawnsItPlaces() throws ReflectiveOperationException {
        driver.playTwoPlayers();
        int[][] placements = {{0, 0}, {3, 6}, {1, 5}, {4, 8}, {2, 7}};
        for (int[] move : placements) driver.drag(move[0], move[1]);
        AIPlayerMinimax ai = new AIPlayerMinimax(driver.<OfflineGameActivity.MySquare[][]>squares());
        ai.setDepth(4);
        int[] move = ai.move();
        assertEquals(2, move[0] * 3 + move[1]);
    }

    /**
     * The human (red) opens in the centre; the computer's first pawn falls on a random cell. The
     * human's next pawn then threatens a line whose only block lines up with that first pawn, and
     * the last one leaves the computer's third cell free: human cells per computer's first cell.
     */
    private static final int[][] GIVE_WAY = {{2, 1}, {6, 3}, {0, 1}, {2, 1}, null, {0, 1}, {0, 1}, {0, 1}, {1, 0}};

    @Test
    public void vsComputerTheComputerAnswersEachMoveAndCompletesItsLine() {
        driver.chooseVariant(R.string.gameTypeClassic);
        driver.playVsComputer(R.id.easy_RadioButton, false);
        assertEquals(OfflineGameActivity.class, driver.game().getClass());

        int first = driver.humanThenComputer(-1, 4)[1];
        driver.humanThenComputer(-1, GIVE_WAY[first][0]);
        driver.humanThenComputer(-1, GIVE_WAY[first][1]);

        AlertDialog dialog = OfflineGameDriver.playAgainDialog();
        assertEquals("Computer wins!", shadowOf(dialog).getTitle().toString());
        OfflineGameDriver.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.game().isFinishing());
    }

    @Test
    public void vsComputerTheComputerOpensWhenTheHumanHoldsYellow() {
        driver.playVsComputer(R.id.easy_RadioButton, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        int first = driver.cellOf(3);
        assertTrue("the computer opens", first >= 0);
        driver.humanThenComputer(-1, (first + 1) % 9);
    }
}
