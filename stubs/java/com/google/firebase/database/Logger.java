// Stand-in for Firebase Realtime Database's Logger: firebase-database is not served; the level is
// only recorded (see FirebaseDatabase).
package com.google.firebase.database;

public interface Logger {
    enum Level {
        DEBUG, INFO, WARN, ERROR, NONE
    }
}
