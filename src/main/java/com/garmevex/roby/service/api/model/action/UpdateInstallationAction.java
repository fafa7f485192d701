package com.garmevex.roby.service.api.model.action;

import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.RawRegion;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Update Installation Action Class
 */
@JsonApi(type = "UpdateInstallationAction")
public class UpdateInstallationAction extends Resource {

    /**
     * Raw region
     */
    public RawRegion rawRegion;

    /**
     * Device locale
     */
    public String locale;

    /**
     * Device Token
     */
    public String deviceToken;

    /**
     * Geographic position
     */
    public GeoPoint position;
}
