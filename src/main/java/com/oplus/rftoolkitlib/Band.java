/*
 * Identifies a radio band by technology and number and classifies it as TDD or downlink-only.
 * Constructors accept numbers, strings, another Band or a Parcel; an unparsable band string gives
 * number -1. Equality compares technology and number. hashCode hashes the toString label, which is
 * built from the same two values, so equal bands hash alike.
 */
package com.oplus.rftoolkitlib;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.ArrayUtils;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

public class Band implements Parcelable {
    public static final Parcelable.Creator<Band> CREATOR = new Parcelable.Creator<Band>() {
        @Override
        public Band createFromParcel(Parcel in) {
            return new Band(in);
        }

        @Override
        public Band[] newArray(int size) {
            return new Band[size];
        }
    };
    /**
     * Band numbers that isDLOnly treats as downlink-only for LTE and SUB6; other technologies are
     * never downlink-only.
     */
    private static int[] DownlinkOnlyLTEBands = {29, 32, 46, 67, 69, 75, 76};
    private static int[] DownlinkOnlyNRBands = {29, 67, 75, 76};
    private int band;
    private RadioTech tech;

    public Band(RadioTech tech, int band) {
        this.tech = tech;
        this.band = band;
    }

    /**
     * A null or non-numeric bandStr is caught and stored as -1.
     */
    public Band(String techStr, String bandStr) {
        this.tech = RadioTech.getEnumFromString(techStr);
        try {
            this.band = Integer.parseInt(bandStr.trim());
        } catch (Exception e) {
            this.band = -1;
        }
    }

    public Band(RadioTech tech, String bandStr) {
        this.tech = tech;
        try {
            this.band = Integer.parseInt(bandStr.trim());
        } catch (Exception e) {
            this.band = -1;
        }
    }

    /**
     * Copies technology and number; ARFCN uses this to avoid sharing a Band.
     */
    public Band(Band b) {
        this.tech = b.getTech();
        this.band = b.getNumber();
    }

    /**
     * Reads in the order writeToParcel writes: technology value, then number.
     */
    protected Band(Parcel in) {
        this.tech = RadioTech.getEnumFromInt(in.readInt());
        this.band = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.tech.getValue());
        parcel.writeInt(this.band);
    }

    public RadioTech getTech() {
        return this.tech;
    }

    public int getNumber() {
        return this.band;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * GSM and TDSCDMA are always TDD; LTE counts 33 to 53, and SUB6 counts 34 to 53 and 77 to 79.
     * E.g. LTE 41 and N78 are TDD, while LTE 3 is not.
     */
    public boolean isTdd() {
        RadioTech radioTech = this.tech;
        if (radioTech == RadioTech.GSM || radioTech == RadioTech.TDSCDMA) {
            return true;
        }
        if (radioTech == RadioTech.LTE) {
            return this.band >= 33 && this.band <= 53;
        }
        if (radioTech == RadioTech.SUB6) {
            return (this.band >= 34 && this.band <= 53) || (this.band >= 77 && this.band <= 79);
        }
        return false;
    }

    public boolean isDLOnly() {
        RadioTech radioTech = this.tech;
        if (radioTech == RadioTech.LTE) {
            // Membership test against the table, e.g. LTE 46 is downlink-only while LTE 3 is not.
            return ArrayUtils.contains(DownlinkOnlyLTEBands, this.band);
        }
        if (radioTech == RadioTech.SUB6) {
            return ArrayUtils.contains(DownlinkOnlyNRBands, this.band);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Labels by technology, e.g. LTE 3 gives "LTE B3", SUB6 78 gives "N78" and WCDMA 1 gives
        // "W B1"; technologies without a case get "B" and the number.
        switch (this.tech) {
            case GSM:
                builder.append("G" + this.band);
                break;
            case CDMA:
            case CDMA_1XEVDO:
                builder.append("BC" + this.band);
                break;
            case SUB6:
                builder.append("N" + this.band);
                break;
            case WCDMA:
                builder.append("W B" + this.band);
                break;
            case LTE:
                builder.append("LTE B" + this.band);
                break;
            case TTS:
                builder.append("TTS B" + this.band);
                break;
            default:
                builder.append("B" + this.band);
                break;
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals a plain Band.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Band other = (Band) obj;
        if (this.tech == other.getTech() && this.band == other.getNumber()) {
            return true;
        }
        return false;
    }
}
