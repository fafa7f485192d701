/*
 * Base screen that caps the font scale at 1.0 on start and, on each resume, forces a Firebase
 * ID-token refresh and passes the token to the API service. A receiver registered in onCreate
 * updates the session's isInternetActive and posts OnConnectionStateChangedEvent when it changes.
 * The toggle uses that flag to show or hide a red network bar. The savedInstance flag is set in
 * onPause and cleared in onResume, and it blocks the fragment helpers that swap screens in
 * content_frame. A hidden progress fragment in content_frame_progress is shown or hidden on
 * demand; initProgress must run before setProgress has any effect.
 */
package com.garmevex.roby.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.garmevex.roby.R;
import com.garmevex.roby.events.OnConnectionStateChangedEvent;
import com.garmevex.roby.navigation.drawer.ProgressFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.andrognito.flashbar.Flashbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {
    /**
     * True between onPause and onResume; navFragment, backToHome and setProgress do nothing while
     * it is set.
     */
    public boolean savedInstance = false;

    public static final String INTENT_DEVICE = "device_intent";
    /**
     * Switches on the "action" extra, not the intent's own action, so only broadcasts carrying
     * that extra are handled; a missing isConnected reads as false.
     */
    private BroadcastReceiver deviceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action != null) {
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        boolean isConnected = intent.getBooleanExtra("isConnected", false);
                        // Posts only on a change: false followed by true posts once, and a second
                        // true posts nothing.
                        if (Services.session().isInternetActive != isConnected) {
                            Services.session().isInternetActive = isConnected;
                            EventBus.getDefault().post(new OnConnectionStateChangedEvent());
                        } else {
                            Services.session().isInternetActive = isConnected;
                        }
                        break;
                }
            }
        }
    };

    public ProgressFragment progressFragment;
    public Flashbar mFlashBar;

    public void adjustFontScale(Configuration configuration) {
        // Only scales above 1.0 are reduced: 1.3 becomes 1.0 with scaledDensity equal to density,
        // while 0.85 is left as is.
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    @Override
    protected void onStart() {
        Configuration configuration = getResources().getConfiguration();
        // Runs before super.onStart so the capped scale applies before the screen is started.
        adjustFontScale(configuration);

        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same receiver is registered for both the relayed action and the system connectivity
        // action.
        ReceiverManager.getInstance().registerDeviceReceiver(BaseActivity.this, deviceBroadcastReceiver, new IntentFilter(INTENT_DEVICE), false);
        ReceiverManager.getInstance().registerDeviceReceiver(BaseActivity.this, deviceBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        savedInstance = false;

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // getIdToken(true) forces a new token; binding the listener to this activity detaches
            // it when the activity stops, and a failed task leaves the previous token in place.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            String token = task.getResult().getToken();
                            Services.api().setAuthToken(token);
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savedInstance = true;

        if (mFlashBar != null) {
            // Hides the network bar so it does not stay on screen while this activity is paused.
            mFlashBar.dismiss();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here applies the ViewPump font interceptor set up in Application to the views
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException where the
     * result is assigned.
     */
    public <T extends View> T $(int id) {
        //noinspection unchecked
        return (T) findViewById(id);
    }

    public <T extends View> T $(int id, View rootView) {
        //noinspection unchecked
        return (T) rootView.findViewById(id);
    }

    public int getColor$(int p_colorId) {
        return ContextCompat.getColor(this, p_colorId);
    }

    public Drawable getDrawable$(int p_drawableId) {
        return AppCompatResources.getDrawable(this, p_drawableId);
    }

    public void addFirstFragment(Fragment p_fragment) {
        // récupère le nom de la class
        String name = p_fragment.getClass().toString();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // No animation or back-stack entry, and no savedInstance check; the tag is the class
        // string, such as "class com.example.HomeFragment".
        ft.add(R.id.content_frame, p_fragment, name);
        ft.commitAllowingStateLoss();
    }

    /**
     * Fade takes precedence over slide, and the default fragment animations are used when both are
     * false. The class string serves as both the tag and the back-stack name.
     */
    public void navFragment(Fragment p_fragment, boolean add, boolean fade, boolean slide, boolean addToBackStack) {
        if (!savedInstance) {
            String name = p_fragment.getClass().toString();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fade) {
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (slide) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            } else
                ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                        R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);

            if (add)
                ft.add(R.id.content_frame, p_fragment, name);
            else
                ft.replace(R.id.content_frame, p_fragment, name);

            if (addToBackStack)
                ft.addToBackStack(name);

            ft.commitAllowingStateLoss();
        }
    }

    public void backToHome() {
        if (!savedInstance && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Pops everything from the first entry inclusive, so a stack [A, B, C] empties and
            // shows what was committed without a back-stack entry, such as the fragment from
            // addFirstFragment.
            getSupportFragmentManager().popBackStack(getSupportFragmentManager()
                    .getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void initProgress() {
        progressFragment = new ProgressFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        ft.add(R.id.content_frame_progress, progressFragment, "ProgressFragment");
        // The fragment is added already hidden; setProgress then toggles it and needs this call
        // first because it checks for null.
        ft.hide(progressFragment);
        ft.commitAllowingStateLoss();
    }

    public void showNetworkSnackbar(Activity activity) {
        // Built once, from the first activity passed in and the dico texts, then reused.
        if (mFlashBar == null) {
            mFlashBar = new Flashbar.Builder(activity)
                    .gravity(Flashbar.Gravity.TOP)
                    .backgroundColor(Color.RED)
                    .showIcon()
                    .icon(R.drawable.ic_no_network)
                    .title(Services.dico().getString("dico.common.errors.networkLost.title"))
                    .titleAppearance(R.style.Text_networkLost_title)
                    .message(Services.dico().getString("dico.common.errors.networkLost.text"))
                    .messageAppearance(R.style.Text_networkLost_message)
                    .build();
        }

        // Show and dismiss both wait one second, so a show at t and a hide at t + 0.5 s run at t +
        // 1 s and t + 1.5 s in that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlashBar.show();
            }
        }, 1000);

    }

    public void hideNetworkSnackBar(Activity activity) {
        // Does nothing if the bar was never built.
        if (mFlashBar != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFlashBar.dismiss();
                }
            }, 1000);
        }
    }

    public void toggleNetworkSnackBar(Activity activity) {
        if (!Services.session().isInternetActive) {
            showNetworkSnackbar(activity);
        } else {
            hideNetworkSnackBar(activity);
        }
    }

    public void setProgress(boolean active) {
        // A transaction is committed only if the activity is live and not paused. It shows the
        // fragment only when it is hidden and active is true, and hides it only when it is visible
        // and active is false; otherwise the commit holds no change.
        if (getApplicationContext() != null && !savedInstance && progressFragment != null && !isFinishing() && !isDestroyed()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            if (progressFragment.isHidden() && active)
                ft.show(progressFragment);
            else if (!progressFragment.isHidden() && !active)
                ft.hide(progressFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Matches by fully qualified class name against each running service entry.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
