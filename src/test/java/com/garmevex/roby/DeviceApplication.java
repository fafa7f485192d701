package com.garmevex.roby;

import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's Application as it runs on this machine's device (robolectric.properties): a
 * phone without Google Play services, so binding to their advertising-id service fails at once,
 * as it does on such a phone, instead of waiting forever for a service that never connects.
 */
public class DeviceApplication extends Application {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
