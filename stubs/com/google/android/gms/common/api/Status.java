// Stand-in for Status of Google Play services (play-services-base), kept to what this app calls:
// whether a stand-in call succeeded, and why not.
package com.google.android.gms.common.api;

public final class Status {

    private final boolean success;
    private final String statusMessage;

    public Status(boolean success, String statusMessage) {
        this.success = success;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
