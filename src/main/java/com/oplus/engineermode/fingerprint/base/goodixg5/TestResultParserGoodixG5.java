/*
 * Decodes a flat token stream from a fingerprint test response into a map keyed by token. The loop
 * reads a 4-byte token with TestResultParser.decodeInt32 and uses the token to choose one of three
 * payload shapes: a single int32, a length-prefixed byte array, or a length-prefixed string. Each
 * decoded payload is stored under its token, and the offset moves past it. Tokens not listed move
 * the offset past the token alone. A declared length that runs past the buffer stops parsing and
 * returns the entries gathered so far.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

import com.oplus.engineermode.fingerprint.base.TestResultParser;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.HashMap;

public class TestResultParserGoodixG5 {
    private static final String TAG = "TestResultParserGoodixG5";

    /**
     * A null or empty response returns an empty map. Map values are Integer, byte[] or String
     * depending on the token. A token that repeats overwrites its earlier entry.
     */
    public static HashMap<Integer, Object> parse(byte[] response) {
        HashMap<Integer, Object> parsedData = new HashMap<>();
        int offset = 0;
        int totalLength = response != null ? response.length : 0;

        while (offset < totalLength) {
            Log.d(TAG, "offset = " + offset);
            int key = TestResultParser.decodeInt32(response, offset);
            offset += 4;
            Log.d(TAG, "token = " + key);
            // unknown tokens only skip the token itself
            int valueLength = offset;
            // Shared by the array and string cases, and holds the length prefix read just after
            // the token.
            int arrLength;

            switch (key) {
                // int32 value
                case 6000:
                case 6001:
                case 6002:
                case 6003:
                case 6005:
                case 6007:
                case 6008:
                case 6009:
                case 6010:
                case 6011:
                case 6012:
                case 6013:
                case 6014:
                case 6015:
                case 6016:
                case 6052:
                case 6053:
                case 6054:
                case 6055:
                case 6056:
                case 6061:
                    // The value occupies the 4 bytes after the token. For example, a token at
                    // offset 0 has its value at bytes 4 to 7, and the next token is read at 8.
                    valueLength = offset + 4;
                    int value = TestResultParser.decodeInt32(response, offset);
                    parsedData.put(key, value);
                    Log.d(TAG, "value = " + value);
                    break;
                // length-prefixed byte array
                case 6004:
                case 6006:
                case 6017:
                case 6018:
                case 6019:
                case 6020:
                case 6021:
                case 6022:
                case 6023:
                case 6024:
                case 6025:
                case 6026:
                case 6027:
                case 6028:
                case 6029:
                case 6030:
                case 6031:
                case 6032:
                case 6033:
                case 6034:
                case 6035:
                case 6036:
                case 6037:
                case 6038:
                case 6039:
                case 6040:
                case 6041:
                case 6042:
                case 6043:
                case 6044:
                case 6045:
                case 6046:
                case 6047:
                case 6048:
                case 6049:
                case 6050:
                case 6051:
                case 6062:
                case 6063:
                case 6064:
                case 6065:
                case 6066:
                case 6067:
                case 6068:
                case 6069:
                case 6070:
                case 6071:
                case 6072:
                case 6073:
                case 6074:
                case 6075:
                case 6076:
                case 6077:
                case 6078:
                case 6079:
                case 6080:
                case 6081:
                case 6082:
                case 6083:
                case 6084:
                case 6085:
                case 6086:
                case 6087:
                case 6098:
                case 6099:
                case 6100:
                case 6101:
                case 6113:
                case 6116:
                case 6117:
                case 6118:
                case 6119:
                case 6120:
                case 6121:
                case 6122:
                case 6124:
                case 6125:
                case 6200:
                case 6201:
                    arrLength = TestResultParser.decodeInt32(response, offset);
                    valueLength = offset + 4;
                    Log.d(TAG, "parse array size = " + arrLength);
                    // A zero or negative length stores nothing. Parsing resumes right after the
                    // length field, so a negative count cannot move the offset backwards.
                    if (arrLength <= 0) {
                        break;
                    }
                    // Comparing against the remaining byte count by subtraction avoids the int
                    // overflow that adding arrLength to valueLength could cause. For example, with
                    // 20 bytes in total, a payload starting at 8 and a length of 16, 16 > 12, so
                    // parsing stops.
                    if (arrLength > totalLength - valueLength) {
                        Log.d(TAG, "array size exceeds response length");
                        return parsedData;
                    }
                    // copyOfRange gives the map its own array, separate from the response buffer.
                    parsedData.put(key, Arrays.copyOfRange(response, valueLength, arrLength + valueLength));
                    valueLength += arrLength;
                    break;
                // length-prefixed string
                case 6091:
                case 6092:
                case 6093:
                case 6094:
                case 6095:
                case 6096:
                case 6097:
                case 6102:
                case 6103:
                    arrLength = TestResultParser.decodeInt32(response, offset);
                    valueLength = offset + 4;
                    Log.d(TAG, "parse array size = " + arrLength);
                    // Unlike the byte-array case, a negative string length aborts the whole parse
                    // rather than being skipped. A zero length stores an empty string.
                    if (arrLength < 0 || arrLength > totalLength - valueLength) {
                        Log.d(TAG, "string size exceeds response length");
                        return parsedData;
                    }
                    // Uses the platform default charset. The stored string keeps any padding, and
                    // only the log output is trimmed.
                    String output = new String(response, valueLength, arrLength);
                    Log.d(TAG, "parse string = " + output.trim());
                    parsedData.put(key, output);
                    valueLength += arrLength;
                    break;
                default:
                    break;
            }
            // For unknown tokens valueLength still equals offset, so only the 4-byte token is
            // skipped and the next 4 bytes are read as a token.
            offset = valueLength;
        }
        return parsedData;
    }
}
