package com.garmevex.roby.service.api.model.action;

import com.garmevex.roby.service.api.model.User;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Login Action Class
 */
@JsonApi(type = "LoginAction")
public class LoginAction extends Resource {

    /**
     * Installation
     */
    public String installation;

    /**
     * User
     */
    public HasOne<User> me;

    /**
     * User type to log on as
     */
    public String as;
}
