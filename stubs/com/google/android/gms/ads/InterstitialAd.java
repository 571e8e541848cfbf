// Stand-in for InterstitialAd of Google Mobile Ads (play-services-ads), which no package
// registry reachable here serves. Written from this app's callers: no ad is ever loaded, so
// isLoaded() stays false and the app takes its no-ad paths; with no ad to show or close, the
// unit id and the listener are never used.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
