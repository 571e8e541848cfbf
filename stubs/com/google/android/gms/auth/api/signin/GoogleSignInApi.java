// Stand-in for Google Play services sign-in (play-services-auth), kept to what this app calls.
// getSignInIntent() asks for the account picker (ACTION_PICK_ACCOUNT). Its result intent carries
// the chosen account as the EXTRA_* strings below, as a run or a test supplies them; no intent or
// no EXTRA_ID_TOKEN means the picker was cancelled. The id token identifies the account (the
// stand-in Firebase uses it as the uid); every account handed out is kept by its id token so the
// stand-in Firebase can sign it in. Sign-out and revoking access always succeed, and their
// callbacks run at once. Nothing reaches the network.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignInApi {

    public static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.auth.api.signin.PICK_ACCOUNT";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";

    private static final Map<String, GoogleSignInAccount> accounts = new HashMap<>();

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_PICK_ACCOUNT);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) return new GoogleSignInResult(null);
        GoogleSignInAccount account = new GoogleSignInAccount(idToken,
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME));
        accounts.put(idToken, account);
        return new GoogleSignInResult(account);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true, null));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(true, null));
    }

    /** The account a sign-in result handed out with this id token, or null if none did. */
    public static GoogleSignInAccount accountOf(String idToken) {
        return accounts.get(idToken);
    }
}
