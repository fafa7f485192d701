package com.garmevex.roby.service.api.model.action;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Logout Action Class
 */
@JsonApi(type = "LogoutAction")
public class LogoutAction extends Resource {

}
