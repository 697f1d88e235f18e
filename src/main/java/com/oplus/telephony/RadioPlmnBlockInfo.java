/*
 * Parcelable bundle of six ints and a boolean, held in package-private fields and exposed through
 * getter and setter pairs. An instance can be built empty and filled by setters, built whole with
 * the seven-argument constructor, or rebuilt from a Parcel through CREATOR. The Parcel constructor
 * and writeToParcel both use the order action, interval, mode, cause, mcc, mnc, pcs, which differs
 * from the declaration order. No toString is defined, so the default Object form prints.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioPlmnBlockInfo implements Parcelable {
    public static final Parcelable.Creator<RadioPlmnBlockInfo> CREATOR = new Parcelable.Creator<RadioPlmnBlockInfo>() {
        @Override // android.os.Parcelable.Creator
        public RadioPlmnBlockInfo createFromParcel(Parcel in) {
            return new RadioPlmnBlockInfo(in);
        }

        @Override // android.os.Parcelable.Creator
        public RadioPlmnBlockInfo[] newArray(int size) {
            return new RadioPlmnBlockInfo[size];
        }
    };
    int action;
    int cause;
    int interval;
    int mcc;
    int mnc;
    int mode;
    boolean pcs;

    /**
     * Leaves every int at 0 and pcs false until the setters run.
     */
    public RadioPlmnBlockInfo() {
    }

    public RadioPlmnBlockInfo(int action, int interval, int mode, int cause, int mcc, int mnc, boolean pcs) {
        this.action = action;
        this.interval = interval;
        this.mode = mode;
        this.cause = cause;
        this.mcc = mcc;
        this.mnc = mnc;
        this.pcs = pcs;
    }

    /**
     * This constructor is public, so callers can also build an instance directly from a Parcel
     * positioned at its data. The reads must keep writeToParcel's order.
     */
    public RadioPlmnBlockInfo(Parcel in) {
        this.action = in.readInt();
        this.interval = in.readInt();
        this.mode = in.readInt();
        this.cause = in.readInt();
        this.mcc = in.readInt();
        this.mnc = in.readInt();
        this.pcs = in.readBoolean();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(this.action);
        dest.writeInt(this.interval);
        dest.writeInt(this.mode);
        dest.writeInt(this.cause);
        dest.writeInt(this.mcc);
        dest.writeInt(this.mnc);
        dest.writeBoolean(this.pcs);
    }

    public int getAction() {
        return this.action;
    }

    public int getInterval() {
        return this.interval;
    }

    public int getMode() {
        return this.mode;
    }

    public int getCause() {
        return this.cause;
    }

    public int getMcc() {
        return this.mcc;
    }

    public int getMnc() {
        return this.mnc;
    }

    public boolean getPcs() {
        return this.pcs;
    }

    /**
     * Returns the same field as getPcs.
     */
    public boolean isPcs() {
        return this.pcs;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setPcs(boolean pcs) {
        this.pcs = pcs;
    }
}
