// Stand-in for Firebase Auth's AuthCredential: firebase-auth is not served and Google's servers are not here,
// so sign-in goes to the identity endpoints of the stand-in back end (see FirebaseAuth).
package com.google.firebase.auth;

import com.google.gson.JsonObject;

/** What identity/signInWithCredential takes: a provider ("password", "google.com", "facebook.com") and its token or email and password. */
public class AuthCredential {
    private final String provider;
    private final String token;
    private final String email;
    private final String password;

    AuthCredential(String provider, String token, String email, String password) {
        this.provider = provider;
        this.token = token;
        this.email = email;
        this.password = password;
    }

    public String getProvider() {
        return provider;
    }

    JsonObject toJson() {
        JsonObject body = new JsonObject();
        body.addProperty("provider", provider);
        if (token != null) {
            body.addProperty("token", token);
        }
        if (email != null) {
            body.addProperty("email", email);
        }
        if (password != null) {
            body.addProperty("password", password);
        }
        return body;
    }
}
