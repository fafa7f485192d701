/*
 * Holds a card record read through jsonapi2 as the resource type "StripeCard", with Moshi @Json
 * names mapping the snake_case keys onto camelCase fields.
 */
package com.garmevex.roby.service.api.model;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "StripeCard")
public class StripeCard extends Resource
{
	public String brand;
	@Json(name = "address_city")
	public String addressCity;
	@Json(name = "address_country")
	public String addressCountry;
	@Json(name = "address_line1")
	public String addressLine1;
	@Json(name = "address_line1_check")
	public String addressLine1Check;
	@Json(name = "address_line2")
	public String addressLine2;
	@Json(name = "address_state")
	public String addressState;
	@Json(name = "address_zip")
	public String addressZip;
	@Json(name = "address_zip_check")
	public String addressZipCheck;
	@Json(name = "cvc_check")
	public String cvcCheck;
	@Json(name = "dynamic_last4")
	public String dynamicLast4;
	/**
	 * Month and year are boxed Integer, so an absent key stays null instead of reading as zero.
	 */
	@Json(name = "exp_month")
	public Integer expMonth;
	@Json(name = "exp_year")
	public Integer expYear;
	public String fingerprint;
	public String country;
	public String customer;
	public String funding;
	public String last4;
	public String name;
	public String tokenId;
	@Json(name = "tokenization_method")
	public String tokenizationMethod;
	/**
	 * "default" is a Java keyword, so the key is mapped to defaultCard; an absent key leaves it
	 * false.
	 */
	@Json(name = "default")
	public boolean defaultCard;
}
