// Stand-in for Play Games Services v2 (not served on Maven Central): a player, here always the
// one local test player.
package com.google.android.gms.games;

public class Player {

    public static final Player LOCAL_TEST_PLAYER = new Player("local-player-100001", "Local Player");

    private final String playerId;
    private final String displayName;

    private Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
