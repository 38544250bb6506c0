package com.google.firebase.messaging;

/**
 * Stand-in for Firebase messaging (the push service can't be had here); it pushes nothing.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }
}
