/*
 * Parcelable value of two ints and a flag, nested by QmsDubCellInfo and QmsNfList. Both directions
 * keep the order mMcc, mMnc, then mPcsDigit as one byte.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class QmsFwPlmn implements Parcelable {
    public int mMcc;
    public int mMnc;
    public boolean mPcsDigit;

    public QmsFwPlmn(int mcc, int mnc, boolean pcsDigit) {
        mMcc = mcc;
        mMnc = mnc;
        mPcsDigit = pcsDigit;
    }

    /**
     * Used only by CREATOR, which sets every field straight after.
     */
    private QmsFwPlmn() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMcc);
        dest.writeInt(mMnc);
        // Encoded as 1 or 0; createFromParcel reads any nonzero byte as true.
        dest.writeByte((byte)(mPcsDigit ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QmsFwPlmn> CREATOR
            = new Parcelable.Creator<QmsFwPlmn>() {
        @Override
        public QmsFwPlmn createFromParcel(Parcel source) {
            QmsFwPlmn plmn = new QmsFwPlmn();

            plmn.mMcc = source.readInt();
            plmn.mMnc = source.readInt();
            plmn.mPcsDigit = (source.readByte() != 0);

            return plmn;
        }

        @Override
        public QmsFwPlmn[] newArray(int size) {
            return new QmsFwPlmn[size];
        }
    };
}
