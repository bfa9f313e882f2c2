// Stand-in for Firebase Authentication (not served on Maven Central): nobody signs in to it in
// this project, so signing out only records that it happened.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        System.out.println("Firebase Auth stand-in: signed out");
    }
}
