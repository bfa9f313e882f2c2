// Stand-in for Google sign-in (play-services-auth; a sign-in service gets a plain local stand-in):
// the signed-in account, here always the one local test account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    /** The local test account that every sign-in gives. */
    public static final GoogleSignInAccount LOCAL_TEST_ACCOUNT =
            new GoogleSignInAccount("local-google-100001", "google.tester@localhost", "Local Google Tester");

    private final String id;
    private final String email;
    private final String displayName;

    private GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
