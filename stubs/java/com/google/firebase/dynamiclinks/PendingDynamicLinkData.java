// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: Google's link servers are not
// here; the link is the data Uri of the intent that opened the app (see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
