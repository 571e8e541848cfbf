// Stand-in for FirebaseUser of Firebase Authentication (firebase-auth), which no package
// registry reachable here serves. Its changes succeed only while it is the signed-in user of
// the stand-in FirebaseAuth; reauthenticating needs a credential with this user's own id token.
// Tasks come back complete, so their listeners run at once.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public final class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String displayName) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (auth.getCurrentUser() != this) return notSignedIn();
        displayName = request.displayName;
        return new Task<>(null);
    }

    public Task<Void> delete() {
        if (auth.getCurrentUser() != this) return notSignedIn();
        auth.delete(this);
        return new Task<>(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (auth.getCurrentUser() != this) return notSignedIn();
        if (!uid.equals(credential.idToken)) {
            return new Task<>(new Exception("The credential does not belong to this user."));
        }
        return new Task<>(null);
    }

    private Task<Void> notSignedIn() {
        return new Task<>(new Exception("This user is not signed in."));
    }
}
