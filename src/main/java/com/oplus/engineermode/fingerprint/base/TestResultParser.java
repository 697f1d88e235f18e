package com.oplus.engineermode.fingerprint.base;

import com.oplus.engineermode.utils.Log;

/**
 * Reads little-endian values out of a sensor's raw test-result buffer.
 */
public class TestResultParser {
    private static final String TAG = "TestResultParser";

    /**
     * The 32-bit little-endian int at offset; 0 when the buffer is null or too short.
     */
    public static int decodeInt32(byte[] array, int offset) {
        if (array == null || offset < 0 || offset + 4 > array.length) {
            Log.e(TAG, "decodeInt32 out of bounds, offset = " + offset);
            return 0;
        }
        return (array[offset] & 0xff) | ((array[offset + 1] & 0xff) << 8)
                | ((array[offset + 2] & 0xff) << 16) | ((array[offset + 3] & 0xff) << 24);
    }

    /**
     * The 32-bit little-endian float at offset; 0 when the buffer is null or too short. index is
     * not used (callers pass 0).
     */
    public static float decodeFloat(byte[] array, int offset, int index) {
        return Float.intBitsToFloat(decodeInt32(array, offset));
    }

    /**
     * The 64-bit little-endian double at offset; 0 when the buffer is null or too short.
     */
    public static double decodeDouble(byte[] array, int offset) {
        long low = decodeInt32(array, offset) & 0xffffffffL;
        long high = decodeInt32(array, offset + 4) & 0xffffffffL;
        return Double.longBitsToDouble((high << 32) | low);
    }

    /**
     * The text in bytes start to end (end excluded), cut at the first zero byte; null when the
     * range lies outside the buffer.
     */
    public static String decodeString(byte[] array, int start, int end) {
        if (array == null || start < 0 || end > array.length || start > end) {
            Log.e(TAG, "decodeString out of bounds, start = " + start + ", end = " + end);
            return null;
        }
        int stop = start;
        while (stop < end && array[stop] != 0) {
            stop++;
        }
        return new String(array, start, stop - start);
    }
}
