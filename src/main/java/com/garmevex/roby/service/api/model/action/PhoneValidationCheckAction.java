package com.garmevex.roby.service.api.model.action;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Phone validation check Class
 */
@JsonApi(type = "PhoneValidationCheckAction")
public class PhoneValidationCheckAction extends Resource {

    /**
     * Phone Validation Token
     */
    public String validationToken;

    /**
     * Code Token
     */
    public String codeToken;

    /**
     * Validation Code
     */
    public String code;
}
