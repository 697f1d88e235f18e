package com.oplus.engineermode.security.teeutil.cryptoeng;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers that move ints and booleans to and from byte arrays. Ints always use four bytes,
 * big endian unless a little-endian flag is set.
 */
public final class Util {
    private static final String TAG = "Util";

    private Util() {

    }

    /**
     * convert int , for little endian
     *
     * @param value Int type value
     * @return int
     */
    public static int convertInt(int value) {
        // Swaps the byte order of the int: it is written little endian and read back big endian,
        // so 0x12345678 becomes 0x78563412. Calling it twice gives back the original value.
        return byteArrayToInt(intToByteArray(value, true));
    }

    /**
     * convert int to byte[]
     * default big endian
     *
     * @param value Int type value
     * @return byte[]
     */
    public static byte[] intToByteArray(int value) {
        return intToByteArray(value, false);
    }


    /**
     * convert int,start index of value[]
     *
     * @param value value[]
     * @param start start index
     * @return int type
     */
    public static int byteArrayToInt(byte[] value, int start) {
        return byteArrayToInt(value, start, false);
    }

    /**
     * int to byte[]
     *
     * @param value int type
     * @param isLittle is little endian?
     * @return byte[]
     */
    public static byte[] intToByteArray(int value, boolean isLittle) {
        // Stays null only if writing fails. Otherwise it holds exactly four bytes: 1 gives
        // {0,0,0,1}, or {1,0,0,0} when isLittle is set.
        byte[] dataArray = null;
        try (ByteArrayOutputStream intToBOS = new ByteArrayOutputStream()) {
            try (DataOutputStream intToDOS = new DataOutputStream(intToBOS)) {
                intToDOS.writeInt(value);
                // The bytes are taken before reversing, since the reversal works in place on this
                // copy.
                dataArray = intToBOS.toByteArray();
                if (isLittle) {
                    convertByteArray(dataArray);
                }
            }
        } catch (IOException e) {
            // ignored, the last converted array (or null) is returned
        }
        return dataArray;
    }

    /**
     * byte[] to int, big endian
     *
     * @param value byte[]
     * @return int
     */
    public static int byteArrayToInt(byte[] value) {
        return byteArrayToInt(value, 0, false);
    }

    /**
     * byte[] to int, little endian
     *
     * @param value byte[]
     * @return int
     */
    public static int byteArrayToIntLE(byte[] value) {
        return byteArrayToInt(value, 0, true);
    }


    /**
     * byte[] to int
     *
     * @param value byte[]
     * @param start begin index
     * @param isByteLittle is value byte[] little endian
     * @return int
     */
    public static int byteArrayToInt(byte[] value, int start, boolean isByteLittle) {
        // Returned only if reading fails after the range check has passed.
        int returnValue = 0xffffffff;
        int byteLength = 4;
        // Needs a non-null array with at least four bytes from start. Bytes after start + 4 are
        // ignored.
        if (start < 0 || value.length < start + byteLength) {
            // illegal byte[]
            throw new IllegalArgumentException("illegal argument："
                    + "start = " + start + " the length of byteArray = " + value.length);
        }
        // The four bytes are copied out so the reversal below never changes the caller's array.
        byte[] dataArray = new byte[byteLength];
        System.arraycopy(value, start, dataArray, 0, byteLength);
        if (isByteLittle) {
            // Example: {0x01,0x02,0x00,0x00} read little endian gives 0x00000201, which is 513.
            convertByteArray(dataArray);
        }
        try (ByteArrayInputStream dtIntBIS = new ByteArrayInputStream(dataArray)) {
            try (DataInputStream dataIntDIN = new DataInputStream(dtIntBIS)) {
                returnValue = dataIntDIN.readInt();
            }
        } catch (IOException e) {
            // ignored, the last read value (or -1) is returned
        }
        return returnValue;
    }

    /**
     * Reverse the byte order of src in place.
     *
     * @param src byte array to reverse
     */
    public static void convertByteArray(byte[] src) {
        // Goes through a temporary array. An empty array is left as it is, and an odd length keeps
        // its middle byte in place.
        byte[] tmpOne = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            tmpOne[src.length - 1 - i] = src[i];
        }
        System.arraycopy(tmpOne, 0, src, 0, src.length);
    }

    /**
     * booleanToByteArray
     * default big endian
     *
     * @param value Boolean type value
     * @return byte[]
     */
    public static byte[] booleanToByteArray(boolean value) {
        // Holds one byte, 1 for true and 0 for false, or stays null when writing fails.
        byte[] dataArray = null;
        ByteArrayOutputStream booleanToBOS = null;
        DataOutputStream booleanToDOS = null;
        try {
            booleanToBOS = new ByteArrayOutputStream();
            booleanToDOS = new DataOutputStream(booleanToBOS);
            booleanToDOS.writeBoolean(value);
            dataArray = booleanToBOS.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "booleanToByteArray e = " + e);
        } finally {
            // Each stream is closed on its own, so a failing close of one still lets the other
            // close.
            if (booleanToDOS != null) {
                try {
                    booleanToDOS.close();
                } catch (Exception e) {
                    Log.e(TAG, "booleanToByteArray dataOut close e = " + e);
                }
            }
            if (booleanToBOS != null) {
                try {
                    booleanToBOS.close();
                } catch (Exception e) {
                    Log.e(TAG, "booleanToByteArray byteOut close e = " + e);
                }
            }
        }
        return dataArray;
    }

    /**
     * To utf-8 byte[], null gives an empty array.
     *
     * @param value String
     * @return byte[]
     */
    public static byte[] getUTF8Bytes(String value) {
        // Callers get an empty array instead of null, so the result can be passed on without a
        // null check.
        if (value == null) {
            return new byte[0];
        } else {
            return value.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Null and zero length count as the same.
     */
    public static boolean isArrayEmpty(byte[] obj) {
        return obj == null || obj.length == 0;
    }
}
