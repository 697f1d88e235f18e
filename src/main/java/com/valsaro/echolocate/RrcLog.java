/*
 * Holds an LTE and an NR RRC state string as one Parcelable record, with a readable toString and a
 * two-item list form. Both states start as the four-letter text "null" rather than a Java null, so
 * an unset log still prints and lists that word.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RrcLog implements Parcelable {
    private String lteRrcState = "null";
    private String nrRrcState = "null";

    public RrcLog() { }

    public RrcLog(String lteRrcState, String nrRrcState) {
        this.lteRrcState = lteRrcState;
        this.nrRrcState = nrRrcState;
    }

    /**
     * Reads the two strings in the same order that writeToParcel writes them, so changing one
     * order without the other swaps the two states.
     */
    protected RrcLog(Parcel in) {
        lteRrcState = in.readString();
        nrRrcState = in.readString();
    }

    public static final Creator<RrcLog> CREATOR = new Creator<RrcLog>() {
        @Override
        public RrcLog createFromParcel(Parcel in) {
            return new RrcLog(in);
        }

        @Override
        public RrcLog[] newArray(int size) {
            return new RrcLog[size];
        }
    };

    @Override
    public String toString() {
        return  "lteRrcState = " + lteRrcState + ", "
                + "nrRrcState = " + nrRrcState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lteRrcState);
        parcel.writeString(nrRrcState);
    }

    /**
     * The list always has the LTE state first and the NR state second.
     */
    public List<String> toStringList() {
        List<String> list = new ArrayList<>();
        list.add(lteRrcState);
        list.add(nrRrcState);
        return list;
    }

    public String getLteRrcState() {
        return lteRrcState;
    }

    public String getNrRrcState() {
        return nrRrcState;
    }

    public void setLteRrcState(String lteRrcState) {
        this.lteRrcState = lteRrcState;
    }

    public void setNrRrcState(String nrRrcState) {
        this.nrRrcState = nrRrcState;
    }
}
