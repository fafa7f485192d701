// Stand-in for the Google Mobile Ads SDK's MobileAds: the ad servers are not here, so starting it
// only logs; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize (stand-in: no ads)");
    }
}
