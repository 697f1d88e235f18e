/*
 * Holds a slot index and two int settings, mDcnr and mEndc. They are replaced together through
 * update and sent across a Parcel in the order slot, dcnr, endc, which the Parcel constructor
 * reads back in the same order.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class NrDcParam implements Parcelable {
    public static final Parcelable.Creator<NrDcParam> CREATOR = new Parcelable.Creator<NrDcParam>() {
        @Override // android.os.Parcelable.Creator
        public NrDcParam createFromParcel(Parcel source) {
            return new NrDcParam(source);
        }

        @Override // android.os.Parcelable.Creator
        public NrDcParam[] newArray(int size) {
            return new NrDcParam[size];
        }
    };
    public int mDcnr;
    public int mEndc;
    public int mSlotId;

    /**
     * Both settings start at -1 rather than 0, so a freshly built object differs from one updated
     * to (0, 0, 0).
     */
    public NrDcParam() {
        this.mSlotId = 0;
        this.mDcnr = -1;
        this.mEndc = -1;
    }

    protected NrDcParam(Parcel in) {
        this.mSlotId = in.readInt();
        this.mDcnr = in.readInt();
        this.mEndc = in.readInt();
    }

    public String toString() {
        return "mSlotId=" + this.mSlotId + " mDcnr " + this.mDcnr + " mEndc " + this.mEndc;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSlotId);
        dest.writeInt(this.mDcnr);
        dest.writeInt(this.mEndc);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites all three fields in one call so the slot and its settings stay paired. No value
     * is range-checked.
     */
    public void update(int slotId, int dcnr, int endc) {
        this.mSlotId = slotId;
        this.mDcnr = dcnr;
        this.mEndc = endc;
    }
}
