// Stand-in for Play services Tasks' OnFailureListener: the Play services library is not used
// here (its host app is not on this device); see Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
