// Stand-in for Firebase Auth's AuthResult: firebase-auth is not served and Google's servers are not here,
// so sign-in goes to the identity endpoints of the stand-in back end (see FirebaseAuth).
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
