// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: firebase-auth is not served and Google's servers are not here,
// so sign-in goes to the identity endpoints of the stand-in back end (see FirebaseAuth).
package com.google.firebase.auth;

/** An account already has that email. */
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
