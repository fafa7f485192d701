package com.garmevex.roby.service.api.model.action;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Application Sponsoring Link Action Class
 */
@JsonApi(type = "ApplicationSponsoringLink")
public class ApplicationSponsoringLinkAction extends Resource {

    /**
     * Sponsoring link url
     */
    public String url;
}
