// Stand-in for Firebase Analytics: Google's servers are not here, so events are only logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * The context is ignored in this stub, unlike Firebase Analytics, which sets itself up from
     * it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + (params != null ? " " + params : ""));
    }

    public void setUserId(String id) {
        Log.d(TAG, "user id " + id);
    }
}
