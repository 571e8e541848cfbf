// Stand-in for ResultCallback of Google Play services (play-services-base): receives the result
// of a stand-in PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
