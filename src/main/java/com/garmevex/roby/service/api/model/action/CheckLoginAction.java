package com.garmevex.roby.service.api.model.action;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Check Login Action Class
 */
@JsonApi(type = "CheckLoginAction")
public class CheckLoginAction extends Resource {

    /**
     * Installation pk
     */
    public String installation;

    /**
     * Is user logged
     */
    public boolean isLogged;
}
