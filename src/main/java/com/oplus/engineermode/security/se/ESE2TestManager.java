/*
 * Runs engineering test commands on a second embedded secure element through SEServiceManager. The
 * constructor binds to the secure element service only when the device declares the eSE2 system
 * feature. Callers then wait for the connection with waitConnect or testReady before running
 * tests, and endTest releases the service. Each test packs a numeric item id into a single APDU
 * sent over the manager's cached channel to the test applet. A test succeeds when the response
 * ends with status word 90 00.
 */
package com.oplus.engineermode.security.se;

import android.content.Context;

import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;

public final class ESE2TestManager {
    private final static String TAG = "ESE2TestManager";
    private final static int CMD_AUTO_TEST = 0x03E9;
    private final static int CMD_GET_COS_VERSION = 0x03EA;
    private final static int CMD_GET_CHIP_ID = 0x03EB;
    private final static String ESE2_FEATURE = "com.oplus.hardware.secure_element.ese2";
    private static final String READER_NAME = "eSE2";
    /**
     * Belongs to this instance only. Its cached session and channel carry over from one test to
     * the next until endTest.
     */
    private final SEServiceManager seServiceManager = new SEServiceManager();
    private final byte[] testAppletAid = {0x4F, 0x50, 0x4C, 0x55, 0x53, 0x00, 0x06, 0x00};
    /**
     * When this is false, init never runs. isConnected, checkReader and every transmit then return
     * false or null without throwing.
     */
    private boolean supportESE2 = false;

    public ESE2TestManager(Context context) {
        supportESE2 = context.getPackageManager().hasSystemFeature(ESE2_FEATURE);
        if (supportESE2) {
            seServiceManager.init(context);
        }
    }

    public void endTest() {
        if (supportESE2) {
            seServiceManager.release();
        }
    }

    /**
     * Appends testItemId to the header as four little-endian bytes; for example CMD_GET_CHIP_ID
     * 0x03EB becomes EB 03 00 00. Returns the raw response including the status word, or null if
     * sending fails.
     */
    private byte[] basicTest(int testItemId) {
        // header: 80FD0000
        // Lc: 04
        // testItemId, little-endian (e.g. 1001 -> E9030000)
        byte[] apdu = new byte[] {
                (byte) 0x80, (byte) 0xFD, (byte) 0x00, (byte) 0x00,
                (byte) 0x04,
                (byte) (testItemId & 0x000000FF), (byte) ((testItemId >> 8) & 0x000000FF),
                (byte) ((testItemId >> 16) & 0x000000FF), (byte) ((testItemId >> 24) & 0x000000FF)
        };
        return seServiceManager.transmitToAid2(READER_NAME, testAppletAid, apdu);
    }

    public boolean testReady() {
        return seServiceManager.isConnected();
    }

    public boolean autoTest() {
        Log.d(TAG, "eSE2AutoTest: startTest");
        byte[] ret = basicTest(CMD_AUTO_TEST);
        if (ret != null) {
            Log.d(TAG, "eSE2AutoTest: return " + HexStringUtils.bytesToHexString(ret));
        } else {
            Log.w(TAG, "eSE2AutoTest: return null");
        }
        if (ret != null && ret.length >= 2) {
            // Only the last two bytes decide success; any data bytes before the 90 00 are ignored.
            return (ret[ret.length - 1] == 0x00) && (ret[ret.length - 2] == (byte) 0x90);
        }
        return false;
    }

    public byte[] getCosInfo() {
        Log.d(TAG, "eSE2GetCosInfo: startTest");
        byte[] ret = basicTest(CMD_GET_COS_VERSION);
        if (ret != null) {
            Log.d(TAG, "eSE2GetCosInfo: return " + HexStringUtils.bytesToHexString(ret));
        } else {
            Log.w(TAG, "eSE2GetCosInfo: return null");
        }
        // A response needs at least ten bytes: eight data bytes plus the 90 00 status word. Only
        // the first eight bytes are returned, so a 12-byte response loses its bytes 8 and 9.
        if (ret != null && ret.length >= 10) {
            if ((ret[ret.length - 1] == 0x00) && (ret[ret.length - 2] == (byte) 0x90)) {
                return Arrays.copyOf(ret, 8);
            }
        }
        return null;
    }

    public byte[] getSEId() {
        Log.d(TAG, "eSE2GetChipId: startTest");
        byte[] ret = basicTest(CMD_GET_CHIP_ID);
        if (ret != null) {
            Log.d(TAG, "eSE2GetChipId: return " + HexStringUtils.bytesToHexString(ret));
        } else {
            Log.w(TAG, "eSE2GetChipId: return null");
        }
        if (ret != null && ret.length >= 2) {
            if ((ret[ret.length - 1] == 0x00) && (ret[ret.length - 2] == (byte) 0x90)) {
                // Drops the two status bytes. A bare 90 00 response gives an empty array, not
                // null.
                return Arrays.copyOf(ret, ret.length - 2);
            }
        }
        return null;
    }

    /**
     * The manager opens and closes its own session for this probe, separate from the cached one
     * the tests use.
     */
    public boolean checkReader() {
        return seServiceManager.checkReader(READER_NAME);
    }

    public boolean agingTest2() {
        Log.d(TAG, "eSE2AgingTest2: startTest");
        byte[] ret = basicTest(0x000007D2);
        if (ret != null) {
            Log.d(TAG, "eSE2AgingTest2: return " + HexStringUtils.bytesToHexString(ret));
        } else {
            Log.w(TAG, "eSE2AgingTest2: return null");
        }
        if (ret != null && ret.length >= 2) {
            return (ret[ret.length - 1] == 0x00) && (ret[ret.length - 2] == (byte) 0x90);
        }
        return false;
    }

    public boolean agingTest1() {
        Log.d(TAG, "eSE2AgingTest1: startTest");
        byte[] ret = basicTest(0x000007D1);
        if (ret != null) {
            Log.d(TAG, "eSE2AgingTest1: return " + HexStringUtils.bytesToHexString(ret));
        } else {
            Log.w(TAG, "eSE2AgingTest1: return null");
        }
        if (ret != null && ret.length >= 2) {
            return (ret[ret.length - 1] == 0x00) && (ret[ret.length - 2] == (byte) 0x90);
        }
        return false;
    }

    /**
     * Checks the connection every 10 ms and gives up after more than 3000 ms. Interrupts are
     * swallowed and polling goes on. Without eSE2 support the service is never created, so this
     * waits the full three seconds and returns false.
     */
    public boolean waitConnect() {
        long startTimeMillis = System.currentTimeMillis();
        while (!seServiceManager.isConnected()) {
            try {
                // 超过3秒就超时
                if (System.currentTimeMillis() - startTimeMillis > 3000) {
                    return false;
                }
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        return true;
    }

    public boolean eSE2GetHardwareStatus() {
        Log.d(TAG, "eSE2GetHardwareStatus: startTest");
        byte[] ret = basicTest(0x000003EC);
        if (ret != null) {
            Log.d(TAG, "eSE2GetHardwareStatus: return " + HexStringUtils.bytesToHexString(ret));
        } else {
            Log.w(TAG, "eSE2GetHardwareStatus: return null");
        }
        if (ret != null && ret.length >= 2) {
            return (ret[ret.length - 1] == 0x00) && (ret[ret.length - 2] == (byte) 0x90);
        }
        return false;
    }

    public boolean support() {
        return supportESE2;
    }
}
