// Stand-in for Google Play services (not served here): each client signs in as its own local
// player, numbered in the order they first ask ("player_1", "Player 1"), so that several game
// screens in one process can meet in a room.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class Players {

    private final Map<GoogleApiClient, Player> players = new WeakHashMap<>();
    private int signedIn;

    Players() {
    }

    public synchronized Player getCurrentPlayer(GoogleApiClient client) {
        Player player = players.get(client);
        if (player == null) {
            int number = ++signedIn;
            player = new Player("player_" + number, "Player " + number);
            players.put(client, player);
        }
        return player;
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).getPlayerId();
    }
}
