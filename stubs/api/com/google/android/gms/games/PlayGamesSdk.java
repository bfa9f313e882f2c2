// Stand-in for Play Games Services v2 (not served on Maven Central): starting the SDK
// signs the one local test player in at once, as the real SDK signs a returning player in.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        PlayGames.signIn();
    }
}
