/*
 * Describes one modem heap by its name, byte counters and peak figures, together with an array of
 * per-task usage entries, and sends it through a Parcel. The scalar values go first and the
 * RadioModemTaskInfo array goes last, in constructor order. toString prints every field and then
 * the task entries, each through its own toString.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class RadioModemHeapInfo implements Parcelable {
    /**
     * mHeapUsedBytes and mUsedBytes are separate counters taken as given; nothing here derives one
     * from the other or checks them against mTotalBytes.
     */
    public int mHeapUsedBytes;
    public String mHeapName;
    public int mMaxRequest;
    public int mMaxUsed;
    public RadioModemTaskInfo[] mTaskList;
    public int mTotalBytes;
    public int mUsedBytes;

    /**
     * Keeps the caller's task array by reference.
     */
    public RadioModemHeapInfo(String mHeapName, int mTotalBytes, int mUsedBytes, int mHeapUsedBytes, int mMaxUsed,
            int mMaxRequest, RadioModemTaskInfo[] mTaskList) {
        this.mHeapName = mHeapName;
        this.mTotalBytes = mTotalBytes;
        this.mUsedBytes = mUsedBytes;
        this.mHeapUsedBytes = mHeapUsedBytes;
        this.mMaxUsed = mMaxUsed;
        this.mMaxRequest = mMaxRequest;
        this.mTaskList = mTaskList;
    }

    /**
     * Reads the name string and five ints before the array, mirroring writeToParcel.
     */
    protected RadioModemHeapInfo(Parcel parcel) {
        this.mHeapName = parcel.readString();
        this.mTotalBytes = parcel.readInt();
        this.mUsedBytes = parcel.readInt();
        this.mHeapUsedBytes = parcel.readInt();
        this.mMaxUsed = parcel.readInt();
        this.mMaxRequest = parcel.readInt();
        // The typed readParcelableArray variant returns a RadioModemTaskInfo[] directly and is
        // only available from API 33 on; each element is found by the class name that
        // writeParcelableArray wrote.
        this.mTaskList = parcel.readParcelableArray(RadioModemTaskInfo.class.getClassLoader(), RadioModemTaskInfo.class);
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "mHeapName=" + this.mHeapName + ", mTotalBytes=" + this.mTotalBytes + ", mUsedBytes=" + this.mUsedBytes + ", mHeapUsedBytes=" + this.mHeapUsedBytes + ", mMaxUsed=" + this.mMaxUsed + ", mMaxRequest=" + this.mMaxRequest + ", mTaskList={" + Arrays.toString(this.mTaskList) + "}";
    }

    /**
     * The flags argument is passed on to each task element.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mHeapName);
        parcel.writeInt(this.mTotalBytes);
        parcel.writeInt(this.mUsedBytes);
        parcel.writeInt(this.mHeapUsedBytes);
        parcel.writeInt(this.mMaxUsed);
        parcel.writeInt(this.mMaxRequest);
        // Unlike writeTypedArray in RadioLteCaInfo, this writes each element's class name as well,
        // which costs more bytes but is what readParcelableArray expects.
        parcel.writeParcelableArray(this.mTaskList, i);
    }

    public static final Parcelable.Creator<RadioModemHeapInfo> CREATOR = new Parcelable.Creator<RadioModemHeapInfo>() {
        @Override
        public RadioModemHeapInfo createFromParcel(Parcel parcel) {
            return new RadioModemHeapInfo(parcel);
        }

        @Override
        public RadioModemHeapInfo[] newArray(int i) {
            return new RadioModemHeapInfo[i];
        }
    };
}
