/*
 * Holds the app's remote configuration, decoded from JSON into a tree of nested static classes
 * whose `@Json` annotations map JSON keys that differ from the Java field names. The tree covers
 * currency, version, pricing, registration, vehicle samples, and separate client and driver
 * blocks. Accessor methods on the root walk the tree with null checks and fall back to zero,
 * false, an empty array or a class default, and several of them scale a raw value by 1000. The
 * transient fields (last fetch and the registration-field `JSONObject`s) are skipped by decoding
 * and only get values through their setters, so field lookups return false until those setters
 * run. Feedback tags come from nested maps keyed by run type, then "cancel" or "rating", then a
 * status or "positive"/"negative".
 */
package com.garmevex.roby.service.api.model;

import android.location.Location;
import android.util.Log;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.ValidationCodeProvidersView;
import com.garmevex.roby.service.Services;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Config {

    /** In seconds, as the updateSettings intervals it stands for. */
    public static final int DEFAULT_FETCH_INTERVAL = 3600;
    /** In km, as the updateSettings radius. */
    public static final int DEFAULT_FETCH_RADIUS = 10;
    /**
     * Fallback for getConfigInterstitialWaitingTime when the matching ads block is absent; it is
     * returned as is, with no scaling.
     */
    public static final int DEFAULT_INTERSTITIAL_WAITING_INTERVAL = 10000;
    /**
     * Returned unscaled by getConfigUpdatePositionInterval, while configured values are multiplied
     * by 1000 there, so a configured 60 gives the same 60000.
     */
    public static final int DEFAULT_UPDATE_INTERVAL = 60000;

    public ConfigCurrency currency;
    public ConfigVersion version;
    public boolean enabled;
    public ConfigModule module;
    public ConfigClient client;
    public ConfigDriver driver;

    public boolean androidAskAppRating;
    public ConfigPricing pricing;

    /**
     * Compared with the hard-coded build code in needsAppUpdate.
     */
    public int minVersionCode;
    /**
     * Transient, so decoding leaves it null; only setLastFetch fills it.
     */
    public transient ConfigLastFetch lastFetch;
    /**
     * The JSON key "countryName" is read into this field.
     */
    @Json(name="countryName")
    public String countryCode;
    public ConfigInAppPurchases inAppPurchases;
    public ConfigRegistration registration;
    public RunNotification runNotification;
    public String[] tutorialDriver;
    public String[] tutorialClient;
    public ConfigRunRequests runRequests;

    private String apiBaseUrl;

    /**
     * Transient and filled only by the setters below; while it is null, the isClientFieldRequired
     * and isDriverField... lookups return false.
     */
    private transient JSONObject driverRegistrationFieldsDict;
    private transient JSONObject clientRegistrationFieldsDict;
    /**
     * Private; read through getAuthMode, which turns null into AuthModeBoth.
     */
    private AuthMode authMode;

    private transient JSONObject driverCancelfeedbacksTagsDict;
    private transient JSONObject clientCancelfeedbacksTagsDict;

    public static class ConfigCurrency {

        public double multiplier;
        public String code;
        public String symbol;
    }
    /**
     * The key is checked against "master" in isOutsideArea; the JSON "value" entry lands in
     * timestamp.
     */
    public static class ConfigVersion {

        public String key;
        @Json(name = "value")
        public String timestamp;
    }

    /**
     * getConfigUpdatePositionInterval uses this block only when both intervals are non-zero, and
     * it multiplies the chosen one by 1000.
     */
    public static class ConfigUpdatePosition {
        public int androidRefreshFastInterval;
        public int androidRefreshInterval;
    }

    /**
     * Multiplied by 1000 in getDriverTaxiRankCheckInterval, so 30 becomes 30000.
     */
    public static class ConfigTaxiRankCheck {
        public long androidRefreshInterval;
    }

    /**
     * Built fresh by setLastFetch; toString puts the timestamp and the location on separate lines.
     */
    public static class ConfigLastFetch {

        public Location location;
        public long timestamp;

        @Override
        public String toString() {
             return "timestamp : " + timestamp + "\n\nLocation : " + location;
        }
    }

    /**
     * The nesting mirrors the JSON path module.exports.client.runRequests.availableTypes.
     */
    public static class ConfigModule {

        public ConfigModuleExports exports;

        public static class ConfigModuleExports {

            public ConfigModuleExportsClient client;

            public static class ConfigModuleExportsClient {

                public ConfigModuleExportsClientRunRequests runRequests;

                public static class ConfigModuleExportsClientRunRequests {

                    public List<VehicleSample> availableTypes;
                }
            }
        }
    }

    public static class ConfigDistance {
        public String unit;
    }

    /**
     * Each constant keeps its JSON string, and toString returns it, so a value prints back as the
     * same text it was decoded from; equalsName compares that text case-sensitively.
     */
    public enum HelpMode {
        @Json(name = "unknown") HelpModeUnknown("unknown"),
        @Json(name = "liveChat") HelpModeLiveChat("liveChat"),
        @Json(name = "assistance") HelpModeAssistance("assistance"),
        @Json(name = "knowledgeBase") HelpModeKnowledgeBase("knowledgeBase"),
        @Json(name = "ticketing") HelpModeTicketing("ticketing"),
        @Json(name = "mail") HelpModeMail("mail");

        private final String helpMode;

        HelpMode(String helpMode) {
            this.helpMode = helpMode;
        }

        public boolean equalsName(String otherName){
            return helpMode.equals(otherName);
        }

        /**
         * Returns -1 for HelpModeUnknown, a value that is no drawable reference, so callers can
         * tell the no-icon case apart.
         */
        public int getIcon() {
            switch (this) {
                case HelpModeLiveChat:
                    return R.drawable.ic_ca_chat;
                case HelpModeAssistance:
                    return R.drawable.ic_ca_call;
                case HelpModeKnowledgeBase:
                    return R.drawable.ic_ca_aide;
                case HelpModeTicketing:
                    return R.drawable.ic_ca_ticket;
                case HelpModeMail:
                    return R.drawable.ic_ca_email;
                case HelpModeUnknown:
                default:
                    return -1;
            }
        }

        @Override
        public String toString() {
            return helpMode;
        }
    }

    /**
     * Like HelpMode, each constant carries its JSON string; equalsName is case-sensitive.
     */
    public enum RunNotification {
        @Json(name = "classic") RunNotificationClassic("classic"),
        @Json(name = "taxiService") RunNotificationTaxiService("taxiService"),
        @Json(name = "test") RunNotificationTest("test");

        private final String notification;

        RunNotification(String notification) {
            this.notification = notification;
        }

        public boolean equalsName(String otherName){
            return notification.equals(otherName);
        }

        public String toString() {
            return notification;
        }

        /**
         * The default label falls through with classic and test, so every constant except
         * RunNotificationTaxiService plays R.raw.test.
         */
        public int getSound()
        {
            switch (this) {
                case RunNotificationTaxiService:
                    return R.raw.taxi_service;
                default:
                case RunNotificationClassic:
                case RunNotificationTest :
                    return R.raw.test;
            }
        }
    }
    public static class ConfigInAppPurchases {

        public ConfigInAppPurchasesPro pro;

        public static class ConfigInAppPurchasesPro {

            public String productId;
        }
    }

    /**
     * The JSON key "package" is a Java keyword, so it is mapped onto packagePricing.
     */
    public static class ConfigPricing {

        public int nbFreeRuns;
        @Json(name="package")
        public  ConfigPricingPackage packagePricing;
        public ConfigPricingTips tips;

        public static class ConfigPricingPackage {

            public ConfigPricingPackageCategory[] categories;


            /**
             * Scans categories in order and returns the subcategories of the first entry whose
             * name matches through PackageFare's equalsName; returns null when no entry matches.
             * The categories array must be set.
             */
            public String[] getSubCategories(String category) {

                for (ConfigPricingPackageCategory cat : this.categories) {
                    if (cat.name.equalsName(category)) {
                        return cat.subcategories;
                    }
                }

                return null;

            }

            public static class ConfigPricingPackageCategory {

                public PackageFare.PackageFareCategory name;
                public String[] subcategories;
            }
        }

        public static class ConfigPricingTips {

            public ConfigPricingTipsMode mode;
            public ConfigPricingTipsAmounts amounts;

            public static class ConfigPricingTipsAmounts {

                public double low;
                public double medium;
                public double high;
            }
        }
    }

    /**
     * Unlike the other enums here, equalsName ignores case, so "CURRENCY" resolves to
     * ConfigPricingTipsModeCurrency.
     */
    public enum ConfigPricingTipsMode {
        @Json(name = "unknown") ConfigPricingTipsModeUnknown("unknown"),
        @Json(name = "currency") ConfigPricingTipsModeCurrency("currency"),
        @Json(name = "amountPercentage") ConfigPricingTipsModeAmountPercentage("amountPercentage");
        private final String type;

        ConfigPricingTipsMode(String type) {
            this.type = type;
        }
        /**
         * Falls back to ConfigPricingTipsModeUnknown when nothing matches; a null input also ends
         * there, because equalsIgnoreCase(null) is false.
         */
        public static ConfigPricingTipsMode getTipsModeFromString(String type)
        {
            for (ConfigPricingTipsMode supportMode : ConfigPricingTipsMode.values()) {
                if(supportMode.equalsName(type))
                {
                    return supportMode;
                }
            }

            return ConfigPricingTipsMode.ConfigPricingTipsModeUnknown;
        }

        public String getModeString() {
            return type;
        }
        public boolean equalsName(String otherName){
            return type.equalsIgnoreCase(otherName);
        }

        public String toString() {
            return type;
        }
    }

    /**
     * The base class reads the type from the JSON; each subclass below overrides getType with a
     * fixed type, whatever was decoded.
     */
    public static class VehicleSample {

        @Json(name = "defaultMaxSeats") public int maxSeats;
        @Json(name = "defaultMaxBags") public int maxBags;
        private Vehicle.VehicleType type;

        public Vehicle.VehicleType getType() {
            return type;
        }

        /**
         * Builds the key "dico.common.lists.vehicleTypes.<typeString>.label" and looks it up
         * through Services.dico(); it relies on getType returning non-null.
         */
        public String getLocalizedName() {
            return Services.dico().getString(String.format("dico.common.lists.vehicleTypes.%s.label", getType().getTypeString()));
        }
    }

    /**
     * Used for the "classic" slot of VehicleSamples, so the sample reports VehicleTypeClassic even
     * if the JSON has no type.
     */
    public static class VehicleSampleClassic extends VehicleSample {

        @Override public Vehicle.VehicleType getType() {
            return Vehicle.VehicleType.VehicleTypeClassic;
        }
    }

    public static class VehicleSampleBreak extends VehicleSample {

        @Override public Vehicle.VehicleType getType() {
            return Vehicle.VehicleType.VehicleTypeBreak;
        }
    }

    public static class VehicleSampleVan extends VehicleSample {

        @Override public Vehicle.VehicleType getType() {
            return Vehicle.VehicleType.VehicleTypeVan;
        }
    }

    public static class VehicleSamplePremium extends VehicleSample {

        @Override public Vehicle.VehicleType getType() {
            return Vehicle.VehicleType.VehicleTypePremium;
        }
    }

    public static class VehicleSampleSmallTaxi extends VehicleSample {

        @Override public Vehicle.VehicleType getType() {
            return Vehicle.VehicleType.VehicleTypeSmallTaxi;
        }
    }

    public static class VehicleSampleBigTaxi extends VehicleSample {

        @Override public Vehicle.VehicleType getType() {
            return Vehicle.VehicleType.VehicleTypeBigTaxi;
        }
    }

    /**
     * equalsName is case-sensitive; a missing mode is treated as AuthModeBoth by getAuthMode.
     */
    public enum AuthMode {
        @Json(name = "both") AuthModeBoth("both"),
        @Json(name = "driver") AuthModeDriver("driver"),
        @Json(name = "client") AuthModeClient("client");
        private final String mode;

        AuthMode(String mode) {
            this.mode = mode;
        }

        public boolean equalsName(String otherName){
            return mode.equals(otherName);
        }

        public String toString() {
            return mode;
        }
    }

    public static class ConfigRegistration {

        public int codeLength;

        public ValidationCodeProvidersView.ValidationCodeProvider[] availableChannels;
        public int nbChannelToDisplay;
    }

    /**
     * This top-level block, not the driver's, is what getVehicleSampleFromType reads.
     */
    public static class ConfigRunRequests {

        public int[] seatNumbers;
        public VehicleSamples vehicleTypes;
    }

    /**
     * Each slot is declared with a fixed-type subclass, so a decoded sample knows its vehicle type
     * from the slot it came from.
     */
    public static class VehicleSamples {

        @Json(name = "bigTaxi") public VehicleSampleBigTaxi bigTaxiVehicle;
        @Json(name = "smallTaxi") public VehicleSampleSmallTaxi smallTaxiVehicle;
        @Json(name = "premium") public VehicleSamplePremium premiumVehicle;
        @Json(name = "van") public VehicleSampleVan vanVehicle;
        @Json(name = "break") public VehicleSampleBreak breakVehicle;
        @Json(name = "classic") public VehicleSampleClassic classicVehicle;
    }

    /**
     * Driver-side counterpart of ConfigClient; the root accessors reach it through the driver
     * field and return defaults when it is null.
     */
    public static class ConfigDriver {

        public ConfigDriverSupport support;
        public ConfigDriverAds ads; // optional
        public ConfigTaxiRankCheck taxiRankCheck;
        public ConfigUpdatePosition updatePosition;
        public ConfigDriverFeatures features;
        public ConfigDriverRunRequests runRequests;
        /**
         * Supplies the driver values for getConfigFetchRefreshInterval, getConfigFetchMinInterval
         * and getConfigFetchRadius.
         */
        public ConfigDriverUpdateSettings updateSettings;
        public String[] carBrands;
        public ConfigDriverWaitingSlides waitingSlides;
        public ConfigDriverCommunityGroup[] communityGroups;

        public static class ConfigDriverSupport {

            public ConfigDriverSupportModules modules;

            public HelpMode[] list;

            public static class ConfigDriverSupportModules {

                public ConfigDriverSupportModulesAssistance assistance;
                public ConfigDriverSupportModulesMail mail;

                public static class ConfigDriverSupportModulesAssistance {

                    public String phoneNumber;
                }

                public static class ConfigDriverSupportModulesMail {

                    public String email;
                }
            }
        }

        public static class ConfigDriverAds {

            public long interstitialDisplayWaitingTime;
        }

        /**
         * availableVehicleTypes feeds getVehicleSamples; waitingForClientPaymentTimeout and
         * pickupValidationMinDistance are multiplied by 1000 by their accessors.
         */
        public static class ConfigDriverRunRequests {

            public ConfigDriverRunRequestsAroundMe aroundMe;
            public Vehicle.VehicleType[] availableVehicleTypes;
            public ConfigHistory history;
            public Vehicle.VehicleServiceType[] proposedCriterias;
            public String notificationDisplayFormat;
            public double notificationAvailabilityEndTimeWarning;
            public double waitingForClientPaymentTimeout;
            public Map<String,String> notificationDisplayFormatsAndroid;
            public double pickupValidationMinDistance;
            /**
             * Three levels: run type, then "cancel" or "rating", then a status type or
             * "positive"/"negative", ending in the tag list read by getFeedbackTags.
             */
            public Map<String,Map<String,Map<String,String[]>>> feedbackTags;
        }

        public static class ConfigDriverRunRequestsAroundMe {

            public int minRefreshInterval;
        }

        public static class ConfigDriverWaitingSlides {
            public long minTimeIntervalBetweenEachDisplay;
            public boolean randomDisplay;
            public String[] list;
            public int nbSlideToDisplay;
            public long autoSlideTimeout;
            public long timeToDisplay;
        }
        public static class ConfigDriverUpdateSettings {
            public int refreshInterval;
            public int minUpdateInterval;
            public double radius;
        }
        /**
         * getCommunityGroupLink matches entries on the region's country name and the vehicle type
         * string, both ignoring case.
         */
        public static class ConfigDriverCommunityGroup {
            public Place.Region region;
            public Vehicle.VehicleType vehicleType;
            public String link;
        }
    }

    /**
     * Missing flags keep the Java default false, and the hasDriverFeature... accessors also return
     * false when this block is null.
     */
    public static class ConfigDriverFeatures {
        public boolean accountEdition;
        public boolean waitingSlides;
        public boolean payment;
        public boolean pricing;
        public boolean taxiRanks;
        public boolean runRequestCancelationSecondConfirmPopup;
        public boolean runRequestEstimateOnNotification;
        public boolean ads;
        public boolean runRequestAmountEdition;
        public boolean canCancelRunRequest;
    }

    public static class ConfigClient {

        public ConfigClientSupport support;
        public ConfigClientAds ads; // optional
        public ConfigUpdatePosition updatePosition;
        public ConfigClientFeatures features;
        public ConfigClientPro pro;
        public ConfigClientRunRequests runRequests;
        /**
         * Multiplied by 1000 in getClientPositionAdjustmentRadius; the precision field below is
         * scaled the same way.
         */
        public double positionAdjustementRadius;
        public int autocompleteRadius;
        public double positionAdjustementPrecision;
        public ConfigClientWaitingSlides waitingSlides;
        public ConfigClientUpdateSettings updateSettings;

        public static class ConfigClientSupport {

            public ConfigClientSupportModules modules;

            public HelpMode[] list;

            public static class ConfigClientSupportModules {

                public ConfigClientSupportModulesAssistance assistance;
                public ConfigClientSupportModulesMail mail;

                public static class ConfigClientSupportModulesAssistance {

                    public String phoneNumber;
                }

                public static class ConfigClientSupportModulesMail {

                    public String email;
                }
            }
        }

        public static class ConfigClientAds {

            public long interstitialDisplayWaitingTime;
        }

        public static class ConfigClientPro {

            public String contactPhoneNumber;
            public int maxSimultaneousRunRequests;
        }

        public static class ConfigClientRunRequests {

            /**
             * Returned unscaled by getClientRunRequestsNotifyingTimeout, unlike the driver's
             * payment timeout.
             */
            public long notifyingTimeout;
            public Vehicle.VehicleType[] availableTypes;
            public ConfigHistory history;
            public Vehicle.VehicleServiceType[] desiredCriterias;
            public ConfigClientRunRequestsRatingFeedbackTags ratingFeedbackTags;
            public Map<String,Map<String,Map<String,String[]>>> feedbackTags;
        }

        public static class ConfigClientRunRequestsRatingFeedbackTags {
            public String[] positive;
            public String[] negative;
        }

        public static class ConfigClientRunRequestsCancelFeedbackTags {
            public String[] clientCancelledBeforeScheduled;
            public String[] clientCancelledAfterScheduled;
        }

        public static class ConfigClientWaitingSlides {
            public boolean randomDisplay;
            public String[] list;
            public int nbSlideToDisplay;
            public long autoSlideTimeout;
        }
        public static class ConfigClientUpdateSettings {
            public double radius;
            public int minUpdateInterval;
            public int refreshInterval;
        }
    }

    public static class ConfigClientFeatures {
        public boolean waitingSlides;
        public boolean proServices;
        public boolean payment;
        public boolean packagesDisplay;
        public boolean runRequestCancelationSecondConfirmPopup;
        public boolean ads;
        public boolean favoriteAddresses;
    }

    /**
     * The fields are package-private; they are read only through getHistoryMaxRate and
     * getHistoryMaxFeedback.
     */
    public static class ConfigHistory {
        int nbMaxRate;
        int nbMaxFeedback;
    }


    /**
     * Walks the client or driver chain inside a try, so a null at any level is caught, logged and
     * turned into 0; the "" prefix makes the log text "null" when the exception has no message.
     */
    public int getHistoryMaxRate(boolean isClient)
    {
        int result = 0;

        try {
            result = isClient ? client.runRequests.history.nbMaxRate : driver.runRequests.history.nbMaxRate;

        }
        catch (Exception e)
        {
            Log.e(getClass().getName(), "" + e.getMessage());
        }
        return result;
    }

    /**
     * Same null-tolerant walk as getHistoryMaxRate, but it reads nbMaxFeedback.
     */
    public int getHistoryMaxFeedback(boolean isClient)
    {
        int result = 0;

        try {
            result = isClient ? client.runRequests.history.nbMaxFeedback : driver.runRequests.history.nbMaxFeedback;

        }
        catch (Exception e)
        {
            Log.e(getClass().getName(), "" + e.getMessage());
        }
        return result;
    }

    /**
     * Returns 0 when the driver or taxiRankCheck block is absent; otherwise it scales the value by
     * 1000.
     */
    public long getDriverTaxiRankCheckInterval()
    {
        return this.driver != null && this.driver.taxiRankCheck != null ? (this.driver.taxiRankCheck.androidRefreshInterval * 1000) : 0;
    }

    /**
     * 0 when there is no client or pro block.
     */
    public int getClientProMaxSimultaneousRequests()
    {
        return this.client != null && this.client.pro != null ? this.client.pro.maxSimultaneousRunRequests : 0;
    }

    /**
     * The double is scaled and then cast to long, which drops the fraction: 1.5 gives 1500, and
     * 0.0004 gives 0.
     */
    public long getDriverWaitingForClientPaymentTimeout()
    {
        return this.driver != null && this.driver.runRequests != null ? (long)(this.driver.runRequests.waitingForClientPaymentTimeout * 1000) : 0;
    }

    /**
     * Passed through without scaling; 0 when the block is absent.
     */
    public long getClientRunRequestsNotifyingTimeout()
    {
        return this.client != null && this.client.runRequests != null ? this.client.runRequests.notifyingTimeout : 0;
    }

    /**
     * Stays a double after scaling, so 0.05 gives 50.0.
     */
    public double getDriverPickupValidationMinDistance()
    {
        return this.driver != null && this.driver.runRequests != null ? (this.driver.runRequests.pickupValidationMinDistance * 1000) : 0;
    }

    /**
     * Only the client block is checked; a field missing from the JSON decodes as 0, so the result
     * is 0.
     */
    public double getClientPositionAdjustmentRadius()
    {
        return this.client != null ? (this.client.positionAdjustementRadius * 1000) : 0;
    }

    public double getClientPositionAdjustmentPrecision()
    {
        return this.client != null ? (this.client.positionAdjustementPrecision * 1000) : 0;
    }

    /**
     * Returns a new empty array instead of null, so callers can loop without a null check; the
     * same holds for getClientDesiredCriterias.
     */
    public Vehicle.VehicleServiceType[] getDriverProposedCriterias()
    {
        return this.driver != null && this.driver.runRequests != null && this.driver.runRequests.proposedCriterias != null ? this.driver.runRequests.proposedCriterias : new Vehicle.VehicleServiceType[0];
    }

    public Vehicle.VehicleServiceType[] getClientDesiredCriterias()
    {
        return this.client != null && this.client.runRequests != null && this.client.runRequests.desiredCriterias != null ? this.client.runRequests.desiredCriterias : new Vehicle.VehicleServiceType[0];
    }

    /**
     * The feature flags below all follow one pattern: false unless both the side block and its
     * features block exist and the flag is true.
     */
    public boolean hasDriverFeaturePayment() {
        return this.driver != null && this.driver.features != null && this.driver.features.payment;
    }
    public boolean hasDriverFeatureAds() {
        return this.driver != null && this.driver.features != null && this.driver.features.ads;
    }
    public boolean hasDriverFeatureRunRequestCancelationSecondConfirmPopup() {
        return this.driver != null && this.driver.features != null && this.driver.features.runRequestCancelationSecondConfirmPopup;
    }

    public boolean hasDriverFeaturePricing() {
        return this.driver != null && this.driver.features != null && this.driver.features.pricing;
    }

    public boolean hasDriverFeatureRunRequestEstimateOnNotification() {
        return this.driver != null && this.driver.features != null && this.driver.features.runRequestEstimateOnNotification;
    }

    public boolean hasDriverFeatureCanCancelRunRequest() {
        return this.driver != null && this.driver.features != null && this.driver.features.canCancelRunRequest;
    }

    /**
     * True only when the flag is on, a user is given, and the user's driver status is not
     * DriverStatusValidated; a null status counts as not validated and gives true.
     */
    public boolean hasDriverFeatureAccountEdition(User user) {

        if (this.driver == null ||
                this.driver.features == null ||
                this.driver.features.accountEdition == false ||
                user == null) {
            return false;
        }

        User.DriverStatus status = user.driverStatus;

        return (status != User.DriverStatus.DriverStatusValidated);
    }

    public boolean hasDriverFeatureRunRequestAmountEdition() {
        return this.driver != null && this.driver.features != null && this.driver.features.runRequestAmountEdition;
    }
    public boolean hasDriverFeatureTaxiRanks() {
        return this.driver != null && this.driver.features != null && this.driver.features.taxiRanks;
    }
    public boolean hasClientFeatureRunRequestCancelationSecondConfirmPopup() {
        return this.client != null && this.client.features != null && this.client.features.runRequestCancelationSecondConfirmPopup;
    }

    public boolean hasClientFeatureProServices() {
        return this.client != null && this.client.features != null && this.client.features.proServices;
    }

    public boolean hasClientFeatureAds() {
        return this.client != null && this.client.features != null && this.client.features.ads;
    }

    public boolean hasClientFeatureFavoriteAddresses() {
        return this.client != null && this.client.features != null && this.client.features.favoriteAddresses;
    }

    public boolean hasClientFeaturePackagesDisplay() {
        return this.client != null && this.client.features != null && this.client.features.packagesDisplay;
    }

    public boolean hasClientFeaturePayment() { return this.client != null && this.client.features != null && this.client.features.payment; }



    /**
     * Substitutes AuthModeBoth for a null mode, so callers never see null.
     */
    public AuthMode getAuthMode() {
        return  this.authMode == null ? AuthMode.AuthModeBoth : this.authMode;
    }


    public void setAuthMode(AuthMode authMode) {
        this.authMode = authMode;
    }

    /**
     * Copies the array into a new ArrayList, so changing the list leaves the config untouched;
     * empty when any level is missing.
     */
    public ArrayList<Vehicle.VehicleType> getVehicleSamples() {

        return this.driver != null && this.driver.runRequests != null && this.driver.runRequests.availableVehicleTypes != null ? new ArrayList<Vehicle.VehicleType>(Arrays.asList(this.driver.runRequests.availableVehicleTypes)) : new ArrayList<Vehicle.VehicleType>();
    }

    /**
     * The index refers to the driver's availableVehicleTypes order; an out-of-range index throws
     * from ArrayList.get. The sample then comes from the top-level runRequests block.
     */
    public VehicleSample getVehicleSample(int index) {

        ArrayList<Vehicle.VehicleType> types = getVehicleSamples();
        return getVehicleSampleFromType(types.get(index));
    }

    /**
     * Returns null when the top-level block is missing, when the matching slot was absent from the
     * JSON, or for a type with no case here; a null type throws when the switch runs.
     */
    public VehicleSample getVehicleSampleFromType(Vehicle.VehicleType type) {
        VehicleSample vehicleSample = null;
        if (runRequests == null || runRequests.vehicleTypes == null) {
            return null;
        }
        switch(type) {
            case VehicleTypeBigTaxi :
                vehicleSample = runRequests.vehicleTypes.bigTaxiVehicle;
                break;
            case VehicleTypeSmallTaxi :
                vehicleSample = runRequests.vehicleTypes.smallTaxiVehicle;
                break;
            case VehicleTypePremium :
                vehicleSample = runRequests.vehicleTypes.premiumVehicle;
                break;
            case VehicleTypeVan :
                vehicleSample = runRequests.vehicleTypes.vanVehicle;
                break;
            case VehicleTypeBreak :
                vehicleSample = runRequests.vehicleTypes.breakVehicle;
                break;
            case VehicleTypeClassic :
                vehicleSample = runRequests.vehicleTypes.classicVehicle;
                break;
        }

        return vehicleSample;
    }

    /**
     * True when the version key equals "master" ignoring case, or when enabled is false.
     */
    public boolean isOutsideArea() {
        return (this.version != null && this.version.key.equalsIgnoreCase("master")) || !this.enabled;
    }

    /**
     * A block is used only when both the fast and the normal interval are non-zero. Otherwise this
     * returns DEFAULT_UPDATE_INTERVAL. A null authMode also gets it.
     */
    public long getConfigUpdatePositionInterval(AuthMode authMode, boolean fastInterval) {
        ConfigUpdatePosition updatePosition = null;
        // A null mode skips the lookup and falls through to the default.
        if (authMode != null) {
            switch (authMode) {
                case AuthModeDriver: {
                    updatePosition = (this.driver != null ? this.driver.updatePosition : null);
                    break;
                }

                case AuthModeClient: {

                    updatePosition = (this.client != null ? this.client.updatePosition : null);
                    break;
                }

                // The both-sides mode uses the client block.
                case AuthModeBoth:
                default: {

                    updatePosition = (this.client != null ? this.client.updatePosition : null);
                    break;
                }
            }

            if (updatePosition != null && updatePosition.androidRefreshInterval != 0 && updatePosition.androidRefreshFastInterval != 0) {
                // The raw value is multiplied by 1000: a fast interval of 5 returns 5000.
                return (fastInterval ? updatePosition.androidRefreshFastInterval : updatePosition.androidRefreshInterval) * 1000;
            }
        }


        return DEFAULT_UPDATE_INTERVAL;
    }

    /**
     * For cancel tags, the innermost key is the request's status type.
     */
    public String[] getCancelFeedbackTags(boolean isClient, RunRequest request) {
        return getFeedbackTags(isClient,request,true,false);
    }

    public String[] getRatingFeedbackTags(boolean isClient, RunRequest request, boolean isPositive) {

        return getFeedbackTags(isClient,request,false,isPositive);

    }
    /**
     * Any missing outer level throws inside the try and gives an empty array, but a missing
     * innermost key makes Map.get return null, so the result can be null.
     */
    private String[] getFeedbackTags(boolean isClient, RunRequest request, boolean isCancelTags, boolean isPositiveRate)
    {
        try {
            Map<String,Map<String,Map<String,String[]>>> feedbackTags = isClient ? this.client.runRequests.feedbackTags : this.driver.runRequests.feedbackTags;

            Map<String,Map<String,String[]>> runTypeTags = feedbackTags.get(request.getRunType());
            Map<String,String[]> cancelOrGradeTags = runTypeTags.get(isCancelTags ?  "cancel" : "rating");
            return cancelOrGradeTags.get(isCancelTags ? request.status.type : (isPositiveRate ? "positive" : "negative"));
        }
        catch(Exception e)
        {
            Log.e(getClass().getName(), "" + e.getMessage());
            return new String[0];
        }
    }


    /**
     * Both dicts are transient, so these setters must run after decoding for the field lookups to
     * see data.
     */
    public void setDriverRegistrationFieldsDict(JSONObject driverRegistrationFieldsDict) {
        this.driverRegistrationFieldsDict = driverRegistrationFieldsDict;
    }

    public void setClientRegistrationFieldsDict(JSONObject clientRegistrationFieldsDict) {
        this.clientRegistrationFieldsDict = clientRegistrationFieldsDict;
    }

    /**
     * With a dict such as {"phone":{"required":true}}, "phone" gives true; a missing field or key
     * throws a JSONException, which is logged and gives false.
     */
    public boolean isClientFieldRequired(String fieldName) {

        boolean result = false;

        JSONObject dict = this.clientRegistrationFieldsDict;

        if (dict != null) {
            try {

                JSONObject field = dict.getJSONObject(fieldName);
                result = field.getBoolean("required");

            } catch (Exception e) {
                Log.e("IS FIELD REQUIRED", e.getMessage());
            }
        }

        return result;
    }

    /**
     * Same lookup as isClientFieldRequired, but against the driver dict.
     */
    public boolean isDriverFieldRequired(String fieldName) {

        boolean required = false;


        JSONObject dict = this.driverRegistrationFieldsDict;

        if (dict != null) {
            try {

                JSONObject field = dict.getJSONObject(fieldName);
                required = field.getBoolean("required");

            } catch (Exception e) {
                Log.e("IS FIELD REQUIRED", e.getMessage());
            }
        }

        return required;
    }

    /**
     * Reads the "hidden" key instead of "required"; the fallback is again false.
     */
    public boolean isDriverFieldHidden(String fieldName) {

        boolean hide = false;


        JSONObject dict = this.driverRegistrationFieldsDict;

        if (dict != null) {
            try {

                JSONObject field = dict.getJSONObject(fieldName);
                hide = field.getBoolean("hidden");

            } catch (Exception e) {
                Log.e("IS FIELD HIDDEN", e.getMessage());
            }
        }

        return hide;
    }

    /**
     * A minVersionCode of 203 gives true; 202 or lower gives false.
     */
    public boolean needsAppUpdate() {
        // 202 is the version code of this build
        return 202 < this.minVersionCode;
    }

    /**
     * Returns the first matching link, or null when the driver block or the groups are absent or
     * nothing matches.
     */
    public String getCommunityGroupLink(Place.Region region, Vehicle.VehicleType type) {

        if (this.driver == null || this.driver.communityGroups == null) {
            return null;
        }
        for (ConfigDriver.ConfigDriverCommunityGroup communityGroup : this.driver.communityGroups) {
            if (communityGroup.region.countryName.equalsIgnoreCase(region.countryName) && communityGroup.vehicleType.getTypeString().equalsIgnoreCase(type.getTypeString())) {
                return communityGroup.link;
            }
        }

        return null;
    }

    /**
     * Replaces the previous record with a new object on each call.
     */
    public void setLastFetch(long now, Location location) {

        this.lastFetch = new ConfigLastFetch();
        this.lastFetch.location = location;
        this.lastFetch.timestamp = now;
    }

    /**
     * 3600 applies only when the side's updateSettings block is absent; a present block without
     * refreshInterval decodes it as 0, and 0 is returned. No scaling is applied.
     */
    public long getConfigFetchRefreshInterval(boolean forClient) {
        int interval = DEFAULT_FETCH_INTERVAL;

        if (forClient && this.client != null && this.client.updateSettings != null) {
            interval = this.client.updateSettings.refreshInterval;
        }
        else if (!forClient && this.driver != null && this.driver.updateSettings != null) {
            interval = this.driver.updateSettings.refreshInterval;
        }

        return interval;
    }

    /**
     * The two ifs cannot both apply, because forClient picks exactly one side.
     */
    public long getConfigInterstitialWaitingTime(boolean forClient) {
        long interval = DEFAULT_INTERSTITIAL_WAITING_INTERVAL;

        if (forClient && this.client != null && this.client.ads != null) {
            interval = this.client.ads.interstitialDisplayWaitingTime;
        }
        if (!forClient && this.driver != null && this.driver.ads != null) {
            interval = this.driver.ads.interstitialDisplayWaitingTime;
        }

        return interval;
    }

    /**
     * Shares DEFAULT_FETCH_INTERVAL as its fallback and returns minUpdateInterval unscaled.
     */
    public long getConfigFetchMinInterval(boolean forClient) {
        int interval = DEFAULT_FETCH_INTERVAL;

        if (forClient && this.client != null && this.client.updateSettings != null) {
            interval = this.client.updateSettings.minUpdateInterval;
        }
        else if (!forClient && this.driver != null && this.driver.updateSettings != null) {
            interval = this.driver.updateSettings.minUpdateInterval;
        }

        return interval;
    }

    /**
     * Falls back to DEFAULT_FETCH_RADIUS, 10, only when the updateSettings block is absent.
     */
    public double getConfigFetchRadius(boolean forClient) {
        double radius = DEFAULT_FETCH_RADIUS;

        if (forClient && this.client != null && this.client.updateSettings != null) {
            radius = this.client.updateSettings.radius;
        }
        else if (!forClient && this.driver != null && this.driver.updateSettings != null) {
            radius = this.driver.updateSettings.radius;
        }

        return radius;
    }

}
