/*
 * Records a slot index, an int status and a boolean enable flag. They are replaced together
 * through update and carried across a Parcel as two ints followed by the boolean. The public
 * fields can also be changed directly.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class NrNetworkStatus implements Parcelable {
    public static final Parcelable.Creator<NrNetworkStatus> CREATOR = new Parcelable.Creator<NrNetworkStatus>() {
        @Override // android.os.Parcelable.Creator
        public NrNetworkStatus createFromParcel(Parcel source) {
            return new NrNetworkStatus(source);
        }

        @Override // android.os.Parcelable.Creator
        public NrNetworkStatus[] newArray(int size) {
            return new NrNetworkStatus[size];
        }
    };
    public boolean mEnableStatus;
    public int mSlotId;
    public int mStatus;

    public NrNetworkStatus(int slotId, int status, boolean enableStatus) {
        this.mSlotId = slotId;
        this.mStatus = status;
        this.mEnableStatus = enableStatus;
    }

    protected NrNetworkStatus(Parcel in) {
        this.mSlotId = in.readInt();
        this.mStatus = in.readInt();
        // Reads the flag last with readBoolean, matching writeToParcel, which writes it with
        // writeBoolean after the two ints.
        this.mEnableStatus = in.readBoolean();
    }

    public String toString() {
        return "mSlotId=" + this.mSlotId + " mStatus " + this.mStatus + " mEnableStatus " + this.mEnableStatus;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSlotId);
        dest.writeInt(this.mStatus);
        dest.writeBoolean(this.mEnableStatus);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Replaces every field in one call, using the same argument order as the constructor. Nothing
     * checks slotId or status against any range.
     */
    public void update(int slotId, int status, boolean enableStatus) {
        this.mSlotId = slotId;
        this.mStatus = status;
        this.mEnableStatus = enableStatus;
    }
}
