// Stand-in for AdRequest of Google Mobile Ads (play-services-ads), which no package registry
// reachable here serves. Written from this app's callers; the stand-in ads never load, so a
// request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
