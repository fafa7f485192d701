/*
 * Vehicle is a driver's vehicle as read from JSON through Moshi's @Json names, plus two enums that
 * map wire strings to types. Each enum keeps its wire string and turns a string back into a
 * constant by a linear search, falling back to its Unknown constant. A constant yields a drawable
 * resource id, or a localized string looked up in Services.dico() under a key built from that
 * string. The outer class's getters delegate to the enum and to dictionary maps, and fall back to
 * an empty string or a default marker when a field or the context is null.
 */
package com.garmevex.roby.service.api.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.squareup.moshi.Json;

import java.util.LinkedHashMap;

/**
 * Vehicle
 *
 * @note a Vehicle is an element of Driver
 */
public class Vehicle {

    /**
     * Vehicle Type Enum
     */
    public enum VehicleType {
        @Json(name = "unknown")         VehicleTypeUnknown("unknown"),
        @Json(name = "break")           VehicleTypeBreak("break"),
        @Json(name = "classic")         VehicleTypeClassic("classic"),
        @Json(name = "premium")         VehicleTypePremium("premium"),
        @Json(name = "van")             VehicleTypeVan("van"),
        @Json(name = "bigTaxi")         VehicleTypeBigTaxi("bigTaxi"),
        @Json(name = "delivery")        VehicleTypeDelivery("delivery"),
        @Json(name = "smallTaxi")       VehicleTypeSmallTaxi("smallTaxi");

        /**
         * Type
         */
        private final String type;

        /**
         * Build with a type
         *
         * @param type type
         */
        VehicleType(String type) {
            this.type = type;
        }

        /**
         * Return VehicleType from a enum value String
         *
         * @param type String
         * @return VehicleType
         */
        public static VehicleType getVehicleTypeFromString(String type) {
            // Linear scan over values() through the case-insensitive equalsName, so "BIGTAXI"
            // resolves to VehicleTypeBigTaxi; a null argument matches nothing because
            // equalsIgnoreCase(null) is false.
            for (VehicleType vehicleType : VehicleType.values()) {
                if (vehicleType.equalsName(type)) {
                    return vehicleType;
                }
            }
            // Any string that matches no constant ends here, e.g. "truck" gives
            // VehicleTypeUnknown.
            return VehicleTypeUnknown;
        }

        /**
         * Return the scaled map icon of this VehicleType
         *
         * @param context Context
         * @return BitmapDescriptor
         */
        public BitmapDescriptor getMapIcon(Context context) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // the scaled size is truncated to an integer number of pixels
            int width = (int) (displayMetrics.density * 20);
            // At a density of 2.75 the default icon is 55
            // by 90 pixels.
            int height = (int) (displayMetrics.density * 33);
            BitmapDrawable carDrawable;

            // Only big taxi overrides the size, to 46 by 90 pixels at density 2.75 (17 × 2.75 =
            // 46.75, truncated). Small taxi keeps the default size with its own drawable, and
            // every other type, Unknown included, uses the generic car drawable.
            switch (this) {
                case VehicleTypeBigTaxi:
                    width = (int) (displayMetrics.density * 17);
                    height = (int) (displayMetrics.density * 33);
                    // The cast requires the resource to load as a BitmapDrawable, because
                    // getBitmap is called on it below.
                    carDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.big_taxi);
                    break;

                case VehicleTypeSmallTaxi:
                    carDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.small_taxi);
                    break;

                default:
                    carDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_poi_car);
                    break;
            }

            Bitmap bitmap = carDrawable.getBitmap();
            // Passing false as the filter flag scales without bilinear filtering.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

            return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
        }

        /**
         * Return localized name
         */
        public String getLocalizedName() {
            // Looking this.type up again returns this constant, since each constant's string
            // matches itself.
            VehicleType vehicleType = getVehicleTypeFromString(this.type);
            switch (vehicleType) {
                case VehicleTypeDelivery:
                    // Delivery takes its label from the runRequestCriteria list, not from the
                    // vehicleTypes list used by the default branch.
                    return Services.dico().getString("dico.common.lists.runRequestCriteria.delivery.label");
                case VehicleTypeUnknown:
                    return "";
                default:
                    // The key is built from the type string, e.g. "van" gives
                    // dico.common.lists.vehicleTypes.van.label.
                    return Services.dico().getString(String.format("dico.common.lists.vehicleTypes.%s.label", this.type));
            }
        }

        /**
         * Return VehicleType Image as a DrawableRes
         *
         * @return int DrawableRes
         */
        public int getImage() {
            VehicleType vehicleType = getVehicleTypeFromString(this.type);
            switch (vehicleType) {
                case VehicleTypeBreak:
                    return R.drawable.ic_break;
                case VehicleTypeClassic:
                    return R.drawable.ic_taxi;
                case VehicleTypePremium:
                    return R.drawable.ic_run_car_premium;
                case VehicleTypeVan:
                    return R.drawable.ic_van;
                case VehicleTypeBigTaxi:
                    return R.drawable.ic_big_taxi;
                case VehicleTypeSmallTaxi:
                    return R.drawable.ic_small_taxi;
                case VehicleTypeDelivery:
                    return R.drawable.ic_delivery;
                default:
                    // Only VehicleTypeUnknown reaches this, so callers must check for -1 before
                    // using the value as a resource id.
                    return -1;
            }
        }

        /**
         * Is this VehicleType defined by a type
         *
         * @param type String
         * @return boolean
         */
        public boolean equalsName(String type) {
            // Case-insensitive, unlike VehicleServiceType.equalsName, which compares exactly.
            return this.type.equalsIgnoreCase(type);
        }

        /**
         * @return the type String
         */
        public String getTypeString() {
            return type;
        }

        /**
         * Return the description of a vehicleType.
         *
         * @return a String
         */
        public String getDescription() {
            VehicleType vehicleType = getVehicleTypeFromString(this.type);
            switch (vehicleType) {
                case VehicleTypeUnknown:
                    return "";
                default:
                    // e.g. "premium" gives dico.common.lists.vehicleTypes.premium.description;
                    // Unknown returns "" above instead of building a key.
                    return Services.dico().getString(String.format("dico.common.lists.vehicleTypes.%s.description", this.type));
            }
        }

        /**
         * @return the TypeString
         */
        @Override
        public String toString() {
            return this.type;
        }
    }

    /**
     * Vehicle equipment type
     */
    public enum VehicleServiceType {
        @Json(name = "unknown")         VehicleServiceTypeUnknown("unknown"),
        @Json(name = "payment")         VehicleServiceTypePayment("payment"),
        @Json(name = "cpam")            VehicleServiceTypeCPAM("cpam"),
        @Json(name = "pets")            VehicleServiceTypePets("pets"),
        @Json(name = "wifi")            VehicleServiceTypeWifi("wifi"),
        @Json(name = "water")           VehicleServiceTypeWater("water"),
        @Json(name = "phoneCharger")    VehicleServiceTypePhoneCharger("phoneCharger"),
        @Json(name = "pmr")             VehicleServiceTypePMR("pmr"),
        @Json(name = "goodRate")        VehicleServiceTypeGoodRate("goodRate"),
        @Json(name = "ecologic")        VehicleServiceTypeEcologic("ecologic"),
        @Json(name = "delivery")        VehicleServiceTypeDelivery("delivery"),
        @Json(name = "stripePayment")   VehicleServiceTypeStripePayment("stripePayment"),
        @Json(name = "favoriteDrivers") VehicleServiceTypeFavoriteDrivers("favoriteDrivers");

        /**
         * Type
         */
        private final String type;

        /**
         * Build with a type
         *
         * @param type type
         */
        VehicleServiceType(String type) {
            this.type = type;
        }

        /**
         * Return VehicleServiceType from a enum value String
         *
         * @param type String
         * @return VehicleServiceType
         */
        public static VehicleServiceType getVehicleServiceTypeFromString(String type) {
            // The match is exact and case-sensitive, so "WiFi" resolves to
            // VehicleServiceTypeUnknown.
            for (VehicleServiceType vehicleServiceType : VehicleServiceType.values()) {
                if (vehicleServiceType.equalsName(type)) {
                    return vehicleServiceType;
                }
            }
            return VehicleServiceTypeUnknown;
        }

        /**
         * Return localized name
         *
         * @return String
         */
        public String getLocalizedName() {
            // There is no Unknown special case here, so Unknown builds
            // dico.common.lists.runRequestCriteria.unknown.label like any other constant.
            return Services.dico().getString(String.format("dico.common.lists.runRequestCriteria.%s.label", this.type));
        }

        /**
         * Return equipment image as a DrawableRes
         *
         * @return int DrawableRes
         */
        public int getImageFromVehicleServiceType() {

            switch (this) {
                case VehicleServiceTypeCPAM:
                    return R.drawable.ic_service_medical;
                case VehicleServiceTypePets:
                    return R.drawable.ic_service_pet;
                // Both payment types map to the same card icon.
                case VehicleServiceTypePayment:
                    return R.drawable.ic_service_cb;
                case VehicleServiceTypeStripePayment:
                    return R.drawable.ic_service_cb;
                case VehicleServiceTypeWifi:
                    return R.drawable.ic_service_wifi;
                case VehicleServiceTypeWater:
                    return R.drawable.ic_service_water;
                case VehicleServiceTypePhoneCharger:
                    return R.drawable.ic_service_ac;
                case VehicleServiceTypePMR:
                    return R.drawable.ic_service_pmr;
                case VehicleServiceTypeGoodRate:
                    return R.drawable.ic_service_rating;
                case VehicleServiceTypeEcologic:
                    return R.drawable.ic_service_eco;
                case VehicleServiceTypeDelivery:
                    return R.drawable.ic_delivery_driver;
                case VehicleServiceTypeFavoriteDrivers:
                    return R.drawable.ic_star_deselect;
                default:
                    // Only VehicleServiceTypeUnknown falls through to -1.
                    return -1;
            }
        }

        /**
         * Is this VehicleServiceType type
         *
         * @param type String
         * @return boolean
         */
        public boolean equalsName(String type) {
            // Case-sensitive comparison; a null argument gives false.
            return this.type.equals(type);
        }

        /**
         * @return the TypeString
         */
        @Override
        public String toString() {
            return this.type;
        }

    }

    /**
     * VehicleType
     */
    @Json(name = "type")
    public VehicleType vehicleType;

    /**
     * Vehicle licensePlate
     */
    @Json(name = "licencePlate")
    public String vehicleLicencePlate;

    /**
     * Vehicle brand
     */
    @Json(name = "brand")
    public String vehicleBrand;

    /**
     * Vehicle color
     */
    @Json(name = "color")
    public String vehicleColor;

    /**
     * Vehicle trunk volume
     */
    @Json(name = "trunkVolume")
    public String vehicleTrunkVolume;

    /**
     * Vehicle seat number
     */
    @Json(name = "seatNumber")
    public Integer vehicleSeatNumber;

    /**
     * Return the localized brand name
     *
     * @return name
     */
    public String getVehicleBrandLocalizedName() {
        String localizedName = "";
        if (vehicleBrand != null) {
            // The dictionary entry is read as a raw map keyed by brand string; a brand missing
            // from the map makes the result null rather than "".
            LinkedHashMap brandMap = (LinkedHashMap) Services.dico().get("dico.common.lists.carBrands");
            localizedName = (String) brandMap.get(vehicleBrand);
        }
        return localizedName;
    }

    /**
     * Return map icon
     *
     * @return BitmapDescriptor
     */
    public BitmapDescriptor getMapIcon(Context context) {
        // With a null context the default marker is returned unchanged, because resources cannot
        // be loaded without one.
        BitmapDescriptor mapIcon = BitmapDescriptorFactory.defaultMarker();

        if (context != null) {
            if (vehicleType == null) {
                // A null vehicleType uses the car resource at its own size, not the density-scaled
                // bitmap that VehicleType.getMapIcon produces.
                mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_car);
            } else {
                mapIcon = vehicleType.getMapIcon(context);
            }
        }
        return mapIcon;
    }

    /**
     * Return vehicle code
     *
     * @return String
     */
    public String getVehicleCode() {
        String vehicleCode = "";

        // A null type yields ""; a non-null type with no case below, which can only be
        // VehicleTypeUnknown, yields "?".
        if (vehicleType != null) {
            switch (vehicleType) {
                case VehicleTypeBreak:
                    vehicleCode = "B";
                    break;
                case VehicleTypeClassic:
                    vehicleCode = "C";
                    break;
                case VehicleTypePremium:
                    vehicleCode = "P";
                    break;
                case VehicleTypeVan:
                    vehicleCode = "V";
                    break;
                // Two-letter codes keep big and small taxi apart from the single-letter "B" for
                // break.
                case VehicleTypeBigTaxi:
                    vehicleCode = "BT";
                    break;
                case VehicleTypeSmallTaxi:
                    vehicleCode = "ST";
                    break;
                case VehicleTypeDelivery:
                    vehicleCode = "D";
                    break;
                default:
                    vehicleCode = "?";
                    break;
            }
        }

        return vehicleCode;
    }

    /**
     * Return the localized color name
     *
     * @return name
     */
    public String getVehicleColorLocalizedName() {

        String localizedColorName = "";
        if (vehicleColor != null) {
            // Same lookup as for brands, against the colour map; an unlisted colour gives null.
            LinkedHashMap colorMap = (LinkedHashMap) Services.dico().get("dico.common.lists.vehicleColors");
            localizedColorName = (String) colorMap.get(vehicleColor);
        }
        return localizedColorName;
    }
}
