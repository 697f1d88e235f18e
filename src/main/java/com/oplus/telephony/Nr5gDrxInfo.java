/*
 * Bundles three int DRX timer values and moves them through a Parcel in the order inactivity
 * timer, long cycle, short cycle. The value constructor and writeToParcel share that order. The
 * fields are public and mutable, so callers can change them after construction without going
 * through any method.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class Nr5gDrxInfo implements Parcelable {
    public static final Parcelable.Creator<Nr5gDrxInfo> CREATOR = new Parcelable.Creator<Nr5gDrxInfo>() {
        @Override // android.os.Parcelable.Creator
        public Nr5gDrxInfo createFromParcel(Parcel source) {
            return new Nr5gDrxInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public Nr5gDrxInfo[] newArray(int size) {
            return new Nr5gDrxInfo[size];
        }
    };
    public int mDrxInactivityTimer;
    public int mDrxLongCycle;
    public int mDrxShortCycle;

    public Nr5gDrxInfo(int drxInactivityTimer, int drxLongCycle, int drxShortCycle) {
        this.mDrxInactivityTimer = drxInactivityTimer;
        this.mDrxLongCycle = drxLongCycle;
        this.mDrxShortCycle = drxShortCycle;
    }

    /**
     * Must read in the same order writeToParcel writes, since the parcel stores bare ints with no
     * field names.
     */
    protected Nr5gDrxInfo(Parcel in) {
        this.mDrxInactivityTimer = in.readInt();
        this.mDrxLongCycle = in.readInt();
        this.mDrxShortCycle = in.readInt();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mDrxInactivityTimer);
        dest.writeInt(this.mDrxLongCycle);
        dest.writeInt(this.mDrxShortCycle);
    }

    /**
     * Prints the values unlabelled in parcel order; inactivity timer 100, long cycle 320 and short
     * cycle 40 print as [100 320 40].
     */
    public String toString() {
        return "[" + this.mDrxInactivityTimer + " " + this.mDrxLongCycle + " " + this.mDrxShortCycle + "]";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
