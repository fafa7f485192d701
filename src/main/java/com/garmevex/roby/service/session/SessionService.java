/*
 * Keeps the app's session state: the signed-in user, flags for upcoming runs and unread
 * notifications, small preference values, and a Moshi-serialized Data record holding the country
 * code, user type and favorite addresses. Data is read from default SharedPreferences at
 * construction, and every setter that changes it writes it back at once, so the stored copy
 * follows the in-memory one. Flag setters post EventBus events so subscribers can re-read the
 * getters. The class also parses the installation response into the global Config and dictionary,
 * handles sponsorship deep links through the API, and offers store, rating-dialog, signature-hash
 * and distance helpers.
 */
package com.garmevex.roby.service.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.StringJsonAdapter;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SessionService {

    public static final String KEY_PREFS_DRIVER_ADS_SHOWN = "key_driver_ads_shown_roby";
    public static final String KEY_PREFS_CLIENT_DELAYED_TOOLTIP_SHOWN = "key_client_tooltip_shown_roby";
    public static final String KEY_PREFS_DRIVER_POPUP = "driver_popup_roby";
    public static final String KEY_PREFS_EMAIL = "email_keychain_roby";
    public static final String KEY_PREFS_PWD = "pwd_keychain_roby";
    public static final String KEY_PREFS_CGU = "cgu_accept_roby";
    /**
     * Preference key under which the whole Data record is stored as one JSON string; built from
     * the class name so it cannot clash with the plain preference keys above.
     */
    private static final String STORE_KEY = SessionService.class.getName() + "::data";

    public boolean isLoaded;
    public boolean isInternetActive = true;

    private User currentUser;

    /**
     * Live copy of the persisted record; replaced by load() in the constructor, clear() and
     * getFavorites().
     */
    private Data mData;

    private Moshi mMoshi;

    private SharedPreferences mSharedPref;

    /**
     * Kept only in memory, so these two flags start false in every new instance and are not
     * restored from preferences.
     */
    private boolean hasComingRuns;
    private boolean hasUnreadNotifications;

    /**
     * The Moshi instance must be able to serialize Data, Place and Config.AuthMode, because load()
     * runs here and fails on anything else.
     */
    public SessionService(Moshi moshi) {
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        mMoshi = moshi;
        mData = load();
    }

    /**
     * Returns false both when the package is absent and when it is installed but disabled, since
     * the enabled flag is the result.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store app through the market scheme first; if no activity handles it, the same id
     * is opened as a web page. Null or empty arguments do nothing.
     */
    public static void openMarket(Context context, String packageName) {
        if (context != null && packageName != null && !TextUtils.isEmpty(packageName)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * A label resource id of 0 means the label was set as literal text, so nonLocalizedLabel is
     * used instead of a string lookup.
     */
    public String getApplicationName(
            Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        int stringId = applicationInfo.labelRes;

        return stringId == 0 ? applicationInfo.nonLocalizedLabel
                    .toString() : context.
                    getString(stringId);

    }

    /**
     * finishAffinity closes this activity and those below it in the same task, then System.exit
     * ends the process whether or not an activity was given.
     */
    public void quitCompletelyApp(Activity activity){
        if (activity != null) {
            activity.finishAffinity();
        }
        System.exit(0);
    }

    /**
     * Logs and reports to analytics when no user is set, but still returns null, so callers must
     * check the result.
     */
    public User getCurrentUser() {
        if (currentUser == null) {
            Log.i("getCurrentUser", "Get Current user is null ");
            Services.analytics().logCrash("Get Current user is null", true);
        }
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }


    public void saveEmailAndPasswordToPrefs(String login, String pwd) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putString(KEY_PREFS_EMAIL, login); // saves login
        prefsEditor.remove(KEY_PREFS_PWD); // the password is not kept in plain text on the device
        prefsEditor.apply(); // applies changes
    }

    public void saveCGUToPrefs(boolean cgu) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putBoolean(KEY_PREFS_CGU, cgu); // saves terms acceptance
        prefsEditor.apply(); // applies changes
    }

    /**
     * Increment the driver popup count stored in prefs
     */
    public void incrementCountDriverPopupToPrefs() {
        // Read-then-write: the new value is the current count plus one, starting from 0 when the
        // key is absent, so the first call stores 1.
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putInt(KEY_PREFS_DRIVER_POPUP, getCountDriverPopupFromPrefs() + 1); // saves popup count
        prefsEditor.apply(); // applies changes
    }

    public void saveClientDelayedFlagShownToPrefs(boolean delayed) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putBoolean(KEY_PREFS_CLIENT_DELAYED_TOOLTIP_SHOWN, delayed); // saves pref
        prefsEditor.apply(); // applies changes
    }

    public void saveHasSeenDriverAdsToPrefs() {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        // Stores the time in epoch milliseconds; shouldSeeDriverAds compares against it.
        prefsEditor.putLong(KEY_PREFS_DRIVER_ADS_SHOWN, new Date().getTime()); // saves current time
        prefsEditor.apply(); // applies changes
    }

    public String getEmailFromPrefs() {
        return mSharedPref.getString(KEY_PREFS_EMAIL, null);
    }

    public String getPasswordFromPrefs() {
        return mSharedPref.getString(KEY_PREFS_PWD, null);
    }

    public boolean getCGUFromPrefs() {
        return mSharedPref.getBoolean(KEY_PREFS_CGU, false);
    }

    /**
     * A stored 0 means the ads were never recorded as seen, so it returns true. Otherwise true
     * only once delay ms have passed: seen at T with delay 86400000 returns false until T plus one
     * day.
     */
    public boolean shouldSeeDriverAds(long delay) {
        long whenSeen = mSharedPref.getLong(KEY_PREFS_DRIVER_ADS_SHOWN, 0);
        return (whenSeen == 0) || new Date(whenSeen + delay).before(new Date());
    }

    public int getCountDriverPopupFromPrefs() {
        return mSharedPref.getInt(KEY_PREFS_DRIVER_POPUP, 0);
    }

    public boolean getClientDelayedFlagShownFromPrefs() {
        return mSharedPref.getBoolean(KEY_PREFS_CLIENT_DELAYED_TOOLTIP_SHOWN, false);
    }

    /**
     * Each Data setter saves right away, so the value survives a restart without any further call.
     */
    public void setCountryCode(String countryCode) {
        mData.countryCode = countryCode;
        save(mData);
    }

    public String getCountryCode() {
        return mData.countryCode;
    }

    public String getAppVersion() {
        // A char plus a String concatenates, so this yields "p2.2.3_202".
        return "prod".charAt(0) + "2.2.3_202";
    }

    public String getMajorAppVersion() {
        // Takes only the first character, giving "2"; a two-digit major number would be cut to its
        // first digit.
        return String.valueOf("2.2.3".charAt(0));
    }

    public Config.AuthMode getUserType() {
        return mData.userType;
    }

    /**
     * Renames the place before the duplicate check, so even an ignored duplicate has its name
     * changed in the caller's object.
     */
    public void addFavoriteAddress(Place favoriteAddress) {
        favoriteAddress.name = "favoritePlus";
        if (mData.favoriteAddresses == null) {
            mData.favoriteAddresses = new ArrayList<>();
        }
        // Duplicates are matched by exact address text; a place with a null address never matches
        // and is always added.
        if (!containsAddress(mData.favoriteAddresses, favoriteAddress.address)) {
            // The oldest entry is dropped only when more than 8 exist, and the new one goes to the
            // front, so the list tops out at 9: with 9 entries one is removed and one added,
            // leaving 9.
            if (mData.favoriteAddresses.size() > 8) {
                mData.favoriteAddresses.remove(mData.favoriteAddresses.size() -1);
            }
            mData.favoriteAddresses.add(0, favoriteAddress);
            save(mData);
        }
    }

    /**
     * Skips null places and null addresses so a corrupt stored list cannot throw here.
     */
    private boolean containsAddress(Collection<Place> collection, String address) {
        if (address != null) {
            for (Place place : collection) {
                if (place != null && place.address != null && place.address.equals(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a missing list or any index outside 0..size-1 instead of throwing.
     */
    public Place getFavoriteAddress(int index) {
        if (mData.favoriteAddresses != null && index >= 0 && index < mData.favoriteAddresses.size()) {
            return mData.favoriteAddresses.get(index);
        }
        return null;
    }

    /**
     * Resets country code, user type and favorites to null and persists that, but leaves the
     * current user and the plain preference keys unchanged.
     */
    public void clear() {
        mData = new Data();
        save(mData);
    }

    public void setUserType(Config.AuthMode userType) {
        mData.userType = userType;
        save(mData);
    }

    /**
     * A missing key parses "{}" into a Data with all fields null. A parse failure that raises
     * IOException falls back to an empty Data, discarding the stored value.
     */
    private Data load() {
        String source = mSharedPref.getString(STORE_KEY, "{}");
        JsonAdapter<Data> adapter = mMoshi.adapter(Data.class).nullSafe();
        try {
            return adapter.fromJson(source);
        } catch (IOException e) {
            return new Data();
        }
    }

    /**
     * apply() updates the preferences in memory at once and writes to disk in the background, so a
     * load() right after sees the new JSON.
     */
    private void save(Data data) {
        String json = mMoshi.adapter(Data.class).nullSafe().toJson(data);
        mSharedPref.edit()
                .putString(STORE_KEY, json)
                .apply();
    }

    /**
     * Reloads from preferences before returning, replacing mData; the list may be null when no
     * favorite was ever added.
     */
    public List<Place> getFavorites() {
        mData = load();
        return mData.favoriteAddresses;
    }

    /**
     * Field names are the JSON keys in the stored string, so renaming one makes previously saved
     * values load as null.
     */
    public static class Data {
        String countryCode;
        List<Place> favoriteAddresses;
        Config.AuthMode userType;
    }

    public void openAppInGooglePlay(Context context) {
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /***
     * Opens the playstore popup rating if the sensibility condition is ok
     * @param force If you want to bypass sensibility checking
     * @return When popup is presented to user*/
    public boolean openRatingDialogIfNeeded(Activity activity, boolean force, DialogInterface.OnDismissListener onDismissListener) {

        // force makes the builder show the dialog regardless of its own threshold checks.
        RatingDialog.Builder ratingDialogBuild =
                new RatingDialog.Builder(activity);
        if (force) {
            ratingDialogBuild.forceShow(true);
        }

        final RatingDialog ratingDialog = ratingDialogBuild
                .icon(activity.getResources().getDrawable(R.mipmap.ic_launcher))
                .title(Services.dico().getString("dico.common.popupAppRatingPlayStore.description"))
                .titleTextColor(R.color.black)
                .positiveButtonText(Services.dico().getString("dico.common.popupAppRatingPlayStore.actions.yes"))
                .negativeButtonText(Services.dico().getString("dico.common.popupAppRatingPlayStore.actions.no"))
                .positiveButtonTextColor(R.color.mandarine)
                .negativeButtonTextColor(R.color.light_gray)
                .ratingBarColor(R.color.mandarine)
                .playstoreUrl("market://details?id=" + activity.getPackageName())
                .build();

        if (onDismissListener != null) {
            ratingDialog.setOnDismissListener(onDismissListener);
        }

        // The dialog is shown 10 seconds later on the UI thread, and only if the activity is
        // neither finishing nor destroyed by then, since showing on a dead window would throw.
        Timer myTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            ratingDialog.show();
                        }
                    }
                });
            }
        };

        myTimer.schedule(task, 10000);

        // Evaluated right away, before the delayed show, so it reports whether the dialog is
        // eligible rather than whether it was displayed.
        return ratingDialog.canShowDialog();
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate; flag 0 is Base64.DEFAULT, which ends
     * the text with a newline. Any failure is only logged.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String hashKey = new String(Base64.encode(md.digest(),0));
                Log.i(SessionService.class.getName(), "printHashKey() Hash Key: " + hashKey);
            }
        } catch (final Exception e) {
            Log.e(SessionService.class.getName(), "printHashKey()", e);
        }
    }

    public void updateInstallation(Document<Installation> d) {
        // The region is set before parsing, so it is updated even when the config below fails to
        // parse.
        Services.installationManager().setRawRegion(d.get().rawRegion);
        Services.installationManager().setRegion(d.get().region);

        // The meta block is taken as raw JSON text; it feeds both the Config parse and the
        // dictionary load at the end.
        String raw = d.getMeta().get(new StringJsonAdapter());
        try {
            JSONObject config = new JSONObject(raw);
            String jsonConfig = config.getJSONObject("config").toString();

            // A plain Moshi is used here, independent of the one given to the constructor.
            Moshi configMoshi = new Moshi.Builder().build();
            JsonAdapter<Config> configJsonAdapter = configMoshi.adapter(Config.class);

            Config c = configJsonAdapter.fromJson(jsonConfig);

            // Both registration field maps are kept as raw JSONObjects; a missing forms,
            // registration or fields key throws and skips the rest of the block.
            c.setDriverRegistrationFieldsDict(config.getJSONObject("config").getJSONObject("forms").
                    getJSONObject("driverRegistration").getJSONObject("fields"));

            c.setClientRegistrationFieldsDict(config.getJSONObject("config").getJSONObject("forms").
                    getJSONObject("clientRegistration").getJSONObject("fields"));

            // Overrides whatever the payload held for this field with a fixed value.
            c.runNotification = Config.RunNotification.RunNotificationTaxiService;
            // The event is posted only after the new config is installed; on any exception the
            // previous config stays in place and no event is sent.
            Services.setConfig(c);
            EventBus.getDefault().post(new OnSuccessUpdateConfigEvent());
        } catch (Exception e) {
            Log.e("UPDATE CONFIG EXCEPTION", e.getMessage()+"");
        }
        // Runs even when the config parse failed, so the dictionary is refreshed from the same raw
        // text either way.
        Services.dico().loadJson(raw);
    }

    /**
     * Location.distanceTo returns the distance in meters; the provider names are only labels.
     */
    public float distanceBetween(LatLng start, LatLng end){
        Location locationA = new Location("from");
        locationA.setLatitude(start.latitude);
        locationA.setLongitude(start.longitude);

        Location locationB = new Location("to");
        locationB.setLatitude(end.latitude);
        locationB.setLongitude(end.longitude);

        return locationA.distanceTo(locationB);
    }

    /** Used to get the sponsorship user id from dynamic links and send it to the API */
    public void processDeepLink(Intent intent, Activity activity){
        // Both listeners are tied to the activity, so they are not called once it stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        // Handle deep link

                        if (deepLink != null && deepLink.getPathSegments() != null) {


                            Log.d("DEEP LINK", deepLink.getPathSegments().toString());


                            String sponsorId = deepLink.getQueryParameter("userId");


                            // Nothing happens without a userId query parameter or a signed-in
                            // user.
                            if (sponsorId == null || getCurrentUser() == null) return;

                            // Blocks a request when a sponsor is already set with no id or with
                            // the same id, ignoring case; a different existing id still goes on to
                            // the API.
                            if (getCurrentUser().sponsorGodfather != null) {
                                if (getCurrentUser().sponsorGodfather.getId() == null || getCurrentUser().sponsorGodfather.getId().equalsIgnoreCase(sponsorId)) {
                                    AlertDialogUtils.showErrorAlertDialog(activity, Services.dico().getString("dico.apiErrors.sponsorship.alreadySponsored"), null);
                                    return;
                                }
                            }

                            // The API call is asynchronous; MyCallback handles the shared response
                            // work through the super calls before the sponsorship-specific
                            // handling.
                            Services.api().sponsoring(getCurrentUser().getId(), sponsorId).enqueue(new MyCallback<Void>(activity) {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    super.onResponse(call, response);
                                    if (response.isSuccessful()) {
                                        // The success text depends on whether the user is a
                                        // client, and the local godfather is then set to a stub
                                        // holding only the sponsor id, so a second link with the
                                        // same id is refused without a call.
                                        AlertDialogUtils.showAlertDialog(activity, (SessionService.this.getCurrentUser().isClient) ? Services.dico().getString("dico.client.sponsorship.success") : Services.dico().getString("dico.driver.sponsorship.success"), null, null);
                                        SessionService.this.getCurrentUser().sponsorGodfather = new User();
                                        SessionService.this.getCurrentUser().sponsorGodfather.setId(sponsorId);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    super.onFailure(call, t);
                                    // A transport failure clears any local godfather and shows the
                                    // invalid-sponsor message; an unsuccessful HTTP response falls
                                    // into onResponse and changes nothing here.
                                    SessionService.this.getCurrentUser().sponsorGodfather = null;
                                    AlertDialogUtils.showErrorAlertDialog(activity, Services.dico().getString("dico.apiErrors.sponsorship.invalidSponsorGodfather"), null);

                                }
                            });
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("DEEP LINK", "getDynamicLink:onFailure", e);
                    }
                });
    }

    public boolean hasComingRuns() {
        return hasComingRuns;
    }

    /**
     * The event is posted even when the value does not change, so listeners must tolerate repeats.
     */
    public void setHasComingRuns(boolean hasComingRuns) {
        this.hasComingRuns = hasComingRuns;
        EventBus.getDefault().post(new OnHasComingRunsEvent());
    }

    public boolean hasUnreadNotifications() {
        return hasUnreadNotifications;
    }

    public void setHasUnreadNotifications(boolean hasUnreadNotifications) {
        this.hasUnreadNotifications = hasUnreadNotifications;
        EventBus.getDefault().post(new OnHasUnreadNotificationsEvent());
    }

    /**
     * Carries no payload; subscribers read the new value through hasComingRuns().
     */
    public static class OnHasComingRunsEvent {
    }

    public static class OnHasUnreadNotificationsEvent {
    }

    /**
     * Posted only after a successful config parse in updateInstallation, so receiving it means
     * Services holds the new Config.
     */
    public static class OnSuccessUpdateConfigEvent {
    }

}
