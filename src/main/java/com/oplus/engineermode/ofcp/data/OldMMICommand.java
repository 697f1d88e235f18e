/*
 * Holds one command in an older layout: a 14-byte header (data type, command type, data length,
 * end tag, record count) followed by data bytes. The IoBuffer constructor parses it, toString
 * formats it for logs, and toGson serializes it with the SerializedName keys.
 */
package com.oplus.engineermode.ofcp.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.mmi.utils.DataFormatter;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * mmi command in the old frame format
 */
public class OldMMICommand {
    // 1 + 4 + 4 + 1 + 4
    public static final int FRAME_HEAD_LENGTH = 14;
    public static final int MAX_FRAME_LENGTH = 0x1000;

    @SerializedName("cmd_type")
    private final int mCmdType;
    @SerializedName("data_type")
    private byte mDataType;
    @SerializedName("data_length")
    private int mDataLength;
    @SerializedName("end_of_tag")
    private byte mEofTag;
    @SerializedName("record_num")
    private int mRecordNum;
    @SerializedName("data")
    private byte[] mData;

    /**
     * Only sets the command type; every other field keeps its Java default and mData stays null.
     */
    public OldMMICommand(int iCmdType) {
        mCmdType = iCmdType;
    }

    /**
     * Reads the header in wire order, which puts the data type before the command type. Data is
     * copied from array offset FRAME_HEAD_LENGTH, so the header must start at index 0 of the
     * backing array, and the buffer position stays at the end of the header.
     */
    public OldMMICommand(IoBuffer buffer) {
        mDataType = buffer.get();
        mCmdType = buffer.getInt();
        mDataLength = buffer.getInt();
        mEofTag = buffer.get();
        mRecordNum = buffer.getInt();
        if (this.mDataLength > buffer.remaining()) {
            throw new IllegalArgumentException("invalid data length: " + this.mDataLength);
        }
        // A zero or negative length leaves mData null, so getData can return null.
        if (this.mDataLength > 0) {
            mData = new byte[this.mDataLength];
            System.arraycopy(buffer.array(), FRAME_HEAD_LENGTH, mData, 0, this.mDataLength);
        }
    }

    @Override
    public String toString() {
        return "OldMMICommand{" +
                "mDataType=" + mDataType +
                ", mCmdType=" + Integer.toString(mCmdType, 16) +
                ", mDataLength=" + mDataLength +
                ", mEofTag=" + mEofTag +
                ", mRecordNum=" + mRecordNum +
                ", mData=" + DataFormatter.toHexString(mData) +
                '}';
    }

    public String toGson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public int getCmdType() {
        return mCmdType;
    }

    public byte[] getData() {
        return mData;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public byte getDataType() {
        return mDataType;
    }

    public byte getEofTag() {
        return mEofTag;
    }

    public int getRecordNum() {
        return mRecordNum;
    }
}
