/*
 * Runs an offline game on a 3x3 board where each side drags its three pawns along the drawn lines
 * to a free neighbouring cell, until one side lines up its pawns off its own starting row.
 * onCreate reads the launch extras and sets up ads. Once the layout has its size, it creates
 * MyControlAndLogic and lets initPlayers build the players, the board view and six pawn views that
 * share one touch listener. On release, motionControl checks the target and calls makeMove, which
 * animates the pawn, tests for a win and passes the turn. In game 1 computerTurn plays player2
 * after a pause, and winningLine stays -1 while play goes on.
 */
package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.animation.FloatPropertyCompat;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import apps.fakelos.com.triplex.AItriplexInGame.AIPlayerMinimax;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineInGameActivity extends AppCompatActivity {
    /**
     * Colour values resolved from resources in onCreate. initPlayers decides a side by comparing
     * the chosen colour with these, so they must be set before initPlayers runs.
     */
    public static int REDColor;
    public static int YELLOWColor;
    public static String cpuName;
    /**
     * Both players are static and are built again on every onCreate, including after recreate().
     * computerPlay reads player2 through the class name to pick its search depth.
     */
    public static MyPlayer player2;
    public static MyPlayer player1;
    /**
     * Counter behind generateViewId. It starts at 1 so no generated id is 0.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Offset from the finger's raw screen position to the dragged pawn's top-left corner. It is
     * fixed at ACTION_DOWN so the pawn keeps its place under the finger instead of jumping.
     */
    private float dX = 0;
    private float dY = 0;
    /**
     * Top-left of the dragged pawn in its parent's coordinates. motionControl turns it into a
     * centre on release.
     */
    private float newTopLeftX = 0;
    private float newTopLeftY = 0;
    /**
     * Last raw touch position accepted during a drag, used to spot a jump larger than the pawn's
     * diameter. It is reset to 0 on release.
     */
    private float prevX = 0;
    private float prevY = 0;
    /**
     * Index into myPawnsArray of the pawn being moved: 0–2 belong to player1 and 3–5 to player2.
     * The touch handler, onDraw, the spring helpers and the computer's move all read this one
     * field, so it must be set before any of them run.
     */
    private int currentPawn;
    /**
     * Set when a move event jumps too far. The following move event then falls through to the
     * release code.
     */
    private boolean ignore = false;
    /**
     * True while the computer's delayed move is pending, so touches are not acted on.
     */
    private boolean blocked = false;
    private MyBackgroundView myBackgroundView;
    private int displayWidth;
    private MyPawn[] myPawnsArray;
    private String player1Name;
    private String player2Name;
    private String playerName;
    private int color;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView = null;
    private Paint drawPaintText = new Paint();
    private Paint strokePaint = new Paint();
    /**
     * True between ACTION_DOWN and release. While it is set, onDraw outlines the empty cells the
     * touched pawn may move to.
     */
    private boolean lightsOn = false;
    private SpringAnimation springAnimX;
    private SpringAnimation springAnimY;
    /**
     * Colour of the winner, set by blinkWinningLine. onDraw uses it to keep showing the winner's
     * name after winningLine is reset to -1.
     */
    private int winColor;
    /**
     * Set just before an interstitial is shown on a path meant to leave the screen. onAdClosed
     * then finishes the activity instead of restarting it.
     */
    private boolean exit = false;
    /**
     * 1 means one human against the computer (cpuName, computerTurn), and any other value means
     * two humans. level picks the computer's search depth.
     */
    private int game;
    private int level;
    private MyControlAndLogic myLogic;


    /**
     * Builds, without starting, one spring per axis that drives the current pawn's translationX
     * and translationY toward (x, y), which are offsets from the pawn's laid-out position.
     * Stiffness 1500 with damping ratio 0.5 gives a short, bouncy settle. It always targets
     * myPawnsArray[currentPawn], so currentPawn must point at the pawn to animate before this is
     * called, and callers start both springs themselves.
     */
    private void createSpringAnim(int x, int y) {
        springAnimX = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationX") {
            @Override
            public float getValue(View view) {
                return view.getTranslationX();
            }

            @Override
            public void setValue(View view, float value) {
                view.setTranslationX(value);
            }
        }, x);

        SpringForce forcex = new SpringForce(x);
        forcex.setStiffness(1500);
        forcex.setDampingRatio(0.5f);

        springAnimX.setSpring(forcex);

        springAnimY = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationY") {
            @Override
            public float getValue(View view) {
                return view.getTranslationY();
            }

            @Override
            public void setValue(View view, float value) {
                view.setTranslationY(value);
            }
        }, y);

        SpringForce forcey = new SpringForce(y);
        forcey.setStiffness(1500);
        forcey.setDampingRatio(0.5f);

        springAnimY.setSpring(forcey);

    }

    /**
     * Places one pawn on its starting cell. findPawn maps the pixel centre to cellRow/cellCol, the
     * cell is marked taken with the player's colour and a pawnID of index and colour, and the view
     * is laid out with its top-left at centre minus radius. startPoint, lastPosition (row, col)
     * and pawnCoordinates (0, 0) are the three values that makeMove and motionControl build every
     * later position on.
     */
    private void createStartPawn(RelativeLayout relativeLayout, MyPlayer player, int pawnXcoordinate, int pawnYcoordinate, int pawnRadius, int whichPawn, int currentPawn) {
        myLogic.findPawn(pawnXcoordinate, pawnYcoordinate);
        myLogic.cells[myLogic.cellRow][myLogic.cellCol].empty = false;
        myLogic.cells[myLogic.cellRow][myLogic.cellCol].playerColor = player.color;
        myLogic.cells[myLogic.cellRow][myLogic.cellCol].pawnID = Integer.toString(currentPawn) + " " + Integer.toString(player.color);
        // From here on the coordinates are the view's top-left rather than its centre, because the
        // layout margins place the corner.
        pawnXcoordinate = pawnXcoordinate - pawnRadius;
        pawnYcoordinate = pawnYcoordinate - pawnRadius;

        player.myPawns[whichPawn] = new MyPawn(this, pawnRadius, player.drawPaintPawn);
        player.myPawns[whichPawn].setStartPoint(new Point(pawnXcoordinate, pawnYcoordinate));
        player.myPawns[whichPawn].setPawnCoordinates(new Point(pawnXcoordinate, pawnYcoordinate));
        player.myPawns[whichPawn].inBoard = true;

        // The same MyPawn object is referenced from the player's own array and from the flat array
        // indexed by currentPawn.
        myPawnsArray[currentPawn] = player.myPawns[whichPawn];
        myPawnsArray[currentPawn].inBoard = true;

        myPawnsArray[currentPawn].setLastPosition(new Point(myLogic.cellRow, myLogic.cellCol));
        // Overwrites the value set above. pawnCoordinates is a translation, and zero keeps the
        // pawn where setView puts it.
        myPawnsArray[currentPawn].setPawnCoordinates(new Point(0, 0));

        setView(relativeLayout, player.myPawns[whichPawn], pawnRadius * 2, pawnRadius * 2, pawnXcoordinate, pawnYcoordinate);


    }

    /**
     * Generate a value suitable for use in
     * {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    private static int generateViewId() {

        // Compare-and-set loop: it reads the counter, computes the successor, and retries if
        // another thread changed it in between, so each caller gets a distinct value. It returns
        // the value before the increment. Past 0x00FFFFFF the stored value wraps: a read of
        // 0x00FFFFFF returns that value and stores 1.
        for (; ; ) {
            // Before The SDK Version #17 There Was No Simple/Native Way To Get Unique Generated Id Of A View.
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    /**
     * Creates the two players, then the board view, then the six pawns inside the given layout. In
     * game 1 the colour from the intent decides who opens: choosing yellow makes the computer play
     * red and move first through computerTurn, while choosing red lets the human start. In other
     * games red player1 starts. player1's pawns take the top row (myLines[0]) and player2's take
     * the bottom row (myLines[2]), the same rows isAtStartPosition checks.
     */
    private void initPlayers(RelativeLayout relativeLayout) {

        if (game == 1) {

            if (color == YELLOWColor) {
                // Player 1 is a human, who selected yellow. So since we have 1vs1 with CPU we have to set that too.
                player1 = new MyPlayer(playerName, YELLOWColor);
                player2 = new MyPlayer(cpuName, REDColor);

                player1.setCurrentPlayer(false);
                player2.setCurrentPlayer(true);

                // computerPlay runs only when the one-second timer fires, after this method has
                // built the board and pawns that it reads.
                myLogic.computerTurn();
            } else if (color == REDColor) {

                player1 = new MyPlayer(player1Name, REDColor);
                player2 = new MyPlayer(cpuName, YELLOWColor);

                player1.setCurrentPlayer(true);
                player2.setCurrentPlayer(false);
            }
        } else {
            player1 = new MyPlayer(player1Name, REDColor);
            player1.setCurrentPlayer(true);

            player2 = new MyPlayer(player2Name, YELLOWColor);
            player2.setCurrentPlayer(false);
        }


        // Must follow player creation and come before the pawns, because the constructor hands its
        // squares to myLogic.cells, which createStartPawn fills in.
        myBackgroundView = new MyBackgroundView(this, relativeLayout);
        setView(relativeLayout, myBackgroundView, relativeLayout.getWidth(), relativeLayout.getHeight(), 0, 0);

        myPawnsArray = new MyPawn[6];

        int pawnXcoordinate = myBackgroundView.myLines[0].x1;
        int pawnYcoordinate = myBackgroundView.myLines[0].y1;
        // Integer division comes first. With displayWidth 1080, 1080 / 8 = 135 and 135 / 2 = 67,
        // so each pawn is a 134-pixel square view.
        int pawnRadius = Math.round((displayWidth / 8) / 2);

        // Let's make the Pawns. (The parameters include: RelativeLayout type, the player it's "refering to", pawn's x coord, pawn's y coord and it's radius)
        // This relates to player and his/her pawn(s).
        createStartPawn(relativeLayout, player1, pawnXcoordinate, pawnYcoordinate, pawnRadius, 0, 0);

        myPawnsArray[currentPawn].inBoard = true;

        player1.myPawns[0].inBoard = true;

        // Let's make three pawns for each player.
        pawnXcoordinate = myBackgroundView.myLines[0].x3;
        pawnYcoordinate = myBackgroundView.myLines[0].y3;

        createStartPawn(relativeLayout, player1, pawnXcoordinate, pawnYcoordinate, pawnRadius, 1, 1);


        pawnXcoordinate = myBackgroundView.myLines[0].x2;
        pawnYcoordinate = myBackgroundView.myLines[0].y2;

        createStartPawn(relativeLayout, player1, pawnXcoordinate, pawnYcoordinate, pawnRadius, 2, 2);

        pawnXcoordinate = myBackgroundView.myLines[2].x1;
        pawnYcoordinate = myBackgroundView.myLines[2].y1;

        // player2's pawns fill myPawnsArray slots 3–5, which is how the touch handler tells the
        // sides apart.
        createStartPawn(relativeLayout, player2, pawnXcoordinate, pawnYcoordinate, pawnRadius, 0, 3);


        pawnXcoordinate = myBackgroundView.myLines[2].x3;
        pawnYcoordinate = myBackgroundView.myLines[2].y3;

        createStartPawn(relativeLayout, player2, pawnXcoordinate, pawnYcoordinate, pawnRadius, 1, 4);


        pawnXcoordinate = myBackgroundView.myLines[2].x2;
        pawnYcoordinate = myBackgroundView.myLines[2].y2;

        createStartPawn(relativeLayout, player2, pawnXcoordinate, pawnYcoordinate, pawnRadius, 2, 5);
    }


    // Basic Load / Store For Strings In Shared Preferences.
    private String loadStringPreferences(String keyString) {
        // Each key gets its own preferences file of the same name, holding that one string. A
        // missing key reads as the empty string.
        SharedPreferences sharedPreferences = getSharedPreferences(keyString, Context.MODE_PRIVATE);
        return sharedPreferences.getString(keyString, "");
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Adds a view to the layout at a fixed size, places its top-left with left and top margins,
     * and gives it a fresh id. The touch handler finds the touched pawn by comparing ids, so each
     * pawn needs a distinct one.
     */
    private void setView(RelativeLayout relativeLayout, View view, int width, int height, int startMarginLeft, int startMarginTop) {
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(width, height);
        view.setLayoutParams(viewParams);
        viewParams.leftMargin = startMarginLeft;
        viewParams.topMargin = startMarginTop;

        // Set An ID On The View So We Can Find It Easier Later.
        if (Build.VERSION.SDK_INT < 17) {
            view.setId(generateViewId());
        } else {
            view.setId(View.generateViewId());
        }

        relativeLayout.addView(view);
    }


    // Basic store in Shared Preferences.
    private void storePreferences(String keyString, String prefer) {
        SharedPreferences sharedPreferences = getSharedPreferences(keyString, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyString, prefer);
        // apply writes to disk in the background; later reads of the same preferences in this
        // process see the new value at once.
        editor.apply();
    }

    /**
     * Reads the launch extras, and any missing extra becomes 0. displayWidth must be set before
     * setupPaintText and every size computed from it.
     */
    public void getIntents() {
        Intent intent = getIntent();

        color = intent.getIntExtra("EXTRA_COLORS", 0);
        displayWidth = intent.getIntExtra("WIDTH", 0);

        game = intent.getIntExtra("STATE", 0);

        level = intent.getIntExtra("LEVEL", 0);

    }

    // WARNING: ON SCREEN BACK BUTTON LISTENER.
    @Override
    public void onBackPressed() {

        // winningLine is -1 except while a win is being shown, so back does nothing during the
        // blinking line.
        if (myLogic.winningLine == -1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.titleExitAlertDialog)
                    .setMessage(R.string.messageExitAlertDialog)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            // With an ad ready, exit makes onAdClosed finish the activity once the
                            // ad is dismissed. Otherwise the default back action closes it now.
                            if (mInterstitialAd.isLoaded()) {
                                exit = true;
                                mInterstitialAd.show();
                            } else {
                                OfflineInGameActivity.super.onBackPressed();
                            }
                        }
                    }).create().show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_game_spring);

        // Set before getIntents and initPlayers, which compare the chosen colour with these.
        REDColor = ContextCompat.getColor(this, R.color.oneColor);
        YELLOWColor = ContextCompat.getColor(this, R.color.secondColor);

        cpuName = getString(R.string.computerName);
        playerName = getString(R.string.playerName);

        player1Name = getString(R.string.player1Name);
        player2Name = getString(R.string.player2Name);

        getIntents();
        // Must come after getIntents, because the text size and colour use displayWidth and color.
        setupPaintText();

        mAdView = findViewById(R.id.adViewC);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Initialize The Interstitial ad.
        mInterstitialAd = new InterstitialAd(this);
        // Insert the 'ad unit id'.
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_offlineInterstitial_id));
        // Ad listener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // 'Load' Interstitial ad again , So we can show full screen ads later.

                if (exit) {
                    // exit is set by confirming the back-press dialog or declining to play again,
                    // so those paths end the activity after the ad. Any other ad close reloads an
                    // ad and restarts the game.
                    finish();
                }   else {

                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    recreate();
                }
            }
        });
        requestNewInterstitial();

        final RelativeLayout innerLayout = findViewById(R.id.InnerLayoutD);

        // Deferred until the layout has been laid out. By then its width and height, used for the
        // board bitmap and the background size, are no longer zero.
        innerLayout.post(new Runnable() {
            @Override
            public void run() {

                // Created first, because the background view's constructor stores its squares in
                // myLogic.cells.
                myLogic = new MyControlAndLogic();

                // Let's call it!
                initPlayers(innerLayout);

                //The onTouchListener.
                View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        // Touches count only while no win is shown and the computer is not about
                        // to move. Otherwise false lets the event pass on.
                        if (myLogic.winningLine == -1 && !blocked) {
                            currentPawn = 0;
                            boolean pawnFound = false;

                            /* The for each loop below identifies if our player touches his pawn and if he can play
                            or it's his opponent's turn .*/
                            for (View anyPawn : myPawnsArray) {
                                // If the touched view is the layout, no id matches. currentPawn
                                // then ends at 6 and pawnFound stays false, so the event is
                                // consumed without effect.
                                if (view.getId() == anyPawn.getId()) {
                                    pawnFound = true;
                                    break;
                                }

                                currentPawn++;
                            }

                            if (pawnFound) {

                                // Slots 0–2 respond only on player1's turn, and slots 3–5 only on
                                // player2's.
                                if ((currentPawn < 3 && player1.isCurrentPlayer()) || (currentPawn > 2 && player2.isCurrentPlayer())) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            // currentPawn is set above before this redraw, which
                                            // lets onDraw outline the moves for the right pawn.
                                            lightsOn = true;
                                            myBackgroundView.postInvalidate();
                                            // Brought to the front so the dragged pawn draws above
                                            // the other pawns and the board.
                                            view.bringToFront();
                                            ((View) view.getParent()).requestLayout();
                                            ((View) view.getParent()).invalidate();

                                            createSpringAnim(0, 0);

                                            // Example: a finger at raw x 500 over a pawn whose x
                                            // is 440 gives dX 60, and a later finger x of 620 puts
                                            // the pawn's x at 560.
                                            dX = event.getRawX() - view.getX();
                                            dY = event.getRawY() - view.getY();
                                            // A tap, with no move in between, drops the pawn where it is.
                                            newTopLeftX = view.getX();
                                            newTopLeftY = view.getY();

                                            prevX = event.getRawX();
                                            prevY = event.getRawY();

                                            // Let's 'terminate' each animation and then proceed to create spring animation!
                                            springAnimX.cancel();
                                            springAnimY.cancel();
                                            break;
                                        case MotionEvent.ACTION_MOVE:
                                            // When ignore is set, this block is skipped. With no
                                            // break, control runs into ACTION_UP, which drops the
                                            // pawn at its last accepted position and clears
                                            // ignore.
                                            if (!ignore) {

                                                // Ignore the rest of the drag after a jump larger than the pawn's diameter.
                                                if (Math.abs(event.getRawX() - prevX) <= ((2 * myPawnsArray[currentPawn].getRadius()))
                                                        && (Math.abs(event.getRawY() - prevY) <= (2 * myPawnsArray[currentPawn].getRadius()))) {
                                                    newTopLeftX = event.getRawX() - dX; // Top left poin of view.
                                                    newTopLeftY = event.getRawY() - dY;

                                                    prevX = event.getRawX();
                                                    prevY = event.getRawY();

                                                    // setX changes the view's translation, the same
                                                    // property the springs animate, so a later spring
                                                    // starts from where the finger left the pawn.
                                                    myPawnsArray[currentPawn].setX(newTopLeftX);
                                                    myPawnsArray[currentPawn].setY(newTopLeftY);

                                                }   else {
                                                    ignore = true;
                                                }
                                                break;
                                            }
                                        case MotionEvent.ACTION_UP:
                                            lightsOn = false;
                                            myBackgroundView.postInvalidate();
                                            ignore = false;
                                            prevX = 0;
                                            prevY = 0;
                                            // newTopLeftX, newTopLeftY is the origin of pawn, we need the origin of motion event.
                                            myLogic.motionControl(newTopLeftX, newTopLeftY);
                                            break;
                                    }
                                }
                            }
                        }else{
                            return false;
                        }
                        return true;
                    }

                };

                // Let's set the listener to each View of "myPawnsArray".
                for (MyPawn pawn : myPawnsArray) {
                    pawn.setOnTouchListener(onTouchListener);
                }

                // Let's set the listener to relative Layout.
                innerLayout.setOnTouchListener(onTouchListener);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Text size is displayWidth / 15 in integer arithmetic, e.g. 72 for a width of 1080. onDraw
     * writes each name twice, first with the black stroke paint and then with the filled paint,
     * which gives an outlined label. The fill colour is reset to the shown player's colour on each
     * draw.
     */
    public void setupPaintText() {
        // drawPaint FOR PLAYER NAME LABEL.
        drawPaintText = new Paint();
        drawPaintText.setColor(color);
        drawPaintText.setAntiAlias(true);
        drawPaintText.setTextSize(Math.round(displayWidth / 15));
        drawPaintText.setTypeface(Typeface.DEFAULT_BOLD);

        // strokePaint FOR PLAYER NAME LABEL STROKE EFFECT.
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(Math.round(displayWidth / 15));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStrokeWidth(2);
    }


    // The class that holds a board cell.
    public class MySquare {
        /**
         * A cell counts as free while empty is true, and playerColor BLACK and pawnID "888" go
         * with that state. Each place that frees a cell resets all three values.
         */
        public boolean empty = true;
        // Neighbouring cells encoded as row * 10 + col, -1 for none.
        public int[] neighboard = new int[8];
        public Paint drawPaintSquare = new Paint();
        public Paint drawPaintEmptySquare = new Paint();
        public int playerColor = Color.BLACK;
        /**
         * Pixel centre of the cell on the board view, and also the point that pawns are centred
         * on.
         */
        public int posX;
        public int posY;
        public int radius;
        public int displayWidth;
        /**
         * Set to the moving pawn's index and colour, separated by a space, when a pawn lands here.
         */
        public String pawnID;

        public MySquare(int posX, int posY, int radius, int displayWidth, String pawnID) {
            this.posX = posX;
            this.posY = posY;
            this.radius = radius;
            empty = true;
            this.displayWidth = displayWidth;
            this.pawnID = pawnID;

            setupPaintSquare();
            setupPaintEmptySquare();
        }

        /**
         * Outline paint for the move hints. Its stroke is twice displayWidth / 100, e.g. 20 for a
         * width of 1080, and onDraw sets its colour.
         */
        private void setupPaintEmptySquare() {
            drawPaintEmptySquare = new Paint();

            drawPaintEmptySquare.setStyle(Paint.Style.STROKE);
            drawPaintEmptySquare.setAntiAlias(true);
            drawPaintEmptySquare.setStrokeJoin(Paint.Join.ROUND);
            drawPaintEmptySquare.setStrokeCap(Paint.Cap.ROUND);
            drawPaintEmptySquare.setStrokeWidth(Math.round(displayWidth / 100) * 2);
        }

        /**
         * Fill paint for the black dot drawn at each cell.
         */
        private void setupPaintSquare() {
            drawPaintSquare = new Paint();

            drawPaintSquare.setStyle(Paint.Style.FILL);
            drawPaintSquare.setColor(Color.BLACK);
            drawPaintSquare.setAntiAlias(true);
            drawPaintSquare.setStrokeWidth(10f);
            drawPaintSquare.setStrokeJoin(Paint.Join.ROUND);
            drawPaintSquare.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    /**
     * Full-size view behind the pawns. It draws the board lines, the cell dots, the name of the
     * side to play or of the winner, and the hint outlines. It owns the squares array that myLogic
     * uses as cells, so drawing and game logic read the same cell objects.
     */
    private class MyBackgroundView extends View {
        private Paint paint;
        private Canvas canvas;
        private Bitmap bitmap;
        private MySquare[][] squares = new MySquare[3][3];
        private Context context;
        private MyLine[] myLines = new MyLine[8];

        public MyBackgroundView(Context context, RelativeLayout relativeLayout) {
            super(context);

            this.context = context;

            bitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);

            initLines();
            initSquares();

            // Shares the array itself, so changes the logic makes to cells show up in the next
            // onDraw.
            myLogic.cells = squares;

            canvas = new Canvas(bitmap);

            paint = new Paint();

            // Let's draw it!
            draw(canvas);
        }


        /**
         * Builds the eight board lines: three horizontal, three vertical and two diagonals,
         * indexed so that myLines[i] is the line drawn for winningPatterns[i]. Example with
         * displayWidth 1080: x1 154, y1 231, x2 and y2 926, middle column 540 and middle row 578.
         * The board is square, and its top margin is 1.5 times the side margin.
         */
        public void initLines() {

            int cellX;
            int cellY;
            // Left x coord, also used as the board margin.
            int x1 = Math.round(displayWidth / 7);
            // Top y coord.
            int y1 = (int) Math.round(1.5 * x1);
            // Right x coord.
            int x2 = Math.round(displayWidth - x1);
            // Bottom y coord.
            int y2 = Math.round(displayWidth - x1);
            // Middle x coord.
            cellX = Math.round((x2 - x1) / 2) + x1;
            // Middle y coord.
            cellY = Math.round((y2 - y1) / 2) + y1;

            // Let's make first line!
            myLines[0] = new MyLine(x1, y1, x2, y1, displayWidth, x1);
            // Let's make second line!
            myLines[1] = new MyLine(x1, cellY, x2, cellY, displayWidth, x1);
            // Let's make third line!
            myLines[2] = new MyLine(x1, y2, x2, y2, displayWidth, x1);
            // Let's make forth line!
            myLines[3] = new MyLine(x1, y1, x1, y2, displayWidth, x1);
            // Let's make 5th line! The middle for linking 1st and 3rd lines.
            myLines[4] = new MyLine(cellX, y1, cellX, y2, displayWidth, x1);
            // Let's make 6th line!
            myLines[5] = new MyLine(x2, y1, x2, y2, displayWidth, x1);
            // Let's make 7th line.
            myLines[6] = new MyLine(x1, y1, x2, y2, displayWidth, x1);
            // Let's make 8th line.
            myLines[7] = new MyLine(x1, y2, x2, y1, displayWidth, x1);
        }

        /**
         * Places the nine cells row by row. Their y values come from the right-hand vertical line
         * (y1 top, y3 middle, y2 bottom) and their x values from the top line (x1, x3, x2). The
         * cell radius is half of displayWidth / 7, e.g. 154 / 2 = 77 for a width of 1080.
         */
        public void initSquares() {

            // The definition of the row to be used later...
            int posX;
            int posY;
            int radius;

            // Just A Class Constructor So It Executes A Default Procedure For Initialization.
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    squares[r][c] = new MySquare(0, 0, 0, displayWidth, "888");
                }
            }

            // Now for real...

            // Top row y coord.
            posY = myLines[5].y1;

            //The radius for all squares.
            radius = Math.round(Math.round(displayWidth / 7) / 2);

            for (int i = 0; i < 3; i++) {

                if (i == 1) {
                    posY = myLines[5].y3;
                }   else if (i == 2) {
                    posY = myLines[5].y2;
                }

                for (int j = 0; j < 3; j++) {
                    // Nested "if-else" block to find positionX state.
                    if (j == 1) {
                        posX = myLines[0].x3;
                    }   else if (j == 2) {
                        posX = myLines[0].x2;
                    }   else {
                        posX = myLines[0].x1;
                    }
                    squares[i][j] = new MySquare(posX, posY, radius, displayWidth, "888");
                }
            }

            // Find cells that touch each cell. This is the squares neighbors.
            squares[0][0].neighboard = new int[]{1, 10, 11, -1, -1, -1, -1, -1};

            squares[0][1].neighboard = new int[]{0, 2, 11, -1, -1, -1, -1, -1};

            squares[0][2].neighboard = new int[]{1, 11, 12, -1, -1, -1, -1, -1};

            squares[1][0].neighboard = new int[]{0, 11, 20, -1, -1, -1, -1, -1};

            // The centre is the only cell with eight entries. Corners reach their two edge cells
            // and the centre, and edge cells reach their two corners and the centre, which matches
            // the drawn lines.
            squares[1][1].neighboard = new int[]{0, 1, 2, 10, 12, 20, 21, 22};

            squares[1][2].neighboard = new int[]{2, 11, 22, -1, -1, -1, -1, -1};

            squares[2][0].neighboard = new int[]{10, 21, 11, -1, -1, -1, -1, -1};

            squares[2][1].neighboard = new int[]{11, 20, 22, -1, -1, -1, -1, -1};

            squares[2][2].neighboard = new int[]{11, 12, 21, -1, -1, -1, -1, -1};

        }




        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The background fill is painted on each draw, covering everything drawn before.
            paint.setColor(ContextCompat.getColor(context, R.color.backgroundColor));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(paint);

            for (int r = 0; r <= 2; r++) {
                for (int c = 0; c <= 2; c++) {
                    canvas.drawCircle(squares[r][c].posX, squares[r][c].posY, squares[r][c].radius, squares[r][c].drawPaintSquare);
                }
            }


            for (int i = 0; i <= 7; i++) {
                // The method below works for both vertical and horizontal lines:
                canvas.drawLine(myLines[i].x1, myLines[i].y1, myLines[i].x2, myLines[i].y2, myLines[i].drawPaintLine);

            }

            // Picks one label: the side to play while no win is shown, or the side whose colour
            // matches winColor once the game is over. Branches are tried in order, so a current
            // player1 takes precedence. The label is centred horizontally, halfway between the
            // screen top and the top row of cells, e.g. at y 115 when that row is at 231.
            if (player1.isCurrentPlayer() && myLogic.winningLine < 0) {
                drawPaintText.setColor(player1.color);
                float playerNameWidth = drawPaintText.measureText(player1.name);
                canvas.drawText(player1.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, strokePaint);
                canvas.drawText(player1.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, drawPaintText);
            }else if (player1.color == winColor) {
                drawPaintText.setColor(player1.color);
                float playerNameWidth = drawPaintText.measureText(player1.name);
                canvas.drawText(player1.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, strokePaint);
                canvas.drawText(player1.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, drawPaintText);
            }else if (player2.isCurrentPlayer() && myLogic.winningLine < 0 && player2.name.equals(cpuName)) {
                drawPaintText.setColor(player2.color);
                float playerNameWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(cpuName, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][1].posY) / 2, strokePaint);
                canvas.drawText(cpuName, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][1].posY) / 2, drawPaintText);
            }else if (player2.color == winColor && player2.name.equals(cpuName)) {
                drawPaintText.setColor(player2.color);
                float playerNameWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(cpuName, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][1].posY) / 2, strokePaint);
                canvas.drawText(cpuName, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][1].posY) / 2, drawPaintText);
            }else if (player2.isCurrentPlayer() && myLogic.winningLine < 0) {
                drawPaintText.setColor(player2.color);
                float playerNameWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(player2.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, strokePaint);
                canvas.drawText(player2.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, drawPaintText);
            }else if (player2.color == winColor) {
                drawPaintText.setColor(player2.color);
                float playerNameWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(player2.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, strokePaint);
                canvas.drawText(player2.name, (displayWidth / 2) - ((playerNameWidth) / 2), (myLogic.cells[0][0].posY) / 2, drawPaintText);
            }

            // Highlight the empty neighbours of the touched pawn.
            // But we need the following method call to occur only when a touch down.
            for (int r = 0; r <= 2; r++) {
                for (int c = 0; c <= 2; c++) {
                    if (lightsOn) {
                        // lastPosition holds (row, col), so x is the row and y the column.
                        Point positionPawn = myPawnsArray[currentPawn].getLastPosition();

                        int theColor;

                        if (player1.isCurrentPlayer()) {
                            theColor = player1.color;
                        }   else {
                            theColor = player2.color;
                        }

                        myLogic.cells[r][c].drawPaintEmptySquare.setColor(theColor);
                        myLogic.cells[positionPawn.x][positionPawn.y].drawPaintEmptySquare.setColor(theColor);

                        for (int neighbor = 0; neighbor < 8; neighbor++) {
                            // Entries of -1 mark unused slots. Example: 21 gives rowLook 2 and
                            // colLook 21 - 20 = 1.
                            if (myLogic.cells[positionPawn.x][positionPawn.y].neighboard[neighbor] >= 0) {
                                int rowLook = myLogic.cells[positionPawn.x][positionPawn.y].neighboard[neighbor] / 10;
                                int colLook = Math.abs(myLogic.cells[positionPawn.x][positionPawn.y].neighboard[neighbor] - (rowLook * 10));

                                // Only free neighbours are outlined, in the colour of the side to
                                // play.
                                if (myLogic.cells[rowLook][colLook].empty) {
                                    canvas.drawCircle(myLogic.cells[rowLook][colLook].posX, myLogic.cells[rowLook][colLook].posY,
                                            myLogic.cells[rowLook][colLook].radius, myLogic.cells[rowLook][colLook].drawPaintEmptySquare);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A board line from (x1, y1) to (x2, y2), with a middle point (x3, y3) that initSquares and
     * initPlayers use as a cell centre. space is the board margin; it is added back because the
     * half-length is measured from the line's start.
     */
    private class MyLine {
        private Paint drawPaintLine = new Paint();
        private int x1;
        private int x2;
        private int x3;
        private int y1;
        private int y2;
        private int y3;
        private int color;
        private int displayWidth;
        private int space;

        private MyLine(int x1, int y1, int x2, int y2, int displayWidth, int space) {
            this.space = space;
            this.displayWidth = displayWidth;
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
            color = Color.BLACK;

            setMiddleP();
            setupPaintLine();
        }

        private void setMiddleP() {
            if (x1 != x2 && y1 == y2) { // Horizontal lines are drawn by this structure.
                y3 = y1;
                // Example: x1 154 and x2 926 give |-772 / 2| + 154 = 540.
                x3 = Math.round((Math.abs((x1 - x2) / 2) + space));
            }   else if (x1 == x2 && y1 != y2) { // Vertical lines are drawn by this structure.

                x3 = x1;
                // Example: y1 231 and y2 926 give |-695 / 2| = 347 in integer division. Adding 154
                // × 1.5 = 231 gives 578; the 1.5 matches the top margin y1 = 1.5 × x1.
                y3 = (int) Math.round((Math.abs((y1 - y2) / 2) + space * 1.5));

            }   else if (x1 != x2 && y1 != y2) { // Diagonial lines are drawn here.
                x3 = Math.round(Math.max(x1, x2) / 2);
                y3 = Math.round(Math.max(x1, x2) / 2);
            }
        }

        private void setupPaintLine() {
            drawPaintLine = new Paint();

            drawPaintLine.setColor(Color.BLACK);
            drawPaintLine.setAntiAlias(true);
            // Stroke is displayWidth / 100, e.g. 10 for a width of 1080. blinkWinningLine triples
            // it for the winning line and later sets it back.
            drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100));
            drawPaintLine.setStyle(Paint.Style.STROKE);
            drawPaintLine.setStrokeJoin(Paint.Join.ROUND);
            drawPaintLine.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public class MyPlayer {
        public String name;
        public int color;
        /**
         * Filled by createStartPawn with the same pawn objects that myPawnsArray holds.
         */
        public MyPawn[] myPawns = new MyPawn[3];
        private int score;
        /**
         * One fill paint in the player's colour, shared by that player's three pawns.
         */
        private Paint drawPaintPawn = new Paint();
        /**
         * initPlayers sets this flag on one player and clears it on the other. makeMove flips both
         * flags together after a move that does not win.
         */
        private boolean currentPlayer = false;

        public MyPlayer(String name, int color) {
            this.name = name;
            this.color = color;

            setDrawPaintPawn();
        }

        private void setDrawPaintPawn() {
            drawPaintPawn = new Paint();

            drawPaintPawn.setStyle(Paint.Style.FILL);
            drawPaintPawn.setColor(color);
            drawPaintPawn.setAntiAlias(true);
            drawPaintPawn.setStrokeWidth(5f);
            drawPaintPawn.setStrokeJoin(Paint.Join.ROUND);
            drawPaintPawn.setStrokeCap(Paint.Cap.ROUND);
        }

        public boolean isCurrentPlayer() {
            return currentPlayer;
        }

        public void setCurrentPlayer(boolean currentPlayer) {
            this.currentPlayer = currentPlayer;
        }
    }

    // The class defining the pawns.
    public class MyPawn extends View {
        private Paint drawPaint;
        private int radius;
        /**
         * Translation from startPoint at which the pawn rests. A rejected drop springs back to it.
         */
        private Point pawnCoordinates;
        /**
         * Layout top-left of the view, fixed at creation. makeMove measures each target from it.
         */
        private Point startPoint;
        /**
         * Cell the pawn occupies, stored as (row, col) in x and y rather than as pixels.
         */
        private Point lastPosition;
        private Bitmap bitmap;
        private Canvas canvas;
        public boolean inBoard = false;

        public MyPawn(Context context, int radius, Paint drawPaint) {

            super(context);

            this.drawPaint = drawPaint;
            this.radius = radius;

            bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(bitmap);

            draw(canvas); // Let's draw the pawn!
        }

        public Point getLastPosition() {
            return lastPosition;
        }

        public Point getPawnCoordinates() {
            return pawnCoordinates;
        }

        public int getRadius() {
            return radius;
        }

        public Point getStartPoint() {
            return startPoint;
        }

        public boolean isInBoard() {
            return inBoard;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Inset by 5 pixels so the circle stays inside the 2r square view.
            canvas.drawCircle(radius, radius, radius - 5, drawPaint);
        }

        public void setInBoard(boolean inBoard) {
            this.inBoard = inBoard;
        }

        public void setLastPosition(Point lastPosition) {
            this.lastPosition = lastPosition;
        }

        public void setPawnCoordinates(Point pawnCoordinates) {
            this.pawnCoordinates = pawnCoordinates;
        }

        public void setStartPoint(Point startPoint) {
            this.startPoint = startPoint;
        }


    }

    /**
     * Game rules and move execution. cellRow and cellCol carry the target cell between methods:
     * findPawn, touchSquare and computerPlay set them, and isNeighbor and makeMove read them. A
     * setter must therefore run right before its readers.
     */
    private class MyControlAndLogic {
        private MySquare[][] cells = new MySquare[3][3];
        private int cellRow;
        private int cellCol;


        /**
         * -1 while the game is on. Otherwise it is the index of the winning pattern, which is also
         * the index of the line in myLines.
         */
        private int winningLine = -1;

        /**
         * Bit masks over the cell bits that hasWon builds, where each cell has bit row*3 + col. 7
         * sets bits 0–2, the top row, and 273 sets bits 0, 4 and 8, the diagonal from the
         * top-left.
         */
        private int[] winningPatterns = new int[]{7, 56, 448, 73, 146, 292, 273, 84};


        public MyControlAndLogic() {

        }


        private boolean approxEqual(double a, double b, double error) {
            return Math.abs(a - b) < error;
        }


        /**
         * Asks AIPlayerMinimax for a move over the current cells and plays it as the current pawn.
         * Depth is 2, 3 or 4 for levels 1–3, plus one when the computer has red; for example,
         * level 2 as red searches depth 4. Other levels leave setDepth uncalled. The result's
         * three entries are the target row, the target column and the index into myPawnsArray of
         * the pawn to move.
         */
        private void computerPlay() {
            /**
             * comp plays minimax
             */

            int depth = 0;

            // The computer playing with the red pawns searches one level deeper.
            if (OfflineInGameActivity.player2.color == REDColor) {
                depth = 1;
            }

            AIPlayerMinimax ai = new AIPlayerMinimax(cells);

            if (level == 1) {
                depth = depth + 2;
                ai.setDepth(depth);
            }   else if (level == 2) {
                depth = depth + 3;
                ai.setDepth(depth);
            }   else if (level == 3) {
                depth = depth + 4;
                ai.setDepth(depth);
            }


            int[] cpuMove = ai.move();


            this.cellRow = cpuMove[0];
            this.cellCol = cpuMove[1];
            // Index of the pawn to move.
            currentPawn = cpuMove[2];

            // Must run before makeMove, which overwrites lastPosition with the target cell; after
            // that the old cell could no longer be found.
            this.deleteLastColor();
            this.makeMove();

        }

        /**
         * blocked stops the touch handler from acting during the one-second wait. It is cleared
         * only after the computer's move has been made.
         */
        private void computerTurn() {

            blocked = true;
            new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {

                    computerPlay();
                    blocked = false;
                }
            }.start();
        }

        /**
         * Frees the cell the current pawn sits on by restoring the three values that mark an empty
         * cell.
         */
        private void deleteLastColor() {
            int lastRow = myPawnsArray[currentPawn].getLastPosition().x;
            int lastCol = myPawnsArray[currentPawn].getLastPosition().y;

            cells[lastRow][lastCol].empty = true;
            cells[lastRow][lastCol].playerColor = Color.BLACK;
            cells[lastRow][lastCol].pawnID = "888";
        }

        /**
         * Shows a win: the winning line is drawn three times thicker and, every 250 ms for 2.5
         * seconds, toggles between black and the winner's colour. When the timer ends, the line
         * width is restored, winningLine goes back to -1, and a non-cancelable dialog asks whether
         * to play again. Yes restarts through recreate, with an interstitial on every third Yes
         * when one is ready; No leaves, showing a loaded ad first.
         */
        private void blinkWinningLine(final MyPlayer winner) {
            winColor = winner.color;
            Locale locale = getResources().getConfiguration().locale;
            // Must be String[] !.
            String[] winMessage = {getString(R.string.messageForWin)};

            // Example: displayWidth 1080 gives 10 × 3 = 30 pixels.
            myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100) * 3);

            new CountDownTimer(2500, 250) {

                @Override
                public void onTick(long l) {
                    myBackgroundView.postDelayed(new Runnable() {

                        private void changeColor() {

                            if (myBackgroundView.myLines[winningLine].drawPaintLine.getColor() == Color.BLACK) {
                                myBackgroundView.myLines[winningLine].drawPaintLine.setColor(winner.color);
                            } else if (myBackgroundView.myLines[winningLine].drawPaintLine.getColor() == winner.color) {
                                myBackgroundView.myLines[winningLine].drawPaintLine.setColor(Color.BLACK);
                            }

                            myBackgroundView.postInvalidate();
                        }

                        @Override
                        public void run() {
                            changeColor();
                        }
                    }, 0);
                }

                @Override
                public void onFinish() {

                    myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100));
                    // After this reset, onDraw falls back to winColor, which is what keeps the
                    // winner's name on screen.
                    winningLine = -1;

                    AlertDialog.Builder dialog = new AlertDialog.Builder(OfflineInGameActivity.this);

                    // In a Greek locale, one of three fixed titles is picked by the winner's name
                    // and the game mode. Any other case uses the winner's name followed by the win
                    // message.
                    if (locale.getCountry().equals("GR") && winner.name.equals("\u03a5\u03c0\u03bf\u03bb\u03bf\u03b3\u03b9\u03c3\u03c4\u03ae\u03c2")) {
                        dialog.setTitle("\u0395\u03a7\u0391\u03a3\u0395\u03a3!");
                    }   else if (locale.getCountry().equals("GR") && game == 1) {
                        dialog.setTitle("\u039d\u0399\u039a\u0397\u03a3\u0395\u03a3!");
                    }   else if (locale.getCountry().equals("GR") && game == 2) {
                        dialog.setTitle("\u039d\u0399\u039a\u0397\u03a3\u0391\u039d \u03c4\u03b1 " + winner.name);
                    }  else {
                        dialog.setTitle(winner.name + " " + winMessage[0]);
                    }
                    dialog.setMessage(R.string.messagePlayAgainWindow);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The counter is kept as a string under counterForInterstitial and
                            // counts Yes presses since the last ad.
                            int interstitialCounter = Integer.parseInt(loadStringPreferences("counterForInterstitial"));

                            if (interstitialCounter >= 2) {
                                // Showing the ad does not restart the game here; onAdClosed, with
                                // exit still false, calls recreate. If no ad is loaded, the
                                // counter keeps its value, so the next Yes tries again.
                                if (mInterstitialAd.isLoaded()) {
                                    //Interstitial ads are supposed to show frequently at regular intervals.
                                    mInterstitialAd.show();
                                    // reset the counter!
                                    storePreferences("counterForInterstitial", "0");


                                }else{
                                    recreate();
                                }

                            }   else {
                                // Example: a stored 1 becomes 2, so the next Yes reaches the ad
                                // branch.
                                interstitialCounter = interstitialCounter + 1;
                                storePreferences("counterForInterstitial", "" + interstitialCounter);
                                recreate();
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            if (mInterstitialAd.isLoaded()) {
                                exit = true;
                                mInterstitialAd.show();
                            }   else {
                                finish();
                            }
                        }

                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                    winMessage[0] = "";

                }
            }.start();

        }

        /**
         * Sets cellRow and cellCol to the cell whose centre equals the given pixel point exactly;
         * with no match they keep their previous values. Exact equality works because start pawns
         * are placed on the same line points the cells were built from.
         */
        private void findPawn(int posX, int posY) {

            for (int rowLook = 0; rowLook < 3; rowLook++) {
                for (int colLook = 0; colLook < 3; colLook++) {

                    if (posX == cells[rowLook][colLook].posX && posY == cells[rowLook][colLook].posY) {

                        cellRow = rowLook;
                        cellCol = colLook;

                        return;
                    }
                }
            }


        }

        /**
         * Builds a 9-bit mask of the cells in the player's colour and tests it against each
         * winning pattern. A player whose three pawns still sit on their own starting row has not
         * won, even though that row matches a pattern.
         */
        private boolean hasWon(MyPlayer player) {

            // One bit per cell occupied by the player, row-major.
            int bitmap = 0;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    if (cells[row][col].playerColor == player.color) {
                        // Example: a player on (1,0), (1,1) and (1,2) sets bits 3, 4 and 5, giving
                        // 56, the middle-row pattern.
                        bitmap |= 1 << (row * 3 + col);
                    }
                }
            }

            if (isAtStartPosition(player)) {
                return false;
            }   else {

                // winningLine counts up while the patterns are tried. On a match it is left at
                // that pattern's index, which blinkWinningLine uses to pick the line to flash. With no
                // match it ends at -1, the value that everything else reads as game in progress.
                winningLine = 0;

                for (int pattern : winningPatterns) {
                    if ((bitmap & pattern) == pattern) return true;
                    winningLine++;
                }
            }

            winningLine = -1;
            return false;
        }

        /**
         * The side is told apart by comparing names with player1's name. player1's home row is 0
         * and player2's is 2, and all three cells of that row must hold the player's colour.
         */
        private boolean isAtStartPosition(MyPlayer player) {
            boolean result = true;

            if (player.name.equals(player1.name)) {

                if (cells[0][0].playerColor != player1.color || cells[0][1].playerColor != player1.color || cells[0][2].playerColor != player1.color) {
                    result = false;
                }
            }   else {

                if (cells[2][0].playerColor != player2.color || cells[2][1].playerColor != player2.color || cells[2][2].playerColor != player2.color) {
                    result = false;
                }
            }

            return result;
        }

        /**
         * True when the target cell chosen by touchSquare appears in the neighbour list of the
         * pawn's current cell. It relies on touchSquare having set cellRow and cellCol just
         * before.
         */
        private boolean isNeighbor() {
            boolean result = false;
            int lastRow = myPawnsArray[currentPawn].getLastPosition().x;
            int lastCol = myPawnsArray[currentPawn].getLastPosition().y;

            for (int position = 0; position < 8; position++) {
                // Check the pawn is really touched a circle.
                if (cells[lastRow][lastCol].neighboard[position] >= 0) {
                    int rowLook = cells[lastRow][lastCol].neighboard[position] / 10;
                    int colLook = Math.abs(cells[lastRow][lastCol].neighboard[position] - (rowLook * 10));
                    /* This "if" statement below works like "equanls method", means that the above coordinates,
                    * determined by empty circles, equals with the coordinates we've got by TouchSQuare method.
                    * If the condition below is true, means that we get the target circle!
                    * */

                    if (cellRow == rowLook && cellCol == colLook) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
        }

        /**
         * Moves the current pawn to (cellRow, cellCol): it marks the cell with the mover's colour,
         * records it as the pawn's lastPosition, and springs the view there. The caller must
         * already have freed the old cell. Unless the mover has won, the turn then passes, and in
         * game 1 a player1 move starts the computer's turn. A win instead starts blinkWinningLine
         * and leaves both turn flags unchanged.
         */
        private void makeMove() {

            cells[cellRow][cellCol].empty = false;

            // Let's set the colors - only two choices... .
            if (player1.isCurrentPlayer()) {
                cells[cellRow][cellCol].playerColor = player1.color;
            }   else {
                cells[cellRow][cellCol].playerColor = player2.color;
            }

            cells[cellRow][cellCol].pawnID = Integer.toString(currentPawn) + " " + Integer.toString(cells[cellRow][cellCol].playerColor);

            // The point below is for the new coordinates. The previous ones are on the 'lastPosition' field.
            myPawnsArray[currentPawn].setLastPosition(new Point(cellRow, cellCol));
            // Translation needed: target centre minus the view's start top-left minus the radius.
            // Example: start top-left (100, 200), radius 50 and target centre (300, 250) give
            // (150, 0). All pawns share one radius, so player1's first pawn supplies it.
            int coordinateX = cells[cellRow][cellCol].posX - myPawnsArray[currentPawn].getStartPoint().x;
            int coordinateY = cells[cellRow][cellCol].posY - myPawnsArray[currentPawn].getStartPoint().y;

            int pawnX = coordinateX - player1.myPawns[0].getRadius();
            int pawnY = coordinateY - player1.myPawns[0].getRadius();

            // Stored so that a later rejected drop of this pawn springs back here.
            myPawnsArray[currentPawn].setPawnCoordinates(new Point(pawnX, pawnY));

            createSpringAnim(pawnX, pawnY);

            springAnimX.start();
            springAnimY.start();

            if (player1.isCurrentPlayer()) {

                if (!hasWon(player1)) {
                    player1.setCurrentPlayer(false);
                    player2.setCurrentPlayer(true);

                    if (game == 1) {
                        computerTurn();
                    }

                    myBackgroundView.postInvalidate();
                }else {
                    blinkWinningLine(player1);
                }
            }   else if (player2.isCurrentPlayer()) {

                if (!hasWon(player2)) {

                    player1.setCurrentPlayer(true);
                    player2.setCurrentPlayer(false);
                    myBackgroundView.postInvalidate();
                }   else {
                    blinkWinningLine(player2);
                }
            }


        }

        /**
         * Handles a release. The pawn's top-left plus the radius gives its centre, and touchSquare
         * maps that centre to a cell. The move is accepted only if that cell is empty and a
         * neighbour of the pawn's current cell; an accepted move frees the old cell and calls
         * makeMove. Any other drop springs the pawn back to its stored pawnCoordinates.
         */
        private void motionControl(float coordinateX, float coordinateY) {
            // Here the coordinateX is the coordinate of top left x of pawns.
            int posX = Math.round(coordinateX) + player1.myPawns[0].getRadius();
            int posY = Math.round(coordinateY) + player1.myPawns[0].getRadius();

            // The && order matters: touchSquare sets cellRow and cellCol, which the empty test
            // then reads.
            if (touchSquare(posX, posY) && cells[cellRow][cellCol].empty) {

                if (isNeighbor()) {
                    // These are the coordinates of the spot that we should empty its related point and color!
                    int rowLook = myPawnsArray[currentPawn].getLastPosition().x;
                    int colLook = myPawnsArray[currentPawn].getLastPosition().y;

                    this.cells[rowLook][colLook].empty = true;
                    this.cells[rowLook][colLook].playerColor = Color.BLACK;
                    this.cells[rowLook][colLook].pawnID = "888";

                    this.makeMove();
                }   else {
                    createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x, myPawnsArray[currentPawn].getPawnCoordinates().y);
                    springAnimX.start();
                    springAnimY.start();
                }

            }   else {
                createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x, myPawnsArray[currentPawn].getPawnCoordinates().y);
                springAnimX.start();
                springAnimY.start();
            }
        }

        /**
         * Finds the first cell whose centre lies within one pawn radius of the point on both axes,
         * which is a square box rather than a circle. Example: radius 67 and a cell at x 540
         * accept x from 473 to 607. cellRow and cellCol are set only on a hit.
         */
        private boolean touchSquare(int posX, int posY) {

            for (int rowLook = 0; rowLook <= 2; rowLook++) {
                for (int colLook = 0; colLook <= 2; colLook++) {
                    // The touch tolerance depends on the pawn's radius.
                    if (((cells[rowLook][colLook].posX - myPawnsArray[0].getRadius()) <= posX && posX <= (cells[rowLook][colLook].posX + myPawnsArray[0].getRadius()))
                            && ((cells[rowLook][colLook].posY - myPawnsArray[0].getRadius()) <= posY && posY <= (cells[rowLook][colLook].posY + myPawnsArray[0].getRadius()))) {
                        this.cellRow = rowLook;
                        this.cellCol = colLook;
                        return true;
                    }
                }
            }

            return false;
        }

    }


}
