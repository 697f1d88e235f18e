/*
 * Carries six int configuration values in a fixed order: mScm, mSci, mRegHomeSid, mRegForeignSid,
 * mRegForeignNid, mForceHdrscpConfigAt. The value constructor, the Parcel constructor and
 * writeToParcel all follow that order. Adding or moving a field therefore means changing all three
 * together, or unparcelled values land in the wrong fields.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * With private fields and no setters, an instance keeps exactly the values it was built or
 * unparcelled with.
 */
public class NasDeviceConfigInfo implements Parcelable {
    public static final Parcelable.Creator<NasDeviceConfigInfo> CREATOR = new Parcelable.Creator<NasDeviceConfigInfo>() {
        @Override // android.os.Parcelable.Creator
        public NasDeviceConfigInfo createFromParcel(Parcel source) {
            return new NasDeviceConfigInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public NasDeviceConfigInfo[] newArray(int size) {
            return new NasDeviceConfigInfo[size];
        }
    };
    private int mForceHdrscpConfigAt;
    private int mRegForeignNid;
    private int mRegForeignSid;
    private int mRegHomeSid;
    private int mSci;
    private int mScm;

    public NasDeviceConfigInfo(int scm, int sci, int regHomeSid, int regForeignSid, int regForeignNid, int forceHdrscpConfigAt) {
        this.mScm = scm;
        this.mSci = sci;
        this.mRegHomeSid = regHomeSid;
        this.mRegForeignSid = regForeignSid;
        this.mRegForeignNid = regForeignNid;
        this.mForceHdrscpConfigAt = forceHdrscpConfigAt;
    }

    /**
     * The parcel holds bare ints with no names, so the order of these reads is the only thing
     * matching each value to its field.
     */
    protected NasDeviceConfigInfo(Parcel in) {
        this.mScm = in.readInt();
        this.mSci = in.readInt();
        this.mRegHomeSid = in.readInt();
        this.mRegForeignSid = in.readInt();
        this.mRegForeignNid = in.readInt();
        this.mForceHdrscpConfigAt = in.readInt();
    }

    /**
     * Lists every field with its label, in the same order as the parcel layout.
     */
    public String toString() {
        return "mScm: " + this.mScm + ", mSci: " + this.mSci + ", mRegHomeSid: " + this.mRegHomeSid + ", mRegForeignSid: " + this.mRegForeignSid + ", mRegForeignNid: " + this.mRegForeignNid + ", mForceHdrscpConfigAt: " + this.mForceHdrscpConfigAt;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mScm);
        dest.writeInt(this.mSci);
        dest.writeInt(this.mRegHomeSid);
        dest.writeInt(this.mRegForeignSid);
        dest.writeInt(this.mRegForeignNid);
        dest.writeInt(this.mForceHdrscpConfigAt);
    }

    /**
     * Returns 0 because the object holds only ints and no file descriptors.
     */
    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int getForceHdrscpConfigAt() {
        return this.mForceHdrscpConfigAt;
    }

    public int getRegForeignNid() {
        return this.mRegForeignNid;
    }

    public int getRegForeignSid() {
        return this.mRegForeignSid;
    }

    public int getRegHomeSid() {
        return this.mRegHomeSid;
    }

    public int getSci() {
        return this.mSci;
    }

    public int getScm() {
        return this.mScm;
    }
}
