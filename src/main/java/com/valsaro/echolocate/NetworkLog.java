/*
 * Carries the network's mcc and mnc and two integers, endcCapability and endcConnectionStatus,
 * across processes as a Parcelable. The no-argument constructor leaves both strings null and both
 * integers 0, with no sentinel values. The Parcel constructor reads mcc, mnc, endcCapability and
 * endcConnectionStatus in the same order writeToParcel writes them. That order also matches
 * toStringList but differs from toString, which starts with endcCapability.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NetworkLog implements Parcelable {

    private int endcCapability;
    private String mcc;
    private String mnc;
    private int endcConnectionStatus;

    public NetworkLog() {
    }

    /**
     * The argument order puts mcc and mnc first, unlike the field declarations. Passing the two
     * ints positionally in the wrong order would swap them silently.
     */
    public NetworkLog(String mcc, String mnc, int endcCapability, int endcConnectionStatus) {
        this.endcCapability = endcCapability;
        this.mcc = mcc;
        this.mnc = mnc;
        this.endcConnectionStatus = endcConnectionStatus;
    }

    /**
     * Must match writeToParcel: two strings, then two ints. A change on one side alone corrupts
     * what follows.
     */
    protected NetworkLog(Parcel in) {
        mcc = in.readString();
        mnc = in.readString();
        endcCapability = in.readInt();
        endcConnectionStatus = in.readInt();
    }

    public static final Creator<NetworkLog> CREATOR = new Creator<NetworkLog>() {
        @Override
        public NetworkLog createFromParcel(Parcel in) {
            return new NetworkLog(in);
        }

        @Override
        public NetworkLog[] newArray(int size) {
            return new NetworkLog[size];
        }
    };

    @Override
    public String toString() {
        return "endcCapability = " + endcCapability + ", mcc = " + mcc + ", mnc = " + mnc +
                ", endcConnectionStatus = " + endcConnectionStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeInt(endcCapability);
        dest.writeInt(endcConnectionStatus);
    }

    /**
     * Yields four entries. mcc and mnc are added as they are, so they may be null.
     */
    public List<String> toStringList() {
        List<String> list = new ArrayList<>();
        list.add(mcc);
        list.add(mnc);
        list.add(String.valueOf(endcCapability));
        list.add(String.valueOf(endcConnectionStatus));
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEndcCapability() {
        return endcCapability;
    }

    public int getEndcConnectionStatus() {
        return endcConnectionStatus;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setEndcCapability(int endcCapability) {
        this.endcCapability = endcCapability;
    }

    public void setEndcConnectionStatus(int endcConnectionStatus) {
        this.endcConnectionStatus = endcConnectionStatus;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }
}
