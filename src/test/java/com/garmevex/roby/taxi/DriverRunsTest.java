/*
 * Drives the driver's screens of the app under Robolectric, with real API calls and Firebase
 * reads. Each test signs a driver up, walks SplashActivity and ConnexionActivity to MainActivity,
 * then taps views and checks both the screen and the realtime tree. Client and second-driver
 * accounts get their own RebuApiService, so their calls carry their own tokens while the app keeps
 * the driver's. Position fixes go through the shadow LocationManager. The position service is
 * built by hand from the start intents the app queued, since Robolectric only records service
 * starts. startDriver sets main, driverId and driverToken, so helpers that use them need it first.
 */
package com.garmevex.roby.taxi;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.garmevex.roby.AppTestSupport;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.service.ForegroundGPSService;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The driver's side of a run, from the driver's home screen, with a client's run made through the
 * client's own API calls against the same back end.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRunsTest {

    /** Gare de Lyon: a taxi rank, and the client's pick-up nearby. */
    private static final double LAT = 48.8443;
    private static final double LNG = 2.3744;

    /**
     * The MainActivity under test; startDriver sets it, and a test that recreates the activity
     * must take the new instance from AppTestSupport.controller.
     */
    private MainActivity main;
    /**
     * The driver's id as returned by userCreate, used to build the realtime paths checked below.
     */
    private String driverId;
    /**
     * Kept so a test can swap a bad token into Services.api() and then restore the driver's own.
     */
    private String driverToken;

    @Before
    public void setUp() throws Exception {
        // Nothing else is prepared here: each test makes its own accounts and screens after this
        // call.
        freshApp();
    }

    // ------------------------------------------------------------------ tests

    /**
     * The switch makes the driver available (position service started) and unavailable again:
     * the service stops and the driver stays on his home.
     */
    @Test
    public void driverGoesAvailableAndUnavailable() throws Exception {
        // startDriver leaves the driver on his home while still unavailable, which the title check
        // relies on.
        startDriver();
        TextView title = main.findViewById(R.id.title);
        assertEquals(Services.dico().getString("dico.driver.waiting.unavailable"), title.getText().toString());

        main.findViewById(R.id.switche).performClick();
        // The title change is the sign that the switch went through, so the back-end read on the
        // next line is done only after it.
        idleUntil("available", () -> title.getText().toString().equals(Services.dico().getString("dico.driver.waiting.available")));
        assertTrue(serverUser().isDriverAvailable);
        // nextService skips any queued start that lacks the driver-runs action and fails if none
        // carries it.
        Intent started = nextService(ForegroundGPSService.START_RT_DRIVER_RUNS_ACTION);
        assertEquals(driverId, started.getStringExtra("userId"));
        // Robolectric only records startService, so the test builds and starts the service itself
        // with the app's intent, as start id 1.
        ServiceController<ForegroundGPSService> service = Robolectric.buildService(ForegroundGPSService.class, started).create().startCommand(0, 1);

        main.findViewById(R.id.switche).performClick();
        idleUntil("unavailable", () -> title.getText().toString().equals(Services.dico().getString("dico.driver.waiting.unavailable")));
        assertFalse(serverUser().isDriverAvailable);
        // The service gets the app's commands, as the device would give them.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            service.withIntent(next).startCommand(0, 2);
        // The loop above drained every queued start, each given to the same service as start id 2;
        // idling then lets any work it posted run before the checks.
        idleMainLooper();
        assertFalse(main.isFinishing());
        assertTrue(top(main) instanceof DriverWaitingFragment);
        // getNextStoppedService returns the stopService request the app made, so this shows the
        // app asked the position service to stop.
        assertEquals(ForegroundGPSService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * The position service, started with no fix known, sends the first fix it gets: the back end
     * then offers the waiting client run near it. Once stopped, it sends nothing more.
     */
    @Test
    public void positionServiceReportsTheDriverUntilStopped() throws Exception {
        RebuApiService client = account("cleo@example.com", clientProfile());
        User otherDriver = driverProfile("olga@example.com");
        RebuApiService other = account("olga@example.com", otherDriver);
        startDriver();
        goAvailable();
        // With no fix known, the first location the service receives must come from the gps call
        // below.
        Services.gpsService().myLocation = null;
        // The run is created after the service starts, so the offer can only follow the fix sent
        // by the service.
        ServiceController<ForegroundGPSService> service = Robolectric.buildService(ForegroundGPSService.class,
                nextService(ForegroundGPSService.START_RT_DRIVER_RUNS_ACTION)).create().startCommand(0, 1);
        String runId = createRun(client);

        gps(LAT, LNG);
        // The back end writes the offer under the driver's rtUsers node; a non-null value means
        // the run reached him.
        waitRt("the run offered to the driver", "rtUsers/" + driverId + "/rtRunRequests/" + runId, v -> v != null);

        // After destroy, a fix far from the rank is injected and the clock is moved 40 s, so any
        // timer the service left would have fired and sent it.
        service.destroy();
        gps(49.0097, 2.5479);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40));
        // The real sleep gives network calls on other threads time to finish before the looper is
        // idled again.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second driver asks for drivers near the rank; exactly one found means the driver's
        // stored position is still near the rank and not the far fix sent after destroy.
        java.util.List<com.garmevex.roby.service.api.model.DriverGeoPoint> near =
                other.driversAroundMe(otherDriver, location(LAT, LNG)).execute().body().asList();
        assertEquals(1, near.size());
    }

    /** A refused position shows the no-network sign on the home; the loop goes on and clears it. */
    @Test
    public void positionErrorShowsTheAlertUntilTheNextSuccess() throws Exception {
        startDriver();
        goAvailable();
        // runService starts the position loop, and the fix gives it something to send.
        runService();
        gps(LAT, LNG);
        View alert = main.findViewById(R.id.alertImageView);
        // A token the back end refuses makes the position calls fail; the alert is expected to
        // appear from that failure alone.
        Services.api().setAuthToken("not-a-token");
        idleUntil("the no-network sign", () -> alert.getVisibility() == View.VISIBLE);
        // Restoring the driver's own token lets the next loop pass succeed, which must hide the
        // alert again.
        Services.api().setAuthToken(driverToken);
        idleUntil("the sign cleared", () -> alert.getVisibility() == View.GONE);
    }

    /** The quit action of the position notification stops the service and closes the app of an unavailable driver. */
    @Test
    public void notificationQuitActionClosesTheApp() throws Exception {
        // The driver is never made available here, which is the case in which the quit action
        // should close the app.
        startDriver();
        // Built without an intent: create alone must post the foreground notification read next.
        ServiceController<ForegroundGPSService> service = Robolectric.buildService(ForegroundGPSService.class).create();
        android.app.Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Services.dico().getString("dico.notifications.driverBackgroundPosition.title"),
                notification.extras.getString(android.app.Notification.EXTRA_TITLE));
        // The saved intent of the first notification action is handed to the service as the device
        // would after a tap.
        Intent quit = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.withIntent(quit).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The close is seen as the activity start that carries SplashActivity.QUIT set to true;
        // peek leaves that start in the queue.
        idleUntil("the app closing", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getBooleanExtra(SplashActivity.QUIT, false);
        });
    }

    /** A client's run near the available driver shows on the home screen: pick-up and client. */
    @Test
    public void newRunIsShownToTheDriver() throws Exception {
        RebuApiService client = account("cleo@example.com", clientProfile());
        startDriver();
        goAvailable();
        runService();
        // The run's pick-up is 0.002 degrees of latitude north of the rank, about 220 m, near
        // enough for it to be offered.
        createRun(client);
        View card = main.findViewById(R.id.waiting_run_container);
        idleUntil("the offered run", () -> card.getVisibility() == View.VISIBLE);
        // The sub-layout text is the client's first and last name from clientProfile.
        assertEquals("Cleo Client", text(R.id.waiting_run_sub_layout_text));
        assertTrue(text(R.id.driver_waiting_from_location).contains("Gare de Lyon"));
        assertTrue(text(R.id.driver_waiting_to_location).contains("Bastille"));
    }

    /** Refusing hides the run and the back end stops offering it to this driver. */
    @Test
    public void driverRefusesRun() throws Exception {
        RebuApiService client = account("cleo@example.com", clientProfile());
        startDriver();
        goAvailable();
        runService();
        String runId = createRun(client);
        View card = main.findViewById(R.id.waiting_run_container);
        idleUntil("the offered run", () -> card.getVisibility() == View.VISIBLE);

        // The refuse button hides the card at once: the visibility check comes before any idling.
        main.findViewById(R.id.waiting_run_sub_layout_button).performClick();
        assertEquals(View.GONE, card.getVisibility());
        waitRt("the offer withdrawn", "rtUsers/" + driverId + "/rtRunRequests/" + runId, v -> v == null);
        // The run stays notifying after this driver refuses; only this driver's copy of the offer
        // is removed.
        assertEquals("notifying", rt("rtRunRequests/" + runId + "/status"));
    }

    /** Accept, pick-up confirmed, drop-off: the client's run follows each step. */
    @Test
    public void driverAcceptsPicksUpAndDropsOff() throws Exception {
        String runId = acceptRun();
        // Accepting moves the run to scheduled on the back end, as the client would read it.
        waitRt("the client sees the run scheduled", "rtRunRequests/" + runId + "/status", "scheduled"::equals);
        // The phone and chat buttons start activities whose data is built from the client's phone
        // number in clientProfile.
        main.findViewById(R.id.driver_panel_driver_phone).performClick();
        assertEquals("tel:+33612345678", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.driver_panel_driver_whatsapp).performClick();
        assertEquals("https://wa.me/33612345678", shadowOf(main).getNextStartedActivity().getDataString());

        // The first action tap asks for the pick-up confirmation; the accept button of that prompt
        // confirms it.
        main.findViewById(R.id.driver_panel_action).performClick();
        main.findViewById(R.id.driver_run_confirm_accept_button).performClick();
        waitRt("the client sees the pick-up", "rtRunRequests/" + runId + "/status", "clientPickedUp"::equals);

        // Waiting for the local run to reach CLIENT_PICKED_UP before tapping again makes the
        // second tap act on the picked-up run, so it drops the client off.
        idleUntil("the run in progress", () -> com.garmevex.roby.REBUDatas.getInstance().runRequest.status == RunRequest.Status.CLIENT_PICKED_UP);
        main.findViewById(R.id.driver_panel_action).performClick();
        waitRt("the client sees the drop-off", "rtRunRequests/" + runId + "/status", "clientDroppedOff"::equals);
        // After the drop-off the top screen must be the driver's payment fragment.
        idleUntil("the payment screen", () -> top(main) instanceof com.garmevex.roby.fragments.main.payment.DriverPaymentFragment);
    }

    /** On the way to the pick-up the service writes the driver's position where the client follows it. */
    @Test
    public void scheduledRunTracksTheDriverForTheClient() throws Exception {
        String runId = acceptRun();
        waitRt("the client sees the run scheduled", "rtRunRequests/" + runId + "/status", "scheduled"::equals);
        // A fix 0.001 degrees north and east of the rank, sent while the run is scheduled.
        Location moved = location(LAT + 0.001, LNG + 0.001);
        gps(moved.getLatitude(), moved.getLongitude());
        // The tracked latitude is compared as text, so it passes only if the node stores it as a
        // string equal to String.valueOf of the moved latitude.
        waitRt("the client sees the driver move", "tracking/" + driverId + "/position",
                v -> v instanceof java.util.Map && String.valueOf(moved.getLatitude()).equals(((java.util.Map) v).get("latitude")));
    }

    /** The driver cancels the accepted run after both confirmations; the client sees it cancelled. */
    @Test
    public void driverCancelsAcceptedRun() throws Exception {
        String runId = acceptRun();
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        View close = null;
        // The toolbar's navigation button has no id, so it is found as the ImageButton child whose
        // drawable is the navigation icon; if none matches, close stays null and the click throws.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton
                    && ((android.widget.ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon())
                close = toolbar.getChildAt(i);
        close.performClick();
        // The cancellation asks twice, so two dialogs are confirmed in turn.
        confirmDialog();
        confirmDialog();
        waitRt("the client sees the cancellation", "rtRunRequests/" + runId + "/status", "driverCancelled"::equals);
        // After the cancellation the driver lands on the feedback screen.
        idleUntil("the feedback screen", () -> top(main) instanceof com.garmevex.roby.fragments.main.user.FeedbackFragment);
    }

    /** Check-in at the rank, the check that finds the driver gone, check-out. */
    @Test
    public void taxiRankCheckInCheckAndCheckOut() throws Exception {
        startDriver();
        goAvailable();
        View checkIn = main.findViewById(R.id.taxi_rank_check_in);
        View checkOut = main.findViewById(R.id.taxi_rank_check_out);
        // The check-in card shows once the available driver's fix, taken at the rank coordinates,
        // is near the rank.
        idleUntil("the check-in card", () -> checkIn.getVisibility() == View.VISIBLE);

        checkIn.performClick();
        idleUntil("checked in", () -> checkOut.getVisibility() == View.VISIBLE);
        // The only driver checked in is first in the rank order.
        assertEquals("1", ((TextView) checkOut.findViewById(R.id.taxi_rank_order)).getText().toString());

        // Moving the known position away from the rank, then advancing the clock 61 s, lets the
        // periodic check find the driver gone and check him out.
        Services.gpsService().myLocation = location(48.8809, 2.3553);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        idleUntil("checked out by the check", () -> checkIn.getVisibility() == View.VISIBLE);

        // The position goes back to the rank before checking in again, so the second check-in is
        // accepted.
        Services.gpsService().myLocation = location(LAT, LNG);
        checkIn.performClick();
        idleUntil("checked in again", () -> checkOut.getVisibility() == View.VISIBLE);
        checkOut.performClick();
        idleUntil("checked out", () -> checkIn.getVisibility() == View.VISIBLE);
        // Check-out must also clear the rank from the driver's realtime node.
        waitRt("the rank left", "rtUsers/" + driverId + "/checkedInTaxiRank", v -> v == null);
    }

    /** Around me, from the menu, counts the available drivers near. */
    @Test
    public void aroundMeCountsDriversNear() throws Exception {
        User otherDriver = driverProfile("olga@example.com");
        RebuApiService other = account("olga@example.com", otherDriver);
        startDriver();
        String otherId = otherDriver.getId();
        // The second driver is made available and placed 0.003 degrees north of the rank, about
        // 330 m, through his own API client.
        assertTrue(other.updateDriverAvailability(otherId, true).execute().isSuccessful());
        assertTrue(other.userUpdatePosition(otherId, new GeoPoint(LAT + 0.003, LNG)).execute().isSuccessful());

        openMenu("dico.driver.menu.aroundMe");
        idleUntil("around me", () -> top(main) instanceof com.garmevex.roby.fragments.main.taxi.AroundMeFragment);
        View infos = main.findViewById(R.id.around_me_bottom_infos);
        // The expected text is the dictionary label followed by a space and the count 1.
        String expected = Services.dico().getString("dico.client.runRequest.popupInfo.numberOfTaxiAroundYou") + " " + 1;
        idleUntil("the count", () -> expected.equals(textIn(infos)));
    }

    /**
     * The waiting slides come up on the home: next, prev, finish; back on the home within the
     * interval between two displays they do not come up again.
     */
    @Test
    public void adsSheetShowsOnTheHomeOncePerInterval() throws Exception {
        DriverWaitingFragment home = startDriver();
        // The slides come up as a child fragment tagged ads on the home fragment.
        idleUntil("the slides", () -> home.getChildFragmentManager().findFragmentByTag("ads") != null);
        android.app.Dialog sheet = ((com.garmevex.roby.fragments.main.taxi.DriverAdsModalFragment) home.getChildFragmentManager().findFragmentByTag("ads")).getDialog();
        androidx.viewpager.widget.ViewPager pager = sheet.findViewById(R.id.driver_waiting_pager);
        TextView next = sheet.findViewById(R.id.driver_waiting_next_button);
        // Two slides: one tap on next reaches the last one, where next turns into the finish
        // button.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Slide 1", textIn(pager.getChildAt(0).findViewById(R.id.client_waiting_ad_item_title)));

        next.performClick();
        idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Services.dico().getString("dico.common.navigation.finish"), next.getText().toString());
        sheet.findViewById(R.id.driver_waiting_previous_button).performClick();
        idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        // The first tap goes to slide 2, the second is finish and closes the sheet.
        next.performClick();
        next.performClick();
        idleUntil("the slides closed", () -> home.getChildFragmentManager().findFragmentByTag("ads") == null);

        // Leaving for around me and coming back to home counts as a new visit to the home.
        openMenu("dico.driver.menu.aroundMe");
        idleUntil("around me", () -> top(main) instanceof com.garmevex.roby.fragments.main.taxi.AroundMeFragment);
        openMenu("dico.driver.menu.home");
        idleUntil("the home again", () -> top(main) instanceof DriverWaitingFragment && top(main).isResumed());
        // The clock is moved past timeToDisplay plus 5 seconds; the sheet must still not come back
        // within the interval.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Services.config().driver.waitingSlides.timeToDisplay + 5));
        assertEquals(null, top(main).getChildFragmentManager().findFragmentByTag("ads"));
    }

    /** The phone is turned while the slides show: the re-created sheet shows the same slide. */
    @Test
    public void adsSheetKeepsItsSlidesWhenTurned() throws Exception {
        DriverWaitingFragment home = startDriver();
        idleUntil("the slides", () -> home.getChildFragmentManager().findFragmentByTag("ads") != null);
        // recreate destroys the activity and builds a new one, so main is taken again from the
        // controller.
        AppTestSupport.controller.recreate();
        main = AppTestSupport.controller.get();
        // The home fragment and its sheet are both re-created, so the wait checks the new top
        // fragment, not the old one held in home.
        idleUntil("the slides again", () -> top(main) instanceof DriverWaitingFragment
                && top(main).getChildFragmentManager().findFragmentByTag("ads") != null);
        android.app.Dialog sheet = ((com.garmevex.roby.fragments.main.taxi.DriverAdsModalFragment) top(main).getChildFragmentManager().findFragmentByTag("ads")).getDialog();
        androidx.viewpager.widget.ViewPager pager = sheet.findViewById(R.id.driver_waiting_pager);
        assertEquals("Slide 1", textIn(pager.getChildAt(0).findViewById(R.id.client_waiting_ad_item_title)));
    }

    // ------------------------------------------------------------------ helpers

    private static Location location(double lat, double lng) {
        // Unlike gps, this only builds a location with no time and does not send it to the
        // provider.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** An account made on its own API client, as another device would. */
    private static RebuApiService account(String email, User user) throws Exception {
        // signUp replaces the FirebaseAuth current user, which is why each test makes these
        // accounts before startDriver signs the driver up last.
        RebuApiService api = new RebuApiService();
        api.setAuthToken(signUp(email));
        user.email = email;
        // Only a profile with a phone number goes through the text-message check; the driver
        // profiles have none.
        if (user.phoneNumber != null)
            validatePhone(api, user.phoneNumber);
        retrofit2.Response<moe.banana.jsonapi2.Document<User>> created = api.userCreate(user).execute();
        // The phone token stored by validatePhone is only for this create; clearing it keeps later
        // calls on the device from sending it.
        Services.installationManager().setPhoneToken(null);
        assertTrue(created.isSuccessful());
        // The id is written back on the caller's User, so a test can read it with getId.
        user.setId(created.body().get().getId());
        return api;
    }

    /** The phone check by text message, the code read where the back end keeps it; its token on the device. */
    private static void validatePhone(RebuApiService api, String phone) throws Exception {
        com.garmevex.roby.service.api.model.action.PhoneValidationRequestAction request = new com.garmevex.roby.service.api.model.action.PhoneValidationRequestAction();
        request.phone = phone;
        request.mode = "sms";
        // The back end answers the request with a codeToken that ties the code to this request.
        String codeToken = api.phoneValidationRequestAction(request).execute().body().get().codeToken;
        java.net.URLConnection codes = new java.net.URL("http://localhost:8080/debug/phoneCodes").openConnection();
        // The debug endpoint returns a JSON object keyed by phone number, each entry holding the
        // code sent.
        com.google.gson.JsonObject all = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(codes.getInputStream())).getAsJsonObject();
        com.garmevex.roby.service.api.model.action.PhoneValidationCheckAction check = new com.garmevex.roby.service.api.model.action.PhoneValidationCheckAction();
        check.codeToken = codeToken;
        check.code = all.getAsJsonObject(phone).get("code").getAsString();
        // The validation token is stored on the device's installation manager, where the coming
        // userCreate is expected to find it.
        Services.installationManager().setPhoneToken(api.phoneValidationCheckAction(check).execute().body().get().validationToken);
    }

    /**
     * A client with a phone number, so account validates the phone before creating it.
     */
    private static User clientProfile() {
        User user = new User();
        user.isClient = true;
        user.firstname = "Cleo";
        user.lastname = "Client";
        user.phoneNumber = "+33612345678";
        return user;
    }

    /**
     * A driver with licences and a vehicle; numbers and plate are built from the email so two
     * drivers differ.
     */
    private static User driverProfile(String email) {
        User user = new User();
        user.email = email;
        user.isDriver = true;
        // An email starting with "dan" gets one first name and any other email gets the second.
        user.firstname = email.startsWith("dan") ? "Dan" : "Olga";
        user.lastname = "Driver";
        user.driver = new User.Driver();
        user.driver.taxiLicence = new User.TaxiLicence();
        user.driver.taxiLicence.taxiLicenceNumber = "T-" + email;
        user.driver.driverLicence = new User.DriverLicence();
        user.driver.driverLicence.driverLicenceNumber = "D-" + email;
        user.driver.vehicle = new Vehicle();
        user.driver.vehicle.vehicleType = Vehicle.VehicleType.VehicleTypeClassic;
        user.driver.vehicle.vehicleBrand = "renault";
        user.driver.vehicle.vehicleLicencePlate = "AB-123-" + email.charAt(0);
        user.driver.vehicle.vehicleSeatNumber = 4;
        return user;
    }

    /** The client orders a ride from Gare de Lyon to Bastille. */
    private static String createRun(RebuApiService client) throws Exception {
        // A classic ride, with the pick-up 0.002 degrees north of the rank so it is near the
        // waiting driver.
        RunRequest run = new RunRequest();
        run.type = RunRequest.RunType.RUN_TYPE_RIDE;
        run.vehicleType = "classic";
        run.from = new Place("Gare de Lyon, Place Louis-Armand", new GeoPoint(LAT + 0.002, LNG));
        run.to = new Place("Place de la Bastille", new GeoPoint(48.8532, 2.3692));
        retrofit2.Response<moe.banana.jsonapi2.Document<RunRequest>> created = client.runRequestCreate(run).execute();
        assertTrue(created.isSuccessful());
        // The run id is the key of the run under rtRunRequests in the realtime tree.
        return created.body().get().getId();
    }

    /** Switches the driver available on the home screen. */
    private void goAvailable() throws Exception {
        // Same steps as in driverGoesAvailableAndUnavailable, without the back-end check.
        TextView title = main.findViewById(R.id.title);
        main.findViewById(R.id.switche).performClick();
        idleUntil("available", () -> title.getText().toString().equals(Services.dico().getString("dico.driver.waiting.available")));
    }

    /** Runs the position service as the device would for the last start the app asked for. */
    private ServiceController<ForegroundGPSService> runService() {
        // The intent comes from nextService, which takes the first queued start with the
        // driver-runs action and drops the ones before it.
        return Robolectric.buildService(ForegroundGPSService.class, nextService(ForegroundGPSService.START_RT_DRIVER_RUNS_ACTION)).create().startCommand(0, 1);
    }

    /** A client's run offered to the available driver, accepted: the run screen. */
    private String acceptRun() throws Exception {
        // Account first, driver second, for the FirebaseAuth reason given on account.
        RebuApiService client = account("cleo@example.com", clientProfile());
        startDriver();
        goAvailable();
        runService();
        String runId = createRun(client);
        View card = main.findViewById(R.id.waiting_run_container);
        idleUntil("the offered run", () -> card.getVisibility() == View.VISIBLE);
        // The accept area of the offered card opens the run map; the panel's action button shows
        // once the run is loaded.
        main.findViewById(R.id.driver_waiting_accept_run_container).performClick();
        idleUntil("the run screen", () -> top(main) instanceof com.garmevex.roby.fragments.main.map.DriverMapFragment);
        idleUntil("the run's panel", () -> main.findViewById(R.id.driver_panel_action).isShown());
        return runId;
    }

    /** Opens the drawer and taps the entry with this text key. */
    private void openMenu(String key) {
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START);
        // Robolectric does not lay the drawer's list out by itself, so it is measured and laid out
        // at a fixed size to get its item views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView menu = main.findViewById(R.id.nav_recycler);
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 2000);
        assertTrue("menu items: " + menu.getChildCount(), menu.getChildCount() > 0);
        // Every item whose first text matches the dictionary value is tapped; none matching means
        // nothing happens.
        for (int i = 0; i < menu.getChildCount(); i++)
            if (Services.dico().getString(key).equals(textIn(menu.getChildAt(i))))
                menu.getChildAt(i).performClick();
    }

    /**
     * Confirms the latest dialog, whether a platform or an AppCompat AlertDialog; with neither
     * shown the cast or the call fails.
     */
    private void confirmDialog() {
        idleMainLooper();
        // ShadowAlertDialog only tracks platform alert dialogs, so null here sends the lookup to
        // the latest dialog of any kind.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            androidx.appcompat.app.AlertDialog compat = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            compat.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idleMainLooper();
    }

    private static void idleMainLooper() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Text of a TextView on the main activity; the cast fails if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String textIn(View view) {
        // Depth-first: the first non-empty text in child order wins; a view with none gives null.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = textIn(group.getChildAt(i));
                if (text != null && !text.isEmpty())
                    return text;
            }
        }
        return null;
    }

    /** One read of the realtime tree, as the client's app reads it. */
    private static Object rt(String path) throws Exception {
        // The listener runs on the main looper, so the values are held in atomics and read after
        // idleUntil sees the flag.
        AtomicReference<Object> value = new AtomicReference<>();
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
                done.set(true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read also ends the wait, leaving null as the value.
                done.set(true);
            }
        });
        idleUntil("the read of " + path, done::get);
        return value.get();
    }

    private static void waitRt(String what, String path, java.util.function.Predicate<Object> condition) throws Exception {
        // The 20 s limit is on the wall clock, since the looper's clock is moved on by hand below.
        long end = System.currentTimeMillis() + 20000;
        // Each pass does a fresh read; on timeout the message shows one more read of the path.
        while (!condition.test(rt(path))) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what + ": " + rt(path));
            // Moving the looper 200 ms runs the app's timed work; the short sleep lets replies
            // from network threads arrive.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** A fix where the device is, as the location provider gives it. */
    private static void gps(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix carries the current wall-clock time.
        location.setTime(System.currentTimeMillis());
        // The provider is enabled before each fix so the simulated location is delivered to
        // listeners.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Signs up a new account on the device; returns its id token. */
    private static String signUp(String email) throws Exception {
        // Signing out first makes getCurrentUser null until the new account exists, which is what
        // the wait below watches.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // getIdToken(true) asks for a fresh token; getResult throws if the task failed.
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        return token.getResult().getToken();
    }

    /** A driver with a complete profile (validated at once), signed in, on the home screen. */
    private DriverWaitingFragment startDriver() throws Exception {
        // The fix is sent before any screen starts, so the app has a position from the beginning.
        gps(LAT, LNG);
        driverToken = signUp("dan@example.com");
        Services.api().setAuthToken(driverToken);
        User user = driverProfile("dan@example.com");
        retrofit2.Response<moe.banana.jsonapi2.Document<User>> created = Services.api().userCreate(user).execute();
        assertTrue(created.isSuccessful());
        driverId = created.body().get().getId();
        // The session is set to driver mode before the splash, so the app takes the driver's path.
        Services.session().setUserType(Config.AuthMode.AuthModeDriver);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's next started activity becomes the intent for ConnexionActivity.
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        idleUntil("the main screen", () -> {
            next.set(shadowOf(connexion).peekNextStartedActivity());
            // Peek leaves the start in the queue; the loop waits until ConnexionActivity starts
            // MainActivity.
            return next.get() != null && next.get().getComponent().getClassName().equals(MainActivity.class.getName());
        });
        // The controller is kept in AppTestSupport so tests can recreate the activity through it.
        AppTestSupport.controller = Robolectric.buildActivity(MainActivity.class, next.get()).setup();
        main = AppTestSupport.controller.get();
        idleUntil("the driver's home", () -> top(main) instanceof DriverWaitingFragment);
        return (DriverWaitingFragment) top(main);
    }

    /** The user as the back end has it now. */
    private User serverUser() throws Exception {
        // The back end's document for the driver is parsed into a User to read its fields.
        return Services.api().parseUser(Services.api().userGetOne(driverId).execute().body());
    }

    /** The next service intent the app started, which must carry the action. */
    private Intent nextService(String action) {
        // Starts with other actions are consumed and lost from the queue.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        assertTrue("no service start with " + action, intent != null);
        return intent;
    }
}
