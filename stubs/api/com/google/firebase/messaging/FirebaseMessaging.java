// Stand-in for Firebase Cloud Messaging (not served on Maven Central): gives a fixed local
// registration token; nothing is ever pushed through it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        System.out.println("Firebase Messaging stand-in: auto init " + (enable ? "on" : "off"));
    }

    /** The token, delivered to the task's listeners on the main looper. */
    public Task<String> getToken() {
        return Tasks.forResult("local-fcm-token-0001");
    }
}
