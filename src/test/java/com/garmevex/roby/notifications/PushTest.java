/*
 * Tests the app's push handling by calling MyFirebaseMessagingService directly, the way the
 * platform would. registerToken hands the service a device token and polls the back end at
 * localhost:8080 until that token sits on the app's installation. fetchPushes polls the back end's
 * queue for a token, rebuilds each entry as a RemoteMessage and feeds it to the service. The tests
 * then read what the service left behind through Robolectric shadows: posted notifications, their
 * tap intents replayed into MainActivity, and activities started by the service or by the
 * activity. Some tests skip the back end and build RemoteMessages by hand.
 */
package com.garmevex.roby.notifications;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.signInClient;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.navigation.drawer.BadgeDrawerArrowDrawable;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import zendesk.support.request.RequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The messaging service under test. It is rebuilt before each test, and every token and push
     * in the tests goes through it.
     */
    private MyFirebaseMessagingService device;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // create() runs the service's onCreate, so the instance is ready before onNewToken or
        // onMessageReceived is called on it.
        device = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Reads and parses the JSON at a path under the local back end. The reader is closed by
     * try-with-resources, and any I/O or parse failure propagates to the caller.
     */
    private static JsonElement get(String path) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL("http://localhost:8080/" + path).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** What the device does: fetches the pushes queued for its token and hands each to the app. */
    private List<RemoteMessage> fetchPushes(String token) throws Exception {
        List<RemoteMessage> messages = new ArrayList<>();
        // Polls until the back end lists at least one push for the token. Each poll appends what
        // it reads to messages, and the wait ends as soon as that list is non-empty.
        idleUntil("a push for " + token, () -> {
            try {
                for (JsonElement e : (JsonArray) get("push/" + token)) {
                    JsonObject m = e.getAsJsonObject();
                    Map<String, String> data = new HashMap<>();
                    // Every data value is read as a string to fit RemoteMessage's string map. A
                    // value that is a JSON object or array would make getAsString throw.
                    for (Map.Entry<String, JsonElement> d : m.getAsJsonObject("data").entrySet())
                        data.put(d.getKey(), d.getValue().getAsString());
                    JsonObject n = m.getAsJsonObject("notification");
                    messages.add(new RemoteMessage(m.get("from").getAsString(), m.get("messageId").getAsString(), data,
                            new RemoteMessage.Notification(n.get("title").getAsString(), n.get("body").getAsString())));
                }
            } catch (Exception ex) {
                // Checked exceptions cannot leave the lambda, so they are wrapped in an unchecked
                // one.
                throw new RuntimeException(ex);
            }
            return !messages.isEmpty();
        });
        // The messages reach the service only after polling stops, in the order the back end
        // listed them.
        for (RemoteMessage m : messages)
            device.onMessageReceived(m);
        return messages;
    }

    /** What the device does with a new token; the back end then has it on the app's installation. */
    private void registerToken(String token) throws Exception {
        // After the service gets the token, the installation id tells which entry of
        // debug/installations to watch.
        device.onNewToken(token);
        String installation = Services.installationManager().getInstallationId();
        idleUntil("the token on the back end", () -> {
            try {
                // A missing installation, or one with no token or a different token, keeps the
                // wait going rather than failing it.
                JsonObject i = get("debug/installations").getAsJsonObject().getAsJsonObject(installation);
                return i != null && i.has("deviceToken") && token.equals(i.get("deviceToken").getAsString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The signed-in client orders a run for in half an hour: the back end reminds him of it. */
    private static String orderComingRun() throws Exception {
        // A delayed ride with its pickup 30 × 60000 = 1,800,000 ms from now. The reminder test
        // expects a push with status clientRemindComingRunRequest once this run exists.
        RunRequest run = new RunRequest();
        run.type = RunRequest.RunType.RUN_TYPE_RIDE;
        run.delayed = true;
        run.desiredPickupDate = new Date(System.currentTimeMillis() + 30 * 60000);
        run.from = new Place("Gare de Lyon", point(48.8443, 2.3744));
        run.to = new Place("Tour Eiffel", point(48.8584, 2.2945));
        // Sent through the signed-in user's API client. The new run's id is returned so a test can
        // compare it with the id carried by the notification's tap intent.
        return Services.api().runRequestCreate(run).execute().body().get().getId();
    }

    private static NotificationManager notifications() {
        // The application's NotificationManager; its shadow lists every notification the service
        // posted.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds an overview push by hand, with inAppBehavior pushOverview and the long title and body
     * in its data. The body is also used as the message id, so two overviews with different bodies
     * have distinct ids.
     */
    private static RemoteMessage overview(String body) {
        Map<String, String> data = new HashMap<>();
        data.put("inAppBehavior", "pushOverview");
        data.put("longTitle", "News");
        data.put("longBody", body);
        return new RemoteMessage("stub-server", body, data, new RemoteMessage.Notification("News", body));
    }

    /** A new device token is sent to the back end, on the app's installation. */
    @Test
    public void newTokenReachesTheBackEnd() throws Exception {
        signInClient("ann@example.com");
        // registerToken checks by waiting, so this test needs no assertion of its own.
        registerToken("device-ann");
    }

    /**
     * A coming run's reminder from the back end, received in the background, shows a notification
     * on the app's channel; its tap opens the app on that run's detail.
     */
    @Test
    public void reminderNotificationTapOpensTheComingRun() throws Exception {
        signInClient("bob@example.com");
        registerToken("device-bob");
        String runId = orderComingRun();

        // The first queued push for this token is taken as the reminder; fetchPushes has already
        // handed it to the service.
        RemoteMessage reminder = fetchPushes("device-bob").get(0);
        assertEquals("clientRemindComingRunRequest", reminder.getData().get("status"));

        // No activity is running, so this notification was posted from the background. Its channel
        // must exist on the manager, because Android 8 and later do not show a notification posted
        // on an unregistered channel.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("robyChannel", shown.getChannelId());
        assertNotNull(notifications().getNotificationChannel("robyChannel"));
        assertEquals(reminder.getNotification().getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));

        // The intent saved behind the notification's PendingIntent is what a tap would start, and
        // it carries the run id under runRequestId.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(runId, tap.getStringExtra("runRequestId"));
        // MainActivity is started with that intent. The wait requires RunHistoryDetailFragment on
        // top and a non-empty pickup address, which arrives only after loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idleUntil("the run's detail", () -> top(main) instanceof RunHistoryDetailFragment
                && ((TextView) main.findViewById(R.id.run_detail_from_address)).getText().length() > 0);
        assertTrue(((TextView) main.findViewById(R.id.run_detail_from_address)).getText().toString().contains("Gare de Lyon"));
    }

    /** With the app open, a push kept in the user's list marks the menu with the unread badge. */
    @Test
    public void pushWithTheAppOpenMarksUnreadNotifications() throws Exception {
        // signInClient returns the intent for MainActivity, which is set up here before any push
        // arrives, so the push lands while the app is open.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signInClient("cid@example.com")).setup();
        registerToken("device-cid");
        orderComingRun();
        fetchPushes("device-cid");

        // The push opens the app at once; the running main screen receives it.
        Intent opened = shadowOf(device).getNextStartedActivity();
        // The service itself started MainActivity. newIntent hands that intent to the running
        // activity, as the system does for an activity already on top.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        main.newIntent(opened);
        // After the intent, the session reports unread notifications and the toolbar's navigation
        // icon is the badge drawable.
        assertTrue(Services.session().hasUnreadNotifications());
        assertTrue(main.get().toolbar.getNavigationIcon() instanceof BadgeDrawerArrowDrawable);
    }

    /** A later push with the same behaviour opens with its own text, not the first one's. */
    @Test
    public void secondOverviewPushTapShowsItsOwnText() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signInClient("dan@example.com")).setup();
        // Two overview pushes with different bodies. Only the last posted notification, index
        // size() - 1, is tapped, and that is the one for the second body.
        device.onMessageReceived(overview("First news"));
        device.onMessageReceived(overview("Second news"));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        Intent tap = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        main.newIntent(tap);
        // The dialog shown after the new intent is the overview, and its standard message view
        // holds the long body.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Second news", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** A support reply's push opens, on tap, the support request it names. */
    @Test
    public void supportReplyTapOpensTheRequest() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signInClient("eve@example.com")).setup();
        Map<String, String> data = new HashMap<>();
        // A zendeskWebhook status with a ticketId marks a support reply; no back end call is
        // involved.
        data.put("status", "zendeskWebhook");
        data.put("ticketId", "4711");
        device.onMessageReceived(new RemoteMessage("stub-server", "z1", data, new RemoteMessage.Notification("Support", "New reply")));
        // The tap intent of the one posted notification goes to the running activity, which in
        // turn starts the support library's RequestActivity.
        main.newIntent(shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent());
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), request.getComponent().getClassName());
        // The started intent's zendesk.text extra must name the ticket as "Request id: 4711".
        assertTrue(request.getStringExtra("zendesk.text").contains("Request id: 4711"));
    }

    /**
     * Fills a GeoPoint through its public fields, since the code constructs it with no
     * coordinates.
     */
    private static GeoPoint point(double lat, double lng) {
        GeoPoint p = new GeoPoint();
        p.latitude = lat;
        p.longitude = lng;
        return p;
    }
}
