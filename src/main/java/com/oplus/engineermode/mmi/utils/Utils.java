package com.oplus.engineermode.mmi.utils;

import com.oplus.engineermode.utils.ByteBufferWrapper;

import java.security.InvalidParameterException;

public class Utils {
    /**
     * Create a response byte array from a result flag and optional data
     *
     * @param result the result of the request
     * @param data the data that should be given back
     * @return the byte array
     */
    public static byte[] getResponseData(boolean result, Object... data) {
        // The result flag is always written first, then each data element in argument order.
        ByteBufferWrapper buffer = new ByteBufferWrapper();

        buffer.put(result);

        // Append each data object after the result flag
        if ((data != null) && (data.length > 0)) {
            for (Object obj : data) {
                // An element of an unsupported type throws InvalidParameterException, which leaves
                // this method with no response built.
                buffer.put(toByteArray(obj));
            }
        }
        return buffer.toByteArray();
    }

    /**
     * Convert integer to byte array
     *
     * @param integer the integer to be converted
     * @param length the length of the result byte array
     * @return the byte array
     */
    public static byte[] toByteArray(int integer, int length) {
        // Bytes are written lowest first. Extra bytes beyond the fourth stay zero, and a shorter
        // length drops the high bytes. For example, 0x01020304 with length 2 gives {0x04, 0x03}.
        byte[] b = new byte[length];

        // lowest byte first, at most 4 bytes are filled
        for (int i = 0; i < 4 && i < length; ++i) {
            b[i] = (byte) ((integer >> (i * 8)) & 0xFF);
        }

        return b;
    }

    /**
     * Convert Object to byte array
     *
     * @param object The object to be converted
     * @param  <E> The Object-like data to be converted
     * @return the byte array
     */
    public static <E> byte[] toByteArray(E object) {
        ByteBufferWrapper buffer = new ByteBufferWrapper();

        // A null object yields null rather than an empty array.
        if (object == null) {
            // return null if null
            return null;
        }

        // Convert the data according to its final class
        if (object instanceof String) {
            buffer.put((String) object);
        } else if (object instanceof String[]) {
            buffer.put((String[]) object);
        } else if (object instanceof Integer) {
            buffer.put(((Integer) object).intValue());
        } else if (object instanceof Boolean) {
            buffer.put(((Boolean) object).booleanValue());
        } else if (object instanceof int[]) {
            buffer.put((int[]) object);
        } else if (object instanceof Long) {
            buffer.put(((Long) object).longValue());
        } else if (object instanceof long[]) {
            buffer.put((long[]) object);
        } else if (object instanceof Byte) {
            buffer.put(((Byte) object).byteValue());
        } else if (object instanceof byte[]) {
            buffer.put((byte[]) object);
        } else {
            throw new InvalidParameterException();
        }

        return buffer.toByteArray();
    }
}
