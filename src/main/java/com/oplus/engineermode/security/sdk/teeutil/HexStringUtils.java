/*
 * Converts between byte arrays and lowercase hexadecimal strings, two characters per byte. It also
 * produces the hex form of a string's SHA-256 digest.
 */
package com.oplus.engineermode.security.sdk.teeutil;

import com.oplus.engineermode.utils.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class HexStringUtils {
    /**
     * 字节数组转16进制字符串
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes, 0, bytes.length);
    }

    /**
     * Converts from start to the end of the array; start must be below bytes.length.
     */
    public static String bytesToHexString(byte[] bytes, int start) {
        return bytesToHexString(bytes, start, bytes.length);
    }

    /**
     * 字节数组转16进制字符串
     * @param bytes 字节数组
     * @param start 字节数组起始值
     * @param end 字节数组结束值
     * @return 16进制字符串
     */
    public static String bytesToHexString(byte[] bytes, int start, int end) {
        // An empty range is rejected, so an empty array also throws here.
        if (start < 0 || end > bytes.length || start >= end) {
            throw new IllegalArgumentException("错误的参数：" + "start = " + start + " end = " + end);
        }
        int len = (end - start) * 2;
        StringBuilder sb = new StringBuilder(len);
        Formatter formatter = new Formatter(sb);
        for (int i = start; i < end; i++) {
            // %02x prints a byte as unsigned, so -1 gives "ff" and 10 gives "0a"; the array {10,
            // -1} yields "0aff".
            formatter.format("%02x", bytes[i]);
        }

        return sb.toString();
    }

    /**
     * 16进制字符串转字节数组
     * @param str 16进制字符串
     * @return 字节数组
     */
    public static byte[] hexStringToByteArray(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        // Expects an even length, since an odd length makes charAt(i+1) throw. Example: "0aff"
        // gives 0<<4 + 10 = 10 and 15<<4 + 15 = 255, which is stored as (byte) -1.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Despite its name, returns the 64-character lowercase hex of the SHA-256 digest of s, encoded
     * with the platform default charset. It returns an empty string if SHA-256 is unavailable.
     */
    public static String StringToHex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(s.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                hexString.append(String.format("%02x", b));
            }
            return String.valueOf(hexString);
        } catch (NoSuchAlgorithmException e) {
            Log.e("", "StringToHex error  == "+e);
            return "";
        }
    }
}
