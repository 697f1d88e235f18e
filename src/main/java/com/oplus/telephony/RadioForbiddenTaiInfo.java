/*
 * Holds one forbidden TAI record (action, rat, tac, mcc, mnc and a pcs flag) as mutable values
 * with getters and setters, and serializes it through Parcel. writeToParcel and the Parcel
 * constructor use the same order, five ints then one boolean, and must stay aligned. The
 * no-argument constructor leaves every int at 0 and pcs false until the setters fill them in.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioForbiddenTaiInfo implements Parcelable {
    public static final Parcelable.Creator<RadioForbiddenTaiInfo> CREATOR = new Parcelable.Creator<RadioForbiddenTaiInfo>() {

        @Override // android.os.Parcelable.Creator
        public RadioForbiddenTaiInfo createFromParcel(Parcel in) {
            return new RadioForbiddenTaiInfo(in);
        }

        @Override // android.os.Parcelable.Creator
        public RadioForbiddenTaiInfo[] newArray(int size) {
            return new RadioForbiddenTaiInfo[size];
        }
    };
    /**
     * Package-private, so code in this package can read and change them directly, bypassing the
     * setters.
     */
    int action;
    int mcc;
    int mnc;
    boolean pcs;
    int rat;
    int tac;

    public RadioForbiddenTaiInfo() {
    }

    public RadioForbiddenTaiInfo(int action, int rat, int tac, int mcc, int mnc, boolean pcs) {
        this.action = action;
        this.rat = rat;
        this.tac = tac;
        this.mcc = mcc;
        this.mnc = mnc;
        this.pcs = pcs;
    }

    /**
     * Reads in writeToParcel's order; the final readBoolean matches the final writeBoolean.
     */
    public RadioForbiddenTaiInfo(Parcel in) {
        this.action = in.readInt();
        this.rat = in.readInt();
        this.tac = in.readInt();
        this.mcc = in.readInt();
        this.mnc = in.readInt();
        this.pcs = in.readBoolean();
    }

    /**
     * Lists mcc first, an order unlike the Parcel layout; it affects only the text.
     */
    public String toString() {
        return "[mcc:" + this.mcc + " mnc: " + this.mnc + " pcs: " + this.pcs + " rat: " + this.rat + " action: " + this.action + " tac: " + this.tac + "]";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
        dest.writeInt(this.rat);
        dest.writeInt(this.tac);
        dest.writeInt(this.mcc);
        dest.writeInt(this.mnc);
        // Parcel.writeBoolean and readBoolean exist only from API level 29 on.
        dest.writeBoolean(this.pcs);
    }

    public int getAction() {
        return this.action;
    }

    public int getRat() {
        return this.rat;
    }

    public int getTac() {
        return this.tac;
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

    public void setRat(int rat) {
        this.rat = rat;
    }

    public void setTac(int tac) {
        this.tac = tac;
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
