// Stand-in for Firebase's FirebaseApp: Firebase's services are not here, so the app only keeps
// the application context for the other Firebase stand-ins (auth, database).
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.context != appContext) {
            defaultApp = new FirebaseApp(appContext);
            Log.d("FirebaseApp", "initialized (stand-in)");
        }
        return defaultApp;
    }

    /** The default app; like Firebase's start-up provider, it is made from the running application when nothing made it yet. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            try {
                Context application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application != null) {
                    return initializeApp(application);
                }
            } catch (Exception ignored) {
            }
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
