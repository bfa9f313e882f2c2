// Stand-in for Play Games Services v2 (not served on Maven Central): signs the one local test
// player in at once; results arrive on the main looper.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signIn();
        return isAuthenticated();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.isAuthenticated()));
    }
}
