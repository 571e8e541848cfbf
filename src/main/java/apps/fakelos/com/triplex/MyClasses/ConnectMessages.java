package apps.fakelos.com.triplex.MyClasses;

/**
 * Account message sent to the server (LOGIN, LOGIN_REGISTER, RENAME, DELETE); unset fields stay
 * null and are left out of the JSON.
 */
public class ConnectMessages {

    private final String classId = "*Connect*";
    private String type;
    private String name;
    private String email;
    private String id;
    private String command;

    public ConnectMessages() {
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
