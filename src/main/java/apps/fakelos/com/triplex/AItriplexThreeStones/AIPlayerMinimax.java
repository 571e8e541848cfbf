package apps.fakelos.com.triplex.AItriplexThreeStones;

import android.graphics.Color;

import apps.fakelos.com.triplex.OfflineThreeStonesGameActivity.MyPlayer;
import apps.fakelos.com.triplex.OfflineThreeStonesGameActivity.MySquare;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * AIPlayerMinimax class extends the abstract AIPlyer class and implements
 * the Minimax Algorithm.
 * The main method is move() -> the algorithm move in the next level each time
 * The minimax(depth,player) method executed recursively
 * Checks with hasWon() method if a player has won or not
 * The squares[][] is a 2D array which holds the 9 tiles
 * The method generatePlacements() is the place who cached all the states that first 6 moves.
 * After that with the generateSlides() method we save only the moves of the pawns
 * to their empty neighbor squares.
  */
public class AIPlayerMinimax extends  AIPlayer {

    /**
     * Bit index is columns*row+col, so row 0 fills the low bits: row 0 is 0b000_000_111. Only the
     * three rows and three columns count as wins; diagonals do not.
     */
    private int[] winningPatterns = {
            0b111_000_000,
            0b000_111_000,
            0b000_000_111,
            0b100_100_100,
            0b010_010_010,
            0b001_001_001
    };

    public AIPlayerMinimax( MySquare[][] squares ) {
        super(squares);
    }

    // ArrayList to hold the row,col of the neighbor with the score from the next level when the computer can move a pawn
    private ArrayList<int[]> holdMoves = new ArrayList<>();


    /**
     * Lists every slide of this player's pawns into an empty neighbour as {toRow, toCol, pawn,
     * fromRow, fromCol}.
     */
    private List<int[]> emptyNeighborMoves(MyPlayer player) {

        List<int[]> neighborsIdx = new ArrayList<>();

        int i, stop;
        String[] parts;

        // the AI pawns are numbered 3..5, the opponent pawns 0..2
        if (player.name.equals(aiPlayer.name)) {
            stop = 6;
            i = 3;
        } else {
            stop = 3;
            i = 0;
        }

        for (; i < stop; i++) {
            searchPawn:
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {

                    // "888" marks a square with no pawn; any other pawnID is "<pawn number>
                    // <color>".
                    if (!squares[row][col].pawnID.equals("888")) {
                        parts = squares[row][col].pawnID.split("\\s+");
                        if (player.color ==  Integer.parseInt(parts[1]) ) {
                            if (i == Integer.parseInt(parts[0])) {

                                for (int j=0; j<8; j++) {
                                    if ( squares[row][col].neighboard[j] >= 0 ) {
                                        // A neighbour is coded as row*10+col, so 21 is row 2, col
                                        // 1; negative entries mean no neighbour and are skipped.
                                        int neighboardRow = squares[row][col].neighboard[j] / 10;
                                        int neighboardCol = Math.abs(squares[row][col].neighboard[j]-neighboardRow*10);
                                        if (squares[neighboardRow][neighboardCol].empty) {
                                            neighborsIdx.add(new int[]{neighboardRow, neighboardCol, i, row, col});
                                        }
                                    }
                                }


                                // Each pawn number sits on one square, so the search for pawn i
                                // stops at the first match.
                                break searchPawn;
                            }
                        }
                    }
                }
            }
        }
        return neighborsIdx;
    }

    private List<int[]> generatePlacements() {
        List<int[]> emptyCells = new ArrayList<int[]>();
        // No moves once either side has won, so minimax scores the position as a leaf.
        if ( !hasWon(aiPlayer) && !hasWon(opponentPlayer) ) {
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    if (squares[row][col].empty){
                        emptyCells.add(new int[]{row, col});
                    }
                }
            }
        }

        return emptyCells;
    }

    private List<int[]> generateSlides(MyPlayer player) {
        List<int[]> emptyCells = new ArrayList<int[]>();
        if ( !hasWon(aiPlayer) && !hasWon(opponentPlayer) ){
            emptyCells =  emptyNeighborMoves( player );
        }
        return emptyCells;
    }

    // Return true if it is a win for the given seed on the given board.
    private boolean hasWon(MyPlayer player) {
        boolean won = false;
        int playerPattern = 0b000_000_000;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Ownership is judged by color alone, so the players' colors must differ from each
                // other and from Color.BLACK used for empty squares.
                if ( squares[row][col].playerColor == player.color ) {
                    playerPattern = playerPattern | ( 1 << ( columns * row + col ) );
                }
           }
       }

        for (int pattern : winningPatterns) {
            if ((playerPattern & pattern) == pattern) { won = true; break; }
        }
        return won;
    }


    // check if all 6 pawns are in the board. If true then we use the method2. Elsewhere we use the method1.
    // Method 1 get the empty squares. Method 2 get only the empty neighbor squares for the pawns of the player.
    private boolean isAllInBoard() {
        int k = 0;
        for (int row=0; row<rows; row++){
            for (int col=0; col<columns; col++){
                if ( !squares[row][col].empty ){
                    k++;
                }
            }
        }

        // More than five occupied squares means all six pawns are placed and only slides remain.
        return k > 5;
    }

    // Implementation of minimax algorithm
    private int[] minimax(int moves, MyPlayer player) {
        List<int[]> cells = null;

        // check if 6 moves has already played. Until then every empty square is a possible move,
        // after that only the moves of the pawns to their empty neighbor squares...
        if ( !isAllInBoard() ) {
            for (int i = 0; i < 3; i++) {
                if (!player.myPawns[i].inBoard) {
                    cells = generatePlacements();
                    break;
                }
            }
        } else {
            cells = generateSlides(player);
        }


        // the AI seed maximizes the score and the opponent seed minimizes it.
        // Initialize those to the minimum and maximum possible score
        int best;
        int pawn = -1;  //is the number of the pawn that we had tested. Each pawn has a number. Take a look in the MyPlayer.myPawns
        int row = -1;
        int col = -1;
        int score;
        if  (player.name.equals(aiPlayer.name) ) {
            best = Integer.MIN_VALUE;
        } else {
            best = Integer.MAX_VALUE;
        }

        // Recursion stops when moves reaches depth or there is no legal move; the position is then
        // scored below.
        if (!cells.isEmpty() && (moves != depth)) {
            for (int[] cell : cells) {

                // Five-element cells are slides from emptyNeighborMoves; two-element cells are
                // placements from generatePlacements.
                if ( cell.length > 2 ) {
                    // place the pawn on the target cell
                    squares[cell[0]][cell[1]].pawnID = Integer.toString(cell[2]) + " " + Integer.toString(player.color);
                    squares[cell[0]][cell[1]].playerColor = player.color;
                    squares[cell[0]][cell[1]].empty = false;
                    // set this cell is empty because here was the pawn before the move
                    squares[cell[3]][cell[4]].pawnID = "888"; // just a string
                    squares[cell[3]][cell[4]].playerColor = Color.BLACK; // just a color black
                    squares[cell[3]][cell[4]].empty = true; // now is an empty cell
                } else {
                     // Try this move for the current "player". The pawn takes the number of the
                     // player's first pawn off the board, so that emptyNeighborMoves finds it.
                    for (int i = 0; i < 3; i++) {
                        if (!player.myPawns[i].inBoard) {
                            squares[cell[0]][cell[1]].pawnID = Integer.toString(player.name.equals(aiPlayer.name) ? i + 3 : i) + " " + Integer.toString(player.color);
                            break;
                        }
                    }
                    squares[cell[0]][cell[1]].playerColor = player.color;
                    squares[cell[0]][cell[1]].empty = false;
                }
                if  ( player.name.equals(aiPlayer.name) ) {  //AI
                    // For that square run the recursive minimax method
                    score = minimax(moves + 1, opponentPlayer)[0];
                    // At the root each AI candidate is kept as {row, col, pawn, score}; for a
                    // placement the pawn is the first off-board index plus 3, as AI pawns are
                    // numbered 3..5.
                    if ( moves==0 && cell.length>2 ){
                        int[] holdMove ={cell[0],cell[1],cell[2],score};
                        holdMoves.add(holdMove);
                    }else if (  moves==0 && cell.length<=2) {
                        for (int i=0; i<3; i++){
                            if ( !player.myPawns[i].inBoard ) {
                                int[] holdMove ={cell[0],cell[1],i+3,score};
                                holdMoves.add(holdMove);
                                break;
                            }
                        }
                    }
                    if (score > best) {
                        best = score;
                        row = cell[0];
                        col = cell[1];
                        if ( cell.length>2 ) {
                            pawn = cell[2];
                        }
                    }

                } else {
                    score = minimax(moves + 1, aiPlayer)[0];
                    if (score < best) {
                        best = score;
                        row = cell[0];
                        col = cell[1];
                        if ( cell.length>2 ) {
                            pawn = cell[2];
                        }
                    }
                }

                // Undo move
                if ( cell.length>2  ){
                    // reset the cell that we'd try for this move
                    squares[cell[3]][cell[4]].pawnID = Integer.toString(cell[2]) + " " + Integer.toString(player.color);
                    squares[cell[3]][cell[4]].playerColor = player.color;
                    squares[cell[3]][cell[4]].empty = false;
                    // reset the cell that it was empty to its before the move because here was the pawn
                    squares[cell[0]][cell[1]].pawnID = "888"; // just a string
                    squares[cell[0]][cell[1]].playerColor = Color.BLACK; // just a color black
                    squares[cell[0]][cell[1]].empty = true;
                } else {
                    // Reset the cell that we'd try for this move
                    squares[cell[0]][cell[1]].pawnID = "888";
                    squares[cell[0]][cell[1]].playerColor = Color.BLACK;
                    squares[cell[0]][cell[1]].empty = true;    // and set the playerPawn of the cell empty
                }

            }
        } else {
            if ( hasWon(aiPlayer) ) {
                // Quicker wins score higher: a win seen at moves 2 scores 98, at moves 4 scores
                // 96. A loss at moves 2 scores -98, so later losses are preferred.
                best = 100 -moves;
            } else if ( hasWon(opponentPlayer) ) {
                best = moves-100;
            } else { // it is a tie
                // Depth cutoff without a winner also scores 0.
                best = 0;
            }
        }
        // return int[3] of {score, row, col} or int[4] of {score, row, col, pawn}
        return pawn>-1 ?  new int[] {best, row, col, pawn}  :  new int[] {best, row, col};
    }

    /** Make a move */
    public int[] move() {
        int[] result = minimax(0, aiPlayer);
        // Any root candidate recorded means the answer is built from holdMoves as {row, col,
        // pawn}.
        if( holdMoves.size()>0 ){
           // check if all scores are equal
           // if yes choose random move from pawns in the board. else choose the one that has the maximum score.
           int hold = holdMoves.get(0)[3];
           // if all scores equal exit loop
           boolean different = false;
           for (int[] value :  holdMoves){
               if (value[3] != hold) {
                   different = true;
                   break;
               }
           }
           // When every candidate scores the same, a random one is picked so the AI does not
           // repeat the same play.
           if (!different) { // all score equals
               Random rand = new Random();
               int index = rand.nextInt(holdMoves.size());
               int[] randResult = holdMoves.get(index);
               return new int[] {randResult[0],randResult[1],randResult[2]};
           } else { // choose the move with the max score!
               int[] max = holdMoves.get(0);
               for (int[] value :  holdMoves){
                   // With >= the last of equal maxima wins: scores 0, 5, 5 pick the third entry.
                   if (value[3] >= hold) {
                       hold = value[3];
                       max = value;
                   }
               }
               return new int[] {max[0],max[1],max[2]};
           }


        }
        // This fallback keeps the minimax layout, with the score first: {score, row, col} or
        // {score, row, col, pawn}.
        return  result.length > 3 ?  new int[] {result[0],result[1],result[2],result[3]}  :  new int[] {result[0],result[1],result[2]};
    }
}
