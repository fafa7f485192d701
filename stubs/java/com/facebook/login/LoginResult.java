// Stand-in for the Facebook login result (kept in facebook-login, which is not used here; see
// LoginManager.java): the access token of the signed-in user.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
