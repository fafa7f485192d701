/*
 * Subscription resource of type "StripeSubscription", carrying its plan both as an embedded
 * StripePlan and as a planId string.
 */
package com.garmevex.roby.service.api.model;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "StripeSubscription")
public class StripeSubscription extends Resource
{
	public boolean livemode;
	/**
	 * The Integer fields keep a missing key as null, while the boolean fields fall back to false.
	 */
	@Json(name = "application_fee_percent")
	public Integer applicationFeePercent;
	@Json(name = "cancel_at_period_end")
	public boolean cancelAtPeriodEnd;
	@Json(name = "canceled_at")
	public Integer canceledAt;
	public String cardId;
	public Integer created;
	@Json(name = "current_period_end")
	public Integer currentPeriodEnd;
	@Json(name = "current_period_start")
	public Integer currentPeriodStart;
	public String customer;
	@Json(name = "ended_at")
	public Integer endedAt;
	@Json(name = "tax_percent")
	public Integer taxPercent;
	public Integer quantity;
	@Json(name = "trial_end")
	public Integer trialEnd;
	@Json(name = "trial_start")
	public Integer trialStart;
	public Integer start;
	/**
	 * A plain nested object rather than a jsonapi2 HasOne, so the plan is read in full from the
	 * attributes and is not a relationship reference.
	 */
	public StripePlan plan;

	public String planId;
}
