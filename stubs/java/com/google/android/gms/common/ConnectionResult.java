// Stand-in for Play services' ConnectionResult: the Play services host app is not here; see
// GoogleApiClient (which never fails to connect).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
