// Stand-in for ConnectionResult of Google Play services (play-services-base): this app only
// names it in GoogleApiClient.OnConnectionFailedListener. The stand-in client never fails to
// connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
