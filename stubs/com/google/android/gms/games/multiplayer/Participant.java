// Stand-in for Google Play services (not served here): a player's place in a room.
package com.google.android.gms.games.multiplayer;

public final class Participant {

    /**
     * The real Participant also defines declined, finished and other statuses; this stub has only
     * three.
     */
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String participantId;
    private final String displayName;
    private final int status;

    public Participant(String participantId, String displayName, int status) {
        this.participantId = participantId;
        this.displayName = displayName;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return participantId + " (" + displayName + ", status " + status + ")";
    }
}
