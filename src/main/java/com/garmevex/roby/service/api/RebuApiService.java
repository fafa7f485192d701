package com.garmevex.roby.service.api;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.garmevex.roby.Application;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.DriverGeoPoint;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.PackageFare;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RawRegion;
import com.garmevex.roby.service.api.model.RobyNotification;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.StripeCard;
import com.garmevex.roby.service.api.model.StripePlan;
import com.garmevex.roby.service.api.model.StripeSubscription;
import com.garmevex.roby.service.api.model.TaxiRank;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.service.api.model.action.ApplicationInitAction;
import com.garmevex.roby.service.api.model.action.ApplicationSponsoringLinkAction;
import com.garmevex.roby.service.api.model.action.AroundMeAction;
import com.garmevex.roby.service.api.model.action.CheckLoginAction;
import com.garmevex.roby.service.api.model.action.DriverAcceptAction;
import com.garmevex.roby.service.api.model.action.FeedbackAction;
import com.garmevex.roby.service.api.model.action.GetFaresAction;
import com.garmevex.roby.service.api.model.action.LoginAction;
import com.garmevex.roby.service.api.model.action.LogoutAction;
import com.garmevex.roby.service.api.model.action.PhoneValidationCheckAction;
import com.garmevex.roby.service.api.model.action.PhoneValidationRequestAction;
import com.garmevex.roby.service.api.model.action.RtPositionAction;
import com.garmevex.roby.service.api.model.action.SponsoringAction;
import com.garmevex.roby.service.api.model.action.TaxiRankCheckInAction;
import com.garmevex.roby.service.api.model.action.UpdateInstallationAction;
import com.garmevex.roby.service.api.model.action.UpdateNotificationAction;
import com.garmevex.roby.tools.webservice.MyCallback;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Rfc3339DateJsonAdapter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.JsonBuffer;
import moe.banana.jsonapi2.ResourceAdapterFactory;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class RebuApiService {
    private String header = "application/json";
    private OkHttpClient httpClient;
    private Moshi moshi;
    private String authToken;
    private Retrofit retrofit;
    private RetrofitApi retrofitApi;
    private String baseUrl;

    private long lastCallUpdateInstallationDeviceToken;
    private long lastCallUpdateInstallationRawRegion;
    private long lastCallUpdateInstallationConfigChanged;

    public RebuApiService() {
        retrofitApi = null;
        this.moshi = buildMoshi();
        this.httpClient = buildHttpClient(this.moshi);
    }

    public Moshi getMoshi() {
        return moshi;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setAuthToken(String authToken) {
        // The rebuilt client is used only if the Retrofit API has not been built yet. An existing
        // API keeps its client, but it still sends this token because the network interceptor
        // reads the field on each request.
        this.authToken = authToken;
        if (moshi != null) {
            this.httpClient = buildHttpClient(this.moshi);
        }
    }

    public void setBaseUrl(String baseUrl) {
        // This has effect only before the first getRetrofitApi call. After that the base URL is
        // fixed in the built Retrofit instance.
        this.baseUrl = baseUrl;
    }

    public Call<Document<ApplicationInitAction>> applicationInitAction(ApplicationInitAction applicationInitAction) {
        return this.getRetrofitApi().applicationInitAction(DocumentBuilder.build(applicationInitAction));
    }

    public Call<Document<ApplicationSponsoringLinkAction>> applicationSponsoringLinkAction(ApplicationSponsoringLinkAction sponsor) {
        return this.getRetrofitApi().applicationSponsoringLinkAction();
    }

    public Call<Document<PhoneValidationRequestAction>> phoneValidationRequestAction(PhoneValidationRequestAction phoneValidationRequestAction) {
        return this.getRetrofitApi().phoneValidationRequestAction(DocumentBuilder.build(phoneValidationRequestAction));
    }

    public Call<Document<PhoneValidationCheckAction>> phoneValidationCheckAction(PhoneValidationCheckAction phoneValidationCheckAction) {
        return this.getRetrofitApi().phoneValidationCheckAction(DocumentBuilder.build(phoneValidationCheckAction));
    }

    public Call<Document<LoginAction>> loginAction(LoginAction loginAction) {
        return this.getRetrofitApi().loginAction(DocumentBuilder.build(loginAction));
    }

    public Call<Void> transferToDriverAction(String userId) {
        return this.getRetrofitApi().transferToDriver(userId);
    }

    public Call<Void> transferToClientAction(String userId) {
        return this.getRetrofitApi().transferToClient(userId);
    }

    public Call<Document<FeedbackAction>> feedbackAction(String userId, FeedbackAction feedbackAction) {
        // The driver endpoint is used only when a user is logged in and is not a client. With no
        // user in session, the client endpoint is used. The same rule picks the endpoint in the
        // other role switches below.
        if (Services.session().getCurrentUser() != null && !Services.session().getCurrentUser().isClient)
            return this.getRetrofitApi().driverFeedbackAction(userId, DocumentBuilder.build(feedbackAction));
        else
            return this.getRetrofitApi().clientFeedbackAction(userId, DocumentBuilder.build(feedbackAction));
    }

    public Call<Document<CheckLoginAction>> checkLoginAction() {
        CheckLoginAction checkLoginAction = new CheckLoginAction();
        checkLoginAction.installation = Services.installationManager().getInstallationId();
        return this.getRetrofitApi().checkLoginAction(DocumentBuilder.build(checkLoginAction));
    }

    public Call<Document<LogoutAction>> logoutAction(LogoutAction logoutAction) {
        return this.getRetrofitApi().logoutAction(DocumentBuilder.build(logoutAction));
    }

    // USERS
    public Call<Document<User>> userCreate(User user) {
        // This overwrites the caller's preferredCommunicationMode with the installation's stored
        // value before serializing.
        user.preferredCommunicationMode = Services.installationManager().getPreferredCommunicationMode();
        Document<User> document = DocumentBuilder.build(user);

        // The phone validation token goes into the document meta only when one is stored.
        // Otherwise the document is sent without meta.
        User.Meta userMeta = new User.Meta();
        userMeta.phoneValidationToken = Services.installationManager().getPhoneToken();
        if (userMeta.phoneValidationToken != null) {
            document.setMeta(JsonBuffer.create(this.moshi.adapter(User.Meta.class), userMeta));
        }
        return this.getRetrofitApi().userCreate(document);
    }

    public User parseUser(Document<User> userDocument) {
        User user = userDocument.get();
        // Favorite drivers are resolved through the document, which holds the related resources. A
        // user without those relationships is returned as parsed.
        if (user != null && user.clientFavoriteDriversRelationShips != null) {
            user.setClientFavoriteDrivers(user.clientFavoriteDriversRelationShips.get(userDocument));
        }
        return user;
    }

    public Call<Document<User>> userGetOne(String userId) {
        return this.getRetrofitApi().userGetOne(userId);
    }


    public Call<Void> sponsoring(String clientId, String code){

        SponsoringAction sponsoringAction = new SponsoringAction();
        // The code passed in is sent as sponsorGodfatherId.
        sponsoringAction.sponsorGodfatherId = code;

        return this.getRetrofitApi().sponsoring(clientId, DocumentBuilder.build(sponsoringAction));
    }

    public Call<Document<User>> userUpdate(String userId, User user) {
        Document<User> document = DocumentBuilder.build(user);

        // Same meta rule as userCreate: meta is attached only when a phone token is stored.
        User.Meta userMeta = new User.Meta();
        userMeta.phoneValidationToken = Services.installationManager().getPhoneToken();
        if (userMeta.phoneValidationToken != null) {
            document.setMeta(JsonBuffer.create(this.moshi.adapter(User.Meta.class), userMeta));
        }
        return this.getRetrofitApi().userUpdate(userId, document);
    }

    public Call<Document<User.DriverAvailability>> updateDriverAvailability(String userId, boolean isAvailable) {
        User.DriverAvailability availability = new User.DriverAvailability();
        availability.isDriverAvailable = isAvailable;

        Document<User.DriverAvailability> document = DocumentBuilder.build(availability);

        return this.getRetrofitApi().updateDriverAvailability(userId, document);
    }

    public Call<Document<User.DriverPricing>> updateDriverPricing(String userId, User.Pricing pricing) {
        User.DriverPricing driverPricing = new User.DriverPricing(pricing);
        Document<User.DriverPricing> document = DocumentBuilder.build(driverPricing);

        return this.getRetrofitApi().updateDriverPricing(userId, document);
    }

    public Call<Document<RtPositionAction>> userUpdatePosition(String userId, GeoPoint position) {
        RtPositionAction rtPositionAction = new RtPositionAction(Services.session().getCurrentUser());
        rtPositionAction.position = position;
        if (Services.installationManager().getRegion() != null) {
            rtPositionAction.countryName = Services.installationManager().getRegion().countryName;
        }
        // countryName stays unset when the installation has no region. The endpoint is chosen by
        // the same driver or client rule.
        if (Services.session().getCurrentUser() != null && !Services.session().getCurrentUser().isClient)
            return this.getRetrofitApi().userUpdatePositionDriver(userId, DocumentBuilder.build(rtPositionAction));
        else
            return this.getRetrofitApi().userUpdatePositionClient(userId, DocumentBuilder.build(rtPositionAction));
    }

    public Call<Void> userDelete(String userId) {
        return this.getRetrofitApi().userDelete(userId);
    }

    // INSTALLATION
    public Call<Document<Installation>> updateDeviceToken(String installationId, String deviceToken) {
        // Sends the push device token together with the device language and a raw region built
        // from the device country.
        UpdateInstallationAction updateInstallationAction = new UpdateInstallationAction();
        updateInstallationAction.deviceToken = deviceToken;
        updateInstallationAction.locale = Locale.getDefault().getLanguage();
        updateInstallationAction.rawRegion = new RawRegion(Locale.getDefault().getCountry());

        Document<UpdateInstallationAction> document = DocumentBuilder.build(updateInstallationAction);

        // The three installation updates each keep their own timestamp, so one kind never blocks
        // another. A zero timestamp means that kind was never sent.
        long timeNow = new Date().getTime();
        // The gap is measured in milliseconds and divided by 1000 so it can be compared in seconds
        // with the config interval. The interval is chosen by whether the current user is a
        // client. Example: a last call 45000 ms ago gives 45.0, and with a 60 s minimum the call
        // is refused.
        if (this.lastCallUpdateInstallationDeviceToken == 0 || (timeNow - this.lastCallUpdateInstallationDeviceToken) / 1000f > Services.config().getConfigFetchMinInterval(Services.session().getCurrentUser() != null && Services.session().getCurrentUser().isClient)) {
            // The timestamp is taken when the Call is handed out, not when it runs, so a call that
            // is never executed or that fails still counts against the interval.
            this.lastCallUpdateInstallationDeviceToken = timeNow;
            return this.getRetrofitApi().installationUpdate(installationId, document);
        } else {
            String errorMsg = "Update Device Token called too much (last time " + (timeNow - this.lastCallUpdateInstallationDeviceToken) + "ms ago)";
            FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMsg));
            Log.e("WARNING", errorMsg);
            // A throttled caller gets null instead of a Call and must check for it before
            // enqueuing.
            return null;
        }
    }

    public Call<Document<Installation>> updateRawRegion(String installationId, GeoPoint position) {
        UpdateInstallationAction updateInstallationAction = new UpdateInstallationAction();
        // Sends the position and language only; no rawRegion is set here.
        updateInstallationAction.position = position;
        updateInstallationAction.locale = Locale.getDefault().getLanguage();

        Document<UpdateInstallationAction> document = DocumentBuilder.build(updateInstallationAction);

        long timeNow = new Date().getTime();
        // Same throttle as updateDeviceToken, with its own timestamp.
        if (this.lastCallUpdateInstallationRawRegion == 0 || (timeNow - this.lastCallUpdateInstallationRawRegion) / 1000f > Services.config().getConfigFetchMinInterval(Services.session().getCurrentUser() != null && Services.session().getCurrentUser().isClient)) {
            this.lastCallUpdateInstallationRawRegion = timeNow;
            return this.getRetrofitApi().installationUpdate(installationId, document);
        } else {
            String errorMsg = "Update Raw region called too much (last time " + (timeNow - this.lastCallUpdateInstallationRawRegion) + "ms ago)";
            FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMsg));
            Log.e("WARNING", errorMsg);
            // A throttled caller gets null here as well.
            return null;
        }
    }

    public Call<Document<Installation>> updateConfig(String installationId) {
        UpdateInstallationAction updateInstallationAction = new UpdateInstallationAction();
        // Resends the stored raw region with the current language.
        updateInstallationAction.rawRegion = Services.installationManager().getRawRegion();
        updateInstallationAction.locale = Locale.getDefault().getLanguage();

        Document<UpdateInstallationAction> document = DocumentBuilder.build(updateInstallationAction);

        long timeNow = new Date().getTime();
        // Same throttle again, tracked separately for config changes.
        if (this.lastCallUpdateInstallationConfigChanged == 0 || (timeNow - this.lastCallUpdateInstallationConfigChanged) / 1000f > Services.config().getConfigFetchMinInterval(Services.session().getCurrentUser() != null && Services.session().getCurrentUser().isClient)) {
            this.lastCallUpdateInstallationConfigChanged = timeNow;
            return this.getRetrofitApi().installationUpdate(installationId, document);
        } else {
            String errorMsg = "Update Config called too much (last time " + (timeNow - this.lastCallUpdateInstallationConfigChanged) + "ms ago)";
            FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMsg));
            Log.e("WARNING", errorMsg);
            // A throttled caller gets null here as well.
            return null;
        }
    }

    // Resend the e-mail validation mail to the current user.
    public Call<Void> userResendValidationMail(){
        return this.getRetrofitApi().userResendEmailValidation();
    }

    // STRIPE
    public Call<Document<StripePlan>> stripePlanGetAll() {
        return this.getRetrofitApi().stripePlanGetAll();
    }

    public Call<Document<StripeCard>> stripeCardGetAll() {
        return this.getRetrofitApi().stripeCardGetAll();
    }

    public Call<Document<StripeCard>> stripeCardGetOne(String cardId) {
        return this.getRetrofitApi().stripeCardGetOne(cardId);
    }

    public Call<Document<StripeCard>> stripeCardCreate(StripeCard card) {
        Document<StripeCard> document = DocumentBuilder.build(card);
        return this.getRetrofitApi().stripeCardCreate(document);
    }

    public Call<Document<StripeCard>> stripeCardUpdate(String cardId, StripeCard card) {
        Document<StripeCard> document = DocumentBuilder.build(card);
        return this.getRetrofitApi().stripeCardUpdate(cardId, document);
    }

    public Call<Void> stripeCardDelete(String cardId) {
        return this.getRetrofitApi().stripeCardDelete(cardId);
    }

    public Call<Document<StripeSubscription>> stripeSubscriptionGetAll() {
        return this.getRetrofitApi().stripeSubscriptionGetAll();
    }

    public Call<Document<StripeSubscription>> stripeSubscriptionGetOne(String subscriptionId) {
        return this.getRetrofitApi().stripeSubscriptionGetOne(subscriptionId);
    }

    public Call<Document<StripeSubscription>> stripeSubscriptionCreate(StripeSubscription subscription) {
        Document<StripeSubscription> document = DocumentBuilder.build(subscription);
        return this.getRetrofitApi().stripeSubscriptionCreate(document);
    }

    public Call<Document<StripeSubscription>> stripeSubscriptionUpdate(String subscriptionId, StripeSubscription subscription) {
        Document<StripeSubscription> document = DocumentBuilder.build(subscription);
        return this.getRetrofitApi().stripeSubscriptionUpdate(subscriptionId, document);
    }

    public Call<Void> stripeSubscriptionDelete(String subscriptionId) {
        return this.getRetrofitApi().stripeSubscriptionDelete(subscriptionId);
    }

    // RUNS
    // PRICE/DISTANCE
    public Call<Document<RunRequest>> runRequestEstimate(RunRequest runRequest) {
        // Asks the server to convert prices into the app's current currency.
        runRequest.convertCurrency = Application.getCurrentCurrencyCode();
        Document<RunRequest> document = DocumentBuilder.build(runRequest);
        return this.getRetrofitApi().runRequestEstimate(document);
    }

    /**
     * Returns one Observable per request, in input order. An empty list gives an empty list.
     * Nothing is sent until each Observable is subscribed.
     */
    public List<Observable<Document<RunRequest>>> runRequestsCreateObservables(List<RunRequest> runRequests) {
        List<Observable<Document<RunRequest>>> observables = new ArrayList<>();
        for (RunRequest runRequest : runRequests) {
            // Run types other than delivery and ride leave the path segment empty.
            String type = "";
            switch (runRequest.type) {
                case RUN_TYPE_DELIVERY:
                    type = "delivery";
                    break;
                case RUN_TYPE_RIDE:
                    type = "ride";
                    break;
                default:
                    break;
            }
            // This also sets convertCurrency on the caller's RunRequest objects.
            runRequest.convertCurrency = Application.getCurrentCurrencyCode();
            Document<RunRequest> document = DocumentBuilder.build(runRequest);
            observables.add(this.getRetrofitApi().runRequestCreateObservable(type, document));
        }
        return observables;
    }

    public Call<Document<RunRequest>> runRequestCreate(RunRequest runRequest) {
        // Same type mapping as runRequestsCreateObservables; any other type leaves the segment
        // empty.
        String type = "";
        switch (runRequest.type) {
            case RUN_TYPE_DELIVERY:
                type = "delivery";
                break;
            case RUN_TYPE_RIDE:
                type = "ride";
                break;
            default:
                break;
        }
        runRequest.convertCurrency = Application.getCurrentCurrencyCode();
        Document<RunRequest> document = DocumentBuilder.build(runRequest);
        return this.getRetrofitApi().runRequestCreate(type, document);
    }

    public Call<Document<RunRequest>> runRequestGetOne(String runRequestId) {
        // Same driver or client rule; with no user the client endpoint is used.
        if (Services.session().getCurrentUser() != null && !Services.session().getCurrentUser().isClient)
            return this.getRetrofitApi().runRequestDriverGetOne(runRequestId);
        else
            return this.getRetrofitApi().runRequestClientGetOne(runRequestId);
    }

    public Call<Document<RunRequest>> runRequestCancel(String runRequestId) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        // This requires a current user in the session. Clients use the client cancel endpoint;
        // every other user uses the driver one.
        if (Services.session().getCurrentUser().isClient)
            return this.getRetrofitApi().runRequestClientCancel(runRequestId, DocumentBuilder.build(runRequest));
        else
            return this.getRetrofitApi().runRequestDriverCancel(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestClientRate(String runRequestId, RunRequest.Rate clientRate, boolean isFavoriteDriver) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        runRequest.clientRate = clientRate;
        runRequest.driverData = new RunRequest.DriverUserData();
        runRequest.driverData.isFavoriteDriver = isFavoriteDriver;
        return this.getRetrofitApi().runRequestClientRate(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestDriverAccept(String runRequestId, Location driverPosition) {
        DriverAcceptAction driverAcceptAction = new DriverAcceptAction();
        driverAcceptAction.driverAcceptPosition = new DriverAcceptAction.DriverAcceptPosition();
        // Without a position the accept is still sent, with latitude and longitude left unset.
        if (driverPosition != null) {
            driverAcceptAction.driverAcceptPosition.latitude = driverPosition.getLatitude();
            driverAcceptAction.driverAcceptPosition.longitude = driverPosition.getLongitude();
        }
        return this.getRetrofitApi().runRequestDriverAccept(runRequestId, DocumentBuilder.build(driverAcceptAction));
    }

    public Call<Document<RunRequest>> runRequestDriverRefuse(String runRequestId) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        return this.getRetrofitApi().runRequestDriverRefuse(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestDriverPickup(String runRequestId) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        return this.getRetrofitApi().runRequestDriverPickup(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestDriverDropoff(String runRequestId) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        return this.getRetrofitApi().runRequestDriverDropoff(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestDriverRate(String runRequestId, RunRequest.Rate driverRate) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        runRequest.driverRate = driverRate;
        return this.getRetrofitApi().runRequestDriverRate(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestStartPayment(String runRequestId, RunRequest.Payment payment) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        runRequest.payment = payment;
        return this.getRetrofitApi().runRequestDriverStartPayement(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestClientValidatePayment(String runRequestId, RunRequest.Payment payment) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        runRequest.payment = payment;
        return this.getRetrofitApi().runRequestClientValidatePayment(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestDriverValidatePayment(String runRequestId, RunRequest.Payment payment) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        runRequest.payment = payment;
        return this.getRetrofitApi().runRequestDriverValidatePayment(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> runRequestDriverCheckPayment(String runRequestId, RunRequest.Payment payment) {
        RunRequest runRequest = new RunRequest();
        runRequest.setId(runRequestId);
        runRequest.payment = payment;
        return this.getRetrofitApi().runRequestDriverCheckPayment(runRequestId, DocumentBuilder.build(runRequest));
    }

    public Call<Document<RunRequest>> getCurrentRunRequest() {
        if (Services.session().getCurrentUser() != null && !Services.session().getCurrentUser().isClient)
            return this.getRetrofitApi().runRequestsDriver(String.format("{\"period\":\"%s\"}", "current"), 0, 1);
        else
            return this.getRetrofitApi().runRequestsClient(String.format("{\"period\":\"%s\"}", "current"), 0, 1);
    }

    public Call<Document<RunRequest>> getRunRequests(String period, boolean filter, int page) {
        if (Services.session().getCurrentUser() != null && !Services.session().getCurrentUser().isClient)
            return this.getRetrofitApi().runRequestsDriver(String.format("{\"period\":\"%s\",\"isClientPro\":\"%s\"}", period, filter), page, 20);
        else
            return this.getRetrofitApi().runRequestsClient(String.format("{\"period\":\"%s\",\"isClientPro\":\"%s\"}", period, filter), page, 20);
    }

    public Call<Document<RunRequest>> getRunRequests(String period, int page) {
        // Same filter without isClientPro; pages hold 20 runs.
        if (Services.session().getCurrentUser() != null && !Services.session().getCurrentUser().isClient)
            return this.getRetrofitApi().runRequestsDriver(String.format("{\"period\":\"%s\"}", period), page, 20);
        else
            return this.getRetrofitApi().runRequestsClient(String.format("{\"period\":\"%s\"}", period), page, 20);
    }

    // Notifications
    public Call<Document<RobyNotification>> getNotifications(int page) {
        try {
            // Any exception, including having no user in session, yields null instead of a Call,
            // so callers must check for it.
            String userId = Services.session().getCurrentUser().getId();
            return this.getRetrofitApi().userNotifications(userId, page, 20);
        } catch (Exception e) {
            return null;
        }
    }

    public Call<Void> readNotification(String notificationID) {
        UpdateNotificationAction action = new UpdateNotificationAction(notificationID);

        // Requires a current user in the session.
        return this.getRetrofitApi().readNotification(Services.session().getCurrentUser().getId(), DocumentBuilder.build(action));
    }

    // TAXI RANK
    public Call<Document<TaxiRank>> taxiRankCheckIn(String taxiRankId, Location position) {
        Document<TaxiRankCheckInAction> document = DocumentBuilder.build(new TaxiRankCheckInAction(position));
        return this.getRetrofitApi().taxiRankCheckIn(taxiRankId, document);
    }

    public Call<Void> taxiRankCheckOut(String taxiRankId) {
        return this.getRetrofitApi().taxiRankCheckOut(taxiRankId);
    }

    // TAXI RANK
    public Call<Document<TaxiRank>> taxiRankCheck(String taxiRankId, Location position) {
        Document<TaxiRankCheckInAction> document = DocumentBuilder.build(new TaxiRankCheckInAction(position));
        return this.getRetrofitApi().taxiRankCheck(taxiRankId, document);
    }

    // PACKAGES
    public Call<Document<PackageFare>> getPackages(Place position) {
        GeoPoint geoPoint;
        // A null place falls back to the GPS service's last location, which must then be present.
        if (position == null) {
            geoPoint = new GeoPoint(Services.gpsService().myLocation.getLatitude(), Services.gpsService().myLocation.getLongitude());
        } else {
            geoPoint = position.position;
        }
        Document<GetFaresAction> document = DocumentBuilder.build(new GetFaresAction(geoPoint, Services.installationManager().getRawRegion()));
        return this.getRetrofitApi().getFares(document);
    }

    // AROUND ME
    public Call<Document<DriverGeoPoint>> driversAroundMe(User currentUser, Location position) {
        // The position must be non-null. currentUser must have a driver with a vehicle and a
        // vehicle type, whose type string is sent with the request.
        GeoPoint geoPoint = new GeoPoint(position.getLatitude(), position.getLongitude());
        Document<AroundMeAction> document = DocumentBuilder.build(new AroundMeAction(geoPoint, AroundMeAction.AroundMeActionType.AroundMeActionTypeDrivers, currentUser.driver.vehicle.vehicleType.getTypeString()));
        return this.getRetrofitApi().driversAroundMe(currentUser.getId(), document);
    }


    // PRIVATE METHODS

    private Moshi buildMoshi() {
        // Registers the model classes the JSON:API adapters handle as resources.
        ResourceAdapterFactory factory = ResourceAdapterFactory.builder()
                .add(User.class)
                .add(Installation.class)
                .add(ApplicationInitAction.class)
                .add(ApplicationSponsoringLinkAction.class)
                .add(PhoneValidationRequestAction.class)
                .add(PhoneValidationCheckAction.class)
                .add(LoginAction.class)
                .add(LogoutAction.class)
                .add(RtPositionAction.class)
                .add(StripeCard.class)
                .add(StripePlan.class)
                .add(PackageFare.class)
                .add(StripeSubscription.class)
                .add(RunRequest.class)
                .add(APIErrors.class)
                .build();

        return new Moshi.Builder()
                .add(factory)
                .add(DefaultOnDataMismatchAdapter.newFactory(RunRequest.UserRelationship.class, null))
                .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
                .add(DefaultOnDataMismatchAdapter.newFactory(double.class, 0.0))
                .add(DefaultOnDataMismatchAdapter.newFactory(int.class, 0))
                .add(DefaultOnDataMismatchAdapter.newFactory(PackageFare.PackageFareCategory.class, PackageFare.PackageFareCategory.PackageFareCategoryUnknown))
                .add(DefaultOnDataMismatchAdapter.newFactory(Vehicle.VehicleType.class, Vehicle.VehicleType.VehicleTypeUnknown))
                .add(DefaultOnDataMismatchAdapter.newFactory(User.Gender.class, User.Gender.GENDER_UNKNOWN))
                .add(DefaultOnDataMismatchAdapter.newFactory(Config.HelpMode.class, Config.HelpMode.HelpModeUnknown))
                .add(DefaultOnDataMismatchAdapter.newFactory(RawRegion.RawDataProvider.class, RawRegion.RawDataProvider.RawDataProviderUnknown))
                .add(DefaultOnDataMismatchAdapter.newFactory(Vehicle.VehicleServiceType.class, Vehicle.VehicleServiceType.VehicleServiceTypeUnknown))
                .add(DefaultOnDataMismatchAdapter.newFactory(User.Certificate.CertificateName.class, User.Certificate.CertificateName.CertificateNameUnknown))
                .build();
    }

    private OkHttpClient buildHttpClient(final Moshi moshi) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order added. The content-type rewrite runs first,
        // then the 403 check, then body logging, so the log shows the rewritten body. The network
        // interceptor runs after all of them, so the Authorization header it adds never appears in
        // that log.
        return new OkHttpClient.Builder()
                .addInterceptor(new okhttp3.Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // Requests without a body, such as plain GETs, pass through untouched.
                        if (request.body() == null) {
                            return chain.proceed(request);
                        }

                        // The body is copied into memory and wrapped again so that every payload
                        // goes out as application/vnd.api+json, the JSON:API media type, instead
                        // of the type set by the Moshi converter.
                        Buffer bufferedSink = new Buffer();
                        request.body().writeTo(bufferedSink);
                        RequestBody body = RequestBody.create(MediaType.parse("application/vnd.api+json"),
                                bufferedSink.readByteArray());

                        return chain.proceed(request.newBuilder()
                                .method(request.method(), body)
                                .build());
                    }
                })
                .addInterceptor(new okhttp3.Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {

                        Response response = chain.proceed(chain.request());
                        // A 403 only starts an asynchronous Firebase token refresh. This same 403
                        // response is still returned to the caller and the request is not retried.
                        // The new token is applied through Services.api(), so only later requests
                        // carry it.
                        if (response.code() == 403) {
                            // AUTH EXPIRED!
                            RebuApiService.this.handleExpiredFirebaseToken(new RefrehTokenFirebaseCallback() {
                                @Override
                                public void onSuccessRefreshToken(String token) {
                                    Services.api().setAuthToken(token);
                                }

                                @Override
                                public void onFailRefreshToken(Exception exception) {
                                    Log.e(RebuApiService.class.getName(), "" + exception.getMessage());
                                }
                            });
                        }
                        return response;
                    }
                })
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request request = chain.request();
                        // With no token set, requests go out with no Authorization header.
                        if (RebuApiService.this.authToken == null) {
                            return chain.proceed(request);
                        }
                        // The token is read from the field when each request is sent, so a token
                        // set after this client was built still reaches every request. The header
                        // format is "token <value>".
                        Request newRequest = chain.request().newBuilder()
                                .header("Authorization", "token " + RebuApiService.this.authToken)
                                .method(request.method(), request.body())
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .addInterceptor(interceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    private RetrofitApi getRetrofitApi() {
        // The API is built on first use, with the base URL and client current at that moment.
        // Later calls reuse this instance.
        if (this.retrofitApi == null) {
            this.retrofitApi = buildRetrofit(this.moshi, this.httpClient);
        }
        return this.retrofitApi;
    }

    public <R> Single<R> rxExec(Context context, Call<R> request) {
        // Nothing is sent until subscription. Each subscription enqueues the same Call, and a
        // Retrofit Call can run only once, so the returned Single is meant to be subscribed once.
        return Single.create(new SingleOnSubscribe<R>() {
            @Override
            public void subscribe(SingleEmitter<R> emitter) throws Exception {
                MyCallback<R> callback = new MyCallback<R>(context) {
                    @Override
                    public void onResponse(Call<R> call, retrofit2.Response<R> response) {
                        super.onResponse(call, response);
                        // A non-2xx response becomes an error that carries only the HTTP status
                        // message. The error body is not read here.
                        if (response.isSuccessful()) {
                            emitter.onSuccess(response.body());
                        } else {
                            Log.e("ERROR CALL TO " + call.request().url(), "" + response.message());
                            emitter.onError(new Throwable("" + response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<R> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.e("ERROR CALL TO " + call.request().url(), "" + t.getMessage());
                        emitter.onError(t);
                    }
                };

                request.enqueue(callback);
            }
        });
    }

    private RetrofitApi buildRetrofit(Moshi moshi, OkHttpClient okHttpClient) {

        // A null baseUrl falls back to the api_base_url string resource.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl == null ? Application.getContext().getString(com.garmevex.roby.R.string.api_base_url) : this.baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                // Callbacks on the main thread, as Retrofit does by default on Android's VM only.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return this.retrofit.create(RetrofitApi.class);
    }

    public APIErrors parseError(retrofit2.Response<?> response) {
        // The whole error body is buffered and then read from a clone, so the source itself is not
        // consumed and stays readable afterwards.
        BufferedSource respSource = response.errorBody().source();
        try {
            // If buffering fails, whatever has been buffered so far is parsed.
            respSource.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        okio.Buffer rBuf = respSource.buffer();

        Charset UTF8 = Charset.forName("UTF-8");
        String resString = rBuf.clone().readString(UTF8);
        Gson gson = new Gson();
        APIErrors apiErrors = null;
        try {
            // Gson, not the JSON:API Moshi setup, parses the error. The result stays null when the
            // body is empty or cannot be parsed.
            apiErrors = gson.fromJson(resString, APIErrors.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("ERROR", resString);
        return apiErrors;
    }

    // EXPIRED TOKEN Handler HERE
    public void handleExpiredFirebaseToken(final RebuApiService.RefrehTokenFirebaseCallback refrehTokenFirebaseCallback) {
        Log.e("RefreshFirebaseToken", "Token has expired ! Ask for a new refreshed token ... ");
        try {
            // getIdToken(true) forces a fresh token instead of returning a cached one. With no
            // signed-in user, the dereference below throws and the catch reports it through
            // onFailRefreshToken.
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // Asking for a up to date auth token.
            currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    // This listener runs later, after the refresh completes, on the main thread by
                    // default.
                    if (task.isSuccessful()) {
                        String newToken = task.getResult().getToken();
                        Log.d("RefreshFirebaseToken", "Token Refreshed !");
                        refrehTokenFirebaseCallback.onSuccessRefreshToken(newToken);
                    } else {
                        Log.e("RefreshFirebaseToken", "Fail to refresh token." + task.getException().getMessage());
                        refrehTokenFirebaseCallback.onFailRefreshToken(task.getException());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("RefreshFirebaseToken", "Fail to refresh token." + ex.getMessage());
            refrehTokenFirebaseCallback.onFailRefreshToken(ex);
        }
    }


    /**
     * Private Firebase Callback
     */
    private interface RefrehTokenFirebaseCallback {

        /**
         * Callbacks for handleExpiredFirebaseToken; one of the two is called for each refresh
         * attempt.
         */
        void onSuccessRefreshToken(String newToken);

        void onFailRefreshToken(Exception reason);

    }
}
