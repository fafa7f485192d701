/*
 * Entry screen that either closes the app's activities or forwards the launch to the next screen.
 * onCreate shows the splash layout and first checks for the QUIT extra. If that extra is true,
 * onCreate finishes the task's activities and stops there. Otherwise it opens the main or
 * connection screen, as the existing comment explains. onNewIntent and onDestroy only log.
 */
package com.garmevex.roby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;

/**
 * Start an apps and navigate to the right activity
 */

public class SplashActivity extends Activity {



    /**
     * Extra key read in onCreate. A launching intent that carries true under this key closes the
     * app instead of navigating.
     */
    public static final String QUIT = "quit";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("INTENT", "OnNewIntent SplashActivity");
        if (this.getIntent().getExtras() != null)
            Log.e("INTENT", "Has extras " + this.getIntent().getExtras());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        Intent intent = getIntent();
        // getBoolean returns false for an absent key, so only an explicit true triggers the quit
        // path.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean(QUIT)) {
            // Finishes this activity and every activity below it with the same affinity. The early
            // return keeps the method from starting any other screen.
            ActivityCompat.finishAffinity(this);
            return;
        }
        // Opens MainActivity only when the session is loaded and has a user, otherwise
        // ConnexionActivity. In both cases every incoming extra, and the opened link, is forwarded.
        if(Services.session().isLoaded && Services.session().getCurrentUser() != null) {
            Intent i = new Intent(this, MainActivity.class);
            if (intent != null && intent.getExtras() != null)
                i.putExtras(intent.getExtras());
            if (intent != null)
                i.setData(intent.getData());
            startActivity(i);
        } else {
            Intent i = new Intent(this, ConnexionActivity.class);
            if (intent != null && intent.getExtras() != null)
                i.putExtras(intent.getExtras());
            if (intent != null)
                i.setData(intent.getData());
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(getLocalClassName(), "DESTROY");
    }
}
