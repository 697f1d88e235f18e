/*
 * Carries four long statistics for an IMS RTP stream (lost count, packet count, jitter and frame
 * delay) across a Parcel. The Parcel constructor reads the values in the same order that
 * writeToParcel writes them, so any field added or reordered must change both methods together.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioImsRtpState implements Parcelable {
    public long averageFrameDelay;
    public long averageRelJitter;
    public long totalLost;
    public long totalPacketsCount;

    /**
     * Arguments come in the same order the values travel in the Parcel, which is not the order the
     * fields are declared in.
     */
    public RadioImsRtpState(long totalLost, long totalPacketsCount, long averageRelJitter, long averageFrameDelay) {
        this.totalLost = totalLost;
        this.totalPacketsCount = totalPacketsCount;
        this.averageRelJitter = averageRelJitter;
        this.averageFrameDelay = averageFrameDelay;
    }

    /**
     * Reads four 8-byte longs positionally, because the Parcel holds no field names; a value read
     * out of order lands silently in the wrong field.
     */
    protected RadioImsRtpState(Parcel parcel) {
        this.totalLost = parcel.readLong();
        this.totalPacketsCount = parcel.readLong();
        this.averageRelJitter = parcel.readLong();
        this.averageFrameDelay = parcel.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "RadioImsRtpState{ totalLost = " + this.totalLost + ", totalPacketsCount = " + this.totalPacketsCount + ", averageRelJitter = " + this.averageRelJitter + ", averageFrameDelay = " + this.averageFrameDelay + " }";
    }

    /**
     * The flags argument is not used, since only primitive longs are written and no nested
     * Parcelable needs it.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.totalLost);
        parcel.writeLong(this.totalPacketsCount);
        parcel.writeLong(this.averageRelJitter);
        parcel.writeLong(this.averageFrameDelay);
    }

    /**
     * Android uses this to rebuild instances on the receiving side; newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<RadioImsRtpState> CREATOR = new Parcelable.Creator<RadioImsRtpState>() {
        public RadioImsRtpState createFromParcel(Parcel parcel) {
            return new RadioImsRtpState(parcel);
        }

        public RadioImsRtpState[] newArray(int i) {
            return new RadioImsRtpState[i];
        }
    };
}
