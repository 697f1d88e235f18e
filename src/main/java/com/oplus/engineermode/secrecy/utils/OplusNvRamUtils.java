/*
 * Reads strings and the IMEI from device NV storage. nvramRead reaches a vendor NV hardware
 * interface through reflection, so a missing class only fails at runtime, inside the catch. It
 * loads the interface class, calls its static getService, invokes nvram_read(id, length), and
 * decodes a zero-terminated slice of the returned byte list as UTF-8. oplusReadNv maps item ids to
 * fixed offsets in that record, while getIMEIFormNv decodes BCD digits from engineer data supplied
 * by EngineerHidlHelper. All failures are logged and returned as an empty string.
 */
package com.oplus.engineermode.secrecy.utils;

import android.util.Slog;

import com.oplus.engineermode.impl.EngineerHidlHelper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OplusNvRamUtils {
    /**
     * OEM_COUNTRY_CODE and IMEI1 are the item ids oplusReadNv accepts; NVRAM_TYPE is the record id
     * passed to nvram_read.
     */
    public static final int NVRAM_TYPE = 0;
    public static final int OEM_COUNTRY_CODE = 1;
    public static final int IMEI1 = 6;
    private static final String TAG = "OplusNvRamUtils";
    private static final String NVRAM_SERVICE_CLASS_NAME =
            "vendor.oplus.hardware.nvram.V1_0.INvram";
    private static final String NVRAM_READ_METHOD_NAME = "nvram_read";
    private static final String GET_SERVICE_METHOD_NAME = "getService";
    private static final int NVRAM_ALL_SIZE = 4096;
    /**
     * Used as the maximum number of bytes read at each offset, not as an offset itself.
     */
    private static final int NVRAM_OFFSET_124 = 124;

    /**
     * Bytes 64 to 71 of the engineer data hold the IMEI: 8 bytes give 7 × 2 + 1 = 15 digits.
     */
    private static int imei_startPoint = 64;
    private static int imei_endPoint = 72;

    private static Object getNvramService() {
        Object iNvram;
        try {
            Class<?> iNvramVendorClass = Class.forName(NVRAM_SERVICE_CLASS_NAME);
            Method method = iNvramVendorClass.getMethod(GET_SERVICE_METHOD_NAME);
            // getService is static, so invoke ignores the receiver argument. A reflection error
            // leaves the result null.
            iNvram = method.invoke(iNvramVendorClass);
        } catch (Exception e) {
            iNvram = null;
            Slog.i(TAG, e.getMessage());
        }
        return iNvram;
    }

    private static String nvramRead(int nvramindex, int nvramsize, int start, int size) {
        String result_str = "";
        Slog.v(TAG, "nvramRead " + " nvramindex = " + nvramindex
                + "; size = " + nvramsize + "; offset = " + start + "; index = " + size);
        try {
            Class<?> iNvramClass = Class.forName(NVRAM_SERVICE_CLASS_NAME);
            Method nvramReadMethod = iNvramClass.getMethod(
                    NVRAM_READ_METHOD_NAME, int.class, int.class);
            Object iNvram = getNvramService();
            if (iNvram != null) {
                Object ret = null;
                int nvramId = nvramindex;
                // Requests start + size bytes so that the slice [start, start + size) exists, for
                // example 620 + 124 = 744 bytes for IMEI1.
                ret = nvramReadMethod.invoke(iNvram, nvramId, (start + size));
                if (ret != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Byte> dt = (ArrayList<Byte>) ret;
                    Slog.i(TAG, "dt.size=" + dt.size());

                    byte[] byte_raw = new byte[dt.size()];
                    int i;
                    // copy bytes up to the first zero terminator
                    for (i = 0; i < size; i++) {
                        if (dt.get(i + start) == 0) {
                            break;
                        }
                        byte_raw[i] = dt.get(i + start);
                    }

                    // i is the string length: the index of the first zero byte, or size if there
                    // is none, so trailing zero padding is dropped.
                    byte[] my_byte = new byte[i];
                    System.arraycopy(byte_raw, 0, my_byte, 0, my_byte.length);
                    // 采用指定的字符集解码字节将其构造成字符串
                    result_str = new String(my_byte, StandardCharsets.UTF_8);
                    Slog.v(TAG, "nvramRead  result = " + result_str);
                }
            }
        } catch (Exception e) {
            Slog.i(TAG, e.getMessage());
        }
        return result_str;
    }

    public static String oplusReadNv(int itemID) {
        String str = "";
        switch (itemID) {
            case OEM_COUNTRY_CODE: {
                // Country code: up to 124 bytes read from offset 0.
                str = nvramRead(NVRAM_TYPE, NVRAM_ALL_SIZE, 0, NVRAM_OFFSET_124);
                break;
            }
            case IMEI1: {
                // Up to 124 bytes read from offset 620 of the same record.
                str = nvramRead(NVRAM_TYPE, NVRAM_ALL_SIZE, 620, NVRAM_OFFSET_124);
                break;
            }
            default: {
                Slog.w(TAG, "oplusReadNv read default!!");
                break;
            }
        }

        return str;
    }

    /**
     * Decodes 15 IMEI digits stored as BCD. Each of bytes 64–70 yields its low nibble and then its
     * high nibble, and byte 71 yields only its low nibble, so byte 0x53 gives "35". Returns ""
     * when the data is null, when every nibble used is zero, or when an exception occurs.
     */
    public static String getIMEIFormNv(int imeiNum) {
        String imei1 = "";
        int isZero = 0;
        try {
            byte[] byteRead = EngineerHidlHelper.readEngineerData(imeiNum);
            if (byteRead != null) {
                Slog.i(TAG, "byte.size=" + byteRead.length);
                // each byte holds two BCD digits, low nibble first
                for (int index = imei_startPoint; index < imei_endPoint; index++) {
                    byte b = byteRead[index];
                    // The masks keep the high nibble in 0–15 after the sign-extending shift, so
                    // (byte)0x98 gives 8 and then 9.
                    byte bt0_3 = (byte) (b & 0xf);
                    byte bt4_7 = (byte) (b & 0xf0);
                    byte bt_setOne = 0xf;
                    bt0_3 = (byte) (bt0_3 & bt_setOne);
                    bt4_7 = (byte) (bt4_7 >> 4);
                    bt4_7 = (byte) (bt4_7 & bt_setOne);

                    String hightChar = Integer.toHexString(bt0_3);
                    String lowChar = Integer.toHexString(bt4_7);
                    Slog.i(TAG, "===>>hightChar=" + hightChar + ", lowChar=" + lowChar);
                    // The last byte contributes only its low nibble, the 15th digit; its high
                    // nibble is not used.
                    if (index < (imei_endPoint - 1)) {
                        imei1 = imei1 + hightChar + lowChar;
                        if ((bt0_3 != 0) || (bt4_7 != 0)) {
                            isZero++;
                        }
                    } else {
                        imei1 = imei1 + hightChar;
                        if (bt0_3 != 0) {
                            isZero++;
                        }
                    }
                }
            }
            Slog.i(TAG, "===>>isZero=" + isZero);
        } catch (Exception e) {
            e.printStackTrace();
            Slog.e(TAG, "get erro.");
            return "";
        }

        // isZero counts bytes with a nonzero nibble that was used; a count of zero is treated as
        // blank storage and reported as empty.
        if (isZero == 0) {
            return "";
        } else {
            return imei1;
        }
    }
}
