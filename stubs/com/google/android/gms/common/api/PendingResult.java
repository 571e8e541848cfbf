// Stand-in for PendingResult of Google Play services (play-services-base): the stand-in calls
// are complete when they return, so setResultCallback calls the callback at once.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
