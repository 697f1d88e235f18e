/*
 * Parcelable carrier of four private ints read only through getters, so an instance cannot change
 * after construction. The constructor, writeToParcel and the Parcel constructor all use one order:
 * rat, limitState, ambrUl, ambrDl. CREATOR rebuilds objects from that stream.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioNwRateLimitingInfo implements Parcelable {
    private int ambrDl;
    private int ambrUl;
    private int limitState;
    private int rat;

    public RadioNwRateLimitingInfo(int rat, int limitState, int ambrUl, int ambrDl) {
        this.rat = rat;
        this.limitState = limitState;
        this.ambrUl = ambrUl;
        this.ambrDl = ambrDl;
    }

    /**
     * Reads in writeToParcel's order. Since all four are ints, a mismatch would not throw; it
     * would silently swap values between fields.
     */
    protected RadioNwRateLimitingInfo(Parcel in) {
        this.rat = in.readInt();
        this.limitState = in.readInt();
        this.ambrUl = in.readInt();
        this.ambrDl = in.readInt();
    }

    public String toString() {
        // Example: rat 1, limitState 0, ambrUl 500 and ambrDl 2000 give "rat=1, limitState=0,
        // ambrUl=500, ambrDl=2000".
        return "rat=" + this.rat + ", limitState=" + this.limitState + ", ambrUl=" + this.ambrUl + ", ambrDl=" + this.ambrDl;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rat);
        dest.writeInt(this.limitState);
        dest.writeInt(this.ambrUl);
        dest.writeInt(this.ambrDl);
    }

    public static final Parcelable.Creator<RadioNwRateLimitingInfo> CREATOR = new Parcelable.Creator<RadioNwRateLimitingInfo>() {
        public RadioNwRateLimitingInfo createFromParcel(Parcel in) {
            return new RadioNwRateLimitingInfo(in);
        }

        public RadioNwRateLimitingInfo[] newArray(int size) {
            return new RadioNwRateLimitingInfo[size];
        }
    };

    public int getAmbrDl() {
        return this.ambrDl;
    }

    public int getAmbrUl() {
        return this.ambrUl;
    }

    public int getLimitState() {
        return this.limitState;
    }

    public int getRat() {
        return this.rat;
    }
}
