/*
 * Parcelable holder for one long, four ints and a nested QmsFwPlmn. writeToParcel and
 * createFromParcel step through the same six fields in the same order: mCgi, then the four ints,
 * then mPlmn.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class QmsDubCellInfo implements Parcelable {
    public long mCgi;
    public int mArfcn;
    public int mBand;
    public int mPci;
    public int mBitmask;
    public QmsFwPlmn mPlmn;

    public QmsDubCellInfo(long cgi, int arfcn, int band, int pci, int bitmask, QmsFwPlmn Plmn) {
        mCgi = cgi;
        mArfcn = arfcn;
        mBand = band;
        mPci = pci;
        mBitmask = bitmask;
        mPlmn = Plmn;
    }

    private QmsDubCellInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCgi);
        dest.writeInt(mArfcn);
        dest.writeInt(mBand);
        dest.writeInt(mPci);
        dest.writeInt(mBitmask);
        // writeParcelable records the object's class along with its fields. A null mPlmn is
        // written as null and read back as null.
        dest.writeParcelable(mPlmn, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QmsDubCellInfo> CREATOR
            = new Parcelable.Creator<QmsDubCellInfo>() {
        @Override
        public QmsDubCellInfo createFromParcel(Parcel source) {
            QmsDubCellInfo cellInfo = new QmsDubCellInfo();

            cellInfo.mCgi = source.readLong();
            cellInfo.mArfcn = source.readInt();
            cellInfo.mBand = source.readInt();
            cellInfo.mPci = source.readInt();
            cellInfo.mBitmask = source.readInt();
            // readParcelable resolves the recorded class through this loader to reach QmsFwPlmn's
            // CREATOR, so the loader must be able to find that class.
            cellInfo.mPlmn = (QmsFwPlmn) source.readParcelable(QmsFwPlmn.class.getClassLoader());

            return cellInfo;
        }

        @Override
        public QmsDubCellInfo[] newArray(int size) {
            return new QmsDubCellInfo[size];
        }
    };
}
