// Stand-in for com.google.firebase:firebase-iid (not served by any registry here): only the members this app calls.
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this device's push token: made once, then the same for the life of the process. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
