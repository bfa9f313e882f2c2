// Stand-in for Firebase (the services behind it are not reachable here): the app instance that
// the other Firebase stand-ins hang from.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            System.out.println("Firebase stand-in: app initialized for " + context.getPackageName());
        }
        return instance;
    }
}
