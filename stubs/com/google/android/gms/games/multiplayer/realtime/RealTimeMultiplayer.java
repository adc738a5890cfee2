// Stand-in for Google Play services (not served here): real-time rooms between the players of
// this process. A room is made with its creator joined and its invitees invited (an invitee that
// is signed in here gets the invitation); an invitee joins by accepting it. Messages go to the
// room's other joined participants, delivered on the main looper. The select-players and
// waiting-room screens are Intents that a run answers: the first with the "players" extra
// (player ids to invite), the second with RESULT_OK to start.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.HashMap;
import java.util.Map;

/**
 * Only reliable messages to one recipient are offered here; the real class also has unreliable
 * sends and a send to all other participants.
 */
public final class RealTimeMultiplayer {

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private static final int STATUS_INTERNAL_ERROR = 1;
    private static final int REAL_TIME_MESSAGE_FAILED = -1;

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Room> roomByInvitation = new HashMap<>();
    private final Map<String, Room.Member> inviteeByInvitation = new HashMap<>();
    private int lastId;

    public RealTimeMultiplayer() {
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room_id", room.getRoomId())
                .putExtra("min_participants_to_start", minParticipantsToStart);
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        Player me = Games.Players.getCurrentPlayer(client);
        Room room;
        Participant inviter;
        Map<String, Invitation> invitations = new HashMap<>();
        synchronized (this) {
            room = new Room("room_" + (++lastId));
            rooms.put(room.getRoomId(), room);
            inviter = room.add(me.getPlayerId(), me.getDisplayName(), Participant.STATUS_JOINED,
                    client, config).participant;
            for (String playerId : config.playersToInvite) {
                Room.Member invitee = room.add(playerId, playerId, Participant.STATUS_INVITED,
                        null, null);
                Invitation invitation = new Invitation("invitation_" + (++lastId), inviter);
                roomByInvitation.put(invitation.getInvitationId(), room);
                inviteeByInvitation.put(invitation.getInvitationId(), invitee);
                invitations.put(playerId, invitation);
            }
        }
        // These listeners are called on the caller's thread before create returns, unlike the real
        // service, which reports room creation later through its callbacks.
        config.updateListener.onRoomCreated(0, room);
        if (config.statusListener != null) {
            config.statusListener.onConnectedToRoom(room);
        }
        for (Map.Entry<String, Invitation> e : invitations.entrySet()) {
            Games.Invitations.deliver(e.getKey(), e.getValue());
        }
        room.reportConnectedIfComplete();
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        Player me = Games.Players.getCurrentPlayer(client);
        Room room;
        Room.Member member;
        synchronized (this) {
            room = roomByInvitation.remove(config.invitationId);
            member = inviteeByInvitation.remove(config.invitationId);
        }
        if (room == null) {
            config.updateListener.onJoinedRoom(STATUS_INTERNAL_ERROR, null);
            return;
        }
        Games.Invitations.remove(member.playerId, config.invitationId);
        synchronized (room) {
            member.client = client;
            member.config = config;
            member.playerId = me.getPlayerId();
            room.setStatus(member, me.getDisplayName(), Participant.STATUS_JOINED);
        }
        config.updateListener.onJoinedRoom(0, room);
        if (config.statusListener != null) {
            config.statusListener.onConnectedToRoom(room);
        }
        for (Room.Member other : room.othersJoined(member)) {
            if (other.config.statusListener != null) {
                other.config.statusListener.onPeerJoined(room, Room.ids(member));
                other.config.statusListener.onPeersConnected(room, Room.ids(member));
            }
        }
        room.reportConnectedIfComplete();
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Room room;
        synchronized (this) {
            room = rooms.get(roomId);
        }
        Room.Member member = room == null ? null : room.memberOf(client);
        if (member != null) {
            synchronized (room) {
                member.client = null;
                room.setStatus(member, member.participant.getDisplayName(), Participant.STATUS_LEFT);
            }
            for (Room.Member other : room.othersJoined(member)) {
                if (other.config.statusListener != null) {
                    other.config.statusListener.onPeerLeft(room, Room.ids(member));
                }
            }
        }
        listener.onLeftRoom(0, roomId);
    }

    public int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
                                   byte[] messageData, String roomId,
                                   final String recipientParticipantId) {
        Room room;
        final int token;
        synchronized (this) {
            room = rooms.get(roomId);
            token = ++lastId;
        }
        final Room.Member sender = room == null ? null : room.memberOf(client);
        final Room.Member recipient = room == null ? null : room.member(recipientParticipantId);
        if (sender == null || recipient == null) {
            return REAL_TIME_MESSAGE_FAILED;
        }
        final RealTimeMessage message = new RealTimeMessage(
                sender.participant.getParticipantId(), messageData.clone());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean delivered = recipient.participant.getStatus() == Participant.STATUS_JOINED
                        && recipient.config.messageListener != null;
                if (delivered) {
                    recipient.config.messageListener.onRealTimeMessageReceived(message);
                }
                if (callback != null) {
                    callback.onRealTimeMessageSent(delivered ? 0 : STATUS_INTERNAL_ERROR, token,
                            recipientParticipantId);
                }
            }
        });
        return token;
    }
}
