/*
 * Turns each PlayerScores2 entry into one leaderboard row of five text views: rank, name, score,
 * wins and losses. Each row's text size is one twentieth of the screen width, computed once in the
 * constructor. The row whose name equals the static ScoreTabHandlerActivity.name is drawn blue and
 * bold italic, and every other row is black and normal. Ranks 1 to 3 get medal background colours,
 * and later rows alternate between colorScore for odd ranks and white for even ones.
 */
package apps.fakelos.com.triplex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import apps.fakelos.com.triplex.MyClasses.PlayerScores2;

import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;

public class ScoreAdapter extends ArrayAdapter<PlayerScores2> {

    private WindowManager mWinMgr;

    private int displayWidth;

    /**
     * Text size shared by every text view in every row, in the default units of setTextSize.
     */
    private int size;

    /**
     * Used only to resolve colour resources; the cast in the constructor fails if the adapter is
     * built from a context that is not an Activity.
     */
    private Activity activity;

    /**
     * The list goes to ArrayAdapter, so getItem and the row count come from it; resource id 0 is
     * never used because getView inflates its own layout.
     */
    public ScoreAdapter(Context context, ArrayList<PlayerScores2> playerScores) {
        super(context, 0, playerScores);

        activity = (Activity) context;

        mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayWidth = mWinMgr.getDefaultDisplay().getWidth();

        // displayWidth/20 is integer division done before Math.round, so a 1080-pixel-wide screen
        // gives 54 and a 1000-pixel one gives 50.
        size = Math.round(displayWidth/20);
    }

    /**
     * Rows are recycled, so every branch below sets colour, typeface, size and background on all
     * five views; leaving one out would let a reused row keep the look of the row it showed
     * before. equals is called on the static ScoreTabHandlerActivity.name, so that name must be
     * non-null when a row is drawn.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gets the data item for this position
        PlayerScores2 playerScore = getItem(position);
        // Checks if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the row's layout params while
            // leaving it to the ListView to add the row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_fragment_item, parent, false);
        }
        // Lookup view for data population
        AutoResizeTextView tv_Rank = (AutoResizeTextView) convertView.findViewById(R.id.textView_Score_Rank);
        AutoResizeTextView tv_Name = (AutoResizeTextView) convertView.findViewById(R.id.textView_Score_Name);
        AutoResizeTextView tv_Score = (AutoResizeTextView) convertView.findViewById(R.id.textView_Score_Score);
        AutoResizeTextView tv_Wins = (AutoResizeTextView) convertView.findViewById(R.id.textView_Score_Wins_Score);
        AutoResizeTextView tv_Losses = (AutoResizeTextView) convertView.findViewById(R.id.textView_Score_Looses_Score);

        // Have personal score as blue / paint blue name
        if (ScoreTabHandlerActivity.name.equals(playerScore.getName())) {

            // Name
            tv_Name.setTextColor(Color.BLUE);
            // A null typeface keeps the view's default font family and applies only the style.
            tv_Name.setTypeface(null, Typeface.BOLD_ITALIC);
            tv_Name.setTextSize(Math.round(size));

            // Rank
            tv_Rank.setTextColor(Color.BLUE);
            tv_Rank.setTypeface(null, Typeface.BOLD_ITALIC);
            tv_Rank.setTextSize(Math.round(size));

            // Score
            tv_Score.setTextColor(Color.BLUE);
            tv_Score.setTypeface(null, Typeface.BOLD_ITALIC);
            tv_Score.setTextSize(Math.round(size));

            // Wins
            tv_Wins.setTextColor(Color.BLUE);
            tv_Wins.setTypeface(null, Typeface.BOLD_ITALIC);
            tv_Wins.setTextSize(Math.round(size));

            // Losses
            tv_Losses.setTextColor(Color.BLUE);
            tv_Losses.setTypeface(null, Typeface.BOLD_ITALIC);
            tv_Losses.setTextSize(Math.round(size));

          } else {

            // Name
            tv_Name.setTextColor(Color.BLACK);
            // NORMAL is set explicitly to undo the bold italic a recycled view may keep from the
            // player's own row.
            tv_Name.setTypeface(null, Typeface.NORMAL);
            tv_Name.setTextSize(Math.round(size));

            // Rank
            tv_Rank.setTextColor(Color.BLACK);
            tv_Rank.setTypeface(null, Typeface.NORMAL);
            tv_Rank.setTextSize(Math.round(size));

            // Score
            tv_Score.setTextColor(Color.BLACK);
            tv_Score.setTypeface(null, Typeface.NORMAL);
            tv_Score.setTextSize(Math.round(size));

            // Wins
            tv_Wins.setTextColor(Color.BLACK);
            tv_Wins.setTypeface(null, Typeface.NORMAL);
            tv_Wins.setTextSize(Math.round(size));

            // Losses
            tv_Losses.setTextColor(Color.BLACK);
            tv_Losses.setTypeface(null, Typeface.NORMAL);
            tv_Losses.setTextSize(Math.round(size));
        }

        // Populate the data into the template view using the data object
        tv_Rank.setText(Integer.toString(playerScore.getRank())+".");
        tv_Name.setText(playerScore.getName());
        // Integers are turned into strings first because an int passed to setText is read as a
        // string resource id.
        tv_Score.setText(Integer.toString(playerScore.getScore()));
        tv_Wins.setText(Integer.toString(playerScore.getWinsScore()));
        tv_Losses.setText(Integer.toString(playerScore.getLossesScore()));

        // Colored first 3 top score
        // first gold, second silver, third bronze
        // Other colored with zebra color
        if (playerScore.getRank() == 1) {
            // The tests run in order, so ranks 1, 2 and 3 take medal colours before the parity
            // test; rank 5 then gets colorScore and rank 4 white.
            tv_Rank.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGold));
            tv_Name.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGold));
            tv_Score.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGold));
            tv_Wins.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGold));
            tv_Losses.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGold));
        } else if (playerScore.getRank() == 2) {
            tv_Rank.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSilver));
            tv_Name.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSilver));
            tv_Score.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSilver));
            tv_Wins.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSilver));
            tv_Losses.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSilver));
        } else if (playerScore.getRank() == 3) {
            tv_Rank.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBronze));
            tv_Name.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBronze));
            tv_Score.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBronze));
            tv_Wins.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBronze));
            tv_Losses.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBronze));

        } else if (playerScore.getRank() % 2 == 1) {
            // In Java a negative odd rank gives -1 here, so such ranks fall through to white.
            tv_Rank.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorScore));
            tv_Name.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorScore));
            tv_Score.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorScore));
            tv_Wins.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorScore));
            tv_Losses.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorScore));
        }
        else {
            // White
            tv_Rank.setBackgroundColor(Color.WHITE);
            // White is set explicitly because a recycled row may still carry a medal or colorScore
            // background.
            tv_Name.setBackgroundColor(Color.WHITE);
            tv_Score.setBackgroundColor(Color.WHITE);
            tv_Wins.setBackgroundColor(Color.WHITE);
            tv_Losses.setBackgroundColor(Color.WHITE);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
