package com.garmevex.roby.service.api.model.action;

import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.RawRegion;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Application Init Action Request Class
 */
@JsonApi(type = "ApplicationInitAction")
public class ApplicationInitAction extends Resource {

    /**
     * Application version
     */
    public String appVersion;

    /**
     * Mobile version
     */
    public String mobileVersion;

    /**
     * OS version
     */
    public String osVersion;

    /**
     * Locale
     */
    public String locale;

    /**
     * Device Token
     */
    public String deviceToken;

    /**
     * Device Udid
     */
    public String deviceUdid;

    /**
     * Raw Region
     */
    public RawRegion rawRegion;

    /**
     * Installation
     */
    public HasOne<Installation> installation;
}
