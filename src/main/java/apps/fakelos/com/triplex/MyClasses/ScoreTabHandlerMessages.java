/*
 * Carries a command, a player name and an app version string, plus a fixed class tag that, unlike
 * the other message classes here, has a public getter.
 */
package apps.fakelos.com.triplex.MyClasses;

public class ScoreTabHandlerMessages {

    private final String classId = "*ScoreTabHandler*";
    private String command;
    private String name;
    private String appVersion;

    public ScoreTabHandlerMessages() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClassId() {
        return classId;
    }

    public String getCommand() {
        return command;
    }

    public String getName() {
        return name;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints the tag, name, command and app version, each on its own line.
        return String.format("...ConnectMessages...\nclassId = %s\nname = %s" +
                        "\nCommand = %s\nappVersion = %s",
                classId, name, command, appVersion);
    }
}
