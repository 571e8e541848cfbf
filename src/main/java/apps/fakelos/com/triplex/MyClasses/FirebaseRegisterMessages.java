package apps.fakelos.com.triplex.MyClasses;

/**
 * Nickname message sent to the server (MAY_PUT_NEW_NAME, CANCEL_NEW_NAME); unset fields stay null
 * and are left out of the JSON.
 */
public class FirebaseRegisterMessages {

    private final String classId = "*FirebaseRegister*";
    private String name;
    private String id;
    private String command;

    public FirebaseRegisterMessages() {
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
