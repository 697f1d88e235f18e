/*
 * Wraps CryptoengManager calls and copies each manager result into a local Result. The
 * four-argument static method does the call; the shorter overloads fill in a null parameter, a
 * null expected response type and isOversea false. Any exception, or a null manager result,
 * becomes a null return. An instance can instead collect a command id, an expected response type
 * and positional parameters, then invoke with those values.
 */
package com.oplus.engineermode.security.sdk.item;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.teeutil.cryptoeng.CryptoengManager;

import java.util.HashMap;
import java.util.Map;

public class CryptoengHelper {
    private static final String TAG = "CryptoengUtil";
    /**
     * Stays -1 unless setCmdId is called before the instance cryptoengInvokeMethod.
     */
    private int cmdId = -1;
    /**
     * Created on the first putParam; if no parameter was put, the instance call passes null as the
     * parameter.
     */
    private HashMap<Integer, Object> map = null;
    private Integer expectRspType = null;
    /**
     * No setter exists, so instance calls always pass false.
     */
    private boolean isOversea = false;

    /**
     * Exceptions from the manager or from parsing are logged and turned into null, so callers
     * cannot tell a thrown error from a null manager result.
     */
    public static Result cryptoengInvokeMethod(int cmdId, Object parameter, Integer expectRspType, boolean isOversea) {
        try {
            CryptoengManager.Result result = CryptoengManager.cryptoengInvokeMethod(cmdId, parameter, expectRspType, isOversea);
            if (result == null) {
                return null;
            }
            return Result.parse(result);
        } catch (Exception e) {
            Log.e(TAG, "cryptoengInvokeMethod: ", e);
            return null;
        }
    }

    public static Result cryptoengInvokeMethod(int cmdId, Object parameter, boolean isOversea) {
        return cryptoengInvokeMethod(cmdId, parameter, null, isOversea);
    }

    public static Result cryptoengInvokeMethod(int cmdId, Object parameter) {
        return cryptoengInvokeMethod(cmdId, parameter, null, false);
    }

    public static Result cryptoengInvokeMethod(int cmdId) {
        return cryptoengInvokeMethod(cmdId, null, null, false);
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public void setExpectRspType(Integer expectRspType) {
        this.expectRspType = expectRspType;
    }

    /**
     * Parameters are keyed by position; putting the same position twice keeps only the later
     * object.
     */
    public void putParam(int pos, Object obj) {
        if (this.map == null) {
            this.map = new HashMap<>();
        }
        this.map.put(Integer.valueOf(pos), obj);
    }

    public Result cryptoengInvokeMethod() {
        return cryptoengInvokeMethod(this.cmdId, this.map, this.expectRspType, this.isOversea);
    }

    public static class Result {
        private int code = -1;
        private boolean success = false;
        private byte[] extraBytes = null;
        private Map<Integer, byte[]> multiExtraBytes = null;

        /**
         * Copies code, success flag, single extra bytes and keyed extra bytes from the manager
         * result. Any exception while reading them yields null, which cryptoengInvokeMethod passes
         * on.
         */
        static Result parse(CryptoengManager.Result result) {
            try {
                Result ret = new Result();
                ret.code = result.getCode();
                ret.success = result.isSuccess();
                ret.extraBytes = result.getExtraBytes();
                ret.multiExtraBytes = result.getMultiExtraBytes();
                return ret;
            } catch (Exception e) {
                Log.e(CryptoengHelper.TAG, "parse: error when parse object", e);
                return null;
            }
        }

        public int getCode() {
            return this.code;
        }

        public boolean isSuccess() {
            return this.success;
        }

        public byte[] getExtraBytes() {
            return this.extraBytes;
        }

        public Map<Integer, byte[]> getMultiExtraBytes() {
            return this.multiExtraBytes;
        }
    }
}
