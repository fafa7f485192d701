/*
 * Robolectric tests of the client's pro account: the pro form, its checks and its map-picked
 * address, the summary of an existing pro account, and ordering several later runs as a pro
 * client. main signs a client in and stores a recent address in the session so the place picker
 * lists it. For a pro client it also saves pro details through savePro before the activity is
 * built. Screens are reached through the drawer with openMenu, then driven by clicks and idleUntil
 * waits. Recycler views are measured and laid out by hand in laidOut so their child rows exist to
 * be read and clicked.
 */
package com.garmevex.roby.proAccount;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.signInClient;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.map.LocateFragment;
import com.garmevex.roby.fragments.main.map.PlacePickerDestinationFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountInformationsFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountOrderFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountPurchaseFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountSummaryFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.garmevex.roby.stubserver.StubServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test starts from freshApp and its own account; the two places are the only state shared
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ProAccountTest {

    /**
     * The pro office: saved as the pro address and used as the pickup of pro runs.
     */
    private static final Place OFFICE = new Place("12 Rue de Rivoli, 75004 Paris", point(48.8556, 2.3600));
    /**
     * Offered as the recent address in the ordering tests, and so the destination of the pro runs.
     */
    private static final Place STATION = new Place("Gare de Lyon, Paris", point(48.8443, 2.3744));

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * GeoPoint is filled field by field; latitude and longitude are plain public fields.
     */
    private static GeoPoint point(double lat, double lng) {
        GeoPoint p = new GeoPoint();
        p.latitude = lat;
        p.longitude = lng;
        return p;
    }

    /** A signed-in client on the main screen; the address is one the device has used before. */
    private static MainActivity main(String email, Place recent, String proCompany) throws Exception {
        // The favourite address is added after sign-in, so it lands in the signed-in session.
        Intent intent = signInClient(email);
        Services.session().addFavoriteAddress(new Place(recent.address, recent.position));
        // Pro details are saved before the activity exists, so it starts with the user already
        // pro.
        if (proCompany != null)
            savePro(proCompany);
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A pro client: the back end has his pro information and his paid pro account. */
    private static void savePro(String company) throws Exception {
        User user = Services.session().getCurrentUser();
        // An existing client part is kept; one is created only when it is null.
        user.client = user.client == null ? new User.Client() : user.client;
        user.client.pro = new User.ProCustomer();
        user.client.pro.commercialSign = company;
        user.client.pro.contactEmail = "desk@acme.fr";
        user.client.pro.contactPhone = "0612345678";
        Place office = new Place(OFFICE.address, OFFICE.position);
        // Named pro and stored under the pro key, which getProAccountAddress reads back in the
        // first test.
        office.name = "pro";
        user.setAddress("pro", office);
        // The stub server is told this user's id before the update is sent.
        StubServer.clientPro(user.getId());
        // The session's user is replaced by the back end's answer, so later reads see the saved
        // pro values.
        Services.session().setCurrentUser(Services.api().parseUser(Services.api().userUpdate(user.getId(), user).execute().body()));
    }

    private static void openMenu(MainActivity main, String key) {
        // The drawer is opened before its list is laid out and searched.
        main.drawerLayout.openDrawer(GravityCompat.START);
        // Every child of the menu list is cast to TextView and matched on the dico title. A
        // missing entry ends in an AssertionError naming the title.
        RecyclerView menu = laidOut(main.findViewById(R.id.nav_recycler));
        String title = Services.dico().getString(key);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(title)) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No menu entry " + title);
    }

    /** A list as the screen lays it out. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Exact specs of 800 by 4000 pixels give the list room to create the rows the tests read;
        // without layout it has no child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    /** In the place picker on top, picks the recent address, then confirms it on the map. */
    private static void pickRecentPlace(MainActivity main) throws Exception {
        // The picker's list must have items, meaning the recent address added in main, before its
        // first row can be clicked.
        idleUntil("the place picker", () -> top(main) instanceof PlacePickerDestinationFragment && top(main).getView() != null
                && ((RecyclerView) top(main).getView().findViewById(R.id.recycler)).getAdapter().getItemCount() > 0);
        // Row 0 is the recent address; clicking it opens that place on the map.
        laidOut(top(main).getView().findViewById(R.id.recycler)).getChildAt(0).performClick();
        idleUntil("the map of the place", () -> top(main) instanceof LocateFragment);
        // The check button confirms the place and returns it to the screen that asked for it.
        top(main).getView().findViewById(R.id.check).performClick();
    }

    /**
     * Expects a dialog with a message view on screen; unlike dialogMessage it does not return null
     * when there is none.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** The client fills the pro form, which is saved, and the purchase screen says it did not go through: he is no pro. */
    @Test
    public void proFormIsSavedThenThePurchaseIsUnpaid() throws Exception {
        // A plain client with no pro company, who starts the pro flow from the form.
        MainActivity main = main("ann@example.com", OFFICE, null);
        openMenu(main, "dico.client.menu.pro");
        idleUntil("the pro form", () -> top(main) instanceof ProAccountInformationsFragment);
        ((EditText) main.findViewById(R.id.pro_infos_company_field)).setText("Acme");
        ((EditText) main.findViewById(R.id.pro_infos_email_field)).setText("desk@acme.fr");
        main.findViewById(R.id.pro_infos_address_button).performClick();
        idleUntil("the map", () -> top(main) instanceof LocateFragment);
        // The current-location button opens the place picker.
        top(main).getView().findViewById(R.id.actual_location).performClick();
        pickRecentPlace(main);
        // Waits until the picked address fills the form's address field.
        idleUntil("the form with its address", () -> top(main) instanceof ProAccountInformationsFragment
                && ((EditText) main.findViewById(R.id.pro_infos_address_field)).getText().length() > 0);

        main.findViewById(R.id.pro_infos_validate_action).performClick();
        idleUntil("the purchase's answer", () -> top(main) instanceof ProAccountPurchaseFragment && ShadowDialog.getLatestDialog() != null);
        // The purchase screen reports an error in a dialog.
        assertTrue(dialogText().startsWith("Une erreur s'est produite"));
        // The session's user still holds the saved company and office position, but is not a pro
        // client.
        User saved = Services.session().getCurrentUser();
        assertEquals("Acme", saved.client.pro.commercialSign);
        assertEquals(OFFICE.position.latitude, saved.getProAccountAddress().position.latitude, 1e-6);
        assertFalse(saved.isClientPro);
    }

    /** The form's own checks, first failure first: a wrong email, then a missing company. */
    @Test
    public void proFormRefusesAWrongEmailAndAMissingCompany() throws Exception {
        MainActivity main = main("bob@example.com", OFFICE, null);
        openMenu(main, "dico.client.menu.pro");
        idleUntil("the pro form", () -> top(main) instanceof ProAccountInformationsFragment);
        EditText email = main.findViewById(R.id.pro_infos_email_field);
        EditText company = main.findViewById(R.id.pro_infos_company_field);
        // Both fields are wrong here, yet only the email error is set. The company stays without
        // an error, which shows the email is checked first.
        email.setText("desk@");
        main.findViewById(R.id.pro_infos_validate_action).performClick();
        assertEquals("Cette adresse contact Email semble incorrect", email.getError().toString());
        assertNull(company.getError());

        email.setText("desk@acme.fr");
        main.findViewById(R.id.pro_infos_validate_action).performClick();
        assertEquals("Ce champs est requis", company.getError().toString());
        // The second refusal also keeps the form on top.
        assertTrue(top(main) instanceof ProAccountInformationsFragment);
    }

    /** A pro client's menu shows his account: company, contact, address on the map, and "contact us" dials the desk. */
    @Test
    public void proSummaryShowsTheAccount() throws Exception {
        // A pro client saved before launch, so the pro menu entry opens the summary instead of the
        // form.
        MainActivity main = main("cid@example.com", OFFICE, "Acme");
        openMenu(main, "dico.client.menu.pro");
        idleUntil("the account summary", () -> top(main) instanceof ProAccountSummaryFragment);
        assertEquals("Acme", ((TextView) main.findViewById(R.id.pro_summary_company)).getText().toString());
        assertEquals("desk@acme.fr", ((TextView) main.findViewById(R.id.pro_summary_email)).getText().toString());
        assertEquals(OFFICE.address, ((TextView) main.findViewById(R.id.pro_summary_place_address)).getText().toString());
        // getMapAsync hands over the map in a callback; the list gathers it for the wait below.
        List<GoogleMap> maps = new ArrayList<>();
        ((MapView) main.findViewById(R.id.pro_summary_map)).getMapAsync(maps::add);
        idleUntil("the marker", () -> !maps.isEmpty() && !maps.get(0).getMarkers().isEmpty());
        // The marker sits at the office latitude, within 1e-6 degrees.
        assertEquals(OFFICE.position.latitude, maps.get(0).getMarkers().get(0).getPosition().latitude, 1e-6);

        main.findViewById(R.id.pro_summary_validate_action).performClick();
        // Contact starts a dial intent for the phone number from the app's config, not the
        // contactPhone saved on the user.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Services.config().client.pro.contactPhoneNumber, dial.getDataString());
    }

    private static List<View> cells(MainActivity main) {
        // Laid out on each call, so the rows reflect the list's current adapter.
        RecyclerView list = laidOut(main.findViewById(R.id.recycler));
        List<View> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            r.add(list.getChildAt(i));
        return r;
    }

    private static List<String> statuses(MainActivity main) {
        List<String> r = new ArrayList<>();
        for (View cell : cells(main)) {
            TextView status = cell.findViewById(R.id.status_label);
            // A cell without a status label gives null, so the comparison with the expected
            // statuses fails on it.
            r.add(status == null ? null : status.getText().toString());
        }
        return r;
    }

    /**
     * Picks the recent address, waits until the estimate shows the vehicle block, then queues the
     * run with the taxi button.
     */
    private static void orderOneFor(MainActivity main) throws Exception {
        pickRecentPlace(main);
        idleUntil("the estimate", () -> top(main) instanceof ProAccountOrderFragment
                && main.findViewById(R.id.order_vehicle_view_container).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.order_taxi_button).performClick();
    }

    /**
     * A pro client picks a later date on the map and orders runs for two customers: both are
     * estimated, created at once, followed; one is cancelled.
     */
    @Test
    public void proClientOrdersRunsForTwoCustomersAndFollowsThem() throws Exception {
        MainActivity main = main("dan@example.com", STATION, "Acme");
        // The date button opens a dialog whose positive button accepts the later date it offers.
        main.findViewById(R.id.date_hour).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        orderOneFor(main);
        // Starts a second run to fill in, picked and queued the same way.
        main.findViewById(R.id.add_taxi_button).performClick();
        orderOneFor(main);
        idleUntil("two runs to order", () -> cells(main).size() == 2);
        // With two queued runs, ordering is enabled.
        assertTrue(main.findViewById(R.id.order_taxis_button).isEnabled());

        main.findViewById(R.id.order_taxis_button).performClick();
        // The statuses are shown in upper case, so the expected dico text is upper-cased too.
        String searching = Services.dico().getString("dico.client.pro.searching").toUpperCase();
        idleUntil("two runs searching a driver", () -> statuses(main).equals(Arrays.asList(searching, searching)));
        // The back end's current runs list holds both runs.
        List<RunRequest> ongoing = Services.api().getRunRequests("current", true, 0).execute().body().asList();
        assertEquals(2, ongoing.size());
        assertTrue(ongoing.get(0).isClientPro);
        // Pro runs start from the pro office address and go to the picked station.
        assertEquals(OFFICE.address, ongoing.get(0).from.address);
        assertEquals(STATION.address, ongoing.get(0).to.address);
        // Once ordered, the runs cannot be ordered again.
        assertFalse(main.findViewById(R.id.order_taxis_button).isEnabled());

        // One is cancelled on the back end; the other is still searching.
        cells(main).get(0).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted cell disappears, leaving one run still searching, and the back end agrees.
        idleUntil("one run left", () -> statuses(main).equals(Arrays.asList(searching)));
        assertEquals(1, Services.api().getRunRequests("current", true, 0).execute().body().asList().size());
    }

    /** With the back end out of reach, ordering fails quietly and the runs stay queued. */
    @Test
    public void orderingWithoutTheBackEndKeepsTheQueuedRuns() throws Exception {
        MainActivity main = main("eve@example.com", STATION, "Acme");
        main.findViewById(R.id.date_hour).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        orderOneFor(main);
        // Stopping the stub server makes every later back-end call fail.
        StubServer.stop();
        // What would crash the app: an error its Rx handlers let through.
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava could not deliver go to this handler instead of crashing; collecting
        // them lets the test assert there were none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        main.findViewById(R.id.order_taxis_button).performClick();
        long later = System.currentTimeMillis() + 2000;
        // A wall-clock wait of 2000 ms, which gives the failing call time to finish.
        idleUntil("the order's failure", () -> System.currentTimeMillis() > later);
        // Reset before the asserts, so a failed assert cannot leave the handler in place for other
        // tests.
        RxJavaPlugins.reset();
        assertEquals(new ArrayList<Throwable>(), crashes);
        // After the failure the progress overlay is hidden again and ordering is enabled.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ProgressFragment").isHidden());
        assertTrue(main.findViewById(R.id.order_taxis_button).isEnabled());
        // The queued run is still listed, ready to be ordered again.
        assertEquals(1, cells(main).size());
    }
}
