package com.garmevex.roby.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import com.garmevex.roby.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The device: runs the app under Robolectric as a phone would, started by ./run (README, Start).
 * It launches SplashActivity with the manifest's Application, starts the activities the app
 * starts, lets the main looper run while background work finishes, feeds GPS positions, hands
 * the back end's pushes to the messaging service, and plays a script of user actions (a file
 * named by -Ddevice.script, or stdin; -Ddevice.activity names another first activity). Not a
 * test: its name keeps Surefire away from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    static final String BACK_END = "http://localhost:8080/";
    static final int STEP = 50;
    static final String EOF = "\u0000";
    /** Where the app keeps its installation's id (InstallationManagerService, default preferences). */
    static final String INSTALLATION_ID = "com.garmevex.roby.service.installationManager.InstallationManagerService::installationId";

    /** One activity of the task, with what the device knows of its state. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        int requestCode;
        Screen caller;
        int state; // 3 resumed, 2 paused, 1 stopped
    }

    /** A user action that could not be done (unknown command, id or text). */
    static class DeviceError extends RuntimeException {
        DeviceError(String message) {
            super(message);
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final String token = UUID.randomUUID().toString();
    private Application app;
    private Object messaging;
    private boolean tokenSent;
    /** The app's own services running, by class: created once, destroyed when stopped. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private long nextPushPoll;
    private int toasts;
    private Bitmap frame;
    private NetworkInfo connection; // the phone's connection, kept for `network on`
    private Intent other; // the system's or another app's screen started for result, waiting for the user
    /** The system's permission dialog (PackageManager's hidden ACTION_REQUEST_PERMISSIONS and its extras). */
    static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("device.script", args[0]);
        boolean running = answers("debug/ping");
        StubServer.start(8080);
        if (!running)
            StubServer.startTls(443, new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile());
        System.out.println(running ? "back end: the one running on :8080" : "back end: started on :8080 (and TLS on :443)");
        Result result = new JUnitCore().run(Device.class);
        for (Failure f : result.getFailures()) {
            if (!(f.getException() instanceof AssertionError)) f.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Used with the finger: touch mode.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, token.replace("-", "").substring(0, 16));
        String script = System.getProperty("device.script", "-");
        boolean interactive = "-".equals(script) && System.console() != null;
        BlockingQueue<String> lines = read(script);

        String first = System.getProperty("device.activity", "com.garmevex.roby.activity.SplashActivity");
        say("device token " + token);
        try {
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, first), -1, null);
            startMessaging();
            pump(200);
            while (!stack.isEmpty()) {
                String line = lines.poll(STEP, TimeUnit.MILLISECONDS);
                if (line == null) {
                    tick();
                    continue;
                }
                if (!line.equals(EOF)) line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals(EOF) || line.equals("quit")) {
                    say("quit");
                    return;
                }
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (DeviceError e) {
                    say("error: " + e.getMessage());
                    if (!interactive) throw new AssertionError(e.getMessage());
                }
            }
            say("app closed");
        } catch (AssertionError e) {
            throw e;
        } catch (Throwable e) {
            say("app crashed:");
            e.printStackTrace(System.out);
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- commands

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String rest = line.substring(w[0].length()).trim();
        if (rest.isEmpty() && line.matches("(tap|wait|shot|notif)\\b.*")) throw new DeviceError(w[0] + " needs an argument");
        switch (w[0]) {
            case "tap":
                if (find(rest) == null && rest.matches(".+\\s[01]?\\.\\d+")) touch(rest.substring(0, rest.lastIndexOf(' ')).trim(), number(rest.substring(rest.lastIndexOf(' ') + 1)));
                else tap(rest);
                break;
            case "allow": answer(true); break;
            case "deny": answer(false); break;
            case "pick": pick(arg(w, 1)); break;
            case "open": open(arg(w, 1)); break;
            case "type": type(arg(w, 1), w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            case "wait": waitFor(rest); return;
            case "gps": gps(number(arg(w, 1)), number(arg(w, 2))); break;
            case "network": network(arg(w, 1)); break;
            case "item": item(arg(w, 1), (int) number(arg(w, 2))); break;
            case "drawer": drawer(); break;
            case "screen": screen(); return;
            case "shot": shot(rest); return;
            case "notif": notif(rest); break;
            default: throw new DeviceError("unknown command: " + w[0]);
        }
        pump(300);
    }

    private void tap(String key) {
        View v = reach(key, true);
        View target = inner(v);
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int pos = list.getPositionForView(target);
                say("tapped row " + pos + " of " + describe(list));
                list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                return;
            }
            target = (View) target.getParent();
        }
        if (!target.isClickable()) target = v;
        say("tapped " + describe(target) + (target.isEnabled() ? "" : " (disabled: nothing happens)"));
        if (target.isEnabled() && target.isFocusableInTouchMode() && !target.isFocused() && target.requestFocus()) return; // a field's first tap focuses it
        if (target.isEnabled()) target.performClick();
    }

    private void type(String key, String text) {
        View v = reach(key, false);
        for (View inner : visible(v)) { // a field inside a layout (TextInputLayout, phone input)
            if (inner instanceof EditText) {
                v = inner;
                break;
            }
        }
        if (!(v instanceof EditText)) throw new DeviceError(key + " is not a text field: " + describe(v));
        EditText field = (EditText) v;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        say("typed \"" + text + "\" into " + key);
    }

    private void back() {
        Dialog d = topDialog();
        if (other != null) {
            say("back (" + other.getAction() + ": cancelled)");
            answer(Activity.RESULT_CANCELED, null);
        } else if (d != null) {
            say("back (dialog)");
            d.onBackPressed();
        } else {
            say("back");
            top().activity.onBackPressed();
        }
    }

    private void waitFor(String what) throws Exception {
        if (what.matches("\\d+")) {
            pump(Long.parseLong(what));
            say("waited " + what + " ms");
            return;
        }
        for (long t = 0; t < 15000 && !stack.isEmpty(); t += STEP) {
            if (find(what) != null) {
                say("saw \"" + what + "\" after " + t + " ms");
                return;
            }
            pump(STEP);
        }
        throw new DeviceError("\"" + what + "\" not shown after 15 s");
    }

    private void gps(double lat, double lng) {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 5 : 30);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            lm.simulateLocation(l);
        }
        say("position " + lat + ", " + lng);
    }

    /** The phone loses or regains its connection: what ConnectivityManager reports, and the system's broadcast of it. */
    private void network(String state) {
        if (!state.matches("on|off")) throw new DeviceError("network on or network off, not " + state);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connection == null) connection = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(state.equals("on") ? connection : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, state.equals("off")));
        say("network " + state);
    }

    private void item(String key, int n) {
        View v = need(key);
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            list.scrollToPosition(n);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(n);
            if (row == null) throw new DeviceError(key + " has no row " + n);
            say("tapped row " + n + " of " + key + ": " + texts(row.itemView));
            row.itemView.performClick();
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (list.getAdapter() == null || n >= list.getAdapter().getCount()) throw new DeviceError(key + " has no row " + n);
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            say("tapped row " + n + " of " + key + (row != null ? ": " + texts(row) : ""));
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
        } else {
            throw new DeviceError(key + " is not a list: " + describe(v));
        }
    }

    private void drawer() {
        View v = find("drawer_layout");
        if (!(v instanceof DrawerLayout)) throw new DeviceError("no drawer_layout on this screen");
        ((DrawerLayout) v).openDrawer(GravityCompat.START);
        say("opened the drawer");
    }

    private void screen() {
        say("screen " + top().activity.getClass().getSimpleName());
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            View root = roots.get(r);
            if (r < roots.size() - 1) say("dialog:");
            List<View> chrome = new ArrayList<>(); // the window's own frames around the content
            for (View c = root.findViewById(android.R.id.content); c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                chrome.add(c);
            }
            for (View v : visible(root)) {
                if (!chrome.contains(v) && (idName(v) != null || !label(v).isEmpty())) say("  " + describe(v));
            }
        }
        List<StatusBarNotification> posted = notifications();
        if (!posted.isEmpty()) say("notifications:");
        for (int i = 0; i < posted.size(); i++) say("  " + (i + 1) + "  " + title(posted.get(i)));
    }

    /** Taps a posted notification, by its number in screen's list or a part of its text: its content intent is sent. */
    private void notif(String key) throws Exception {
        List<StatusBarNotification> posted = notifications();
        for (int i = 0; i < posted.size(); i++) {
            StatusBarNotification sb = posted.get(i);
            if (!key.equals(String.valueOf(i + 1)) && !title(sb).toLowerCase().contains(key.toLowerCase())) continue;
            Notification n = sb.getNotification();
            say("tapped notification " + title(sb));
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(sb.getTag(), sb.getId());
            if (n.contentIntent != null) n.contentIntent.send();
            return;
        }
        throw new DeviceError("no notification \"" + key + "\"");
    }

    /** The notifications posted, oldest first. */
    private List<StatusBarNotification> notifications() {
        List<StatusBarNotification> r = new ArrayList<>(Arrays.asList(
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()));
        r.sort((a, b) -> Long.compare(a.getPostTime(), b.getPostTime()));
        return r;
    }

    private static String title(StatusBarNotification sb) {
        return sb.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + sb.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private void shot(String file) throws Exception {
        View root = top().activity.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        root.draw(canvas);
        for (View d : roots()) {
            if (d == root) continue;
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            int gravity = d.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    ? ((android.view.WindowManager.LayoutParams) d.getLayoutParams()).gravity : Gravity.CENTER;
            int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? bm.getHeight() - d.getHeight()
                    : (bm.getHeight() - d.getHeight()) / 2;
            canvas.save();
            canvas.translate((bm.getWidth() - d.getWidth()) / 2f, y);
            d.draw(canvas);
            canvas.restore();
        }
        File f = new File(file).getAbsoluteFile();
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("saved " + f + " (" + bm.getWidth() + "x" + bm.getHeight() + ")");
    }

    /** A finger's touch, down and up, at that fraction of the view's width (controls that read touches only). */
    private void touch(String key, double fraction) {
        View v = reach(key, true);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, (float) (v.getWidth() * fraction), v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        say("touched " + describe(v) + " at " + fraction + " of its width");
    }

    /** The user's answer in the system's dialog to the permissions the app asks. */
    private void answer(boolean allow) {
        if (other == null || !ASK.equals(other.getAction())) throw new DeviceError("the app asks no permission now");
        String[] names = other.getStringArrayExtra(NAMES);
        if (allow) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        int[] results = new int[names.length];
        for (int k = 0; k < results.length; k++) results[k] = app.checkSelfPermission(names[k]);
        say((allow ? "allowed " : "denied ") + String.join(", ", names));
        answer(Activity.RESULT_OK, new Intent(ASK).putExtra(NAMES, names).putExtra(NAMES.replace("NAMES", "RESULTS"), results));
    }

    /** The result of the screen that waits goes to the activity under it, the top one (the one that started it). */
    private void answer(int resultCode, Intent data) {
        Intent asked = other;
        other = null;
        shadowOf(top().activity).receiveResult(asked, resultCode, data);
    }

    /** Hands a picture file to the other app's pick the app waits for, as a gallery or a camera returns it. */
    private void pick(String file) {
        if (other == null || !picture(other)) throw new DeviceError("no other app waits for a picture");
        File f = new File(file).getAbsoluteFile();
        if (!f.isFile()) throw new DeviceError("no file " + f);
        Uri out = other.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT); // a camera writes where it is told
        Uri uri = out != null ? out : Uri.fromFile(f);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        say("picked " + f + " (" + uri + ")");
        answer(Activity.RESULT_OK, out != null ? null : new Intent().setData(uri));
    }

    /** The user opens a link: the system starts the activity whose intent filter takes it, else a browser. */
    private void open(String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
        if (r == null || r.activityInfo == null || !app.getPackageName().equals(r.activityInfo.packageName)) {
            say("(a browser) " + url);
            return;
        }
        say("opened " + url);
        launch(intent.setClassName(app, r.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
    }

    // ---------------------------------------------------------------- the device's own work

    /** Lets ms of device time pass, in real time, a step at a time. */
    private void pump(long ms) throws Exception {
        for (long t = 0; t < ms && !stack.isEmpty(); t += STEP) {
            Thread.sleep(STEP);
            tick();
        }
    }

    /** One step: the main looper, then the activities started and finished, toasts and pushes. */
    private void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        for (int round = 0; round < 20; round++) {
            ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(
                    Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult");
            if (next != null) {
                ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivity");
                launch(next.intent, next.requestCode, stack.isEmpty() ? null : stack.get(stack.size() - 1));
            }
            boolean served = services();
            recreated();
            boolean closed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity.isFinishing() || stack.get(i).activity.isDestroyed()) {
                    close(i);
                    closed = true;
                }
            }
            if (next == null && !closed && !served) break;
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!stack.isEmpty()) frame();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        if (messaging != null && System.currentTimeMillis() >= nextPushPoll) pushes();
        if (messaging != null && !tokenSent && PreferenceManager.getDefaultSharedPreferences(app).getString(INSTALLATION_ID, null) != null) {
            // As a phone's messaging service does once it has made the token, after the app started.
            tokenSent = true;
            say("device token handed to the app");
            messaging.getClass().getMethod("onNewToken", String.class).invoke(messaging, token);
        }
    }

    /** The app's own services started and stopped since the last step: created once, each start command given, destroyed when stopped. */
    private boolean services() {
        boolean any = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; any = true) {
            Class<?> cls = ownService(i);
            if (cls == null) {
                say("(another app's service) " + i);
                continue;
            }
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) {
                services.put(cls, c = Robolectric.buildService(cls.asSubclass(Service.class), i).create());
                say("service " + cls.getSimpleName() + " created");
            }
            c.get().onStartCommand(i, 0, ++startId);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; any = true) stopService(ownService(i));
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (((ShadowService) Shadow.extract(services.get(cls).get())).isStoppedBySelf()) {
                stopService(cls);
                any = true;
            }
        }
        return any;
    }

    private Class<?> ownService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return Service.class.isAssignableFrom(cls) ? cls : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void stopService(Class<?> cls) {
        ServiceController<? extends Service> c = services.remove(cls);
        if (c == null) return;
        c.destroy();
        say("service " + cls.getSimpleName() + " destroyed");
    }

    /** An activity's recreate() (ActivityController.recreate) put a new instance in its controller: follow it. */
    private void recreated() {
        for (Screen s : stack) {
            if (s.controller.get() == s.activity) continue;
            s.activity = s.controller.get();
            say("recreated " + s.activity.getClass().getSimpleName());
        }
    }

    /** Draws the windows as the screen would, which also runs the scrolls that advance in draw(). */
    private void frame() {
        for (View root : roots()) {
            if (root.getWidth() <= 0 || root.getHeight() <= 0 || !root.isDirty()) continue;
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    private void launch(Intent intent, int requestCode, Screen caller) throws Exception {
        Class<?> cls = null;
        try {
            if (intent.getComponent() != null) cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException ignored) {
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            if (requestCode >= 0 && caller != null && ASK.equals(intent.getAction())) {
                other = intent;
                say("asks " + String.join(", ", intent.getStringArrayExtra(NAMES)) + ": allow or deny");
                return;
            }
            Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            String text = inner == null ? null : inner.getStringExtra(Intent.EXTRA_TEXT);
            say("(another app) " + intent + (text != null ? " text \"" + text + "\"" : ""));
            if (requestCode >= 0 && caller != null && picture(intent)) {
                other = intent;
                say("it waits for a picture: pick <file>, or back");
            } else if (requestCode >= 0 && caller != null) {
                shadowOf(caller.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception ignored) {
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) end(stack.remove(stack.size() - 1));
        }
        int existing = -1;
        for (int i = 0; i < stack.size(); i++) if (stack.get(i).activity.getClass() == cls) existing = i;
        boolean reuse = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (existing >= 0 && (reuse || (singleTop && existing == stack.size() - 1))) {
            while (stack.size() > existing + 1) end(stack.remove(stack.size() - 1));
            Screen s = stack.get(existing);
            if (mode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
                end(stack.remove(existing));
            } else {
                resume(s, intent);
                say("brought back " + cls.getSimpleName());
                return;
            }
        }
        Screen prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (prev != null && prev.state == 3) {
            prev.controller.pause();
            prev.state = 2;
        }
        Screen s = new Screen();
        s.intent = intent;
        s.requestCode = requestCode;
        s.caller = requestCode >= 0 ? caller : null;
        s.controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
        s.activity = s.controller.get();
        stack.add(s);
        say("started " + cls.getSimpleName());
        s.controller.setup();
        s.state = 3;
        if (prev != null && prev.state == 2 && !prev.activity.isFinishing()) {
            prev.controller.stop();
            prev.state = 1;
        }
    }

    /** Whether another app's activity is asked for a picture (a camera, a gallery or a chooser of them). */
    private static boolean picture(Intent intent) {
        Intent i = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        return Arrays.asList(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT)
                .contains(i.getAction());
    }

    /** The activity at i has finished: its result goes back, the one below comes back. */
    private void close(int i) {
        Screen s = stack.remove(i);
        if (s.state == 3) {
            s.controller.pause();
            s.state = 2;
        }
        if (s.caller != null && stack.contains(s.caller)) {
            ShadowActivity shadow = shadowOf(s.activity);
            shadowOf(s.caller.activity).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (i == stack.size() && !stack.isEmpty()) resume(stack.get(stack.size() - 1), null);
        end(s);
        say("closed " + s.activity.getClass().getSimpleName());
    }

    private void resume(Screen s, Intent newIntent) {
        if (s.state == 1) s.controller.restart();
        if (newIntent != null) s.controller.newIntent(newIntent);
        if (s.state < 3) s.controller.resume();
        s.state = 3;
    }

    private void end(Screen s) {
        if (!s.activity.isDestroyed()) s.controller.close();
    }

    /** Creates the messaging service (it gets the device token once the installation has its id, in tick). */
    private void startMessaging() throws Exception {
        Class<?> cls;
        try {
            cls = Class.forName("com.garmevex.roby.notifications.MyFirebaseMessagingService");
        } catch (ClassNotFoundException e) {
            say("no messaging service in this build: pushes are off");
            return;
        }
        messaging = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
    }

    /** Fetches the pushes for this device's token and hands them to the messaging service. */
    private void pushes() throws Exception {
        nextPushPoll = System.currentTimeMillis() + 1000;
        String body;
        try {
            body = get("push/" + token);
        } catch (Exception e) {
            return; // no back end at the moment: no pushes
        }
        JSONArray list = new JSONArray(body);
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            Map<String, String> data = new HashMap<>();
            JSONObject d = m.optJSONObject("data");
            if (d != null) {
                for (Iterator<String> k = d.keys(); k.hasNext(); ) {
                    String key = k.next();
                    data.put(key, str(d, key));
                }
            }
            Class<?> rm = Class.forName("com.google.firebase.messaging.RemoteMessage");
            Object message;
            try {
                Class<?> nc = Class.forName("com.google.firebase.messaging.RemoteMessage$Notification");
                JSONObject n = m.optJSONObject("notification");
                Object notification = n == null ? null : nc.getConstructor(String.class, String.class)
                        .newInstance(str(n, "title"), str(n, "body"));
                Constructor<?> c = rm.getConstructor(String.class, String.class, Map.class, nc);
                message = c.newInstance(str(m, "from"), str(m, "messageId"), data, notification);
            } catch (ReflectiveOperationException e) {
                message = rm.getConstructor(Map.class).newInstance(data);
            }
            say("push " + data);
            messaging.getClass().getMethod("onMessageReceived", rm).invoke(messaging, message);
        }
    }

    // ---------------------------------------------------------------- views

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /** The showing dialogs of the top activity, topmost first. */
    private List<Dialog> dialogs() {
        List<Dialog> r = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && d.getWindow() != null && (!(c instanceof Activity) || c == top().activity)) r.add(d);
        }
        return r;
    }

    private Dialog topDialog() {
        List<Dialog> d = dialogs();
        return d.isEmpty() ? null : d.get(0);
    }

    /** Window roots, topmost first: dialogs, then the activity. */
    private List<View> roots() {
        List<View> r = new ArrayList<>();
        for (Dialog d : dialogs()) r.add(d.getWindow().getDecorView());
        r.add(top().activity.getWindow().getDecorView());
        return r;
    }

    private List<View> visible(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out, new Rect());
        return out;
    }

    private void collect(View v, List<View> out, Rect r) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r)) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out, r);
        }
    }

    private View need(String key) {
        View v = find(key);
        if (v == null) throw new DeviceError("no visible view with id or text \"" + key + "\"");
        return v;
    }

    /** A visible view by id name, else by its text, hint or description (exactly, then ignoring case). */
    private View find(String key) {
        List<View> all = findAll(key, roots(), false);
        return all.isEmpty() ? null : all.get(0);
    }

    /** As find, every match of the topmost window that has one; out: also views shown but out of sight. */
    private List<View> findAll(String key, List<View> roots, boolean out) {
        int id = key.matches("[A-Za-z_][\\w.:]*") ? app.getResources().getIdentifier(key, "id", app.getPackageName()) : 0;
        if (id == 0 && key.matches("[a-z_]\\w*")) id = app.getResources().getIdentifier(key, "id", "android");
        List<View> r = new ArrayList<>();
        for (View root : roots) {
            List<View> views = out ? shown(root, new ArrayList<>()) : visible(root);
            for (View v : views) if (id != 0 && v.getId() == id) r.add(v);
            if (r.isEmpty()) for (View v : views) if (label(v).equals(key)) r.add(v);
            if (r.isEmpty()) for (View v : views) if (label(v).equalsIgnoreCase(key)) r.add(v);
            if (!r.isEmpty()) break;
        }
        return r;
    }

    /**
     * The view a finger reaches: while a dialog shows, in that dialog only (tap); of views with the
     * same text, the one whose tap lands on the smallest clickable view (a row, not the screen behind
     * a title); out of sight below a scroll view's edge, scrolled to.
     */
    private View reach(String key, boolean finger) {
        List<View> roots = finger ? roots().subList(0, 1) : roots();
        List<View> all = findAll(key, roots, false);
        if (all.isEmpty()) all = findAll(key, roots, true);
        if (all.isEmpty()) throw new DeviceError("no visible view with id or text \"" + key + "\"");
        View v = all.get(0);
        long best = Long.MAX_VALUE;
        for (View c : all) {
            View t = taker(c);
            if (finger && t != null && (long) t.getWidth() * t.getHeight() < best) {
                best = (long) t.getWidth() * t.getHeight();
                v = c;
            }
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        if (!v.getGlobalVisibleRect(new Rect())) throw new DeviceError("\"" + key + "\" cannot be brought into sight");
        return v;
    }

    /**
     * Where v takes no click itself, the part of it that does: a clickable part with no name of its
     * own (a menu's main button), else the clickable child under the middle of v, where a finger lands.
     */
    private View inner(View v) {
        if (v.isClickable() || !(v instanceof ViewGroup)) return v;
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        int x = r.centerX(), y = r.centerY();
        View hit = null;
        for (View c : visible(v)) {
            if (c == v || !c.isClickable()) continue;
            if (idName(c) == null && label(c).isEmpty()) return c;
            if (c.getGlobalVisibleRect(r) && r.contains(x, y)) hit = c;
        }
        return hit != null ? hit : v;
    }

    /** The view that takes a tap on v (itself, a child under the finger, a parent, a list's row), or null. */
    private View taker(View v) {
        for (View t = inner(v); t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (t.isClickable() || t.getParent() instanceof AdapterView) return t;
        }
        return null;
    }

    /** The views of the window that are shown, in sight or not. */
    private List<View> shown(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null; // none, or made at run time
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Text, else hint, else content description. */
    private String label(View v) {
        CharSequence s = null;
        if (v instanceof TextView) {
            s = ((TextView) v).getText();
            if (s == null || s.length() == 0) s = ((TextView) v).getHint();
        }
        if ((s == null || s.length() == 0)) s = v.getContentDescription();
        return s == null ? "" : s.toString().replace('\n', ' ').trim();
    }

    private String describe(View v) {
        StringBuilder s = new StringBuilder();
        String id = idName(v);
        String cls = v.getClass().getSimpleName();
        s.append(id == null ? "-" : id).append("  ").append(cls.isEmpty() ? v.getClass().getName() : cls);
        String label = label(v);
        if (!label.isEmpty()) {
            boolean hint = v instanceof TextView && ((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null;
            s.append(hint ? "  hint \"" : "  \"").append(label).append('"');
        }
        if (!v.isEnabled()) s.append("  disabled");
        if (v instanceof Checkable && ((Checkable) v).isChecked()) s.append("  checked");
        else if (v instanceof CompoundButton) s.append("  unchecked");
        return s.toString();
    }

    /** The texts shown in a row, for the log. */
    private String texts(View row) {
        StringBuilder s = new StringBuilder();
        for (View v : visible(row)) {
            if (v instanceof TextView && !label(v).isEmpty()) s.append(s.length() > 0 ? " | " : "").append(label(v));
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- plumbing

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new DeviceError("missing argument " + i + " of " + w[0]);
        return w[i];
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new DeviceError("not a number: " + s);
        }
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    private static void say(String s) {
        System.out.println(s);
        System.out.flush();
    }

    /** The script's lines, read on a thread of their own so the device keeps running meanwhile. */
    private static BlockingQueue<String> read(String script) throws Exception {
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        BufferedReader in = new BufferedReader("-".equals(script)
                ? new InputStreamReader(System.in, StandardCharsets.UTF_8) : new FileReader(script));
        Thread t = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) q.add(line);
            } catch (Exception ignored) {
            }
            q.add(EOF);
        }, "device-script");
        t.setDaemon(true);
        t.start();
        return q;
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACK_END + path).openConnection();
        c.setConnectTimeout(500);
        c.setReadTimeout(2000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean answers(String path) {
        try {
            get(path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
