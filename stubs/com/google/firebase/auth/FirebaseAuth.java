// Stand-in for FirebaseAuth of Firebase Authentication (firebase-auth), which no package
// registry reachable here serves. One instance per process keeps the project's users (by uid)
// and the signed-in one, in memory. A credential signs in the account that the stand-in Google
// sign-in handed out with its id token, which is also the user's uid; a first sign-in makes
// the user from the account's email and display name. Tasks come back complete, so their
// listeners run at once. Nothing reaches the network.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInApi.accountOf(credential.idToken);
        if (account == null) {
            return new Task<>(new Exception("The credential names no account that Google sign-in gave out."));
        }
        FirebaseUser user = users.get(credential.idToken);
        if (user == null) {
            user = new FirebaseUser(this, credential.idToken, account.getEmail(), account.getDisplayName());
            users.put(credential.idToken, user);
        }
        currentUser = user;
        return new Task<>(null);
    }

    public void signOut() {
        currentUser = null;
    }

    void delete(FirebaseUser user) {
        users.remove(user.getUid());
        currentUser = null;
    }
}
