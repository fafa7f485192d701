package com.garmevex.roby.service.api.model.action;

import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.RawRegion;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Sent as JSON API type GetFaresAction, carrying a position and a raw region, each of which may be
 * null.
 */
@JsonApi(type = "GetFaresAction")
public class GetFaresAction extends Resource {

    /**
     * Geographic position
     */
    public GeoPoint position;

    /**
     * Raw region
     */
    public RawRegion rawRegion;

    /** For reading it back from JSON. */
    private GetFaresAction() {
    }

    /**
     *
     * @param position Geographic Position
     * @param rawRegion Raw Region
     */
    public GetFaresAction(GeoPoint position, RawRegion rawRegion) {
        this.position = position;
        this.rawRegion = rawRegion;
    }
}
