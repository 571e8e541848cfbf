/*
 * Base state for the AI: the 3x3 board kept by reference, so moves tried on it change the caller's
 * board, plus the AI and opponent players and the search depth limit.
 */
package apps.fakelos.com.triplex.AItriplex2;

import apps.fakelos.com.triplex.OfflineGameActivity;

public abstract class AIPlayer {
    protected int rows = 3, cols = 3;
    protected OfflineGameActivity.MySquare[][] board;
    protected OfflineGameActivity.MyPlayer aiPlayer;
    protected OfflineGameActivity.MyPlayer opponent;
    protected int maxDepth;

    /**
     * Constructor
     */
    public AIPlayer(OfflineGameActivity.MySquare[][] board){
        this.board = board;
        this.setPlayers();
    }

    /**
     * Parameter Setter
     */
    public void setDepth(int depth){
        maxDepth = depth;
    }

    /**
     * The AI takes player2 and the opponent player1; the constructor calls this once.
     */
    public void setPlayers(){
        this.aiPlayer = OfflineGameActivity.player2;
        this.opponent = OfflineGameActivity.player1;
    }
}
