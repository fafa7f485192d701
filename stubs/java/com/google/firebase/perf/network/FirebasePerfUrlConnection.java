// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection: Google's servers are
// not here, so nothing is measured; the connection is handed back as it is.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
