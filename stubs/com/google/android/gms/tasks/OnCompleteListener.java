// Stand-in for OnCompleteListener of Google Play services tasks (play-services-tasks): called
// with a stand-in Task once it is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
