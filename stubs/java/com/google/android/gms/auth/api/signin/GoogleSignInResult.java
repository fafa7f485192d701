// Stand-in for Play services' GoogleSignInResult: the Play services host app and Google's sign-in
// servers are not here; see GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public Status getStatus() {
        return new Status(account != null ? Status.SUCCESS : Status.CANCELED);
    }
}
