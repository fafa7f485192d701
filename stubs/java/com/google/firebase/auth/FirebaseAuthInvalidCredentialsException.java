// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: firebase-auth is not served and Google's servers are not here,
// so sign-in goes to the identity endpoints of the stand-in back end (see FirebaseAuth).
package com.google.firebase.auth;

/** Wrong password or badly formed email. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
