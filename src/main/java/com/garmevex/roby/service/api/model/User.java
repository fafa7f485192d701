/*
 * Models one account as a jsonapi2 "User" resource that can hold both a client part and a driver
 * part, along with the nested value types and enums those parts read from JSON. The helper methods
 * work on the list fields. Address lookups pick a place by its name, and setAddress keeps one
 * entry per name. The favourite-driver methods edit a transient list and then rebuild the HasMany
 * relationship from it, so the server only sees the ids. The rate getters replace an unset rate
 * with 5, and getNames falls back from full name to email.
 */
package com.garmevex.roby.service.api.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseUser;
import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;
import moe.banana.jsonapi2.ResourceIdentifier;

@JsonApi(type = "User")
public class User extends Resource
{
	/**
	 * Each constant keeps the same string that Moshi uses on the wire, so toString prints the JSON
	 * value. equalsName compares it case-sensitively and returns false for null.
	 */
	public enum DriverStatus
	{
		@Json(name = "new")
		DriverStatusNew("new"),
		@Json(name = "validating")
		DriverStatusValidating("validating"),
		@Json(name = "validated")
		DriverStatusValidated("validated"),
		@Json(name = "rejected")
		DriverStatusRejected("rejected"),
		@Json(name = "disabled")
		DriverStatusDisabled("disabled");

		private final String status;

		DriverStatus(String status)
		{
			this.status = status;
		}

		public boolean equalsName(String otherName) {
			return status.equals(otherName);
 		}

		@NonNull
		@Override
		public String toString()
		{
			return status;
 		}
	}

	public static class Certificate
	{
		public enum CertificateName
		{
			@Json(name = "unknown")
			CertificateNameUnknown("unknown"),
			@Json(name = "clientPro")
			CertificateNameClientPro("clientPro");

			private String name;

			CertificateName(String name)
			{
				this.name = name;
			}

			public String getName()
			{
				return name;
			}
		}
		public CertificateName name;
		public Date date;
		public String id;
	}

	public static class ProCustomer
	{
		public String commercialSign;
		public String contactEmail;
		public String contactPhone;
	}

	public static class DriverLicence
	{
		@Json(name = "date")
		public Date driverLicenceDate;
		@Json(name = "number")
		public String driverLicenceNumber;
		public List<Media> medias;
	}

	public static class DriverBillingAddress
	{
		public String name;
		public String label;
		@Json(name = "line1")
		public String billingAddressLine1;
		@Json(name = "line2")
		public String billingAddressLine2;
		public String zipCode;
		public String city;
		public String country;
		public String state;
	}

	public static class TaxiLicence
	{
		@Json(name = "number")
		public String taxiLicenceNumber;
		@Json(name = "expireAt")
		public Date taxiLicenceExpireAt;
		public List<Media> medias;
	}

	/**
	 * Holds area pricing as seven RunRequest.Price rates plus a currency and an area.
	 */
	public static class Pricing implements Cloneable
	{
		@Json(name = "area")
		public String pricingArea;
		public String currency;
		@Json(name = "takeOn")
		public RunRequest.Price pricingTakeOn;
		@Json(name = "dayKmRate")
		public RunRequest.Price pricingDayKmRate;
		@Json(name = "nightKmRate")
		public RunRequest.Price pricingNightKmRate;
		@Json(name = "dayHourlyRate")
		public RunRequest.Price pricingDayHourlyRate;
		@Json(name = "nightHourlyRate")
		public RunRequest.Price pricingNightHourlyRate;
		@Json(name = "roundtripDayKmRate")
		public RunRequest.Price pricingRoundtripDayKmRate;
		@Json(name = "roundtripNightKmRate")
		public RunRequest.Price pricingRoundtripNightKmRate;

		/**
		 * The copy has its own Price objects, so editing its amounts leaves the original as is.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			// super.clone copies every field as is; the two Strings are immutable, but the Price
			// references would be shared, so each one is replaced below.
			Pricing pricing = (Pricing) super.clone();
			pricing.pricingTakeOn = copy(pricingTakeOn);
			pricing.pricingDayKmRate = copy(pricingDayKmRate);
			pricing.pricingNightKmRate = copy(pricingNightKmRate);
			pricing.pricingDayHourlyRate = copy(pricingDayHourlyRate);
			pricing.pricingNightHourlyRate = copy(pricingNightHourlyRate);
			pricing.pricingRoundtripDayKmRate = copy(pricingRoundtripDayKmRate);
			pricing.pricingRoundtripNightKmRate = copy(pricingRoundtripNightKmRate);
			return pricing;
		}

		/**
		 * Copies only amount and currency into a Price built with Price(0), and a null rate stays
		 * null in the copy.
		 */
		private static RunRequest.Price copy(RunRequest.Price price)
		{
			if (price == null)
				return null;
			RunRequest.Price copy = new RunRequest.Price(0);
			copy.amount = price.amount;
			copy.currency = price.currency;
			return copy;
		}
	}

	@JsonApi(type = "DriverAvailability")
	public static class DriverAvailability extends Resource
	{
		public boolean isDriverAvailable;
	}

	/**
	 * Nests a Pricing under driver.pricing so it is sent in that shape.
	 */
	@JsonApi(type = "DriverPricing")
	public static class DriverPricing extends Resource
	{
		public static class DriverPricingParent
		{
			public Pricing pricing;
		}

		public DriverPricingParent driver;

		/** For reading it back from JSON. */
		private DriverPricing()
		{
		}

		public DriverPricing(Pricing pricing)
		{
			this.driver = new DriverPricingParent();
			this.driver.pricing = pricing;
		}
	}

	public static class Wifi
	{
		public String ssid;
		public String password;
		public boolean enabled;

		/**
		 * Used when reading from JSON; the two-argument constructor below leaves enabled false.
		 */
		public Wifi()
		{
		}

		public Wifi(String ssid, String password)
		{
			this.ssid = ssid;
			this.password = password;
		}
	}

	public static class Driver
	{
		public Wifi wifi;
		public List<Vehicle.VehicleServiceType> proposedCriterias;
		public String taxiNumber;
		public String vatNumber;
		public String company;
		public DriverBillingAddress billingAddress;
		public TaxiLicence taxiLicence;
		public DriverLicence driverLicence;
		public Vehicle vehicle;
		public Pricing pricing;
		public Certificate[] certificates;

		/**
		 * Nothing assigns these fields before the constructor body runs, so each check is always
		 * true and every sub-object starts out empty but non-null. A JSON reader that sets fields
		 * afterwards overwrites them.
		 */
		public Driver()
		{
			if (this.billingAddress == null)
			{
				this.billingAddress = new DriverBillingAddress();
			}

			if (this.taxiLicence == null)
			{
				this.taxiLicence = new TaxiLicence();
			}

			if (this.driverLicence == null)
			{
				this.driverLicence = new DriverLicence();
			}

			if (this.vehicle == null)
			{
				this.vehicle = new Vehicle();
			}

			if (this.pricing == null)
			{
				this.pricing = new Pricing();
			}

			this.proposedCriterias = null;
		}

		/**
		 * proposedCriterias must be set first, since the constructor leaves it null; matching uses
		 * the enum's equals.
		 */
		public boolean hasService(Vehicle.VehicleServiceType serviceType)
		{
			return this.proposedCriterias.contains(serviceType);
		}
	}

	public static class Meta
	{
		public String phoneValidationToken;
	}

	public static class Client
	{
		/**
		 * Starts as an empty list, so hasService returns false until criteria are added or read
		 * in.
		 */
		public List<Vehicle.VehicleServiceType> desiredCriterias = new ArrayList<>();
		public ProCustomer pro;

		public boolean hasService(Vehicle.VehicleServiceType serviceType)
		{
			return this.desiredCriterias.contains(serviceType);
		}
	}

	public static class UserFavoriteDrivers
	{
		public List<User> data;
	}

	public enum Gender
	{
		@Json(name = "unknown")
		GENDER_UNKNOWN("unknown"),
		@Json(name = "male")
		GENDER_MALE("male"),
		@Json(name = "female")
		GENDER_FEMALE("female");

		private final String type;

		Gender(String type)
		{
			this.type = type;
		}

		/**
		 * Compares the string with each wire value, case-sensitively. Null, or any other string
		 * such as "Male", falls back to GENDER_UNKNOWN.
		 */
		public static Gender getTypeFromString(String string) {
			for (Gender type : Gender.values()) {
				if (type.equalsName(string)) {
					return type;
				}
			}
			return GENDER_UNKNOWN;
		}

		public boolean equalsName(String otherName) {
			return type.equals(otherName);
		}

		/**
		 * Each branch loads its own icon and tints it the same grey with SRC_ATOP, which keeps the
		 * icon's shape but replaces its colour; unknown gender gets the generic user icon.
		 */
		public Drawable getDrawable(Context context)
		{
			Drawable image;
			switch (this)
			{
				case GENDER_MALE:
					image = context.getResources().getDrawable(R.drawable.ic_man);
					image.setColorFilter(ContextCompat.getColor(context, R.color.driver_waiting_grey), PorterDuff.Mode.SRC_ATOP);
					return image;
				case GENDER_FEMALE:
					image = context.getResources().getDrawable(R.drawable.ic_woman);
					image.setColorFilter(ContextCompat.getColor(context, R.color.driver_waiting_grey), PorterDuff.Mode.SRC_ATOP);
					return image;
				default:
					image = context.getResources().getDrawable(R.drawable.ic_user);
					image.setColorFilter(ContextCompat.getColor(context, R.color.driver_waiting_grey), PorterDuff.Mode.SRC_ATOP);
					return image;
			}
		}

		public String getDisplayName()
		{
			// Builds the lookup key from the wire value, e.g. GENDER_FEMALE reads
			// "dico.common.lists.gender.female".
			return Services.dico().getString("dico.common.lists.gender." + this.type);
		}
	}

	public String firebaseId;

	public String clientShortId;
	public String driverShortId;

	public String email;
	public String firstname;
	public String lastname;
	public String phoneNumber;
	public Gender gender;

	public List<Place> addresses;
	public Media picture;

	public String stripeCustomerId;

	public String preferredCommunicationMode;

	public String driverSponsorCode;

	public HasOne<Installation> installation;

	public Date lastLoginAt;
	public Date lastLogoutAt;

	public boolean driverHasValidSubscription;
	public DriverStatus driverStatus;
	public boolean isDriverAvailable;
	public TaxiRank checkedInTaxiRank;

	public boolean isClientPro;
	public boolean isDriver;
	public boolean isClient;

	public boolean driverProfileCompleted;
	public boolean clientProfileCompleted;

	public List<RunRequest> runRequests;

	public Integer driverNbRates;
	public Integer clientNbRates;

	/**
	 * These are raw values from JSON; read them through getClientRate and getDriverRate, which
	 * replace an unset rate.
	 */
	private double driverRate;
	private double clientRate;
	public boolean hasSocialRegistration;

	@Json(name = "cancel_at_period_end")
	public boolean cancelAtPeriodEnd;
	/**
	 * transient keeps this list out of JSON, so favourites reach the server only through
	 * clientFavoriteDriversRelationShips.
	 */
	@Nullable
	private transient List<User> clientFavoriteDrivers;

	public User sponsorGodfather;
	public Place.Region createdRegion;

	@Json(name = "clientFavoriteDrivers")
	public HasMany<User> clientFavoriteDriversRelationShips;

 	public Client client;
	public Driver driver;

	/**
	 * A rate of zero or below, including the 0 an unrated user keeps, reads as 5.
	 */
	public double getClientRate()
	{
		return this.clientRate > 0 ? this.clientRate : 5;
	}

	public double getDriverRate()
	{
		return this.driverRate > 0 ? this.driverRate : 5;
	}

	public User()
	{
	}

	/**
	 * Social sign-in puts the whole display name in lastname and sets firstname to "". getNames
	 * then returns " Ann Lee" with a leading space for "Ann Lee". If there is no display name, it
	 * returns "" rather than the email.
	 */
	public User(FirebaseUser firebaseUser)
	{
		this.hasSocialRegistration = true;
		this.email = firebaseUser.getEmail();
		this.firstname = "";
		this.lastname = firebaseUser.getDisplayName();
	}

	/**
	 * Returns the first address named "pro" that has a position. An entry with that name but no
	 * position is skipped, and a null list gives null.
	 */
	public Place getProAccountAddress()
	{
		if(this.addresses != null)
		{
			for(Place place : this.addresses)
			{
				if(place.name != null && place.name.equals("pro") && place.position != null)
				{
					return place;
				}
			}
		}

		return null;
	}

	/**
	 * Same search as getProAccountAddress, for the name "home".
	 */
	public Place getHomeAddress()
	{
		if(this.addresses != null)
		{
			for(Place place : this.addresses)
			{
				if(place.name != null && place.name.equals("home") && place.position != null)
				{
					return place;
				}
			}
		}

		return null;
	}

	/**
	 * Same search as getProAccountAddress, for the name "work".
	 */
	public Place getWorkAddress()
	{
		if(this.addresses != null)
		{
			for(Place place : this.addresses)
			{
				if(place.name != null && place.name.equals("work") && place.position != null)
				{
					return place;
				}
			}
		}

		return null;
	}

	/**
	 * Same search, for the name "favorite". Since setAddress keeps one entry per name, this is
	 * normally the only one.
	 */
	public Place getFirstFavAddress()
	{
		if(this.addresses != null)
		{
			for(Place place : this.addresses)
			{
				if(place.name != null && place.name.equals("favorite") && place.position != null)
				{
					return place;
				}
			}
		}

		return null;
	}

	/**
	 * Only the driver's certificates are checked, so a user with no driver part returns false.
	 */
	public boolean hasProCertificate()
	{
		if (this.driver != null && this.driver.certificates != null)
		{
			for (Certificate certificate : this.driver.certificates)
			{
				if (certificate.name.equals(Certificate.CertificateName.CertificateNameClientPro))
				{
					return true;
				}
			}
		}

		return false;
	}

	@Nullable
	public List<User> getClientFavoriteDrivers()
	{
		return this.clientFavoriteDrivers;
	}

	public void setClientFavoriteDrivers(@Nullable List<User> clientFavoriteDrivers)
	{
		this.clientFavoriteDrivers = clientFavoriteDrivers;
	}

	/**
	 * The list must already be set, and an index outside it throws IndexOutOfBoundsException.
	 * After the removal the relationship is rebuilt from the remaining drivers in order, so both
	 * stay aligned for the next save.
	 */
	public void removeClientFavoriteDrivers(int index)
	{
		this.clientFavoriteDrivers.remove(index);

		HasMany<User> clientFavoriteDriversRelationShips = new HasMany<>();

		for (User driver : this.clientFavoriteDrivers)
		{
			clientFavoriteDriversRelationShips.add(new ResourceIdentifier(driver.getType(), driver.getId()));
		}

		this.clientFavoriteDriversRelationShips = clientFavoriteDriversRelationShips;
	}

	/**
	 * Swaps two entries and rebuilds the relationship in the new order; swapping 0 and 2 in [A, B,
	 * C] sends identifiers C, B, A.
	 */
	public void swapClientFavoriteDrivers(int fromPosition, int toPosition)
	{
		Collections.swap(this.clientFavoriteDrivers, fromPosition, toPosition);

		HasMany<User> clientFavoriteDriversRelationShips = new HasMany<>();

		for (User driver : this.clientFavoriteDrivers)
		{
			clientFavoriteDriversRelationShips.add(new ResourceIdentifier(driver.getType(), driver.getId()));
		}

		this.clientFavoriteDriversRelationShips = clientFavoriteDriversRelationShips;
	}

	/**
	 * Drops every existing address with the given name, then appends the new one at the end.
	 * Passing null only clears that name.
	 */
	public void setAddress(String type, Place address)
	{
		if (this.addresses == null)
		{
			this.addresses = new ArrayList<>();
		}

		// Removing from this.addresses while the loop below walks it would throw
		// ConcurrentModificationException, so removals go to this copy.
		List<Place> newAddresses = new ArrayList<>(this.addresses);

		for (Place existingAddress: this.addresses)
		{
			if(existingAddress.name != null && existingAddress.name.equals(type))
			{
				newAddresses.remove(existingAddress);
			}
		}

		if (address != null)
		{
			newAddresses.add(address);
		}

		this.addresses = newAddresses;
	}

	/**
	 * Joins first and last name with a space when both are set. Otherwise it falls back to
	 * whichever one is set, then to the email, then to an empty string.
	 */
	public String getNames()
	{
		if (firstname != null && lastname != null)
			return firstname + " " + lastname;
		else if (lastname != null)
			return lastname;
		else if (firstname != null)
			return firstname;
		else if(email != null)
			return email;
		return "";
	}
}
