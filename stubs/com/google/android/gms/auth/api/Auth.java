// Stand-in for Auth of Google Play services sign-in (play-services-auth), kept to what this app
// calls: the entry point to the stand-in Google sign-in and the key its GoogleApiClient is built
// with. Nothing reaches the network.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final Object GOOGLE_SIGN_IN_API = "GoogleSignIn";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
