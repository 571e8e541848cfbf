/*
 * Runs an offline three-stone game on a 3x3 board, either against a minimax computer opponent
 * (game mode 1) or between two players on one device (any other mode). Each side first drags its
 * three pawns from a rack below the board onto empty cells. Once all six pawns are down, a pawn
 * may only slide to an empty neighbouring cell, and three of one colour in a row or column wins.
 * MyControlAndLogic owns the cell grid that MyBackgroundView draws, and every placement ends in
 * makeMove, whether it comes from the touch listener through motionControl or from computerPlay;
 * makeMove updates the cells, animates the pawn, checks for a win or a blocked position and hands
 * the turn over. A win blinks the line and then offers a new game through recreate(), while a
 * blocked position recreates at once, and the static gameBlocked flag carries the draw notice into
 * the new instance.
 */
package apps.fakelos.com.triplex;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import apps.fakelos.com.triplex.AItriplexThreeStones.AIPlayerMinimax;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Array;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pawns are views inside a RelativeLayout that are dragged by changing their translation and then
 * snapped onto a cell or back by spring animations. All game state lives in fields of this
 * activity and its inner classes.
 */
public class OfflineThreeStonesGameActivity extends AppCompatActivity {

    //On Board Game
    public static MyPlayer player1;
    /**
     * Static, so both players outlive recreate(); initPlayers replaces them on every new instance.
     * In mode 1 player1 is the human and player2 the computer, whose moves come from computerPlay.
     */
    public static MyPlayer player2;
    /**
     * Indexes 0-2 hold player1's pawns and 3-5 hold player2's, in the order initPlayers creates
     * them. currentPawn indexes this array, and a cell's pawnID starts with the same index.
     */
    private MyPawn[] myPawnsArray;
    private MyControlAndLogic myLogic;
    private MyBackgroundView myBackgroundView;

    //drag n drop
    private float dX = 0, dY = 0;
    /**
     * Parent-relative top-left of the pawn being dragged; motionControl receives it on release.
     */
    private float newTopLeftX = 0, newTopLeftY = 0;
    /**
     * Raw screen position of the previous touch event, used to detect jumps; reset to 0 on
     * release.
     */
    private float prevX = 0, prevY = 0;
    /**
     * Once set, the remaining move events of the gesture fall through to the release path until
     * ACTION_UP clears it.
     */
    private boolean ignore = false;

    //Spring
    private SpringAnimation springAnimX;
    /**
     * Rebuilt by createSpringAnim for the pawn at currentPawn each time, so currentPawn must point
     * at the right pawn before that call.
     */
    private SpringAnimation springAnimY;

    //flag for computer doing a move
    private boolean blocked = false;
    /**
     * blocked is true during the one-second wait before the computer moves and makes the touch
     * listener drop input. gameBlocked is static, so a draw found just before recreate() can be
     * reported by the next instance's onCreate.
     */
    private static boolean gameBlocked = false;

    //Text Paints
    private Paint drawPaintText = new Paint();
    /**
     * Drawn first as a black outline under drawPaintText; both are set up in setupPaintText.
     */
    private Paint strokePaint = new Paint();

    //Ads
    private InterstitialAd mInterstitialAd;
    private AdView mAdView = null;

    //colors
    private int REDColor;
    private int YELLOWColor;
    /**
     * Colour passed in the EXTRA_COLORS extra; in mode 1 it decides which colour the human plays
     * and who opens.
     */
    private int color;
    /**
     * Colour of the winner, set by blinkWinningLine; onDraw compares against it to keep the
     * winner's name on screen while the line blinks.
     */
    private int winColor;

    //game settings
    private int  game;
    /**
     * Values 1 to 3 select minimax depth 2 to 4; any other value leaves the AI's own default
     * depth.
     */
    private int level;
    /**
     * Taken from the WIDTH extra; board, pawn and text sizes are all derived from it.
     */
    private int displayWidth;
    private String playerName;
    private String cpuName;
    private String player1Name;
    private String player2Name;

    /**
     * True while a pawn is held, so that onDraw rings the cells it may be dropped on.
     */
    private boolean lightsOn = false;
    /**
     * Tells the interstitial's onAdClosed to finish the activity instead of starting a new game.
     */
    private boolean exit = false;
    /**
     * Index into myPawnsArray of the pawn being dragged or played by the computer. The touch
     * listener or computerPlay sets it before motionControl, makeMove and createSpringAnim read
     * it.
     */
    private int currentPawn;


    /**
     * Builds a pair of spring animations that drive translationX and translationY of the pawn at
     * currentPawn toward (startX, startY), where translation (0,0) is the pawn's rack position. A
     * stiffness of 1500 with damping ratio 0.5 gives a quick settle with a visible overshoot. The
     * animations are only created here; callers start them.
     */
    private void createSpringAnim(int startX, int startY){

        springAnimX = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationX") {
            @Override
            public float getValue(View object) {
                return object.getTranslationX();
                // Return a value representing the current state of translationX
            }

            @Override
            public void setValue(View object, float value) {
                object.setTranslationX(value);
                // Set new values for translationX
            }
        }, startX);



        final SpringForce forceX = new SpringForce(startX);
        forceX.setStiffness(1500f);
        forceX.setDampingRatio(0.5f);
        springAnimX.setSpring(forceX);



        springAnimY = new SpringAnimation(myPawnsArray[currentPawn], new FloatPropertyCompat<View>("translationY") {
            @Override
            public float getValue(View object) {
                return object.getTranslationY();
                // Return a value representing the current state of translationY
            }

            @Override
            public void setValue(View object, float value) {
                object.setTranslationY(value);
                // Set new values for translationY
            }
        }, startY);

        final SpringForce forceY = new SpringForce(startY);
        forceY.setStiffness(1500f);
        forceY.setDampingRatio(0.5f);
        springAnimY.setSpring(forceY);
    }


    /**
     * One side's name, colour and three pawn views. makeMove flips currentPlayer on both players
     * together, so one side holds the turn at a time.
     */
    public class MyPlayer{

        private Paint drawPaintPawn = new Paint();
        /**
         * Filled by initPlayers; the same objects also sit in myPawnsArray.
         */
        public  MyPawn[] myPawns = new MyPawn[3];
        public String name;
        public int color;
        private int score;
        private boolean currentPlayer = false;

        public MyPlayer(String name, int color){

            this.name = name;
            this.color = color;
            setDrawPaintPawn();
        }

        /**
         * Fill paint in the player's colour, passed to and shared by that player's three pawns.
         */
        private void setDrawPaintPawn(){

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


    /**
     * One board line from (x1,y1) to (x2,y2), with (x3,y3) as its middle point. initSquares uses
     * it to place the centre cells, and blinkWinningLine recolours and widens its paint.
     */
    private class MyLine{

        private int x1,y1,x2,y2,x3,y3, color;
        private Paint drawPaintLine = new Paint();
        private int space, displayWidth;


        /**
         * spaceBtPoints is the margin that initLines started the grid at, which setMiddleP needs
         * to offset the half length.
         */
        private MyLine(int x_1, int y_1, int x_2, int y_2, int width, int spaceBtPoints){

            space = spaceBtPoints;
            displayWidth = width;
            x1 = x_1;
            x2 = x_2;
            y1 = y_1;
            y2 = y_2;
            color = Color.BLACK;
            setMiddleP();
            setupPaintLine();
        }

        /**
         * For a horizontal line the middle x is half the length plus space; for a vertical line
         * the middle y is half the length plus space*1.5. These land on the real midpoint because
         * initLines starts horizontal lines at x = space and vertical lines at y = space*1.5. With
         * displayWidth 700 (space 100): x3 = 500/2 + 100 = 350 and y3 = 450/2 + 150 = 375. The
         * integer division happens before Math.round.
         */
        private void setMiddleP(){

            if((x1 != x2) && (y1 == y2)){
                y3 = y1;
                x3 = Math.round(Math.abs((x1-x2)/2)+space);
            }else if((x1 == x2) && (y1 != y2)) {
                x3 = x1;
                y3 = (int) Math.round(Math.abs((y1-y2)/2)+(space*1.5));
            }else if((x1 != x2) && (y1 != y2)) {
                x3 = Math.round(Math.max(x1,x2)/2);
                y3 = Math.round(Math.max(x1,x2)/2);
            }
        }

        /**
         * The stroke is displayWidth/100 wide, which is 7 px at width 700; blinkWinningLine
         * triples it during a win.
         */
        private void setupPaintLine(){

            drawPaintLine = new Paint();
            drawPaintLine.setColor(Color.BLACK);
            drawPaintLine.setAntiAlias(true);
            drawPaintLine.setStrokeWidth(Math.round(displayWidth/100));
            drawPaintLine.setStyle(Paint.Style.STROKE);
            drawPaintLine.setStrokeJoin(Paint.Join.ROUND);
            drawPaintLine.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    /**
     * One board cell: its centre, drawn radius, occupancy, the owning colour and the pawn on it.
     */
    public class MySquare {

        public Paint drawPaintSquare = new Paint();
        public Paint drawPaintEmptySquare = new Paint();
        public int posX, posY, radius, displayWidth, playerColor = Color.BLACK ;
        public boolean empty = true;
        /**
         * The string "888" marks a cell with no pawn. Otherwise makeMove writes "<index in
         * myPawnsArray> <player colour>" here, and gameHasBlocked parses it.
         */
        public String pawnID;
        /**
         * Decoded as row = v/10 and col = v - row*10, so 21 is row 2, column 1. initSquares lists
         * only orthogonal neighbours.
         */
        public int neighboard[] = new int[8]; //neighbour cells encoded as row*10+col, -1 for none

        public MySquare(int x, int y, int radius, int displayWidth, String id){

            this.posX = x;
            this.posY = y;
            this.radius = radius;
            this.empty = true;
            this.displayWidth = displayWidth;
            this.pawnID = id;
            setupPaintSquare();
            setupPaintEmptySquare();
        }

        /**
         * Ring paint of width 2*(displayWidth/100) for drop hints; onDraw sets its colour before
         * each use.
         */
        private void setupPaintEmptySquare(){

            drawPaintEmptySquare = new Paint();

            drawPaintEmptySquare.setStyle(Paint.Style.STROKE);
            drawPaintEmptySquare.setAntiAlias(true);
            drawPaintEmptySquare.setStrokeJoin(Paint.Join.ROUND);
            drawPaintEmptySquare.setStrokeCap(Paint.Cap.ROUND);
            drawPaintEmptySquare.setStrokeWidth(Math.round(displayWidth/100)*2);

        }

        private void setupPaintSquare(){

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
     * Game rules and turn flow. Its cells array is the same array that MyBackgroundView draws,
     * assigned in the view's constructor. cellRow and cellCol act as a shared target: touchSquare
     * or computerPlay sets them and makeMove consumes them.
     */
    private class MyControlAndLogic {

        private MySquare[][] cells = new MySquare[3][3];
        /**
         * Cached result of the last isAllInBoard call, which motionControl and onDraw read without
         * checking again.
         */
        private boolean isAllIn = false;
        /**
         * Index of the matched entry in winningPatterns, which is also the index of that line in
         * myBackgroundView.myLines, or -1. A non-negative value means a win is being shown, which
         * freezes touches and back presses and changes the banner.
         */
        private int winningLine = -1;
        /**
         * Bit row*3+col stands for one cell. The first three patterns are rows 0-2 and the last
         * three are columns 0-2, matching myLines[0..5], so diagonals do not win.
         */
        private int[] winningPatterns = new int[] { 0b000000111, 0b000111000, 0b111000000, 0b001001001, 0b010010010, 0b100100100 };
        private int cellRow, cellCol;


        public MyControlAndLogic(){}

        private boolean approxEqual(double value1, double value2, double delta) {

            return Math.abs(value1 - value2) < delta;
        }


        private boolean checkRandomEmpty(int row, int col){

            return cells[row][col].empty;
        }

        /**
         * Chooses the computer's target cell and pawn, and every branch ends in makeMove. On an
         * empty board it opens in the centre 80% of the time (nextInt(10) yields 0-9, eight of
         * which are below 8) and otherwise on a random cell. If its first pawn is already down it
         * asks the minimax AI. Otherwise, when the human opened, it drops its first pawn on a
         * random empty cell.
         */
        private void computerPlay(){

            if(isEmptyBoard()){

                Random random = new Random();

                if(random.nextInt(10)<8){

                    //very naive move :-)
                    currentPawn = 3;
                    cellRow = 1;
                    cellCol = 1;
                }else{

                    currentPawn = 3;
                    cellRow = random.nextInt(3);
                    cellCol = random.nextInt(3);
                }

                // myPawnsArray[3] is this same object, so later isInBoard checks on either
                // reference see the placement.
                player2.myPawns[0].setInBoard(true);

            }else if(player2.myPawns[0].isInBoard()){

                // The AI reads the shared cells grid; bestMove holds the row, the column and the
                // myPawnsArray index of the pawn to play.
                AIPlayerMinimax myAI = new AIPlayerMinimax(cells);

                if(level == 1){

                    myAI.setDepth(2);

                }else if(level == 2){

                    myAI.setDepth(3);

                }else if(level == 3){

                    myAI.setDepth(4);
                }

                int[] bestMove = myAI.move();

                // While a pawn is still off the board the move is a drop, and the first such pawn
                // is marked as placed. Only when all three are down is the move a slide, which
                // first frees the pawn's old cell through deleteLastColor.
                boolean allPlaced = true;
                    for(int i=0; i<=2; i++){
                        if(!player2.myPawns[i].isInBoard()){

                            cellRow = bestMove[0];
                            cellCol = bestMove[1];
                            currentPawn = bestMove[2];
                            player2.myPawns[i].setInBoard(true);
                            allPlaced = false;
                            break;

                        }
                    }


                    if(allPlaced){

                        cellRow = bestMove[0];
                        cellCol = bestMove[1];
                        currentPawn = bestMove[2];
                        deleteLastColor();
                    }

            }else{

                Random random = new Random();

                int row = random.nextInt(3);
                int col = random.nextInt(3);

                // Keeps drawing random cells until it hits an empty one.
                while(!checkRandomEmpty(row, col)){

                    row = random.nextInt(3);
                    col = random.nextInt(3);
                }

                currentPawn = 3;
                cellRow = row;
                cellCol = col;
                player2.myPawns[0].setInBoard(true);
            }

            makeMove();

        }


        /**
         * Runs computerPlay after one second on the main thread, and blocked stays set for the
         * whole wait so the human cannot drag meanwhile. Because the timer fires through the main
         * looper, it cannot run before the caller's current setup has returned.
         */
        private void computerTurn(){

            blocked = true;

            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    computerPlay();

                    blocked = false;
                }
            }.start();

        }

        /**
         * Resets the cell that the pawn at currentPawn last stood on to the empty state, so
         * currentPawn must already name the moving pawn.
         */
        private void deleteLastColor(){

            int tmpR = myPawnsArray[currentPawn].getLastPosition().x;
            int tmpC = myPawnsArray[currentPawn].getLastPosition().y;

            cells[tmpR][tmpC].empty = true;
            cells[tmpR][tmpC].playerColor = Color.BLACK;
            cells[tmpR][tmpC].pawnID = "888";

        }


        /**
         * Triples the stroke of the winning line and, every 250 ms for 2.5 s (about ten ticks),
         * toggles its colour between black and the winner's colour. It then restores the width,
         * clears winningLine and asks whether to play again. winColor is set first so onDraw shows
         * the winner's name during the blink.
         */
        private void blinkWinningLine(final MyPlayer myPlayer){

            winColor = myPlayer.color;
            final Locale locale = getResources().getConfiguration().locale;
            final String[] extra = new String[1];
            extra[0] = getString(R.string.messageForWin);

            // At width 700 the blinking line is 7*3 = 21 px wide.
            myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100)*3);
            new CountDownTimer(2500, 250) {
                public void onTick(long millisUntilFinished) {

                    myBackgroundView.postDelayed
                            (
                                    new Runnable()
                                    {
                                        @Override public void run()
                                        {
                                            changeColor();
                                        }

                                        private void changeColor(){

                                            // The toggle only knows black and the winner's colour;
                                            // any other colour is left unchanged.
                                            if(myBackgroundView.myLines[winningLine].drawPaintLine.getColor() == Color.BLACK){
                                                myBackgroundView.myLines[winningLine].drawPaintLine.setColor(myPlayer.color);
                                            }else if(myBackgroundView.myLines[winningLine].drawPaintLine.getColor() == myPlayer.color){
                                                myBackgroundView.myLines[winningLine].drawPaintLine.setColor(Color.BLACK);
                                            }

                                            myBackgroundView.postInvalidate();
                                        }
                                    }, 0);
                }

                public void onFinish() {

                    myBackgroundView.myLines[winningLine].drawPaintLine.setStrokeWidth(Math.round(displayWidth / 100));
                    // Clearing this re-enables the touch and back-press paths that check it.
                    winningLine = -1;

                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflineThreeStonesGameActivity.this);

                    // On a device whose locale country is GR, the title is one of three fixed
                    // Greek texts, chosen by whether the winner's name equals a fixed string and
                    // by the game mode. Everywhere else the title is the winner's name followed by
                    // messageForWin.
                    if(locale.getCountry().equals("GR") && myPlayer.name.equals("Υπολογιστής")){

                        builder.setTitle("ΕΧΑΣΕΣ!");
                    }else if(locale.getCountry().equals("GR") && game == 1){

                        builder.setTitle("ΝΙΚΗΣΕΣ!");
                    }else if(locale.getCountry().equals("GR") && game == 2){

                        builder.setTitle("ΝΙΚΗΣΑΝ τα " + myPlayer.name);
                    }else{
                        builder.setTitle(myPlayer.name + " " + extra[0]);
                    }

                    builder.setMessage(R.string.messagePlayAgainWindow);

                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The counter is stored as a string in preferences. At 2 or
                                    // more with an interstitial loaded, the ad is shown and the
                                    // counter reset, and onAdClosed then recreates because exit
                                    // stays false. Below 2 the counter rises by one and the game
                                    // restarts at once, so 1 becomes 2 and the next win shows the
                                    // ad. When no ad is ready the counter is left unchanged.
                                    String count = loadStringPreferences("counterForInterstitial");

                                    if(Integer.parseInt(count) >= 2) {

                                        if (mInterstitialAd.isLoaded()) {

                                            mInterstitialAd.show();
                                            storePreferences("counterForInterstitial", "0");

                                        } else {

                                            recreate();
                                        }

                                    }else{

                                        int sum = Integer.parseInt(count) + 1;

                                        String myNewCount = sum + "";
                                        storePreferences("counterForInterstitial",myNewCount);
                                        recreate();
                                    }

                                }
                            });

                    builder.setNegativeButton(
                            R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Leaving goes through the ad when one is loaded, with exit
                                    // set so that onAdClosed finishes instead of recreating.
                                    if (mInterstitialAd.isLoaded()) {

                                        exit = true;
                                        mInterstitialAd.show();

                                    } else {
                                        finish();
                                    }

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    extra[0] = "";
                }
            }.start();
        }

        /**
         * Decides whether myPlayer has no legal slide. Its pawn indexes are 0-2 or 3-5, depending
         * on whether its name equals player2's. For each index, the grid is scanned for the cell
         * whose pawnID names that index and the player's colour; if any neighbour of that cell is
         * empty, the player can still move and false is returned. When no pawn can move, the
         * static gameBlocked flag is set for the next instance and true is returned.
         */
        private boolean gameHasBlocked(MyPlayer myPlayer){

            int startID = 0;

            if(myPlayer.name.equals(player2.name)){

                startID = 3;
            }else{

                startID=0;
            }

            int stopID = startID + 3;

            for(int i=startID; i<stopID; i++){

                rowLoop: for(int r=0; r<3; r++){

                    for(int c=0; c<3; c++){

                        if(!cells[r][c].pawnID.equals("888")){

                            // parts[0] is the pawn index and parts[1] the colour as a decimal int.
                            String parts[] = cells[r][c].pawnID.split("\\s+");

                            if(myPlayer.color == Integer.parseInt(parts[1]) && i == Integer.parseInt(parts[0])) {

                                for (int k = 0; k < 8; k++) {

                                    if(cells[r][c].neighboard[k] >=0) {

                                        int xR = cells[r][c].neighboard[k] / 10;
                                        // Decodes row*10+col, so 12 gives xR 1 and xC 2.
                                        int xC = Math.abs(cells[r][c].neighboard[k] - (xR * 10));

                                        if (cells[xR][xC].empty) {

                                            return false;
                                        }
                                    }
                                }
                                // Once this pawn's cell is found, the rest of the grid is skipped
                                // and the next pawn index is tried.
                                break rowLoop;
                            }
                        }
                    }
                }
            }

            OfflineThreeStonesGameActivity.gameBlocked = true;

            return true;
        }


        /**
         * Sets bit row*3+col for every cell of the player's colour, then looks for a pattern whose
         * bits are all set, leaving winningLine at that pattern's index. For example, cells (0,0),
         * (1,0) and (2,0) give bits 0, 3 and 6, which is 0b001001001, the fourth pattern, so
         * winningLine becomes 3, the left vertical line. Extra bits from other pawns do not matter
         * because the test masks with the pattern.
         */
        private boolean hasWon(MyPlayer myPlayer){

            int boardBinaryState = 0;

            for (int row = 0; row < 3; row++) {

                for (int col = 0; col < 3; col++) {

                    if (cells[row][col].playerColor == myPlayer.color) {

                        boardBinaryState |= (1 << ((row * 3) + col));
                    }
                }
            }


            winningLine = 0;
            int i =0;
            for ( i = 0; i < winningPatterns.length; i++) {

                if ((boardBinaryState & winningPatterns[i]) == winningPatterns[i]) {

                    return true;
                }

                winningLine++;
            }

            // -1 keeps touches enabled and lets onDraw show the current player.
            winningLine = -1;

            return false;
        }


        /**
         * Also updates the isAllIn cache. Six pawns on the board means both racks are empty and
         * the game is in the sliding phase.
         */
        private boolean isAllInBoard(){

            for(int i=0; i<6; i++){

                if(!myPawnsArray[i].isInBoard()){

                    isAllIn = false;
                    return false;
                }

            }

            isAllIn = true;
            return true;
        }


        private boolean isEmptyBoard(){

            for(int r=0; r<3; r++){
                for(int c=0; c<3; c++){

                    if(!cells[r][c].empty){

                        return false;
                    }
                }
            }

            return true;
        }


        /**
         * True if the target cell in cellRow/cellCol, which touchSquare sets, is in the neighbour
         * list of the cell the current pawn last stood on. Here Point.x holds the row and Point.y
         * the column.
         */
        private boolean isNeighbor(){

            int row = myPawnsArray[currentPawn].getLastPosition().x;
            int col = myPawnsArray[currentPawn].getLastPosition().y;

            for(int i=0; i < 8; i++){

                if(cells[row][col].neighboard[i] >= 0){

                    int neighborRow = cells[row][col].neighboard[i]/10;
                    int neighborCol = Math.abs(cells[row][col].neighboard[i] - (neighborRow*10));

                    if(cellRow == neighborRow && cellCol == neighborCol){

                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Puts the pawn at currentPawn on cell (cellRow, cellCol) for whichever player holds the
         * turn, animates it there, then checks for a win and otherwise passes the turn. Callers
         * must already have freed any old cell. When all six pawns are down and the player about
         * to move cannot slide, the game is a draw and restarts; in mode 1 the computer's turn is
         * scheduled after the human's move.
         */
        private void makeMove(){

            cells[cellRow][cellCol].empty = false;

            if(player1.isCurrentPlayer()){

                cells[cellRow][cellCol].playerColor = player1.color;
            }else{

                cells[cellRow][cellCol].playerColor = player2.color;
            }

            // For example, pawn 4 of a player whose colour int is c is recorded as "4 c".
            cells[cellRow][cellCol].pawnID = Integer.toString(currentPawn) + " " + Integer.toString(cells[cellRow][cellCol].playerColor);
            myPawnsArray[currentPawn].setLastPosition(new Point(cellRow, cellCol));

            // Computes the translation that puts the pawn's centre on the cell's centre: cell
            // centre minus the pawn's rack top-left minus its radius. For a cell at posX 350,
            // start x 44 and radius 43, that is 350 - 44 - 43 = 263, so the left edge lands at 307
            // and the centre at 350. All pawns share one radius, so player1's first pawn supplies
            // it.
            int xNewPos = cells[cellRow][cellCol].posX - myPawnsArray[currentPawn].getStartPoint().x;
            int yNewPos = cells[cellRow][cellCol].posY - myPawnsArray[currentPawn].getStartPoint().y;

            int newX = xNewPos - player1.myPawns[0].getRadius();
            int newY = yNewPos - player1.myPawns[0].getRadius();
            // Stored so that a later drag that misses can spring back to this cell.
            myPawnsArray[currentPawn].setPawnCoordinates(new Point(newX,newY));
            createSpringAnim(newX,newY);
            springAnimX.start();
            springAnimY.start();


            if(player1.isCurrentPlayer()) {

                if(hasWon(player1)){

                    blinkWinningLine(player1);

                }else{

                    player1.setCurrentPlayer(false);
                    player2.setCurrentPlayer(true);

                    // A draw is only checked in the sliding phase, and only for the player who is
                    // about to move.
                    if(isAllInBoard()){

                        if(gameHasBlocked(player2)){

                            // recreate() starts a fresh game, and the gameBlocked flag just set
                            // makes the new instance show the draw toast.
                            recreate();

                        }else{

                            if(game == 1){

                                computerTurn();
                            }

                            myBackgroundView.postInvalidate();
                        }

                    }else{
                        if(game == 1){

                            computerTurn();
                        }

                        myBackgroundView.postInvalidate();
                    }

                }

            }else if(player2.isCurrentPlayer()){

                if(hasWon(player2)){

                    blinkWinningLine(player2);

                }else{

                    player1.setCurrentPlayer(true);
                    player2.setCurrentPlayer(false);

                    if(isAllInBoard()){
                        if(gameHasBlocked(player1)){

                            recreate();

                        }else{

                            myBackgroundView.postInvalidate();
                        }
                    }else{

                        myBackgroundView.postInvalidate();
                    }
                }

            }
        }


        /**
         * Resolves a drop from the touch listener. newCoX/newCoY is the pawn view's top-left in
         * the layout, and adding the pawn radius gives its centre, which is hit-tested against the
         * cells. A drop on an empty cell becomes a placement if the pawn is still in the rack, or
         * a slide if all six pawns are down and the cell neighbours the pawn's current one. Any
         * other drop springs the pawn back to the rack (translation 0,0) or to its board cell.
         */
        private void motionControl(float newCoX, float newCoY){

            int newCoordinatesX;
            int newCoordinatesY;

            // For example, a pawn dropped with top-left x 280 and radius 43 has centre x 323,
            // which falls inside the cell at x 350 ± 43.
            newCoordinatesX = Math.round(newCoX) + player1.myPawns[0].getRadius();
            newCoordinatesY = Math.round(newCoY) + player1.myPawns[0].getRadius();

            // touchSquare writes cellRow and cellCol, which the emptiness test and makeMove then
            // use; the && keeps that order.
            if(touchSquare(newCoordinatesX, newCoordinatesY) && cells[cellRow][cellCol].empty) {

                if (!myPawnsArray[currentPawn].isInBoard()) {

                    myPawnsArray[currentPawn].setInBoard(true);

                    if(game == 1 && currentPawn > 2){

                        player1.myPawns[currentPawn-3].setInBoard(true);

                    }else if(game == 1 && currentPawn <= 2){

                        player1.myPawns[currentPawn].setInBoard(true);
                    }

                    makeMove();

                } else {

                    // Outside the sliding phase a placed pawn never reaches this point, because
                    // the touch listener then only lets rack pawns move.
                    if(isAllIn && isNeighbor()){

                        int tmpR = myPawnsArray[currentPawn].getLastPosition().x;
                        int tmpC = myPawnsArray[currentPawn].getLastPosition().y;

                        // The old cell is cleared before makeMove so that the pawn does not occupy
                        // two cells.
                        cells[tmpR][tmpC].empty = true;
                        cells[tmpR][tmpC].playerColor = Color.BLACK;
                        cells[tmpR][tmpC].pawnID = "888";

                        makeMove();

                    }else {

                        createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x,myPawnsArray[currentPawn].getPawnCoordinates().y);
                        springAnimX.start();
                        springAnimY.start();
                    }
                }

            }else{

                if(!myPawnsArray[currentPawn].isInBoard()){

                    createSpringAnim(0,0);
                    springAnimX.start();
                    springAnimY.start();

                }else {

                    createSpringAnim(myPawnsArray[currentPawn].getPawnCoordinates().x,myPawnsArray[currentPawn].getPawnCoordinates().y);
                    springAnimX.start();
                    springAnimY.start();
                }
            }
        }

        /**
         * Finds the first cell whose square of half-side pawn radius around its centre contains
         * the point, and stores its row and column in cellRow/cellCol. It returns false and leaves
         * them unchanged on a miss. The pawn's radius, not the cell's, sets the tolerance.
         */
        private boolean touchSquare(int touchCoordinateX, int touchCoordinateY) {

            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {

                    if ((((cells[i][j].posX - myPawnsArray[0].getRadius()) <= touchCoordinateX) && ((touchCoordinateX <= (cells[i][j].posX + myPawnsArray[0].getRadius()))))) {
                        if (((cells[i][j].posY - myPawnsArray[0].getRadius()) <= touchCoordinateY) && ((touchCoordinateY <= (cells[i][j].posY + myPawnsArray[0].getRadius())))) {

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


    /**
     * Draws the board, the turn banner and drop hints. Its constructor builds the geometry from
     * displayWidth and hands its squares array to myLogic, so myLogic must exist before this view
     * is constructed.
     */
    private class MyBackgroundView extends View{

        private Paint paint ;
        private Context context;
        private Canvas canvas;
        private Bitmap bitmap;
        private MyLine[] myLines = new MyLine[8];
        private MySquare[][] squares = new MySquare[3][3];



        public MyBackgroundView(Context c, RelativeLayout relativeLayout) {
            super(c);

            context = c;

            // Needs the layout's measured size, which is why onCreate posts the setup to the
            // layout instead of running it directly.
            bitmap = Bitmap.createBitmap(relativeLayout.getWidth(),
                    relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);

            initLines();
            initSquares();
            // From here on, myLogic.cells and squares are one array, so logic changes show up in
            // the next draw.
            myLogic.cells = squares;

            canvas = new Canvas(bitmap);
            paint = new Paint();
            draw(canvas);
        }

        /**
         * With displayWidth 700: start is 100, middleY 150, xF and yF 600, xm 350 and ym 375. That
         * gives rows at y 150, 375 and 600 and columns at x 100, 350 and 600, leaving space above
         * row 0 where the banner is drawn. Only six of the eight slots are filled, and onDraw
         * draws just those.
         */
        public void initLines(){

            int start = Math.round(displayWidth / 7);
            int middleY = (int) Math.round(start*1.5);
            int xF = Math.round(displayWidth - start);
            int yF = Math.round(displayWidth - start);
            int xm = Math.round(((xF - start) / 2))+start;
            int ym = Math.round(((yF - middleY)/2))+middleY;


            myLines[0] = new MyLine(start, middleY, xF, middleY, displayWidth, start);
            myLines[1] = new MyLine(start, ym, xF, ym, displayWidth, start);
            myLines[2] = new MyLine(start, yF, xF, yF, displayWidth, start);
            myLines[3] = new MyLine(start, middleY, start, yF,displayWidth, start);
            myLines[4] = new MyLine(xm, middleY, xm, yF,displayWidth, start);
            myLines[5] = new MyLine(xF, middleY, xF, yF,displayWidth, start);

        }

        /**
         * Cell centres are the crossings of the lines: rows take the right column line's y1, y3
         * and y2, and columns take the top row line's x1, x3 and x2, so squares[i][j] is row i,
         * column j. The radius is half of displayWidth/7, which is 50 at width 700. The second
         * loop replaces the first loop's placeholders.
         */
        public void initSquares(){

            for(int i=0; i<3; i++){
                for(int j=0; j<3; j++){
                    squares[i][j] = new MySquare(0,0,0, displayWidth, "888");
                }
            }

            int yCoordinate = myLines[5].y1;
            int radius = Math.round(Math.round(displayWidth / 7)/2);

            for(int i=0; i<3; i++){

                if(i==1){yCoordinate = myLines[5].y3;}else if(i==2){yCoordinate = myLines[5].y2;}
                int xCoordinate=0;

                for(int j=0; j<3; j++){

                    if(j==0){xCoordinate = myLines[0].x1;}else if(j==1){xCoordinate = myLines[0].x3;}else if(j==2){xCoordinate = myLines[0].x2;}

                    squares[i][j] = new MySquare(xCoordinate, yCoordinate, radius, displayWidth, "888");
                }
            }

            // Only line-connected orthogonal neighbours are listed, encoded row*10+col. Cell (0,0)
            // itself encodes as 0, which is why -1 rather than 0 marks an unused slot.
            squares[0][0].neighboard = new int[]{1,10,-1,-1,-1,-1,-1,-1};
            squares[0][1].neighboard = new int[]{0,2,11,-1,-1,-1,-1,-1};
            squares[0][2].neighboard = new int[]{1,-1,12,-1,-1,-1,-1,-1};

            squares[1][0].neighboard = new int[]{0,11,20,-1,-1,-1,-1,-1};
            squares[1][1].neighboard = new int[]{-1,1,-1,10,12,-1,21,-1};
            squares[1][2].neighboard = new int[]{2,11,22,-1,-1,-1,-1,-1};

            squares[2][0].neighboard = new int[]{10,21,-1,-1,-1,-1,-1,-1};
            squares[2][1].neighboard = new int[]{11,20,22,-1,-1,-1,-1,-1};
            squares[2][2].neighboard = new int[]{-1,12,21,-1,-1,-1,-1,-1};

        }

        /**
         * Paints the background, the nine cell dots and six lines, then one name banner, and,
         * while a pawn is held, rings on the cells it may be dropped on.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint.setColor(ContextCompat.getColor(context, R.color.backgroundColor));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(paint);

            for(int i=0; i <= 2; i++){

                for(int j=0; j <= 2; j++){

                    canvas.drawCircle(squares[i][j].posX, squares[i][j].posY, squares[i][j].radius, squares[i][j].drawPaintSquare);
                }
            }

            for(int i=0; i <= 5; i++){

                canvas.drawLine(myLines[i].x1, myLines[i].y1, myLines[i].x2, myLines[i].y2, myLines[i].drawPaintLine);
            }

            // While no line blinks, the current player's name is shown; during a blink, the branch
            // matching winColor shows the winner. The computer's name comes from cpuName. The text
            // is centred using drawPaintText's width and drawn twice, black outline first, at half
            // of row 0's y.
            if(player1.isCurrentPlayer() && myLogic.winningLine < 0) {

                drawPaintText.setColor(player1.color);

                float textWidth = drawPaintText.measureText(player1.name);
                canvas.drawText(player1.name, ((displayWidth / 2) - (textWidth / 2)), myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(player1.name, ((displayWidth / 2) - (textWidth / 2)), myLogic.cells[0][0].posY / 2, drawPaintText);

            }else if(player1.color == winColor) {

                drawPaintText.setColor(player1.color);

                float textWidth = drawPaintText.measureText(player1.name);
                canvas.drawText(player1.name, ((displayWidth / 2) - (textWidth / 2)), myLogic.cells[0][0].posY / 2, strokePaint);
                canvas.drawText(player1.name, ((displayWidth / 2) - (textWidth / 2)), myLogic.cells[0][0].posY / 2, drawPaintText);

            }else if(player2.isCurrentPlayer() && myLogic.winningLine < 0 && player2.name.equals(cpuName)) {

                drawPaintText.setColor(player2.color);

                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(cpuName, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][1].posY/2, strokePaint);
                canvas.drawText(cpuName, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][1].posY/2, drawPaintText);

            }else if(player2.color == winColor && player2.name.equals(cpuName)) {

                drawPaintText.setColor(player2.color);

                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(cpuName, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][1].posY/2, strokePaint);
                canvas.drawText(cpuName, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][1].posY/2, drawPaintText);

            }else if(player2.isCurrentPlayer() && myLogic.winningLine < 0){

                drawPaintText.setColor(player2.color);

                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(player2.name, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][0].posY/2, strokePaint);
                canvas.drawText(player2.name, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][0].posY/2, drawPaintText);

            }else if(player2.color == winColor){

                drawPaintText.setColor(player2.color);

                float textWidth = drawPaintText.measureText(player2.name);
                canvas.drawText(player2.name, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][0].posY/2, strokePaint);
                canvas.drawText(player2.name, ((displayWidth/2)-(textWidth/2)), myLogic.cells[0][0].posY/2, drawPaintText);
            }

            for(int i=0; i <= 2; i++){

                for(int j=0; j <= 2; j++){
                    // In the placement phase every empty cell is ringed in the colour of the
                    // player to move.
                    if(myLogic.cells[i][j].empty && lightsOn && !myLogic.isAllIn){

                        int tmpColor = player1.isCurrentPlayer() ? player1.color : player2.color;

                        myLogic.cells[i][j].drawPaintEmptySquare.setColor(tmpColor);

                        canvas.drawCircle(myLogic.cells[i][j].posX, myLogic.cells[i][j].posY, myLogic.cells[i][j].radius, myLogic.cells[i][j].drawPaintEmptySquare);

                    }else if(myLogic.isAllIn && lightsOn){

                        // In the sliding phase only the empty neighbours of the held pawn's cell
                        // are ringed.
                        Point point = myPawnsArray[currentPawn].getLastPosition();

                        int color = player1.isCurrentPlayer() ? player1.color : player2.color;

                        myLogic.cells[i][j].drawPaintEmptySquare.setColor(color);
                        myLogic.cells[point.x][point.y].drawPaintEmptySquare.setColor(color);

                        for(int k=0; k < 8; k++){

                            int tmpR, tmpC;
                            if(myLogic.cells[point.x][point.y].neighboard[k] >=0 ) {
                                tmpR = myLogic.cells[point.x][point.y].neighboard[k] / 10;
                                tmpC = Math.abs(myLogic.cells[point.x][point.y].neighboard[k] - (tmpR * 10));
                            }else{
                                continue;
                            }

                            if(myLogic.cells[tmpR][tmpC].empty) {

                                canvas.drawCircle(myLogic.cells[tmpR][tmpC].posX, myLogic.cells[tmpR][tmpC].posY, myLogic.cells[tmpR][tmpC].radius, myLogic.cells[tmpR][tmpC].drawPaintEmptySquare);
                            }
                        }
                    }
                }
            }




        }


    }


    /**
     * A round pawn view on a 2*radius square, with the circle drawn 5 px inside its edge.
     * startPoint is its rack position as layout margins. Once makeMove sets it, pawnCoordinates is
     * the translation of its board cell. lastPosition is its board cell, with x as the row and y
     * as the column.
     */
    public class  MyPawn extends View{

        public boolean inBoard = false;
        private Bitmap bitmap;
        private int radius;
        private Canvas canvas;
        private Point startPoint;
        private Point pawnCoordinates;
        private Point lastPosition;
        private Paint drawPaint;


        public MyPawn(Context context, int radius, Paint paint) {
            super(context);

            drawPaint = paint;
            this.radius = radius;
            bitmap = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            this.draw(canvas);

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

            canvas.drawCircle(radius, radius, radius-5, drawPaint);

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
     * Each key lives in its own private preferences file of the same name, and a missing value
     * comes back as an empty string.
     */
    private String loadStringPreferences(String my_preference){
        SharedPreferences mySharedPreferences = getSharedPreferences(my_preference, MODE_PRIVATE);
        return mySharedPreferences.getString(my_preference, "");

    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the next load in this process sees the new value.
     */
    private void storePreferences(String my_preference, String x){
        SharedPreferences mySharedPreferences = getSharedPreferences(my_preference, MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString(my_preference, x);
        myEditor.apply();
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Adds the view at (left, top) as RelativeLayout margins and gives it a fresh id. The touch
     * listener identifies pawns by these ids, so each view needs a distinct one.
     */
    private void setView(RelativeLayout relativeLayout, View view, int width, int height, int left, int top){

        // add an element (image) to the layout
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width, height);
        view.setLayoutParams(lp1);
        lp1.leftMargin = left;
        lp1.topMargin = top;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setId(generateViewId());
        }else {
            view.setId(View.generateViewId());
        }

        relativeLayout.addView(view);

    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Returns the current counter value and advances it, wrapping from 0x00FFFFFF back to 1. If
     * another thread changed the counter between get and compareAndSet, the loop retries.
     */
    private static int generateViewId() {
        for (;;) {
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
     * Creates both players, the board view and the six pawn views. In mode 1 a yellow choice makes
     * the computer red and lets it open, while a red choice lets the human open. Any other mode
     * means two local players, with red moving first.
     */
    private void initPlayers(RelativeLayout layout){

        if(game ==1){

            if(color == YELLOWColor) {

                player1 = new MyPlayer(playerName, YELLOWColor);
                player2 = new MyPlayer(cpuName, REDColor);
                player1.setCurrentPlayer(false);
                player2.setCurrentPlayer(true);

                // Scheduled before the pawns below exist; the one-second timer fires only after
                // this setup has returned on the main thread.
                myLogic.computerTurn();

            }else if(color == REDColor){

                player1 = new MyPlayer(player1Name, REDColor);
                player2 = new MyPlayer(cpuName, YELLOWColor);
                player1.setCurrentPlayer(true);
                player2.setCurrentPlayer(false);
            }
        }else{

            player1 = new MyPlayer(player1Name, REDColor);
            player1.setCurrentPlayer(true);

            player2 = new MyPlayer(player2Name, YELLOWColor);
            player2.setCurrentPlayer(false);
        }


        myBackgroundView = new MyBackgroundView(this, layout);
        setView(layout, myBackgroundView, layout.getWidth(), layout.getHeight(), 0, 0);

        myPawnsArray = new MyPawn[6];

        int j=0;

        int px, py;
        // Pawns sit in a row just below the board at py = displayWidth+10, past yF. At width 700,
        // pawnSpace is 87, the radius 43 and the size 86, so player1's pawns start at x 44, 135
        // and 226 going right, and player2's at 570, 479 and 388 going left, 5 px apart.
        int pawnSpace = Math.round(displayWidth/8);
        py = displayWidth+10;
        int radius, width_height;
        radius = Math.round(pawnSpace/2);
        width_height = radius*2;
        px = pawnSpace-radius;

        for(int i=0; i<=2; i++) {
            int xPos = px;
            int yPos = py;
            player1.myPawns[i] = new MyPawn(this, radius, player1.drawPaintPawn);
            player1.myPawns[i].setStartPoint(new Point(xPos,yPos));
            player1.myPawns[i].setPawnCoordinates(new Point(xPos,yPos));
            // player1's pawns fill myPawnsArray 0-2 and player2's fill 3-5; the touch listener and
            // gameHasBlocked rely on this split.
            myPawnsArray[j] = player1.myPawns[i];
            setView(layout, player1.myPawns[i], width_height, width_height, xPos, yPos);
            px = px + width_height + 5;
            j++;
        }


        px = Math.round(displayWidth - (displayWidth/8)) - radius;
        py = displayWidth + 10;
        for(int i=0; i<=2; i++) {
            int xPos = px;
            int yPos = py;
            player2.myPawns[i] = new MyPawn(this, radius, player2.drawPaintPawn);
            player2.myPawns[i].setStartPoint(new Point(xPos,yPos));
            player2.myPawns[i].setPawnCoordinates(new Point(xPos,yPos));
            myPawnsArray[j] = player2.myPawns[i];
            setView(layout, player2.myPawns[i], width_height, width_height, xPos, yPos);
            px = px-width_height-5;
            j++;
        }

    }

    /**
     * A missing extra becomes 0.
     */
    public void getIntents(){

        Intent intent = getIntent();

        color = intent.getIntExtra("EXTRA_COLORS", 0);
        displayWidth = intent.getIntExtra("WIDTH", 0);
        game = intent.getIntExtra("STATE", 0);
        level = intent.getIntExtra("LEVEL",0);
    }


    /**
     * Ignored while a winning line blinks. Otherwise a confirmation leaves through the
     * interstitial when one is loaded, with exit making onAdClosed finish, or leaves straight
     * away.
     */
    @Override
    public void onBackPressed(){

        if(myLogic.winningLine==-1) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.titleExitAlertDialog)
                    .setMessage(R.string.messageExitAlertDialog)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            if (mInterstitialAd.isLoaded()) {

                                exit = true;
                                mInterstitialAd.show();

                            } else {
                                OfflineThreeStonesGameActivity.super.onBackPressed();
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * Colours and names are read before getIntents and setupPaintText. Board setup is deferred to
     * a Runnable posted on the inner layout because it needs the layout's size. The draw toast at
     * the end belongs to the previous game, flagged through the static gameBlocked before
     * recreate().
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_game_spring);

        REDColor = ContextCompat.getColor(this, R.color.oneColor);
        YELLOWColor = ContextCompat.getColor(this, R.color.secondColor);
        cpuName = getString(R.string.computerName);
        playerName = getString(R.string.playerName);
        player1Name = getString(R.string.player1Name);
        player2Name = getString(R.string.player2Name);

        getIntents();
        setupPaintText();

        mAdView = (AdView) findViewById(R.id.adViewC);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_offlineInterstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            // exit is set by the back-press confirmation and by declining to play again, which
            // end the activity. Every other close starts a new game.
            public void onAdClosed() {

                if(exit){

                    finish();

                }else {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    recreate();
                }
            }
        });

        requestNewInterstitial();

        final RelativeLayout innerLayout = (RelativeLayout) findViewById(R.id.InnerLayoutD);

        innerLayout.post(new Runnable() {

            public void run() {

                // myLogic must exist before initPlayers, whose MyBackgroundView writes into
                // myLogic.cells.
                myLogic = new MyControlAndLogic();
                initPlayers(innerLayout);


                // Shared by every pawn view and by the inner layout. It drops input during a win
                // blink or the computer's wait and maps the touched view to currentPawn by id.
                // Only the side to move may drag its own pawns: rack pawns while placing, any of
                // its pawns once all six are down. Touches on the layout itself leave currentPawn
                // at 6 and are consumed without effect.
                View.OnTouchListener pawnTouchListener = new View.OnTouchListener() {

                    public boolean onTouch(View view, MotionEvent event) {

                        if(myLogic.winningLine != -1){

                            return false;
                        }

                        if(blocked){

                            return false;
                        }

                        currentPawn  = 0;
                        boolean isPawn =false;

                        for ( MyPawn myPawn : myPawnsArray) {

                            if (view.getId() == myPawn.getId()) {

                                isPawn = true;
                                break;
                            }

                            currentPawn++;
                        }

                        if(!isPawn){

                            return true;
                        }

                        if((currentPawn < 3 && player1.isCurrentPlayer()) || (currentPawn > 2 && player2.isCurrentPlayer())) {

                            if(myLogic.isAllInBoard() || (!myLogic.isAllInBoard() && !myPawnsArray[currentPawn].isInBoard())) {

                                switch (event.getAction()) {

                                    case MotionEvent.ACTION_DOWN:

                                        lightsOn = true;
                                        myBackgroundView.postInvalidate();

                                        // Brought to the front so the dragged pawn draws over the
                                        // other pawns.
                                        view.bringToFront();
                                        ((View) view.getParent()).requestLayout();
                                        ((View) view.getParent()).invalidate();

                                        createSpringAnim(0,0);

                                        // The offset from the finger to the view's top-left keeps
                                        // the grabbed point under the finger. For example,
                                        // grabbing a pawn at x 470 with raw x 500 gives dX 30, and
                                        // moving the finger to 560 puts the pawn at 530.
                                        dX = event.getRawX() - view.getX();
                                        dY = event.getRawY() - view.getY();
                                        // A tap, with no move in between, drops the pawn where it is.
                                        newTopLeftX = view.getX();
                                        newTopLeftY = view.getY();

                                        prevX = event.getRawX();
                                        prevY = event.getRawY();

                                        springAnimX.cancel();
                                        springAnimY.cancel();

                                        break;

                                    case MotionEvent.ACTION_MOVE:

                                        if (!ignore) {
                                            // A jump of more than one pawn diameter in any
                                            // direction since the last event stops tracking. The
                                            // drop then resolves at the position before the jump.
                                            if ((Math.abs(event.getRawX() - prevX) > (myPawnsArray[currentPawn].getRadius() * 2))
                                                    || (Math.abs(event.getRawY() - prevY) > (myPawnsArray[currentPawn].getRadius() * 2))) {
                                                ignore = true;
                                                return true;
                                            }

                                            newTopLeftX = (event.getRawX() - dX);
                                            newTopLeftY = (event.getRawY() - dY);

                                            prevX = event.getRawX();
                                            prevY = event.getRawY();

                                            // setX/setY change the view's translation, so a later
                                            // spring starts from this dragged position.
                                            myPawnsArray[currentPawn].setX(newTopLeftX);
                                            myPawnsArray[currentPawn].setY(newTopLeftY);

                                            break;
                                        }

                                        // a move after a too large jump ends the drag like a release

                                    case MotionEvent.ACTION_UP:

                                        // Release turns the hints off and clears the jump state,
                                        // then motionControl resolves the drop at the last tracked
                                        // top-left.
                                        lightsOn = false;
                                        myBackgroundView.postInvalidate();
                                        ignore = false;
                                        prevX = 0;
                                        prevY = 0;

                                        myLogic.motionControl(newTopLeftX, newTopLeftY);

                                        break;

                                    default:
                                        return true;

                                }

                                return true;
                            }
                        }

                        return true;
                    }
                };

                for (MyPawn myPawn : myPawnsArray) {
                    myPawn.setOnTouchListener(pawnTouchListener);
                }

                innerLayout.setOnTouchListener(pawnTouchListener);
            }
        });

        // gameBlocked is static, so it carries a draw over from the instance that called
        // recreate(); it is cleared once shown.
        if(gameBlocked) {

            showToast(getString(R.string.gameWasDraw));
            gameBlocked = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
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
     * Text size is displayWidth/15, which is 46 at width 700. onDraw replaces drawPaintText's
     * colour before each banner, while strokePaint stays a 2 px black outline drawn under it.
     */
    public void setupPaintText(){

        drawPaintText = new Paint();

        drawPaintText.setColor(color);
        drawPaintText.setAntiAlias(true);
        drawPaintText.setTextSize(Math.round(displayWidth/15));
        drawPaintText.setTypeface(Typeface.DEFAULT_BOLD);


        strokePaint = new Paint();

        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(Math.round(displayWidth/15));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStrokeWidth(2f);
    }

    //Toast message
    public void showToast(final String toast)
    {
        // Posted through runOnUiThread so it can be called from any thread.
        runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(OfflineThreeStonesGameActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
