/*
 * Declares the backend's HTTP endpoints, and Retrofit generates the implementation. Each
 * annotation gives the verb and a path relative to the base URL; @Path values fill the braces and
 * @Query values go into the query string. Request bodies and most responses are JSON:API Documents
 * wrapping one resource type, so a converter that handles Document must be installed. Methods
 * return a Call that does nothing until it is executed or enqueued; runRequestCreateObservable
 * returns an RxJava Observable instead. Call<Void> marks endpoints whose response body is not
 * converted.
 */
package com.garmevex.roby.service.api;

import com.garmevex.roby.service.api.model.DriverGeoPoint;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.PackageFare;
import com.garmevex.roby.service.api.model.RobyNotification;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.StripeCard;
import com.garmevex.roby.service.api.model.StripePlan;
import com.garmevex.roby.service.api.model.StripeSubscription;
import com.garmevex.roby.service.api.model.TaxiRank;
import com.garmevex.roby.service.api.model.User;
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

import io.reactivex.Observable;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitApi {

    // Auth Actions
    @POST("auth/login")
    Call<Document<LoginAction>> loginAction(@Body Document<LoginAction> body);

    /**
     * Logout, like the other auth actions, sends a document of its action type and reads back the
     * same type.
     */
    @POST("auth/logout")
    Call<Document<LogoutAction>> logoutAction(@Body Document<LogoutAction> body);

    @POST("auth/phone-validation/request")
    Call<Document<PhoneValidationRequestAction>> phoneValidationRequestAction(@Body Document<PhoneValidationRequestAction> body);

    @POST("auth/phone-validation/check")
    Call<Document<PhoneValidationCheckAction>> phoneValidationCheckAction(@Body Document<PhoneValidationCheckAction> body);

    @POST("auth/check-login")
    Call<Document<CheckLoginAction>> checkLoginAction(@Body Document<CheckLoginAction> body);

    // Application Actions
    @POST("application/init")
    Call<Document<ApplicationInitAction>> applicationInitAction(@Body Document<ApplicationInitAction> body);

    /**
     * A GET with no parameters; the link comes back as an ApplicationSponsoringLinkAction
     * document.
     */
    @GET("application/sponsoring-link")
    Call<Document<ApplicationSponsoringLinkAction>> applicationSponsoringLinkAction();

    // User requests
    @GET("users/{id}")
    Call<Document<User>> userGetOne(@Path("id") String id);

    /**
     * The trailing slash is part of the path, so the request goes to users/ rather than users.
     */
    @POST("users/")
    Call<Document<User>> userCreate(@Body Document<User> model);

    /**
     * With Void the response body is discarded, and success or failure is read from the HTTP
     * status alone.
     */
    @DELETE("users/{id}")
    Call<Void> userDelete(@Path("id") String id);

    @PATCH("users/{id}")
    Call<Document<User>> userUpdate(@Path("id") String id, @Body Document<User> model);

    /**
     * Here me is a literal segment, not a filled {id}, so the call takes no arguments and sends no
     * body.
     */
    @POST("users/me/validate-email")
    Call<Void> userResendEmailValidation();

    /**
     * Driver and client positions use separate routes but share the RtPositionAction type for both
     * body and reply.
     */
    @PATCH("users/{id}/driver-position")
    Call<Document<RtPositionAction>> userUpdatePositionDriver(@Path("id") String id, @Body Document<RtPositionAction> body);

    @PATCH("users/{id}/client-position")
    Call<Document<RtPositionAction>> userUpdatePositionClient(@Path("id") String id, @Body Document<RtPositionAction> body);

    /**
     * This is the same PATCH users/{id} route as userUpdate. Only the resource type serialised in
     * the body and decoded from the reply differs, here User.DriverAvailability.
     */
    @PATCH("users/{id}")
    Call<Document<User.DriverAvailability>> updateDriverAvailability(@Path("id") String id, @Body Document<User.DriverAvailability> body);

    /**
     * Again the users/{id} route, this time with User.DriverPricing as both body and reply type.
     */
    @PATCH("users/{id}")
    Call<Document<User.DriverPricing>> updateDriverPricing(@Path("id") String id, @Body Document<User.DriverPricing> body);

    /**
     * Switching roles is a POST with no body; the two transfer routes differ only in their last
     * segment.
     */
    @POST("users/{id}/transfer-to-driver")
    Call<Void> transferToDriver(@Path("id") String id);

    @POST("users/{id}/transfer-to-client")
    Call<Void> transferToClient(@Path("id") String id);

    /**
     * page and size are primitive ints, so page[number] and page[size] are always sent.
     */
    @GET("users/{id}/notifications")
    Call<Document<RobyNotification>> userNotifications(@Path("id") String id, @Query("page[number]") int page, @Query("page[size]") int size);

    /**
     * Marking notifications read returns nothing beyond the status.
     */
    @POST("users/{id}/update-notification-status")
    Call<Void> readNotification(@Path("id") String id, @Body Document<UpdateNotificationAction> body);

    @POST("users/{id}/sponsorship")
    Call<Void> sponsoring(@Path("id") String id, @Body Document<SponsoringAction> body);

    /**
     * A POST with an AroundMeAction body whose reply decodes as DriverGeoPoint, so the request and
     * reply types differ.
     */
    @POST("users/{id}/around-me")
    Call<Document<DriverGeoPoint>> driversAroundMe(@Path("id") String id, @Body Document<AroundMeAction> body);

    /**
     * Check-in and check send the same TaxiRankCheckInAction body and both return a TaxiRank
     * document, while check-out takes only the id.
     */
    @POST("users/{id}/taxi-rank/check-in")
    Call<Document<TaxiRank>> taxiRankCheckIn(@Path("id") String id, @Body Document<TaxiRankCheckInAction> body);

    @POST("users/{id}/taxi-rank/check-out")
    Call<Void> taxiRankCheckOut(@Path("id") String id);

    @POST("users/{id}/taxi-rank/check")
    Call<Document<TaxiRank>> taxiRankCheck(@Path("id") String id, @Body Document<TaxiRankCheckInAction> body);

    // Installation requests
    @PATCH("installations/{id}")
    Call<Document<Installation>> installationUpdate(@Path("id") String id, @Body Document<UpdateInstallationAction> model);

    // Card requests
    @GET("stripe/cards")
    Call<Document<StripeCard>> stripeCardGetAll();

    /**
     * Card routes follow one pattern: the collection path for listing and creating, and {id} for
     * reading, patching and deleting.
     */
    @POST("stripe/cards")
    Call<Document<StripeCard>> stripeCardCreate(@Body Document<StripeCard> model);

    @GET("stripe/cards/{id}")
    Call<Document<StripeCard>> stripeCardGetOne(@Path("id") String id);

    @PATCH("stripe/cards/{id}")
    Call<Document<StripeCard>> stripeCardUpdate(@Path("id") String id, @Body Document<StripeCard> model);

    @DELETE("stripe/cards/{id}")
    Call<Void> stripeCardDelete(@Path("id") String id);

    // Plan requests
    @GET("stripe/plans")
    Call<Document<StripePlan>> stripePlanGetAll();

    // Subscription requests
    @GET("stripe/subscriptions")
    Call<Document<StripeSubscription>> stripeSubscriptionGetAll();

    /**
     * Subscriptions use the same collection and {id} routes as cards, with StripeSubscription
     * documents.
     */
    @POST("stripe/subscriptions")
    Call<Document<StripeSubscription>> stripeSubscriptionCreate(@Body Document<StripeSubscription> model);

    @GET("stripe/subscriptions/{id}")
    Call<Document<StripeSubscription>> stripeSubscriptionGetOne(@Path("id") String id);

    @PATCH("stripe/subscriptions/{id}")
    Call<Document<StripeSubscription>> stripeSubscriptionUpdate(@Path("id") String id, @Body Document<StripeSubscription> model);

    @DELETE("stripe/subscriptions/{id}")
    Call<Void> stripeSubscriptionDelete(@Path("id") String id);

    // Run requests
    @POST("run-requests/estimate")
    Call<Document<RunRequest>> runRequestEstimate(@Body Document<RunRequest> body);

    /**
     * The type argument fills a path segment, and Retrofit percent-encodes it by default.
     */
    @POST("run-requests/{type}")
    Call<Document<RunRequest>> runRequestCreate(@Path("type") String type, @Body Document<RunRequest> body);

    /**
     * This is the same request as runRequestCreate, returned as an RxJava Observable. Retrofit can
     * build this method only if an RxJava call adapter factory is registered.
     */
    @POST("run-requests/{type}")
    Observable<Document<RunRequest>> runRequestCreateObservable(@Path("type") String type, @Body Document<RunRequest> body);

    /**
     * This payment step uses POST, while the payment, rate, cancel, pickup, dropoff and feedback
     * steps below use PATCH under the same {id} prefix.
     */
    @POST("run-requests/{id}/driver-check-payment")
    Call<Document<RunRequest>> runRequestDriverCheckPayment(@Path("id") String id, @Body Document<RunRequest> body);

    /**
     * Starting and validating payment both send a full RunRequest document and read one back.
     */
    @PATCH("run-requests/{id}/driver-start-payment")
    Call<Document<RunRequest>> runRequestDriverStartPayement(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/driver-validate-payment")
    Call<Document<RunRequest>> runRequestDriverValidatePayment(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/client-validate-payment")
    Call<Document<RunRequest>> runRequestClientValidatePayment(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/client-rate")
    Call<Document<RunRequest>> runRequestClientRate(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/driver-cancel")
    Call<Document<RunRequest>> runRequestDriverCancel(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/client-cancel")
    Call<Document<RunRequest>> runRequestClientCancel(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/driver-rate")
    Call<Document<RunRequest>> runRequestDriverRate(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/driver-refuse")
    Call<Document<RunRequest>> runRequestDriverRefuse(@Path("id") String id, @Body Document<RunRequest> body);

    /**
     * Accepting sends a DriverAcceptAction body but decodes the reply as a RunRequest.
     */
    @PATCH("run-requests/{id}/driver-accept")
    Call<Document<RunRequest>> runRequestDriverAccept(@Path("id") String id, @Body Document<DriverAcceptAction> body);

    @PATCH("run-requests/{id}/driver-pickup")
    Call<Document<RunRequest>> runRequestDriverPickup(@Path("id") String id, @Body Document<RunRequest> body);

    @PATCH("run-requests/{id}/driver-dropoff")
    Call<Document<RunRequest>> runRequestDriverDropoff(@Path("id") String id, @Body Document<RunRequest> body);

    /**
     * The feedback routes send and return FeedbackAction documents, not RunRequest.
     */
    @PATCH("run-requests/{id}/driver-feedback")
    Call<Document<FeedbackAction>> driverFeedbackAction(@Path("id") String id, @Body Document<FeedbackAction> feedback);

    @PATCH("run-requests/{id}/client-feedback")
    Call<Document<FeedbackAction>> clientFeedbackAction(@Path("id") String id, @Body Document<FeedbackAction> feedback);

    /**
     * The same run request is read through separate client and driver routes, chosen by the final
     * segment.
     */
    @GET("run-requests/{id}/client")
    Call<Document<RunRequest>> runRequestClientGetOne(@Path("id") String id);

    @GET("run-requests/{id}/driver")
    Call<Document<RunRequest>> runRequestDriverGetOne(@Path("id") String id);

    /**
     * filter is sent as one raw query string. Page number and size are primitives, so both are
     * always included.
     */
    @GET("run-requests/client")
    Call<Document<RunRequest>> runRequestsClient(@Query("filter") String filter, @Query("page[number]") int page, @Query("page[size]") int size);

    @GET("run-requests/driver")
    Call<Document<RunRequest>> runRequestsDriver(@Query("filter") String filter, @Query("page[number]") int page, @Query("page[size]") int size);

    /**
     * Fare lookup is a POST to application/packages with a GetFaresAction body, returning
     * PackageFare documents.
     */
    @POST("application/packages")
    Call<Document<PackageFare>> getFares(@Body Document<GetFaresAction> body);
}
