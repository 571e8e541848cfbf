/*
 * Base state for the AI: the 3x3 board kept by reference, so moves tried on it change the caller's
 * board, plus the AI and opponent players and the search depth limit.
 */
package apps.fakelos.com.triplex.AItriplexInGame;

import apps.fakelos.com.triplex.OfflineInGameActivity;

public abstract class AIPlayer {
    protected int rows = 3, cols = 3;
    protected OfflineInGameActivity.MySquare[][] board;
    protected OfflineInGameActivity.MyPlayer aiPlayer;
    protected OfflineInGameActivity.MyPlayer opponent;
    protected int maxDepth;

    /**
     * Constructor
     */
    public AIPlayer(OfflineInGameActivity.MySquare[][] board){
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
     * The AI takes player2 and the opponent player1; the constructor calls this once, at creation.
     */
    public void setPlayers(){
        this.aiPlayer = OfflineInGameActivity.player2;
        this.opponent = OfflineInGameActivity.player1;
    }
}
