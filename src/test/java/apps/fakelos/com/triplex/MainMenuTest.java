/*
 * Builds the main menu and compares the labels of its visible buttons, in view-tree order, with
 * the expected list.
 */
package apps.fakelos.com.triplex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void menuOpensWithItsButtons() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        List<String> labels = new ArrayList<>();
        collectButtons(menu.findViewById(android.R.id.content), labels);
        assertEquals(Arrays.asList("Player vs Computer", "Player vs Player", "Game type", "Online",
                "Scores", "Settings", "Share", "Rate", "About"), labels);
    }

    /**
     * Depth-first from the content view: a visible Button adds its text before its children are
     * visited, so the order follows the layout. isShown skips buttons hidden themselves or through
     * an ancestor.
     */
    private static void collectButtons(View view, List<String> labels) {
        if (view instanceof Button && view.isShown()) labels.add(((Button) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectButtons(((ViewGroup) view).getChildAt(i), labels);
        }
    }
}
