/*
 * Holds one game-view message: type, getI and getJ, current pawn, player letter, status,
 * availability, game id and winning line. Each field has one getter and one setter, but the
 * available field is reached through getAvailability and setAvailability instead of a name that
 * matches it. No value is checked, so any limits on the numbers rest with the code that sets them;
 * int fields start at 0 and the others at null.
 */
package apps.fakelos.com.triplex.MyClasses;

import apps.fakelos.com.triplex.OnlineGameActivity.Available;
import apps.fakelos.com.triplex.OnlineGameActivity.PlayerLetter;
import apps.fakelos.com.triplex.OnlineGameActivity.Status;

public class OnlineGameViewMessages {
    private final String classId = "*OnlineGameView*";
    private String type;
    private Available available;
    /**
     * getI and getJ are plain int fields, so their accessors come out as getGetI, getGetJ, setGetI
     * and setGetJ.
     */
    private int getI;
    private int getJ;
    private int currentPawn;
    private PlayerLetter playerLetter;
    private Status status;
    private int gameId;
    private int winningLine;

     public OnlineGameViewMessages() {
    }

    public Available getAvailability() {
        return available;
    }

    public int getCurrentPawn() {
        return currentPawn;
    }

    public int getGameId() {
        return gameId;
    }

    public int getGetI() {
        return getI;
    }

    public int getGetJ() {
        return getJ;
    }

    public PlayerLetter getPlayerLetter() {
        return playerLetter;
    }

    public Status getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public int getWinningLine() {
        return winningLine;
    }

    public void setAvailability(Available available) {
        this.available = available;
    }

    public void setCurrentPawn(int currentPawn) {
        this.currentPawn = currentPawn;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setGetI(int getI) {
        this.getI = getI;
    }

    public void setGetJ(int getJ) {
        this.getJ = getJ;
    }

    public void setPlayerLetter(PlayerLetter playerLetter) {
        this.playerLetter = playerLetter;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWinningLine(int winningLine) {
        this.winningLine = winningLine;
    }

    @Override
    public String toString() {
        // Prints the tag and every field except gameId; the int fields go through %s and show as
        // their decimal text, and null enums print as null.
        return String.format("...ConnectMessages...\nclassId = %s\ntype = %s\ncurrentPawn = %s" +
                        "\ngetI = %s\ngetJ = %s\nplayerLetter = %s\nstatus = %s\nwinningLine = %s\navailable = %s",
                classId, type, currentPawn, getI, getJ, playerLetter, status, winningLine, available);
    }
}
