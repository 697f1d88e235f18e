/*
 * Holds nine int settings for an LPM configuration, read and written through setters, chainable
 * builder-style calls or a Parcel. Each chainable method delegates to the matching setter and
 * returns this, so calls such as new RadioLpmCfgInfo().cdmaBSR(2).limitedBSRMax(8) build an
 * instance step by step from the all-zero default. equals and hashCode both cover all nine fields,
 * so instances behave as values in sets and maps. The Parcel layout is positional, in
 * constructor-argument order, and the Parcel constructor and writeToParcel must stay in step.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class RadioLpmCfgInfo implements Parcelable {
    /**
     * The fields are package-private, so code in this package can change them without going
     * through the setters, and the fluent methods pass through nothing but those setters.
     */
    int cdmaBSR;
    int limitedBSRMax;
    int limitedBSRT0;
    int oemOosDurationThreshold0;
    int oemOosDurationThreshold1;
    int oemOosDurationThreshold2;
    int oemOosDurationThreshold3;
    int oemOosDurationThreshold4;
    int simOverdueSwitch;

    /**
     * Leaves every field at 0; the fluent methods then set only the values a caller needs.
     */
    public RadioLpmCfgInfo() {
    }

    /**
     * Parameter order matches the Parcel order, not the order the fields are declared in.
     */
    public RadioLpmCfgInfo(int simOverdueSwitch, int limitedBSRT0, int limitedBSRMax, int cdmaBSR,
            int oemOosDurationThreshold0, int oemOosDurationThreshold1, int oemOosDurationThreshold2,
            int oemOosDurationThreshold3, int oemOosDurationThreshold4) {
        this.simOverdueSwitch = simOverdueSwitch;
        this.limitedBSRT0 = limitedBSRT0;
        this.limitedBSRMax = limitedBSRMax;
        this.cdmaBSR = cdmaBSR;
        this.oemOosDurationThreshold0 = oemOosDurationThreshold0;
        this.oemOosDurationThreshold1 = oemOosDurationThreshold1;
        this.oemOosDurationThreshold2 = oemOosDurationThreshold2;
        this.oemOosDurationThreshold3 = oemOosDurationThreshold3;
        this.oemOosDurationThreshold4 = oemOosDurationThreshold4;
    }

    /**
     * Reads nine ints in the exact order writeToParcel writes them; a mismatch moves every later
     * value into the wrong field without any error.
     */
    public RadioLpmCfgInfo(Parcel parcel) {
        this.simOverdueSwitch = parcel.readInt();
        this.limitedBSRT0 = parcel.readInt();
        this.limitedBSRMax = parcel.readInt();
        this.cdmaBSR = parcel.readInt();
        this.oemOosDurationThreshold0 = parcel.readInt();
        this.oemOosDurationThreshold1 = parcel.readInt();
        this.oemOosDurationThreshold2 = parcel.readInt();
        this.oemOosDurationThreshold3 = parcel.readInt();
        this.oemOosDurationThreshold4 = parcel.readInt();
    }

    /**
     * Each of these chainable methods calls its setter rather than assigning the field, so logic
     * later added to a setter applies to both paths.
     */
    public RadioLpmCfgInfo simOverdueSwitch(int i) {
        setSimOverdueSwitch(i);
        return this;
    }

    public RadioLpmCfgInfo limitedBSRT0(int i) {
        setLimitedBSRT0(i);
        return this;
    }

    public RadioLpmCfgInfo limitedBSRMax(int i) {
        setLimitedBSRMax(i);
        return this;
    }

    public RadioLpmCfgInfo cdmaBSR(int i) {
        setCdmaBSR(i);
        return this;
    }

    public RadioLpmCfgInfo oemOosDurationThreshold0(int i) {
        setOemOosDurationThreshold0(i);
        return this;
    }

    public RadioLpmCfgInfo oemOosDurationThreshold1(int i) {
        setOemOosDurationThreshold1(i);
        return this;
    }

    public RadioLpmCfgInfo oemOosDurationThreshold2(int i) {
        setOemOosDurationThreshold2(i);
        return this;
    }

    public RadioLpmCfgInfo oemOosDurationThreshold3(int i) {
        setOemOosDurationThreshold3(i);
        return this;
    }

    public RadioLpmCfgInfo oemOosDurationThreshold4(int i) {
        setOemOosDurationThreshold4(i);
        return this;
    }

    /**
     * Plain getter and setter pairs with no range checks; any int, negative ones included, is
     * stored as given.
     */
    public int getSimOverdueSwitch() {
        return this.simOverdueSwitch;
    }

    public void setSimOverdueSwitch(int simOverdueSwitch) {
        this.simOverdueSwitch = simOverdueSwitch;
    }

    public int getLimitedBSRT0() {
        return this.limitedBSRT0;
    }

    public void setLimitedBSRT0(int limitedBSRT0) {
        this.limitedBSRT0 = limitedBSRT0;
    }

    public int getLimitedBSRMax() {
        return this.limitedBSRMax;
    }

    public void setLimitedBSRMax(int limitedBSRMax) {
        this.limitedBSRMax = limitedBSRMax;
    }

    public int getCdmaBSR() {
        return this.cdmaBSR;
    }

    public void setCdmaBSR(int cdmaBSR) {
        this.cdmaBSR = cdmaBSR;
    }

    public int getOemOosDurationThreshold0() {
        return this.oemOosDurationThreshold0;
    }

    public void setOemOosDurationThreshold0(int oemOosDurationThreshold0) {
        this.oemOosDurationThreshold0 = oemOosDurationThreshold0;
    }

    public int getOemOosDurationThreshold1() {
        return this.oemOosDurationThreshold1;
    }

    public void setOemOosDurationThreshold1(int oemOosDurationThreshold1) {
        this.oemOosDurationThreshold1 = oemOosDurationThreshold1;
    }

    public int getOemOosDurationThreshold2() {
        return this.oemOosDurationThreshold2;
    }

    public void setOemOosDurationThreshold2(int oemOosDurationThreshold2) {
        this.oemOosDurationThreshold2 = oemOosDurationThreshold2;
    }

    public int getOemOosDurationThreshold3() {
        return this.oemOosDurationThreshold3;
    }

    public void setOemOosDurationThreshold3(int oemOosDurationThreshold3) {
        this.oemOosDurationThreshold3 = oemOosDurationThreshold3;
    }

    public int getOemOosDurationThreshold4() {
        return this.oemOosDurationThreshold4;
    }

    public void setOemOosDurationThreshold4(int oemOosDurationThreshold4) {
        this.oemOosDurationThreshold4 = oemOosDurationThreshold4;
    }

    /**
     * The same-reference check returns early; instanceof also rejects null, so equals(null) is
     * false.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RadioLpmCfgInfo)) {
            return false;
        }
        RadioLpmCfgInfo radioLpmCfgInfo = (RadioLpmCfgInfo) obj;
        // Compares all nine ints; a difference in any one of them, for example
        // oemOosDurationThreshold4 of 3 against 4, makes the objects unequal.
        if (this.simOverdueSwitch == radioLpmCfgInfo.simOverdueSwitch && this.limitedBSRT0 == radioLpmCfgInfo.limitedBSRT0 && this.limitedBSRMax == radioLpmCfgInfo.limitedBSRMax && this.cdmaBSR == radioLpmCfgInfo.cdmaBSR && this.oemOosDurationThreshold0 == radioLpmCfgInfo.oemOosDurationThreshold0 && this.oemOosDurationThreshold1 == radioLpmCfgInfo.oemOosDurationThreshold1 && this.oemOosDurationThreshold2 == radioLpmCfgInfo.oemOosDurationThreshold2 && this.oemOosDurationThreshold3 == radioLpmCfgInfo.oemOosDurationThreshold3 && this.oemOosDurationThreshold4 == radioLpmCfgInfo.oemOosDurationThreshold4) {
            return true;
        }
        return false;
    }

    /**
     * Hashes the same nine fields that equals compares, keeping equal objects on equal hash codes;
     * Objects.hash boxes each int into a new array on every call.
     */
    public int hashCode() {
        return Objects.hash(this.simOverdueSwitch, this.limitedBSRT0, this.limitedBSRMax, this.cdmaBSR, this.oemOosDurationThreshold0, this.oemOosDurationThreshold1, this.oemOosDurationThreshold2, this.oemOosDurationThreshold3, this.oemOosDurationThreshold4);
    }

    /**
     * Builds the text through the getters, with each value in single quotes, for example {
     * simOverdueSwitch='1', limitedBSRT0='0', ... }.
     */
    public String toString() {
        return "{ " + ("simOverdueSwitch='" + getSimOverdueSwitch() + "', limitedBSRT0='" + getLimitedBSRT0() + "', limitedBSRMax='" + getLimitedBSRMax() + "', cdmaBSR='" + getCdmaBSR() + "', oemOosDurationThreshold0='" + getOemOosDurationThreshold0() + "', oemOosDurationThreshold1='" + getOemOosDurationThreshold1() + "', oemOosDurationThreshold2='" + getOemOosDurationThreshold2() + "', oemOosDurationThreshold3='" + getOemOosDurationThreshold3() + "', oemOosDurationThreshold4='" + getOemOosDurationThreshold4() + "'") + "}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ints in constructor-argument order; flags are ignored because nothing nested is
     * written.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.simOverdueSwitch);
        parcel.writeInt(this.limitedBSRT0);
        parcel.writeInt(this.limitedBSRMax);
        parcel.writeInt(this.cdmaBSR);
        parcel.writeInt(this.oemOosDurationThreshold0);
        parcel.writeInt(this.oemOosDurationThreshold1);
        parcel.writeInt(this.oemOosDurationThreshold2);
        parcel.writeInt(this.oemOosDurationThreshold3);
        parcel.writeInt(this.oemOosDurationThreshold4);
    }

    /**
     * Used by Android to unpack instances from a Parcel; newArray returns null slots.
     */
    public static final Parcelable.Creator<RadioLpmCfgInfo> CREATOR = new Parcelable.Creator<RadioLpmCfgInfo>() {
        public RadioLpmCfgInfo createFromParcel(Parcel parcel) {
            return new RadioLpmCfgInfo(parcel);
        }

        public RadioLpmCfgInfo[] newArray(int i) {
            return new RadioLpmCfgInfo[i];
        }
    };
}
