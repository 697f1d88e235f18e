/*
 * Parcelable slot record carrying three ints and an iccid byte array with its length stored beside
 * it. The constructor copies only the first iccidLen bytes of the caller's array, which must hold
 * at least that many. The Parcel constructor reads the length byte, sizes the array to it, then
 * fills it. toString leaves the iccid bytes out.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioPhySlotInfo implements Parcelable {
    public int mCardState;
    public byte[] mIccid;
    public byte mIccidLen;
    public int mLogicalSlot;
    public int mSlotState;

    public RadioPhySlotInfo(int cardState, int slotState, int logicalSlot, byte iccidLen, byte[] iccid) {
        this.mCardState = cardState;
        this.mSlotState = slotState;
        this.mLogicalSlot = logicalSlot;
        this.mIccidLen = iccidLen;
        // iccidLen is a byte, so it can be at most 127, and a negative value makes this allocation
        // throw.
        this.mIccid = new byte[iccidLen];
        for (int i = 0; i < iccidLen; i++) {
            this.mIccid[i] = iccid[i];
        }
    }

    protected RadioPhySlotInfo(Parcel in) {
        this.mCardState = in.readInt();
        this.mSlotState = in.readInt();
        this.mLogicalSlot = in.readInt();
        this.mIccidLen = in.readByte();
        // readByteArray requires the stored array length to equal this array's length. So mIccid
        // must still hold exactly mIccidLen bytes when writeToParcel runs.
        this.mIccid = new byte[this.mIccidLen];
        in.readByteArray(this.mIccid);
    }

    public String toString() {
        return "mCardState = " + this.mCardState + ", mSlotState = " + this.mSlotState + ", mLogicalSlot = " + this.mLogicalSlot;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mCardState);
        dest.writeInt(this.mSlotState);
        dest.writeInt(this.mLogicalSlot);
        dest.writeByte(this.mIccidLen);
        dest.writeByteArray(this.mIccid);
    }

    public static final Parcelable.Creator<RadioPhySlotInfo> CREATOR = new Parcelable.Creator<RadioPhySlotInfo>() {
        public RadioPhySlotInfo createFromParcel(Parcel in) {
            return new RadioPhySlotInfo(in);
        }

        public RadioPhySlotInfo[] newArray(int size) {
            return new RadioPhySlotInfo[size];
        }
    };
}
