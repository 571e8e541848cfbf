package apps.fakelos.com.triplex.MyClasses;

/**
 * A player in the online list, and the invitation messages about one; online and available are
 * 1 for yes.
 */
public class OnlinePlayers {

    /**
     * Same in every instance; OnlineGameActivity recognises these messages by it.
     */
    private final String classId = "*OnlinePlayers*";
    private String name;
    private String id;
    private String command;
    private int online;
    private int available;

    public OnlinePlayers() {
    }

    public int getAvailable() {
        return available;
    }

    public String getCommand() {
        return command;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOnline() {
        return online;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
