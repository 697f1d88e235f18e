/*
 * Holds one task's name with its current and maximum usage, used as an element of
 * RadioModemHeapInfo's task list, and carries these through a Parcel in string, int, int order.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioModemTaskInfo implements Parcelable {
    public int mCurUsage;
    public int mMaxUsage;
    public String mTaskName;

    public RadioModemTaskInfo(String mTaskName, int mCurUsage, int mMaxUsage) {
        this.mTaskName = mTaskName;
        this.mCurUsage = mCurUsage;
        this.mMaxUsage = mMaxUsage;
    }

    /**
     * Reads the name first, then current usage, then maximum usage, the same order writeToParcel
     * uses.
     */
    protected RadioModemTaskInfo(Parcel parcel) {
        this.mTaskName = parcel.readString();
        this.mCurUsage = parcel.readInt();
        this.mMaxUsage = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "mTaskName=" + this.mTaskName + ", mCurUsage=" + this.mCurUsage + ", mMaxUsage=" + this.mMaxUsage;
    }

    /**
     * A null name is written as a null marker and read back as null.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mTaskName);
        parcel.writeInt(this.mCurUsage);
        parcel.writeInt(this.mMaxUsage);
    }

    /**
     * Used when a Parcel is read back into RadioModemTaskInfo objects, including each element of
     * RadioModemHeapInfo's task array.
     */
    public static final Parcelable.Creator<RadioModemTaskInfo> CREATOR = new Parcelable.Creator<RadioModemTaskInfo>() {
        @Override
        public RadioModemTaskInfo createFromParcel(Parcel parcel) {
            return new RadioModemTaskInfo(parcel);
        }

        @Override
        public RadioModemTaskInfo[] newArray(int i) {
            return new RadioModemTaskInfo[i];
        }
    };
}
