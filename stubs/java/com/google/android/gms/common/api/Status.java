// Stand-in for Play services' Status: the Play services host app is not here. A status may carry
// an intent that resolves it (the location settings screen); startResolutionForResult starts it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status implements Result {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int INTERRUPTED = 14;
    public static final int CANCELED = 16;

    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode) {
        this(statusCode, null, null);
    }

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public boolean isCanceled() {
        return statusCode == CANCELED;
    }

    public boolean isInterrupted() {
        return statusCode == INTERRUPTED;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Play services keeps the resolution as a PendingIntent and starts it with
     * startIntentSenderForResult; here a plain Intent is started with startActivityForResult, so
     * SendIntentException is never thrown.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
