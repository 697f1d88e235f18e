/*
 * Carries the outcome of one command: its type and id, a success flag and a byte payload.
 * getResponseData builds a payload by writing the success flag first and then each value,
 * converted by Utils.toByteArray, in argument order. setResponseData stores that payload on the
 * instance.
 */
package com.oplus.engineermode.mmi.data;

import com.oplus.engineermode.mmi.utils.Utils;
import com.oplus.engineermode.utils.ByteBufferWrapper;

public class ResponseResult {
    public int mCmdType;
    public int mCmdId;
    public boolean mSuccess;
    public byte[] mResponseData;

    public ResponseResult() {
    }

    /**
     * Constructors that take no cmdType or cmdId leave those fields at 0.
     */
    public ResponseResult(boolean success, byte[] responseData) {
        this.mSuccess = success;
        this.mResponseData = responseData;
    }

    public ResponseResult(int cmdType, int cmdId, boolean success, byte[] responseData) {
        this.mCmdType = cmdType;
        this.mCmdId = cmdId;
        this.mSuccess = success;
        this.mResponseData = responseData;
    }

    public ResponseResult(int cmdType, boolean success, byte[] responseData) {
        this.mCmdType = cmdType;
        this.mSuccess = success;
        this.mResponseData = responseData;
    }

    public static byte[] getResponseData(boolean success, Object... values) {
        ByteBufferWrapper byteBufferWrapper = new ByteBufferWrapper();
        byteBufferWrapper.put(success);
        // Null or empty varargs give a payload that holds only the success flag.
        if ((values != null) && (values.length > 0)) {
            for (Object value : values) {
                byteBufferWrapper.put(Utils.toByteArray(value));
            }
        }
        return byteBufferWrapper.toByteArray();
    }

    public void setResponseData(boolean success, Object... values) {
        mResponseData = getResponseData(success, values);
    }

    public void setCmdId(int cmdId) {
        mCmdId = cmdId;
    }

}
