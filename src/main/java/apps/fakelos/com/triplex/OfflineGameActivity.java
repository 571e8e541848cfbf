/*
 * Runs one offline game on a three-by-three board, in which each side places three pawns and then
 * slides them along the drawn lines to win with three in a row. onCreate reads the intent extras,
 * prepares ads and text paints, and then, once the inner layout has been measured, builds the
 * players, the board view and the six pawn views. A single touch listener on all pawns and on the
 * layout turns drags into calls to MyControlAndLogic.motionControl. That logic updates the shared
 * cells grid, animates pawns with springs, switches turns and starts the delayed computer move
 * when playing alone. When a line is complete, it blinks the line and offers a replay or an exit.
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

import apps.fakelos.com.triplex.AItriplex2.AIPlayerMinimax;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineGameActivity extends AppCompatActivity {

    /**
     * Static, so player1 and player2 are reassigned on each initPlayers run, including after
     * recreate(). The background view reads them while drawing.
     */
    public static MyPlayer player1;
    public static MyPlayer player2;

    /**
     * Counter used by generateViewId on API levels below 17, where View.generateViewId is not
     * available.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Created inside the layout's post() callback, so it is null until the first layout pass
     * finishes. Back presses and touches before then would reach a null reference.
     */
    private MyControlAndLogic myLogic;
    private MyBackgroundView myBackgroundView;
    /**
     * Holds all six pawns: indices 0–2 are player1's and 3–5 are player2's. onTouch, computerPlay
     * and isAllInBoard all depend on that split.
     */
    private MyPawn myPawnsArray[];
    /**
     * currentPawn indexes myPawnsArray and is shared by touch handling, drawing and move logic.
     * winColor stays unset until a win, after which onDraw uses it to keep the winner's name on
     * screen.
     */
    private int currentPawn, YELLOWColor, REDColor, game, level, color, winColor, displayWidth;
    private float dX = 0, dY = 0; // keep track of cursor movements across the screen coordinates
    private float newTopLeftX = 0, newTopLeftY = 0, prevX = 0, prevY = 0; // t keep track of cursor movements across the screen coordinates
    /**
     * Set once a drag jumps too far in one event; the rest of the gesture is then treated as a
     * release.
     */
    private boolean ignore = false;
    /**
     * True while the computer's delayed move is pending, so touches are refused.
     */
    private boolean blocked = false;
    private String playerName, cpuName, player1Name, player2Name;
    private AdView mAdView = null;
    private Paint drawPaintText = new Paint();
    private Paint strokePaint = new Paint();
    /**
     * lightsOn makes onDraw outline the legal target cells while a pawn is held. exit tells the
     * interstitial's close handler to finish the activity rather than start a new game.
     */
    private boolean lightsOn = false, exit = false;
    private InterstitialAd mInterstitialAd;
    private SpringAnimation  springAnimX;
    private SpringAnimation  springAnimY;

    public OfflineGameActivity() {
    }

    /**
     * Rebuilds springAnimX and springAnimY for the pawn at currentPawn, with final translations x
     * and y relative to the pawn's layout position. (0,0) therefore means its starting spot beside
     * the board. Callers must set currentPawn first and call start() themselves. Stiffness 1500
     * with damping 0.5 gives a quick move with a small overshoot.
     */
    private void createSpringAnim(int x, int y) {
        //set Animation To Pawn
        springAnimX = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationX") {
            @Override
            public float getValue(View pawn) {
                return pawn.getTranslationX();
            }

            @Override
            public void setValue(View pawn, float value) {
                pawn.setTranslationX(value);
            }
        }, x);

        // The spring's rest position must equal the target passed above, or the pawn would settle
        // somewhere else.
        SpringForce springForceX = new SpringForce( x);
        springForceX.setStiffness(1500f);
        springForceX.setDampingRatio(0.5f);
        springAnimX.setSpring(springForceX);

        springAnimY = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationY") {
            @Override
            public float getValue(View pawn) {
                return pawn.getTranslationY();
            }

            @Override
            public void setValue(View pawn, float value) {
                pawn.setTranslationY(value);
            }
        }, y);

        SpringForce springForceY = new SpringForce( y);
        springForceY.setStiffness(1500f);
        springForceY.setDampingRatio(0.5f);
        springAnimY.setSpring(springForceY);
    }

    /**
     * Hands out increasing view ids with a compare-and-set loop, so concurrent callers never get
     * the same value. The loop retries only when another thread changed the counter between get
     * and compareAndSet. Ids stay within 1..0x00FFFFFF.
     */
    private static int generateViewId() {
        for (; ; ) {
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
     * Uses the key both as the preferences file name and as the entry name. Returns an empty
     * string when nothing has been stored yet.
     */
    private String loadStringPreferences(String key) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * apply() writes asynchronously; a read right after this call on the same preferences object
     * sees the new value in memory.
     */
    private void storePreferences(String key, String data) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, data);
        editor.apply();
    }

    /**
     * The first size argument goes to LayoutParams as the width and the second as the height. The
     * margins put the view's top-left corner at posX, posY inside the RelativeLayout. Every added
     * view gets a fresh id, which onTouch uses to tell which pawn was touched.
     */
    private void setView(RelativeLayout rt, View v, int height, int width, int posX, int posY) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, width);
        v.setLayoutParams(params);
        params.leftMargin = posX;
        params.topMargin = posY;
        // View.generateViewId exists only from API 17, so older devices use the local counter.
        if (Build.VERSION.SDK_INT < 17) {
            v.setId(generateViewId());
        } else {
            v.setId(View.generateViewId());
        }
        rt.addView(v);
    }

    /**
     * Creates various objects like players, background view and pawns
     *
     * @param rl is the inner RelativeLayout
     */
    private void initPlayers(final RelativeLayout rl) {
        // Create players, be aware of the order the player's pawn will play in the game
        if (game == 1) {
            // Against the computer, red always moves first. A human who picked yellow makes the
            // computer red and lets it start. This call runs while initPlayers has not finished,
            // but the one-second timer in computerTurn delays computerPlay until the board and
            // pawns created below exist.
            if (color == YELLOWColor) {
                player1 = new MyPlayer(playerName, YELLOWColor);
                player2 = new MyPlayer(cpuName, REDColor);

                player1.setCurrentPlayer(false);
                player2.setCurrentPlayer(true);
                // Computer plays first
                myLogic.computerTurn();
            } else if (color == REDColor) {
                player1 = new MyPlayer(player1Name, REDColor);
                player2 = new MyPlayer(cpuName, YELLOWColor);

                player1.setCurrentPlayer(true);
                player2.setCurrentPlayer(false);
            }
        } else {
            // In two-player mode player1 is red and moves first, and player2 is yellow.
            player1 = new MyPlayer(player1Name, REDColor);
            player1.setCurrentPlayer(true);
            player2 = new MyPlayer(player2Name, YELLOWColor);

            player2.setCurrentPlayer(false);
        } // EndI Players Creation

        // The background view constructor also hands its squares to myLogic.cells, so it must run
        // before any move is made.
        myBackgroundView = new MyBackgroundView(OfflineGameActivity.this, rl);

        setView(rl, myBackgroundView, rl.getWidth(), rl.getHeight(), 0, 0);

        // *** Pawn creating process ****
        myPawnsArray = new MyPawn[6]; // Contains the pawns

        // Create Pawns For Player
        int sumPawn = 0;
        int pawnRadius;
        // Integer division sets pawn size and spacing. With displayWidth 1080, centerOfSquare is
        // 135, pawnRadius is 67 and the first pawn's left edge is 68. The row sits at y 1090, just
        // below the square board area.
        int centerOfSquare = Math.round(displayWidth / 8);
        int myCoordY1 = displayWidth + 10;
        pawnRadius = Math.round(centerOfSquare / 2); // radius of pawn
        int myCoordX1 = centerOfSquare - pawnRadius;
        // Player1's pawns go left to right, one diameter plus 5 px apart (68, 207, 346 for a 1080
        // width), and take slots 0–2 of myPawnsArray.
        for (int i = 0; i <= 2; i++) {
            player1.myPawns[i] = new MyPawn(OfflineGameActivity.this, pawnRadius,
                    player1.drawPaintPawn);
            // The start point is the layout position that spring translations are measured from in
            // makeMove.
            player1.myPawns[i].setStartPoint(new Point(myCoordX1, myCoordY1));
            player1.myPawns[i].setPawnCoordinates(new Point(myCoordX1, myCoordY1));
            myPawnsArray[sumPawn] = player1.myPawns[i];
            setView(rl, player1.myPawns[i], pawnRadius * 2, pawnRadius * 2,
                    myCoordX1, myCoordY1);
            myCoordX1 += ((pawnRadius * 2) + 5);
            sumPawn += 1;
        } // End: Create Pawns For Player One


        // Create Pawns For Computer or Player

        int centerOfSquare2 = Math.round((displayWidth - Math.round(displayWidth / 8)));
        // Player2's row mirrors player1's from the right edge. With width 1080 the centre column
        // is 945 and left edges run 878, 739, 600, filling slots 3–5.
        myCoordY1 = displayWidth + 10;
        int myCoordX2 = centerOfSquare2 - pawnRadius;
        for (int i = 0; i <= 2; i++) {
            player2.myPawns[i] = new MyPawn(OfflineGameActivity.this, pawnRadius,
                    player2.drawPaintPawn);
            player2.myPawns[i].setStartPoint(new Point(myCoordX2, myCoordY1));
            player2.myPawns[i].setPawnCoordinates(new Point(myCoordX2, myCoordY1));
            myPawnsArray[sumPawn] = player2.myPawns[i];
            setView(rl, player2.myPawns[i], pawnRadius * 2, pawnRadius * 2,
                    myCoordX2, myCoordY1);
            myCoordX2 -= ((pawnRadius * 2) + 5);
            sumPawn += 1;
        } // End: Create Pawns For player2
        // ** End: Pawn Creation Process ****
    }

    /**
     * Loads the next interstitial so it can be shown when the player exits or replays.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Missing extras default to 0. displayWidth of 0 would give zero-sized pawns and a zero-sized
     * board.
     */
    public void getIntents() {
        // receiving the extras
        Intent myIntent = getIntent();
        // Against the computer, the colour picks which side the human plays; in every mode it is
        // also the first colour of the name text.
        color = myIntent.getIntExtra("EXTRA_COLORS", 0);
        displayWidth = myIntent.getIntExtra("WIDTH", 0);
        game = myIntent.getIntExtra("STATE", 0);
        level = myIntent.getIntExtra("LEVEL", 0);
    } // End: getIntents

    @Override
    public void onBackPressed() {
        // Back is ignored while a winning line is set, so the blink and the result dialog cannot
        // be skipped.
        if (myLogic.winningLine == -1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.titleExitAlertDialog)
                    .setMessage(R.string.messageExitAlertDialog)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            // When an ad is ready, leaving is delayed until the ad is closed; the
                            // listener sees exit and finishes the activity.
                            if (mInterstitialAd.isLoaded()) {
                                exit = true;
                                mInterstitialAd.show();
                            } else {
                                OfflineGameActivity.super.onBackPressed();
                            }
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // ****Game Initialization ****
        super.onCreate(savedInstanceState);
        // The layout must contain adViewC and InnerLayoutD, which are looked up below.
        setContentView(R.layout.activity_offline_game_spring);

        REDColor = ContextCompat.getColor(this, R.color.oneColor);
        YELLOWColor = ContextCompat.getColor(this, R.color.secondColor);
        cpuName = getString(R.string.computerName);
        playerName = getString(R.string.playerName);
        player1Name = getString(R.string.player1Name);
        player2Name = getString(R.string.player2Name);

        getIntents();
        setupPaintText();

        // Adds
        mAdView = (AdView) findViewById(R.id.adViewC);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // One interstitial object serves both exit and replay. Its close handler tells them apart
        // through exit.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_offlineInterstitial_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Replay path: load a fresh ad for the next round and recreate the activity, which
                // starts a new game from the same intent extras.
                if (exit) {
                    finish();
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    recreate();
                }
            }
        });
        requestNewInterstitial();

        // ****End Game Initialization ****

        final RelativeLayout innerLayout = (RelativeLayout) findViewById(R.id.InnerLayoutD);

        // Posting defers setup until the layout has been measured. initPlayers and the background
        // bitmap need non-zero rl.getWidth() and rl.getHeight().
        innerLayout.post(new Runnable() {
            @Override
            public void run() {
                myLogic = new MyControlAndLogic();
                initPlayers(innerLayout);
                // The same listener serves every pawn and the layout. v tells which view was
                // touched, and touches on the layout match no pawn.
                final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false while blocked or after a win means the view does not
                        // take the gesture, so no further events of it arrive here.
                        if (myLogic.winningLine == -1 && !blocked) {

                            boolean pawnFound = false;  // Do i Pawn Exists in myPawnsArray
                            // The scan leaves currentPawn at the index of the touched pawn. A
                            // touch on the layout itself matches no pawn, so currentPawn ends at 6
                            // and pawnFound stays false.
                            currentPawn = 0;

                            for (MyPawn pawn : myPawnsArray) {
                                if (v.getId() == pawn.getId()) {
                                    pawnFound = true;
                                    break;
                                }
                                currentPawn++;
                            }//END of: for-Loop

                            // A touch is accepted only on a pawn of the player whose turn it is.
                            // While any pawn is still unplaced, only unplaced pawns can be picked
                            // up; once all six are placed, any of the mover's pawns can be picked
                            // up.
                            if (pawnFound && ((currentPawn < 3 && player1.isCurrentPlayer()) || (currentPawn > 2 && player2.isCurrentPlayer())) &&
                                    (myLogic.isAllInBoard() || (!myLogic.isAllInBoard() && !myPawnsArray[currentPawn].isInBoard()))) {

                                // Every accepted event returns true, so the pawn keeps receiving
                                // the move and up events of the same gesture.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        //check box outline
                                        lightsOn = true;
                                        // Makes onDraw outline the cells this pawn may be dropped
                                        // on.
                                        myBackgroundView.postInvalidate();

                                        //drag
                                        v.bringToFront();
                                        ((View) v.getParent()).requestLayout();
                                        ((View) v.getParent()).invalidate();
                                        // Points springAnimX and springAnimY at the touched pawn,
                                        // so later start or cancel calls act on it.
                                        createSpringAnim(0,0);

                                        // It will make the View touched to follow the finger without centering
                                        dX = event.getRawX() - v.getX();
                                        // Example: a finger at raw x 500 on a pawn whose x is 450
                                        // gives dX 50; moving the finger to 600 puts the pawn's
                                        // left edge at 550.
                                        dY = event.getRawY() - v.getY();
                                        // A tap, with no move in between, drops the pawn where it is.
                                        newTopLeftX = v.getX();
                                        newTopLeftY = v.getY();
                                        prevX = event.getRawX();
                                        prevY = event.getRawY();

                                        springAnimX.cancel();
                                        springAnimY.cancel();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // If ignore is already set, control falls through to the
                                        // release code below.
                                        if (!ignore) {
                                            // A step of more than one pawn diameter in any
                                            // direction since the last accepted event makes the
                                            // drag be ignored from here on.
                                            if (Math.abs(event.getRawX() - prevX) <= myPawnsArray[currentPawn].getRadius() * 2 && Math.abs(event.getRawY() - prevY) <= myPawnsArray[currentPawn].getRadius() * 2) {
                                                newTopLeftX = event.getRawX() - dX;
                                                newTopLeftY = event.getRawY() - dY;
                                                prevX = event.getRawX();
                                                prevY = event.getRawY();
                                                myPawnsArray[currentPawn].setX(newTopLeftX);
                                                myPawnsArray[currentPawn].setY(newTopLeftY);
                                            } else {
                                                ignore = true;
                                            }
                                            break;
                                        }
                                        // An ignored drag ends like a release
                                    case MotionEvent.ACTION_UP:
                                        // Clears the target outlines and resets the jump tracking
                                        // before the drop is judged.
                                        lightsOn = false;
                                        myBackgroundView.postInvalidate();
                                        ignore = false;
                                        prevX = 0;
                                        prevY = 0;
                                        // Judges the drop at the last accepted top-left corner,
                                        // not at the finger's final position.
                                        myLogic.motionControl(newTopLeftX, newTopLeftY);
                                        break;
                                    default:
                                        // Other actions, such as cancel, are consumed without
                                        // moving or judging the pawn.
                                        return true;

                                } // End of switch (MotionEvent)
                                return true;
                            }//End of if EXISTS
                            // A touch on something other than a movable pawn is still consumed
                            // while the game runs.
                            return true;
                        }//END of if NOT WINNING_LINE
                        else {
                            return false;
                        }
                    } // End of onTouch Method
                };


                //initialise the event
                for (MyPawn pawn : myPawnsArray) {
                    // Pawns are children of the inner layout, so their listener runs first for
                    // touches on them.
                    pawn.setOnTouchListener(onTouchListener); // Add to all pawns
                }
                // Touches on empty board space also reach the listener; they match no pawn and are
                // consumed without effect while the game runs.
                innerLayout.setOnTouchListener(onTouchListener); // Add to layout to prevent all after win
            }
        });

    } // End: onCreate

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
     * Two paints draw the turn or winner name: strokePaint gives a black 2 px outline and
     * drawPaintText fills it. Text size is displayWidth/15, for example 72 for 1080.
     */
    public void setupPaintText() { // For player's name written
        drawPaintText = new Paint();
        drawPaintText.setColor(color);
        drawPaintText.setAntiAlias(true);
        drawPaintText.setTextSize(Math.round(displayWidth / 15));
        drawPaintText.setTypeface(Typeface.DEFAULT_BOLD);

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(Math.round(displayWidth / 15));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStrokeWidth(2);
    }

    /**
     * Circular pawn view that is 2*radius wide and high. inBoard tells whether it has been placed
     * on the board, and lastPosition holds its current cell as (row, column).
     */
    public class MyPawn extends View {

        private Bitmap bitmap;
        private Canvas canvas;
        private int radius;
        public boolean inBoard = false;
        private Point startPoint;
        private Point pawnCoordinates;
        private Paint drawPaint;
        private Point lastPosition;

        public MyPawn(Context c, int radius, Paint drawPaint) {
            super(c);
            this.drawPaint = drawPaint;
            this.radius = radius;
            // Renders the pawn once into a private bitmap; on-screen drawing still happens in
            // onDraw.
            bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            draw(canvas);
        }

        public Point getLastPosition() {
            return this.lastPosition;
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
            // The circle is inset by 5 px from the view's edge.
            canvas.drawCircle(radius, radius, radius - 5, drawPaint);
        }

        public void setInBoard(boolean inBoard) {
            this.inBoard = inBoard;
        }

        /**
         * x holds the row and y the column, as set in makeMove and read by deleteLastColor,
         * isNeighbor and onDraw.
         */
        public void setLastPosition(Point value) {
            this.lastPosition = value;
        }

        public void setPawnCoordinates(Point pawnCoordinates) {
            this.pawnCoordinates = pawnCoordinates;
        }

        public void setStartPoint(Point startPoint) {
            this.startPoint = startPoint;
        }

    } // End: MyPawn Class

    /**
     * A side of the game. The name is shown on the board, color marks the cells it owns, and
     * myPawns holds its three pawn views, filled in by initPlayers.
     */
    public class MyPlayer {

        public int color;
        public MyPawn myPawns[]; // Player's Holder
        public String name;
        private boolean currentPlayer;
        private Paint drawPaintPawn;
        private int score;

        /**
         * The paint is built from color, so the colour must be known here and must not change
         * later.
         */
        public MyPlayer(String name, int color) {
            myPawns = new MyPawn[3]; // Player's Holder
            drawPaintPawn = new Paint();
            currentPlayer = false;
            this.name = name;
            this.color = color;
            setDrawPaintPawn();
        }

        private void setDrawPaintPawn() { // For Players Pawn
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

    } // End: MyPlayer Class

    /**
     * Logical cell of the board. posX and posY are its centre in pixels and radius its drawn size.
     * empty, playerColor and pawnID describe occupation.
     */
    public class MySquare { //Only Graphic Square, like a Button

        /**
         * empty, playerColor BLACK and pawnID "888" together mean an unoccupied cell. makeMove
         * sets them for a placement, and deleteLastColor or motionControl clears them again.
         */
        public boolean empty;
        /**
         * Adjacent cells along the drawn lines, coded as row*10+column; -1 marks an unused slot.
         * For example 21 is row 2, column 1.
         */
        public int[] neighboard = new int[8];
        public Paint drawPaintSquare;
        public Paint drawPaintEmptySquare;
        public int playerColor;
        /**
         * For an occupied cell, the pawn index and owner colour joined by a space, as built in
         * makeMove.
         */
        public String pawnID;
        public int posX;
        public int posY;
        public int radius;
        public int displayWidth;

        //-----Constructors
        public MySquare(int posX, int posY, int radius, int displayWidth, String pawnID) {
            this.drawPaintSquare = new Paint();
            this.drawPaintEmptySquare = new Paint();
            this.posX = posX;
            this.posY = posY;
            this.radius = radius;
            this.playerColor = Color.BLACK;
            this.empty = true;
            this.displayWidth = displayWidth;
            this.pawnID = pawnID;
            setupPaintSquare();
            setupPaintEmptySquare();
        }

        private void setupPaintEmptySquare() {
            drawPaintEmptySquare = new Paint();
            drawPaintEmptySquare.setStyle(Paint.Style.STROKE);
            drawPaintEmptySquare.setAntiAlias(true);
            drawPaintEmptySquare.setStrokeJoin(Paint.Join.ROUND);
            drawPaintEmptySquare.setStrokeCap(Paint.Cap.ROUND);
            // Outline width is twice displayWidth/100 after integer division, for example 20 px
            // for a width of 1080.
            drawPaintEmptySquare.setStrokeWidth(Math.round(displayWidth / 100) * 2);
        }

        private void setupPaintSquare() {
            drawPaintSquare = new Paint();
            drawPaintSquare.setStyle(Paint.Style.FILL);
            drawPaintSquare.setColor(Color.BLACK);
            drawPaintSquare.setAntiAlias(true);
            drawPaintSquare.setStrokeWidth(10f);
            drawPaintSquare.setStrokeJoin(Paint.Join.ROUND);
            drawPaintSquare.setStrokeCap(Paint.Cap.ROUND);
        }

    } // End: MySquare Class

    /**
     * Full-size view under the pawns. It draws the background, the nine cells, the eight lines,
     * whose turn it is or who won, and the drop targets while a pawn is held.
     */
    private class MyBackgroundView extends View {
        private Paint paint;
        private Bitmap bitmap;
        private Canvas canvas;
        private MyLine myLines[] = new MyLine[8];
        private MySquare squares[][] = new MySquare[3][3];
        private Context context;

        /**
         * Lines must come before squares, because initSquares places cells at line endpoints and
         * midpoints.
         */
        public MyBackgroundView(Context c, RelativeLayout rl) {
            super(c);
            context = c;
            bitmap = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
            initLines();
            initSquares();
            // Shares this grid with the logic, so moves written by MyControlAndLogic show up in
            // the next redraw.
            myLogic.cells = squares;
            canvas = new Canvas(bitmap);
            paint = new Paint();
            draw(canvas);
        } // End: MyBackgroundView constructor

        /**
         * space is displayWidth/7, and the board runs from space to displayWidth-space across and
         * from 1.5*space to displayWidth-space down. With width 1080: space 154, y1 231, x2 and y2
         * 926, middleX 540, middleY 578. Order is three rows, three columns, then the two
         * diagonals, matching winningPatterns.
         */
        public void initLines() {
            int space = Math.round(displayWidth / 7);
            int y1 = (int) Math.round(1.50 * (space));
            int x2 = Math.round(displayWidth - (space));
            int y2 = Math.round(displayWidth - (space));
            int middleX = Math.round((displayWidth - (space * 2)) / 2) + (space);
            int middleY = Math.round((y2 - y1) / 2) + y1;
            myLines[0] = new MyLine(space, y1, x2, y1, displayWidth, space);
            myLines[1] = new MyLine(space, middleY, x2, middleY, displayWidth, space);
            myLines[2] = new MyLine(space, y2, x2, y2, displayWidth, space);
            myLines[3] = new MyLine(space, y1, space, y2, displayWidth, space);
            myLines[4] = new MyLine(middleX, y1, middleX, y2, displayWidth, space);
            myLines[5] = new MyLine(x2, y1, x2, y2, displayWidth, space);
            myLines[6] = new MyLine(space, y1, x2, y2, displayWidth, space);
            myLines[7] = new MyLine(space, y2, x2, y1, displayWidth, space);
        }

        /**
         * Cell centres are the line intersections: rows use the right column line's y1, midpoint
         * y3 and y2, and columns use the top row's x1, x3 and x2. With width 1080 that gives x
         * 154, 540, 926 and y 231, 578, 926, each cell of radius 77.
         */
        public void initSquares() {

            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    squares[i][j] = new MySquare(0, 0, 0, displayWidth, "888");
                }
            }
            int pawnY = myLines[5].y1;
            int squareRadius = Math.round(Math.round(displayWidth / 7) / 2);

            for (int i = 0; i < 3; i++) {
                if (i == 1) {
                    pawnY = myLines[5].y3;
                } else if (i == 2) {
                    pawnY = myLines[5].y2;
                }
                for (int j = 0; j < 3; j++) {
                    int pawnX;
                    if (j == 1) {
                        pawnX = myLines[0].x3;
                    } else if (j == 2) {
                        pawnX = myLines[0].x2;
                    } else {
                        pawnX = myLines[0].x1;
                    }
                    squares[i][j] = new MySquare(pawnX, pawnY, squareRadius, displayWidth, "888");
                }
            }

            // Adjacency follows the drawn lines: the centre connects to all eight cells, each
            // corner to its two edge neighbours and the centre, and each edge midpoint to the two
            // corners beside it.
            squares[0][0].neighboard = new int[]{1, 10, 11, -1, -1, -1, -1, -1};
            squares[0][1].neighboard = new int[]{0, 2, 11, -1, -1, -1, -1, -1};
            squares[0][2].neighboard = new int[]{1, 11, 12, -1, -1, -1, -1, -1};
            squares[1][0].neighboard = new int[]{0, 11, 20, -1, -1, -1, -1, -1};
            squares[1][1].neighboard = new int[]{0, 1, 2, 10, 12, 20, 21, 22};
            squares[1][2].neighboard = new int[]{2, 11, 22, -1, -1, -1, -1, -1};
            squares[2][0].neighboard = new int[]{10, 21, 11, -1, -1, -1, -1, -1};
            squares[2][1].neighboard = new int[]{11, 20, 22, -1, -1, -1, -1, -1};
            squares[2][2].neighboard = new int[]{11, 12, 21, -1, -1, -1, -1, -1};

        } // End: initSquares

        /**
         * Drawing order sets layering: background fill, filled cells, lines, name text, then the
         * drop-target outlines on top.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(ContextCompat.getColor(context, R.color.backgroundColor));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(paint);


            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {
                    canvas.drawCircle(squares[i][j].posX, squares[i][j].posY, squares[i][j].radius,
                            squares[i][j].drawPaintSquare);
                }
            } // End: Squares draw

            for (int i = 0; i <= 7; i++) {
                canvas.drawLine(myLines[i].x1, myLines[i].y1, myLines[i].x2, myLines[i].y2,
                        myLines[i].drawPaintLine);
            } // End: Statik Lines


            // While the game runs, the name of the player whose turn it is is shown. After a win,
            // winColor makes the winner's name stay. Text is centred by subtracting half its
            // measured width and placed halfway down to the first row, for example y 115 for a row
            // at 231.
            if (player1.isCurrentPlayer() && myLogic.winningLine < 0) {
                drawPaintText.setColor(player1.color);
                float textWidth = drawPaintText.measureText(player1.name);
                canvas.drawText(player1.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(player1.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, drawPaintText);
            } else if (player1.color == winColor) {
                drawPaintText.setColor(player1.color);
                float textWidth = drawPaintText.measureText(player1.name);
                canvas.drawText(player1.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(player1.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, drawPaintText);                }

            else if (player2.isCurrentPlayer() && myLogic.winningLine < 0 && player2.name.equals(cpuName)) {
                // The computer side always shows cpuName; cells[0][1] lies in the same row as
                // cells[0][0], so the height matches the other branches.
                drawPaintText.setColor(player2.color);
                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(cpuName, (displayWidth / 2) - textWidth / 2,
                                myLogic.cells[0][1].posY / 2, strokePaint);
                canvas.drawText(cpuName, (displayWidth / 2) - textWidth / 2,
                                myLogic.cells[0][1].posY / 2, drawPaintText);
            } else if (player2.color == winColor && player2.name.equals(cpuName)) {
                drawPaintText.setColor(player2.color);
                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(cpuName, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][1].posY / 2, strokePaint);
                canvas.drawText(cpuName, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][1].posY / 2, drawPaintText);
            }

            else if (player2.isCurrentPlayer() && myLogic.winningLine < 0) {
                drawPaintText.setColor(player2.color);
                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(player2.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(player2.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, drawPaintText);
            } else if (player2.color == winColor) {
                drawPaintText.setColor(player2.color);
                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(player2.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(player2.name, (displayWidth / 2)  - textWidth / 2,
                                myLogic.cells[0][0].posY / 2, drawPaintText);
            }



            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {
                    // During placement, every empty cell is outlined in the mover's colour while a
                    // pawn is held.
                    if (myLogic.cells[i][j].empty && lightsOn && !myLogic.isAllIn) {
                        int color = player1.isCurrentPlayer() ? player1.color : player2.color;
                        myLogic.cells[i][j].drawPaintEmptySquare.setColor(color);
                        canvas.drawCircle(myLogic.cells[i][j].posX, myLogic.cells[i][j].posY, myLogic.cells[i][j].radius,
                                myLogic.cells[i][j].drawPaintEmptySquare);
                    } else if (myLogic.isAllIn && lightsOn) {
                        // Once all pawns are placed, only empty cells adjacent to the held pawn's
                        // current cell are outlined. Neighbour codes decode as in isNeighbor, for
                        // example 12 gives row 1, column 2.
                        Point lp = myPawnsArray[currentPawn].getLastPosition();

                        int color = player1.isCurrentPlayer() ? player1.color : player2.color;
                        myLogic.cells[i][j].drawPaintEmptySquare.setColor(color);
                        myLogic.cells[lp.x][lp.y].drawPaintEmptySquare.setColor(color);
                        for (int x = 0; x < 8; x++) {
                            if (myLogic.cells[lp.x][lp.y].neighboard[x] >= 0) {
                                int z = myLogic.cells[lp.x][lp.y].neighboard[x] / 10;
                                int k = Math.abs((myLogic.cells[lp.x][lp.y].neighboard[x] - (z * 10)));
                                if (myLogic.cells[z][k].empty) {
                                    canvas.drawCircle(myLogic.cells[z][k].posX, myLogic.cells[z][k].posY, myLogic.cells[z][k].radius,
                                            myLogic.cells[z][k].drawPaintEmptySquare);
                                }
                            }
                        }
                    }
                }
            }
        } // End: onDraw

    } // End: MyBackgroundView Class

    /**
     * Board rules and turn flow. cellRow and cellCol carry the chosen target from touchSquare or
     * computerPlay into makeMove.
     */
    private class MyControlAndLogic {
        /**
         * Same array as MyBackgroundView.squares, assigned in its constructor.
         */
        private MySquare[][] cells; //To know which square is empty and which is occupied.
        private int cellCol, cellRow;
        /**
         * Cached result of the last isAllInBoard call; onDraw and motionControl read it without
         * recomputing.
         */
        private boolean isAllIn;

        /**
         * -1 while no line is complete. Otherwise it indexes myLines and winningPatterns. Touch
         * handling, back handling and onDraw all treat -1 as "game still running".
         */
        private int winningLine = -1;
        /**
         * Bit i*3+j stands for cells[i][j]. For example, 0b000000111 covers row 0 and 0b100010001
         * covers (0,0), (1,1) and (2,2). The order must match myLines, because the matched index
         * is reused as myLines[winningLine] in blinkWinningLine.
         */
        private int[] winningPatterns = {
                0b000000111,
                0b000111000,
                0b111000000,
                0b001001001,
                0b010010010,
                0b100100100,
                0b100010001,
                0b001010100
        };

        //-----Constructors
        public MyControlAndLogic() {
            cells = new MySquare[3][3];
            isAllIn = false;
        } // End: MyControlAndLogic's Constructor
        //-----End: Constructors


        private boolean approxEqual(double x, double y, double epsilon) {
            return Math.abs(x - y) < epsilon;
        }

        /**
         * @param row    bord row
         * @param column bord column
         * @return true if square is empty
         */
        private boolean checkRandomEmpty(int row, int column) {
            // Expects row and column in 0..2.
            return cells[row][column].empty;
        }

        /**
         * Cpu algorithm for placing and moving pawns
         */
        private void computerPlay() {
            // The computer's move has three cases: first move on an empty board, a move after its
            // first pawn is placed (minimax), and a random first placement when the human has
            // already played. Each sets currentPawn, cellRow and cellCol, and then makeMove
            // applies them.
            if (isEmptyBoard()) {
                Random random = new Random();
                // nextInt(10) gives 0..9, so 8 of the 10 values choose the centre cell.
                if (random.nextInt(10) < 8) {//80% probability to start finding move from center on empty board
                    currentPawn = 3; //No need for changes they are player2
                    cellRow = 1;
                    cellCol = 1;
                } else {
                    currentPawn = 3; //No need for changes they are player2
                    cellRow = random.nextInt(3);
                    cellCol = random.nextInt(3);
                }
                // Marks the computer's first pawn as placed, which sends later turns to the
                // minimax branch.
                player2.myPawns[0].inBoard = true;

            } else if (player2.myPawns[0].inBoard) {

                // If there is already at least one pawn inside the board cpu tries to find the best move
                // The level defines how many moves ahead the engine checks
                AIPlayerMinimax ai = new AIPlayerMinimax(cells);
                // Levels 1, 2 and 3 search 2, 3 and 4 plies ahead; any other level leaves the
                // search depth unset here.
                if (level == 1) {
                    ai.setDepth(2);
                } else if (level == 2) {
                    ai.setDepth(3);
                } else if (level == 3) {
                    ai.setDepth(4);
                }

                // bestMove holds target row, target column and pawn index, used below as cellRow,
                // cellCol and currentPawn.
                int[] bestMove = ai.move();

                // skip stays true only when all three of the computer's pawns are already placed,
                // which makes this a slide move.
                boolean skip = true;
                for (int i = 0; i < 3; i++) {
                    if (!player2.myPawns[i].inBoard) { //  Pawn was not placed in board yet

                        cellRow = bestMove[0];
                        cellCol = bestMove[1];
                        currentPawn = bestMove[2];

                        player2.myPawns[i].inBoard = true;
                        skip = false;
                        break;
                    }
                }

                if (skip) { // All 3 pawns were placed on the board, get the best move
                    cellRow = bestMove[0];
                    cellCol = bestMove[1];
                    currentPawn = bestMove[2];
                    // Must run before makeMove, while lastPosition still names the cell being
                    // left.
                    deleteLastColor(); // Frees the square the pawn is leaving
                }
            } else { // The cpu's first pawn is not on the board yet, make a random move

                Random random = new Random();

                int randomRow = random.nextInt(3);
                int randomColumn = random.nextInt(3);
                // Redraws until it finds an empty cell. This branch runs before the computer has
                // placed a pawn, so the board still has empty cells.
                while (!checkRandomEmpty(randomRow, randomColumn)) {
                    randomRow = random.nextInt(3);
                    randomColumn = random.nextInt(3);
                }


                currentPawn = 3; //No need for changes they are player2
                cellRow = randomRow;
                cellCol = randomColumn;
                player2.myPawns[0].inBoard = true;
            }

            makeMove();
        }

        /**
         * Add a delay to cpu move
         */
        private void computerTurn() {
            // blocked is set now and cleared only after computerPlay finishes, so the human cannot
            // touch pawns during the one-second pause.
            blocked = true;
            new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    computerPlay();
                    blocked = false;
                }
            }.start();

        } // End: computerTurn



        /**
         * Frees the cell that pawn currentPawn stands on, using its lastPosition.
         */
        private void deleteLastColor() {
            int x = myPawnsArray[currentPawn].getLastPosition().x;
            int y = myPawnsArray[currentPawn].getLastPosition().y;
            cells[x][y].empty = true;
            cells[x][y].playerColor = Color.BLACK;
            cells[x][y].pawnID = "888";
        }

        /**
         * Blinks the winning line, then shows a dialog that offers a new game or exit. winningLine
         * must already be set by hasWon.
         */
        private void blinkWinningLine(final MyPlayer winner) {

            // onDraw uses winColor to keep the winner's name shown.
            winColor = winner.color;


            Locale locale = getResources().getConfiguration().locale;

            //region Effect
            final String[] winMessage = {getString(R.string.messageForWin)};
            // The winning line is drawn three times thicker, for example 30 px for a width of
            // 1080, and reset to displayWidth/100 when blinking ends.
            int width = Math.round(displayWidth / 100) * 3;
            myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(width);

            // Ticks every 250 ms for 2.5 s, about ten ticks, each toggling the line between black
            // and the winner's colour.
            new CountDownTimer(2500, 250) {

                public void onTick(long millisUntilFinished) {

                    // The timer callback posts onto the view, and the colour change runs on the UI
                    // thread before the view is redrawn.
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

                public void onFinish() {

                    myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100));
                    // Resetting to -1 lets onDraw and the back key act as in a running game again
                    // while the dialog is shown.
                    winningLine = -1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflineGameActivity.this);

                    // Greek-locale devices get fixed titles chosen by whether the computer won and
                    // by the game mode; other locales join the winner's name with the win message.
                    if (locale.getCountry().equals("GR") && winner.name.equals("Υπολογιστής")) {
                        builder.setTitle("ΕΧΑΣΕΣ!");
                    } else if (locale.getCountry().equals("GR") && game == 1) {
                        //if greek language
                        builder.setTitle("ΝΙΚΗΣΕΣ!");
                    } else if (locale.getCountry().equals("GR") && game == 2) {
                        //if greek language
                        builder.setTitle("ΝΙΚΗΣΑΝ τα " + winner.name);
                    } else {
                        builder.setTitle(winner.name + " " + winMessage[0]);
                    }

                    builder.setMessage(R.string.messagePlayAgainWindow);
                    // Not cancelable, so the player has to pick replay or exit.
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Counts replays across games in preferences. With stored values 0 and
                            // 1 the counter is just raised and the game restarts; from 2 on, a
                            // loaded ad is shown and the counter reset to 0, and closing the ad
                            // restarts the game. If no ad is loaded, the game restarts and the
                            // counter stays as it is.
                            String value = loadStringPreferences("counterForInterstitial");
                            int v = Integer.parseInt(value);
                            if (v >= 2) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                    storePreferences("counterForInterstitial", "0");
                                } else {
                                    recreate();
                                }
                            } else {
                                v++;
                                value = Integer.toString(v);
                                storePreferences("counterForInterstitial", value);
                                recreate();
                            }

                        }
                    });
                    // As with back, a loaded ad is shown before leaving, and exit tells the close
                    // handler to finish.
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mInterstitialAd.isLoaded()) {
                                exit = true;
                                mInterstitialAd.show();
                            } else {
                                finish();
                            }
                        }
                    });
                    builder.create().show();
                    winMessage[0] = "";
                }
            } //End of Count Down
                    .start(); // end: Win effect

        } // End: blinkWinningLine

        /**
         * Builds a nine-bit mask with bit i*3+j set for each cell owned by player, then tests it
         * against winningPatterns. It leaves winningLine at the index of the first pattern fully
         * covered, or -1 if none is. Example: owning (1,0), (1,1) and (1,2) gives 0b000111000,
         * which matches index 1, the middle horizontal line.
         */
        private boolean hasWon(MyPlayer player) {
            int colorBitmap = 0;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    if (cells[i][j].playerColor == player.color) {
                        colorBitmap |= 1 << i * 3 + j;
                    }
                }
            }

            // winningLine doubles as the loop counter, so on a match it already holds that
            // pattern's index.
            winningLine = 0;
            for (int winningPattern : winningPatterns) {
                if ((colorBitmap & winningPattern) == winningPattern) {
                    return true;
                }
                winningLine++;
            }
            winningLine = -1;
            return false;
        } // End: hasWon


        /**
         * Also updates isAllIn, so calling it in onTouch keeps the field current for onDraw and
         * motionControl during the drag.
         */
        private boolean isAllInBoard() {
            for (int i = 0; i < 6; i++) {
                if (!myPawnsArray[i].inBoard) {
                    isAllIn = false;
                    return false;
                }
            }
            isAllIn = true;
            return true;
        }

        /**
         * This method is for cpu's move.
         *
         * @return true if there is not a pawn on the board
         */
        private boolean isEmptyBoard() {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    if (!cells[i][j].empty) {
                        return false;
                    }

                }
            }
            return true;
        }

        /**
         * Checks whether the target cell (cellRow, cellCol) appears in the neighbour list of the
         * cell pawn currentPawn stands on. Codes decode as z = code/10 for the row and k = code -
         * z*10 for the column; for example 20 gives row 2, column 0.
         */
        private boolean isNeighbor() {
            int z, k, x = myPawnsArray[currentPawn].getLastPosition().x;
            int y = myPawnsArray[currentPawn].getLastPosition().y;

            for (int i = 0; i < 8; i++) {
                if (cells[x][y].neighboard[i] >= 0) {
                    z = cells[x][y].neighboard[i] / 10;
                    k = Math.abs((cells[x][y].neighboard[i] - (z * 10)));
                    if (cellRow == z && cellCol == k) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Puts pawn currentPawn on cell (cellRow, cellCol). It claims the cell for the current
         * player, springs the pawn there, and then either ends the game or passes the turn. The
         * caller must already have freed any cell the pawn is leaving.
         */
        private void makeMove() {
            cells[cellRow][cellCol].empty = false;
            //Finally add Player's color square
            if (player1.isCurrentPlayer()) {
                cells[cellRow][cellCol].playerColor = player1.color;
            } else {
                cells[cellRow][cellCol].playerColor = player2.color;
            }
            // Example: pawn 4 on a cell of colour value C gets pawnID "4 C".
            cells[cellRow][cellCol].pawnID = Integer.toString(currentPawn) + " " + Integer.toString(cells[cellRow][cellCol].playerColor);
            myPawnsArray[currentPawn].setLastPosition(new Point(cellRow, cellCol));
            // Spring targets are translations from the pawn's start point. Subtracting the radius
            // centres the pawn on the cell. Example: cell x 540, start x 600 and radius 67 give
            // translation -127, so the left edge is 473 and the centre 540.
            int newX = cells[cellRow][cellCol].posX - myPawnsArray[currentPawn].getStartPoint().x;
            int newY = cells[cellRow][cellCol].posY - myPawnsArray[currentPawn].getStartPoint().y;
            int sx = newX - player1.myPawns[0].getRadius();
            int sy = newY - player1.myPawns[0].getRadius();
            myPawnsArray[currentPawn].setPawnCoordinates(new Point(sx, sy));
            createSpringAnim(sx, sy);
            springAnimX.start();
            springAnimY.start();

            // The current player's colour was just written into the cell, so only that player can
            // have completed a line with this move.
            if (player1.isCurrentPlayer()) {
                if (!hasWon(player1)) {
                    player1.setCurrentPlayer(false);
                    player2.setCurrentPlayer(true);
                    // In single-player mode a human move is followed by the delayed computer move;
                    // the computer's own move only hands the turn back.
                    if (game == 1) {
                        computerTurn(); // It is computer's turn
                    }
                    myBackgroundView.postInvalidate(); // redraw the screen

                } else {
                    blinkWinningLine(player1); //Player one WINS
                }
            } else if (player2.isCurrentPlayer()) {
                if (!hasWon(player2)) {
                    player1.setCurrentPlayer(true);
                    player2.setCurrentPlayer(false);
                    myBackgroundView.postInvalidate(); // redraw the screen
                } else {
                    blinkWinningLine(player2); //Player two WINS
                }
            }

        } // End: makeMove

        /**
         * x, y is the dropped pawn's top-left corner. Adding the radius gives its centre, which
         * must fall inside an empty cell. A valid placement or an adjacent slide calls makeMove.
         * Any other drop springs the pawn back: an unplaced pawn to its start, a placed pawn to
         * the cell it came from.
         */
        private void motionControl(float x, float y) {
            // touchSquare sets cellRow and cellCol as a side effect, so the empty test reads the
            // cell just found.
            if (touchSquare(Math.round(x) + player1.myPawns[0].getRadius(), Math.round(y) + player1.myPawns[0].getRadius()) && cells[cellRow][cellCol].empty) {
                // A first placement needs only an empty target cell, not adjacency.
                if (!myPawnsArray[currentPawn].inBoard) {
                    myPawnsArray[currentPawn].inBoard = true;
                    if (game == 1 && currentPawn > 2) {
                        player1.myPawns[currentPawn - 3].inBoard = true;
                    } else if (game == 1 && currentPawn <= 2) {
                        player1.myPawns[currentPawn].inBoard = true;
                    }
                    makeMove();

                } //End: inBoard
                else if (isAllIn && isNeighbor()) {
                    // The pawn's old cell is cleared before makeMove overwrites lastPosition with
                    // the new cell.
                    int x2 = myPawnsArray[currentPawn].getLastPosition().x;
                    int y2 = myPawnsArray[currentPawn].getLastPosition().y;
                    cells[x2][y2].empty = true;
                    cells[x2][y2].playerColor = Color.BLACK;
                    cells[x2][y2].pawnID = "888";
                    makeMove();
                } else if (!isAllIn || !isNeighbor()) {
                    //Invalid move
                    createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x, myPawnsArray[currentPawn].getPawnCoordinates().y);
                    // getPawnCoordinates holds the translation set by the last makeMove, so the
                    // pawn springs back to its current cell.
                    springAnimX.start();
                    springAnimY.start();
                }


            } else if (!myPawnsArray[currentPawn].inBoard) {
                //Invalid move
                createSpringAnim(0,0);
                // Translation 0,0 is the pawn's start spot beside the board.
                springAnimX.start();
                springAnimY.start();
            } else {
                //Invalid move
                createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x, myPawnsArray[currentPawn].getPawnCoordinates().y);
                springAnimX.start();
                springAnimY.start();
            }

        }  // End: motionControl

        /**
         * Returns true for the first cell whose centre is within one pawn radius on both axes, a
         * square test rather than a circle, and stores that cell in cellRow and cellCol. With a
         * radius of 67 and a cell at (540, 578), a centre anywhere in x 473..607 and y 511..645
         * hits that cell.
         */
        private boolean touchSquare(int touchX, int touchY) {
            boolean clicked = false;
            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {
                    if (((cells[i][j].posX - myPawnsArray[0].getRadius()) <= touchX && touchX <= (cells[i][j].posX + myPawnsArray[0].getRadius())) &&
                            ((cells[i][j].posY - myPawnsArray[0].getRadius()) <= touchY && touchY <= (cells[i][j].posY + myPawnsArray[0].getRadius()))) {
                        clicked = true;
                        cellRow = i;
                        cellCol = j;
                        return clicked;
                    }
                }
            }
            return clicked;
        }

    }

    /**
     * A board line with endpoints (x1,y1)-(x2,y2). x3 and y3 are a midpoint used by initSquares
     * for the middle row and column, and drawPaintLine is changed by blinkWinningLine.
     */
    private class MyLine {
        private int y3;
        private int x3;
        private Paint drawPaintLine;
        private int space, y2, x2, x1, y1, color, displayWidth;

        private MyLine(int x1, int y1, int x2, int y2, int width, int space) {
            drawPaintLine = new Paint();
            this.space = space;
            this.displayWidth = width;
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
            color = Color.BLACK;
            setMiddleP();
            setupPaintLine();
        }

        private void setMiddleP() {
            if (x1 != x2 && y1 == y2) {
                y3 = y1;
                // For a horizontal line starting at space, half the length plus space is its
                // middle x. With width 1080 this gives 386 + 154 = 540.
                x3 = Math.round(Math.abs((x1 - x2) / 2) + space);
            } else if (x1 == x2 && y1 != y2) {
                x3 = x1;
                // For a vertical line starting at 1.5*space, half the length plus that offset is
                // its middle y. With width 1080 this gives 347 + 231 = 578.
                y3 = (int) Math.round(Math.abs((y1 - y2) / 2) + (space * 1.5));
            } else if (x1 != x2 && y1 != y2) {
                int x = Math.max(x1, x2);
                x3 = Math.round(x / 2);
                int y = Math.max(x1, x2);
                y3 = Math.round(y / 2);
            }
        }

        private void setupPaintLine() {
            drawPaintLine = new Paint();
            drawPaintLine.setColor(Color.BLACK);
            drawPaintLine.setAntiAlias(true);
            // Line width is displayWidth/100 after integer division, for example 10 px for a width
            // of 1080.
            drawPaintLine.setStrokeWidth(Math.round(displayWidth/100));
            drawPaintLine.setStyle(Paint.Style.STROKE);
            drawPaintLine.setStrokeJoin(Paint.Join.ROUND);
            drawPaintLine.setStrokeCap(Paint.Cap.ROUND);
        }

    }



}
