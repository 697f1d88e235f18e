/*
 * Wraps an int array together with a count of how many leading entries are in use. It moves across
 * a Parcel as that count followed by that many ints. The reading side allocates a fixed 54-slot
 * array and clamps the incoming count to 0..54. The writing side loops up to mLteCaInfoLen, so
 * that length must not exceed the array passed to the constructor.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class LteCaInfo implements Parcelable {
    private static final int MAX_LTE_CELL_INFO_LEN = 54;
    public static final Parcelable.Creator<LteCaInfo> CREATOR = new Parcelable.Creator<LteCaInfo>() {
        @Override // android.os.Parcelable.Creator
        public LteCaInfo createFromParcel(Parcel source) {
            return new LteCaInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public LteCaInfo[] newArray(int size) {
            return new LteCaInfo[size];
        }
    };
    private int[] mLteCaInfo;
    private int mLteCaInfoLen;

    /**
     * Keeps the caller's array reference itself, so later changes made through that array show up
     * via getLteCaInfo.
     */
    public LteCaInfo(int[] lteCaInfo, int lteCaInfoLen) {
        this.mLteCaInfo = lteCaInfo;
        this.mLteCaInfoLen = lteCaInfoLen;
    }

    protected LteCaInfo(Parcel in) {
        this.mLteCaInfo = new int[54];
        // Example: a stored count of 60 becomes 54, leaving the extra ints unread in the parcel,
        // and a count of -3 becomes 0. Slots past the count stay 0.
        this.mLteCaInfoLen = Math.max(0, Math.min(in.readInt(), this.mLteCaInfo.length));
        for (int i = 0; i < this.mLteCaInfoLen; i++) {
            this.mLteCaInfo[i] = in.readInt();
        }
    }

    /**
     * Prints the whole array, including slots beyond mLteCaInfoLen.
     */
    public String toString() {
        return "mLteCaInfo: " + java.util.Arrays.toString(this.mLteCaInfo) + ", mLteCaInfoLen: " + this.mLteCaInfoLen;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mLteCaInfoLen);
        for (int i = 0; i < this.mLteCaInfoLen; i++) {
            dest.writeInt(this.mLteCaInfo[i]);
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int[] getLteCaInfo() {
        return this.mLteCaInfo;
    }

    public int getLteCaInfoLen() {
        return this.mLteCaInfoLen;
    }
}
