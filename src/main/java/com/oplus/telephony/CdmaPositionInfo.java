/*
 * A Parcelable holding up to mCdmaLen pairs of pilot type and base id in two parallel arrays. It
 * is written as the count followed by the pairs interleaved. Reading caps the count by what the
 * parcel can still supply.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Cdma position information
 */
public class CdmaPositionInfo implements Parcelable {
    private int[] mPilotType = new int[10];
    private int[] mBaseId = new int[10];
    private int mCdmaLen;

    /**
     * The arrays are stored as given. Both must hold at least cdmaLen entries, because
     * writeToParcel reads that many from each.
     */
    public CdmaPositionInfo(int[] pilotType, int[] baseId, int cdmaLen) {
        mPilotType = pilotType;
        mBaseId = baseId;
        mCdmaLen = cdmaLen;
    }

    protected CdmaPositionInfo(Parcel in) {
        int length = in.readInt();
        // Each pair takes two ints, or 8 bytes. For example, a header of 50 with 40 bytes left
        // gives 5, and a negative header gives 0.
        mCdmaLen = Math.max(0, Math.min(length, in.dataAvail() / 8));
        // The default arrays hold 10 and are only grown, so a length of 3 leaves 7 trailing zeros
        // that toString still prints.
        if (mCdmaLen > mPilotType.length) {
            mPilotType = new int[mCdmaLen];
        }
        if (mCdmaLen > mBaseId.length) {
            mBaseId = new int[mCdmaLen];
        }
        for (int i = 0; i < mCdmaLen; i++) {
            mPilotType[i] = in.readInt();
            mBaseId[i] = in.readInt();
        }
    }

    @Override
    public String toString() {
        return "mPilotType: " + Arrays.toString(mPilotType) + ", mBaseId: "
                + Arrays.toString(mBaseId) + ", mCdmaLen: " + mCdmaLen;
    }

    public static final Creator<CdmaPositionInfo> CREATOR = new Creator<CdmaPositionInfo>() {
        @Override
        public CdmaPositionInfo createFromParcel(Parcel in) {
            return new CdmaPositionInfo(in);
        }

        @Override
        public CdmaPositionInfo[] newArray(int size) {
            return new CdmaPositionInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mCdmaLen);
        // Pairs are interleaved in the same order the parcel constructor reads them.
        for (int j = 0; j < mCdmaLen; j++) {
            parcel.writeInt(mPilotType[j]);
            parcel.writeInt(mBaseId[j]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * get pilot type
     * @return mPilotType which contains pilot type array
     */
    public int[] getPilotType() {
        return mPilotType;
    }

    /**
     * get base id
     * @return mBaseId which contains base id array
     */
    public int[] getBaseId() {
        return mBaseId;
    }

    /**
     * get the number of entries used in mPilotType and mBaseId
     * @return mCdmaLen
     */
    public int getCdmaLength() {
        return mCdmaLen;
    }
}
