/*
 * Carries the fields of one online game message: type, command, turn, player and opponent names,
 * player letter, status and game id. Each field is read and written through its own getter and
 * setter on an object built with no arguments. Nothing is checked or derived, so every field keeps
 * whatever was last set, and unset fields stay null, or 0 for the game id.
 */
package apps.fakelos.com.triplex.MyClasses;

import apps.fakelos.com.triplex.OnlineGameActivity.PlayerLetter;
import apps.fakelos.com.triplex.OnlineGameActivity.Status;

public class OnlineGameActivityMessages {

    /**
     * Fixed tag with no setter, so every instance carries the same classId; in this class it is
     * read only by toString.
     */
    private final String classId = "*OnlineGameActivity*";
    private String type;
    private String command;
    private String turn;
    private String name;
    private String opponentName;
    private PlayerLetter letter;
    private Status status;
    private int gameId;

    public OnlineGameActivityMessages() {
    }

    public String getCommand() {
        return command;
    }

    public int getGameId() {
        return gameId;
    }

    public PlayerLetter getLetter() {
        return letter;
    }

    public String getName() {
        return name;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public Status getStatus() {
        return status;
    }

    public String getTurn() {
        return turn;
    }

    public String getType() {
        return type;
    }

    public void setCommand( String command ) {
        this.command = command;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setLetter(PlayerLetter letter) {
        this.letter = letter;
    }

    public void setName( String name) {
        this.name = name;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public void setType( String type ) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the tag and every field except gameId and letter, each on its own line; a null
        // field prints as the word null through String.format.
        return String.format("...ConnectMessages...\nclassId = %s\ntype = %s\nname = %s" +
                        "\nCommand = %s\nOpponentName = %s\nStatus = %s\nTurn = %s",
                classId, type, name, command, opponentName, status, turn);
    }

}
