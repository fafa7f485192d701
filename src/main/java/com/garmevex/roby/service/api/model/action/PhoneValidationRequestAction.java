package com.garmevex.roby.service.api.model.action;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Phone validation request class
 */
@JsonApi(type = "PhoneValidationRequestAction")
public class PhoneValidationRequestAction extends Resource {

    /**
     * Phone number
     */
    public String phone;

    /**
     * Installation
     */
    public String installation;

    /**
     * Validation Code Token
     */
    public String codeToken;

    /**
     * Request Mode
     */
    public String mode;

    /**
     * Next request date
     */
    public long nextRequestAvailableAt;
}
