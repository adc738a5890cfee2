// Stand-in for Google Play services (not served here): a real-time room in this process. It
// holds the players it was made with; each that is here joins with its own client and listeners.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Room {

    /** A participant and, once joined, the client and config it joined with. */
    static final class Member {
        Participant participant;
        String playerId;
        GoogleApiClient client;
        RoomConfig config;
    }

    private final String roomId;
    final List<Member> members = new ArrayList<>();

    Room(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public synchronized ArrayList<Participant> getParticipants() {
        ArrayList<Participant> participants = new ArrayList<>();
        for (Member m : members) {
            participants.add(m.participant);
        }
        return participants;
    }

    public synchronized String getParticipantId(String playerId) {
        for (Member m : members) {
            if (m.playerId.equals(playerId)) {
                return m.participant.getParticipantId();
            }
        }
        return null;
    }

    synchronized Member add(String playerId, String displayName, int status,
                            GoogleApiClient client, RoomConfig config) {
        Member m = new Member();
        m.participant = new Participant("p_" + (members.size() + 1), displayName, status);
        m.playerId = playerId;
        m.client = client;
        m.config = config;
        members.add(m);
        return m;
    }

    synchronized Member member(String participantId) {
        for (Member m : members) {
            if (m.participant.getParticipantId().equals(participantId)) {
                return m;
            }
        }
        return null;
    }

    synchronized Member memberOf(GoogleApiClient client) {
        for (Member m : members) {
            if (m.client == client) {
                return m;
            }
        }
        return null;
    }

    synchronized void setStatus(Member m, String displayName, int status) {
        m.participant = new Participant(m.participant.getParticipantId(), displayName, status);
    }

    /** Joined members other than the given one, each with the one-id list it is told of. */
    synchronized List<Member> othersJoined(Member self) {
        List<Member> others = new ArrayList<>();
        for (Member m : members) {
            if (m != self && m.participant.getStatus() == Participant.STATUS_JOINED) {
                others.add(m);
            }
        }
        return others;
    }

    /** Once no one is still invited, every joined member is told the room is connected. */
    void reportConnectedIfComplete() {
        List<Member> joined;
        synchronized (this) {
            for (Member m : members) {
                if (m.participant.getStatus() == Participant.STATUS_INVITED) {
                    return;
                }
            }
            joined = othersJoined(null);
        }
        for (Member m : joined) {
            m.config.updateListener.onRoomConnected(0, this);
        }
    }

    static List<String> ids(Member m) {
        return Collections.singletonList(m.participant.getParticipantId());
    }

    @Override
    public String toString() {
        return "Room{" + roomId + ", " + getParticipants() + "}";
    }
}
