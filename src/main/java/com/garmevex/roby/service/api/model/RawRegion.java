/*
 * Wraps raw geocoding or region data with a record of its source provider, a format version and
 * the moment it was wrapped. The GMS* constants are key names for address components. Both
 * constructors set version to DEFAULT_VERSION and take the time at construction.
 */
package com.garmevex.roby.service.api.model;

import com.squareup.moshi.Json;

import java.util.Date;

public class RawRegion {
	public static final String GMSLocality = "locality"; //eg Paris
	public static final String GMSSubLocality = "subLocality"; //eg 75020
	public static final String GMSPostalCode = "postalCode"; //eg 75020
	public static final String GMSCountry = "country"; //eg France
	public static final String GMSAdministrativeArea = "administrativeArea"; //eg Ile de France
	public static final String GMSLines = "lines"; //address lines
	public static final String GMSThoroughfare = "thoroughfare"; //street

	public static final String DEFAULT_VERSION = "2.0";

	/**
	 * Untyped: a country code string, a single place result or a list of results, depending on the
	 * provider.
	 */
	public Object data;
	public ApiRawData api;
	public Date date;


	/**
	 * Marks a bare country code with the country provider.
	 */
	public RawRegion(String code) {
		api = new ApiRawData(RawDataProvider.RawDataProviderCountry, DEFAULT_VERSION);
		data = code;
		date = new Date();
	}


	public RawRegion(RawDataProvider provider, Object theData) {
		api = new ApiRawData(provider, DEFAULT_VERSION);
		data = theData;
		date = new Date();
	}

	public static class ApiRawData {
		public String version;
		public RawDataProvider provider;

		public ApiRawData(RawDataProvider name, String version) {
			this.provider = name;
			this.version = version;
		}
	}

	public enum RawDataProvider {
		@Json(name= "unknown")
		RawDataProviderUnknown("unknown"),

		@Json(name= "GoogleMapsReverseGeocoding")
		RawDataProviderGoogleMapsReverseGeocoding("GoogleMapsReverseGeocoding"),

		@Json(name= "GoogleMapsPlaces")
		RawDataProviderGoogleMapsPlaces("GoogleMapsPlaces"),

		@Json(name= "GoogleMapsDirection")
		RawDataProviderGoogleMapsDirection("GoogleMapsDirection"),

		@Json(name= "country")
		RawDataProviderCountry("country"),

		@Json(name= "LocatedRegion")
		RawDataProviderLocatedRegion("LocatedRegion");

		private final String type;

		RawDataProvider(String s) {
			type = s;
		}

		/**
		 * Case-sensitive, unlike the lookup in the other model enums.
		 */
		public boolean equalsName(String otherName) {
			return type.equals(otherName);
		}

		@Override
		public String toString() {
			return this.type;
		}
	}

}
