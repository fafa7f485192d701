/*
 * Runs the main activity for signed-in clients and drivers and checks what it shows and what it
 * reacts to: each drawer entry's screen, a driver's logout, the broadcast of a run's new status,
 * reopening a run already under way, and the loss of the network. Screens are read through top(),
 * the fragment on top. Each step waits with idleUntil until the expected screen or state appears,
 * since the work behind it finishes later. Runs and accounts are made through the API, not through
 * the screens.
 */
package com.garmevex.roby.activity;

import static com.garmevex.roby.AppTestSupport.acceptedRun;
import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.launchAs;
import static com.garmevex.roby.AppTestSupport.ride;
import static com.garmevex.roby.AppTestSupport.signUp;
import static com.garmevex.roby.AppTestSupport.signedInUser;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.main.map.DriverMapFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.order.FavoriteDriversFragment;
import com.garmevex.roby.fragments.main.payment.CardListV2Fragment;
import com.garmevex.roby.fragments.main.payment.DriverPaymentFragment;
import com.garmevex.roby.fragments.main.payment.PaymentHistoryFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountInformationsFragment;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.fragments.main.user.HelpFragment;
import com.garmevex.roby.fragments.main.user.HelpSupportFragment;
import com.garmevex.roby.fragments.main.user.LegalFragment;
import com.garmevex.roby.fragments.main.user.NotificationListFragment;
import com.garmevex.roby.fragments.main.user.SponsorFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * Builds the activity through its start-up and returns once a fragment is on top, so callers
     * can read top() without getting null.
     */
    private MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the home screen", () -> top(main) != null);
        return main;
    }

    /**
     * The drawer opens each of the client's menu screens (the concierge form for a client who is
     * not yet a pro), and the legal page from its footer.
     */
    @Test
    public void drawerOpensEachScreen() throws Exception {
        signedInUser("ann@example.com", false);
        MainActivity main = start();
        assertEquals(MapFragment.class, top(main).getClass());
        RecyclerView menu = main.findViewById(R.id.nav_recycler);
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < main.drawerItems.size(); i++) {
            final int item = i;
            // Kept to tell when a new screen is on top. The comparison is by identity, so the home
            // entry passes only because it puts a new MapFragment instance on top.
            final Object before = top(main);
            // Scrolls first, since the list binds view holders only for rows it shows, and the
            // lookup below returns null for the others.
            menu.scrollToPosition(i);
            idleUntil("menu entry " + i, () -> menu.findViewHolderForAdapterPosition(item) != null);
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            // The home map opens its search card with an animation, let end before the next entry.
            idleUntil("its screen", () -> top(main) != before && top(main) != null && top(main).getView() != null && (!(top(main) instanceof MapFragment)
                    || top(main).getView().findViewById(R.id.search).getVisibility() == View.VISIBLE));
            opened.add(top(main).getClass());
        }
        // The expected list fixes both the number and the order of the drawer entries, so adding
        // or moving an entry means changing this list.
        assertEquals(Arrays.asList(MapFragment.class, PaymentHistoryFragment.class, CardListV2Fragment.class,
                FavoriteDriversFragment.class, ProAccountInformationsFragment.class, NotificationListFragment.class, SponsorFragment.class,
                HelpFragment.class, HelpSupportFragment.class), opened);
        main.findViewById(R.id.legal).performClick();
        idleUntil("the legal page", () -> top(main) instanceof LegalFragment);
    }

    /** A driver's home is the waiting screen; logging out leaves nobody signed in, on sign-in. */
    @Test
    public void driverLogsOut() throws Exception {
        signedInUser("dan@example.com", true);
        MainActivity main = start();
        assertEquals(DriverWaitingFragment.class, top(main).getClass());
        main.disconnect();
        idleUntil("the sign-in screens", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ConnexionActivity.class.getName());
        });
        // Both sign-outs are checked: Firebase's and the app session's.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Services.session().getCurrentUser());
    }

    /** A change of the current run's status reaches the screens that wait on it, run re-read. */
    @Test
    public void runStatusIsBroadcast() throws Exception {
        signedInUser("ann@example.com", false);
        MainActivity main = start();
        // The run is created through the API and put in the shared REBUDatas holder, which the
        // receiver reads when a broadcast comes.
        REBUDatas.getInstance().runRequest = Services.api().runRequestCreate(ride()).execute().body().get();
        List<RunRequest.Status> received = new ArrayList<>();
        // Listens for the action named after RunRequest and records the status of the run held in
        // REBUDatas at that moment. It therefore sees the run as the app re-read it, not what the
        // intent carries.
        ReceiverManager.getInstance().registerDeviceReceiver(main, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(REBUDatas.getInstance().runRequest.status);
            }
        }, new IntentFilter(RunRequest.class.getName()), false);
        // Listening starts before the cancel so the status change is not missed.
        main.startListeningCurrentRunRequest();
        Services.api().runRequestCancel(REBUDatas.getInstance().runRequest.getId()).execute();
        idleUntil("the status broadcast", () -> !received.isEmpty());
        // Only the last status received is checked, since more than one broadcast may arrive
        // before the wait ends.
        assertEquals(RunRequest.Status.CLIENT_CANCELLED_BEFORE_SCHEDULED, received.get(received.size() - 1));
    }

    /**
     * Started again during a run, the app opens it: the client's accepted run with its driver, the
     * driver's picked-up run, which he ends.
     */
    @Test
    public void runUnderWayOpensAtStart() throws Exception {
        Account client = signUp("ann@example.com", false);
        Account driver = signUp("dan@example.com", true);
        // Both accounts exist and the run is accepted before the app starts, so launching must
        // restore the run rather than create it.
        String runId = acceptedRun(client, driver);
        MainActivity main = launchAs(client);
        // The driver's first name on the client's map confirms that the accepted run's driver was
        // loaded.
        idleUntil("the run with its driver", () -> top(main) instanceof MapFragment && top(main).getView() != null
                && ((TextView) main.findViewById(R.id.driver_client_taxi_name)).getText().toString().contains("Dan"));

        // The pickup goes through the driver's own API client; then the app is launched again as
        // the driver.
        assertTrue(driver.api.runRequestDriverPickup(runId).execute().isSuccessful());
        MainActivity again = launchAs(driver);
        // Waits for three things: the driver's map, its action button on screen, and the held run
        // at CLIENT_PICKED_UP. Only then does the click below act on the picked-up run.
        idleUntil("the run in progress", () -> top(again) instanceof DriverMapFragment && again.findViewById(R.id.driver_panel_action).isShown()
                && REBUDatas.getInstance().runRequest.status == RunRequest.Status.CLIENT_PICKED_UP);
        again.findViewById(R.id.driver_panel_action).performClick();
        idleUntil("the payment screen", () -> top(again) instanceof DriverPaymentFragment);
    }

    /** The system's word that the network is gone reaches the session through the screens. */
    @Test
    public void connectionLossIsNoticed() throws Exception {
        signedInUser("ann@example.com", false);
        MainActivity main = start();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the broadcast sent next reports a lost connection. The test
        // sends it itself so that the app's receivers run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil("the lost connection", () -> !Services.session().isInternetActive);
    }
}
