package com.garmevex.roby.service.api.model.action;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Sponsoring Action Class
 */
@JsonApi(type = "User")
public class SponsoringAction extends Resource {

    /**
     * Client sponsor code
     */
    public String clientSponsorCode;

    /**
     * Sponsor godfather Id
     */
    public String sponsorGodfatherId;

}
