/*
 * Plan resource of type "StripePlan" whose amounts reuse RunRequest.Price.
 */
package com.garmevex.roby.service.api.model;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "StripePlan")
public class StripePlan extends Resource
{
	/**
	 * The attribute "id" is read into planId, apart from the resource id that Resource holds.
	 */
	@Json(name = "id")
	public String planId;
	public String name;

	public RunRequest.Price baseAmount;
	public RunRequest.Price discountAmount;
	public RunRequest.Price totalAmount;

	public int discountPercent;

	public String currency;
}
