/*
 * Parcelable holder of ten public int readings. writeToParcel and the Parcel constructor both
 * follow the constructor's argument order (band, bandwidth, arfcn, pci, rsrp, ...), which differs
 * from the field declaration order. CREATOR rebuilds instances from that stream. toString prints
 * every value except arfcn and pci.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioNrCellInfo implements Parcelable {
    public int arfcn;
    public int band;
    public int bandwidth;
    public int beam;
    public int bler;
    public int pci;
    public int rsrp;
    public int rsrq;
    public int scs;
    public int sinr;

    public RadioNrCellInfo(int band, int bandwidth, int arfcn, int pci, int rsrp, int rsrq, int sinr, int bler, int scs, int beam) {
        this.band = band;
        this.bandwidth = bandwidth;
        this.arfcn = arfcn;
        this.pci = pci;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.sinr = sinr;
        this.bler = bler;
        this.scs = scs;
        this.beam = beam;
    }

    /**
     * Reads ten ints in the sequence writeToParcel writes them. Because all ten are ints, a swap
     * on one side would not throw; it would silently put values into the wrong fields.
     */
    protected RadioNrCellInfo(Parcel in) {
        this.band = in.readInt();
        this.bandwidth = in.readInt();
        this.arfcn = in.readInt();
        this.pci = in.readInt();
        this.rsrp = in.readInt();
        this.rsrq = in.readInt();
        this.sinr = in.readInt();
        this.bler = in.readInt();
        this.scs = in.readInt();
        this.beam = in.readInt();
    }

    public String toString() {
        // arfcn and pci are replaced by a literal "*", so their values never appear in the
        // returned string, while every other field prints as-is.
        return "band=" + this.band + ", bandwidth=" + this.bandwidth + ", arfcn=*, pci=*, rsrp=" + this.rsrp + ", rsrq=" + this.rsrq + ", sinr=" + this.sinr + ", bler=" + this.bler + ", scs=" + this.scs + ", beam=" + this.beam;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.band);
        dest.writeInt(this.bandwidth);
        dest.writeInt(this.arfcn);
        dest.writeInt(this.pci);
        dest.writeInt(this.rsrp);
        dest.writeInt(this.rsrq);
        dest.writeInt(this.sinr);
        dest.writeInt(this.bler);
        dest.writeInt(this.scs);
        dest.writeInt(this.beam);
    }

    public static final Parcelable.Creator<RadioNrCellInfo> CREATOR = new Parcelable.Creator<RadioNrCellInfo>() {
        public RadioNrCellInfo createFromParcel(Parcel in) {
            return new RadioNrCellInfo(in);
        }

        public RadioNrCellInfo[] newArray(int size) {
            return new RadioNrCellInfo[size];
        }
    };
}
