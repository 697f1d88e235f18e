/*
 * Parcelable record of five ints and a boolean held in public fields, so callers may change it
 * after construction. The constructor, writeToParcel and the Parcel constructor share the order
 * mcc, mnc, psc, rat, regPref, netSelMode. CREATOR rebuilds instances from that stream.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioPlmnRatInfo implements Parcelable {
    public static final Parcelable.Creator<RadioPlmnRatInfo> CREATOR = new Parcelable.Creator<RadioPlmnRatInfo>() {
        @Override // android.os.Parcelable.Creator
        public RadioPlmnRatInfo createFromParcel(Parcel in) {
            return new RadioPlmnRatInfo(in);
        }

        @Override // android.os.Parcelable.Creator
        public RadioPlmnRatInfo[] newArray(int size) {
            return new RadioPlmnRatInfo[size];
        }
    };
    public int mcc;
    public int mnc;
    public int netSelMode;
    public boolean psc;
    public int rat;
    public int regPref;

    public RadioPlmnRatInfo(int mcc, int mnc, boolean psc, int rat, int regPref, int netSelMode) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.psc = psc;
        this.rat = rat;
        this.regPref = regPref;
        this.netSelMode = netSelMode;
    }

    public RadioPlmnRatInfo(Parcel in) {
        this.mcc = in.readInt();
        this.mnc = in.readInt();
        // The boolean sits third in the stream, between mnc and rat. Moving it on one side only
        // shifts every later read.
        this.psc = in.readBoolean();
        this.rat = in.readInt();
        this.regPref = in.readInt();
        this.netSelMode = in.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mcc);
        dest.writeInt(this.mnc);
        dest.writeBoolean(this.psc);
        dest.writeInt(this.rat);
        dest.writeInt(this.regPref);
        dest.writeInt(this.netSelMode);
    }

    public String toString() {
        // Values print space-separated in parcel order: mcc 1, mnc 2, psc true, rat 3, regPref 4
        // and netSelMode 5 give "[1 2 true 3 4 5]".
        return "[" + this.mcc + " " + this.mnc + " " + this.psc + " " + this.rat + " " + this.regPref + " " + this.netSelMode + "]";
    }
}
