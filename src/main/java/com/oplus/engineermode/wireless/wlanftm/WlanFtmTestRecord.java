/*
 * Extends a test item with run results: start time, duration, detail path, state and a Response.
 * One object therefore serves as both the config entry and its record when serialized. The state
 * is stored as the enum constant's name string.
 */
package com.oplus.engineermode.wireless.wlanftm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class WlanFtmTestRecord extends WlanFtmTestItem {
    @SerializedName("start_time_stamp")
    private String mStartTimeStamp;
    @SerializedName("duration")
    private String mDuration;
    @SerializedName("detail")
    private String mDetailPath;
    @SerializedName("state")
    private String mState;
    @SerializedName("response")
    private Response mResponse;

    public String getStartTimeStamp() {
        return mStartTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        mStartTimeStamp = startTimeStamp;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public String getDetailPath() {
        return mDetailPath;
    }

    public void setDetailPath(String detailPath) {
        mDetailPath = detailPath;
    }

    /**
     * An empty or absent state reads as NOT_TEST. A string that matches no constant makes valueOf
     * throw IllegalArgumentException.
     */
    public WlanFtmCommandState getState() {
        if (!TextUtils.isEmpty(mState)) {
            return WlanFtmCommandState.valueOf(mState);
        } else {
            return WlanFtmCommandState.NOT_TEST;
        }
    }

    public void setState(WlanFtmCommandState state) {
        // Stores the constant's name, so PASS is saved as "PASS" and getState can convert it back.
        // A null state throws here.
        this.mState = state.name();
    }

    public Response getResponse() {
        return mResponse;
    }

    public void setResponse(Response response) {
        this.mResponse = response;
    }
}
