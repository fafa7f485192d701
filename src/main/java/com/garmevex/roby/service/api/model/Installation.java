/*
 * Describes one app installation as a JSON:API resource of type Installation: locale and language,
 * device token and id, app version, and the region both as a raw provider payload and as a parsed
 * Place.Region.
 */
package com.garmevex.roby.service.api.model;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "Installation")
public class Installation extends Resource {
    public String locale;
    public String deviceToken;
    public String deviceUdid;

    public String mobileVersion;

    public RawRegion rawRegion;
    public Place.Region region;
    public String language;
}
