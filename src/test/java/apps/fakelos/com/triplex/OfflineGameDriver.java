package apps.fakelos.com.triplex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the offline games as a user does: the main menu's buttons and dialogs, a tap on a pawn of
 * the colour chooser, and pawns dragged across the board. Cells are numbered row * 3 + column.
 */
class OfflineGameDriver {

    final ActivityController<MainMenuActivity> menuController =
            Robolectric.buildActivity(MainMenuActivity.class).setup();
    final MainMenuActivity menu = menuController.get();
    ActivityController<? extends Activity> gameController;
    /** Pawns in the order the game makes them: 0-2 player1's (the human's against the computer), 3-5 player2's. */
    List<View> pawns;
    private int[] cellX, cellY;

    Activity game() {
        return gameController.get();
    }

    void clickMenu(int label) {
        OnlineTestSupport.click(menu.findViewById(android.R.id.content), menu.getString(label));
    }

    /** Game type dialog: taps the button of the variant, e.g. R.string.gameTypeInGame. */
    AlertDialog chooseVariant(int label) {
        clickMenu(R.string.button_gameType);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        OnlineTestSupport.click(dialog.getWindow().getDecorView(), menu.getString(label));
        return dialog;
    }

    /** Player vs Computer: the level's radio button, then the colour chooser the menu starts. */
    ChooseColorActivity chooseLevel(int radioId) {
        clickMenu(R.string.button_playerVsComputer);
        ShadowDialog.getLatestDialog().findViewById(radioId).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(ChooseColorActivity.class, intent).setup().get();
    }

    /** Taps the red (false) or yellow (true) pawn and returns the game intent the chooser starts. */
    static Intent tapColour(ChooseColorActivity chooser, boolean yellow) {
        int width = chooser.getWindowManager().getDefaultDisplay().getWidth();
        int height = chooser.getWindowManager().getDefaultDisplay().getHeight();
        int size = width / 14;
        return tap(chooser, width / 2 + (yellow ? 2 : -2) * size, height / 2 - 2 * size);
    }

    /** Taps the colour chooser at a point and returns the activity it starts, if any. */
    static Intent tap(ChooseColorActivity chooser, float x, float y) {
        View view = ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        return shadowOf(chooser).getNextStartedActivity();
    }

    void playVsComputer(int radioId, boolean yellow) {
        open(tapColour(chooseLevel(radioId), yellow));
    }

    void playTwoPlayers() {
        clickMenu(R.string.button_playerVsPlayer);
        open(shadowOf(menu).getNextStartedActivity());
    }

    /** Builds the game the intent names, lets its board be laid out and finds its pawns. */
    void open(Intent intent) {
        try {
            gameController = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        findBoard();
    }

    /** After the game restarts (recreate), finds the new board. */
    void findBoard() {
        shadowOf(getMainLooper()).idle();
        ViewGroup board = game().findViewById(R.id.InnerLayoutD);
        pawns = new ArrayList<>();
        // Child 0 is the board's background; the six pawns follow in creation order.
        for (int i = 1; i <= 6; i++) pawns.add(board.getChildAt(i));
        // The board's geometry as the games draw it from the WIDTH extra.
        int width = game().getIntent().getIntExtra("WIDTH", 0), space = width / 7;
        int top = Math.round(1.5f * space), far = width - space;
        cellX = new int[]{space, (far - space) / 2 + space, far};
        cellY = new int[]{top, (far - top) / 2 + top, far};
    }

    /** The cell under the pawn's centre, or -1 off the board. */
    int cellOf(int pawn) {
        View p = pawns.get(pawn);
        float x = p.getX() + p.getWidth() / 2f, y = p.getY() + p.getHeight() / 2f;
        for (int cell = 0; cell < 9; cell++) {
            if (Math.abs(x - cellX[cell % 3]) < 2 && Math.abs(y - cellY[cell / 3]) < 2) return cell;
        }
        return -1;
    }

    /** The cells of the six pawns. */
    int[] cells() {
        int[] cells = new int[6];
        for (int i = 0; i < 6; i++) cells[i] = cellOf(i);
        return cells;
    }

    /**
     * The human drags a pawn from a cell (-1: the next pawn off the board) to a cell; asserts that
     * the computer answered by moving one of its pawns to a free cell (next to the cell it left,
     * once it slides) and returns that move as {from, to}.
     */
    int[] humanThenComputer(int from, int to) {
        int pawn = 0;
        while (cellOf(pawn) != from) pawn++;
        int[] before = cells();
        drag(pawn, to);
        assertEquals("the human's move is taken", to, cellOf(pawn));
        before[pawn] = to;
        for (int i = 3; i < 6; i++) {
            int[] move = {before[i], cellOf(i)};
            if (move[0] == move[1]) continue;
            for (int cell : before) assertNotEquals("the computer's cell was free", cell, move[1]);
            assertNotEquals(-1, move[1]);
            if (move[0] >= 0) assertTrue(move[0] + " > " + move[1] + " slides to a neighbour",
                    neighbours(move[0], move[1], !(game() instanceof OfflineThreeStonesGameActivity)));
            return move;
        }
        throw new AssertionError("the computer did not move");
    }

    /** Cells joined by a line of the board: along a row or column, or diagonally through the centre (4). */
    static boolean neighbours(int a, int b, boolean diagonals) {
        int rows = Math.abs(a / 3 - b / 3), columns = Math.abs(a % 3 - b % 3);
        if (rows + columns == 1) return true;
        return diagonals && rows == 1 && columns == 1 && (a == 4 || b == 4);
    }

    /** Drags the pawn with a finger to the centre of the cell, lifts it and lets the game answer. */
    void drag(int pawn, int cell) {
        View p = pawns.get(pawn);
        float x = p.getX() + p.getWidth() / 2f, y = p.getY() + p.getHeight() / 2f;
        float toX = cellX[cell % 3], toY = cellY[cell / 3];
        touch(p, MotionEvent.ACTION_DOWN, x, y);
        while (x != toX || y != toY) {
            // Small steps, as a finger moves: the games ignore a jump of more than a pawn's width.
            x += Math.max(-30, Math.min(30, toX - x));
            y += Math.max(-30, Math.min(30, toY - y));
            touch(p, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(p, MotionEvent.ACTION_UP, x, y);
        // Long enough for the spring to settle and for the computer's delayed reply.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The game's cells, which its logic hands to the computer's search. */
    @SuppressWarnings("unchecked")
    <T> T squares() throws ReflectiveOperationException {
        Field logic = game().getClass().getDeclaredField("myLogic");
        logic.setAccessible(true);
        Field cells = logic.getType().getDeclaredField("cells");
        cells.setAccessible(true);
        return (T) cells.get(logic.get(game()));
    }

    /** Touches the pawn and lifts the finger without moving it, as a tap. */
    void tap(int pawn) {
        View p = pawns.get(pawn);
        float x = p.getX() + p.getWidth() / 2f, y = p.getY() + p.getHeight() / 2f;
        touch(p, MotionEvent.ACTION_DOWN, x, y);
        touch(p, MotionEvent.ACTION_UP, x, y);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The colour the board's background draws its top row's line in now. */
    int topLineColour() {
        View background = ((ViewGroup) game().findViewById(R.id.InnerLayoutD)).getChildAt(0);
        Canvas canvas = new Canvas(
                Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888));
        background.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            if (line.startY == cellY[0] && line.stopY == cellY[0]) return line.paint.getColor();
        }
        throw new AssertionError("no top line");
    }

    /** Waits out the winning line's blinking and returns the play-again dialog. */
    static AlertDialog playAgainDialog() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void clickYes(Dialog dialog) {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    void close() {
        if (gameController != null) gameController.pause().stop().destroy();
        menuController.pause().stop().destroy();
    }
}
