// Stand-in for Google sign-in (play-services-auth; a sign-in service gets a plain local stand-in):
// signs in one local test account at once. The result of the sign-in intent that the host returns
// gives that account; no result data (the user backed out) gives ApiException CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in canceled")));
        }
        System.out.println("Google sign-in stand-in: signed in " + GoogleSignInAccount.LOCAL_TEST_ACCOUNT.getEmail());
        return Tasks.forResult(GoogleSignInAccount.LOCAL_TEST_ACCOUNT);
    }
}
