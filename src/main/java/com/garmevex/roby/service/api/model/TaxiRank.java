/*
 * Taxi rank resource of type "TaxiRank", carrying only an id and a name.
 */
package com.garmevex.roby.service.api.model;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "TaxiRank")
public class TaxiRank extends Resource
{
	public String id;
	public String name;
}
