/*
 * Holds the outcome of a measurement, either as total and good packet counts with an RSSI value or
 * as an error code. Gson writes it as JSON using the names given in the SerializedName
 * annotations.
 */
package com.oplus.engineermode.wireless.wlanftm;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("totalPackets")
    private int mTotalPackets;
    @SerializedName("goodPackets")
    private int mGoodPackets;
    @SerializedName("rssi")
    private int mRSSI;
    @SerializedName("error_code")
    private String mErrorCode;

    /**
     * Success form: mErrorCode stays null, and by default Gson leaves null fields out, so the JSON
     * holds only the three numbers.
     */
    public Response(int totalPackets, int goodPackets, int rSSI) {
        this.mTotalPackets = totalPackets;
        this.mGoodPackets = goodPackets;
        this.mRSSI = rSSI;
    }

    /**
     * Error form: the three ints keep their default 0, and Gson still writes them, because only
     * nulls are omitted.
     */
    public Response(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public int getTotalPackets() {
        return mTotalPackets;
    }

    public void setTotalPackets(int totalPackets) {
        this.mTotalPackets = totalPackets;
    }

    public int getGoodPackets() {
        return mGoodPackets;
    }

    public void setGoodPackets(int goodPackets) {
        this.mGoodPackets = goodPackets;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public void setRSSI(int rSSI) {
        this.mRSSI = rSSI;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mTotalPackets=" + mTotalPackets +
                ", mGoodPackets=" + mGoodPackets +
                ", mRSSI=" + mRSSI +
                ", mErrorCode=" + mErrorCode +
                '}';
    }

    /**
     * Builds a new Gson on each call and returns compact single-line JSON. The record list adapter
     * shows this text under each row.
     */
    public String toGson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
