/*
 * Holds the API's error payload as a JSON:API resource of type APIErrors: an array of APIError
 * entries, each with a status, a code and a title. The string constants in APIError name known
 * code values, all under the auth prefix.
 */
package com.garmevex.roby.service.api;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type="APIErrors")
public class APIErrors extends Resource {

    public static class APIError {
        public static final String APIErrorPhoneNumberValidationRequestMaxRequestQuotaExceeded = "auth.phoneNumberValidationRequestMaxRequestQuotaExceeded";
        public static final String APIErrorPhoneNumberValidationRequestMinTimeQuotaExceeded = "auth.phoneNumberValidationRequestMinTimeQuotaExceeded";
        public static final String APIErrorPhoneAlreadyRegistered = "auth.phoneNumberAlreadyRegistered";
        public static final String APIErrorAlreadyRegistered = "auth.alreadyRegistered";
        public static final String APIErrorInvalidFirebaseID = "auth.invalidFirebaseId";
        public static final String APIErrorWeChatMissingPhone = "auth.missingPhoneVerificationChannelRequest";

        /**
         * No code here assigns these fields, so their values come only from the decoded JSON.
         */
        private int status;
        private String code;
        private String title;

        public int status() { return status; }

        public String code() {
            return code;
        }

        /**
         * message() returns the title field; there is no separate message property.
         */
        public String message() {
            return title;
        }
    }

    public APIError errors[];

    /**
     * Returns null both when errors is null and when it is empty, so callers must check for null.
     */
    public APIError getFirstError() {
        if (errors != null && errors.length > 0) {
            return errors[0];
        }
        return null;
    }
}
