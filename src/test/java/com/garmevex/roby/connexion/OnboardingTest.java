/*
 * Robolectric tests of ConnexionActivity's first screens: the paged tutorial, the entry screen's
 * two buttons when the GPS provider is off, and the location permission request that comes before
 * the tutorial. Each test builds the activity, drives it by clicks, lets the main looper run
 * through idle, waitFor or idleUntil, then asserts on the fragment on top, on texts taken from
 * Services.dico(), or on the intents the activity started. Permission state must be set on the
 * application before the activity is set up.
 */
package com.garmevex.roby.connexion;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.top;
import static com.garmevex.roby.connexion.ConnexionSteps.click;
import static com.garmevex.roby.connexion.ConnexionSteps.gps;
import static com.garmevex.roby.connexion.ConnexionSteps.idle;
import static com.garmevex.roby.connexion.ConnexionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.fragments.connexion.IntroFragmentV2;
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.fragments.connexion.pager.LocationAskFragment;
import com.garmevex.roby.service.Services;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Every test starts from freshApp() followed by gps(), in that order.
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
        gps();
    }

    /** Next goes through the tutorial's pages, the last one reads "finish" and leads to the entry screen. */
    @Test
    public void tutorialPagesLeadToTheEntryScreen() throws Exception {
        // setup() drives the activity to resumed; waitFor holds until IntroFragmentV2 is in place,
        // so the pager and button below can be found.
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        IntroFragmentV2 intro = waitFor(connexion, IntroFragmentV2.class);
        ViewPager pager = connexion.findViewById(R.id.intro_pager);
        TextView next = connexion.findViewById(R.id.intro_next_button);
        int pages = pager.getAdapter().getCount();
        // The pager's page count must equal the length of config's tutorialClient array.
        assertEquals(Services.config().tutorialClient.length, pages);
        // Starts at 1 because the pager opens on item 0: with 4 pages, three clicks reach items 1,
        // 2 and 3, and the click after the loop leaves the tutorial. idle() lets each page change
        // run before the current item is read.
        for (int page = 1; page < pages; page++) {
            next.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(Services.dico().getString("dico.common.navigation.finish"), next.getText().toString());
        next.performClick();
        waitFor(connexion, UserChoiceFragment.class);
        assertEquals(Services.dico().getString("dico.authentication.userChoice.createAccountClient"),
                ((TextView) connexion.findViewById(R.id.userchoice_signup_client)).getText().toString());
    }

    /** With no position to be had, the entry screen says so and its button opens this app's settings page. */
    @Test
    public void entryScreenWithoutAPositionLeadsToTheSettings() throws Exception {
        // The entry screen is reached while setUp's GPS state still holds; only the later clicks
        // see the provider off.
        ConnexionActivity connexion = ConnexionSteps.entryScreen();
        LocationManager manager = (LocationManager) connexion.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both buttons must react the same; after each pass the screen is still
        // UserChoiceFragment, so the next button is clicked from the same state.
        for (int button : new int[]{R.id.userchoice_signup_client, R.id.userchoice_signin}) {
            click(connexion, button);
            AlertDialog dialog = ConnexionSteps.dialog();
            assertEquals(Services.dico().getString("dico.common.errors.googlePlayServicesIssue"), ConnexionSteps.message(dialog));
            ConnexionSteps.press(dialog, DialogInterface.BUTTON_POSITIVE);
            // getNextStartedActivity consumes the recorded intent, so each pass reads the one its
            // own click started.
            Intent settings = shadowOf(connexion).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // A "package:" URI with this app's package name opens this app's details page, not the
            // general settings.
            assertEquals("package:" + connexion.getPackageName(), settings.getDataString());
            assertEquals(UserChoiceFragment.class, top(connexion).getClass());
        }
    }

    /** Without the location permission the app asks for it first; once given, the tutorial follows. */
    @Test
    public void locationAskComesFirstWhenThePermissionIsMissing() throws Exception {
        // Both fine and coarse location are denied before setup(), so the first screen shown is
        // the location ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ConnexionActivity> controller = Robolectric.buildActivity(ConnexionActivity.class).setup();
        ConnexionActivity connexion = controller.get();
        waitFor(connexion, LocationAskFragment.class);
        assertEquals(Services.dico().getString("dico.common.locationAsk"), ((TextView) connexion.findViewById(R.id.text1)).getText().toString());

        click(connexion, R.id.submit);
        Intent ask = shadowOf(connexion).getNextStartedActivity();
        // Robolectric only records started activities, so the permission activity is built from
        // the captured intent to obtain the request it makes.
        DexterActivity system = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(system).getLastRequestedPermission();
        // Grants on the application first, so permission checks made after the result agree with
        // the all-granted codes passed to onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        system.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();

        idleUntil("the tutorial", () -> top(controller.get()) instanceof IntroFragmentV2);
    }
}
