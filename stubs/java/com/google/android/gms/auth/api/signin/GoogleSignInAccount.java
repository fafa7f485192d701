// Stand-in for Play services' GoogleSignInAccount: the Play services host app and Google's sign-in
// servers are not here; the device's one account (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
