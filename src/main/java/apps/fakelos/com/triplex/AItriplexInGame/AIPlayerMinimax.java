/*
 * Picks the computer's move on a 3x3 board where every turn slides one pawn to an empty
 * neighbouring square, looking for three in a row. move runs minimax from depth 0 as the AI;
 * minimax gets slides from generateMoves, tries each on the shared board, recurses for the other
 * side and then undoes it. hasWon ignores a player whose pawns still fill their starting row,
 * checked by isAtStartPosition, so the opening line-up does not count as a win. move then picks
 * from the depth-0 scores gathered in holdMoves.
 */
package apps.fakelos.com.triplex.AItriplexInGame;

import android.graphics.Color;

import apps.fakelos.com.triplex.OfflineInGameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AIPlayerMinimax extends AIPlayer {

    /**
     * Depth-0 results of the AI, each stored as {row, col, pawn number, score}; minimax fills this
     * list and move reads it.
     */
    private ArrayList<int[]> holdMoves = new ArrayList<>();

    //All possible winning patterns, one bit per square (row * cols + col)
    private int[] winningPatterns = {
            0b111_000_000, 0b000_111_000, 0b000_000_111, // rows
            0b100_100_100, 0b010_010_010, 0b001_001_001, // cols
            0b100_010_001, 0b001_010_100                 // diagonals
    };

    public AIPlayerMinimax(OfflineInGameActivity.MySquare[][] board) {
        super(board);
    }

    /**
     * Generate Moves in the corresponding board
     */
    private List<int[]> emptyNeighborMoves(OfflineInGameActivity.MyPlayer player){
        List<int[]> gameNeighbors = new ArrayList<>();
        int start;
        int[] neighbor;

        if (player.name.equals(aiPlayer.name) ) {
            start = 3;
        }else{
            start = 0;
        }

        //choose a specific pawn of the player
        for (int pawn=start;pawn<start+3;pawn++) {

            search:
            for (int r = 0; r < rows; r++) {

                for (int c = 0; c < cols; c++) {

                    // "888" marks a square with no pawn, so only occupied squares are split and
                    // parsed.
                    if (!board[r][c].pawnID.equals("888")) {

                        String[] boardPawnID = board[r][c].pawnID.split("\\s+");
                        //check if the pawn belongs to the corresponding player and is the one
                        //we are searching for
                        if (player.color == Integer.parseInt(boardPawnID[1]) && pawn == Integer.parseInt(boardPawnID[0])) {

                            //check each of the pawn's neighbors
                            for (int b = 0; b < 8; b++) {

                                //if the pawn has a visible neighbor check if it is empty
                                //by transforming the neighbor integer value to x,y
                                if (board[r][c].neighboard[b] >= 0) {
                                    // Example: entry 12 gives row 1 and col 2; negative entries
                                    // are empty slots and are skipped above.
                                    int row = board[r][c].neighboard[b] / 10;
                                    int col = Math.abs(board[r][c].neighboard[b] - row * 10);

                                    //if the neighbor is empty save the pawn and its neighbor
                                    if (board[row][col].empty) {
                                        neighbor = new int[5];
                                        neighbor[0] = row;
                                        neighbor[1] = col;
                                        neighbor[2] = pawn;
                                        neighbor[3] = r;
                                        neighbor[4] = c;
                                        gameNeighbors.add(neighbor);
                                    }
                                }
                            }
                            //break when we found the pawn
                            break search;
                        }
                    }
                }
            }
        }
        return gameNeighbors;
    }

    /**
     * Generate Moves in the corresponding board
     */
    private List<int[]> generateMoves(OfflineInGameActivity.MyPlayer player){
        List<int[]> gameMoves = new ArrayList<>();

        if (!hasWon(aiPlayer) && !hasWon(opponent)) {

            gameMoves.addAll(emptyNeighborMoves(player));
        }

        return gameMoves;
    }

    /**
     * Check if the specified player has won
     */
    private boolean hasWon(OfflineInGameActivity.MyPlayer player) {
        boolean hasWon = false;
        int boardState = 0;

        //convert to the corresponding board
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if(board[row][col].playerColor == player.color){
                    // Square (row, col) sets bit row * 3 + col; a pawn at (1,2), for example, sets
                    // bit 5.
                    boardState = boardState | (1 << (row * cols + col));
                 }
            }
        }

        // Three pawns on their starting row match a row pattern (row 0 is 0b000_000_111 and row 2
        // is 0b111_000_000), so that case is excluded here.
        if (!isAtStartPosition(player)) {
            //check if match a winning pattern
            for (int i : winningPatterns) {
                if ((boardState & i) == i) {
                    return true;
                }
            }
        }
        return hasWon;
    }

    /**
     * Check if current player's pawns are in the start position
     */
    private boolean isAtStartPosition(OfflineInGameActivity.MyPlayer player){
        boolean atStart = true;

        if(player.name.equals(OfflineInGameActivity.cpuName)){
            if(!(board[2][0].playerColor == player.color && board[2][1].playerColor ==player.color  && board[2][2].playerColor == player.color))
                atStart = false;
        }else{
            if(!(board[0][0].playerColor == player.color && board[0][1].playerColor ==player.color  && board[0][2].playerColor == player.color))
                atStart = false;
        }
        return atStart;
    }

    /**
     * Start Minimax Algorithm to find the best move
     */
    private int[] minimax(int depth, OfflineInGameActivity.MyPlayer player){

        List<int[]> nextMoves;
        nextMoves = generateMoves(player);

        int[] returnMove;
        int score = 0;
        // The AI maximises and the opponent minimises, so the starting best is the worst possible
        // value for the side to move.
        int bestScore = (player.name.equals(aiPlayer.name)) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        int currentRow = -1, currentCol = -1;
        int currentPawn = -1;

        // Leaf scores favour quicker outcomes: an AI win at depth 1 scores 99 and at depth 3
        // scores 97, while an opponent win at depth 2 scores -98 against -99 at depth 1.
        if (nextMoves.isEmpty() || depth == maxDepth) {

            if (hasWon(aiPlayer)) {
                bestScore = 100 - depth;
            } else if (hasWon(opponent)) {
                bestScore = depth - 100;
            } else {
                bestScore = 0;
            }

        } else {

            for (int[] move : nextMoves) {

                //Try this move
                if(move.length>2) {
                    // The destination takes the pawnID and color, and the source gets "888" and
                    // Color.BLACK, the values the rest of the class reads as an empty square.
                    board[move[0]][move[1]].pawnID = Integer.toString(move[2]) + " " + Integer.toString(player.color);
                    board[move[0]][move[1]].playerColor = player.color;
                    board[move[0]][move[1]].empty = false;

                    board[move[3]][move[4]].pawnID = "888";
                    board[move[3]][move[4]].playerColor = Color.BLACK;
                    board[move[3]][move[4]].empty = true;
                }else{
                    board[move[0]][move[1]].playerColor = player.color;
                    board[move[0]][move[1]].empty = false;
                }

                if (player.name.equals(aiPlayer.name)) {
                    // The score of the position after this move, with the opponent replying one
                    // level deeper.
                    score = minimax(depth + 1, opponent)[0];

                    // Moves from generateMoves have five entries, so move[2] is always the pawn
                    // number.
                    if(depth == 0 ) {
                        holdMoves.add(new int[]{move[0], move[1], move[2], score});
                    }

                    // The strict comparison keeps the first of several equally scored moves.
                    if (score > bestScore) {
                        bestScore = score;
                        currentRow = move[0];
                        currentCol = move[1];

                        if(move.length>2) {
                            currentPawn = move[2];
                        }
                    }
                } else {
                    score = minimax(depth + 1, aiPlayer)[0];

                    // The opponent's branch keeps the lowest score, which is the result worst for
                    // the AI.
                    if (score < bestScore) {
                        bestScore = score;
                        currentRow = move[0];
                        currentCol = move[1];

                        if(move.length>2) {
                            currentPawn = move[2];
                        }
                    }
                }

                // Undo move
                if(move.length>2) {
                    // Puts the pawn back on its source square and empties the destination,
                    // restoring the board exactly as it was before the try.
                    board[move[3]][move[4]].pawnID = Integer.toString(move[2]) + " " + Integer.toString(player.color);
                    board[move[3]][move[4]].playerColor = player.color;
                    board[move[3]][move[4]].empty = false;

                    board[move[0]][move[1]].pawnID = "888";
                    board[move[0]][move[1]].playerColor = Color.BLACK;
                    board[move[0]][move[1]].empty = true;
                }else{
                    board[move[0]][move[1]].playerColor = Color.BLACK;
                    board[move[0]][move[1]].empty = true;
                }
            }
        }
        // currentPawn stays -1 unless some move became best, which happens only when moves were
        // searched.
        if(currentPawn>-1){
            returnMove = new int[] {bestScore, currentRow, currentCol, currentPawn};
        }else{
            returnMove = new int[] {bestScore, currentRow, currentCol};
        }

        return returnMove;
    }

    /**
     * Return the chosen pawn's neighbor to move
     */
    public int[] move() {

        // Fills holdMoves with each first-level AI move and its score.
        int[] returnFromMinimax = minimax(0, aiPlayer);
        int[] returnMove;
        int maxScore;
        boolean different = false;

        if(holdMoves.size()>0){

            maxScore = holdMoves.get(0)[3];

            //check if not all the cases have the same score
            for(int[] move: holdMoves){
                if(move[3] != maxScore){
                    different = true;
                    break;
                }
            }

            //if all the cases have the same score
            //choose a random case
            if(!different){

                int index = new Random().nextInt(holdMoves.size());

                int[] move = holdMoves.get(index);

                returnMove = new int[3];
                returnMove[0] = move[0];
                returnMove[1] = move[1];
                returnMove[2] = move[2];
            }else {

                //choose the case with the best score
                int[] tempMove = holdMoves.get(0);
                for (int[] move : holdMoves) {
                    // Using >= lets later entries win ties; for scores 0, 97 and 97 the third
                    // entry is chosen.
                    if (move[3] >= maxScore) {
                        maxScore = move[3];
                        tempMove = move;
                    }
                }

                returnMove = new int[3];
                returnMove[0] = tempMove[0];
                returnMove[1] = tempMove[1];
                returnMove[2] = tempMove[2];

            }

        }else{

            // No first-level move was recorded, so the minimax array is passed on as it came, with
            // the score first.
            returnMove = returnFromMinimax;
        }

        // Only the path with no recorded moves can still hold four entries at this point.
        if(returnMove.length > 3){
            return new int[]{returnMove[0], returnMove[1], returnMove[2], returnMove[3]};
        }else{
            return new int[]{returnMove[0], returnMove[1], returnMove[2]};
        }
    }
}
