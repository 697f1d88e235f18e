/*
 * Stand-in for the engineer camera app's result of a camera module check
 * (com.oplus.engineercamera.stateverify.CloudEepromSensorIdResult), handed back as a Parcelable
 * extra: the check result and the sensor id of each camera; here a plain Parcelable holder.
 */
package com.oplus.engineercamera.stateverify;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudEepromSensorIdResult implements Parcelable {
    private final byte mResult;
    private String mFirstFrontCameraSensorId;
    private String mSecondFrontCameraSensorId;
    private String mFirstRearCameraSensorId;
    private String mSecondRearCameraSensorId;
    private String mThirdRearCameraSensorId;
    private String mFourthRearCameraSensorId;

    public CloudEepromSensorIdResult(byte result) {
        mResult = result;
    }

    protected CloudEepromSensorIdResult(Parcel in) {
        mResult = in.readByte();
        mFirstFrontCameraSensorId = in.readString();
        mSecondFrontCameraSensorId = in.readString();
        mFirstRearCameraSensorId = in.readString();
        mSecondRearCameraSensorId = in.readString();
        mThirdRearCameraSensorId = in.readString();
        mFourthRearCameraSensorId = in.readString();
    }

    public static final Creator<CloudEepromSensorIdResult> CREATOR =
            new Creator<CloudEepromSensorIdResult>() {
                @Override
                public CloudEepromSensorIdResult createFromParcel(Parcel in) {
                    return new CloudEepromSensorIdResult(in);
                }

                @Override
                public CloudEepromSensorIdResult[] newArray(int size) {
                    return new CloudEepromSensorIdResult[size];
                }
            };

    public byte getResult() {
        return mResult;
    }

    public String getFirstFrontCameraSensorId() {
        return mFirstFrontCameraSensorId;
    }

    public String getSecondFrontCameraSensorId() {
        return mSecondFrontCameraSensorId;
    }

    public String getFirstRearCameraSensorId() {
        return mFirstRearCameraSensorId;
    }

    public String getSecondRearCameraSensorId() {
        return mSecondRearCameraSensorId;
    }

    public String getThirdRearCameraSensorId() {
        return mThirdRearCameraSensorId;
    }

    public String getFourthRearCameraSensorId() {
        return mFourthRearCameraSensorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mResult);
        dest.writeString(mFirstFrontCameraSensorId);
        dest.writeString(mSecondFrontCameraSensorId);
        dest.writeString(mFirstRearCameraSensorId);
        dest.writeString(mSecondRearCameraSensorId);
        dest.writeString(mThirdRearCameraSensorId);
        dest.writeString(mFourthRearCameraSensorId);
    }

    @Override
    public String toString() {
        return "CloudEepromSensorIdResult{result=" + mResult + "}";
    }
}
