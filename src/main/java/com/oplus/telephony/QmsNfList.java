/*
 * Parcelable entry of three ints, a one-byte mScsType and an array of QmsFwPlmn. Fields are
 * written and read in one order: three ints, one byte, then the array. createFromParcel rebuilds
 * the object through the public constructor rather than filling a private one.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class QmsNfList implements Parcelable {
    public int mArfcn;
    public int mBand;
    public int mPlmnSize;
    public byte mScsType;
    public QmsFwPlmn[] mPlmn;

    public QmsNfList(int arfcn, int band, int plmnSize, byte scsType, QmsFwPlmn[] plmn) {
        mArfcn = arfcn;
        mBand = band;
        mPlmnSize = plmnSize;
        mScsType = scsType;
        mPlmn = plmn;
    }

    private QmsNfList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mArfcn);
        dest.writeInt(mBand);
        // mPlmnSize is sent as stored and is never derived from or compared with mPlmn.length, so
        // the two can differ.
        dest.writeInt(mPlmnSize);
        dest.writeByte(mScsType);
        // writeParcelableArray writes each element with its class name, so the reader needs a
        // class loader that can find QmsFwPlmn.
        dest.writeParcelableArray(mPlmn, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QmsNfList> CREATOR
            = new Parcelable.Creator<QmsNfList>() {
        @Override
        public QmsNfList createFromParcel(Parcel source) {
            int scsArfcn = source.readInt();
            int scsBand = source.readInt();
            int plmnSize = source.readInt();
            byte scsType = source.readByte();
            // readParcelableArray yields a Parcelable[], so copy element-wise
            Parcelable[] parcelables = source.readParcelableArray(
                    QmsFwPlmn.class.getClassLoader());
            QmsFwPlmn[] scsPlmn = null;
            // A null array written out reads back as null. scsPlmn then stays null rather than
            // becoming an empty array.
            if (parcelables != null) {
                scsPlmn = new QmsFwPlmn[parcelables.length];
                for (int i = 0; i < parcelables.length; i++) {
                    scsPlmn[i] = (QmsFwPlmn) parcelables[i];
                }
            }
            return new QmsNfList(scsArfcn, scsBand, plmnSize, scsType, scsPlmn);
        }

        @Override
        public QmsNfList[] newArray(int size) {
            return new QmsNfList[size];
        }
    };
}
