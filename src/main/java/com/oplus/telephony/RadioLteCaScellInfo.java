/*
 * Pairs a RadioScellInfo object with an int id and passes them through a Parcel, with the nested
 * object first and the id after it.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioLteCaScellInfo implements Parcelable {
    private RadioScellInfo mScellInfo;
    private int mScellId;

    public int describeContents() {
        return 0;
    }

    public RadioLteCaScellInfo(RadioScellInfo mScellInfo, int mScellId) {
        this.mScellInfo = mScellInfo;
        this.mScellId = mScellId;
    }

    protected RadioLteCaScellInfo(Parcel parcel) {
        // readParcelable reads the class name written by writeParcelable and uses RadioScellInfo's
        // class loader to find that class; a null written on the other side is read back as null.
        this.mScellInfo = (RadioScellInfo) parcel.readParcelable(RadioScellInfo.class.getClassLoader());
        this.mScellId = parcel.readInt();
    }

    public RadioScellInfo getScellInfo() {
        return this.mScellInfo;
    }

    public int getScellId() {
        return this.mScellId;
    }

    public String toString() {
        // Calls toString on mScellInfo directly rather than concatenating it.
        return "mScellInfo=" + this.mScellInfo.toString() + ", mScellId=" + this.mScellId;
    }

    /**
     * Passes the flags on to the nested object, so its own writeToParcel sees them; the id must
     * stay after it to match the read order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.mScellInfo, i);
        parcel.writeInt(this.mScellId);
    }

    public static final Parcelable.Creator<RadioLteCaScellInfo> CREATOR = new Parcelable.Creator<RadioLteCaScellInfo>() {
        public RadioLteCaScellInfo createFromParcel(Parcel parcel) {
            return new RadioLteCaScellInfo(parcel);
        }

        public RadioLteCaScellInfo[] newArray(int i) {
            return new RadioLteCaScellInfo[i];
        }
    };
}
