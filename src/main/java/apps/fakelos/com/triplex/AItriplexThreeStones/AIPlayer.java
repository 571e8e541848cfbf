package apps.fakelos.com.triplex.AItriplexThreeStones;

import apps.fakelos.com.triplex.OfflineThreeStonesGameActivity;
import apps.fakelos.com.triplex.OfflineThreeStonesGameActivity.MyPlayer;

/**
 * The AIPlayer abstract class which we extend for every class that we design
 * different AI.
 */
public abstract class AIPlayer {

    /**
     * Board size used by the board loops of the subclass; its 9-bit winning patterns and the
     * neighbour codes row*10+col assume a 3x3 board, so both must stay 3.
     */
    protected int rows = 3;
    protected int columns = 3;

    protected OfflineThreeStonesGameActivity.MySquare[][] squares;
    protected int depth;

    protected MyPlayer aiPlayer ;
    protected MyPlayer opponentPlayer;


    public AIPlayer(OfflineThreeStonesGameActivity.MySquare[][] squares) {

        this.squares = squares;
        // Always makes player2 the AI and player1 the opponent; the subclass tells them apart by
        // name, so the two names must differ.
        setPlayers();
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setPlayers() {
        // AI builder has default players
        this.aiPlayer = OfflineThreeStonesGameActivity.player2;
        this.opponentPlayer = OfflineThreeStonesGameActivity.player1;
    }


}
