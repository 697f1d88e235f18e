/*
 * Reads firmware, calibration and noise values from a pressure sensor chip over I2C through
 * NDTJni.IICWriteRead. The simple getters write one register address and decode the little-endian
 * bytes read back, returning null or -1 when the transfer result fails their check. clearFlag,
 * readModuleDetail, readNoise and readNoiseAfe instead use three debug registers. They reset the
 * mode and ready registers, write a command, poll the ready register, then read the data register;
 * all but clearFlag close both registers again afterwards. When a ready read fails, clearFlag's
 * loop and the private readDataReady reopen and wake the bus through I2CProxy. No field changes
 * after construction, so calls share only the chip's state.
 */
package com.oplus.engineermode.pressure.i2c;

import android.util.Log;

import com.oplus.engineermode.pressure.jni.NDTJni;

import java.util.Arrays;

public class ReadFwStatusImpl implements ReadFwStatusInterface {
    private static final String TAG = "pressure-ReadFwStatusImpl";
    /**
     * Debug register addresses stored as signed bytes: -5, -4 and -3 are 0xFB, 0xFC and 0xFD, the
     * mode, ready and data registers used by the multi-step queries.
     */
    private final byte DATA_CRC_MODE_REG = -5;
    private final byte DATA_CRC_READY_REG = -4;
    private final byte DATA_CRC_DATA_REG = -3;
    /**
     * Written to both the mode and the ready register to reset them before a debug query, and
     * after most of them.
     */
    private final byte DATA_CRC_MODE_CLOSE = 0x00;

    private final byte DATA_MODULE_ID = 0x04;
    /**
     * Channel count; it sizes the noise arrays and the status read in readModuleStatus.
     */
    private final byte CH_NUM = 4;

    @Override
    public byte[] afeNoiseSwitch(boolean enable){
        byte[] wbuf = new byte[3];
        byte[] rbuf = new byte[0];
        wbuf[0] = 0x02;
        if (enable) {
            wbuf[1] = 0x40;
            wbuf[2] = (byte) 0xc0;
        } else {
            wbuf[1] = 0x41;
            wbuf[2] = (byte) 0xBF;
        }
        NDTJni.IICWriteRead(wbuf, wbuf.length, rbuf, rbuf.length);
        sleep(50);
        wbuf = new byte[1];
        rbuf = new byte[2];
        wbuf[0] = 0x02;
        NDTJni.IICWriteRead(wbuf, wbuf.length, rbuf, rbuf.length);
        Log.d(TAG, "afeNoiseSwitch " + Arrays.toString(rbuf));
        return rbuf;
    }

    @Override
    public byte[] readFwVersion() {
        byte[] pressure = new byte[4];
        byte[] wbuf = new byte[1];
        wbuf[0] = (byte) 0x10;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        Log.d("readFwVersion", " pressure = " + Arrays.toString(pressure));
        return rLen < 0 ? null : pressure;
    }

    @Override
    public int clearFlag() {
        setDebugMode(DATA_CRC_MODE_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_READY_REG, DATA_CRC_MODE_CLOSE);
        // Mode 0x02 is set only after both registers are reset; the command bytes then go to the
        // data register, and the ready register is set to 0x02.
        setDebugMode(DATA_CRC_MODE_REG, (byte) 0x02);
        byte[] wbuf = new byte[3];
        byte[] rbuf = new byte[0];
        wbuf[0] = DATA_CRC_DATA_REG;
        wbuf[1] = 7;
        wbuf[2] = -7;
        NDTJni.IICWriteRead(wbuf, wbuf.length, rbuf, rbuf.length);
        wbuf[0] = DATA_CRC_READY_REG;
        wbuf[1] = 0x02;
        // Only the first two bytes of wbuf are sent, so the leftover wbuf[2] is not transmitted.
        NDTJni.IICWriteRead(wbuf, 2, rbuf, rbuf.length);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
        byte data = 0x06;
        // data starts at 6, so the loop runs at least once and at most five times. A transfer
        // error leaves data at 6 and uses up a retry after reopening and waking the bus.
        int retry = 5;

        // poll the ready register while the firmware reports busy (6)
        while (data == 6 && retry-- > 0) {
            wbuf = new byte[1];
            rbuf = new byte[1];
            wbuf[0] = DATA_CRC_READY_REG;
            int ret = NDTJni.IICWriteRead(wbuf, wbuf.length, rbuf, rbuf.length);
            if (ret < 0) {
                Log.d(TAG, "[DataReady <- 1 byte] I2C transfer error");
                I2CProxy.getInstance().open();
                I2CProxy.getInstance().wakeUp();
            } else {
                data = rbuf[0];
                if (data == 6) {
                    try {
                        Thread.sleep(40);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
        if (data == 1) {
            // wbuf is now the 1-byte buffer allocated inside the loop, which always ran, so only
            // the data register address is sent.
            wbuf[0] = DATA_CRC_DATA_REG;
            rbuf = new byte[1];
            int ret = NDTJni.IICWriteRead(wbuf, wbuf.length, rbuf, rbuf.length);
            if (ret < 0) {
                Log.d(TAG, "[DebugData <- 1 byte] I2C transfer error");
            } else {
                byte code = rbuf[0];
                Log.d(TAG, "clear forceFlag success, return code:" + code);
                return code;
            }
        } else {
            Log.d(TAG, "dataReady:" + data + " I2C transfer error");
            return 2;
        }
        return -1;
    }

    @Override
    public short readModuleId() {
        byte[] pressure = new byte[2];
        byte[] wbuf = new byte[1];
        wbuf[0] = DATA_MODULE_ID;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen < 0) {
            return -1;
        }
        short moduleId = (short) ((pressure[1] << 8) & 0x0000FF00 | (pressure[0] & 0x000000FF));
        return moduleId;
    }

    @Override
    public double[] sensorGap() {
        double[] ret = null;
        byte[] pressure = new byte[6];
        byte[] wbuf = new byte[1];
        wbuf[0] = 0x28;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen > 0) {
            ret = new double[3];
            double[] gap = new double[3];
            for (int i = 0; i < 3; i++) {
                short data = (short) ((pressure[i * 2 + 1] << 8) & 0x0000FF00 | (pressure[i * 2] & 0x000000FF));
                gap[i] = data / 10.0;
            }
            ret = gap;
        }
        return ret;
    }

    @Override
    public int[] readModuleDetail() {
        int[] ret = null;
        setDebugMode(DATA_CRC_MODE_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_READY_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_MODE_REG, (byte) 0xA4);
        int dataLen = readDataReady(DATA_CRC_READY_REG);
        int time = 10;
        // Up to ten more polls, 20 ms apart; readDataReady returns -1 on error, which also counts
        // as not ready.
        while ((time-- > 0) && dataLen <= 2) {
            try {
                Thread.sleep(20);
                dataLen = readDataReady(DATA_CRC_READY_REG);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (dataLen > 2) {
            byte[] wbuf = new byte[1];
            byte[] rbuf = new byte[dataLen];
            wbuf[0] = DATA_CRC_DATA_REG;
            NDTJni.IICWriteRead(wbuf, wbuf.length, rbuf, rbuf.length);
            // The last two bytes hold the little-endian CRC over the payload; a mismatch is only
            // logged, and decoding continues.
            char crc = (char) ((rbuf[dataLen - 1] << 8) & 0x0000FF00 | (rbuf[dataLen - 2] & 0x000000FF));
            char checkSum = Check.calc_crc16(rbuf, dataLen - 2);

            if (crc != checkSum) {
                Log.d("CRC-check", "error");
            }
            // An odd payload drops its last byte: dataLen 7 leaves 5 payload bytes and gives two
            // values. The short cast sign-extends, so {0xFF, 0xFF} becomes -1.
            ret = new int[(dataLen - 2) / 2];
            for (int i = 0; i < (dataLen - 2) / 2; ++i) {
                int detail = (short) ((rbuf[i * 2 + 1] << 8) & 0x0000FF00 | (rbuf[i * 2] & 0x000000FF));
                ret[i] = detail;
            }
        } else {
            Log.d("readModuleDetail", "error");
        }
        // Both registers are closed whether or not data arrived.
        setDebugMode(DATA_CRC_MODE_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_READY_REG, DATA_CRC_MODE_CLOSE);
        return ret;
    }

    @Override
    public int readAdc2UvCoef() {
        int res = 0;
        byte[] pressure = new byte[3];
        byte[] wbuf = new byte[1];
        wbuf[0] = 0x1B;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen < 0) {
            res = -1;
        } else {
            res = (pressure[2] << 16) & 0x00FF0000 | (pressure[1] << 8) & 0x0000FF00 | (pressure[0] & 0x000000FF);
        }
        Log.d("readConversionCoef", " coef = " + res);
        return res;
    }

    @Override
    public short readDac2UvCoef() {
        short res = 0;
        byte[] pressure = new byte[2];
        byte[] wbuf = new byte[1];
        wbuf[0] = 0x1C;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen > 0) {
            res = (short) ((pressure[1] << 8) & 0x0000FF00 | (pressure[0] & 0x000000FF));
        } else {
            res = -1;
        }
        Log.d("readDac2UvCoef", " coef = " + res);
        return res;
    }

    @Override
    public short[] readOffset() {
        short[] ret = new short[8];
        byte[] pressure = new byte[8];
        byte[] wbuf = new byte[1];
        wbuf[0] = 0x17;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen > 0) {
            for (int i = 0; i < 4; i++) {
                short offset = (short) ((pressure[i * 2 + 1] << 8) & 0x0000FF00 | (pressure[i * 2] & 0x000000FF));
                ret[i] = offset;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                ret[i] = -1;
            }
        }
        return ret;
    }

    @Override
    public short[] readCalibrateCoef() {
        short[] ret = null;
        byte[] pressure = new byte[8];
        byte[] wbuf = new byte[1];
        wbuf[0] = 0x24;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen > 0) {
            ret = new short[4];
            short[] res = new short[4];
            for (int i = 0; i < 4; i++) {
                short data = (short) ((pressure[i * 2 + 1] << 8) & 0x0000FF00 | (pressure[i * 2] & 0x000000FF));
                res[i] = data;
            }
            ret = res;
            Log.d("Coeff", Arrays.toString(pressure) + "\t" + Arrays.toString(ret));
        }
        return ret;
    }

    @Override
    public short[] readTempCoef() {
        short[] ret = new short[6];
        byte[] pressure = new byte[12];
        byte[] wbuf = new byte[1];
        wbuf[0] = 0x25;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen > 0) {
            for (int i = 0; i < 6; i++) {
                short data = (short) ((pressure[i * 2 + 1] << 8) & 0x0000FF00 | (pressure[i * 2] & 0x000000FF));
                ret[i] = data;
            }
            Log.d("tCoeff", Arrays.toString(pressure));
        } else {
            for (int i = 0; i < 6; i++) {
                ret[i] = (short) -1;
            }
        }
        Log.d("tCoeff", "" + ret[0]);
        return ret;
    }

    @Override
    public byte[] readModuleStatus() {
        // ceil(4 * 0.25) = 1, so a single status byte is read from register 0x29.
        int statusLength = (int) Math.ceil(CH_NUM * 0.25);
        byte[] wbuf = new byte[1];
        byte[] rbuf = new byte[statusLength];
        wbuf[0] = 0x29;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, rbuf, rbuf.length);
        if (rLen < 0) {
            return null;
        }
        return rbuf;
    }

    @Override
    public short[] readTempBattery() {
        short[] ret = null;
        byte[] pressure = new byte[2];
        byte[] wbuf = new byte[1];
        wbuf[0] = 0x54;
        int rLen = NDTJni.IICWriteRead(wbuf, wbuf.length, pressure, pressure.length);
        if (rLen >= 0) {
            ret = new short[2];
            for (int i = 0; i < 2; i++) {
                short temp = (short) (pressure[i] & 0x000000FF);
                ret[i] = temp;
            }
        }
        Log.d("readTempBattery", " tempB = " + Arrays.toString(ret));
        return ret;
    }

    /*
     * write a mode value to the given register
     * */
    private void setDebugMode(byte reg, byte mode) {
        // Sends the register and the mode as one two-byte write with no read; the transfer result
        // is only logged.
        byte[] w_buf = new byte[2];
        byte[] r_buf = new byte[0];
        w_buf[0] = reg;
        w_buf[1] = mode;
        int ret = NDTJni.IICWriteRead(w_buf, w_buf.length, r_buf, r_buf.length);
        Log.i("ReadDataImpl", "setDebugMode" + ret);
    }

    /**
     * Returns the ready register as an unsigned count from 0 to 255. On a failed transfer it
     * reopens and wakes I2CProxy first, then returns -1.
     */
    private int readDataReady(byte reg) {
        byte[] wBuf = new byte[1];
        byte[] rBuf = new byte[1];
        wBuf[0] = reg;
        int ret = NDTJni.IICWriteRead(wBuf, wBuf.length, rBuf, rBuf.length);
        if (ret < 0) {
            I2CProxy.getInstance().open();
            I2CProxy.getInstance().wakeUp();
            return -1;
        }
        return (rBuf[0] & 0x000000FF);
    }

    /**
     * Performs the same two-byte register write as setDebugMode, without logging the result.
     */
    private void clearDataCnt(byte reg, byte mode) {
        byte[] w_buf = new byte[2];
        byte[] r_buf = new byte[0];
        w_buf[0] = reg;
        w_buf[1] = mode;
        NDTJni.IICWriteRead(w_buf, w_buf.length, r_buf, r_buf.length);
    }

    @Override
    public int[] readNoiseAfe() {
        int[] P = new int[CH_NUM];
        int[] Dil = new int[CH_NUM];
        Arrays.fill(P, -1);
        int[] ret = new int[24];

        setDebugMode(DATA_CRC_MODE_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_READY_REG, DATA_CRC_MODE_CLOSE);

        byte[] w_buf;
        byte[] r_buf;
        w_buf = new byte[256];
        r_buf = new byte[256];
        w_buf[0] = DATA_CRC_DATA_REG;
        w_buf[1] = ((byte) 0xC8);
        w_buf[2] = ((byte) 0x00);
        // Only three bytes of the 256-byte buffer are sent, and nothing is read.
        NDTJni.IICWriteRead(w_buf, 3, r_buf, 0);

        setDebugMode(DATA_CRC_READY_REG, (byte) 0x02);
        setDebugMode(DATA_CRC_MODE_REG, (byte) 0x11);
        int time = 0;
        // poll until 24 bytes of data are ready
        do {
            sleep(100);
            w_buf[0] = DATA_CRC_READY_REG;
            NDTJni.IICWriteRead(w_buf, 1, r_buf, 1);
            time++;
            Log.i(TAG, "readNoiseAfe: " + r_buf[0]);
        } while (r_buf[0] != 0x18 && time <= 30);
        Log.i(TAG, "readNoiseAfe: " + r_buf[0]);
        if (r_buf[0] == 0x18) {
            w_buf[0] = DATA_CRC_DATA_REG;
            NDTJni.IICWriteRead(w_buf, 1, r_buf, 24);
            Log.i(TAG, "readNoiseAfe: " + Arrays.toString(r_buf));
            // 6 bytes per channel: 2-byte value followed by a 4-byte value
            for (int i = 0; i < 4; ++i) {
                // P is an unsigned 16-bit value from 0 to 65535 because it is never cast to short;
                // Dil is a 32-bit little-endian int whose top byte sets the sign.
                P[i] = ((r_buf[i * 6 + 1] << 8) & 0x0000FF00 | (r_buf[i * 6] & 0x000000FF));
                Dil[i] =
                    ((r_buf[i * 6 + 5] << 24) & 0xFF000000 | ((r_buf[i * 6 + 4] << 16)
                            & 0x00FF0000) | ((r_buf[i * 6 + 3] << 8) & 0x0000FF00)
                            | r_buf[i * 6 + 2] & 0x000000FF);
            }
        }
        setDebugMode(DATA_CRC_MODE_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_READY_REG, DATA_CRC_MODE_CLOSE);
        // Result layout: ret[0..3] hold P (-1 if data never became ready), ret[4..7] hold Dil (0
        // in that case), and ret[8..23] stay 0.
        for (int i = 0; i < P.length; ++i) {
            ret[i] = P[i];
        }
        for (int i = 0; i < Dil.length; ++i) {
            ret[i + CH_NUM] = Dil[i];
        }
        Log.i(TAG, "readNoiseAfe: " + Arrays.toString(ret));
        return ret;
    }


    @Override
    public int[] readNoise() {
        int[] P = new int[CH_NUM];
        int[] Dil = new int[CH_NUM];
        Arrays.fill(P, -1);
        int[] ret = new int[24];

        setDebugMode(DATA_CRC_MODE_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_READY_REG, DATA_CRC_MODE_CLOSE);

        byte[] w_buf;
        byte[] r_buf;
        w_buf = new byte[256];
        r_buf = new byte[256];
        w_buf[0] = DATA_CRC_DATA_REG;
        w_buf[1] = ((byte) 0x84);
        w_buf[2] = ((byte) 0x03);
        NDTJni.IICWriteRead(w_buf, 3, r_buf, 0);

        setDebugMode(DATA_CRC_READY_REG, (byte) 0x02);
        setDebugMode(DATA_CRC_MODE_REG, (byte) 0x11);
        int time = 0;
        // poll until 24 bytes of data are ready
        do {
            sleep(200);
            w_buf[0] = DATA_CRC_READY_REG;
            NDTJni.IICWriteRead(w_buf, 1, r_buf, 1);
            time++;
            Log.i(TAG, "readNoise: " + r_buf[0]);
        } while (r_buf[0] != 0x18 && time <= 25);
        Log.i(TAG, "readNoise: " + r_buf[0]);
        if (r_buf[0] == 0x18) {
            w_buf[0] = DATA_CRC_DATA_REG;
            NDTJni.IICWriteRead(w_buf, 1, r_buf, 24);
            Log.i(TAG, "readNoise: " + Arrays.toString(r_buf));
            // 6 bytes per channel: 2-byte value followed by a 4-byte value
            for (int i = 0; i < 4; ++i) {
                P[i] = ((r_buf[i * 6 + 1] << 8) & 0x0000FF00 | (r_buf[i * 6] & 0x000000FF));
                Dil[i] =
                    ((r_buf[i * 6 + 5] << 24) & 0xFF000000 | ((r_buf[i * 6 + 4] << 16)
                            & 0x00FF0000) | ((r_buf[i * 6 + 3] << 8) & 0x0000FF00)
                            | r_buf[i * 6 + 2] & 0x000000FF);
            }

        }
        setDebugMode(DATA_CRC_MODE_REG, DATA_CRC_MODE_CLOSE);
        setDebugMode(DATA_CRC_READY_REG, DATA_CRC_MODE_CLOSE);
        for (int i = 0; i < P.length; ++i) {
            ret[i] = P[i];
        }

        for (int i = 0; i < Dil.length; ++i) {
            ret[i + CH_NUM] = Dil[i];
        }
        Log.i(TAG, "readNoise: " + Arrays.toString(ret));
        return ret;
    }

    /**
     * Negative times are clamped to 0 because Thread.sleep rejects them; an interruption is logged
     * and ends the wait early.
     */
    private void sleep(long timeMs) {
        try {
            timeMs = timeMs > 0 ? timeMs : 0;
            Thread.sleep(timeMs);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
