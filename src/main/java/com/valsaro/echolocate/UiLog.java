/*
 * Records one UI snapshot of the network indicator: a timestamp, a network type, the UI network
 * type, the UI data transmission text and the antenna bar count. The class is Parcelable and has
 * public fields as well as getters and setters. Its toString and toStringList give the values in
 * the same order as the parcel layout.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UiLog implements Parcelable {
    /**
     * These fields are public and also have setters, so code can change them without going through
     * the accessors.
     */
    public long timestamp;
    public String networkType;
    public String uiNetworkType;
    public String uiDataTransmission;
    public int uiNumberOfAntennaBars;

    /**
     * Leaves the timestamp and bar count at 0 and the three strings null.
     */
    public UiLog() { }

    public UiLog(long timestamp, String networkType, String uiNetworkType,
                 String uiDataTransmission, int uiNumberOfAntennaBars) {
        this.timestamp = timestamp;
        this.networkType = networkType;
        this.uiNetworkType = uiNetworkType;
        this.uiDataTransmission = uiDataTransmission;
        this.uiNumberOfAntennaBars = uiNumberOfAntennaBars;
    }

    /**
     * Must read a long, three strings and an int in the order writeToParcel writes them; any
     * mismatch shifts every later field.
     */
    protected UiLog(Parcel in) {
        timestamp = in.readLong();
        networkType = in.readString();
        uiNetworkType = in.readString();
        uiDataTransmission = in.readString();
        uiNumberOfAntennaBars = in.readInt();
    }

    public static final Creator<UiLog> CREATOR = new Creator<UiLog>() {
        @Override
        public UiLog createFromParcel(Parcel in) {
            return new UiLog(in);
        }

        @Override
        public UiLog[] newArray(int size) {
            return new UiLog[size];
        }
    };

    @Override
    public String toString() {
        return  "timestamp = " + timestamp + ", "
                + "networkType = " + networkType + ", "
                + "uiNetworkType = " + uiNetworkType + ", "
                + "uiDataTransmission = " + uiDataTransmission + ", "
                + "uiNumberOfAntennaBars = " + uiNumberOfAntennaBars;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(timestamp);
        parcel.writeString(networkType);
        parcel.writeString(uiNetworkType);
        parcel.writeString(uiDataTransmission);
        parcel.writeInt(uiNumberOfAntennaBars);
    }

    /**
     * Numbers become text through String.valueOf, so a timestamp of 1000 gives "1000" and three
     * bars give "3". Null strings go into the list as null entries.
     */
    public List<String> toStringList() {
        List<String> list = new ArrayList<>();
        list.add(String.valueOf(timestamp));
        list.add(networkType);
        list.add(uiNetworkType);
        list.add(uiDataTransmission);
        list.add(String.valueOf(uiNumberOfAntennaBars));
        return list;
    }

    public String getNetworkType() {
        return networkType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUiDataTransmission() {
        return uiDataTransmission;
    }

    public String getUiNetworkType() {
        return uiNetworkType;
    }

    public int getUiNumberOfAntennaBars() {
        return uiNumberOfAntennaBars;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUiDataTransmission(String uiDataTransmission) {
        this.uiDataTransmission = uiDataTransmission;
    }

    public void setUiNetworkType(String uiNetworkType) {
        this.uiNetworkType = uiNetworkType;
    }

    public void setUiNumberOfAntennaBars(int uiNumberOfAntennaBars) {
        this.uiNumberOfAntennaBars = uiNumberOfAntennaBars;
    }
}
