/*
 * Base for results decoded from a raw command reply. from() splits the reply into a four-byte
 * return code and a JSON payload, parses the payload with Gson into the requested subclass, then
 * sets the code, the raw text and the command id on it. Subclasses override serializeToReport and
 * getCalibrationResultSet. isSuccess checks the return code.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;

import java.util.List;
import java.util.Locale;

public abstract class JVFPBaseResult {

    /**
     * Marked with Expose so that Gson, when configured to honour that annotation, neither reads
     * nor writes these fields; from() fills them after parsing.
     */
    @Expose(deserialize = false, serialize = false)
    public int commandId;
    @Expose(deserialize = false, serialize = false)
    public String desc;
    @Expose(deserialize = false, serialize = false)
    public int retCode;

    public static <T extends JVFPBaseResult> T from(
            Gson gson, int contextIdx, int commandId, byte[] responseResult, Class<T> tClass) {
        // The reply must hold at least four bytes; a shorter array makes this size negative and
        // the allocation throws.
        byte[] descRecord = new byte[responseResult.length - 4];

        // first four bytes hold the little-endian return code
        int b1 = responseResult[0] & 0xff;
        int b2 = (responseResult[1] & 0xff) << 8;
        int b3 = (responseResult[2] & 0xff) << 16;
        int b4 = (responseResult[3] & 0xff) << 24;
        // The top byte, shifted by 24, sets the sign: bytes FF FF FF FF give 255 + 65280 +
        // 16711680 - 16777216 = -1, and bytes 01 00 00 00 give 1.
        int ret = b1 + b2 + b3 + b4;

        System.arraycopy(responseResult, 4, descRecord, 0, responseResult.length - 4);
        // Decoded with the platform default charset.
        String responseData = new String(descRecord);
        if (responseData.isEmpty()) {
            // Gson returns null for an empty string, whereas "{}" yields an instance with default
            // fields that the return code can still be attached to.
            responseData = "{}";
        }
        T result = gson.fromJson(responseData, tClass);
        if (result != null) {
            result.retCode = ret;
            result.desc = responseData;
            result.commandId = commandId;
        }
        return result;
    }

    /**
     * Joins with ';' and adds no trailing separator: {"a","b","c"} gives "a;b;c". A null or empty
     * array gives "", and null elements appear as "null".
     */
    public static <T> String mergeString(T[] strings) {
        String str = "";
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                if (i != strings.length - 1) {
                    str += strings[i] + ";";
                } else {
                    str += strings[i];
                }
            }
        }
        return str;
    }

    public String serializeToReport() {
        return "command_id,return_value\n"
                + String.format(Locale.US, "%d,%d",
                commandId, retCode) + "\n";
    }

    @Override
    public String toString() {
        return "[CODE:" + retCode + "] " + getClass().getSimpleName() + "\n" + desc;
    }

    /**
     * The base returns null rather than an empty list for results that have no calibration values.
     */
    public List<CalibrationResultSet> getCalibrationResultSet() {
        return null;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * JVFPModuleInfoResult overrides this to test its own error code instead.
     */
    public boolean isSuccess() {
        return retCode == 0;
    }
}
