package apps.fakelos.com.triplex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * View to choose color
 */
public class ChooseColorView extends View{

    private int state;
    private int level;
    private float density;
    private int x1;
    private int x2;
    private int y1;
    private int y2;
    private Paint drawPaintPawn1;
    private Paint drawPaintPawn2;
    private Paint drawPaintText = new Paint();
    private boolean chooseOk;
    private String text;
    private int displayWidth;
    private int displayHeight;
    private WindowManager mWinMgr;
    /**
     * These hold colour resource ids, not colours. They are resolved with ContextCompat.getColor
     * before painting or sending.
     */
    private int REDColor = R.color.oneColor;
    private int YELLOWColor = R.color.secondColor;
    private Activity activity;
    /**
     * Pawn radius in pixels. It is also half the side of each square touch zone.
     */
    private int Size;
    private String gameType;

    /**
     * Constructor
     * @param context current context
     * @param attrs attributes from the layout
     */
    public ChooseColorView(Context context, AttributeSet attrs) {
        // Order matters here. activity must be set before the pawn paints resolve their colours.
        // getIntents must run before setupPaintText, which multiplies by density. The context must
        // be a ChooseColorActivity, because getIntents casts it.
        super(context, attrs);

        // Set the background color of view
        setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));

        // Finds the activity
        activity = (Activity) context;

        // Set the boolean
        chooseOk=false;

        // Get the intents
        getIntents();

        // Set up paint for draw circle
        setupPaintPawn1();
        setupPaintPawn2();

        // Set up paint for text
        setupPaintText();

        // Get width and height of screen
        getWidthHeightScreen(context);
    }

    /**
     * Region of pawns and starting game
     * @param x x variable
     * @param y y variable
     */
    private void choosePawnAt(float x, float y) {

        // Player choose red color
        // If x > x1-radius && x < x1 + radius
        if ((x >= x1 - Size) && (x < x1 + Size)) {

            // If y > y1-radius && y < y1 + radius
            if ((y >= y1 - Size) && (y < y1 + Size)) {

                // Choose ok
                chooseOk=true;
                // Start game
                // Transition to the activity that views the game board
                // If we play three stones game
                if (gameType.equals("ThreeStones")) {
                    // gameType.equals throws if the GAME extra was absent. Both pawns open the
                    // same activity: any value other than "ThreeStones" and "InGame", such as ""
                    // before a variant is chosen, opens OfflineGameActivity.
                    Intent intent = new Intent(getContext(), OfflineThreeStonesGameActivity.class);
                    // EXTRA_COLORS carries the resolved ARGB value of the chosen pawn, not the
                    // resource id.
                    intent.putExtra("EXTRA_COLORS", ContextCompat.getColor(activity, REDColor));
                    intent.putExtra("WIDTH", displayWidth);
                    intent.putExtra("STATE", state);
                    intent.putExtra("LEVEL", level);
                    // The chooser is finished right after starting the game, so going back from
                    // the game does not return here.
                    getContext().startActivity(intent);
                    ((ChooseColorActivity) getContext()).finish();
                }
                // If 3 in game
                else if (gameType.equals("InGame")) {
                    Intent intent = new Intent(getContext(), OfflineInGameActivity.class);
                    intent.putExtra("EXTRA_COLORS", ContextCompat.getColor(activity, REDColor));
                    intent.putExtra("WIDTH", displayWidth);
                    intent.putExtra("STATE", state);
                    intent.putExtra("LEVEL", level);
                    getContext().startActivity(intent);
                    ((ChooseColorActivity) getContext()).finish();
                }
                else {
                    Intent intent = new Intent(getContext(), OfflineGameActivity.class);
                    intent.putExtra("EXTRA_COLORS", ContextCompat.getColor(activity, REDColor));
                    intent.putExtra("WIDTH", displayWidth);
                    intent.putExtra("STATE", state);
                    intent.putExtra("LEVEL", level);
                    getContext().startActivity(intent);
                    ((ChooseColorActivity) getContext()).finish();
                    }
            }
            else {
                 // A touch inside red's x band but outside its square resets the choice. Yellow is
                 // not tested in that case. The bands never overlap: at width 1080, Size = 77, x1
                 // = 386 and x2 = 694, so red spans x 309 to 462 and yellow spans 617 to 770.
                 chooseOk=false;
            }
        }
        // Player choose yellow color
        // If x > x2-radius && x < x2 + radius
        else if ((x >= x2 - Size) && (x < x2 + Size)) {

            // If y > y2-radius && y < y2 + radius
            if ((y >= y2 - Size) && (y < y2 + Size)) {

                // Choose ok
                chooseOk=true;

                // Start game
                // Transition to the activity that views the game board
                // If we play three stones game
                if (gameType.equals("ThreeStones")) {
                    Intent intent = new Intent(getContext(), OfflineThreeStonesGameActivity.class);
                    intent.putExtra("EXTRA_COLORS", ContextCompat.getColor(activity, YELLOWColor));
                    intent.putExtra("WIDTH", displayWidth);
                    intent.putExtra("STATE", state);
                    intent.putExtra("LEVEL", level);
                    getContext().startActivity(intent);
                    ((ChooseColorActivity) getContext()).finish();
                }
                // If 3 in game
                else if (gameType.equals("InGame")) {
                    Intent intent = new Intent(getContext(), OfflineInGameActivity.class);
                    intent.putExtra("EXTRA_COLORS", ContextCompat.getColor(activity, YELLOWColor));
                    intent.putExtra("WIDTH", displayWidth);
                    intent.putExtra("STATE", state);
                    intent.putExtra("LEVEL", level);
                    getContext().startActivity(intent);
                    ((ChooseColorActivity) getContext()).finish();
                }
                else {
                    Intent intent = new Intent(getContext(), OfflineGameActivity.class);
                    intent.putExtra("EXTRA_COLORS", ContextCompat.getColor(activity, YELLOWColor));
                    intent.putExtra("WIDTH", displayWidth);
                    intent.putExtra("STATE", state);
                    intent.putExtra("LEVEL", level);
                    getContext().startActivity(intent);
                    ((ChooseColorActivity) getContext()).finish();
                }
            }
            else {
                 chooseOk=false;
            }
        }
        // Touch outside of both pawns
        else {
            // Resets the flag that onTouchEvent set before calling this method.
            chooseOk=false;
        }
    }

    /**
     * Set up paint
     * Create a new instance of Paint
     */
    private void setupPaintPawn1() {
        drawPaintPawn1 = new Paint();
        drawPaintPawn1.setColor(ContextCompat.getColor(activity, REDColor));
        drawPaintPawn1.setAntiAlias(true);
        drawPaintPawn1.setStrokeWidth(5f);
        drawPaintPawn1.setStyle(Style.FILL);
        drawPaintPawn1.setStrokeJoin(Join.ROUND);
        drawPaintPawn1.setStrokeCap(Cap.ROUND);
    }

    private void setupPaintPawn2() {
        drawPaintPawn2 = new Paint();
        drawPaintPawn2.setColor(ContextCompat.getColor(activity, YELLOWColor));
        drawPaintPawn2.setAntiAlias(true);
        drawPaintPawn2.setStrokeWidth(5f);
        drawPaintPawn2.setStyle(Style.FILL);
        drawPaintPawn2.setStrokeJoin(Join.ROUND);
        drawPaintPawn2.setStrokeCap(Cap.ROUND);
    }

    /**
     * get intents from level chooser activity
     */
    public void getIntents() {
        // Missing extras default to 0. A DENSITY of 0 makes the initial text size 0.
        Intent intent = ((ChooseColorActivity) getContext()).getIntent();
        state = intent.getIntExtra("STATE", 0);
        level = intent.getIntExtra("LEVEL", 0);
        density = intent.getFloatExtra("DENSITY", 0);
        gameType = intent.getStringExtra("GAME");
    }

    /**
     * Get the current display of the device
     * @param context View context
     */
    public void getWidthHeightScreen(Context context) {
        // Context
        mWinMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // Get the screen of the device
        displayWidth = mWinMgr.getDefaultDisplay().getWidth();
        // Both pawns share one y, 2*Size above the vertical middle. Their centres sit 2*Size left
        // and right of the horizontal middle.
        displayHeight = mWinMgr.getDefaultDisplay().getHeight();

        // Declare the size for board, pawns.
        // The size of user pawn
        int pawnWidth = Math.round(displayWidth/14);

        // Get the Size
        Size = pawnWidth;

        // The x for first pawn (ONE player)
        x1 = Math.round((displayWidth / 2) - (pawnWidth * 2));
        // The y for the first pawn (ONE player)
        y1 = Math.round((displayHeight / 2) - (pawnWidth * 2));

        // The size of user pawn
        pawnWidth = Math.round(displayWidth/14);

        // Get the Size
        Size = pawnWidth;

        // The x for second pawn (SECOND player)
        x2 = Math.round((displayWidth / 2) + (pawnWidth * 2));
        // The y for the second pawn (SECOND player)
        y2 = Math.round((displayHeight / 2) - (pawnWidth * 2));
    }

    /**
     * Overriding onDraw
     * @param canvas  the canvas on which the background will be drawn.
     */
    @Override protected void onDraw(Canvas canvas) {
        // Once a choice is made, nothing is drawn beyond the background.
        super.onDraw(canvas);

        // If the player haven't chosen a color
        if (!chooseOk) {
            //Draw red
            canvas.drawCircle(x1, y1, Size, drawPaintPawn1);
            //Draw yellow
            canvas.drawCircle(x2, y2, Size, drawPaintPawn2);

            // Text
            // Measure height and width of text
            float textX;
            // Get the y for text
            float textY = y1/2;

            // Split the text into lines
            String[] lines = text.split("\n");

            // Divisor of the screen width used for the text size
            double textSize = 15;

            // textY starts at y1/2, computed with integer division, so the text sits above the
            // pawns.
            for (String line : lines) {
                // Measure text
                textX = drawPaintText.measureText(line);
                // The divisor starts at 15 on every draw. Any shrink is stored on the paint, so it
                // carries over to later lines and later draws. For width 1080, a divisor of 16
                // gives Math.round(67.5) = 68 px.
                if (textX >= displayWidth) {
                    // Shrink the text until the line fits the screen
                    while (textX >= displayWidth) {
                        // Reduce the size of letters
                        textSize = textSize + 1;
                        // Re-render the text with the new size
                        drawPaintText.setTextSize(Math.round(displayWidth / textSize));
                        // The loop ends because the size keeps falling and reaches 0 at worst,
                        // which measures 0.
                        textX = drawPaintText.measureText(line);
                    }
                }
                // Draw the text lines
                canvas.drawText(line, (displayWidth / 2) - (textX / 2), textY, drawPaintText);
                // Get new height
                textY += drawPaintText.descent() - drawPaintText.ascent();
            }
        }
    }

    /**
     * choosePawnAt for the pawns and starting the game
     * If user hit a pawn then the game activity will open
     * @param event The touch screen event.
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Get the touch screen x and y variable
        float x = event.getX();
        float y = event.getY();

        // The action for detect if player lifted a finger from the screen
        int action = event.getActionMasked();

        // Determine the type of an action
        switch (action) {
            // Only lifting the finger counts as a choice. The flag is set first, and choosePawnAt
            // clears it again on a miss.
            case MotionEvent.ACTION_UP:
                // Mark the choice as made
                chooseOk=true;
                // Control region of board
                choosePawnAt(x,y);
                break;

            default:
        }
        // Returning true keeps this view receiving the gesture, so ACTION_UP arrives after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Set up paint object for our text.
     * Create an instance of Paint.
     */
    public void setupPaintText() {
        // Get a string from the strings file.
        text = getContext().getString(R.string.text_when_choose_color);
        // Create object of Paint class
        drawPaintText = new Paint();
        // The paint color to draw this text.
        drawPaintText.setColor(Color.BLACK);
        // The width of the stroke in pixels
        drawPaintText.setStrokeWidth(1);
        // The style to shape of the paint
        drawPaintText.setStyle(Style.FILL_AND_STROKE);
        // True if the paint should be anti-aliased.
        drawPaintText.setAntiAlias(true);
        // The style to shape of the paint
        drawPaintText.setStrokeJoin(Join.ROUND);
        // The style to shape of the paint
        drawPaintText.setStrokeCap(Cap.ROUND);
        // The size of the text in pixels.
        drawPaintText.setTextSize(25*density);
    }
}
