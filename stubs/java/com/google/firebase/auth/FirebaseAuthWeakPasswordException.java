// Stand-in for Firebase Auth's FirebaseAuthWeakPasswordException: firebase-auth is not served and Google's servers are not here,
// so sign-in goes to the identity endpoints of the stand-in back end (see FirebaseAuth).
package com.google.firebase.auth;

/** Password refused at sign-up (shorter than 6 characters). */
public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    private final String reason;

    public FirebaseAuthWeakPasswordException(String errorCode, String message, String reason) {
        super(errorCode, message);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
