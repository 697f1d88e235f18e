/*
 * Holds RFS settings for MBN loading, namely a version, a timer timeout, two byte retry flags and
 * three path strings, and passes them through a Parcel. The Parcel constructor and writeToParcel
 * use the constructor-argument order, with the ints first, then the bytes, then the strings.
 * toString prints the values by position in that same order, without names.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioMcfgSetRfsParams implements Parcelable {
    public int discoverTimerTimeout;
    /**
     * Each of the three strings may be null; Parcel.writeString writes a null marker for it, and
     * readString turns that marker back into null.
     */
    public String oemHwPathInfo;
    public String oemSwPathInfo;
    public String rfsPathDiscover;
    public byte retryMbnLoading;
    public byte retryRemoteInaccessible;
    public int rfsParamsVer;

    public int describeContents() {
        return 0;
    }

    /**
     * Argument order is the wire order, which differs from the order the fields are declared in.
     */
    public RadioMcfgSetRfsParams(int rfsParamsVer, int discoverTimerTimeout, byte retryMbnLoading,
            byte retryRemoteInaccessible, String rfsPathDiscover, String oemHwPathInfo, String oemSwPathInfo) {
        this.rfsParamsVer = rfsParamsVer;
        this.discoverTimerTimeout = discoverTimerTimeout;
        this.retryMbnLoading = retryMbnLoading;
        this.retryRemoteInaccessible = retryRemoteInaccessible;
        this.rfsPathDiscover = rfsPathDiscover;
        this.oemHwPathInfo = oemHwPathInfo;
        this.oemSwPathInfo = oemSwPathInfo;
    }

    /**
     * The int and byte slots are read before the strings; a version check on rfsParamsVer would
     * need it read first, and it already is.
     */
    protected RadioMcfgSetRfsParams(Parcel parcel) {
        this.rfsParamsVer = parcel.readInt();
        this.discoverTimerTimeout = parcel.readInt();
        this.retryMbnLoading = parcel.readByte();
        this.retryRemoteInaccessible = parcel.readByte();
        // The strings come back in the same order they were written, so swapping two writeString
        // calls would swap the paths silently.
        this.rfsPathDiscover = parcel.readString();
        this.oemHwPathInfo = parcel.readString();
        this.oemSwPathInfo = parcel.readString();
    }

    /**
     * A null path is printed as the text null.
     */
    public String toString() {
        String result = "RadioMcfgSetRfsParams{" + this.rfsParamsVer + ", " + this.discoverTimerTimeout + ", " + ((int) this.retryMbnLoading) + ", " + ((int) this.retryRemoteInaccessible) + ", " + this.rfsPathDiscover + ", " + this.oemHwPathInfo + ", " + this.oemSwPathInfo + "}";
        return result + "";
    }

    /**
     * The flags are ignored; nothing nested is written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.rfsParamsVer);
        parcel.writeInt(this.discoverTimerTimeout);
        parcel.writeByte(this.retryMbnLoading);
        parcel.writeByte(this.retryRemoteInaccessible);
        parcel.writeString(this.rfsPathDiscover);
        parcel.writeString(this.oemHwPathInfo);
        parcel.writeString(this.oemSwPathInfo);
    }

    public static final Parcelable.Creator<RadioMcfgSetRfsParams> CREATOR = new Parcelable.Creator<RadioMcfgSetRfsParams>() {
        @Override
        public RadioMcfgSetRfsParams createFromParcel(Parcel parcel) {
            return new RadioMcfgSetRfsParams(parcel);
        }

        @Override
        public RadioMcfgSetRfsParams[] newArray(int i) {
            return new RadioMcfgSetRfsParams[i];
        }
    };
}
