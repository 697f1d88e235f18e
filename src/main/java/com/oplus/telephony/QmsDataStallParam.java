/*
 * Carries seven values (four int counts and rates, a stall flag and two enum values) across Binder
 * in a Parcel. writeToParcel and CREATOR.createFromParcel handle the same fields in the same
 * order: four ints, one byte, then two enum ordinals. A field added or moved on one side must
 * change the other to match. Enums travel as ordinals, and readEnum maps each one back, rejecting
 * any ordinal outside its enum's range.
 */
package com.oplus.telephony;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class QmsDataStallParam implements Parcelable {
    public int mExpectedPacketCount;
    public int mExpectedDataRate;
    public int mLostPacketCount;
    public int mMeasureInterval;
    public boolean mDataStallStatus;
    public QmsTrafficDirection mTrafficDirection;
    public QmsApplicationType mApplicationType;

    public QmsDataStallParam(int expectedPacketCount, int expectedDataRate,
                             int lostPacketCount, int measureInterval,
                             boolean dataStallStatus, QmsTrafficDirection trafficDirection,
                             QmsApplicationType applicationType) {
        mExpectedPacketCount = expectedPacketCount;
        mExpectedDataRate = expectedDataRate;
        mLostPacketCount = lostPacketCount;
        mMeasureInterval = measureInterval;
        mDataStallStatus = dataStallStatus;
        mTrafficDirection = trafficDirection;
        mApplicationType = applicationType;
    }

    /**
     * Only createFromParcel uses this, and it sets every field itself right after construction.
     */
    private QmsDataStallParam() {
    }

    /**
     * Returns values[ordinal] for the next int in the parcel. With a three-constant enum, ordinal
     * 2 gives the third constant, while 3 or -1 throws BadParcelableException instead of indexing
     * out of bounds.
     */
    private static <T> T readEnum(Parcel source, T[] values) {
        int ordinal = source.readInt();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new BadParcelableException("Invalid ordinal " + ordinal);
        }
        return values[ordinal];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mExpectedPacketCount);
        dest.writeInt(mExpectedDataRate);
        dest.writeInt(mLostPacketCount);
        dest.writeInt(mMeasureInterval);
        // The flag goes out as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte)(mDataStallStatus ? 1 : 0));
        // Sending ordinals ties the wire form to constant order, so both ends must declare
        // QmsTrafficDirection and QmsApplicationType constants in the same order.
        dest.writeInt(mTrafficDirection.ordinal());
        dest.writeInt(mApplicationType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QmsDataStallParam> CREATOR
            = new Parcelable.Creator<QmsDataStallParam>() {
        @Override
        public QmsDataStallParam createFromParcel(Parcel source) {
            QmsDataStallParam param = new QmsDataStallParam();

            param.mExpectedPacketCount = source.readInt();
            param.mExpectedDataRate = source.readInt();
            param.mLostPacketCount = source.readInt();
            param.mMeasureInterval = source.readInt();
            param.mDataStallStatus = (source.readByte() != 0);
            param.mTrafficDirection = readEnum(source, QmsTrafficDirection.values());
            param.mApplicationType = readEnum(source, QmsApplicationType.values());

            return param;
        }

        @Override
        public QmsDataStallParam[] newArray(int size) {
            return new QmsDataStallParam[size];
        }
    };
}
