// Stand-in for Play services Tasks' OnCompleteListener: the Play services library is not used
// here (its host app is not on this device); see Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
