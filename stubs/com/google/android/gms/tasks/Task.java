// Stand-in for Task of Google Play services tasks (play-services-tasks), kept to what this app
// calls. The stand-in Firebase decides each outcome before it returns the task, so a task is
// complete from the start and a listener added to it runs at once, on the caller's thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<TResult> {

    private final Exception exception;

    /** A completed task: successful when exception is null, else failed with it. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
