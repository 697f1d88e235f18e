/*
 * Parcelable record of thirteen int fields, rat through nr5g_scs, all public and set once by
 * either constructor. writeToParcel and the Parcel constructor move the same thirteen ints in the
 * same order, so a field added to one must go into the other at the same position. toString prints
 * only some of the values and masks the rest.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioCellInfo implements Parcelable{
    public int rat;
    public int mcc;
    public int mnc;
    public int lac;
    public int cellid;
    public int arfcn;
    public int band;
    public int rssi;
    public int sinr;
    public int rrc_status;
    public int tx_power;
    public int bandwidth;
    public int nr5g_scs;

    public RadioCellInfo(int rat_, int mcc_, int mnc_, int lac_,
            int cellid_, int arfcn_, int band_, int rssi_, int sinr_,
            int rrcstatus_, int txpower_, int bandwidth_, int nr5gscs_){
        rat = rat_;
        mcc = mcc_;
        mnc = mnc_;
        lac = lac_;
        cellid = cellid_;
        arfcn = arfcn_;
        band = band_;
        rssi = rssi_;
        sinr = sinr_;
        rrc_status = rrcstatus_;
        tx_power = txpower_;
        bandwidth = bandwidth_;
        nr5g_scs = nr5gscs_;
    }

    /**
     * Used by CREATOR. Reads in exactly writeToParcel's order; reordering either side shifts every
     * later field.
     */
    protected RadioCellInfo(Parcel in) {
        rat = in.readInt();
        mcc = in.readInt();
        mnc = in.readInt();
        lac = in.readInt();
        cellid = in.readInt();
        arfcn = in.readInt();
        band = in.readInt();
        rssi = in.readInt();
        sinr = in.readInt();
        rrc_status = in.readInt();
        tx_power = in.readInt();
        bandwidth = in.readInt();
        nr5g_scs = in.readInt();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("rat=" + rat);
        // Prints * in place of mcc, mnc, lac, cellid and arfcn, so those values never reach the
        // string. For example, rat 3 and band 41 give output starting "rat=3, cc=*, nc=*, lac=*,
        // cellid=*, arfcn=*, band=41".
        result.append(", cc=*, nc=*, lac=*, cellid=*, arfcn=*");
        result.append(", band=" + band);
        result.append(", rssi=" + rssi);
        result.append(", sinr=" + sinr);
        result.append(", rrc_status=" + rrc_status);
        result.append(", tx_power=" + tx_power);
        result.append(", bandwidth=" + bandwidth);
        result.append(", nr5g_scs=" + nr5g_scs);
        return result.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rat);
        dest.writeInt(mcc);
        dest.writeInt(mnc);
        dest.writeInt(lac);
        dest.writeInt(cellid);
        dest.writeInt(arfcn);
        dest.writeInt(band);
        dest.writeInt(rssi);
        dest.writeInt(sinr);
        dest.writeInt(rrc_status);
        dest.writeInt(tx_power);
        dest.writeInt(bandwidth);
        dest.writeInt(nr5g_scs);
    }

    /**
     * Returns 0 since every field is a plain int and none is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadioCellInfo> CREATOR = new Creator<RadioCellInfo>() {
        @Override
        public RadioCellInfo createFromParcel(Parcel in) {
            return new RadioCellInfo(in);
        }

        @Override
        public RadioCellInfo[] newArray(int size) {
            return new RadioCellInfo[size];
        }
    };
}
