/*
 * Models a user notification as a JSON:API resource of type Notification: delivery type, read
 * status, timestamps, locale, a payload and how the app should present it. Each enum keeps a wire
 * string equal to its @Json name, matches names ignoring case, and falls back to its Unknown
 * constant in the string lookup. The payload holds the push notification's title and body plus
 * longer in-app text with its own presentation setting.
 */
package com.garmevex.roby.service.api.model;

import com.squareup.moshi.Json;

import java.util.Date;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "Notification")
public class RobyNotification extends Resource {
    public RobyNotificationType type;
    public RobyNotificationStatus status;
    public Date createdAt;

    /**
     * Held as a raw string, unlike createdAt, which is decoded to a Date.
     */
    public String statusChangedAt;

    public String locale;

    public RobyNotificationPayload payload;


    /**
     * Also present inside payload.data, so the two can differ.
     */
    public RobyNotificationInAppBehavior inAppBehavior;

    public RobyNotification() {
    }

    /**
     * Describes how the notification was addressed: one recipient, a topic or several recipients.
     */
    public enum  RobyNotificationType {
        @Json(name = "unknown")
        RobyNotificationTypeUnknown("unknown"),
        @Json(name = "single")
        RobyNotificationTypeSingle("single"),
        @Json(name = "topic")
        RobyNotificationTypeTopic("topic"),
        @Json(name = "multiple")
        RobyNotificationTypeMultiple("multiple");

        private final String type;

        RobyNotificationType(String s) {
            type = s;
        }

        /**
         * Null or unmatched input returns Unknown, since equalsIgnoreCase(null) is false; "SINGLE"
         * matches Single.
         */
        public static RobyNotificationType getPackageTypeFromString(String t) {
            RobyNotificationType[] values = RobyNotificationType.values();
            for (RobyNotificationType value : values) {
                if (value.equalsName(t)) {
                    return value;
                }
            }
            return RobyNotificationTypeUnknown;
        }

        public String getTypeString() {
            return this.type;
        }

        public boolean equalsName(String otherName) {
            return type.equalsIgnoreCase(otherName);
        }

        @Override
        public String toString() {
            return this.type;
        }
    }

    /**
     * Chooses how the app presents the notification when opened.
     */
    public enum RobyNotificationInAppBehavior {
        @Json(name = "unknown")
        RobyNotificationInAppBehaviorUnknown("unknown"),
        @Json(name = "pushOverview")
        RobyNotificationInAppBehaviorPushOverview("pushOverview"),
        @Json(name = "default")
        RobyNotificationInAppBehaviorDefault("default"),
        @Json(name = "webview")
        RobyNotificationInAppBehaviorWebView("webview");

        private final String type;

        RobyNotificationInAppBehavior(String s) {
            type = s;
        }

        /**
         * Compares ignoring case, so "WebView" matches the webview constant; anything else gives
         * Unknown.
         */
        public static RobyNotificationInAppBehavior getPackageTypeFromString(String t) {
            RobyNotificationInAppBehavior[] values = RobyNotificationInAppBehavior.values();
            for (RobyNotificationInAppBehavior value : values) {
                if (value.equalsName(t)) {
                    return value;
                }
            }
            return RobyNotificationInAppBehaviorUnknown;
        }

        public String getTypeString() {
            return this.type;
        }

        public boolean equalsName(String otherName) {
            return type.equalsIgnoreCase(otherName);
        }

        @Override
        public String toString() {
            return this.type;
        }
    }


    /**
     * New and read track whether the user has seen the notification.
     */
    public enum  RobyNotificationStatus {
        @Json(name = "unknown")
        RobyNotificationStatusUnknown("unknown"),
        @Json(name = "new")
        RobyNotificationStatusNew("new"),
        @Json(name = "read")
        RobyNotificationStatusRead("read");

        private final String type;

        RobyNotificationStatus(String s) {
            type = s;
        }

        /**
         * Unmatched or null input returns Unknown rather than null.
         */
        public static RobyNotificationStatus getPackageTypeFromString(String t) {
            RobyNotificationStatus[] values = RobyNotificationStatus.values();
            for (RobyNotificationStatus value : values) {
                if (value.equalsName(t)) {
                    return value;
                }
            }
            return RobyNotificationStatusUnknown;
        }

        public String getTypeString() {
            return this.type;
        }

        public boolean equalsName(String otherName) {
            return type.equalsIgnoreCase(otherName);
        }

        @Override
        public String toString() {
            return this.type;
        }
    }

    /**
     * Splits the push content into the short notification text and the data block with longer text
     * and presentation hints.
     */
    public static class RobyNotificationPayload {
        public RobyNotificationPayloadData data;
        public RobyNotificationPayloadNotification notification;

        public static class RobyNotificationPayloadNotification {
            public String title;
            public String body;
        }

        public static class RobyNotificationPayloadData {
            public RobyNotificationInAppBehavior inAppBehavior;
            public String longTitle;
            public String longBody;
        }
    }
}
