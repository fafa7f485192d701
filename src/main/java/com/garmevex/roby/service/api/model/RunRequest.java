/*
 * Models a taxi-style run request exchanged as a JSON:API resource: pickup and drop places, status
 * and its history, requested service criteria, price estimates, both participants' profile data,
 * ratings and payment. Helpers sort a run into kinds (delivery, CPAM, PMR, pro, instant), test its
 * status (cancelled, contactable, ratable) and build display strings for distance, time, prices
 * and tips. Equality uses the server id, or a random per-instance UUID while the id is absent.
 * Several helpers read app-wide services through Services (config, dictionary, session), so those
 * must be ready before the helpers run. Payment can also be filled from a raw HashMap via
 * updateWithMap, which merges key by key.
 */
package com.garmevex.roby.service.api.model;

import android.text.Html;
import android.text.Spanned;

import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.tools.date.DateFormat;
import com.squareup.moshi.Json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;
import moe.banana.jsonapi2.ResourceIdentifier;

/**
 * Registered under the JSON:API type "RunRequest"; the id that equals falls back from comes from
 * the Resource base class.
 */
@JsonApi(type = "RunRequest")

public class RunRequest extends Resource {
    public Test test;

    public boolean delayed;
    public boolean isClientPro;
    public Date desiredPickupDate;
    public Date createdAt;
    /**
     * Transient, so Moshi neither writes nor reads it; it is set in the constructor and only used
     * by equals when no server id exists yet.
     */
    public transient UUID internalUUID;

    public String country;
    public String polyline;
    public String staticMapUrl;
    public String shortId;
    public String vehicleType;
    public String convertCurrency;

    public Place from;
    public Place to;

    // Relationships
    public UserRelationship driver;
    public UserRelationship client;

    public ClientUserData clientData;
    public DriverUserData driverData;

    public enum RunType {
        @Json(name = "unknown") RUN_TYPE_UNKNOWN("unknown"),
        @Json(name = "delivery") RUN_TYPE_DELIVERY("delivery"),
        @Json(name = "ride") RUN_TYPE_RIDE("ride")
        ;
        private final String type;

        RunType(String type){
            this.type = type;
        }

        /**
         * Case-sensitive exact match on the wire string, e.g. "ride" gives RUN_TYPE_RIDE but
         * "Ride", null or an unlisted value gives RUN_TYPE_UNKNOWN.
         */
        public static RunType getTypeFromString(String typeString){
            for (RunType runType : RunType.values()) {
                if (runType.equalsName(typeString)){
                    return runType;
                }
            }
            return RUN_TYPE_UNKNOWN;
        }

        public boolean equalsName(String otherName) {
            return type.equals(otherName);
        }
    }

    public RunType type;

    /**
     * A null list means no criteria; isCPAM, isPMR and getRunType all return their negative result
     * for it.
     */
    public List<Vehicle.VehicleServiceType> desiredCriterias;
    /**
     * getDebugCode reads only the packaging and type of this single range.
     */
    public PriceRangeValue estimatedPrice;

    /**
     * getDistanceTime prints distance unscaled before "Km" and divides estimatedTime by 60, so it
     * is read as seconds.
     */
    public double distance = 0;
    public int estimatedTime = 0;

    public List<StatusHistory> statusHistory;

    /**
     * Looked up by range name in getPriceForVehicle; null makes that method return the placeholder
     * price.
     */
    public PriceRangeValue[] estimatedPricing;
    public GeoPoint clientCreatePosition;

    public GeoPoint driverAcceptPosition;
    public ClientWaiting clientWaiting;

    public Rate driverRate;
    public Rate clientRate;

    public Rate driverCancel;
    public Rate clientCancel;

    public Payment payment;

    /**
     * Delivery runs never count, whatever their criteria; otherwise true if any criterion is CPAM.
     */
    public boolean isCPAM() {
        if (type == RunType.RUN_TYPE_DELIVERY) return false;
        if (desiredCriterias == null) return false;
        for (Vehicle.VehicleServiceType serviceType : desiredCriterias) {
            if (serviceType.equals(Vehicle.VehicleServiceType.VehicleServiceTypeCPAM))
                return true;
        }
        return false;
    }

    /**
     * Same rule as isCPAM but for PMR; a run can satisfy both, and callers differ in which one
     * wins.
     */
    public boolean isPMR() {
        if (type == RunType.RUN_TYPE_DELIVERY) return false;
        if (desiredCriterias == null) return false;
        for (Vehicle.VehicleServiceType serviceType : desiredCriterias) {
            if (serviceType.equals(Vehicle.VehicleServiceType.VehicleServiceTypePMR)){
                return true;
            }
        }
        return false;
    }

    public enum Status {
        @com.squareup.moshi.Json(name = "new") NEW("new"),
        @Json(name = "notifying") NOTIFYING ("notifying"),
        @Json(name = "notified") NOTIFIED ("notified"),
        @Json(name = "scheduled") SCHEDULED ("scheduled"),
        @Json(name = "clientPickedUp") CLIENT_PICKED_UP ("clientPickedUp"),
        @Json(name = "clientDroppedOff") CLIENT_DROPPED_OFF ("clientDroppedOff"),
        @Json(name = "completed") COMPLETED ("completed"),
        @Json(name = "clientCancelledBeforeScheduled") CLIENT_CANCELLED_BEFORE_SCHEDULED ("clientCancelledBeforeScheduled"),
        @Json(name = "clientCancelledAfterScheduled") CLIENT_CANCELLED_AFTER_SCHEDULED ("clientCancelledAfterScheduled"),
        @Json(name = "clientCancelledAfterPickedUp") CLIENT_CANCELLED_AFTER_PICKED_UP ("clientCancelledAfterPickedUp"),
        @Json(name = "driverCancelled") DRIVER_CANCELLED ("driverCancelled"),

        @Json(name = "abortedBeforeScheduled") ABORTED_BEFORE_SCHEDULED ("abortedBeforeScheduled"),
        @Json(name = "abortedAfterScheduled") ABORTED_AFTER_SCHEDULED  ("abortedAfterScheduled"),
        @Json(name = "abortedAfterClientPickedUp") ABORTED_AFTER_CLIENT_PICKED_UP ("abortedAfterClientPickedUp"),
        @Json(name = "abortedBeforePayment") ABORTED_BEFORE_PAYMENT ("abortedBeforePayment"),
        @Json(name = "abortedAfterPayment") ABORTED_AFTER_PAYMENT  ("abortedAfterPayment"),
        @Json(name = "abortedBeforeCompleted") ABORTED_BEFORE_COMPLETED("abortedBeforeCompleted"),
        @Json(name = "paymentPending") PAYMENT_PENDING ("paymentPending"),
        @Json(name = "clientPaymentValidated") CLIENT_PAYMENT_VALIDATED ("clientPaymentValidated"),
        @Json(name = "driverPaymentValidated") DRIVER_PAYMENT_VALIDATED ("driverPaymentValidated"),
        @Json(name = "clientRatingCompleted") CLIENT_RATING_COMPLETED ("clientRatingCompleted"),
        @Json(name = "driverRatingCompleted") DRIVER_RATING_COMPLETED ("driverRatingCompleted"),

        @Json(name = "clientDriverValidated") CLIENT_DRIVER_PAYMENT_VALIDATED ("clientDriverValidated");

        public final String type;

        Status(String type){
            this.type = type;
        }
        /**
         * Status comparison here is case-insensitive, so "COMPLETED" and "completed" both give
         * COMPLETED.
         */
        public static Status getStatus(String status){
            for (Status aStatus : Status.values()) {
                // Matches on the type field, ignoring case. Unlike RunType, an unmatched value
                // returns null rather than a fallback.
                if (aStatus.type.equalsIgnoreCase(status)) {
                    return aStatus;
                }
            }
            return null;
        }
    }
    /**
     * New instances start as NEW; isCancelled, canContact and canRateAgain switch on or call into
     * status, so a null status makes them throw NullPointerException.
     */
    public Status status = Status.NEW;

    @Override
    public boolean equals(Object obj) {
        // Accepts obj only if its class is this object's class or a subclass of it, so the cast
        // below cannot fail.
        if (obj == null || !getClass().isAssignableFrom(obj.getClass()))
            return false;
        RunRequest runRequest = (RunRequest) obj;
        // Only used while this request has no server id and both sides carry a UUID; separately
        // constructed instances get different random UUIDs, so this matches only a shared UUID.
        if (super.getId() == null && getInternalUUID() != null  && runRequest.getInternalUUID() != null )
            return getInternalUUID().equals(runRequest.getInternalUUID());

        return super.equals(obj);
    }

    public Config.VehicleSample getVehicleSample(){
        return Services.config().getVehicleSampleFromType(getVehicleType());
    }

    /**
     * Precedence: the attached vehicle's type, then the vehicleType string parsed, then
     * VehicleTypeUnknown when both are null.
     */
    public Vehicle.VehicleType getVehicleType() {
        Vehicle.VehicleType vehicleType;

        if (vehicle == null) {
            if (this.vehicleType == null) {
                vehicleType = Vehicle.VehicleType.VehicleTypeUnknown;
            } else {
                vehicleType = Vehicle.VehicleType.getVehicleTypeFromString(this.vehicleType);
            }
        } else {
            vehicleType = vehicle.vehicleType;
        }

        return vehicleType;
    }

    public void setRunType(RunType runType) {
        this.type = runType;
    }

    /**
     * Keeps the vehicle object and the string field in step, creating the vehicle on first use; vt
     * must not be null since getTypeString is called on it.
     */
    public void setVehicleType(Vehicle.VehicleType vt) {
        if (vehicle == null){
            vehicle = new Vehicle();
        }

        this.vehicle.vehicleType = vt;
        this.vehicleType = vt.getTypeString();
    }

    /**
     * Pro clients always get "pro", even for deliveries; then "delivery"; then the first CPAM or
     * PMR criterion in list order decides, so [PMR, CPAM] gives the PMR fragment type although
     * isCPAM is true; anything else is "instant".
     */
    public String getRunType() {
        if (isClientPro){
            return "pro";
        } else {
            if (this.type == RunType.RUN_TYPE_DELIVERY)
                return "delivery";
            if (desiredCriterias == null) return "instant";
            for (Vehicle.VehicleServiceType serviceType : desiredCriterias) {
                if (serviceType.equals(Vehicle.VehicleServiceType.VehicleServiceTypeCPAM))
                    return DriverWaitingFragment.FragmentType.FragmentTypeCPAM.getType();
                if (serviceType == Vehicle.VehicleServiceType.VehicleServiceTypePMR)
                    return DriverWaitingFragment.FragmentType.FragmentTypePMR.getType();
            }
        }

         return "instant";
    }

    public Vehicle vehicle;

    public UUID getInternalUUID(){
        return internalUUID;
    }

    /**
     * Each construction draws a fresh random UUID used by equals.
     */
    public RunRequest(){
        internalUUID = UUID.randomUUID();
    }

    public boolean isDelayedAndActive(){
        // Short-circuits, so desiredPickupDate is only dereferenced, and must then be non-null,
        // when the run is delayed and COMPLETED.
        return delayed && status == RunRequest.Status.COMPLETED && desiredPickupDate.after(new Date());
    }

    public Spanned getDistanceTime(boolean isDetail){
        String strTime;

        DecimalFormat myFormatter = new DecimalFormat("0.0");
        String formattedDist = myFormatter.format(distance);

        // Seconds become whole minutes by integer division, e.g. 4500 gives 75, shown as "1H
        // 15min"; 3600 gives 60, shown as "60 min" because the test is strictly greater.
        int time = (int) (estimatedTime / 60);

        if (time > 60) {
            strTime = (time / 60) + "H " + (time % 60) + "min";
        } else {
            strTime = time + " min";
        }
        Spanned result;

        // The detail form breaks the line between distance and time; the compact form keeps one
        // line and nests a second big tag around the unit.
        if (isDetail) {
            result = Html.fromHtml("<big>" + formattedDist + " Km / </big><br />" + strTime);
        } else {
            result = Html.fromHtml("<big>" + formattedDist + " <big>Km / </big> " + strTime);
        }

        return result;
    }

    // Short code summarising the run: kind, timing, pricing and short id
    public String getDebugCode() {
        StringBuilder sb = new StringBuilder();

        // A null type yields an empty string. Otherwise the code is kind (D delivery, C CPAM, P
        // PMR, R other including unknown), ".", D delayed or N, "_", P package or E estimate, ".",
        // D day, N night or nothing, "_", shortId or "?"; e.g. a PMR ride, not delayed, with a day
        // package and shortId "AB12" gives "P.N_P.D_AB12".
        if (type != null) {
            switch (type) {
                case RUN_TYPE_DELIVERY:
                    sb.append("D");
                    break;
                default:
                    if (isCPAM()) {
                        sb.append("C");
                    } else if (isPMR()) {
                        sb.append("P");
                    } else {
                        sb.append("R");
                    }
                    break;
            }

            sb.append(".");
            sb.append(delayed ? "D" : "N");
            sb.append("_");

            if (estimatedPrice != null && estimatedPrice.packaging != null) {
                sb.append("P");
            } else {
                sb.append("E");
            }
            sb.append(".");

            if (estimatedPrice != null && estimatedPrice.type != null) {
                switch (estimatedPrice.type) {
                    case PRICE_RANGE_TYPE_DAY:
                        sb.append("D");
                        break;
                    case PRICE_RANGE_TYPE_NIGHT:
                        sb.append("N");
                        break;
                    default:
                        break;
                }
            }
            sb.append("_");

            if (shortId != null) {
                sb.append(shortId);
            } else {
                sb.append("?");
            }
        }

        return sb.toString();
    }

    /**
     * asDriver is not read; the answer is the same for both sides.
     */
    public boolean canLeaveFeedbackAgain(boolean asDriver) {
        return isCancelled();
    }

    public boolean canRateAgain() {
        // Rating again is only offered for COMPLETED, never for the later payment or rating
        // statuses.
        return status.equals(Status.COMPLETED);
    }

    /**
     * Ten statuses count as cancelled: the driver cancel, the six aborted ones and the three
     * client cancels; payment and rating statuses do not.
     */
    public boolean isCancelled(){
        switch (status){
            case DRIVER_CANCELLED:
            case ABORTED_AFTER_PAYMENT:
            case ABORTED_BEFORE_PAYMENT:
            case ABORTED_AFTER_SCHEDULED:
            case ABORTED_BEFORE_COMPLETED:
            case ABORTED_BEFORE_SCHEDULED:
            case ABORTED_AFTER_CLIENT_PICKED_UP:
            case CLIENT_CANCELLED_AFTER_PICKED_UP:
            case CLIENT_CANCELLED_AFTER_SCHEDULED:
            case CLIENT_CANCELLED_BEFORE_SCHEDULED:
                return true;
        }
        return false;
    }

    public boolean canContact(){
        // Active statuses from NEW to CLIENT_DROPPED_OFF, plus COMPLETED, allow contact outright.
        switch (status){

            case NEW:
            case NOTIFYING:
            case NOTIFIED:
            case SCHEDULED:
            case COMPLETED:
            case CLIENT_PICKED_UP:
            case CLIENT_DROPPED_OFF:
                return true;
        }

        // Only reached for statuses not listed above: cancelled ones and PAYMENT_PENDING give
        // false, the payment-validated and rating-completed statuses give true.
        return !isCancelled() && status != Status.PAYMENT_PENDING;
    }

    /**
     * Returns the time of the first history entry with that status in list order, or null when the
     * history is null or has no such entry.
     */
    public Date getRealDateForStatus(RunRequest.Status searchStatus){
        if (statusHistory == null) return null;

        for (RunRequest.StatusHistory history : statusHistory) {
            if (history.status == searchStatus)
                return history.at;
        }

        return null;
    }

    public static class StatusHistory {
        public RunRequest.Status status;
        public Date at;
        public String comment;
        public List<String> tags;
    }

    /**
     * estimatedTime is passed as seconds, e.g. 3900 gives "01H05min".
     */
    public String getFormattedDuration(){
        return getFormattedTime(estimatedTime);
    }

    /**
     * Returns an empty string when clientWaiting is null. Distance is divided by 1000 before "Km"
     * and time follows the same minutes and hours rule as getDistanceTime; e.g. 2500 and 600 give
     * "2.5 Km / 10 min" with a point decimal separator.
     */
    public String getFormattedClientWaiting(){
        DecimalFormat myFormatter = new DecimalFormat("0.0");
        String value = "";

        if (clientWaiting != null){
            // The cast binds before the division, so the double seconds are truncated to an int
            // first and then integer-divided into minutes.
            int time = (int) clientWaiting.estimatedTime / 60;

            String strTime = "";

            if (time > 60) {
                strTime = (time / 60) + "H " + (time % 60) + "min";
            } else {
                strTime = time + " min";
            }

            value = myFormatter.format(clientWaiting.distance / 1000) + " Km / " + strTime;
        }

        return value;
    }

    /**
     * Leftover seconds are dropped and zero parts omitted: 3900 gives "01H05min", 7200 gives
     * "02H", and anything under 60 gives "".
     */
    public String getFormattedTime(int seconds){
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;

        StringBuilder sb = new StringBuilder("");
        if(hours > 0)
            sb.append(String.format("%02dH", hours));
        if(minutes > 0)
            sb.append(String.format("%02dmin", minutes));
        return sb.toString();
    }

    /**
     * Matches the vehicle type string against range names ignoring case; a package price wins,
     * otherwise a dictionary label plus "min ± max" when both bounds exist, and every other case
     * falls through to "-" plus the configured currency symbol.
     */
    public String getPriceForVehicle(Vehicle.VehicleType vehicleType){
        if (estimatedPricing != null){
            PriceRangeValue range = getPriceForVehicleTypeString(vehicleType.getTypeString());

            if (range != null && range.packaging != null){
                return range.packaging.toString();
            } else {
                if (range != null && range.min != null && range.max != null){
                    return Services.dico().getString("dico.client.runRequest.form.fields.vehicleSelection.estimatedPrice") + " " + range.min.toString() + " ± "+range.max.toString();
                }
            }
        }

        return "-"+ Services.config().currency.symbol;
    }

    private PriceRangeValue getPriceForVehicleTypeString(String type){
        if (estimatedPricing != null){
            for (PriceRangeValue range: estimatedPricing) {
                // Calls equalsIgnoreCase on the range's name, so every range in estimatedPricing
                // needs a non-null name.
                if (range.name.equalsIgnoreCase(type)) return range;
            }

            return null;
        }
        return null;
    }

    // Sub Structs
    public static class UserRelationship {
        /**
         * Holds the JSON:API resource identifier found under the relationship's "data" key.
         */
        public ResourceIdentifier data;
    }

    public static class ClientUserData {
        public String firstname;
        public String lastname;
        public String email;
        public String phoneNumber;
        public User.Gender gender;
        public User.Wifi wifi;
        public Media picture;
        public String shortId;
        public int nbRates;
        private double rate;

        /**
         * A zero rate, including one never set, reads as 5.
         */
        public double getRate(){
            return (rate != 0) ? rate : 5;
        }

        /**
         * Both names give "first last", a single one is used alone, and neither gives "".
         */
        public String getNames() {
            String names = "";

            if (firstname != null && lastname != null){
                names = firstname + " " + lastname;
            } else {
                if (lastname != null){
                    names = lastname;
                } else {
                    if (firstname != null) names = firstname;
                }
            }

            return names;
        }
    }

    /**
     * Inherits the rate default and name joining from ClientUserData and adds licence, taxi and
     * rank details.
     */
    public static class DriverUserData extends ClientUserData {
        public User.DriverLicence driverLicence;
        public User.TaxiLicence taxiLicence;
        public String taxiNumber;
        public boolean isFavoriteDriver;

        public CheckedInTaxiRank checkedInTaxiRank;
        public static class CheckedInTaxiRank {
            public String taxiRankName;
            public int totalDrivers;
            public int rank;
            public Date checkInAt;
            public String taxiRankId;
        }
    }

    /**
     * Null when driverData is null. Client sessions see "TAXI" and the driver's first name, others
     * see the client's full name, each followed by a newline and the pickup date; the non-client
     * path needs clientData set and the session needs a current user.
     */
    public String getNotationsInfos(){
        String notations = null;

        if (driverData != null) {
            if (Services.session().getCurrentUser().isClient) {
                notations = String.format("TAXI %s\n%s", driverData.firstname, DateFormat.toDisplay(desiredPickupDate));
            } else {
                notations = String.format("%s\n%s", clientData.getNames(), DateFormat.toDisplay(desiredPickupDate));
            }
        }

        return notations;
    }

    public String getFormattedTips() {
        String formattedTip = "";

        if (payment != null) {
            if (payment.chargedAmount != null && payment.driverAmount != null && payment.chargedAmount.currency != null) {
                // The tip is the charged minus the driver amount in hundredths, e.g. 1250 and 1000
                // give 250, shown as "2.5" plus the charged currency's symbol, with zero to two
                // decimals; missing payment parts give "".
                double tip = (payment.chargedAmount.amount - payment.driverAmount.amount);
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(2);
                formattedTip = format.format(tip / 100) + payment.chargedAmount.currency.symbol;
            }
        }

        return formattedTip;
    }

    /**
     * Either a fixed package price or a min to max range, each with optional values in a converted
     * currency; name is matched against vehicle type strings.
     */
    public static class PriceRangeValue {
        public Price min;
        public Price max;
        public PriceRangeType type;
        public int maxSeats;
        public Price minInConvertedCurrency;
        public Price maxInConvertedCurrency;
        public RunType runType;
        public String name;

        /**
         * The JSON key "package" is a Java keyword, so it is mapped onto this field.
         */
        @com.squareup.moshi.Json(name = "package")
        public Price packaging;

        public Price packageInConvertedCurrency;

        public String getDescription(){
            String desc = "";

            // A null or unknown type gives "", and so does any type without a case below.
            if (type != null && !type.equals(PriceRangeType.PRICE_RANGE_TYPE_UNKNOWN)) {
                switch (type) {
                    case PRICE_RANGE_TYPE_DAY: {
                        if (packaging != null) {
                            desc = Services.dico().getString("dico.client.runRequest.form.fields.vehicleSelection.dayPackage");
                        } else {
                            desc = Services.dico().getString("dico.client.runRequest.form.fields.vehicleSelection.dayPrice");
                        }
                        break;
                    }

                    case PRICE_RANGE_TYPE_NIGHT: {
                        if (packaging != null) {
                            desc = Services.dico().getString("dico.client.runRequest.form.fields.vehicleSelection.nightPackage");
                        } else {
                            desc = Services.dico().getString("dico.client.runRequest.form.fields.vehicleSelection.nightPrice");
                        }
                        break;
                    }
                }
            }

            return desc;
        }

        public String getPrice(){
            String price;

            if (packaging != null) {
                price = packaging.toString();
            } else {
                if (min != null && max != null) {
                    // Exact double comparison: only identical bounds collapse to a single price.
                    if (min.amount == max.amount) {
                        price = min.toString();
                    } else {
                        price = min.toString()+" ± "+max.toString();
                    }
                } else {
                    price = "-" + Services.config().currency.symbol;
                }
            }

            return price;
        }

        /**
         * The "≈ " prefix appears only on a package or single converted price; differing converted
         * bounds return "min ± max" without it, and no converted values return null.
         */
        public String getLocalPrice(){
            StringBuilder builder = new StringBuilder();
            builder.append("≈ ");

            if (packageInConvertedCurrency != null) {
                builder.append(packageInConvertedCurrency.toString());
            } else {
                if (minInConvertedCurrency != null && maxInConvertedCurrency != null) {
                    if (minInConvertedCurrency.amount == maxInConvertedCurrency.amount) {
                        builder.append(minInConvertedCurrency.toString());
                    } else {
                        return minInConvertedCurrency.toString() + " ± " + maxInConvertedCurrency.toString();
                    }
                } else {
                    return null;
                }
            }

            return builder.toString();
        }

        public enum PriceRangeType {
            @Json(name = "unknown") PRICE_RANGE_TYPE_UNKNOWN("unknown"),
            @Json(name = "night") PRICE_RANGE_TYPE_NIGHT("night"),
            @Json(name = "day") PRICE_RANGE_TYPE_DAY("day")
            ;
            private final String type;

            PriceRangeType(String type){
                this.type = type;
            }

            /**
             * Same exact-match rule as RunType, falling back to PRICE_RANGE_TYPE_UNKNOWN.
             */
            public static PriceRangeType getTypeFromString(String typeString){
                for (PriceRangeType priceRangeType : PriceRangeType.values()) {
                    if (priceRangeType.equalsName(typeString)){
                        return priceRangeType;
                    }
                }
                return PRICE_RANGE_TYPE_UNKNOWN;
            }

            public boolean equalsName(String otherName) {
                return type.equals(otherName);
            }
        }
    }

    public static class ClientWaiting {
        /**
         * getFormattedClientWaiting divides distance by 1000 and treats estimatedTime as seconds.
         */
        public double distance;
        public double estimatedTime;
    }

    public static class Rate {
        private double value;
        public List<String> tags;
        public String comment;

        public double getValue(){
            // As with ClientUserData, zero reads as 5, so setValue(0) cannot be read back as 0.
            return (value != 0) ? value : 5;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }

    public static class Price {
        /**
         * Stored in hundredths of the currency unit; toString and getFormattedTips divide by 100.
         */
        public double amount;
        public Currency currency;

        /**
         * Takes symbol and code from the global config, which must be ready before this runs.
         */
        public Price(int amount){
            this.amount = amount;

            currency = new Currency();
            currency.symbol = Services.config().currency.symbol;
            currency.code = Services.config().currency.code;
        }

        public Price(HashMap map){
            // The amount is parsed from the string form of the "amount" value; a missing key
            // throws NullPointerException and non-numeric text throws NumberFormatException.
            this.amount = Double.parseDouble(map.get("amount").toString());
            HashMap rawCurrency = (HashMap) map.get("currency");

            if (rawCurrency != null){
                currency = new RunRequest.Price.Currency(rawCurrency);
            }
        }

        @Override
        public String toString(){
            String text = "";

            // Without a currency the text is empty; otherwise two fixed decimals with locale
            // grouping, e.g. 123456 gives "1,234.56" plus the symbol in an English locale.
            if (currency != null) {
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMinimumFractionDigits(2);
                format.setMaximumFractionDigits(2);
                String formattedAmount = format.format(amount / 100);

                text = formattedAmount + currency.symbol;
            }

            return text;
        }

        public static class Currency {
            public String symbol;
            public String code;

            public Currency () {}

            public Currency(HashMap map){
                // A null map leaves both fields null; otherwise both keys must be present, since
                // toString is called on each value.
                if (map != null) {
                    symbol = map.get("symbol").toString();
                    code = map.get("code").toString();
                }
            }
        }
    }

    public static class Test {
        public String scenario;
        public TestData data;

        public Test(String scenario, TestData data) {
            this.scenario = scenario;
            this.data = data;
        }
    }

    public static class TestData {
        public int nbMaxNotifications;
        public List<TestDataNotification> notifications;
        public int notifyFor;
    }

    public static class TestDataNotification {
        public String driverUserId;
        /**
         * Boxed, so a notification may carry no delay at all.
         */
        public Integer notifyIn;

        public TestDataNotification(String driverUserId, Integer notifyIn) {
            this.driverUserId = driverUserId;
            this.notifyIn = notifyIn;
        }
    }

    public static class PriceRange {
        /**
         * Delivery has one range; rides keep one range per vehicle type name in the map.
         */
        public PriceRangeValue delivery;
        public PriceRangeVehicleType ride;
    }

    public static class PriceRangeVehicleType {
        public Map<String, PriceRangeValue> vehicleTypes;
    }

    // CB Methods

    public static class Payment {
        /**
         * These strings are also the keys updateWithMap checks in availableMethods: "stripe" sets
         * the stripe flag, "cash" the cash flag.
         */
        public static final String PAYMENT_CARD = "stripe";
        public static final String PAYMENT_CASH = "cash";

        /**
         * Carries no values or checks of its own; setMethod stores whatever string it gets.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface PaymentMode {}

        public String clientCode;
        public String method;
        public String clientSecret;
        public Stripe stripe;
        public AvailabilityModePayment availableMethods;

        public Price driverAmount;
        public Price clientAmount;
        public Price chargedAmount;

        public Price.Currency currency;

        public Payment () {

        }

        public void setMethod (@PaymentMode String method) {
            this.method = method;
        }

        public void setClientCode (String clientCode) {
            this.clientCode = clientCode;
        }

        public void setClientSecret (String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setStripe(String source) {
            this.stripe = new Stripe(source);
        }

        /**
         * Only keys present with non-null values overwrite fields, so repeated calls merge and
         * absent keys keep earlier values; amounts are read only when the value is a HashMap,
         * while the currency value is cast without a check.
         */
        public void updateWithMap (HashMap map) {
            if (map != null) {
                if (map.containsKey("driverAmount") && map.get("driverAmount") != null && map.get("driverAmount") instanceof HashMap) {
                    this.driverAmount = new Price((HashMap) map.get("driverAmount"));
                }

                if (map.containsKey("clientAmount") && map.get("clientAmount") != null && map.get("clientAmount") instanceof HashMap) {
                    this.clientAmount = new Price((HashMap) map.get("clientAmount"));
                }

                if (map.containsKey("chargedAmount") && map.get("chargedAmount") != null && map.get("chargedAmount") instanceof HashMap) {
                    this.chargedAmount = new Price((HashMap) map.get("chargedAmount"));
                }

                if (map.containsKey("method") && map.get("method") != null) {
                    this.method = map.get("method").toString();
                }

                if (map.containsKey("currency") && map.get("currency") != null) {
                    this.currency = new Price.Currency((HashMap) map.get("currency"));
                }

                if (map.containsKey("clientCode") && map.get("clientCode") != null) {
                    this.clientCode = map.get("clientCode").toString();
                }

                if (map.containsKey("clientSecret") && map.get("clientSecret") != null) {
                    this.clientSecret = map.get("clientSecret").toString();
                }

                // A new flags object replaces the old one each time the key appears, so a method
                // missing from the map ends up false; e.g. {"cash": true, "stripe": false} sets
                // only cash, and other keys are ignored.
                if (map.containsKey("availableMethods") && map.get("availableMethods") != null) {
                    this.availableMethods = new AvailabilityModePayment();

                    List<String> choices = new ArrayList<>();
                    HashMap methods = (HashMap) map.get("availableMethods");

                    for (Iterator<String> it = methods.keySet().iterator(); it.hasNext(); ) {
                        String key = it.next();

                        // The unboxing cast requires every value to be a Boolean; null throws
                        // NullPointerException and other types throw ClassCastException.
                        if ((boolean) methods.get(key)) {
                            switch (key) {
                                case PAYMENT_CASH:
                                    this.availableMethods.cash = true;
                                    break;
                                case PAYMENT_CARD:
                                    this.availableMethods.stripe = true;
                                    break;
                            }
                        }
                    }
                }
            }
        }

        public Payment (HashMap map) {
            // A null map leaves every field null.
            updateWithMap (map);
        }
    }

    public static class Stripe {
        public String cardId;

        public Stripe (String source) {
            // Stores the source passed to setStripe as the card id.
            cardId = source;
        }
    }

    public static class AvailabilityModePayment {
        /**
         * Both flags stay false unless updateWithMap finds the matching key set to true.
         */
        public boolean cash;
        public boolean stripe;
    }
}
