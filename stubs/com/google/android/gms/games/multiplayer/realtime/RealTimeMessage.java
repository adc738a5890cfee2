// Stand-in for Google Play services (not served here): a message from another participant.
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {

    private final String senderParticipantId;
    private final byte[] messageData;

    RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
