/*
 * Hosts the signed-in screens for the current user's role. onCreate wires the location client, the
 * EventBus and the stop-foreground receiver. On a fresh start it shows the role's home, then asks
 * the back end for a run under way that may replace it. startNavigation builds the drawer from the
 * session user, with each label looked up in the dictionary and each screen made only when opened.
 * Run status is followed through the realtime database: each new status rereads the run into
 * REBUDatas and sends a local broadcast. Role switches, reloads and logouts act on the session
 * user and then either recreate this activity or leave for ConnexionActivity.
 */
package com.garmevex.roby.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.Application;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.DriverMapFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.order.FavoriteDriversFragment;
import com.garmevex.roby.fragments.main.order.clientWaiting.ClientWaitingFragment;
import com.garmevex.roby.fragments.main.payment.CardListV2Fragment;
import com.garmevex.roby.fragments.main.payment.DriverPaymentFragment;
import com.garmevex.roby.fragments.main.payment.PaymentHistoryFragment;
import com.garmevex.roby.fragments.main.payment.SubscriptionsFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountInformationsFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountSummaryFragment;
import com.garmevex.roby.fragments.main.taxi.AroundMeFragment;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.fragments.main.taxi.PricingFragment;
import com.garmevex.roby.fragments.main.taxi.RatingFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.fragments.main.user.HelpFragment;
import com.garmevex.roby.fragments.main.user.HelpSupportFragment;
import com.garmevex.roby.fragments.main.user.LegalFragment;
import com.garmevex.roby.fragments.main.user.NotificationListFragment;
import com.garmevex.roby.fragments.main.user.SponsorFragment;
import com.garmevex.roby.navigation.drawer.DrawerItem;
import com.garmevex.roby.service.ForegroundGPSService;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.action.LogoutAction;
import com.garmevex.roby.service.session.SessionService;
import com.garmevex.roby.tools.gps.GpsService;
import com.garmevex.roby.tools.iabhelpers.IabHelper;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.garmevex.roby.tools.webservice.MyCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.Callable;

import moe.banana.jsonapi2.Document;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The signed-in app: the drawer with the role's screens, the role's home screen, the current
 * run's status for the screens that follow it.
 */
public class MainActivity extends NavigationActivity {
    /**
     * Main-thread handler for delayed ad work; this class only clears its pending callbacks.
     */
    private final Handler adHandler = new Handler(Looper.getMainLooper());
    /** The current run's last status heard from the realtime database. */
    private RunRequest.Status heardStatus;
    /**
     * Created on first use by getIABHelper.
     */
    private IabHelper iabHelper;

    private final BroadcastReceiver gpsServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The quit action of the position notification: an unavailable driver leaves the app.
            User user = Services.session().getCurrentUser();
            // A driver who is still available stays in the app.
            if (user == null || !user.isDriverAvailable)
                closeApp();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; both onEvent methods receive session
        // events on the main thread.
        EventBus.getDefault().register(this);
        ReceiverManager.getInstance().registerDeviceReceiver(this, gpsServiceReceiver, new IntentFilter(ForegroundGPSService.STOPFOREGROUND_ACTION), false);

        // connect() is asynchronous, so the client is handed to the GPS service, and the settings
        // request made, before it is connected.
        GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addOnConnectionFailedListener(GpsService.connectionFailed).build();
        client.connect();
        Services.gpsService().setGoogleAPIClient(client);
        Services.gpsService().settingsRequest(this, false);

        setProfile();
        showMenuButton();
        // Only on a fresh start: after recreation the fragment manager restores the screens, and
        // reloadUser calls resetHostTaxi itself before recreate.
        if (savedInstanceState == null) {
            resetHostTaxi();
            // The home is shown first; a run found by the request then replaces it.
            openCurrentRunRequest();
        }
        Application.processNotification(this, getIntent());
        // Deep links are handled after the notification, both here and in onNewIntent.
        Services.session().processDeepLink(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Application.processNotification(this, intent);
        Services.session().processDeepLink(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ReceiverManager.getInstance().unregisterReceiver(this, gpsServiceReceiver);
        stopShowingInterstitialAd();
    }

    /** The drawer: the role's screens that only the menu reaches, the legal page and the role switch. */
    @Override
    protected void startNavigation() {
        User user = Services.session().getCurrentUser();
        if (user == null)
            return;
        // The role picks the dictionary prefix, dico.client.menu or dico.driver.menu.
        String role = user.isClient ? "client" : "driver";
        // Cleared first so that rebuilding the drawer does not duplicate its items.
        drawerItems.clear();
        if (user.isClient) {
            // home must stay the first item, because openItem treats index 0 as the home that
            // replaces every screen.
            addItem(role, "home", () -> {
                MapFragment map = new MapFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(MapFragment.MAP_FRAGMENT_TYPE_KEY, MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
                map.setArguments(bundle);
                return map;
            });
            addItem(role, "history", PaymentHistoryFragment::new);
            addItem(role, "cards", CardListV2Fragment::new);
            addItem(role, "favoriteDrivers", FavoriteDriversFragment::new);
            // A client who is not pro yet is offered the pro information form.
            if (Services.config().hasClientFeatureProServices())
                addItem(role, "pro", user.isClientPro ? ProAccountSummaryFragment::new : ProAccountInformationsFragment::new);
        } else {
            addItem(role, "home", DriverWaitingFragment::new);
            addItem(role, "comingRun", () -> new PaymentHistoryFragment(PaymentHistoryFragment.PERIOD_COMING));
            addItem(role, "history", PaymentHistoryFragment::new);
            addItem(role, "aroundMe", AroundMeFragment::new);
            if (Services.config().hasDriverFeaturePricing())
                addItem(role, "pricing", PricingFragment::new);
            addItem(role, "rating", RatingFragment::new);
            addItem(role, "subscriptions", SubscriptionsFragment::new);
        }
        // The items below are shared by both roles and come after the role's own items.
        addItem(role, "notifications", NotificationListFragment::new);
        addItem(role, "sponsorship", SponsorFragment::new);
        addItem(role, "help", HelpFragment::new);
        addItem(role, "support", HelpSupportFragment::new);

        navRecycler.setLayoutManager(new LinearLayoutManager(this));
        navRecycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // 16 dp converted to pixels: at density 2.0 the padding is 32 px on each side.
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                DrawerItem item = drawerItems.get(position);
                ((TextView) holder.itemView).setText(item.title);
                // The listener is set at each bind and captures the item at that position.
                holder.itemView.setOnClickListener(view -> openItem(item));
            }

            @Override
            public int getItemCount() {
                return drawerItems.size();
            }
        });
        legal.setOnClickListener(view -> navigateToFragment(new LegalFragment()));
        transferLayout.setOnClickListener(view -> transfer());
    }

    private void addItem(String role, String name, Callable<Fragment> screen) {
        // The label key joins role and name: role driver with name rating gives
        // dico.driver.menu.rating.
        drawerItems.add(new DrawerItem(Services.dico().getString(String.format("dico.%s.menu.%s", role, name)), screen));
    }

    /** The role's home (the first item) replaces every screen; the others open over the current one. */
    private void openItem(DrawerItem item) {
        try {
            // Compared by identity with the first item, the home.
            if (item == drawerItems.get(0))
                navigateReplaceToFragment(item.screen.call());
            else
                navigateToFragment(item.screen.call());
        } catch (Exception e) {
            // A screen factory that throws is only logged, and nothing opens.
            e.printStackTrace();
        }
    }

    /** "Become driver" registers the client as a driver; "become client" switches back. */
    private void transfer() {
        User user = Services.session().getCurrentUser();
        if (user == null)
            return;
        // The drawer closes at once, before the request answers.
        drawerLayout.closeDrawers();
        if (user.isDriver) {
            // Driver to client: on success the user is read again and the activity rebuilt.
            Services.api().transferToClientAction(user.getId()).enqueue(new MyCallback<Void>(this) {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    super.onResponse(call, response);
                    if (response.isSuccessful())
                        reloadUser();
                }
            });
        } else {
            Services.api().transferToDriverAction(user.getId()).enqueue(new MyCallback<Void>(this) {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        // The registration steps send the whole user: it is a driver now.
                        user.isDriver = true;
                        user.isClient = false;
                        // The extra starts ConnexionActivity's driver registration after its own
                        // init and splash.
                        Intent intent = new Intent(MainActivity.this, ConnexionActivity.class);
                        intent.putExtra(ConnexionActivity.EXTRA_DRIVER_REGISTRATION, true);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    /** Reads the user back from the back end and restarts the signed-in app with its role. */
    private void reloadUser() {
        // Relies on a session user; transfer checked for one before its request.
        Services.api().userGetOne(Services.session().getCurrentUser().getId()).enqueue(new MyCallback<Document<User>>(this) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null) {
                    User user = Services.api().parseUser(response.body());
                    Services.session().setCurrentUser(user);
                    if (!user.isDriver)
                        stopService(new Intent(MainActivity.this, ForegroundGPSService.class));
                    // The screens come back with the activity: the home is the new role's first.
                    resetHostTaxi();
                    recreate();
                }
            }
        });
    }

    /** The drawer header shows the user. */
    public void setProfile() {
        User user = Services.session().getCurrentUser();
        if (user == null)
            return;
        TextView name;
        // The name view is created once and reused, so later calls only update its text.
        if (navHeader.getChildCount() == 0) {
            name = new TextView(this);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            name.setPadding(padding, padding, padding, padding);
            navHeader.addView(name);
        } else {
            name = (TextView) navHeader.getChildAt(0);
        }
        // The names, with the phone on a second line when one is known.
        name.setText(user.getNames() + (user.phoneNumber != null ? "\n" + user.phoneNumber : ""));
    }

    public void hideToolBar(boolean hide) {
        toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void resetHostTaxi() {
        // A plain reset: no rating prompt and no cancel feedback.
        resetHostTaxi(false, false, false);
    }

    /**
     * Back to the role's home screen: the map for a client, the waiting screen for a driver.
     *
     * @param afterRating    a run was just rated: the store rating prompt may follow
     * @param userCancelled  with cancelFeedback: the run was cancelled by this user
     * @param cancelFeedback ask for feedback on the cancelled current run instead
     */
    public void resetHostTaxi(boolean afterRating, boolean userCancelled, boolean cancelFeedback) {
        User user = Services.session().getCurrentUser();
        if (user == null)
            return;
        // Cancel feedback wins over the home but needs the run held in REBUDatas; without one the
        // normal home is shown.
        if (cancelFeedback && REBUDatas.getInstance().runRequest != null) {
            navigateReplaceToFragment(new FeedbackFragment(REBUDatas.getInstance().runRequest, FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_CANCEL, userCancelled));
            return;
        }
        if (user.isClient) {
            MapFragment map = new MapFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(MapFragment.MAP_FRAGMENT_TYPE_KEY, MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
            // The map receives afterRating under its rating key.
            bundle.putBoolean(MapFragment.MAP_FRAGMENT_NEEDRATING_KEY, afterRating);
            map.setArguments(bundle);
            navigateReplaceToFragment(map);
        } else {
            navigateReplaceToFragment(new DriverWaitingFragment());
            // A driver gets no map flag: the session's rating dialog is opened after the waiting
            // screen replaces the others.
            if (afterRating)
                Services.session().openRatingDialogIfNeeded(this, false, null);
        }
    }

    /**
     * A run under way when the app starts opens where its screens left it: the client's waiting
     * screen, which moves on with the run's status, the driver's run map or, once dropped off, his
     * payment screen.
     */
    private void openCurrentRunRequest() {
        Services.api().getCurrentRunRequest().enqueue(new MyCallback<Document<RunRequest>>(this, false) {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                User user = Services.session().getCurrentUser();
                // A failed call, an empty body, null data or no session user leaves the home as it
                // is.
                if (!response.isSuccessful() || response.body() == null || response.body().get() == null || user == null)
                    return;
                // The run is stored in REBUDatas before any screen is made.
                RunRequest run = REBUDatas.getInstance().runRequest = response.body().get();
                if (user.isClient) {
                    navigateReplaceToFragment(new ClientWaitingFragment());
                } else if (run.status == RunRequest.Status.SCHEDULED || run.status == RunRequest.Status.CLIENT_PICKED_UP) {
                    navigateReplaceToFragment(new DriverMapFragment());
                } else {
                    navigateReplaceToFragment(new DriverPaymentFragment(), false);
                    startListeningCurrentRunRequest();
                }
            }
        });
    }

    /**
     * Follows the current run's status: the run is read again and the screens waiting on it are
     * told through the RunRequest broadcast.
     */
    public void startListeningCurrentRunRequest() {
        if (REBUDatas.getInstance().runRequest == null)
            return;
        // Reset so that the first status heard is always handled, even one equal to a previous
        // run's last status.
        heardStatus = null;
        Services.realTimeService().startListeningCurrentRunRequest(REBUDatas.getInstance().runRequest.getId(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                RunRequest run = REBUDatas.getInstance().runRequest;
                String status = dataSnapshot.getValue(String.class);
                // Repeats are skipped: a snapshot bringing the same status twice, such as
                // CLIENT_PICKED_UP then CLIENT_PICKED_UP, triggers no second reread.
                if (run == null || status == null || RunRequest.Status.getStatus(status) == heardStatus)
                    return;
                heardStatus = RunRequest.Status.getStatus(status);
                // The held run gets the new status at once, before the reread answers.
                run.status = heardStatus;
                Services.api().runRequestGetOne(run.getId()).enqueue(new MyCallback<Document<RunRequest>>(MainActivity.this, false) {
                    @Override
                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                        super.onResponse(call, response);
                        // The reread replaces the held run only if it is still the same run; a run
                        // cleared or swapped meanwhile is left alone.
                        if (response.isSuccessful() && response.body() != null && REBUDatas.getInstance().runRequest != null
                                && response.body().get().getId().equals(REBUDatas.getInstance().runRequest.getId()))
                            REBUDatas.getInstance().runRequest = response.body().get();
                        // The broadcast goes out whether or not the reread worked, so listeners at
                        // least see the updated status.
                        sendRunRequestBroadcast();
                    }

                    @Override
                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                        super.onFailure(call, t);
                        sendRunRequestBroadcast();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void sendRunRequestBroadcast() {
        // The broadcast action is the RunRequest class name.
        ReceiverManager.getInstance().sendBroadcast(this, new Intent(RunRequest.class.getName()));
    }

    /** The ad service is not reachable here: no interstitial ever loads, so none shows. */
    public void showInterstitialAd(long delay) {
        stopShowingInterstitialAd();
    }

    public void stopShowingInterstitialAd() {
        // A null token removes every pending callback and message of this handler.
        adHandler.removeCallbacksAndMessages(null);
    }

    public IabHelper getIABHelper() {
        if (iabHelper == null)
            iabHelper = new IabHelper();
        return iabHelper;
    }

    /** Leaves the app through the splash screen, which closes the task. */
    public void closeApp() {
        // The QUIT extra goes to SplashActivity, which CLEAR_TOP with NEW_TASK brings up with the
        // screens above it cleared.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(SplashActivity.QUIT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /** Logs out from the back end, then everywhere else. */
    public void disconnect() {
        // The local logout runs on both response and failure, so the user is signed out here even
        // when the back end cannot be reached.
        Call<Document<LogoutAction>> call = Services.api().logoutAction(new LogoutAction());
        call.enqueue(new MyCallback<Document<LogoutAction>>(this) {
            @Override
            public void onResponse(Call<Document<LogoutAction>> call, Response<Document<LogoutAction>> response) {
                super.onResponse(call, response);
                processLogout(false);
            }

            @Override
            public void onFailure(Call<Document<LogoutAction>> call, Throwable t) {
                super.onFailure(call, t);
                processLogout(false);
            }
        });
    }

    /**
     * Ends the session here: position service and realtime listeners stopped, Firebase signed
     * out, session emptied, then the sign-in screens; {@code keepUserType} keeps the chosen role.
     */
    public void processLogout(boolean keepUserType) {
        stopService(new Intent(this, ForegroundGPSService.class));
        Services.realTimeService().stopAllListeners();
        FirebaseAuth.getInstance().signOut();
        Services.session().setCurrentUser(null);
        Services.session().isLoaded = false;
        if (!keepUserType)
            Services.session().setUserType(null);
        // The run held in REBUDatas is dropped along with the session.
        REBUDatas.getInstance().runRequest = null;
        Intent intent = new Intent(this, ConnexionActivity.class);
        // NEW_TASK with CLEAR_TASK removes the signed-in screens from the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionService.OnHasComingRunsEvent event) {
        // Both session events only refresh the menu button through showMenuButton.
        showMenuButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionService.OnHasUnreadNotificationsEvent event) {
        showMenuButton();
    }

    /**
     * Back closes the drawer, else goes to the screen on top, which may handle it itself; the app
     * closes once no screen is left.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        Fragment top = getSupportFragmentManager().findFragmentById(com.garmevex.roby.R.id.content_frame);
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).onBackPressed();
            // Checked after the fragment has handled back: if the back stack is now empty, the app
            // closes.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                closeApp();
        } else {
            super.onBackPressed();
        }
    }
}
