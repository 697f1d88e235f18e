/*
 * Pairs a ResponseResult with its own FrameHead, whose command type and data type are set once in
 * the constructor. The other head fields stay zero unless a caller changes them through getHead,
 * which hands out the live object.
 */
package com.oplus.engineermode.mmi.data;

import java.util.Locale;

public class ResponseFrame {
    private final ResponseResult mResponse;
    private final FrameHead mHead = new FrameHead();

    public ResponseFrame(int cmdType, byte dataType, ResponseResult response) {
        this.mResponse = response;
        mHead.cmdType = cmdType;
        mHead.dataType = dataType;
    }

    @Override
    public String toString() {
        // Locale.US keeps the number formatting the same whatever the device locale is; only head
        // fields are printed, not the response.
        return String.format(
                Locale.US,
                "dataType=%d, cmdType=%d, dataLength=%d, eofTag=%d, recordNum=%d",
                mHead.dataType,
                mHead.cmdType,
                mHead.dataLength,
                mHead.eofTag,
                mHead.recordNum);
    }

    public FrameHead getHead() {
        return mHead;
    }

    public ResponseResult getResponse() {
        return mResponse;
    }

}
