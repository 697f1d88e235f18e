/*
 * Carries a discovery result for MBN data as an error code, two byte flags, two int info values
 * and an int token, and moves them across a Parcel. The constructor, the Parcel constructor,
 * toString and writeToParcel all use one field order, which differs from the order the fields are
 * declared in. Each byte flag takes a single byte slot through writeByte and readByte, so a flag
 * cannot be widened to int on just one side.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioMcfgRemoteDiscoverInfo implements Parcelable {
    public int error;
    public int hwMbnDiscoveryInfo;
    /**
     * Declared as a byte here and sent through the Parcel with writeByte and readByte.
     */
    public byte ind_token_valid;
    public byte remoteDiscoveryInfoValid;
    public int swMbnDiscoveryInfo;
    public int ind_token;

    public int describeContents() {
        return 0;
    }

    /**
     * Each byte flag comes right before the values it goes with, matching the Parcel order.
     */
    public RadioMcfgRemoteDiscoverInfo(int error, byte remoteDiscoveryInfoValid, int hwMbnDiscoveryInfo,
            int swMbnDiscoveryInfo, byte ind_token_valid, int ind_token) {
        this.error = error;
        this.remoteDiscoveryInfoValid = remoteDiscoveryInfoValid;
        this.hwMbnDiscoveryInfo = hwMbnDiscoveryInfo;
        this.swMbnDiscoveryInfo = swMbnDiscoveryInfo;
        this.ind_token_valid = ind_token_valid;
        this.ind_token = ind_token;
    }

    /**
     * Reads int, byte, int, int, byte, int in that order; reading a byte slot as an int would
     * misalign every later value.
     */
    protected RadioMcfgRemoteDiscoverInfo(Parcel parcel) {
        this.error = parcel.readInt();
        this.remoteDiscoveryInfoValid = parcel.readByte();
        this.hwMbnDiscoveryInfo = parcel.readInt();
        this.swMbnDiscoveryInfo = parcel.readInt();
        this.ind_token_valid = parcel.readByte();
        this.ind_token = parcel.readInt();
    }

    /**
     * Prints the values by position, without names, in constructor order, so a reader of the log
     * has to know that order.
     */
    public String toString() {
        String result = "RadioMcfgRemoteDiscoverInfo{" + this.error + ", " + ((int) this.remoteDiscoveryInfoValid) + ", " + this.hwMbnDiscoveryInfo + ", " + this.swMbnDiscoveryInfo + ", " + ((int) this.ind_token_valid) + ", " + this.ind_token + "}";
        return result + "";
    }

    /**
     * Uses the same type sequence as the Parcel constructor; flags are not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.error);
        parcel.writeByte(this.remoteDiscoveryInfoValid);
        parcel.writeInt(this.hwMbnDiscoveryInfo);
        parcel.writeInt(this.swMbnDiscoveryInfo);
        parcel.writeByte(this.ind_token_valid);
        parcel.writeInt(this.ind_token);
    }

    public static final Parcelable.Creator<RadioMcfgRemoteDiscoverInfo> CREATOR = new Parcelable.Creator<RadioMcfgRemoteDiscoverInfo>() {
        @Override
        public RadioMcfgRemoteDiscoverInfo createFromParcel(Parcel parcel) {
            return new RadioMcfgRemoteDiscoverInfo(parcel);
        }

        @Override
        public RadioMcfgRemoteDiscoverInfo[] newArray(int i) {
            return new RadioMcfgRemoteDiscoverInfo[i];
        }
    };
}
