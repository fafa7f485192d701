// Stand-in for Play services' GoogleSignInApi: the Play services host app and Google's sign-in
// servers are not here, so signing in always succeeds, whatever intent comes back, with the
// device's account (id token "google-device-user", which the FirebaseAuth stand-in hands to the
// back end as a google.com credential).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(new GoogleSignInAccount("google-device-user"));
    }
}
