// Stand-in for Play Games Services v2 (not served on Maven Central): the entry point of its
// clients, and the sign-in state of the one local test player.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private static boolean authenticated;

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    static synchronized void signIn() {
        if (!authenticated) {
            authenticated = true;
            System.out.println("Play Games stand-in: signed in " + Player.LOCAL_TEST_PLAYER.getDisplayName());
        }
    }

    static synchronized boolean isAuthenticated() {
        return authenticated;
    }
}
