// Stand-in for Google Play services (not served here): invitations to players in this process.
// The inbox screen is an Intent whose "invitations" extra holds the player's open invitations;
// a run answers it with one of them in the "invitation" extra.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Invitations {

    private final Map<String, OnInvitationReceivedListener> listeners = new HashMap<>();
    private final Map<String, ArrayList<Invitation>> open = new HashMap<>();

    public Invitations() {
    }

    public synchronized Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS")
                .putParcelableArrayListExtra("invitations",
                        new ArrayList<>(open(Games.Players.getCurrentPlayerId(client))));
    }

    public synchronized void registerInvitationListener(GoogleApiClient client,
                                                        OnInvitationReceivedListener listener) {
        listeners.put(Games.Players.getCurrentPlayerId(client), listener);
    }

    /** Stand-in plumbing for RealTimeMultiplayer.create: hands an invitation to its player. */
    public void deliver(String playerId, Invitation invitation) {
        OnInvitationReceivedListener listener;
        synchronized (this) {
            open(playerId).add(invitation);
            listener = listeners.get(playerId);
        }
        if (listener != null) {
            listener.onInvitationReceived(invitation);
        }
    }

    /** Stand-in plumbing for RealTimeMultiplayer.join: an accepted invitation leaves the inbox. */
    public synchronized void remove(String playerId, String invitationId) {
        ArrayList<Invitation> invitations = open(playerId);
        for (int i = invitations.size() - 1; i >= 0; i--) {
            if (invitations.get(i).getInvitationId().equals(invitationId)) {
                invitations.remove(i);
            }
        }
    }

    private ArrayList<Invitation> open(String playerId) {
        if (!open.containsKey(playerId)) {
            open.put(playerId, new ArrayList<Invitation>());
        }
        return open.get(playerId);
    }
}
