// Stand-in for Play services' Result: the Play services host app is not here; see PendingResult.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
