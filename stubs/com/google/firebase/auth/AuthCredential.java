// Stand-in for AuthCredential of Firebase Authentication (firebase-auth), which no package
// registry reachable here serves: the Google id token that names the account to sign in.
package com.google.firebase.auth;

public final class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
