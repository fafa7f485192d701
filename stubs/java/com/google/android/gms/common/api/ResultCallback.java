// Stand-in for Play services' ResultCallback: the Play services host app is not here; see
// PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
