/*
 * Serializes a boolean result followed by any number of values into one byte array through
 * ByteBufferWrapper, and packs an int into a fixed-length little-endian byte array.
 */
package com.oplus.engineermode.utils;

import java.security.InvalidParameterException;

public class Utils {

    /**
     * build response data
     *
     * @param result result value
     * @param objs   other data to append
     * @return result data
     */
    public static byte[] getResponseData(boolean result, Object... objs) {
        final ByteBufferWrapper byteWrapper = new ByteBufferWrapper();
        byteWrapper.put(result);
        // Each extra value is converted by toByteArray in turn and appended after the result, so
        // argument order becomes byte order.
        if (objs != null && objs.length > 0) {
            for (Object obj : objs) {
                byteWrapper.put(Utils.toByteArray(obj));
            }
        }
        return byteWrapper.toByteArray();
    }

    public static <E> byte[] toByteArray(E object) {
        final ByteBufferWrapper byteWrapper = new ByteBufferWrapper();
        // A null object returns null rather than an empty array.
        if (object == null) {
            return null;
        }
        if (object instanceof String) {
            byteWrapper.put((String) object);
        } else if (object instanceof String[]) {
            byteWrapper.put((String[]) object);
        } else if (object instanceof Integer) {
            byteWrapper.put((int) object);
        } else if (object instanceof Boolean) {
            byteWrapper.put((boolean) object);
        } else if (object instanceof int[]) {
            byteWrapper.put((int[]) object);
        } else if (object instanceof Long) {
            byteWrapper.put((long) object);
        } else if (object instanceof long[]) {
            byteWrapper.put((long[]) object);
        } else if (object instanceof Byte) {
            byteWrapper.put((byte) object);
        } else if (object instanceof byte[]) {
            byteWrapper.put((byte[]) object);
        } else {
            // Types not listed here, such as Float or Integer[], throw InvalidParameterException.
            throw (new InvalidParameterException());
        }
        return byteWrapper.toByteArray();
    }

    /**
     * int to byte  []
     *
     * @param res    res
     * @param length length
     * @return byte[]
     */
    public static byte[] toByteArray(int res, int length) {
        int lenght = length;
        byte[] rtnData;
        rtnData = new byte[lenght];
        // Writes the low byte first and at most four bytes, and any further positions stay zero.
        // For example, res 0x12345678 with length 2 gives {0x78, 0x56}, and with length 6 gives
        // {0x78, 0x56, 0x34, 0x12, 0, 0}.
        for (int i = 0; i < 4 && i < lenght; i++) {
            rtnData[i] = (byte) ((res >> i * 8) & 0xff);
        }
        return rtnData;
    }

}
