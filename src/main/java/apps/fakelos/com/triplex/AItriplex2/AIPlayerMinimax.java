/*
 * Picks the computer's move on a 3x3 board where each side first places three pawns and then
 * slides them to empty neighbouring squares, looking for three in a row. move runs minimax from
 * depth 0 as the AI. minimax chooses placements or slides by how full the board is, tries each
 * move directly on the shared board, recurses for the other side and then undoes the move. The
 * scores of the AI's first-level moves are gathered in holdMoves, and move picks from that list,
 * choosing at random when all scores are equal.
 */
package apps.fakelos.com.triplex.AItriplex2;

import android.graphics.Color;

import apps.fakelos.com.triplex.OfflineGameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AIPlayerMinimax extends AIPlayer {

    /**
     * Depth-0 results of the AI, each stored as {row, col, pawn number, score}; minimax fills this
     * list and move reads it.
     */
    private ArrayList<int[]> holdMoves = new ArrayList<>();

    /**
     * Each pattern sets the bits of one winning line, with square (row, col) at bit row * 3 + col;
     * for example 0b100_010_001 holds bits 8, 4 and 0, which are the squares (2,2), (1,1) and
     * (0,0).
     */
    private int[] winningPatterns = {
            0b111_000_000, 0b000_111_000, 0b000_000_111, // rows
            0b100_100_100, 0b010_010_010, 0b001_001_001, // cols
            0b100_010_001, 0b001_010_100                 // diagonals
    };

    public AIPlayerMinimax(OfflineGameActivity.MySquare[][] board) {
        super(board);
    }

    /**
     * Generate Moves in the corresponding board
     */
    private List<int[]> emptyNeighborMoves(OfflineGameActivity.MyPlayer player){
        List<int[]> gameNeighbors = new ArrayList<>();
        int start;
        int[] neighbor;

        if (player.name.equals(aiPlayer.name) ) {
            start = 3;
        }else{
            start = 0;
        }

        // Each pawn number is searched for once; break search ends the scan at the first square
        // carrying it, so a second square with the same pawnID is not visited.
        for (int pawn=start;pawn<start+3;pawn++) {

            search:
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // "888" marks a square with no pawn, so only occupied squares reach the split
                    // and parse below.
                    if (!board[r][c].pawnID.equals("888")) {

                        String[] boardPawnID = board[r][c].pawnID.split("\\s+");
                        if (player.color == Integer.parseInt(boardPawnID[1]) && pawn == Integer.parseInt(boardPawnID[0])) {
                            for (int b = 0; b < 8; b++) {

                                if (board[r][c].neighboard[b] >= 0) {
                                    // A neighbour entry encodes row * 10 + col, and negative
                                    // entries are skipped as empty slots; for example 21 gives row
                                    // 2 and col 1.
                                    int row = board[r][c].neighboard[b] / 10;
                                    int col = Math.abs(board[r][c].neighboard[b] - row * 10);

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
                            break search;
                        }
                    }
                }
            }
        }
        return gameNeighbors;
    }

    /**
     * Maps each board row to X / O / blank marks
     */
    private void displayBoard(){
        int i;

        for(i=0;i<=2;i++){
            String m1 = "";
            String m2 ="";
            String m3 = "";

            if(board[i][0].playerColor == -256 || board[i][0].playerColor == -3407872) {
                m1 ="X";
            }else if(board[i][0].playerColor == Color.BLACK) {
                m1 = "O";
            }else{
                m1 = " ";
            }

            if(board[i][1].playerColor == -256 || board[i][1].playerColor == -3407872) {
                m2 ="X";
            }else if(board[i][1].playerColor == Color.BLACK) {
                m2 = "O";
            }else{
                m2 = " ";
            }

            if(board[i][2].playerColor == -256 || board[i][2].playerColor == -3407872) {
                m3 ="X";
            }else if(board[i][2].playerColor == Color.BLACK) {
                m3 = "O";
            }else{
                m3 = " ";
            }

        }
    }

    /**
     * Generate Moves in the corresponding board
     */
    private List<int[]> generatePlacements(){
        List<int[]> gameMoves = new ArrayList<>();
        int[] move;
        if (!hasWon(aiPlayer) && !hasWon(opponent)) {
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    if (board[row][col].empty) {
                        move = new int[2];
                        move[0] = row;
                        move[1] = col;
                        gameMoves.add(move);
                    }
                }
            }
        }
        return gameMoves;
    }
    /**
     * Generate Moves in the corresponding board
     */
    private List<int[]> generateSlides(OfflineGameActivity.MyPlayer player){
        List<int[]> gameMoves = new ArrayList<>();

        if (!hasWon(aiPlayer) && !hasWon(opponent)) {

            gameMoves.addAll(emptyNeighborMoves(player));
        }

        return gameMoves;
    }

    /**
     * Check if the specified player has won
     */
    private boolean hasWon(OfflineGameActivity.MyPlayer player) {
        boolean hasWon = false;
        int boardState = 0;

        //convert to the corresponding board
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if(board[row][col].playerColor == player.color){
                    // Example: a pawn of this color at (1,2) sets bit 5, and owning (0,0), (1,1)
                    // and (2,2) gives bits 0, 4 and 8, which matches the 0b100_010_001 pattern.
                    boardState = boardState | (1 << (row * cols + col));
                 }
            }
        }

        //check if match a winning pattern
        for(int i: winningPatterns) {
            // A pattern matches when all of its bits are set; pawns of the same color on other
            // squares don't affect the match.
            if((boardState & i) == i) {
                hasWon = true;
                break;
            }
        }
        return hasWon;
    }



    /**
     * Check if all the pawns were put in the board
     */
    private boolean isAllInBoard(){
        int counter=0;

        for(int row=0;row<rows;row++){
            for (int col=0;col<cols;col++){
                if(!board[row][col].empty){
                    counter++;
                }
            }
        }

        // True only when six or more squares are occupied, which with three pawns per side means
        // both sides have placed all of theirs.
        return (counter<=5)?false:true;
    }



    /**
     * Returns {score, row, col} when the best move is a placement or at a leaf, and {score, row,
     * col, pawn number} when it is a slide. The board is changed while the call runs, but each
     * tried move is undone before the next is tried.
     */
    private int[] minimax(int depth, OfflineGameActivity.MyPlayer player){
        List<int[]> nextMoves = null;

        // Placements are generated while the board is not full and this player still has a pawn
        // whose inBoard flag is false.
        if(!isAllInBoard()) {
            for (int i=0;i<3;i++) {

                if (!player.myPawns[i].inBoard ) {
                    nextMoves = generatePlacements();
                    break;
                }
            }

        }else{
            nextMoves = generateSlides(player);
        }

        int score = 0;
        // The AI maximises and the opponent minimises, so the starting best is the worst possible
        // value for the side to move.
        int bestScore = (player.name.equals(aiPlayer.name)) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        int currentRow = -1, currentCol = -1;
        int currentPawn = -1;

        // Leaf scores favour quicker outcomes: an AI win found at depth 1 scores 99 and at depth 3
        // scores 97, while an opponent win at depth 2 scores -98, less bad than -99 at depth 1.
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
                    // A slide has five entries; the destination takes the pawnID and color, and
                    // the source gets "888" and Color.BLACK, the values the rest of the class
                    // reads as an empty square.
                    board[move[0]][move[1]].pawnID = Integer.toString(move[2]) + " " + Integer.toString(player.color);
                    board[move[0]][move[1]].playerColor = player.color;
                    board[move[0]][move[1]].empty = false;

                    board[move[3]][move[4]].pawnID = "888";
                    board[move[3]][move[4]].playerColor = Color.BLACK;
                    board[move[3]][move[4]].empty = true;
                }else{
                    // A placement takes the number of the player's first pawn off the board, so
                    // that emptyNeighborMoves finds it once the search reaches the slides.
                    for (int i = 0; i < 3; i++) {
                        if (!player.myPawns[i].inBoard) {
                            // AI pawns get number i + 3 and the opponent's keep i, matching the
                            // ranges emptyNeighborMoves searches.
                            board[move[0]][move[1]].pawnID = Integer.toString(player.name.equals(aiPlayer.name) ? i + 3 : i) + " " + Integer.toString(player.color);
                            break;
                        }
                    }
                    board[move[0]][move[1]].playerColor = player.color;
                    board[move[0]][move[1]].empty = false;
                }

                if (player.name.equals(aiPlayer.name)) {
                    // The score of the position after this move, with the opponent replying one
                    // level deeper.
                    score = minimax(depth + 1, opponent)[0];

                    // Only first-level AI moves are recorded for move; a placement is stored with
                    // i + 3, the number of the first AI pawn still off the board, so every entry
                    // carries a pawn number at index 2.
                    if(depth == 0 && move.length > 2) {
                        holdMoves.add(new int[]{move[0], move[1], move[2], score});
                    }else if(depth == 0 && move.length <= 2){

                        for(int i=0;i<3;i++){

                            if(!player.myPawns[i].inBoard) {
                                int[] x = new int[4];
                                x[0] = move[0];
                                x[1] = move[1];
                                x[2] = i + 3;
                                x[3] = score;
                                holdMoves.add(x);
                                break;
                            }
                        }
                    }

                    // The strict comparison keeps the first of several equally scored moves; only
                    // slides set currentPawn.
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
                    // Puts the pawnID and color back on the source square and empties the
                    // destination, restoring the board exactly as it was before the try.
                    board[move[3]][move[4]].pawnID = Integer.toString(move[2]) + " " + Integer.toString(player.color);
                    board[move[3]][move[4]].playerColor = player.color;
                    board[move[3]][move[4]].empty = false;

                    board[move[0]][move[1]].pawnID = "888";
                    board[move[0]][move[1]].playerColor = Color.BLACK;
                    board[move[0]][move[1]].empty = true;
                }else{
                    // A placement is undone by clearing the square, including the pawnID set when
                    // the move was tried.
                    board[move[0]][move[1]].pawnID = "888";
                    board[move[0]][move[1]].playerColor = Color.BLACK;
                    board[move[0]][move[1]].empty = true;
                }
            }
        }
        // currentPawn stays -1 unless a slide became best, so the array length tells a slide
        // result from a placement result.
        if(currentPawn>-1){
            return new int[] {bestScore, currentRow, currentCol, currentPawn};
        }else{
            return new int[] {bestScore, currentRow, currentCol};
        }

    }

    /**
     * Runs the search and returns {row, col, pawn number} taken from holdMoves.
     */
    public int[] move() {

        int maxScore = 0;

        int[] returnMove =minimax(0, aiPlayer);

        // When no first-level move was recorded, the minimax array is returned as it came, with
        // the score first.
        if(holdMoves.size()>0){

            maxScore = holdMoves.get(0)[3];
            boolean different = false;

            // Looks for any recorded score that differs from the first one.
            for(int[] move: holdMoves){

                if(move[3] != maxScore){
                    different = true;
                    break;
                }
            }

            // All scores are equal, so any recorded move is as good as another and one is drawn
            // uniformly at random.
            if(!different){

                int index = new Random().nextInt(holdMoves.size());
                int[] move = holdMoves.get(index);
                returnMove = new int[3];
                returnMove[0] = move[0];
                returnMove[1] = move[1];
                returnMove[2] = move[2];

            }else {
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
        }
        // Only the path with no recorded moves can still hold four entries at this point.
        if(returnMove.length > 3){
            return new int[]{returnMove[0], returnMove[1], returnMove[2], returnMove[3]};
        }else{
            return new int[]{returnMove[0], returnMove[1], returnMove[2]};
        }
    }

}
