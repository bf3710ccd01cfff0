/* Stand-in for Play services' games Player: id and display name of the signed-in player
   (stubs/, not the real library). */
package com.google.android.gms.games;

public class Player {

    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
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
