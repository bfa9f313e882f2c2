// Stand-in for Firebase Analytics (not served on Maven Central): records each event in the public
// list events and prints it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    /** Every event logged, as "name params", in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder entry = new StringBuilder(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : params.keySet()) {
                entry.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        entry.append('}');
        events.add(entry.toString());
        System.out.println("Firebase Analytics event: " + entry);
    }
}
