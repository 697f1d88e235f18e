/*
 * Talks to the pressure module over I2C through NDTJni.IICWriteRead. Each call sends a register
 * address, plus a value for writes, and reads back a fixed number of bytes. The methods cover
 * setting the debug mode, reading and clearing a data-ready flag, and fetching a checksummed block
 * of little-endian 16-bit samples. The class keeps no state and enforces no order between these
 * calls.
 */
package com.oplus.engineermode.pressure.i2c;

import android.util.Log;

import com.oplus.engineermode.pressure.jni.NDTJni;

import java.util.Arrays;

class PollingDataImpl implements PollingDataInterface {
    private static final String TAG = "pressure-PollingDataImpl";

    private static final byte DATA_READY_REG =  (byte) 0xed;
    private static final byte DEBUG_MODE_REG = (byte) 0xec;
    private static final byte DEBUG_DATA_REG = (byte) 0xee;

    @Override
    public short[] getData(int length) {
        byte[] get = new byte[1];
        byte[] chs = new byte[length];
        get[0] = DEBUG_DATA_REG;
        // Writes the one-byte register address, then reads length bytes into chs.
        NDTJni.IICWriteRead(get, 1, chs, length);
        // last two bytes hold the little-endian checksum of the payload
        int checksum = ((chs[length - 1] << 8) & 0xff00) | (chs[length - 2] & 0xff);
        // The comparison is done as a short because the checksum is 16 bits: trailing bytes 0x34
        // then 0x12 give 0x1234.
        if (((short) checksum) == Check.checkSum(chs, length - 2)) {
            // The payload is length-2 bytes at two bytes per sample, so length 10 yields 4
            // samples; an odd payload length drops its last byte.
            short[] dataArray = new short[(length - 2) / 2];
            for (int i = 0; i < dataArray.length; i++) {
                // The masks stop sign extension of the low byte from overwriting the high byte:
                // low 0xff with high 0x7f gives 0x7fff.
                int y0 = ((chs[i * 2 + 1] << 8) & 0xff00) | (chs[i * 2]&0xff);
                dataArray[i] = (short) y0;
            }
            Log.d(TAG, "dataArray " + Arrays.toString(dataArray));
            return dataArray;
        } else {
            Log.d(TAG,"Check sum Error");
        }

        // A null return means the checksum did not match, so callers must check for it.
        return null;
    }

    @Override
    public void setDebugMode(byte mode) {
        byte[] send = new byte[2];
        // A zero-length response buffer makes this a write-only transfer.
        byte[] response = new byte[0];
        send[0] = DEBUG_MODE_REG;
        send[1] = mode;
        NDTJni.IICWriteRead(send, 2, response, 0);
    }

    @Override
    public int readDataReady() {
        byte[] get = new byte[1];
        get[0] = DATA_READY_REG;
        int dataReadySize = 1;
        byte[] dataReady = new byte[dataReadySize];
        int readStatus = NDTJni.IICWriteRead(get, 1, dataReady, dataReadySize);
        // A negative status from the JNI call becomes -1; otherwise the flag byte is returned as
        // 0..255.
        if (readStatus < 0) {
            return -1;
        }

        return dataReady[0] & 0xff;
    }

    @Override
    public void clearDataReady() {
        byte[] send = new byte[2];
        byte[] response = new byte[0];
        send[0] = DATA_READY_REG;
        // Writes 0 to the same register that readDataReady reads.
        send[1] = 0;
        NDTJni.IICWriteRead(send, 2, response, 0);
    }
}
