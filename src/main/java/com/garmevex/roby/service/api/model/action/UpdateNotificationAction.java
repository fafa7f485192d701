package com.garmevex.roby.service.api.model.action;

import com.garmevex.roby.service.api.model.RobyNotification;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Notification Read Action Class
 */
@JsonApi(type = "User")
public class UpdateNotificationAction extends Resource {

    /**
     * Notification ID
     */
    public String notificationId;

    /**
     * Notification Status
     */
    public RobyNotification.RobyNotificationStatus status = RobyNotification.RobyNotificationStatus.RobyNotificationStatusRead;

    /** For reading it back from JSON. */
    private UpdateNotificationAction() {
    }

    /**
     * Constructor
     *
     * @param notificationId the id of the notification
     */
    public UpdateNotificationAction(String notificationId) {
        // The field initializer has already set status to Read, so only the id is supplied and
        // status goes out as Read unless changed.
        this.notificationId = notificationId;
    }
}
