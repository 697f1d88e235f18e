/*
 * Carries a command's outcome: a success flag, raw response bytes and an optional command type and
 * id. getResponseData builds the payload by writing the success flag first, then each parameter
 * converted by Utils.toByteArray in argument order, and setResponseData stores that payload on the
 * instance.
 */
package com.oplus.engineermode.core.sdk.mmi.data;

import com.oplus.engineermode.utils.ByteBufferWrapper;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;

public class ResponseResult {
    public byte[] mResponseData;
    public int mCmdType;
    public int mCmdId;
    public boolean mSuccess;

    /**
     * Leaves the data null, both ids 0 and success false until the fields are set.
     */
    public ResponseResult() {

    }

    /**
     * mCmdType and mCmdId stay 0 with this constructor.
     */
    public ResponseResult(boolean success, byte[] responseData) {
        this.mSuccess = success;
        this.mResponseData = responseData;
    }

    public ResponseResult(int cmdType, boolean success, byte[] responseData) {
        this.mCmdType = cmdType;
        this.mSuccess = success;
        this.mResponseData = responseData;
    }

    public ResponseResult(int cmdType, int cmdId, boolean success, byte[] responseData) {
        this.mCmdType = cmdType;
        this.mCmdId = cmdId;
        this.mSuccess = success;
        this.mResponseData = responseData;
    }

    public static byte[] getResponseData(boolean success, Object... parameters) {
        ByteBufferWrapper result = new ByteBufferWrapper();
        result.put(success);

        // A null or empty varargs array is skipped, giving a payload that holds only the success
        // flag.
        if (parameters != null && parameters.length > 0) {
            for (Object param : parameters) {
                result.put(Utils.toByteArray(param));
            }
        }

        return result.toByteArray();
    }

    public void setCmdId(int id) {
        this.mCmdId = id;
    }

    /**
     * Replaces any earlier payload, and mSuccess is not changed because the flag goes only into
     * the bytes.
     */
    public void setResponseData(boolean success, Object... parameters) {
        this.mResponseData = ResponseResult.getResponseData(success, parameters);
    }
}
