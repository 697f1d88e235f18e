/*
 * Bundles a count of secondary cells with an array of RadioLteCaScellInfo entries and sends both
 * through a Parcel. The count and the array are stored as given, so the count may differ from the
 * array length.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class RadioLteCaInfo implements Parcelable {
    private RadioLteCaScellInfo[] mScellInfoList;
    /**
     * Travels on its own in the Parcel, separately from the array, whose length is written by
     * writeTypedArray.
     */
    private int mScellNum;

    public int describeContents() {
        return 0;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array are seen through
     * getScellInfoList.
     */
    public RadioLteCaInfo(int mScellNum, RadioLteCaScellInfo[] mScellInfoList) {
        this.mScellNum = mScellNum;
        this.mScellInfoList = mScellInfoList;
    }

    protected RadioLteCaInfo(Parcel parcel) {
        this.mScellNum = parcel.readInt();
        // createTypedArray reads a length and then each element through the CREATOR; a null array
        // written on the other side comes back as null.
        this.mScellInfoList = parcel.createTypedArray(RadioLteCaScellInfo.CREATOR);
    }

    public int getScellNum() {
        return this.mScellNum;
    }

    public RadioLteCaScellInfo[] getScellInfoList() {
        return this.mScellInfoList;
    }

    public String toString() {
        return "mScellNum=" + this.mScellNum + ", mScellInfoList={" + Arrays.toString(this.mScellInfoList) + "}";
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.mScellNum);
        // Must match createTypedArray in the Parcel constructor
        parcel.writeTypedArray(this.mScellInfoList, i);
    }

    public static final Parcelable.Creator<RadioLteCaInfo> CREATOR = new Parcelable.Creator<RadioLteCaInfo>() {
        public RadioLteCaInfo createFromParcel(Parcel parcel) {
            return new RadioLteCaInfo(parcel);
        }

        public RadioLteCaInfo[] newArray(int i) {
            return new RadioLteCaInfo[i];
        }
    };
}
