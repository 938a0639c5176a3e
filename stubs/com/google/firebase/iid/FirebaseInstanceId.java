/*
 * Stand-in for Firebase Instance ID: the id service can't be had here, so getToken() gives a token
 * made once for this install (this process).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The token of this install. */
    public synchronized String getToken() {
        if (token == null) {
            // Not saved, so a new process gets a new token, unlike Firebase, which keeps it across
            // restarts.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
