/*
 * Root object of the test config JSON: a few header values plus the list of test records under the
 * key Channel. The manager loads it, and toGson writes it back with pretty printing. Because the
 * list holds WlanFtmTestRecord, the same structure also carries results when written out.
 */
package com.oplus.engineermode.wireless.wlanftm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WlanFtmTestSet {
    @SerializedName(value = "next_code")
    private String mNextCode;
    @SerializedName(value = "section")
    private String mSection;
    @SerializedName(value = "print_format")
    private int mCodePrintFormat;
    @SerializedName(value = "test")
    private String mTest;
    /**
     * This key is a capitalized "Channel", unlike the lowercase keys above, and must match the
     * JSON exactly.
     */
    @SerializedName("Channel")
    private List<WlanFtmTestRecord> mWlanFtmTestRecordList;

    /**
     * Sets only the list; the header fields stay null or 0 unless Gson fills them while parsing.
     */
    public WlanFtmTestSet(List<WlanFtmTestRecord> wlanFtmTestRecordList) {
        this.mWlanFtmTestRecordList = wlanFtmTestRecordList;
    }

    public List<WlanFtmTestRecord> getWlanFtmTestRecordList() {
        return mWlanFtmTestRecordList;
    }

    public String getNextCode() {
        return mNextCode;
    }

    public int getCodePrintFormat() {
        return mCodePrintFormat;
    }

    public String getSection() {
        return mSection;
    }

    public String getTest() {
        return mTest;
    }

    @Override
    public String toString() {
        return "WlanFtmTestSet{" + "mWlanFtmTestRecordList=" + (mWlanFtmTestRecordList == null ? "null"
                : mWlanFtmTestRecordList) + ", mNextCode='" + getNextCode() + '\'' + ", mCodePrintFormat="
                + getCodePrintFormat() + ", mSection='" + getSection() + '\'' + ", mTest='" + getTest() + '\'' + '}';
    }

    /**
     * Pretty printing gives indented multi-line JSON. Null fields are still left out, because
     * serializeNulls is not enabled.
     */
    public String toGson() {
        final GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
