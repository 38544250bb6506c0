package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (the push service can't be had here). It issues no token:
 * a token reaches the app only through its FirebaseMessagingService.onNewToken.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
