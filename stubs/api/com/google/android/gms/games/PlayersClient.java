// Stand-in for Play Games Services v2 (not served on Maven Central): the signed-in player, or
// ApiException SIGN_IN_REQUIRED before sign-in; results arrive on the main looper.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.isAuthenticated()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in")));
        }
        return Tasks.forResult(Player.LOCAL_TEST_PLAYER);
    }
}
