/*
 * Holds one uplink carrier's tech type, band number, ARFCN, bandwidth and primary flag as a
 * Parcelable record. The int overloads of setTechType and setBandWidth turn raw integer codes into
 * readable values by looking them up in OPDataMetricsUtil. setBandNumber(int, String) adds an NR
 * prefix, while the String and float overloads store their values as given. The record is then
 * carried over a Parcel or flattened by toString and toStringList in one fixed field order.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Object to contain stats for carrier UPLINK configurations
 */

public class UlCarrierLog implements Parcelable {

    // tech type is the technology type as a string, e.g. HDR, LTE, GSM, WCDMA, NR
    // "-2" for unavailable, "-1" for unknown
    private String techType;

    // the band number in n## format or ## format
    private String bandNumber;

    // arfcn is the frequency in absolute radio frequency channel format
    private int arfcn;

    // the channel bandwidth in MHz
    private float bandWidth;

    // indicates whether the carrier is primary or not
    // -2 unavailable
    private int isPrimary;

    /**
     * Marks every field with -2, the unavailable value, so an unfilled carrier lists as "-2",
     * "-2", "-2", "-2.0", "-2".
     */
    public UlCarrierLog() {
        techType = "-2";
        bandNumber = "-2";
        arfcn = -2;
        bandWidth = -2;
        isPrimary = -2;
    }

    public UlCarrierLog(String techType, String bandNumber, int arfcn, float bandWidth, int isPrimary) {
        this.techType = techType;
        this.bandNumber = bandNumber;
        this.arfcn = arfcn;
        this.bandWidth = bandWidth;
        this.isPrimary = isPrimary;
    }

    /**
     * The field order must match writeToParcel: two strings, an int, a float, then an int.
     */
    protected UlCarrierLog(Parcel in) {
        techType = in.readString();
        bandNumber = in.readString();
        arfcn = in.readInt();
        bandWidth = in.readFloat();
        isPrimary = in.readInt();
    }

    public static final Parcelable.Creator<UlCarrierLog> CREATOR = new Parcelable.Creator<UlCarrierLog>() {
        @Override
        public UlCarrierLog createFromParcel(Parcel in) {
            return new UlCarrierLog(in);
        }

        @Override
        public UlCarrierLog[] newArray(int size) {
            return new UlCarrierLog[size];
        }
    };

    @Override
    public String toString() {
        return "techType = " + techType + ", "
                + "bandNumber = " + bandNumber + ", "
                + "arfcn = " + arfcn + ", "
                + "bandWidth = " + bandWidth + ", "
                + "isPrimary = " + isPrimary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(techType);
        parcel.writeString(bandNumber);
        parcel.writeInt(arfcn);
        parcel.writeFloat(bandWidth);
        parcel.writeInt(isPrimary);
    }

    /**
     * Looks the code up in the tech type table: for example, 4 gives "LTE" and an unmapped 9 falls
     * back to "-2".
     */
    public void setTechType(int techType) {
        this.techType = OPDataMetricsUtil.techTypeToEcho(techType);
    }

    /**
     * When rat is 6, the NR code in the tech type table, band "78" becomes "n78"; for any other
     * rat, such as 4, band "66" is stored unchanged.
     */
    public void setBandNumber(int rat, String bandNumber) {
        // prefix the band number with "n" for NR (tech type 6)
        if (rat == 6) {
            this.bandNumber = "n" + bandNumber;
        } else {
            this.bandNumber = bandNumber;
        }
    }

    /**
     * Treats the argument as a bandwidth code, not MHz: 100 becomes 20.0 and an unlisted 42
     * becomes -2.0. An int argument picks this overload over setBandWidth(float), so passing 20
     * stores -2.0.
     */
    public void setBandWidth(int bandWidth) {
        this.bandWidth = OPDataMetricsUtil.bandWidthToEcho(bandWidth);
    }

    public List<String> toStringList() {
        List<String> list = new ArrayList<>();
        list.add(techType);
        list.add(bandNumber);
        list.add(String.valueOf(arfcn));
        list.add(String.valueOf(bandWidth));
        list.add(String.valueOf(isPrimary));
        return list;
    }

    public int getArfcn() { return arfcn; }

    public String getBandNumber() { return bandNumber; }

    public float getBandWidth() { return bandWidth; }

    public int getIsPrimary() { return isPrimary; }

    public String getTechType() { return techType; }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public void setBandNumber(String bandNumber) {
        this.bandNumber = bandNumber;
    }

    public void setBandWidth(float bandWidth) {
        this.bandWidth = bandWidth;
    }

    public void setIsPrimary(int isPrimary) {
        this.isPrimary = isPrimary;
    }

    public void setTechType(String techType) {
        this.techType = techType;
    }

}
