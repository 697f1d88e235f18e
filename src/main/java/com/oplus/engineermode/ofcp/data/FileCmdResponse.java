/*
 * New-format command reply that adds file transfer fields, which Gson writes as total_size,
 * cur_size, buffer_num and buffer_data beside the inherited command fields. The values are only
 * set and read through plain accessors; nothing here checks how they relate to each other.
 */
package com.oplus.engineermode.ofcp.data;

import com.google.gson.annotations.SerializedName;

public class FileCmdResponse extends NewOFCPCommand {
    @SerializedName("total_size")
    private int mTotalSize;
    @SerializedName("cur_size")
    private int mCurSize;
    @SerializedName("buffer_num")
    private int mBufferNum;
    @SerializedName("buffer_data")
    private String mBufferData;

    @Override
    public String toString() {
        return "FileCmdResponse{"
                + "mTotalSize=" + mTotalSize
                + ", mCurSize=" + mCurSize
                + ", mBufferNum=" + mBufferNum
                + '}';
    }

    public String getBufferData() {
        return mBufferData;
    }

    public int getBufferNum() {
        return mBufferNum;
    }

    public int getCurSize() {
        return mCurSize;
    }

    public int getTotalSize() {
        return mTotalSize;
    }

    public void setBufferData(String bufferData) {
        this.mBufferData = bufferData;
    }

    public void setBufferNum(int bufferNum) {
        this.mBufferNum = bufferNum;
    }

    public void setCurSize(int curSize) {
        this.mCurSize = curSize;
    }

    public void setTotalSize(int totalSize) {
        this.mTotalSize = totalSize;
    }
}
