/*
 * Reads checksummed debug data from the pressure chip over I2C through a second register set: 0xF6
 * selects the debug mode, 0xF7 holds the ready count and 0xF8 the data. Each method makes its own
 * transfers through NDTJni.IICWriteRead, and the object keeps no state between calls.
 */
package com.oplus.engineermode.pressure.i2c;

import android.util.Log;

import com.oplus.engineermode.pressure.jni.NDTJni;

import java.util.Arrays;

class ReadPollingDataImpl implements ReadPollingDataInterface {
    /**
     * Class log TAG
     */
    private static final String TAG = "pressure-ReadPollingDataImpl";
    private final byte MODE = (byte) 0xF4;
    private final byte DEBUG_MODE_REG = (byte) 0xF6;
    private final byte DATA_READY_REG = (byte) 0xF7;
    private final byte DEBUG_DATA_REG = (byte) 0xF8;
    private final byte CH_NUM = 4;
    private final byte CLOSE = 0;

    @Override
    public short[] getData(int rLen) {
        byte[] rBuf = new byte[rLen];
        byte[] wBuf = new byte[1];
        wBuf[0] = DEBUG_DATA_REG;
        NDTJni.IICWriteRead(wBuf, wBuf.length, rBuf, rBuf.length);
        Log.i("Check-check", "getData: " + Arrays.toString(rBuf));
        short raw_crc = (short) ((rBuf[rLen - 1] << 8) & 0x0000FF00 | (rBuf[rLen - 2] & 0x000000FF));
        short crc = Check.checkSum(rBuf, rLen - 2);
        Log.i("Check-check", "check sum_fw: " + raw_crc + ", app = " + crc);
        Log.i(TAG,
                "" + "rLen=" + rLen + ", rBuf=" + Arrays.toString(rBuf) + "\n crc=" + raw_crc + ", crc_check=" + crc);

        if (raw_crc == crc) {
            short[] ret = new short[(rLen - 2) / 2];
            for (int i = 0; i < (rLen - 2) / 2; ++i) {
                short sen = (short) ((rBuf[i * 2 + 1] << 8) & 0x0000FF00 | (rBuf[i * 2] & 0x000000FF));
                ret[i] = sen;
            }
            return ret;
        } else {
            Log.d(TAG, "Check-check - error");
            return null;
        }

    }

    @Override
    public void setDebugMode(byte mode) {
        byte[] w_buf = new byte[2];
        byte[] r_buf = new byte[0];
        w_buf[0] = DEBUG_MODE_REG;
        w_buf[1] = mode;
        NDTJni.IICWriteRead(w_buf, w_buf.length, r_buf, r_buf.length);
    }

    @Override
    public boolean wakeUp() {
        byte[] w_buf = new byte[2];
        byte[] r_buf = new byte[0];
        w_buf[0] = (byte) 0x1F;
        w_buf[1] = (byte) 0x0A;
        int errorCode = -1;
        int retry = 50;
        while (errorCode < 0 && retry-- > 0) {
            errorCode = NDTJni.IICWriteRead(w_buf, w_buf.length, r_buf, r_buf.length);
        }
        return errorCode >= 0;
    }

    @Override
    public int readDataReady() {
        byte[] wBuf = new byte[1];
        byte[] rBuf = new byte[1];
        wBuf[0] = DATA_READY_REG;
        int ret = NDTJni.IICWriteRead(wBuf, wBuf.length, rBuf, rBuf.length);
        if (ret >= 0) {
            return (rBuf[0] & 0x000000FF);
        }
        return -1;
    }

    @Override
    public void clearDataCnt() {
        byte[] w_buf = new byte[2];
        byte[] r_buf = new byte[0];
        w_buf[0] = DATA_READY_REG;
        w_buf[1] = 0;
        NDTJni.IICWriteRead(w_buf, w_buf.length, r_buf, r_buf.length);
    }

}
