package com.oplus.engineermode.security.teeutil.cryptoeng;

import com.oplus.engineermode.utils.Log;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs one cryptoeng method in the secure world over the cryptoeng command channel (RpmbChannel).
 * The request is the method id, a one-byte oversea flag, then one entry per parameter: its type id
 * (the map key, or the position in an array), the length of its value and the value (int four
 * bytes, String UTF-8, Boolean one byte, byte[] as is, null empty). The reply is the return code,
 * then entries in the same layout. Every int is four bytes little endian, as the channel's other
 * commands are.
 */
public final class CryptoengManager {
    private static final String TAG = "CryptoengManager";

    private CryptoengManager() {
    }

    /**
     * Returns null when the channel gives no reply (no cryptoeng service) or a reply shorter than
     * the return code. Throws IllegalArgumentException for a parameter that is not null, a map or
     * an array, or for a value of another type.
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

    private static byte[] buildRequest(int cmdId, Object parameter, boolean isOversea) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(Util.intToByteArray(cmdId, true));
        out.writeBytes(Util.booleanToByteArray(isOversea));
        if (parameter instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) parameter).entrySet()) {
                writeEntry(out, (Integer) entry.getKey(), entry.getValue());
            }
        } else if (parameter instanceof Object[]) {
            Object[] values = (Object[]) parameter;
            for (int i = 0; i < values.length; i++) {
                writeEntry(out, i, values[i]);
            }
        } else if (parameter != null) {
            throw new IllegalArgumentException("unsupported parameter: " + parameter.getClass());
        }
        return out.toByteArray();
    }

    private static void writeEntry(ByteArrayOutputStream out, int type, Object value) {
        byte[] bytes = toBytes(value);
        out.writeBytes(Util.intToByteArray(type, true));
        out.writeBytes(Util.intToByteArray(bytes.length, true));
        out.writeBytes(bytes);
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
