/*
 * Starts the app from its splash screen and follows the activity it opens. With no user, whether
 * the stub back end is up or stopped, sign-in must reach the tutorial; with a signed-in user,
 * sign-in must forward to the main screen. Each test starts from freshApp() and builds each next
 * activity by hand from the intent the previous one started.
 */
package com.garmevex.roby;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.relaunch;
import static com.garmevex.roby.AppTestSupport.signedInUser;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.connexion.IntroFragmentV2;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * Runs the splash through its whole start-up and returns the intent it started, taking it off
     * the splash's queue, or null if the splash started nothing.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Without a user the splash leads to sign-in, which loads the texts and shows the tutorial. */
    @Test
    public void firstStartShowsTheTutorial() throws Exception {
        Intent next = launch();
        assertEquals(ConnexionActivity.class.getName(), next.getComponent().getClassName());
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, next).setup().get();
        idleUntil("the tutorial", () -> top(connexion) instanceof IntroFragmentV2);
        // The skip button's text matching the dictionary shows the texts were loaded before the
        // tutorial appeared.
        assertEquals(Services.dico().getString("dico.common.navigation.skip"),
                ((android.widget.TextView) connexion.findViewById(R.id.intro_pass_button)).getText().toString());
    }

    /** A first start while the back end cannot be reached still leaves the splash for the tutorial. */
    @Test
    public void firstStartOfflineShowsTheTutorial() throws Exception {
        // Stopped before the splash runs, so the start-up's calls to the back end cannot reach it.
        StubServer.stop();
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, launch()).setup().get();
        idleUntil("the tutorial", () -> top(connexion) instanceof IntroFragmentV2);
    }

    /** A signed-in user who starts the app again lands on the main screen. */
    @Test
    public void signedInUserComesBackToTheMainScreen() throws Exception {
        signedInUser("ann@example.com", false);

        relaunch();
        Intent next = launch();
        ConnexionActivity relaunched = Robolectric.buildActivity(ConnexionActivity.class, next).setup().get();
        idleUntil("the main screen", () -> {
            // Peeking leaves the intent queued, so the check can run again and again until the
            // main screen's intent arrives.
            Intent started = shadowOf(relaunched).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }
}
