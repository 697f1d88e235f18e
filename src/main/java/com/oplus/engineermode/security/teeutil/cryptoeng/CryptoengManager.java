package com.oplus.engineermode.security.teeutil.cryptoeng;

import com.oplus.engineermode.utils.Log;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs one cryptoeng method in the secure world over the cryptoeng command channel (RpmbChannel).
 * The request is the method id, a one-byte oversea flag, then one entry per parameter: its type id,
 * the length of its value and the value (int four bytes, String UTF-8, Boolean one byte, byte[]
 * as is, null empty). The reply is the return code, then entries in the same layout. Every int is
 * four bytes little endian, as the channel's other commands are.
 */
public final class CryptoengManager {
    private static final String TAG = "CryptoengManager";

    private CryptoengManager() {
    }

    /**
     * Returns null when the channel gives no reply (no cryptoeng service) or a reply shorter than
     * the return code. Throws IllegalArgumentException for a parameter that is neither null nor a
     * map, or a value of another type.
     */
    public static Result cryptoengInvokeMethod(int cmdId, Object parameter, Integer expectRspType,
            boolean isOversea) {
        byte[] reply = RpmbChannel.processCmdV2(buildRequest(cmdId, parameter, isOversea));
        if (reply == null || reply.length < 4) {
            Log.e(TAG, "cryptoengInvokeMethod: no reply for method " + cmdId);
            return null;
        }
        Result result = new Result(Util.byteArrayToIntLE(reply));
        int pos = 4;
        while (pos + 8 <= reply.length) {
            int type = Util.byteArrayToInt(reply, pos, true);
            int len = Util.byteArrayToInt(reply, pos + 4, true);
            pos += 8;
            if (len < 0 || pos + len > reply.length) {
                Log.e(TAG, "cryptoengInvokeMethod: bad entry " + type + " in reply");
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(reply, pos, value, 0, len);
            pos += len;
            result.multiExtraBytes.put(type, value);
        }
        // The expected entry, or the first one when none is named.
        if (expectRspType != null) {
            result.extraBytes = result.multiExtraBytes.get(expectRspType);
        } else if (!result.multiExtraBytes.isEmpty()) {
            result.extraBytes = result.multiExtraBytes.values().iterator().next();
        }
        return result;
    }

    static byte[] buildRequest(int cmdId, Object parameter, boolean isOversea) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(Util.intToByteArray(cmdId, true));
        out.writeBytes(Util.booleanToByteArray(isOversea));
        if (parameter != null && !(parameter instanceof Map)) {
            throw new IllegalArgumentException("parameter is not a map: " + parameter.getClass());
        }
        if (parameter != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) parameter).entrySet()) {
                byte[] value = toBytes(entry.getValue());
                out.writeBytes(Util.intToByteArray((Integer) entry.getKey(), true));
                out.writeBytes(Util.intToByteArray(value.length, true));
                out.writeBytes(value);
            }
        }
        return out.toByteArray();
    }

    private static byte[] toBytes(Object value) {
        if (value == null) {
            return new byte[0];
        } else if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof String) {
            return Util.getUTF8Bytes((String) value);
        } else if (value instanceof Integer) {
            return Util.intToByteArray((Integer) value, true);
        } else if (value instanceof Boolean) {
            return Util.booleanToByteArray((Boolean) value);
        }
        throw new IllegalArgumentException("unsupported value type: " + value.getClass());
    }

    /**
     * The method's return code (0 is success) and the entries of its reply by type id.
     */
    public static final class Result {
        private final int code;
        private byte[] extraBytes;
        private final Map<Integer, byte[]> multiExtraBytes = new LinkedHashMap<>();

        private Result(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        public byte[] getExtraBytes() {
            return extraBytes;
        }

        public Map<Integer, byte[]> getMultiExtraBytes() {
            return multiExtraBytes;
        }
    }
}
