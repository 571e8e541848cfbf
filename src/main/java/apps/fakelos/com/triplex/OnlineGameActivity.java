/*
 * Runs one online match of a three-pawn game on a 3x3 board with diagonals, from lobby through
 * rematch, in a single activity. String events from a websocket service reach onEvent, which hands
 * them to listener on the UI thread. listener drives the lobby dialogs, builds the board through
 * displayBoard once a start message has fixed turn and colors, and passes move, timer and timeout
 * messages to listen. A local drag ends in MyControlAndLogic.motionControl, which snaps the pawn
 * to a cell and calls send; the server's verdicts and the opponent's moves come back through
 * listen and replay through the same motionControl, sharing currentPawn, cellRow/cellCol, time and
 * makeMove.
 */
package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import apps.fakelos.com.triplex.MyClasses.ConnectMessages;
import apps.fakelos.com.triplex.MyClasses.OnlineGameActivityMessages;
import apps.fakelos.com.triplex.MyClasses.OnlineGameViewMessages;
import apps.fakelos.com.triplex.MyClasses.OnlinePlayers;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds lobby, match and drawing state for one session. The dialog fields keep the latest instance
 * of each dialog so listener, onAdClosed and closeDialogs can dismiss, check or reshow it. The
 * side holding oneColor (REDColor) moves first, both at the start of a match and after a rematch.
 */
public class OnlineGameActivity extends AppCompatActivity {

    /**
     * Counter behind generateViewId for API levels below JELLY_BEAN_MR1; it is static, so ids keep
     * rising across recreate() calls within the same process.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Result of the last game: "IWIN" when this player won (own line or opponent timeout) and
     * "WIN" when the opponent won (their line or our timeout). resetGame reads it, and because
     * "IWIN" does not start with "WIN" the two cases stay apart.
     */
    private String statusText = null;
    /**
     * Offset between the finger's raw screen position and the dragged pawn's top-left, fixed on
     * ACTION_DOWN so the pawn keeps its grip point while it follows the finger.
     */
    private float dX = 0;
    private float dY = 0;
    /**
     * Last accepted top-left of the dragged pawn; ACTION_UP passes it to motionControl, which adds
     * the pawn radius to turn it into the pawn's center.
     */
    private float newTopLeftX = 0;
    private float newTopLeftY = 0;
    /**
     * Set when a move event jumps more than two pawn radii; the next ACTION_MOVE then falls
     * through into the ACTION_UP code and ends the drag.
     */
    private boolean ignore = false;
    /**
     * When true, onBackPressed skips the quit and logout dialogs and runs the default back action;
     * set once the user confirms logout.
     */
    private boolean forceBack;
    /**
     * Color of the current game's winner, 0 until a win; onDraw compares it with each player's
     * color to keep the winner's name on screen while a win line is set.
     */
    private int winColor;
    /**
     * Resolved R.color.oneColor: the first mover's color, the default text color, and the
     * reference resetGame uses to decide who starts the rematch.
     */
    private int REDColor;
    private int YELLOWColor;
    /**
     * Colors picked from the server's turn field in listener and swapped in resetGame; initPlayers
     * builds both MyPlayer objects and their pawn paints from these two values.
     */
    private int thisPlayerColor;
    private int opponentPlayerColor;
    /**
     * Six pawns in a fixed order: 0 to 2 are this player's and 3 to 5 the opponent's, which is why
     * listen adds 3 to the pawn index in an opponent move.
     */
    private MyPawn[] myPawnsArray;
    private MyBackgroundView myBackgroundView;
    /**
     * Index into myPawnsArray of the pawn being dragged or replayed; createSpringAnim, makeMove,
     * deleteLastColor, isNeighbor and the hint drawing all act on this pawn.
     */
    private int currentPawn;
    private MyControlAndLogic myLogic;
    private MyPlayer thisPlayer;
    private MyPlayer opponentPlayer;
    /**
     * Win text fetched in blinkWinningLine and cleared when its timer finishes.
     */
    private String message;
    /**
     * True from send until the server's verdict on our move; while it is set, a TIME count of 0
     * does not report a timeout.
     */
    private boolean makeMove = false;
    /**
     * Raw finger position of the last accepted move event, reset to 0 on release; the next move is
     * compared with it to reject large jumps.
     */
    private float prevX = 0;
    private float prevY = 0;
    /**
     * Player name from the intent; sent in the LOGIN, lobby and rematch messages and drawn as this
     * player's name.
     */
    private String uName;
    private RelativeLayout relativeLayout;
    private AlertDialog playAgainDialog = null;
    private AlertDialog logoutDialog = null;
    private AlertDialog inviteRequestDialog = null;
    private AlertDialog waitingRandomDialog = null;
    private AlertDialog onlinePlayersDialog = null;
    private AlertDialog radioButtonDialog = null;
    private AlertDialog waitingInviteDialog = null;
    /**
     * Plain Dialog rather than AlertDialog, built with the custom Dialog style on HONEYCOMB and
     * later; the load dialog below is built the same way.
     */
    private Dialog waitingRematchDialog = null;
    private Dialog waitingLoadDialog = null;
    /**
     * Full-screen ad shown when a session ends; while it is up, showInterstitialAd keeps onPause
     * from closing the socket, and its onAdClosed handler restarts the activity.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Springs on the current pawn's translationX and translationY, rebuilt by createSpringAnim
     * before each snap or return.
     */
    private SpringAnimation springAnimX;
    private SpringAnimation springAnimY;
    /**
     * Screen density from the intent, multiplied into the default text size in setupPaintText and
     * when onDraw restores that size.
     */
    private float density;
    /**
     * True while a match is on the board; onBackPressed picks the quit or logout dialog from it,
     * and the waiting dialogs' cancel handlers send nothing while it is set.
     */
    private boolean playGame;
    /**
     * Server game id, -1 when there is none; set from Random WAITING/IN_PROGRESS and Invite
     * messages, and set back to -1 after a random wait is withdrawn.
     */
    private int gameId = -1;
    /**
     * Set when this user declines an invite, so the server's following RejectOk returns to the
     * lobby instead of reporting that our own invite was declined.
     */
    private boolean iReject = false;
    /**
     * Set when this user withdraws an invite they sent, so the following CancelOk is swallowed
     * instead of being treated as the inviter's withdrawal.
     */
    private boolean iCancel = false;
    /**
     * Seconds left in the current turn, drawn by MyBackgroundView; written from TIME messages and
     * reset to 20 after a valid move or a replayed opponent move.
     */
    private volatile int time = 20;
    /**
     * Whether this player moves first in the game being built; initPlayers turns it into the two
     * players' current flags.
     */
    private boolean myTurn = false;
    /**
     * Side letter from the server; listen compares it with each move message's letter to tell the
     * verdict on our own move from the opponent's move.
     */
    private PlayerLetter playerLetter;
    /**
     * Target of the pending invite, kept so cancelling the waiting dialog can put the same name
     * and id in the Cancel message.
     */
    private String invitedUserId;
    private String invitedName;
    private String opponentName = "";
    private OnlineGameActivity activity;
    /**
     * True while a pawn is held; onDraw then outlines the cells the pawn may go to.
     */
    private boolean lightsOn = false;
    /**
     * Screen width in pixels, the base of every board, pawn and text size. It comes from the
     * intent and is replaced by the display width on "Connection Established".
     */
    private int displayWidth;
    private Paint drawPaintText = new Paint();
    private Paint strokePaint = new Paint();
    private Paint backSquare = new Paint();
    private Paint roundSquare = new Paint();
    /**
     * Lobby screen to return to: true means the radio dialog, false the online players list. It
     * turns false only when the invite option is chosen or AskInvite is resent after a declined
     * invite.
     */
    private boolean beforeWasTheRadioDialog = true;
    private AdView mAdView = null;
    /**
     * True while the interstitial is on screen; lobby messages then skip reopening dialogs and
     * onPause keeps the session open.
     */
    private boolean showInterstitialAd;
    /**
     * Status from the start message, copied into each MOVE message by send.
     */
    private Status gameStatus;
    /**
     * User id from the intent, sent with the LOGIN message.
     */
    private String idValue;

    // Simple change activity method
    private void changeActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainMenuActivity forward and removes
        // activities above it; finish closes this one as well.
        final Intent intent = new Intent(this, MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Change the player who plays
    private void changePlayer() {
        // Turn flip run after each server message about a move; if neither flag is set, this
        // player becomes current.
        if (thisPlayer.isCurrentPlayer()) {
            thisPlayer.setCurrentPlayer(false);
            opponentPlayer.setCurrentPlayer(true);
        } else {
            thisPlayer.setCurrentPlayer(true);
            opponentPlayer.setCurrentPlayer(false);
        }
    }

    // Close all dialogs
    private void closeDialogs() {
        // Dismisses each dialog that has been built; called from onPause. Dismissing does not run
        // cancel listeners, so no Cancel, NO or *CANCEL*Random message is sent from here.
        if (playAgainDialog != null) {
            playAgainDialog.dismiss();
        }

        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }

        if (inviteRequestDialog != null) {
            inviteRequestDialog.dismiss();
        }

        if (waitingRandomDialog != null) {
            waitingRandomDialog.dismiss();
        }

        if (onlinePlayersDialog != null) {
            onlinePlayersDialog.dismiss();
        }

        if (radioButtonDialog != null) {
            radioButtonDialog.dismiss();
        }

        if (waitingInviteDialog != null) {
            waitingInviteDialog.dismiss();
        }

        if (waitingLoadDialog != null) {
            waitingLoadDialog.dismiss();
        }

        if (waitingRematchDialog != null) {
            waitingRematchDialog.dismiss();
        }
    }

    /**
     * Builds, but does not start, a spring pair that moves the current pawn's translation to
     * (pointX, pointY). Translation is measured from the pawn's layout margin, which is its start
     * point, so (0, 0) sends a pawn back to its start, and makeMove passes cell center minus start
     * point minus radius. currentPawn must be set first; each call replaces both fields, and
     * callers start or cancel the new pair.
     */
    private void createSpringAnim(final int pointX, final int pointY) {

        springAnimX = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationX") {
            @Override
            public float getValue(View object) {
                return object.getTranslationX();
            }

            @Override
            public void setValue(View object, float value) {
                object.setTranslationX(value);
            }

        }, pointX);
        // The final position given to the constructor is restated through a SpringForce so medium
        // stiffness and medium bouncy damping can be set; the Y axis below gets the same settings.
        SpringForce springForceX = new SpringForce(pointX);
        springForceX.setStiffness(SpringForce.STIFFNESS_MEDIUM);
        springForceX.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
        springAnimX.setSpring(springForceX);

        springAnimY = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationY") {
            @Override
            public float getValue(View object) {
                return object.getTranslationY();
            }

            @Override
            public void setValue(View object, float value) {
                object.setTranslationY(value);
            }

        }, pointY);
        SpringForce springForce = new SpringForce(pointY);
        springForce.setStiffness(SpringForce.STIFFNESS_MEDIUM);
        springForce.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
        springAnimY.setSpring(springForce);
    }

    // Display board with players and set touch listener for every pawn and relativeLayout
    private void displayBoard() {
        // Builds a new MyControlAndLogic, both players, the board view and the six pawns, then
        // attaches one touch listener to the pawns and the layout. The work is posted to the
        // layout's queue, the usual way to wait until it has been laid out, because
        // MyBackgroundView sizes its bitmap from the layout's width and height. Called when a
        // match starts and again from resetGame.
        relativeLayout = (RelativeLayout) findViewById(R.id.InnerLayoutD);

        relativeLayout.post(new Runnable() {
            @Override
            public void run() {
                myLogic = new MyControlAndLogic();
                initPlayers(relativeLayout);
                View.OnTouchListener mTouchListener;
                mTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {

                        // Dragging is possible only while no win line is set and it is this
                        // player's turn; otherwise false is returned and the gesture is not
                        // consumed.
                        if (myLogic.winningLine == -1) {
                            if (thisPlayer.isCurrentPlayer()) {

                                // Get current pawn ID for moving
                                currentPawn = 0;
                                // Finds the touched pawn's index by view id, which setView made
                                // distinct. A touch on the layout itself matches no pawn, leaving
                                // currentPawn at 6 and contain false.
                                boolean contain = false;
                                for (MyPawn object : myPawnsArray) {
                                    if (v.getId() == object.getId()) {
                                        contain = true;
                                        break;
                                    } else {
                                        currentPawn++;
                                    }
                                }

                                // Rejects the touch when no pawn matched, when the pawn is the
                                // opponent's (index 3 to 5, as the opponent is not current here),
                                // or when not all six pawns are placed and this pawn already is.
                                // So during placement only unplaced own pawns move, and afterwards
                                // any own pawn may. isAllInBoard also refreshes isAllIn, which
                                // onDraw reads for the hints.
                                if (!(!contain || ((currentPawn < 3) && !thisPlayer.isCurrentPlayer()) || ((currentPawn > 2) && !opponentPlayer.isCurrentPlayer()) || (!myLogic.isAllInBoard() && (myLogic.isAllInBoard() || myPawnsArray[currentPawn].isInBoard())))) {
                                    switch (event.getAction()) {

                                        case MotionEvent.ACTION_DOWN:
                                            // Lights on plus a redraw outlines the cells this pawn
                                            // may reach while it is held.
                                            lightsOn = true;
                                            myBackgroundView.postInvalidate();
                                            // Raising the pawn keeps it drawn above the board and
                                            // the other pawns during the drag; the parent is
                                            // re-laid out and redrawn so the new child order takes
                                            // effect.
                                            v.bringToFront();
                                            ((View) v.getParent()).requestLayout();
                                            ((View) v.getParent()).invalidate();
                                            createSpringAnim(0, 0);
                                            // For a touch at raw (300, 1200) on a pawn at (250,
                                            // 1150), dX = dY = 50, so later moves keep the pawn's
                                            // top-left 50 px up and left of the finger.
                                            dX = event.getRawX() - v.getX();
                                            dY = event.getRawY() - v.getY();
                                            prevX = event.getRawX();
                                            prevY = event.getRawY();
                                            // A release with no move drops the pawn where it is.
                                            newTopLeftX = v.getX();
                                            newTopLeftY = v.getY();
                                            springAnimX.cancel();
                                            springAnimY.cancel();
                                            break;

                                        case MotionEvent.ACTION_MOVE:
                                            if (!ignore) {
                                                // With radius 67, a step of up to 134 px on both
                                                // axes since the last accepted event is followed; a
                                                // larger step on either axis sets ignore.
                                                if ((Math.abs(event.getRawX() - prevX) <= myPawnsArray[currentPawn].getRadius() * 2) && (Math.abs(event.getRawY() - prevY) <= myPawnsArray[currentPawn].getRadius() * 2)) {
                                                    // view want to follow finger if ACTION_MOVE is not too far
                                                    // dX and dY is where on the view you first touch it
                                                    newTopLeftX = event.getRawX() - dX;
                                                    newTopLeftY = event.getRawY() - dY;
                                                    prevX = event.getRawX();
                                                    prevY = event.getRawY();
                                                    // setX and setY change the pawn's translation, so
                                                    // the springs started by motionControl animate from
                                                    // this dragged position.
                                                    myPawnsArray[currentPawn].setX(newTopLeftX);
                                                    myPawnsArray[currentPawn].setY(newTopLeftY);
                                                } else {
                                                    // ignore this event if it is too far; the next move ends the drag
                                                    ignore = true;
                                                }
                                                break;
                                            }
                                            // an ignored move ends the drag like a release

                                        case MotionEvent.ACTION_UP:
                                            // Clears the drag state for the next gesture, then
                                            // motionControl either snaps the pawn to a cell and
                                            // sends the move, or springs it back.
                                            lightsOn = false;
                                            myBackgroundView.postInvalidate();
                                            ignore = false;
                                            prevX = 0;
                                            prevY = 0;
                                            myLogic.motionControl(newTopLeftX, newTopLeftY);
                                            break;

                                        default:
                                            break;
                                    }
                                }

                                // Consuming ACTION_DOWN is what keeps the following MOVE and UP
                                // events coming to this listener, also for touches the guard
                                // rejected.
                                return true;
                            } else return false;
                        } else return false;
                    }
                };

                // One listener serves all six pawns and the layout, so the touched view is told
                // apart only by its id.
                for (MyPawn object : myPawnsArray) {
                    object.setOnTouchListener(mTouchListener);
                }

                relativeLayout.setOnTouchListener(mTouchListener);
            }
        });
    }

    /**
     * Hands out view ids below JELLY_BEAN_MR1 with a compare-and-set loop: it reads the counter,
     * computes the next value, and retries if another thread changed the counter in between. The
     * value read is returned, so the first id is 1.
     */
    private static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    // Initialize players and draw all views in last player's color
    private void initPlayers(final RelativeLayout relativeLayout) {
        // Creates both players from the chosen colors and turn, adds the board view first and then
        // the pawns, and fills myPawnsArray with this player's pawns before the opponent's. Each
        // pawn's start point equals its layout margin, the origin of its later translations. The
        // players must exist before MyBackgroundView, whose first draw reads them.
        thisPlayer = new MyPlayer(uName, thisPlayerColor);
        opponentPlayer = new MyPlayer(opponentName, opponentPlayerColor);

        if (myTurn) {
            thisPlayer.setCurrentPlayer(true);
            opponentPlayer.setCurrentPlayer(false);
        } else {
            opponentPlayer.setCurrentPlayer(true);
            thisPlayer.setCurrentPlayer(false);
        }

        myBackgroundView = new MyBackgroundView(this, relativeLayout);
        // The board view fills the whole layout and is added before the pawns; RelativeLayout
        // draws children in order, so the pawns appear on top of it.
        setView(relativeLayout, myBackgroundView, relativeLayout.getWidth(), relativeLayout.getHeight(), 0, 0);

        int whichPawn;
        myPawnsArray = new MyPawn[6];
        whichPawn = 0;

        // Worked sizes for displayWidth 1080, with integer division: outerRadius 135, radius 67,
        // first pawn at x 68 and y 1090, below the board's last line at 926. This player's pawns
        // sit at x 68, 207 and 346, spaced 2 * 67 + 5 = 139 apart.
        int outerRadius = Math.round(displayWidth / 8);
        int statPosY = displayWidth + 10;
        int radius = Math.round(outerRadius / 2);
        int statPosX = outerRadius - radius;
        for (int i = 0; i <= 2; i++) {
            thisPlayer.myPawns[i] = new MyPawn(this, radius, thisPlayer.drawPaintPawn);
            thisPlayer.myPawns[i].setStartPoint(new Point(statPosX, statPosY));
            thisPlayer.myPawns[i].setPawnCoordinates(new Point(statPosX, statPosY));
            myPawnsArray[whichPawn] = thisPlayer.myPawns[i];
            setView(relativeLayout, thisPlayer.myPawns[i], radius * 2, radius * 2, statPosX, statPosY);
            whichPawn++;
            statPosX += (radius * 2) + 5;
        }

        // The opponent's row mirrors this from the right edge: for width 1080, x = 1080 - 135 - 67
        // = 878, then 739 and 600.
        statPosX = displayWidth - Math.round(displayWidth / 8);
        statPosY = displayWidth + 10;
        statPosX = statPosX - radius;
        for (int i = 0; i <= 2; i++) {
            opponentPlayer.myPawns[i] = new MyPawn(this, radius, opponentPlayer.drawPaintPawn);
            opponentPlayer.myPawns[i].setStartPoint(new Point(statPosX, statPosY));
            opponentPlayer.myPawns[i].setPawnCoordinates(new Point(statPosX, statPosY));
            myPawnsArray[whichPawn] = opponentPlayer.myPawns[i];
            setView(relativeLayout, opponentPlayer.myPawns[i], radius * 2, radius * 2, statPosX, statPosY);
            whichPawn++;
            statPosX -= (radius * 2) + 5;
        }
    }

    /**
     * Loads the next interstitial; called from onAdClosed so a later session end can show another
     * ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Set parameters to views for displaying
    private void setView(RelativeLayout relativeLayout, View thisView, int width, int height, int leftMargin, int topMargin) {
        // Adds thisView to the layout at the given size and top-left margins and gives it a new
        // id. The touch listener tells pawns apart by id, so each view added here gets its own,
        // from the platform generator on JELLY_BEAN_MR1 and later and from generateViewId before
        // that.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        thisView.setLayoutParams(params);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            thisView.setId(OnlineGameActivity.generateViewId());
        } else {
            thisView.setId(View.generateViewId());
        }

        relativeLayout.addView(thisView);
    }

    // Create alert dialog for an invite request from another player
    public void createInviteRequestDialog(final OnlinePlayers invitingPlayer) {
        // Shows an invite and answers the server by sending the same invitingPlayer object back
        // with only its command changed. OK sends Accept; Cancel calls dialog.cancel, and a back
        // press cancels too, so both reach the cancel listener, which sends Reject. The dialog is
        // kept in inviteRequestDialog so listener and onAdClosed can check or dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.inviteMessageFrom) + " " + invitingPlayer.getName())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final Gson gson = new Gson();
                        invitingPlayer.setCommand("Accept");
                        WebsocketService.webSocket.sendText(gson.toJson(invitingPlayer));
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        dialog.cancel();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                final Gson gson = new Gson();
                invitingPlayer.setCommand("Reject");
                WebsocketService.webSocket.sendText(gson.toJson(invitingPlayer));

                // Lets the RejectOk branch of listener know this user declined, so it returns to
                // the lobby instead of showing the declined-invite toast.
                iReject = true;
                dialog.dismiss();
            }
        });

        inviteRequestDialog = builder.create();

        inviteRequestDialog.show();
    }

    // Create confirm logout dialog - IF confirmed close the socket
    public void createLogoutWindow() {
        // Asks whether to leave online play; it is not cancelable, so only its buttons close it.
        // No returns to the radio dialog. Yes sets forceBack, clears playGame and closes an open
        // socket; nothing here navigates, so the activity leaves when listener handles
        // onCloseFrame or on the next back press, which forceBack lets through.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.logoutMessage));

        builder.setTitle(getString(R.string.exit));

        builder.setCancelable(false);

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                createRadioButtonDialog();
            }
        });

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                forceBack = true;
                playGame = false;
                if (WebsocketService.webSocket != null && WebsocketService.webSocket.isOpen()) {
                    WebsocketService.webSocket.sendClose();
                }
            }
        });
        logoutDialog = builder.create();
        logoutDialog.show();
    }

    // Create alert dialog with online players to inviteOpponent click
    public void createOnlinePlayersDialog(final ArrayList<OnlinePlayers> players) {

        // Lists available players and lets the user invite one, refresh or go back. Picking a
        // player stores the name and id for a later Cancel, sends ThisInvite and swaps this dialog
        // for the waiting-invite dialog; listener then gets Invite, Occupied or RejectOk. Refresh
        // sends AskInvite and shows the loading dialog, and listener's list branch builds a new
        // players dialog from the reply.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.online_dialog, null);

        final ListView listView = (ListView) dialogView.findViewById(R.id.listView_online);

        AvailableAdapter availableAdapter = new AvailableAdapter(this, players);

        listView.setAdapter(availableAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Gson gson = new Gson();
                final OnlinePlayers selectedPlayer = (OnlinePlayers) listView.getItemAtPosition(position);
                // Keep the selected name
                invitedName = selectedPlayer.getName();
                // The id is read from the list passed in and copied onto the selected item before
                // sending, so the ThisInvite message carries the id of the player at that
                // position.
                invitedUserId = players.get(position).getId();
                selectedPlayer.setId(players.get(position).getId());

                selectedPlayer.setCommand("ThisInvite");

                WebsocketService.webSocket.sendText(gson.toJson(selectedPlayer));
                createWaitingInviteDialog(selectedPlayer.getName());
                // Closed with dismiss rather than cancel, so its cancel listener does not reopen
                // the radio dialog; the waiting dialog and Occupied or RejectOk replies reshow
                // this same instance.
                onlinePlayersDialog.dismiss();
            }
        });

        final Button buttonCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        final Button buttonRefresh = (Button) dialogView.findViewById(R.id.button_refresh);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onlinePlayersDialog.cancel();
            }
        });

        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final OnlinePlayers onlinePlayers = new OnlinePlayers();
                onlinePlayers.setName(uName);
                onlinePlayers.setCommand("AskInvite");

                final Gson gson = new Gson();
                WebsocketService.webSocket.sendText(gson.toJson(onlinePlayers));

                onlinePlayersDialog.dismiss();
                createWaitingLoadDialog();
            }
        });

        final AutoResizeTextView availableDialogTitle = (AutoResizeTextView) dialogView
                .findViewById(R.id.textView_Online_Title);

        builder.setView(dialogView);

        // The title view was inflated inside dialogView; a view can have only one parent, so it is
        // detached before setCustomTitle places it in the dialog's title area.
        if (availableDialogTitle.getParent() != null) {
            ((ViewGroup) availableDialogTitle.getParent()).removeView(availableDialogTitle);
        }

        builder.setCustomTitle(availableDialogTitle);
        builder.setCancelable(true);

        // Backing out of the list returns to the radio dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                createRadioButtonDialog();
            }
        });
        onlinePlayersDialog = builder.create();
        onlinePlayersDialog.show();
    }

    // Create custom alert dialog for winning player
    public void createPlayAgainWindow(final String message) {
        // Ends the game on screen and offers a rematch. playGame turns false first, so back
        // presses now lead to logout. Yes sends YES with this game's id, own name and letter, then
        // waits in the rematch dialog until listener gets YES (resetGame) or NO, INO or CONNERROR;
        // No sends NO. setCancelable(false) only blocks back and outside touches, so the buttons'
        // cancel calls still reach the cancel listener.
        playGame = false;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(message);

        builder.setMessage(R.string.messagePlayAgainWindow);

        builder.setCancelable(false);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                playAgainDialog.dismiss();
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final OnlineGameActivityMessages onlineGameActivityMessages = new OnlineGameActivityMessages();
                onlineGameActivityMessages.setType("string");
                onlineGameActivityMessages.setCommand("YES");
                onlineGameActivityMessages.setGameId(gameId);
                onlineGameActivityMessages.setOpponentName(uName);
                onlineGameActivityMessages.setLetter(playerLetter);
                final Gson gson = new Gson();
                WebsocketService.webSocket.sendText(gson.toJson(onlineGameActivityMessages));
                dialog.cancel();
                createWaitingRematchDialog();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                final OnlineGameActivityMessages onlineGameActivityMessages = new OnlineGameActivityMessages();
                onlineGameActivityMessages.setType("string");
                onlineGameActivityMessages.setCommand("NO");
                onlineGameActivityMessages.setGameId(gameId);
                onlineGameActivityMessages.setOpponentName(uName);
                onlineGameActivityMessages.setLetter(playerLetter);
                final Gson gson = new Gson();
                WebsocketService.webSocket.sendText(gson.toJson(onlineGameActivityMessages));
                dialog.cancel();
            }
        });

        playAgainDialog = builder.create();

        playAgainDialog.show();
    }

    // Confirm quit while you are in game
    public void createQuitWindow() {
        // Confirms leaving a running match. Yes sends QUIT with the game id, own name and letter
        // and clears playGame; the activity itself stays until listener handles a later message.
        // No just closes. The dialog is held only in a local, so closeDialogs does not reach it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.quit));

        builder.setMessage(getString(R.string.youLoseIfQuit));

        builder.setCancelable(false);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final OnlineGameActivityMessages onlineGameActivityMessages = new OnlineGameActivityMessages();
                onlineGameActivityMessages.setType("string");
                onlineGameActivityMessages.setCommand("QUIT");
                onlineGameActivityMessages.setGameId(gameId);
                onlineGameActivityMessages.setName(uName);
                onlineGameActivityMessages.setLetter(playerLetter);
                final Gson gson = new Gson();
                WebsocketService.webSocket.sendText(gson.toJson(onlineGameActivityMessages));
                playGame = false;
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // Create custom alert dialog with radio buttons to choose the kind of opponent
    public void createRadioButtonDialog() {
        // Lobby entry point: choose a random opponent or an invite. Random sends Random and waits
        // in the random dialog; listener keeps the game id on WAITING and starts the board on
        // IN_PROGRESS. Invite sends AskInvite, shows the loading dialog and clears
        // beforeWasTheRadioDialog so declined or withdrawn invites return to the players list.
        // Cancelling calls onBackPressed, which with no game running opens the logout dialog
        // unless forceBack is set.
        beforeWasTheRadioDialog = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.radio_button_dialog, null);

        RadioButton randomRadio = (RadioButton) dialogView.findViewById(R.id.randomOpponent_RadioButton);
        RadioButton inviteRadio = (RadioButton) dialogView.findViewById(R.id.inviteOpponent_RadioButton);

        // Set strings to radio buttons
        randomRadio.setText(getString(R.string.randomOpponent_RadioButton));
        randomRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final OnlineGameActivityMessages onlineGameActivityMessages = new OnlineGameActivityMessages();
                onlineGameActivityMessages.setType("string");
                onlineGameActivityMessages.setCommand("Random");
                final Gson gson = new Gson();
                WebsocketService.webSocket.sendText(gson.toJson(onlineGameActivityMessages));
                radioButtonDialog.dismiss();
                beforeWasTheRadioDialog = true;
                createWaitingRandomDialog();
            }
        });

        inviteRadio.setText(getString(R.string.inviteOpponent_RadioButton));
        inviteRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final OnlinePlayers onlinePlayers = new OnlinePlayers();
                onlinePlayers.setName(uName);
                onlinePlayers.setCommand("AskInvite");

                final Gson gson = new Gson();
                WebsocketService.webSocket.sendText(gson.toJson(onlinePlayers));
                radioButtonDialog.dismiss();
                beforeWasTheRadioDialog = false;

                createWaitingLoadDialog();
            }
        });

        AutoResizeTextView radioTitle = (AutoResizeTextView) dialogView.findViewById(R.id.textView_Radio_Title);
        radioTitle.setText(getString(R.string.chooseOpponent));

        builder.setView(dialogView);

        if (radioTitle.getParent() != null) {
            ((ViewGroup) radioTitle.getParent()).removeView(radioTitle);
        }

        builder.setCustomTitle(radioTitle);
        builder.setCancelable(true);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                onBackPressed();
            }
        });

        radioButtonDialog = builder.create();

        radioButtonDialog.show();
    }

    // Create waiting custom loading alert dialog for invite accept or not from other player
    public void createWaitingInviteDialog(final String name) {
        // Waits for the invited player's answer. Cancelling before a game starts sets iCancel,
        // sends Cancel with the stored name and id, and reshows the players list. listener closes
        // this dialog with dismiss when the game starts or the invite is refused, which does not
        // run this cancel listener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.loading_panel, null);

        builder.setView(dialogView);

        final AutoResizeTextView loadingTitle = (AutoResizeTextView) dialogView.findViewById(R.id.textView_Loading_Title);

        // Set the custom title of the loading view
        loadingTitle.setText(getString(R.string.waitInvite1) + " '" + name + "' ");

        if (loadingTitle.getParent() != null) {
            ((ViewGroup) loadingTitle.getParent()).removeView(loadingTitle);
        }

        builder.setCustomTitle(loadingTitle);
        builder.setCancelable(true);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (!playGame) {
                    iCancel = true;
                    final OnlinePlayers invitedPlayer = new OnlinePlayers();
                    final Gson gson = new Gson();
                    invitedPlayer.setCommand("Cancel");
                    invitedPlayer.setName(invitedName);
                    invitedPlayer.setId(invitedUserId);
                    WebsocketService.webSocket.sendText(gson.toJson(invitedPlayer));
                    dialog.dismiss();
                    onlinePlayersDialog.show();
                }
            }
        });

        waitingInviteDialog = builder.create();

        waitingInviteDialog.show();
    }

    // Create waiting custom loading alert dialog to see online players
    public void createWaitingLoadDialog() {
        // Spinner shown while the online players list is requested. Cancelling only closes it and
        // sends nothing, so a list that arrives later is still handled by listener, which cancels
        // this dialog again and opens the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            waitingLoadDialog = new Dialog(this, R.style.Dialog);
        } else {
            waitingLoadDialog = new Dialog(this);
        }

        waitingLoadDialog.setContentView(R.layout.loading_panel);

        waitingLoadDialog.setTitle(R.string.wait_load);

        waitingLoadDialog.setCancelable(true);

        waitingLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Display the custom loading dialog
        waitingLoadDialog.show();
    }

    // Create waiting custom loading alert dialog for random player
    public void createWaitingRandomDialog() {
        // Spinner for random matchmaking. Cancelling before a game starts sends *CANCEL*Random
        // with the stored game id, sets gameId to -1 and reshows the radio dialog, which exists
        // because the Random option that opened this wait belongs to it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.loading_panel, null);

        builder.setView(dialogView);

        final AutoResizeTextView loadingTitle = (AutoResizeTextView) dialogView.findViewById(R.id.textView_Loading_Title);

        loadingTitle.setText(getString(R.string.waitRandom));

        if (loadingTitle.getParent() != null) {
            ((ViewGroup) loadingTitle.getParent()).removeView(loadingTitle);
        }

        builder.setCustomTitle(loadingTitle);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (!playGame) {
                    final OnlineGameActivityMessages onlineGameActivityMessages = new OnlineGameActivityMessages();
                    onlineGameActivityMessages.setType("string");
                    onlineGameActivityMessages.setCommand("*CANCEL*Random");
                    onlineGameActivityMessages.setGameId(gameId);
                    final Gson gson = new Gson();
                    WebsocketService.webSocket.sendText(gson.toJson(onlineGameActivityMessages));
                    gameId = -1;
                    dialog.dismiss();
                    radioButtonDialog.show();
                }
            }
        });

        waitingRandomDialog = builder.create();

        waitingRandomDialog.show();
    }

    // Create waiting custom loading alert dialog for player to accept or not rematch request
    public void createWaitingRematchDialog() {
        // Spinner while the opponent decides on a rematch. Cancelling declines: it clears playGame
        // and sends NO with the game id, own name and letter, the same fields as the play-again No
        // button but with the name in the name field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            waitingRematchDialog = new Dialog(this, R.style.Dialog);
        } else {
            waitingRematchDialog = new Dialog(this);
        }

        waitingRematchDialog.setContentView(R.layout.loading_panel);

        waitingRematchDialog.setTitle(R.string.waitRematch);

        waitingRematchDialog.setCancelable(true);

        waitingRematchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                playGame = false;
                final OnlineGameActivityMessages onlineGameActivityMessages = new OnlineGameActivityMessages();
                onlineGameActivityMessages.setType("string");
                onlineGameActivityMessages.setCommand("NO");
                onlineGameActivityMessages.setGameId(gameId);
                onlineGameActivityMessages.setName(uName);
                onlineGameActivityMessages.setLetter(playerLetter);
                final Gson gson = new Gson();
                WebsocketService.webSocket.sendText(gson.toJson(onlineGameActivityMessages));
                dialog.cancel();
            }
        });

        // Display the custom loading dialog
        waitingRematchDialog.show();
    }

    // Get intents from previous activity
    public void getIntents() {
        // Reads the launch extras; missing numbers default to 0. resetGame calls this again, which
        // puts displayWidth back to the extra's value even after "Connection Established" set it
        // from the display.
        final Intent intent = getIntent();
        density = intent.getFloatExtra("DENSITY", 0);
        displayWidth = intent.getIntExtra("WIDTH", 0);
        uName = intent.getStringExtra("NAME");
        idValue = intent.getStringExtra("ID");
    }

    // Initialize values for a new game
    public void initValues() {
        // Resets per-game state before a rematch. It writes to the existing myLogic, so a board
        // from an earlier game must exist; displayBoard then replaces myLogic with a new instance
        // whose winningLine also starts at -1.
        myLogic.winningLine = -1;

        currentPawn = 0;

        message = "";
        makeMove = false;
        time = 20;

        winColor = 0;

    }

    // Handle a game message from the server
    public void listen(String message) {
        // Handles in-game messages. A JSON message is an OnlineGameViewMessages, and its letter
        // picks the case: our own letter is the server's verdict on a move we sent, the other
        // letter is the opponent's move to replay. TIME carries the turn countdown, and OUTOFTIME
        // reports that the opponent ran out of time.
        if (message.startsWith("{")) {
            final GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            Gson gson = builder.create();
            final OnlineGameViewMessages onlineGameViewMessages = gson.fromJson(message, OnlineGameViewMessages.class);
            // Our own letter: WON means our move completed a line, VALID restarts the 20-second
            // turn, INVALID leaves a retry while time remains and otherwise reports our timeout.
            // changePlayer then runs whichever case applied.
            if (onlineGameViewMessages.getPlayerLetter().equals(playerLetter)) {
                if (onlineGameViewMessages.getStatus().equals(Status.WON)) {
                    if (thisPlayer.isCurrentPlayer()) {
                        // hasWon stores the completed line's index in winningLine, which
                        // blinkWinningLine reads, so hasWon has to run first.
                        myLogic.hasWon(thisPlayer);
                        myLogic.blinkWinningLine(thisPlayer);
                        winColor = thisPlayerColor;
                        statusText = "IWIN";
                    }
                } else if (onlineGameViewMessages.getAvailability().equals(Available.VALID)) {
                    if (thisPlayer.isCurrentPlayer()) {
                        time = 20;
                        makeMove = false;
                    }
                } else if (onlineGameViewMessages.getAvailability().equals(Available.INVALID)) {
                    if (time > 0) {
                        makeMove = false;
                    } else {
                        // The received message is reused for the TIMEOUT report, overwriting its
                        // game id, type and letter, and is sent with the Gson built above.
                        onlineGameViewMessages.setGameId(gameId);
                        onlineGameViewMessages.setType("TIMEOUT");
                        onlineGameViewMessages.setPlayerLetter(playerLetter);
                        WebsocketService.webSocket.sendText(gson.toJson(onlineGameViewMessages));
                        createPlayAgainWindow(activity.getString(R.string.timeOut));
                        statusText = "WIN";
                    }
                }
                changePlayer();
            } else if (!onlineGameViewMessages.getPlayerLetter().equals(playerLetter)) {


                // Replays the opponent's move. 3 is added because the opponent's pawns occupy 3 to
                // 5 here, while send reports a side's pawns as 0 to 2. motionControl gets the cell
                // center and adds the radius, e.g. x 540 plus 67 gives 607, still inside the ±67
                // range touchSquare accepts, so the same cell is found. send is skipped there
                // because this player is not current.
                if (opponentPlayer.isCurrentPlayer() && !onlineGameViewMessages.getStatus().equals(Status.WON)) {
                    time = 20;
                    currentPawn = onlineGameViewMessages.getCurrentPawn();
                    currentPawn += 3;
                    myLogic.cellRow = onlineGameViewMessages.getGetI();
                    myLogic.cellCol = onlineGameViewMessages.getGetJ();
                    myLogic.motionControl(myLogic.cells[myLogic.cellRow][myLogic.cellCol].posX, myLogic.cells[myLogic.cellRow][myLogic.cellCol].posY);
                } else if (opponentPlayer.isCurrentPlayer() && onlineGameViewMessages.getStatus().equals(Status.WON)) {
                    currentPawn = onlineGameViewMessages.getCurrentPawn();
                    currentPawn += 3;
                    myLogic.cellRow = onlineGameViewMessages.getGetI();
                    myLogic.cellCol = onlineGameViewMessages.getGetJ();
                    myLogic.motionControl(myLogic.cells[myLogic.cellRow][myLogic.cellCol].posX, myLogic.cells[myLogic.cellRow][myLogic.cellCol].posY);
                    myLogic.hasWon(opponentPlayer);
                    myLogic.blinkWinningLine(opponentPlayer);
                    winColor = opponentPlayerColor;
                    statusText = "WIN";
                }

                changePlayer();
            }
        } else if (message.startsWith("TIME")) {
            // Takes the characters at positions 5 and 6 as the seconds left, so an input such as
            // "TIME 07" gives 7; the message must have at least seven characters.
            time = Integer.parseInt(message.substring(5, 7));
            myBackgroundView.postInvalidate();
            // At zero, on our turn with no move sent (makeMove false), we ran out of time: TIMEOUT
            // is reported, the game ends and the opponent's win is recorded.
            if (time == 0) {
                if (!makeMove) {
                    if (thisPlayer.isCurrentPlayer()) {
                        final OnlineGameViewMessages onlineGameViewMessages = new OnlineGameViewMessages();
                        onlineGameViewMessages.setGameId(gameId);
                        onlineGameViewMessages.setType("TIMEOUT");
                        onlineGameViewMessages.setPlayerLetter(playerLetter);
                        final Gson gson = new Gson();
                        WebsocketService.webSocket.sendText(gson.toJson(onlineGameViewMessages));
                        createPlayAgainWindow(activity.getString(R.string.timeOut));
                        statusText = "WIN";
                    }
                }
            }
        } else if (message.startsWith("OUTOFTIME")) {
            // The opponent ran out of time, so this player is the winner.
            createPlayAgainWindow(activity.getString(R.string.opponentTimeOut));
            statusText = "IWIN";
        }
    }

    /**
     * Dispatches one socket message on the UI thread, where dialogs and views may be touched. JSON
     * objects are routed by the marker they contain (*OnlineGameActivity*, *OnlineGameView*,
     * *OnlinePlayers*); one with none of them is ignored. JSON arrays carry the players list.
     * Other messages are matched by prefix or exact text, and anything unmatched goes to listen,
     * which handles TIME and OUTOFTIME. IQUIT does not start with QUIT, nor INO with NO, so the
     * prefix order does not mix them up.
     */
    public void listener(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message.startsWith("{")) {
                        final GsonBuilder builder = new GsonBuilder();
                        builder.setPrettyPrinting();
                        final Gson gson = builder.create();
                        // ------------------------->OnlineGameActivity Messages
                        if (message.contains("*OnlineGameActivity*")) {
                            final OnlineGameActivityMessages onlineGameActivityMessages = gson.fromJson(message, OnlineGameActivityMessages.class);
                            if (onlineGameActivityMessages.getCommand().equals("Random")) {
                                // WAITING only stores the game id, which a withdrawn random wait
                                // sends back in *CANCEL*Random.
                                if (onlineGameActivityMessages.getStatus().equals(Status.WAITING)) {
                                    gameId = onlineGameActivityMessages.getGameId();
                                } else if (onlineGameActivityMessages.getStatus().equals(Status.IN_PROGRESS)) {
                                    // IN_PROGRESS starts the match. Lobby dialogs close with
                                    // dismiss, so their cancel listeners send nothing, and the
                                    // game fields are filled before displayBoard, whose posted
                                    // work reads the colors, turn and opponent name.
                                    playGame = true;

                                    if (waitingRandomDialog != null) {
                                        waitingRandomDialog.dismiss();
                                    }
                                    if (waitingInviteDialog != null) {
                                        waitingInviteDialog.dismiss();
                                    }
                                    if (radioButtonDialog != null) {
                                        radioButtonDialog.dismiss();
                                    }
                                    if (inviteRequestDialog != null) {
                                        inviteRequestDialog.dismiss();
                                    }
                                    if (onlinePlayersDialog != null) {
                                        onlinePlayersDialog.dismiss();
                                    }
                                    gameId = onlineGameActivityMessages.getGameId();
                                    opponentName = onlineGameActivityMessages.getOpponentName();
                                    playerLetter = onlineGameActivityMessages.getLetter();
                                    gameStatus = onlineGameActivityMessages.getStatus();
                                    // The side told YOUR_TURN gets oneColor and moves first; the
                                    // other side gets secondColor.
                                    if (onlineGameActivityMessages.getTurn().equals("YOUR_TURN")) {
                                        thisPlayerColor = ContextCompat.getColor(activity, R.color.oneColor);
                                        myTurn = true;
                                        opponentPlayerColor = ContextCompat.getColor(activity, R.color.secondColor);
                                    } else {
                                        thisPlayerColor = ContextCompat.getColor(activity, R.color.secondColor);
                                        myTurn = false;
                                        opponentPlayerColor = ContextCompat.getColor(activity, R.color.oneColor);
                                    }
                                    try {
                                        Thread.sleep(40);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    displayBoard();

                                    // Banner
                                    mAdView = (AdView) findViewById(R.id.adViewMultiC);
                                    // The banner is requested when a match starts.
                                    AdRequest adRequest = new AdRequest.Builder().build();

                                    mAdView.loadAd(adRequest);
                                }
                            } else if (onlineGameActivityMessages.getCommand().equals("Invite")) {
                                // An invite match starts at once with no WAITING step; the rest
                                // follows the Random IN_PROGRESS branch.
                                playGame = true;
                                if (waitingRandomDialog != null) {
                                    waitingRandomDialog.dismiss();
                                }
                                if (waitingInviteDialog != null) {
                                    waitingInviteDialog.dismiss();
                                }
                                if (radioButtonDialog != null) {
                                    radioButtonDialog.dismiss();
                                }
                                if (inviteRequestDialog != null) {
                                    inviteRequestDialog.dismiss();
                                }
                                if (onlinePlayersDialog != null) {
                                    onlinePlayersDialog.dismiss();
                                }
                                gameId = onlineGameActivityMessages.getGameId();
                                opponentName = onlineGameActivityMessages.getOpponentName();
                                playerLetter = onlineGameActivityMessages.getLetter();
                                gameStatus = onlineGameActivityMessages.getStatus();
                                if (onlineGameActivityMessages.getTurn().equals("YOUR_TURN")) {
                                    thisPlayerColor = ContextCompat.getColor(activity, R.color.oneColor);
                                    myTurn = true;
                                    opponentPlayerColor = ContextCompat.getColor(activity, R.color.secondColor);
                                } else {
                                    thisPlayerColor = ContextCompat.getColor(activity, R.color.secondColor);
                                    myTurn = false;
                                    opponentPlayerColor = ContextCompat.getColor(activity, R.color.oneColor);
                                }

                                try {
                                    Thread.sleep(40);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                displayBoard();
                                // Banner
                                mAdView = (AdView) findViewById(R.id.adViewMultiC);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);
                            }
                        } else if (message.contains("*OnlineGameView*")) {
                            Thread.sleep(40);
                            listen(message);
                        } else if (message.contains("*OnlinePlayers*")) {
                            // ------------------------->OnlinePlayers Messages
                            OnlinePlayers onlinePlayers = gson.fromJson(message, OnlinePlayers.class);
                            if (onlinePlayers.getCommand().equals("InviteFrom")) {
                                // With no interstitial on screen, the current lobby state is torn
                                // down before the invite is shown. In the radio flow a visible
                                // random wait is withdrawn on the server with *CANCEL*Random and
                                // gameId is cleared; in the invite flow our own waiting dialog is
                                // dismissed without sending Cancel.
                                if (!showInterstitialAd) {
                                    if (beforeWasTheRadioDialog) {
                                        if (waitingRandomDialog != null) {
                                            if (waitingRandomDialog.isShowing()) {
                                                // Cancel Random Opponent Wait
                                                final OnlineGameActivityMessages onlineGameActivityMessages = new OnlineGameActivityMessages();
                                                onlineGameActivityMessages.setType("string");
                                                onlineGameActivityMessages.setCommand("*CANCEL*Random");
                                                onlineGameActivityMessages.setGameId(gameId);
                                                final Gson gsonCancel = new Gson();
                                                WebsocketService.webSocket.sendText(gsonCancel.toJson(onlineGameActivityMessages));
                                                gameId = -1;
                                            }
                                            waitingRandomDialog.dismiss();
                                        }
                                        if (logoutDialog != null) {
                                            logoutDialog.dismiss();
                                        }
                                    } else {
                                        if (waitingInviteDialog != null) {
                                            waitingInviteDialog.dismiss();
                                        }
                                    }

                                    if (radioButtonDialog != null) {
                                        radioButtonDialog.dismiss();
                                    }
                                    if (onlinePlayersDialog != null) {
                                        onlinePlayersDialog.dismiss();
                                    }
                                    createInviteRequestDialog(onlinePlayers);
                                } else {
                                    createInviteRequestDialog(onlinePlayers);
                                }
                            } else if (onlinePlayers.getCommand().equals("Occupied")) {
                                // The invited player is busy: their name prefixes the message and
                                // the user returns to the players list, which exists because the
                                // invite was sent from it.
                                showToast(onlinePlayers.getName() + getString(R.string.inviteOccupied));
                                if (waitingInviteDialog != null) {
                                    waitingInviteDialog.dismiss();
                                }
                                onlinePlayersDialog.show();
                            } else if (onlinePlayers.getCommand().equals("RejectOk")) {
                                // RejectOk covers both directions. Without iReject our own invite
                                // was declined. With it, this user declined someone and returns to
                                // the lobby screen recorded in beforeWasTheRadioDialog.
                                if (!iReject) {
                                    showToast(getString(R.string.inviteRejected));
                                    waitingInviteDialog.dismiss();
                                    onlinePlayersDialog.show();
                                } else {
                                    iReject = false;
                                    if (beforeWasTheRadioDialog) {
                                        if (radioButtonDialog != null) {
                                            radioButtonDialog.show();
                                        } else {
                                            createRadioButtonDialog();
                                        }
                                    } else {
                                        if (onlinePlayersDialog != null) {
                                            onlinePlayersDialog.show();
                                        } else {
                                            // With no players list built yet, AskInvite is sent
                                            // again and its reply opens the list;
                                            // radioButtonDialog exists because onCreate creates
                                            // it.
                                            final OnlinePlayers askInviteMessage = new OnlinePlayers();
                                            askInviteMessage.setName(uName);
                                            askInviteMessage.setCommand("AskInvite");

                                            final Gson gsonAskInvite = new Gson();
                                            WebsocketService.webSocket.sendText(gsonAskInvite.toJson(askInviteMessage));
                                            radioButtonDialog.dismiss();
                                            beforeWasTheRadioDialog = false;
                                        }
                                    }
                                }
                            } else if (onlinePlayers.getCommand().equals("CancelOk")) {
                                // With iCancel this user withdrew an invite and the reply is
                                // swallowed. Otherwise the inviter withdrew theirs: the request
                                // closes and the lobby returns unless an interstitial is showing.
                                if (iCancel) {
                                    iCancel = false;
                                } else {
                                    showToast(getString(R.string.inviteCanceled));
                                    if (inviteRequestDialog != null) {
                                        inviteRequestDialog.dismiss();
                                    }
                                    if (!showInterstitialAd) {
                                        if (beforeWasTheRadioDialog) {
                                            if (radioButtonDialog != null) {
                                                radioButtonDialog.show();
                                            } else {
                                                createRadioButtonDialog();
                                            }
                                        } else {
                                            if (onlinePlayersDialog != null) {
                                                onlinePlayersDialog.show();
                                            } else {
                                                final OnlinePlayers askInviteMessage = new OnlinePlayers();
                                                askInviteMessage.setName(uName);
                                                askInviteMessage.setCommand("AskInvite");

                                                final Gson gsonAskInvite = new Gson();
                                                WebsocketService.webSocket.sendText(gsonAskInvite.toJson(askInviteMessage));
                                                radioButtonDialog.dismiss();
                                                beforeWasTheRadioDialog = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (message.startsWith("[")) {
                        final GsonBuilder builder = new GsonBuilder();
                        builder.setPrettyPrinting();
                        final Gson gson = builder.create();
                        if (message.contains("*OnlinePlayers*")) {
                            // ---------------------------------->OnlinePlayers List Messages
                            Type type = new TypeToken<List<OnlinePlayers>>() {
                            }.getType();
                            ArrayList<OnlinePlayers> arrayList = gson.fromJson(message, type);
                            Thread.sleep(40);
                            // The list replaces the loading spinner. get(0) needs a non-empty
                            // list; a first element with command EmptyInvite means nobody can be
                            // invited, so the radio dialog returns.
                            waitingLoadDialog.cancel();
                            if (arrayList.get(0).getCommand().equals("EmptyInvite")) {
                                showToast(getString(R.string.noAvailablePlayers));
                                createRadioButtonDialog();
                            } else {
                                createOnlinePlayersDialog(arrayList);
                            }
                        }

                    } else if (message.startsWith("YES")) {
                        // The opponent also wants a rematch, so the board is rebuilt with swapped
                        // colors.
                        if (waitingRematchDialog != null) {
                            waitingRematchDialog.dismiss();
                        }
                        resetGame();
                    } else if (message.startsWith("QUIT")) {
                        // QUIT, IQUIT, NO and INO end the session. With a loaded interstitial,
                        // showInterstitialAd keeps onPause from closing the socket while the ad
                        // covers the screen, and onAdClosed restarts the activity; otherwise
                        // recreate runs now and the lobby starts again from onCreate.
                        Thread.sleep(40);
                        showToast(getString(R.string.opponentQuitGameWin));
                        playGame = false;

                        if (mInterstitialAd.isLoaded()) {
                            showInterstitialAd = true;
                            mInterstitialAd.show();
                        } else {
                            recreate();
                        }
                    } else if (message.startsWith("IQUIT")) {
                        Thread.sleep(40);
                        showToast(getString(R.string.youQuitGameLoss));
                        playGame = false;

                        if (mInterstitialAd.isLoaded()) {
                            showInterstitialAd = true;
                            mInterstitialAd.show();
                        } else {
                            recreate();
                        }

                    } else if (message.startsWith("NO")) {
                        Thread.sleep(40);
                        showToast(getString(R.string.noRematch));
                        playGame = false;
                        if (waitingRematchDialog != null) {
                            waitingRematchDialog.dismiss();
                        }
                        if (mInterstitialAd.isLoaded()) {
                            showInterstitialAd = true;
                            mInterstitialAd.show();
                        } else {
                            recreate();
                        }

                    } else if (message.startsWith("INO")) {
                        Thread.sleep(40);
                        if (waitingRematchDialog != null) {
                            waitingRematchDialog.dismiss();
                        }
                        playGame = false;

                        if (mInterstitialAd.isLoaded()) {
                            showInterstitialAd = true;
                            mInterstitialAd.show();
                        } else {
                            recreate();
                        }
                    } else if (message.startsWith("CONNERROR")) {
                        // The toast depends on whether a match was running; either way the rematch
                        // wait closes and the activity restarts at the lobby.
                        Thread.sleep(40);
                        if (playGame) {
                            showToast(getString(R.string.opponentLostConnection));
                        } else {
                            showToast(getString(R.string.noRematch));
                        }
                        if (waitingRematchDialog != null) {
                            waitingRematchDialog.dismiss();
                        }
                        playGame = false;
                        recreate();
                    } else if (message.equals("onError")) {
                        // A connection failure sends the user back to the main menu.
                        showToast(getString(R.string.connection_error));
                        changeActivity();


                    } else if (message.equals("Connection Established")) {
                        // Get display width
                        Display display = getWindowManager().getDefaultDisplay();
                        displayWidth = display.getWidth();
                        final ConnectMessages connectMessages = new ConnectMessages();
                        connectMessages.setType("person");
                        connectMessages.setName(uName);
                        connectMessages.setId(idValue);
                        connectMessages.setCommand("LOGIN");
                        final Gson gson = new Gson();
                        WebsocketService.webSocket.sendText(gson.toJson(connectMessages));

                    } else if (message.equals("LOGIN_OK")) {
                        showToast(getString(R.string.connection_establish));

                    } else if (message.equals("onCloseFrame")) {

                        // The socket closed; events are stopped first so no further message
                        // reaches this finishing activity.
                        if (EventBus.getDefault().isRegistered(OnlineGameActivity.this)) {
                            EventBus.getDefault().unregister(OnlineGameActivity.this);
                        }
                        final Intent intent = new Intent(OnlineGameActivity.this, MainMenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else {
                        listen(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * With forceBack set, the default back action runs; otherwise a running match asks to quit and
     * the lobby asks to log out.
     */
    @Override
    public void onBackPressed() {
        if (forceBack) {
            super.onBackPressed();
            return;
        }
        if (playGame) {
            createQuitWindow();
        } else {
            createLogoutWindow();
        }
    }

    /**
     * Sets up the lobby screen: registers for socket events, resolves the two colors, prepares the
     * interstitial, reads the extras, builds the text paints and opens the radio dialog.
     * getIntents must run before setupPaintText, whose text sizes use displayWidth and density.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_game_spring);

        EventBus.getDefault().register(this);
        REDColor = ContextCompat.getColor(this, R.color.oneColor);
        YELLOWColor = ContextCompat.getColor(this, R.color.secondColor);
        forceBack = false;


        // Interstitials
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_onlineInterstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            // After the ad, the next one is requested and the activity restarts at the lobby with
            // the radio dialog as its return point, unless an invite request is on screen, in
            // which case the activity stays so the user can answer it.
            @Override
            public void onAdClosed() {
                showInterstitialAd = false;
                requestNewInterstitial();
                if (inviteRequestDialog != null) {
                    mAdView.destroy();
                    if (!inviteRequestDialog.isShowing()) {
                        beforeWasTheRadioDialog = true;
                        recreate();
                    }
                } else {
                    beforeWasTheRadioDialog = true;
                    recreate();
                }

            }
        });

        // Kept for the inner classes and callbacks that resolve colors and strings through the
        // activity.
        activity = this;
        playGame = false;
        getIntents();
        setupPaintText();
        createRadioButtonDialog();
    }

    /**
     * Unregisters only if still registered, as onPause may already have done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus entry point for the socket's string events; with the default thread mode it runs on
     * the posting thread, so listener moves the work to the UI thread.
     */
    @Subscribe
    public void onEvent(String message) {
        if (message != null) {
            listener(message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Close all dialogs
        closeDialogs();
        // Leaving the activity ends the online session. Dialogs close, the socket is closed, and
        // the app returns to the main menu. A recreate() or a shown interstitial keeps the session.
        playGame = false;
        // Events stop even when the early return below is taken, so during a recreate or an ad no
        // message reaches this instance until onResume registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (isChangingConfigurations() || showInterstitialAd) {
            return;
        }
        if (WebsocketService.webSocket != null && WebsocketService.webSocket.isOpen()) {
            WebsocketService.webSocket.sendClose();
        }
        final Intent intent = new Intent(this, MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Constructs a new WebsocketService when there is no open socket, and registers again for
     * events that onPause unregistered.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (WebsocketService.webSocket == null || !WebsocketService.webSocket.isOpen()) {
            new WebsocketService();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // REMATCH METHOD
    public void resetGame() {

        // Starts a rematch after both sides said YES. Colors swap, and whoever ends up with
        // oneColor (REDColor) moves first: if the opponent won ("WIN") while holding red, this
        // player takes red and starts. statusText must have been set by a win or timeout before
        // this runs. New colors reach the board through thisPlayerColor and opponentPlayerColor,
        // because initPlayers builds new MyPlayer objects.
        playGame = true;
        // Swap Player pawns
        if (statusText.startsWith("WIN")) {
            if (opponentPlayer.color == REDColor) {
                myTurn = true;
                int color = opponentPlayer.color;
                opponentPlayer.color = thisPlayer.color;
                thisPlayer.color = color;
                makeMove = false;
            } else {
                myTurn = false;
                int color = opponentPlayer.color;
                opponentPlayer.color = thisPlayer.color;
                thisPlayer.color = color;
            }
        } else {
            // Trace for this player's win: holding red gives myTurn false, and after the swap this
            // player holds the other color, so the opponent, now red, starts.
            if (thisPlayer.color == REDColor) {
                myTurn = false;
                int color = thisPlayer.color;
                thisPlayer.color = opponentPlayer.color;
                opponentPlayer.color = color;
            } else {
                myTurn = true;
                int color = thisPlayer.color;
                thisPlayer.color = opponentPlayer.color;
                opponentPlayer.color = color;
                makeMove = false;
            }
        }

        thisPlayerColor = thisPlayer.color;
        opponentPlayerColor = opponentPlayer.color;

        // Order matters: initValues writes to the old myLogic, setupPaintText rebuilds the paints
        // from displayWidth and density, and displayBoard then adds fresh players, pawns and
        // logic.
        getIntents();
        initValues();
        setupPaintText();
        displayBoard();
    }

    // Send message of moving player to server if connected
    public void send() {
        // Sends our move only on our turn with time left. currentPawn is 0 to 2 here, and cellRow
        // and cellCol were just set by touchSquare. makeMove is set so a TIME 0 arriving before
        // the server's verdict does not report a timeout.
        if (thisPlayer.isCurrentPlayer() && time > 0) {
            final OnlineGameViewMessages onlineGameViewMessages = new OnlineGameViewMessages();
            onlineGameViewMessages.setGameId(gameId);
            onlineGameViewMessages.setType("MOVE");
            onlineGameViewMessages.setCurrentPawn(currentPawn);
            onlineGameViewMessages.setGetI(myLogic.cellRow);
            onlineGameViewMessages.setGetJ(myLogic.cellCol);
            onlineGameViewMessages.setPlayerLetter(playerLetter);
            onlineGameViewMessages.setStatus(gameStatus);
            final Gson gson = new Gson();
            WebsocketService.webSocket.sendText(gson.toJson(onlineGameViewMessages));
            makeMove = true;
        }
    }

    // Setup paints for drawing texts on canvas
    public void setupPaintText() {
        // Text size is (displayWidth / 15) * density with integer division: width 1080 and density
        // 3 give 72 * 3 = 216 px. onDraw shrinks these paints for long names and sets them back to
        // this size afterward.
        drawPaintText = new Paint();
        drawPaintText.setColor(REDColor);
        drawPaintText.setAntiAlias(true);
        drawPaintText.setTextSize(Math.round(displayWidth / 15) * density);
        drawPaintText.setTypeface(Typeface.DEFAULT_BOLD);

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(Math.round(displayWidth / 15) * density);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStrokeWidth(2);

        // Fills the area behind the right-hand timer box with the background color.
        backSquare = new Paint();
        backSquare.setColor(ContextCompat.getColor(activity, R.color.backgroundColor));

        // Outline whose color onDraw sets to the current player's color for the timer box.
        roundSquare = new Paint();
        roundSquare.setStyle(Paint.Style.STROKE);
        roundSquare.setStrokeWidth(2);
        roundSquare.setTypeface(Typeface.DEFAULT_BOLD);
        roundSquare.setAntiAlias(true);
    }

    // Show toast message on the UI thread
    public void showToast(final String message) {
        // runOnUiThread lets callers on any thread use this; from listener, already on the UI
        // thread, it runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(OnlineGameActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // My View class
    private class MyBackgroundView extends View {

        /**
         * Draws the board, the timer, the current or winning player's name and the move hints,
         * filling the layout behind the pawns. Its constructor hands its squares to myLogic.cells,
         * so it must be built after myLogic, and its first draw reads both players, so initPlayers
         * creates them first. timeText and the two widths are recomputed on each draw.
         */
        String timeText;
        float timeTextWidth;
        float playerNameWidth;
        private Paint paint;
        private Context context;
        private Bitmap bitmap;
        private Canvas canvas;
        /**
         * Cells indexed [row][column]; this same array becomes myLogic.cells.
         */
        private MySquare[][] squares = new MySquare[3][3];
        /**
         * Eight lines: 0 to 2 are the top, middle and bottom rows, 3 to 5 the left, middle and
         * right columns, 6 the top-left to bottom-right diagonal and 7 the other; winningLine
         * indexes this order.
         */
        private MyLine[] myLines = new MyLine[8];

        public MyBackgroundView(Context context, RelativeLayout relativeLayout) {
            super(context);
            this.context = context;
            // The bitmap takes the layout's size, so the layout must already be laid out;
            // displayBoard builds this view from work posted to the layout.
            bitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            initLines();
            initSquares();
            myLogic.cells = squares;
            canvas = new Canvas(bitmap);
            paint = new Paint();
            draw(canvas);
        }

        public void initLines() {

            // Geometry for displayWidth 1080: startX 154, startY 231, endX and endY 926, middleX
            // 540 and middleY 578. space equals startX, which MyLine relies on to find midpoints.
            int startX = Math.round(displayWidth / 7);
            int startY = (int) Math.round(startX * 1.5);
            int endX = Math.round((displayWidth - startX));
            int endY = Math.round((displayWidth - startX));
            int middleX = Math.round((endX - startX) / 2) + startX;
            int middleY = Math.round((endY - startY) / 2) + startY;
            int space = startX;


            // Box
            myLines[0] = new MyLine(startX, startY, endX, startY, displayWidth, space);
            myLines[1] = new MyLine(startX, middleY, endX, middleY, displayWidth, space);
            myLines[2] = new MyLine(startX, endY, endX, endY, displayWidth, space);
            myLines[3] = new MyLine(startX, startY, startX, endY, displayWidth, space);
            myLines[4] = new MyLine(middleX, startY, middleX, endY, displayWidth, space);
            myLines[5] = new MyLine(endX, startY, endX, endY, displayWidth, space);
            // Cross
            myLines[6] = new MyLine(startX, startY, endX, endY, displayWidth, space);
            myLines[7] = new MyLine(startX, endY, endX, startY, displayWidth, space);
        }

        public void initSquares() {
            // Cells are first created empty at the origin; the loop below replaces each with its
            // real center, and the neighbor tables come last. Those tables link cells joined by a
            // drawn line: the middle to all eight others, the rest to three. Readers skip the -1
            // padding and decode an entry such as 21 as row 21 / 10 = 2, column 21 - 20 = 1.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    squares[i][j] = new MySquare(0, 0, 0, displayWidth, "888");
                }
            }
            // Cell centers are the line crossings: rows use the right column line's y1, y3 and y2
            // (231, 578, 926 at width 1080), columns the top row line's x1, x3 and x2 (154, 540,
            // 926). The drawn radius is (displayWidth / 7) / 2, 77 at that width.
            int posY = myLines[5].y1, radius = Math.round(Math.round(displayWidth / 7) / 2), posX = 0;
            for (int i = 0; i < 3; ++i) {
                if (i == 1) {
                    posY = myLines[5].y3;
                } else if (i == 2) {
                    posY = myLines[5].y2;
                }
                for (int j = 0; j < 3; j++) {
                    if (j == 1) {
                        posX = myLines[0].x3;
                    } else if (j == 2) {
                        posX = myLines[0].x2;
                    } else {
                        posX = myLines[0].x1;
                    }
                    squares[i][j] = new MySquare(posX, posY, radius, displayWidth, "888");
                }
            }
            // Neighbors, encoded as row * 10 + column
            //Top left
            squares[0][0].neighboard = new int[]{01, 10, 11, -1, -1, -1, -1, -1};
            //Top middle
            squares[0][1].neighboard = new int[]{00, 02, 11, -1, -1, -1, -1, -1};
            //Top right
            squares[0][2].neighboard = new int[]{01, 11, 12, -1, -1, -1, -1, -1};
            //Middle left
            squares[1][0].neighboard = new int[]{00, 11, 20, -1, -1, -1, -1, -1};
            //Middle middle
            squares[1][1].neighboard = new int[]{00, 01, 02, 10, 12, 20, 21, 22};
            //Middle right
            squares[1][2].neighboard = new int[]{02, 11, 22, -1, -1, -1, -1, -1};
            //Bottom left
            squares[2][0].neighboard = new int[]{10, 21, 11, -1, -1, -1, -1, -1};
            //Bottom middle
            squares[2][1].neighboard = new int[]{11, 20, 22, -1, -1, -1, -1, -1};
            //Bottom right
            squares[2][2].neighboard = new int[]{11, 12, 21, -1, -1, -1, -1, -1};
        }

        /**
         * Redraws the whole board: background, cell dots, lines, then name and timer, then move
         * hints while a pawn is held. The name shows the current player while no win line is set,
         * otherwise the player whose color equals winColor. Each name and timer text is drawn
         * twice, black stroke first and fill on top, for an outline.
         */
        @Override
        protected void onDraw(final Canvas canvas) {

            super.onDraw(canvas);

            // Background color
            paint.setColor(ContextCompat.getColor(context, R.color.backgroundColor));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(paint);


            // Draw cells
            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {
                    canvas.drawCircle(squares[i][j].posX, squares[i][j].posY, squares[i][j].radius, squares[i][j].drawPaintSquare);
                }
            }

            // Draw lines
            for (int i = 0; i <= 7; i++) {
                canvas.drawLine(myLines[i].x1, myLines[i].y1, myLines[i].x2, myLines[i].y2, myLines[i].drawPaintLine);
            }


            // For example time 7 gives "7:00"; it is measured as "7:000" below so its box matches
            // a two-digit time such as "15:00".
            timeText = Integer.toString(time) + ":00";
            // Keep the same width for one-digit times
            if (timeText.length() <= 4) {
                timeTextWidth = drawPaintText.measureText(timeText + "0");
            } else {
                timeTextWidth = drawPaintText.measureText(timeText);
            }

            // On the opponent's turn the timer sits at the left, so their name is centered in the
            // space to its right: x = (W - t) / 2 + t - nameWidth / 2. The baseline is half the
            // top row's y, 115 at width 1080.
            if (opponentPlayer.isCurrentPlayer() && myLogic.winningLine < 0) {
                drawPaintText.setColor(opponentPlayer.color);
                playerNameWidth = drawPaintText.measureText(opponentPlayer.name);
                if (playerNameWidth < (displayWidth - timeTextWidth)) {
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                } else {
                    // A name wider than the free space is shrunk by raising the divisor from 15
                    // until it fits with 15 px to spare; the stroke paint takes the same size, and
                    // both return to the default after drawing.
                    double div = 15;
                    while (playerNameWidth >= displayWidth - timeTextWidth - 15) {
                        div += 1;
                        drawPaintText.setTextSize(Math.round(displayWidth / div));
                        playerNameWidth = drawPaintText.measureText(opponentPlayer.name);
                    }
                    drawPaintText.setTextSize(Math.round(displayWidth / div));
                    strokePaint.setTextSize(Math.round(displayWidth / div));
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                    drawPaintText.setTextSize(Math.round(displayWidth / 15) * density);
                    strokePaint.setTextSize(Math.round(displayWidth / 15) * density);
                }
            } else if (opponentPlayer.color == winColor) {
                drawPaintText.setColor(opponentPlayerColor);
                playerNameWidth = drawPaintText.measureText(opponentPlayer.name);
                if (playerNameWidth < (displayWidth - timeTextWidth)) {
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                } else {
                    double div = 15;
                    while (playerNameWidth >= displayWidth - timeTextWidth - 15) {
                        div += 1;
                        drawPaintText.setTextSize(Math.round(displayWidth / div));
                        playerNameWidth = drawPaintText.measureText(opponentPlayer.name);
                    }
                    drawPaintText.setTextSize(Math.round(displayWidth / div));
                    strokePaint.setTextSize(Math.round(displayWidth / div));
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(opponentPlayer.name, ((displayWidth - timeTextWidth) / 2) + timeTextWidth - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                    drawPaintText.setTextSize(Math.round(displayWidth / 15) * density);
                    strokePaint.setTextSize(Math.round(displayWidth / 15) * density);
                }
            } else if (thisPlayer.isCurrentPlayer() && myLogic.winningLine < 0) {
                drawPaintText.setColor(thisPlayerColor);
                playerNameWidth = drawPaintText.measureText(thisPlayer.name);
                if (playerNameWidth < (displayWidth - timeTextWidth)) {
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                } else {
                    double div = 15;
                    while (playerNameWidth >= displayWidth - timeTextWidth - 15) {
                        div += 1;
                        drawPaintText.setTextSize(Math.round(displayWidth / div));
                        playerNameWidth = drawPaintText.measureText(thisPlayer.name);
                    }
                    drawPaintText.setTextSize(Math.round(displayWidth / div));
                    strokePaint.setTextSize(Math.round(displayWidth / div));
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                    drawPaintText.setTextSize(Math.round(displayWidth / 15) * density);
                    strokePaint.setTextSize(Math.round(displayWidth / 15) * density);
                }
            } else if (thisPlayer.color == winColor) {
                drawPaintText.setColor(thisPlayerColor);
                playerNameWidth = drawPaintText.measureText(thisPlayer.name);
                if (playerNameWidth < (displayWidth - timeTextWidth)) {
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                } else {
                    double div = 15;
                    while (playerNameWidth >= displayWidth - timeTextWidth - 15) {
                        div += 1;
                        drawPaintText.setTextSize(Math.round(displayWidth / div));
                        playerNameWidth = drawPaintText.measureText(thisPlayer.name);
                    }
                    drawPaintText.setTextSize(Math.round(displayWidth / div));
                    strokePaint.setTextSize(Math.round(displayWidth / div));
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, strokePaint);
                    canvas.drawText(thisPlayer.name, ((displayWidth - timeTextWidth) / 2) - playerNameWidth / 2, myLogic.cells[0][0].posY / 2, drawPaintText);
                    drawPaintText.setTextSize(Math.round(displayWidth / 15) * density);
                    strokePaint.setTextSize(Math.round(displayWidth / 15) * density);
                }
            }

            // The timer box is drawn at the left on the opponent's turn and at the right on ours,
            // in that player's color. It spans from a quarter of the top row's y minus 2 to half
            // of it plus 5, e.g. 55 to 120 at width 1080.
            if (opponentPlayer.isCurrentPlayer()) {

                drawPaintText.setColor(opponentPlayer.color);
                roundSquare.setColor(opponentPlayer.color);

                strokePaint.setStrokeWidth(3);
                // draw rectangle
                canvas.drawRect(8, (myLogic.cells[0][0].posY / 4) - 2, timeTextWidth + 12, (myLogic.cells[0][0].posY / 2) + 5, strokePaint);
                canvas.drawRect(8, (myLogic.cells[0][0].posY / 4) - 2, timeTextWidth + 12, (myLogic.cells[0][0].posY / 2) + 5, roundSquare);

                strokePaint.setStrokeWidth(2);
                canvas.drawText(timeText, 10, myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(timeText, 10, myLogic.cells[0][0].posY / 2, drawPaintText);
            } else {

                drawPaintText.setColor(thisPlayer.color);
                roundSquare.setColor(thisPlayer.color);
                // draw rectangle
                canvas.drawRect((displayWidth - timeTextWidth) - 12, (myLogic.cells[0][0].posY / 4) - 2, displayWidth, (myLogic.cells[0][0].posY / 2) + 5, backSquare);
                strokePaint.setStrokeWidth(3);
                canvas.drawRect((displayWidth - timeTextWidth) - 12, (myLogic.cells[0][0].posY / 4) - 2, displayWidth - 8, (myLogic.cells[0][0].posY / 2) + 5, strokePaint);
                canvas.drawRect((displayWidth - timeTextWidth) - 12, (myLogic.cells[0][0].posY / 4) - 2, displayWidth - 8, (myLogic.cells[0][0].posY / 2) + 5, roundSquare);

                strokePaint.setStrokeWidth(2);
                canvas.drawText(timeText, (displayWidth - timeTextWidth) - 10, myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(timeText, (displayWidth - timeTextWidth) - 10, myLogic.cells[0][0].posY / 2, drawPaintText);
            }


            // Highlight the cells the pawn may move to
            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {
                    // During placement (isAllIn false) every empty cell is outlined in our color.
                    // Once all six pawns are placed, only the empty neighbors of the held pawn's
                    // last cell are outlined. isAllIn is the value cached by the touch guard's
                    // isAllInBoard call.
                    if (myLogic.cells[i][j].empty && lightsOn && !myLogic.isAllIn) {
                        myLogic.cells[i][j].drawPaintEmptySquare.setColor(thisPlayerColor);
                        canvas.drawCircle(myLogic.cells[i][j].posX, myLogic.cells[i][j].posY, myLogic.cells[i][j].radius, myLogic.cells[i][j].drawPaintEmptySquare);
                    } else if (myLogic.isAllIn && lightsOn) {
                        // Last position of the current pawn
                        Point point = myPawnsArray[currentPawn].getLastPosition();

                        // point.x is the row and point.y the column of the held pawn's cell, as
                        // stored by makeMove; these setColor calls prepare the outline paints
                        // drawn below.
                        myLogic.cells[i][j].drawPaintEmptySquare.setColor(thisPlayerColor);
                        myLogic.cells[point.x][point.y].drawPaintEmptySquare.setColor(thisPlayerColor);

                        // Draw empty Cells neighboring
                        for (int k = 0; k < 8; k++) {
                            if (myLogic.cells[point.x][point.y].neighboard[k] >= 0) {
                                // For an entry of 21: n = 2 and m = 21 - 20 = 1.
                                int n = myLogic.cells[point.x][point.y].neighboard[k] / 10;
                                int m = Math.abs(myLogic.cells[point.x][point.y].neighboard[k] - (n * 10));
                                if (myLogic.cells[n][m].empty) {
                                    canvas.drawCircle(myLogic.cells[n][m].posX, myLogic.cells[n][m].posY, myLogic.cells[n][m].radius, myLogic.cells[n][m].drawPaintEmptySquare);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    // My Pawn Class
    public class MyPawn extends View {
        /**
         * A round pawn view of size 2 * radius filled with its player's paint. inBoard marks a
         * placed pawn; lastPosition is its cell as (row, column) and is null until first placed;
         * pawnCoordinates is the translation that centers it on that cell; startPoint is its
         * layout margin, the origin of those translations.
         */
        public boolean inBoard = false;
        private int radius;
        private Point lastPosition;
        private Point pawnCoordinates;
        private Point startPoint;
        private Canvas canvas;
        private Bitmap bitmap;
        private Paint drawPaint;

        public MyPawn(Context context, int radius, Paint drawPaint) {
            super(context);

            this.drawPaint = drawPaint;
            this.radius = radius;
            bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            draw(canvas);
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
            // Inset by 5 px so the circle sits inside the view's 2 * radius square.
            canvas.drawCircle(radius, radius, radius - 5, drawPaint);
        }

        public void setInBoard(boolean inBoard) {
            this.inBoard = inBoard;
        }

        public void setLastPosition(Point point) {
            lastPosition = point;
        }

        public void setPawnCoordinates(Point pawnCoordinates) {
            this.pawnCoordinates = pawnCoordinates;
        }

        public void setStartPoint(Point startPoint) {
            this.startPoint = startPoint;
        }
    }

    // My Line Class
    private class MyLine {
        /**
         * One board line from (x1, y1) to (x2, y2) plus a midpoint (x3, y3) that initSquares reads
         * to place the middle row and column of cells.
         */
        private int space;
        private int x1;
        private int y1;
        private int x2;
        private int y2;
        private int x3;
        private int y3;
        private int color;
        private int displayWidth;
        private Paint drawPaintLine = new Paint();

        private MyLine(int x1, int y1, int x2, int y2, int displayWidth, int space) {
            this.space = space;
            this.displayWidth = displayWidth;
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
            this.color = Color.BLACK;
            setMiddleP();
            setupPaintLine();
        }

        /**
         * Midpoints rely on space being the board's margin: at width 1080 a horizontal line from
         * 154 to 926 gives 772 / 2 + 154 = 540, and a vertical one from 231 to 926 gives 347 + 231
         * = 578, as vertical lines start half a margin lower. Diagonals get max(x1, x2) / 2 on
         * both axes, 463 at that width.
         */
        private void setMiddleP() {
            // HORIZONTAL LINE
            if (x1 != x2 && y1 == y2) {
                this.y3 = y1;
                this.x3 = Math.round((Math.abs((x1 - x2) / 2)) + space);
                // VERTICAL LINE
            } else if (x1 == x2 && y1 != y2) {
                this.x3 = x1;
                this.y3 = (int) Math.round((Math.abs((y1 - y2) / 2) + (space * 1.5)));
                // DIAGONAL LINE
            } else if (x1 != x2 && y1 != y2) {
                this.x3 = Math.round(Math.max(x1, x2) / 2);
                this.y3 = Math.round(Math.max(x1, x2) / 2);
            }
        }

        /**
         * Stroke width is displayWidth / 100 with integer division, 10 px at width 1080;
         * blinkWinningLine triples it and later restores this value.
         */
        private void setupPaintLine() {
            drawPaintLine = new Paint();
            drawPaintLine.setColor(Color.BLACK);
            drawPaintLine.setAntiAlias(true);
            drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100));
            drawPaintLine.setStyle(Paint.Style.STROKE);
            drawPaintLine.setStrokeJoin(Paint.Join.ROUND);
            drawPaintLine.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    // My Player Class
    private class MyPlayer {
        /**
         * One side of the match: its name, its color, its three pawns and the paint they share.
         * currentPlayer is the turn flag set by initPlayers and flipped by changePlayer.
         */
        public String name;
        public int color;
        public MyPawn[] myPawns = new MyPawn[3];
        private Paint drawPaintPawn = new Paint();
        private boolean currentPlayer = false;
        private int score;

        MyPlayer(String name, int color) {
            this.name = name;
            this.color = color;
            setDrawPaintPawn();
        }

        public boolean isCurrentPlayer() {
            return currentPlayer;
        }

        public void setCurrentPlayer(boolean currentPlayer) {
            this.currentPlayer = currentPlayer;
        }

        /**
         * The pawn paint takes the color at construction and does not follow later changes to
         * color; resetGame's new colors reach the pawns because initPlayers creates new players.
         */
        private void setDrawPaintPawn() {
            drawPaintPawn = new Paint();
            drawPaintPawn.setStyle(Paint.Style.FILL);
            drawPaintPawn.setColor(color);
            drawPaintPawn.setAntiAlias(true);
            drawPaintPawn.setStrokeWidth(5);
            drawPaintPawn.setStrokeJoin(Paint.Join.ROUND);
            drawPaintPawn.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    // My Logic Class - controls all board and logic of game
    private class MyControlAndLogic {
        /**
         * Board rules for both sides: where a dropped or replayed pawn lands, whether the move is
         * allowed, who completed a line, and the win animation. cellRow and cellCol hold the
         * target cell, set by touchSquare or listen and read by makeMove and send; winningLine is
         * -1 or an index into myLines.
         */
        private int cellRow;
        private int cellCol;
        private int winningLine;
        private boolean isAllIn;
        private int[] winningPatterns;
        /**
         * Replaced by MyBackgroundView's squares when the board view is built.
         */
        private MySquare[][] cells = new MySquare[3][3];

        MyControlAndLogic() {
            // Cell (i, j) is bit i * 3 + j in hasWon's mask, so the first pattern, 0x7, covers
            // bits 0, 1 and 2, the top row.
            isAllIn = false;
            winningLine = -1;
            // Bit masks of the cells of each line, in the order of myLines
            winningPatterns = new int[]{0x7, 0x38, 0x1c0, 0x49, 0x92, 0x124, 0x111, 0x54};
        }

        // Delete the last pawn color on the same place
        private void deleteLastColor() {
            // Frees the cell the current pawn is leaving; it must run before makeMove, which
            // overwrites lastPosition with the new cell.
            int oldCellRow = myPawnsArray[currentPawn].getLastPosition().x;
            int oldCellCol = myPawnsArray[currentPawn].getLastPosition().y;
            cells[oldCellRow][oldCellCol].empty = true;
            cells[oldCellRow][oldCellCol].playerColor = Color.BLACK;
            cells[oldCellRow][oldCellCol].pawnID = "888";
        }

        private void blinkWinningLine(final MyPlayer player) {
            // Animates the line found by hasWon, then offers a rematch. The line is drawn three
            // times thicker and toggles between black and the winner's color on each 250 ms tick
            // of a 2500 ms timer. When the timer ends, the width is restored, winningLine goes
            // back to -1 and the play-again dialog opens.
            final Locale locale = getResources().getConfiguration().locale;
            message = getString(R.string.messageForWin);
            // BLINKING
            myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100) * 3);
            CountDownTimer countDownTimer = new CountDownTimer(2500, 250) {
                public void onTick(long millisUntilFinished) {
                    // Each tick posts the toggle to the board view, which then redraws; a line
                    // color other than black or the winner's is left as it is.
                    myBackgroundView.postDelayed(new Runnable() {
                        public void run() {
                            changeColor();
                        }

                        private void changeColor() {
                            if (myBackgroundView.myLines[winningLine].drawPaintLine.getColor() == Color.BLACK) {
                                myBackgroundView.myLines[winningLine].drawPaintLine.setColor(player.color);
                            } else if (myBackgroundView.myLines[winningLine].drawPaintLine.getColor() == player.color) {
                                myBackgroundView.myLines[winningLine].drawPaintLine.setColor(Color.BLACK);
                            }
                            myBackgroundView.postInvalidate();
                        }
                    }, 0);
                }

                public void onFinish() {
                    myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100));
                    // Reset winningLine value
                    winningLine = -1;
                    // For a locale whose country is GR the name follows the message; otherwise it
                    // comes first, separated by a space.
                    if (locale.getCountry().equals("GR")) {
                        createPlayAgainWindow(message + player.name + "!");
                    } else {
                        createPlayAgainWindow(player.name + " " + message);
                    }
                    message = "";
                }
            };
            countDownTimer.start();
        }

        // Returns true if player wins
        private boolean hasWon(MyPlayer player) {
            // Builds a 9-bit mask of the cells holding this player's color, then tests it against
            // each line mask. Example: pawns on (0,0), (1,1) and (2,2) set bits 0, 4 and 8, giving
            // 0x111, which matches the seventh mask, so winningLine becomes 6, the diagonal from
            // top-left. With no match winningLine is set to -1.
            int colorBitmap = 0;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    if (cells[i][j].playerColor == player.color) {
                        colorBitmap |= (1 << (i * 3 + j));
                    }
                }
            }

            int line = 0;
            boolean won = false;
            for (int w : winningPatterns) {
                if ((colorBitmap & w) == w) {
                    won = true;
                    // winningLine indexes myLines: 0..2 are the rows, 3..5 the columns and 6..7
                    // the diagonals. blinkWinningLine blinks the line at this index, so the mask order and
                    // the myLines order must match.
                    winningLine = line;
                    break;
                } else {
                    line++;
                }
            }
            if (won) {
                return true;
            } else {
                winningLine = -1;
                return false;
            }
        }

        // Check if every pawn is already added to board
        private boolean isAllInBoard() {
            // The first unplaced pawn ends the check; the result is also cached in isAllIn for
            // onDraw.
            for (int i = 0; i < 6; i++) {
                if (!myPawnsArray[i].inBoard) {
                    isAllIn = false;
                    return false;
                }
            }
            isAllIn = true;
            return true;
        }

        // Check for neighbor if all pawns are in Board
        private boolean isNeighbor() {
            // Max 8 neighbor for every cell
            // Where currentPawn is -> the position of it
            int oldCellRow = myPawnsArray[currentPawn].getLastPosition().x;
            int oldCellCol = myPawnsArray[currentPawn].getLastPosition().y;

            // Compares the target cellRow/cellCol with the neighbor table of the pawn's current
            // cell; for a pawn on (0,0), targets (0,1), (1,0) and (1,1) pass and (2,2) fails.
            int n, m;
            // Check the neighbor of this cell to find if there is a match
            for (int k = 0; k < 8; k++) {
                if (cells[oldCellRow][oldCellCol].neighboard[k] >= 0) {
                    n = cells[oldCellRow][oldCellCol].neighboard[k] / 10;
                    m = Math.abs(cells[oldCellRow][oldCellCol].neighboard[k] - (n * 10));
                    if (cellRow == n && cellCol == m) {
                        return true;
                    }
                }
            }
            return false;
        }

        // Move the pawn to the cell taken by motionControl
        private void makeMove() {
            // Records the move on the board and animates the pawn there. The cell takes the pawn
            // paint's color, which hasWon compares with player colors; pawnID joins the pawn index
            // and color with a space. Example at width 1080: cell (1,1) at (540, 578), pawn 0
            // starting at (68, 1090), radius 67 give a translation of (540 - 68 - 67, 578 - 1090 -
            // 67) = (405, -579), putting its top-left at (473, 511), centered on the cell.
            cells[cellRow][cellCol].empty = false;
            cells[cellRow][cellCol].playerColor = myPawnsArray[currentPawn].drawPaint.getColor();
            cells[cellRow][cellCol].pawnID = Integer.toString(currentPawn) + " " + Integer.toString(cells[cellRow][cellCol].playerColor);
            myPawnsArray[currentPawn].setLastPosition(new Point(cellRow, cellCol));

            int x = cells[cellRow][cellCol].posX;
            int y = cells[cellRow][cellCol].posY;
            int sx = myPawnsArray[currentPawn].getStartPoint().x;
            int sy = myPawnsArray[currentPawn].getStartPoint().y;

            int newTopLeftX = x - sx;
            int newTopLeftY = y - sy;
            // center the pawn on the cell
            newTopLeftX = newTopLeftX - thisPlayer.myPawns[0].getRadius();
            newTopLeftY = newTopLeftY - thisPlayer.myPawns[0].getRadius();
            myPawnsArray[currentPawn].setPawnCoordinates(new Point(newTopLeftX, newTopLeftY));
            createSpringAnim(newTopLeftX, newTopLeftY);
            springAnimX.start();
            springAnimY.start();
        }

        // Control if motion has acceptable as touch input
        // (All in board) -> choose a cell NEIGHBOR of current pawn - restart from this pawn
        // or
        // (Not all in board) -> just put cell right way
        private void motionControl(float gX, float gY) {

            // Turns a top-left position into a pawn center by adding the radius, then picks the
            // case. On an empty cell an unplaced pawn is placed, while a placed pawn moves only
            // when all six are placed and the cell neighbors its current one, and its old cell is
            // freed first. send runs only on this player's turn, so replayed opponent moves are
            // not sent back. Any other drop springs the pawn back, to its start if unplaced and to
            // its cell otherwise.
            gX = Math.round(gX) + thisPlayer.myPawns[0].getRadius();
            gY = Math.round(gY) + thisPlayer.myPawns[0].getRadius();
            if (touchSquare((int) gX, (int) gY) && cells[cellRow][cellCol].empty) {
                if (!myPawnsArray[currentPawn].inBoard) {
                    myPawnsArray[currentPawn].inBoard = true;
                    if (thisPlayer.isCurrentPlayer()) {
                        send();
                    }
                    makeMove();
                } else {
                    if (isAllInBoard() && isNeighbor()) {
                        deleteLastColor();
                        if (thisPlayer.isCurrentPlayer()) {
                            send();
                        }
                        makeMove();
                    } else {
                        createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x, myPawnsArray[currentPawn].getPawnCoordinates().y);
                        springAnimX.start();
                        springAnimY.start();
                    }
                }
            } else {
                if (!myPawnsArray[currentPawn].inBoard) {
                    createSpringAnim(0, 0);
                    springAnimX.start();
                    springAnimY.start();
                } else {
                    createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x, myPawnsArray[currentPawn].getPawnCoordinates().y);
                    springAnimX.start();
                    springAnimY.start();
                }
            }
        }

        // Check if gX -> X and gY -> Y are in a cell
        private boolean touchSquare(final int gX, int gY) {
            // Finds the first cell whose square of half-side equal to the pawn radius contains the
            // point, bounds included, and stores it in cellRow and cellCol; on a miss they keep
            // their old values. At width 1080 the cell centered at (540, 578) accepts x from 473
            // to 607.
            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {
                    if (cells[i][j].posX - myPawnsArray[0].getRadius() <= gX && gX <= cells[i][j].posX + myPawnsArray[0].getRadius()) {
                        if (cells[i][j].posY - myPawnsArray[0].getRadius() <= gY && gY <= cells[i][j].posY + myPawnsArray[0].getRadius()) {
                            cellRow = i;
                            cellCol = j;
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    // My Square Class
    private class MySquare {
        /**
         * A board cell: center, drawn radius, occupant color (black when empty), occupant id
         * ("888" when empty), neighbor table, and two paints: a black fill for the dot and an
         * outline whose color onDraw sets for move hints.
         */
        public Paint drawPaintSquare;
        public Paint drawPaintEmptySquare;
        public int[] neighboard;
        public int playerColor;
        public int posX;
        public int posY;
        public int radius;
        public String pawnID;
        public int displayWidth;
        public boolean empty;

        public MySquare(int x, int y, int radius, int displayWidth, String id) {
            this.neighboard = new int[8];
            this.playerColor = Color.BLACK;
            this.posX = x;
            this.posY = y;
            this.radius = radius;
            this.empty = true;
            this.displayWidth = displayWidth;
            this.pawnID = id;
            this.drawPaintSquare = new Paint();
            this.drawPaintEmptySquare = new Paint();
            setupPaintSquare();
            setupPaintEmptySquare();
        }

        private void setupPaintEmptySquare() {
            drawPaintEmptySquare = new Paint();
            drawPaintEmptySquare.setStyle(Paint.Style.STROKE);
            drawPaintEmptySquare.setAntiAlias(true);
            drawPaintEmptySquare.setStrokeJoin(Paint.Join.ROUND);
            drawPaintEmptySquare.setStrokeCap(Paint.Cap.ROUND);
            // Hint outline width is twice the line width, 20 px at width 1080.
            drawPaintEmptySquare.setStrokeWidth(Math.round(displayWidth / 100) * 2);
        }

        private void setupPaintSquare() {
            drawPaintSquare = new Paint();
            drawPaintSquare.setStyle(Paint.Style.FILL);
            drawPaintSquare.setColor(Color.BLACK);
            drawPaintSquare.setAntiAlias(true);
            drawPaintSquare.setStrokeWidth(10);
            drawPaintSquare.setStrokeJoin(Paint.Join.ROUND);
            drawPaintSquare.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    /**
     * Server verdict on a move we sent, read in listen.
     */
    public enum Available {
        VALID, INVALID
    }

    /**
     * Game state shared with the server; listener reads WAITING and IN_PROGRESS, listen reads WON,
     * and send copies the start status into each move.
     */
    public enum Status {
        WAITING, IN_PROGRESS, WON, TIED, PROBLEM
    }

    /**
     * Side identifier assigned by the server and attached to moves, timeouts, quits and rematch
     * answers.
     */
    public enum PlayerLetter {
        X, O
    }
}
