/*
 * Holds one report of a diagnostic packet version change, identified by pktType and pktId with its
 * old and new version numbers, and carries it across processes as four ints in a Parcel. The
 * Parcel constructor must read in the same order writeToParcel writes: pktType, pktId, oldVersion,
 * newVersion.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioDiagPktVersionMismatch implements Parcelable {
    /**
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<RadioDiagPktVersionMismatch> CREATOR = new Parcelable.Creator<RadioDiagPktVersionMismatch>() {

        @Override // android.os.Parcelable.Creator
        public RadioDiagPktVersionMismatch createFromParcel(Parcel in) {
            return new RadioDiagPktVersionMismatch(in);
        }

        @Override // android.os.Parcelable.Creator
        public RadioDiagPktVersionMismatch[] newArray(int size) {
            return new RadioDiagPktVersionMismatch[size];
        }
    };
    /**
     * Declared in a different order from the Parcel layout; the layout follows the constructors
     * and writeToParcel, not this declaration order.
     */
    public int newVersion;
    public int oldVersion;
    public int pktId;
    public int pktType;

    public RadioDiagPktVersionMismatch(int pktType, int pktId, int oldVersion, int newVersion) {
        this.pktType = pktType;
        this.pktId = pktId;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    protected RadioDiagPktVersionMismatch(Parcel in) {
        this.pktType = in.readInt();
        this.pktId = in.readInt();
        this.oldVersion = in.readInt();
        this.newVersion = in.readInt();
    }

    public String toString() {
        return "RadioDiagPktVersionMismatch{ pktType = " + this.pktType + ", pktId = " + this.pktId + ", oldVersion = " + this.oldVersion + ", newVersion = " + this.newVersion + " }";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pktType);
        dest.writeInt(this.pktId);
        dest.writeInt(this.oldVersion);
        dest.writeInt(this.newVersion);
    }
}
