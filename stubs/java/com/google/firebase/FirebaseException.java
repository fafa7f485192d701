// Stand-in for Firebase's FirebaseException: base of the Firebase stand-ins' failures (a failed
// call to the stand-in back end).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
