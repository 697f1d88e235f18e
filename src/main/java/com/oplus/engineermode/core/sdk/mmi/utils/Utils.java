/*
 * Builds response payloads from a leading success byte followed by each argument serialized
 * through ByteBufferWrapper, and also packs an int into a little-endian array.
 */
package com.oplus.engineermode.core.sdk.mmi.utils;

import java.security.InvalidParameterException;

public class Utils {

    /**
     * get response bytes stream.
     *
     * @param success if test success
     * @param args    table data values
     * @return response bytes stream
     */
    public static byte[] getResponseData(boolean success, Object... args) {
        // The success flag goes first, so the result is never null and starts with 1 or 0.
        ByteBufferWrapper byteBufferWrapper = new ByteBufferWrapper();
        byteBufferWrapper.put(success);
        if (args != null && args.length > 0) {
            for (Object tableData : args) {
                // Arguments are concatenated with no separator. A null or empty argument yields
                // null here and put skips it, while an unsupported type throws.
                byte[] data = toByteArray(tableData);
                byteBufferWrapper.put(data);
            }
        }
        return byteBufferWrapper.toByteArray();
    }

    /**
     * Writes the low byte first, so data 0x0102 with buffSize 6 gives {0x02, 0x01, 0, 0, 0, 0}. A
     * buffSize below 4 drops the high bytes.
     */
    public static byte[] toByteArray(int data, int buffSize) {
        byte[] bytes = new byte[buffSize];
        for (int i = 0; i < 4 && i < buffSize; i++) {
            bytes[i] = (byte) ((data >> (i * 8)) & 0xFF);
        }
        return bytes;
    }

    /**
     * Boxed Integer, Long and Byte are unboxed to 4, 8 and 1 bytes, and strings keep their length
     * prefix. Any other type, such as Short or Float, throws InvalidParameterException.
     */
    public static <E> byte[] toByteArray(E data) {
        ByteBufferWrapper byteBufferWrapper = new ByteBufferWrapper();
        if (data == null) {
            return null;
        } else if (data instanceof String) {
            byteBufferWrapper.put((String) data);
        } else if (data instanceof String[]) {
            byteBufferWrapper.put((String[]) data);
        } else if (data instanceof Integer) {
            byteBufferWrapper.put((Integer) data);
        } else if (data instanceof Boolean) {
            byteBufferWrapper.put((boolean) data);
        } else if (data instanceof int[]) {
            byteBufferWrapper.put((int[]) data);
        } else if (data instanceof Long) {
            byteBufferWrapper.put((Long) data);
        } else if (data instanceof long[]) {
            byteBufferWrapper.put((long[]) data);
        } else if (data instanceof Byte) {
            byteBufferWrapper.put((Byte) data);
        } else if (data instanceof byte[]) {
            byteBufferWrapper.put((byte[]) data);
        } else {
            throw new InvalidParameterException();
        }
        return byteBufferWrapper.toByteArray();
    }
}
