// Stand-in for Google Play services (not served here): an invitation to a real-time room.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the id and the inviter are kept here; the real Invitation also reports its participants,
 * creation time and invitation type.
 */
public final class Invitation implements Parcelable {

    private final String invitationId;
    private final Participant inviter;

    public Invitation(String invitationId, Participant inviter) {
        this.invitationId = invitationId;
        this.inviter = inviter;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
        out.writeString(inviter.getParticipantId());
        out.writeString(inviter.getDisplayName());
        out.writeInt(inviter.getStatus());
    }

    public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            String id = in.readString();
            return new Invitation(id, new Participant(in.readString(), in.readString(), in.readInt()));
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
