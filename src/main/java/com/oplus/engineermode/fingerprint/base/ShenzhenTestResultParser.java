package com.oplus.engineermode.fingerprint.base;

import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Parses the result buffer of the vendor factory test commands: a run of records, each a 4-byte
 * token and its value. Token 100 is the command's error code. Most values are one int32; the
 * tokens below carry a float, a double, or an int32 length followed by that many bytes.
 */
public class ShenzhenTestResultParser extends TestResultParser {
    private static final String TAG = "ShenzhenTestResultParser";

    private static final int[] FLOAT_TOKENS = {1403, 1404, 1405, 1407, 1408, 1409, 1410, 1412,
            1413, 1414, 1415, 1423, 1429, 1430, 1431, 5349, 5386, 5387, 5388, 5389, 5390, 5391};
    private static final int[] DOUBLE_TOKENS = {5333};
    private static final int[] ARRAY_TOKENS = {206, 1428, 5329};

    /**
     * A null buffer gives an empty map. A record cut short ends parsing with the entries read so
     * far; a later duplicate token replaces the earlier value.
     */
    public static HashMap<Integer, Object> parse(byte[] result) {
        HashMap<Integer, Object> parsedData = new HashMap<>();
        int length = result != null ? result.length : 0;
        int offset = 0;
        while (offset + 4 <= length) {
            int token = decodeInt32(result, offset);
            offset += 4;
            Object value;
            int size;
            if (contains(ARRAY_TOKENS, token)) {
                int arrLength = decodeInt32(result, offset);
                if (offset + 4 > length || arrLength < 0 || arrLength > length - offset - 4) {
                    Log.d(TAG, "array size exceeds response length, token = " + token);
                    break;
                }
                value = Arrays.copyOfRange(result, offset + 4, offset + 4 + arrLength);
                size = 4 + arrLength;
            } else if (contains(DOUBLE_TOKENS, token)) {
                size = 8;
                value = decodeDouble(result, offset);
            } else if (contains(FLOAT_TOKENS, token)) {
                size = 4;
                value = decodeFloat(result, offset, 0);
            } else {
                size = 4;
                value = decodeInt32(result, offset);
            }
            if (offset + size > length) {
                Log.d(TAG, "value exceeds response length, token = " + token);
                break;
            }
            Log.d(TAG, "token = " + token + ", value = " + value);
            parsedData.put(token, value);
            offset += size;
        }
        return parsedData;
    }

    private static boolean contains(int[] tokens, int token) {
        for (int t : tokens) {
            if (t == token) {
                return true;
            }
        }
        return false;
    }
}
