// Stand-in for AdListener of Google Mobile Ads (play-services-ads), which no package registry
// reachable here serves. Written from this app's callers: the callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
