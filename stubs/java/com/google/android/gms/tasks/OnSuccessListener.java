// Stand-in for Play services Tasks' OnSuccessListener: the Play services library is not used
// here (its host app is not on this device); see Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
