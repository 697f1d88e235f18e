/*
 * Decodes raw sensor test output by reading the byte array as consecutive 4-byte floats through
 * the shared ShenzhenTestResultParser.decodeFloat. parse pairs those floats into 8-byte
 * token/value records keyed by token. parseFloat returns every float in order. Both return an
 * empty collection for null input.
 */
package com.oplus.engineermode.fingerprint.base.shendun;

import com.oplus.engineermode.fingerprint.base.ShenzhenTestResultParser;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShenDunTestResultParser {
    private static final String TAG = "ShenDunTestResultParser";

    public static final int TEST_TOKEN_VALUE_0 = 100;
    public static final int TEST_TOKEN_VALUE_1 = 101;
    public static final int TEST_TOKEN_VALUE_2 = 102;
    public static final int TEST_TOKEN_VALUE_3 = 103;
    public static final int TEST_TOKEN_VALUE_4 = 104;

    // Reads a little-endian 32-bit float at the given offset; yields 0 when out of bounds.
    private static float decodeFloat(byte[] array, int offset, int index) {
        int val = 0;
        try {
            val = (array[offset] & 0xff)
                    | ((array[offset+1] & 0xff) << 8) | ((array[offset+2] & 0xff) << 16)
                    | ((array[offset+3] & 0xff) << 24);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException offset = " + (offset + 3) + " array length =" + array.length);
        }
        return Float.intBitsToFloat(val);
    }

    public static HashMap<Integer, Object> parse(byte[] result){
        HashMap<Integer, Object> testHashMap = new HashMap<>();
        // A null array counts as length 0, so the loop never runs and an empty map comes back.
        int length = result != null ? result.length : 0;
        Log.d(TAG, "result length:" + length);
        for (int i = 0; i < length; i += 8) {
            Log.d(TAG, "offset = "+ i);
            // Each 8-byte record holds the token float at i and its value float at i+4; the cast
            // truncates toward zero, so a decoded 100.7 becomes key 100.
            int token = (int) ShenzhenTestResultParser.decodeFloat(result, i, 0);
            Log.d(TAG, "token = " + token);
            float value = ShenzhenTestResultParser.decodeFloat(result, i + 4, 0);
            Log.d(TAG, "value = " + value);
            // A repeated token replaces the earlier entry, so only the last record for each token
            // survives.
            testHashMap.put(token, value);
        }
        return testHashMap;
    }

    public static List<Float> parseFloat(byte[] result){
        List<Float> result_float = new ArrayList<>();
        int length = result != null ? result.length : 0;
        Log.d(TAG, "result length:" + length);
        // Every 4-byte slot is read in order; a 12-byte array yields three floats.
        for (int i = 0; i < length; i += 4) {
            Log.d(TAG, "offset = "+ i);
            float value = ShenzhenTestResultParser.decodeFloat(result, i, 0);
            Log.d(TAG, "value = " + value);
            result_float.add(value);
        }
        return result_float;
    }
}
