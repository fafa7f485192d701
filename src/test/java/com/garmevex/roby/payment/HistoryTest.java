/*
 * Robolectric tests of the client's run history screen, driven by clicks and by idleUntil waits
 * while each account's api sets up and reads the back end. The first test builds twenty cancelled
 * runs, one run paid in cash and one run booked for later. It then checks that finished runs come
 * in pages, that the coming tab survives a pull to refresh, and what the paid run's detail shows.
 * The second test has the driver accept a later run, re-creates the activity as on a rotation, and
 * cancels the run from its detail. setUp reopens ButterKnife clicks before the app is reset and
 * both accounts are signed up.
 */
package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.*;
import static com.garmevex.roby.payment.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.payment.PaymentHistoryFragment;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The client's runs: finished ones by pages of 20, the coming ones, and a run's detail. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class HistoryTest {

    /**
     * Orders the runs, browses the history and cancels from a run's detail.
     */
    private Account client;
    /**
     * Made available before the client signs up; it accepts runs and asks for payment.
     */
    private Account driver;

    @Before
    public void setUp() throws Exception {
        // Runs first, since a click left from an earlier test would otherwise leave every
        // ButterKnife handler shut for this one.
        clicksOpen();
        freshApp();
        driver = signUp("dan@example.com", true);
        available(driver);
        client = signUp("ann@example.com", false);
    }

    /**
     * With later set, the pickup is three hours ahead: 3 * 3600000L = 10,800,000 ms past now. The
     * long literal keeps the product in long arithmetic. An immediate run keeps whatever pickup
     * date ride() gave it.
     */
    private RunRequest order(boolean later) {
        RunRequest run = ride();
        run.delayed = later;
        if (later)
            run.desiredPickupDate = new Date(System.currentTimeMillis() + 3 * 3600000L);
        return run;
    }

    /**
     * Can be null until the fragment sets its adapter, which is why the first waits check for null
     * before counting rows.
     */
    private static RecyclerView.Adapter<?> rows(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.payments_list)).getAdapter();
    }

    @Test
    public void finishedAndComingRuns() throws Exception {
        // Twenty created and cancelled runs fill exactly one page of 20 finished runs, so the paid
        // run has to arrive on a second page.
        for (int i = 0; i < 20; i++) {
            String id = client.api.runRequestCreate(order(false)).execute().body().get().getId();
            // The session's user is set back to the client before each cancel, so the cancel is
            // sent as the client.
            Services.session().setCurrentUser(client.user);
            assertTrue(client.api.runRequestCancel(id).execute().isSuccessful());
        }
        // The driver asks for the estimate's fixed price (0 cents picks it) and the client
        // validates in cash, giving the 21st finished run. The run booked for later afterwards is
        // the only coming one.
        String paidId = droppedOffRun(client, driver);
        startPayment(driver, paidId);
        RunRequest.Payment cash = new RunRequest.Payment();
        cash.setMethod("cash");
        assertTrue(client.api.runRequestClientValidatePayment(paidId, cash).execute().isSuccessful());
        assertTrue(client.api.runRequestCreate(order(true)).execute().isSuccessful());

        MainActivity main = launchAs(client);
        main.navigateReplaceToFragment(new PaymentHistoryFragment());
        // Exactly 20 rows: the first page only.
        idleUntil("the first page", () -> top(main) instanceof PaymentHistoryFragment && rows(main) != null && rows(main).getItemCount() == 20);
        ((RecyclerView) main.findViewById(R.id.payments_list)).scrollToPosition(19);
        // Scrolling to row 19 asks for the next page. The wait ends on a 21st row with the same
        // view type as row 0, with no API call left running.
        idleUntil("the second page", () -> rows(main).getItemCount() == 21
                && rows(main).getItemViewType(20) == rows(main).getItemViewType(0) && callsDone(Services.api()));

        // The coming tab, then a pull to refresh: still the coming runs.
        main.findViewById(R.id.payments_criteria_coming).performClick();
        // The coming tab shows the single later run. No call may still be running, or a late
        // finished page could change the count checked below.
        idleUntil("the coming runs, no page still loading", () -> rows(main).getItemCount() == 1 && callsDone(Services.api()));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in a private field, read here so the refresh can
        // be fired without a real swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Marked as refreshing first, so the wait for isRefreshing to turn false shows that the
        // screen itself ended the refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil("the refresh, no page still loading", () -> !swipe.isRefreshing() && callsDone(Services.api()));
        // The refresh reloads the coming period, not the 20 finished runs.
        assertEquals(1, rows(main).getItemCount());

        // Back to the finished runs: the last one's detail, with its driver to contact.
        main.findViewById(R.id.payments_criteria_old).performClick();
        RecyclerView list = main.findViewById(R.id.payments_list);
        // findViewHolderForAdapterPosition returns null until the list has laid out its rows. The
        // wait therefore also needs no pending adapter updates, no layout request and a holder at
        // position 0, or the click below would fail.
        idleUntil("the finished runs on screen", () -> rows(main).getItemCount() >= 20 && callsDone(Services.api())
                && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is the most recent finished run, the one paid in cash.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil("the run's detail", () -> top(main) instanceof RunHistoryDetailFragment);
        // The status text comes from the dico key for a payment the client validated.
        assertEquals(Services.dico().getString("dico.client.runRequestList.status.clientPaymentValidated"), text(main, R.id.run_detail_status));
        // The driver's name and contact block show that the detail loaded the driver's profile.
        assertEquals("Dan Smith", text(main, R.id.run_detail_driver_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.run_detail_contact_container).getVisibility());
    }

    /** A run for later that a driver took is cancelled by the client from its detail. */
    @Test
    public void clientCancelsAComingRun() throws Exception {
        // The driver accepts the later run (null second argument), which makes it cancellable from
        // the client's detail.
        String id = client.api.runRequestCreate(order(true)).execute().body().get().getId();
        assertTrue(driver.api.runRequestDriverAccept(id, null).execute().isSuccessful());

        MainActivity main = launchAs(client);
        main.navigateReplaceToFragment(new PaymentHistoryFragment());
        // The finished runs load first, with no call left running, before the tab changes.
        idleUntil("the finished runs", () -> top(main) instanceof PaymentHistoryFragment && rows(main) != null && callsDone(Services.api()));
        main.findViewById(R.id.payments_criteria_coming).performClick();
        // getChildAt(0) needs a laid-out child, not just an adapter item, hence both counts.
        idleUntil("the coming run", () -> rows(main).getItemCount() == 1
                && ((RecyclerView) main.findViewById(R.id.payments_list)).getChildCount() == 1);
        ((RecyclerView) main.findViewById(R.id.payments_list)).getChildAt(0).performClick();
        idleUntil("the run's detail", () -> top(main) instanceof RunHistoryDetailFragment && callsDone(Services.api()));
        // Date and title are kept so they can be compared with the re-created screen.
        String date = text(main, R.id.run_detail_date);
        String title = text(main, R.id.toolbar_title);

        // The phone is turned: the re-created screen shows the same coming run again.
        controller.recreate();
        MainActivity turned = controller.get();
        idleUntil("the run's detail again", () -> top(turned) instanceof RunHistoryDetailFragment && callsDone(Services.api()));
        assertEquals(date, text(turned, R.id.run_detail_date));
        assertEquals(title, text(turned, R.id.toolbar_title));

        // Reached through the re-created activity, so the button belongs to the restored detail
        // screen.
        View cancel = turned.findViewById(R.id.run_detail_cancel_run);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The confirmation shows the text of the dico key for the driver's ongoing-run cancel
        // popup.
        assertEquals(Services.dico().getString("dico.driver.ongoingRun.popinCancel.subtitle"), dialogMessage());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the cancel pops the detail back to the list.
        idleUntil("the list again", () -> top(turned) instanceof PaymentHistoryFragment);
        // The session's user is set back to the client before the run is read.
        Services.session().setCurrentUser(client.user);
        // The back end records a cancel made after the run was scheduled.
        assertEquals(RunRequest.Status.CLIENT_CANCELLED_AFTER_SCHEDULED, client.api.runRequestGetOne(id).execute().body().get().status);
    }
}
