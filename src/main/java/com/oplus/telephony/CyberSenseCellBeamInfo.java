/*
 * A Parcelable value holding three ints for one beam: SSB index, RSRP and RSRQ. It is written and
 * read in that fixed order. equals and hashCode cover all three, so lists of beams compare by
 * content.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * CyberSense Cell Beam Info
 */
public class CyberSenseCellBeamInfo implements Parcelable {

    /* Local log TAG */
    private static final String TAG = "CyberSenseCellBeamInfo";

    /* Invalid value. */
    private static final int UNAVAILABLE = -1;

    private int mSsbIndex;
    private int mRsrp;
    private int mRsrq;

    /**
     * Empty constructor. Initializes the object to the default values.
     */
    public CyberSenseCellBeamInfo() {
    }

    /**
     * Values are stored without range checks. The no-argument constructor, by contrast, leaves all
     * three at zero.
     */
    public CyberSenseCellBeamInfo(int ssbIndex, int rsrp, int rsrq) {
        mSsbIndex = ssbIndex;
        mRsrp = rsrp;
        mRsrq = rsrq;
    }

    /**
     * The read order must match writeToParcel exactly: index, RSRP, RSRQ. Any reordering would
     * swap fields across the parcel.
     */
    public CyberSenseCellBeamInfo(Parcel in) {
        mSsbIndex = in.readInt();
        mRsrp = in.readInt();
        mRsrq = in.readInt();
    }

    public static final Creator<CyberSenseCellBeamInfo> CREATOR =
            new Creator<CyberSenseCellBeamInfo>() {
                @Override
                public CyberSenseCellBeamInfo createFromParcel(Parcel in) {
                    return new CyberSenseCellBeamInfo(in);
                }

                @Override
                public CyberSenseCellBeamInfo[] newArray(int size) {
                    return new CyberSenseCellBeamInfo[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int type) {
        out.writeInt(mSsbIndex);
        out.writeInt(mRsrp);
        out.writeInt(mRsrq);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;

        // The exact class comparison means a subclass instance never equals a base instance, even
        // with the same three values.
        if (object == null || getClass() != object.getClass()) return false;
        CyberSenseCellBeamInfo inst = (CyberSenseCellBeamInfo) object;
        return mSsbIndex == inst.mSsbIndex &&
                mRsrp == inst.mRsrp &&
                mRsrq == inst.mRsrq;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal beams always share a hash.
        return Objects.hash(mSsbIndex, mRsrp, mRsrq);
    }

    @Override
    public String toString() {
        return "CyberSenseCellBeamInfo{"
                + "mSsbIndex=" + mSsbIndex
                + ", mRsrp=" + mRsrp
                + ", mRsrq=" + mRsrq
                + "}";

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the RSRP of the beam.
     *
     * @return int rsrp of beam.
     */
    public int getRsrp() {
        return mRsrp;
    }

    /**
     * Get the RSRQ of the beam.
     *
     * @return int rsrq of beam.
     */
    public int getRsrq() {
        return mRsrq;
    }

    /**
     * Get the synchronization signal block index of the beam.
     *
     * @return int ssbIndex of beam.
     */
    public int getSsbIndex() {
        return mSsbIndex;
    }

    /**
     * Setters change fields that feed hashCode. Changing a beam held in a hash-based collection
     * makes it unfindable there.
     */
    public void setRsrp(int rsrp) {
        mRsrp = rsrp;
    }

    public void setRsrq(int rsrq) {
        mRsrq = rsrq;
    }

    public void setSsbIndex(int ssbIndex) {
        mSsbIndex = ssbIndex;
    }
}
