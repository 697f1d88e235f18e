/*
 * Holds an NR RSRP and SNR pair that can cross process boundaries as an Android Parcelable.
 * writeToParcel and the Parcel constructor must write and read the two ints in the same order, and
 * the framework rebuilds instances through CREATOR.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains phone 5G NR Signal Strength related information.
 * <ul>
 * <li>Rsrp
 * <li>Snr
 * </ul>
 */
public class NrSignalStrength implements Parcelable {

    public int mRsrp;
    public int mSnr;

    /**
     * Both readings stay at Integer.MAX_VALUE until update or parceling replaces them.
     */
    public NrSignalStrength() {
        mRsrp = Integer.MAX_VALUE;
        mSnr = Integer.MAX_VALUE;
    }

    /**
     * Reads mRsrp before mSnr to match writeToParcel; swapping either side would exchange the two
     * values.
     */
    protected NrSignalStrength(Parcel in) {
        mRsrp = in.readInt();
        mSnr = in.readInt();
    }

    @Override
    public String toString() {
        return (" mRsrp " + mRsrp + " mSnr " + mSnr);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mRsrp);
        out.writeInt(mSnr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NrSignalStrength> CREATOR = new Creator<NrSignalStrength>() {
        @Override
        public NrSignalStrength createFromParcel(Parcel in) {
            return new NrSignalStrength(in);
        }

        @Override
        public NrSignalStrength[] newArray(int size) {
            return new NrSignalStrength[size];
        }
    };

    /**
     * Sets both readings together, so a caller cannot refresh one and leave the other stale.
     */
    public void update(int rsrp, int snr) {
        this.mRsrp = rsrp;
        this.mSnr = snr;
    }
}
