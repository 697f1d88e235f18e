/*
 * Pairs a FrameHead with a ResponseResult. The constructor sets only the head's command and data
 * type, so the head's length, end tag and record number start at zero.
 */
package com.oplus.engineermode.core.sdk.mmi.data;

import java.util.Locale;

public class ResponseFrame {
    private final FrameHead mHead;
    private final ResponseResult mResponse;

    public ResponseFrame(int cmdType, byte dataType, ResponseResult response) {
        this.mHead = new FrameHead();
        this.mResponse = response;

        this.mHead.cmdType = cmdType;
        this.mHead.dataType = dataType;
    }

    /**
     * Returns the live head, so fields set through it show up in toString.
     */
    public FrameHead getHead() {
        return mHead;
    }

    public ResponseResult getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale is, and the three fields the
        // constructor leaves unset print 0 until a caller assigns them.
        return String.format(Locale.US,
                "dataType=%d, cmdType=%d, dataLength=%d, eofTag=%d, recordNum=%d",
                mHead.dataType, mHead.cmdType, mHead.dataLength, mHead.eofTag, mHead.recordNum);
    }
}
