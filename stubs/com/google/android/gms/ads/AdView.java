// Stand-in for the banner AdView of Google Mobile Ads (play-services-ads), which no package
// registry reachable here serves. Written from this app's callers and layouts: an empty view
// that never gets an ad, so it takes no space unless the layout gives it some.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served here, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
