// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: firebase-auth is not served and Google's servers are not here,
// so sign-in goes to the identity endpoints of the stand-in back end (see FirebaseAuth).
package com.google.firebase.auth;

/** No account for that email, or a sign-in token the back end no longer takes. */
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
