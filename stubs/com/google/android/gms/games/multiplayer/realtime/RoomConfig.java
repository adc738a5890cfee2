// Stand-in for Google Play services (not served here): what a room is made or joined with.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {

    /**
     * The room code reads these package fields directly; the real RoomConfig exposes them through
     * getters such as getInvitationId instead.
     */
    final RoomUpdateListener updateListener;
    final RoomStatusUpdateListener statusListener;
    final RealTimeMessageReceivedListener messageListener;
    final ArrayList<String> playersToInvite;
    final String invitationId;

    private RoomConfig(Builder b) {
        updateListener = b.updateListener;
        statusListener = b.statusListener;
        messageListener = b.messageListener;
        playersToInvite = b.playersToInvite;
        invitationId = b.invitationId;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
                                                 long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {

        private final RoomUpdateListener updateListener;
        private RoomStatusUpdateListener statusListener;
        private RealTimeMessageReceivedListener messageListener;
        private final ArrayList<String> playersToInvite = new ArrayList<>();
        private String invitationId;

        private Builder(RoomUpdateListener updateListener) {
            this.updateListener = updateListener;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            playersToInvite.addAll(playerIds);
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            statusListener = listener;
            return this;
        }

        /** No other players are in reach here, so none are matched automatically. */
        public Builder setAutoMatchCriteria(Bundle criteria) {
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
