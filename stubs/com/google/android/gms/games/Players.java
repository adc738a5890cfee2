// Stand-in for Google Play services (not served here): each client signed in at the same time is
// its own local player, numbered from the lowest number no other signed-in client holds
// ("player_1", "Player 1"), so that several game screens in one process can meet in a room and a
// screen opened again signs in as the same player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Players {

    /** Signed-in clients and the numbers they hold; a client that signed out holds none. */
    private final Map<GoogleApiClient, Integer> signedIn = new HashMap<>();

    Players() {
    }

    public synchronized Player getCurrentPlayer(GoogleApiClient client) {
        signedIn.keySet().removeIf(c -> !c.isConnected());
        Integer number = signedIn.get(client);
        if (number == null) {
            number = 1;
            while (signedIn.containsValue(number)) {
                number++;
            }
            if (client.isConnected()) {
                signedIn.put(client, number);
            }
        }
        return new Player("player_" + number, "Player " + number);
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).getPlayerId();
    }
}
