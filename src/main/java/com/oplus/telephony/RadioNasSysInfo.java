/*
 * Carries three values across a Binder boundary as a Parcelable. CREATOR.createFromParcel calls
 * the Parcel constructor, which reads back exactly what writeToParcel wrote, in the same int,
 * byte, boolean order.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioNasSysInfo implements Parcelable {
    public int lteRegDomain;
    public byte lteRejCause;
    public boolean voiceSupportOnLte;

    public RadioNasSysInfo(int lteRegDomain, byte lteRejCause, boolean voiceSupportOnLte) {
        this.lteRegDomain = lteRegDomain;
        this.lteRejCause = lteRejCause;
        this.voiceSupportOnLte = voiceSupportOnLte;
    }

    /**
     * Must read in the order writeToParcel writes. Reordering either side misaligns every later
     * field.
     */
    protected RadioNasSysInfo(Parcel in) {
        this.lteRegDomain = in.readInt();
        this.lteRejCause = in.readByte();
        this.voiceSupportOnLte = in.readBoolean();
    }

    public String toString() {
        // The byte is widened to int before printing, so it shows as a signed number: a stored
        // (byte) 0xFF prints as -1.
        return "RadioNasSysInfo{ lteRegDomain = " + this.lteRegDomain + ", lteRejCause = " + ((int) this.lteRejCause) + ", voiceSupportOnLte = " + this.voiceSupportOnLte + " }";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lteRegDomain);
        dest.writeByte(this.lteRejCause);
        dest.writeBoolean(this.voiceSupportOnLte);
    }

    public static final Parcelable.Creator<RadioNasSysInfo> CREATOR = new Parcelable.Creator<RadioNasSysInfo>() {
        public RadioNasSysInfo createFromParcel(Parcel in) {
            return new RadioNasSysInfo(in);
        }

        public RadioNasSysInfo[] newArray(int size) {
            return new RadioNasSysInfo[size];
        }
    };
}
