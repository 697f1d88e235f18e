/*
 * Reads and writes per-channel calibration coefficients and indexed model tables on an I2C device
 * through NDTJni.IICWriteRead. Each operation follows one handshake: write a command to the
 * DEBUG_MODE register, send or fetch the payload through DEBUG_DATA, then write and poll
 * DATA_READY for a status byte before reading a result from DEBUG_DATA. writeCoeffs and readCoeffs
 * call wakeUp and then init before the transfer, and init again after it; writeModel and readModel
 * only call init around theirs. Payloads are little-endian with a trailing 16-bit checksum from
 * Check.checkSum, and coefficients travel as integers scaled by 1000.
 */
package com.oplus.engineermode.pressure.i2c;

import android.util.Log;

import com.oplus.engineermode.pressure.jni.NDTJni;

import java.util.Arrays;

public class RWCoeffImpl implements RWCoeffInterface{

    /**
     * Channel count: readCoeffs falls back to an array of this length, and byteArrayToFloat
     * decodes exactly this many values.
     */
    final private static int CH_NUM = 4;
    private static final String TAG = "RWCoeffImpl";

    /**
     * Register addresses, each sent as the first byte of a transfer; the four command values below
     * are written to DEBUG_MODE.
     */
    final private byte DEBUG_MODE = (byte) 0xFB;
    final private byte DATA_READY = (byte) 0xFC;
    final private byte DEBUG_DATA = (byte) 0xFD;

    final private byte WRITE_COEF = 0x30;
    final private byte READ_COEF = 0x31;
    final private byte WRITE_MODEL = 0x38;
    final private byte READ_MODEL = 0x39;

    /**
     * Written to both DEBUG_MODE and DATA_READY by init to clear them.
     */
    final private byte CLOSE = 0x00;

    public RWCoeffImpl() {
    }

    @Override
    public boolean writeCoeffs(float[] coefs) {
        // The wakeUp result is ignored, and only a successful first init lets the write run; the
        // result of the closing init does not change the return value.
        boolean ret = false;
        wakeUp();
        if (init())  {//反初始化
            ret = writeAll(coefs);
            init();//反初始化
        }//if (init())
        return ret;
    }

    @Override
    public float[] readCoeffs() {
        // The result has CH_NUM elements when init fails or readAll returns null, but CH_NUM + 1
        // when readAll succeeds, the last element being a status.
        float [] coefs = new float[CH_NUM];
        wakeUp();
        if (init()) {//反初始化
            coefs = readAll();
            init();//反初始化
        }//if (init())
        return coefs==null? new float[CH_NUM]:coefs;
    }

    /**
     * Clears DEBUG_MODE and then DATA_READY, stopping at the first failed transfer; the read
     * length is 0, so rBuf is never filled.
     */
    private boolean init() {
        byte[] wBuf = new byte[8];
        byte[] rBuf = new byte[8];
        wBuf[0] = DEBUG_MODE;
        wBuf[1] = CLOSE;
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugMode -> 0] I2C transfer error");
            return false;
        }

        wBuf[0] = DATA_READY;
        wBuf[1] = CLOSE;
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DataReady -> 0] I2C transfer error");
            return false;
        }

        return true;
    }

    private boolean writeAll(float[] coefs) {
        int coefInt;
        // Layout is register byte, 4 bytes per coefficient, then a 2-byte checksum; for 4
        // coefficients that is 1 + 16 + 2 = 19 bytes.
        byte[] wBuf = new byte[coefs.length * 4 + 1 + 2];
        byte[] rBuf = new byte[8];

        wBuf[0] = DEBUG_MODE; // debug mode
        wBuf[1] = WRITE_COEF; // write coef
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugMode -> 0x30] I2C transfer error");
            return false;
        }

        /* write coef */
        wBuf[0] = DEBUG_DATA; // debug data
        for (int channel = 0; channel < coefs.length; channel++) {
            // The product is truncated toward zero and written low byte first; 2.5f becomes 2500 =
            // 0x09C4, sent as C4 09 00 00.
            coefInt = (int) (coefs[channel] * 1000f);
            wBuf[1 + channel * 4 + 0] = (byte) (coefInt >> 0);
            wBuf[1 + channel * 4 + 1] = (byte) (coefInt >> 8);
            wBuf[1 + channel * 4 + 2] = (byte) (coefInt >> 16);
            wBuf[1 + channel * 4 + 3] = (byte) (coefInt >> 24);
        }
        // The checksum covers only the coefficient bytes, not the register byte, and is stored low
        // byte first after them.
        byte[] tmp16 = new byte[coefs.length * 4];
        System.arraycopy(wBuf, 1, tmp16, 0, coefs.length * 4);
        short tmp16_checksum = Check.checkSum(tmp16, coefs.length * 4);
        wBuf[coefs.length * 4 + 1] = (byte) (tmp16_checksum );
        wBuf[coefs.length * 4 + 2] = (byte) (tmp16_checksum >> 8);
        if (NDTJni.IICWriteRead(wBuf, wBuf.length, rBuf, 0) < 0) { //channel, coefInt
            Log.d(TAG, "[DebugData -> channel, coefInt] I2C transfer error");
            return false;
        }

        /* ready */
        wBuf[0] = DATA_READY; // data ready
        // Writing 0x12 to DATA_READY starts the transfer; the loop below polls up to 5 times, 20
        // ms apart, while the status stays 0x12.
        wBuf[1] = 0x12;
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DataReady -> 6] I2C transfer error");
            return false;
        }
        // poll until the device leaves the 0x12 state
        Byte dataReady = 0x12;
        for (int i = 5; i > 0; i--) {
            wBuf[0] = DATA_READY;
            // On a failed status read the proxy is reopened and the device woken before giving up.
            if (NDTJni.IICWriteRead(wBuf, 1, rBuf, 1) < 0) {
                Log.d(TAG, "[DataReady <- 1 byte] I2C transfer error");
                I2CProxy mI2C;
                mI2C = I2CProxy.getInstance();
                mI2C.open();
                wakeUp();
                return false;
            }
            dataReady = rBuf[0];
            Log.i(TAG, "writeAll: dataReady=" + dataReady);
            if (dataReady != 0x12)
                break;
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Only status 0x01 counts as success, so a status still at 0x12 after 5 polls fails; the
        // one-byte code read next is logged, not returned.
        if (dataReady != (byte)0x01) {
            Log.d(TAG, "dataReady:" + dataReady + " I2C transfer error");
            return false;
        }
        wBuf[0] = DEBUG_DATA; // debug data
        if (NDTJni.IICWriteRead(wBuf, 1, rBuf, 1) < 0) {
            Log.d(TAG, "[DebugData <- 1 byte] I2C transfer error");
            return false;
        }
        Log.d(TAG, "write coef success, return code:"  + rBuf[0]);
        return true;
    }

    private float[] readAll() {
        // Index CH_NUM holds a status: 1 after a checksum-verified read, the device's unsigned
        // code in the 0x01 branch, or 0 if neither completes.
        float coef[] = new float[CH_NUM + 1];
        short dataReady;
        byte[] wBuf = new byte[256];
        byte[] rBuf = new byte[256];

        wBuf[0] = DEBUG_MODE; // debug mode
        wBuf[1] = READ_COEF; // read coef
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "I2C transfer error");
            return null;
        }

        // Polls up to 10 times, 30 ms apart, until the status is 0x12; a failed read does not
        // return here, so rBuf[0] keeps its previous contents.
        dataReady = 0x01;
        for (int i = 10; i > 0; i--) {
            wBuf[0] = DATA_READY;
            if (NDTJni.IICWriteRead(wBuf, 1, rBuf, 1) < 0) {
                Log.d(TAG, "[DataReady <- 1 byte] I2C transfer error");
                I2CProxy mI2C;
                mI2C = I2CProxy.getInstance();
                mI2C.open();
                wakeUp();
            }
            dataReady = (short) (rBuf[0] & 0xff);
            Log.i(TAG, "readAll: dataReady=" + dataReady);
            if (dataReady == 0x12)
                break;
            try {
                Thread.sleep(30);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Any status other than 0x01 is used as the response byte count, whose last two bytes hold
        // the checksum (high byte last) over the rest. For example, status 0x12 = 18 gives 16 data
        // bytes, which are 4 channels of 4 bytes.
        if (dataReady != 0x01) {
            Log.i(TAG, "DATA_READY ---> dataReady= " + dataReady);
            wBuf[0] = DEBUG_DATA;
            if (NDTJni.IICWriteRead(wBuf, 1, rBuf, dataReady) > 0) {
                int tmp16;
                tmp16 = (short) (rBuf[dataReady -1]<<8&0xff00);
                tmp16 =  (short) ((tmp16 | (rBuf[dataReady -2]&0xff))&0xffff);

                if (tmp16 == Check.checkSum(rBuf, dataReady -2)) {
                    // Decodes the first CH_NUM * 4 bytes whatever the count was.
                    float[] values = byteArrayToFloat(rBuf);
                    System.arraycopy(values, 0, coef, 0, values.length);
                    coef[CH_NUM] = 0x01;
                } else {
                    Log.d("Check-check", "error");
                }
            } else {
                Log.d(TAG, "[DebugData -> read 0x88] I2C transfer error");
            }//end if read 0x88
        } else {
            // With status 0x01 only a single code byte is read, and it is stored unsigned in the
            // status slot.
            wBuf[0] = DEBUG_DATA;
            if(NDTJni.IICWriteRead(wBuf, 1, rBuf,1) < 0) {
                Log.d(TAG, "[DebugData <- 1 byte] I2C transfer error");
            } else {
                int code = rBuf[0] & 0xFF;
                coef[CH_NUM] = code;

                Log.d(TAG, "read model, return code:" + code);
            }
            Log.e(TAG, "readModel: dateReady=" + dataReady);
        }
        return coef;
    }

    @Override
    public int writeModel(int index, short[] model) {
        // Returns the device's result code, sign-extended from a byte, or 0 if the handshake does
        // not finish; failed transfers are only logged and the sequence goes on.
        int result=0;
        init();
        int coefInt;
        // Layout is register, length byte, index byte, 2 bytes per entry, and a 2-byte checksum;
        // for 10 entries the length byte is 24 and wBuf holds 25 bytes. The length is cast to a
        // byte, so it wraps above 255.
        byte[] wBuf = new byte[model.length * 2 + 1 + 4];
        byte[] rBuf =new byte[ 0xff];

        wBuf[0] = DEBUG_MODE; // debug mode
        wBuf[1] = WRITE_MODEL; //writeModel coef
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugMode -> 0x38] I2C transfer error");
        }

        /* write coef */
        wBuf[0] = DEBUG_DATA; // debug data
        wBuf[1] = (byte)(model.length * 2 + 1 + 3);
        wBuf[2] = (byte)index;
        for (int channel = 0; channel < model.length; channel++) {
            coefInt = (int) (model[channel]);
            wBuf[1 + channel * 2 + 2] = (byte) (coefInt >> 0);
            wBuf[1 + channel * 2 + 3] = (byte) (coefInt >> 8);
        }
        // The checksum covers the length byte, the index and all entries, which is model.length *
        // 2 + 2 bytes starting at wBuf[1].
        byte[] tmp12 = new byte[model.length * 2 + 2];
        System.arraycopy(wBuf, 1, tmp12, 0, model.length * 2 + 2);
        short tmp16 = Check.checkSum(tmp12, model.length * 2 + 2);
        wBuf[model.length * 2 + 3] = (byte) tmp16;
        wBuf[model.length * 2 + 4] = (byte)(tmp16 >> 8);
        Log.i(TAG, "writeModel: wBuf=" + Arrays.toString(wBuf));
        if (NDTJni.IICWriteRead(wBuf, wBuf.length, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugData -> channel, coefInt] I2C transfer error");
        }

        /* ready */
        wBuf[0] = DATA_READY; // data ready
        // The same length value is written to DATA_READY as the trigger; the loop then polls up to
        // 50 times, 30 ms apart, until the status is 0x01.
        wBuf[1] =(byte) (model.length * 2 + 1 + 3);
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugData -> 0x87 write length ] I2C transfer error");
        }
        Byte dataReady = 0x01;
        for (int i = 50; i > 0; i--) {
            wBuf[0] = DATA_READY;
            if (NDTJni.IICWriteRead(wBuf, 1, rBuf, 1) < 0) {
                Log.d(TAG, "[DataReady <- 1 byte] I2C transfer error");
                I2CProxy mI2C;
                mI2C = I2CProxy.getInstance();
                mI2C.open();
                wakeUp();
            }
            dataReady = rBuf[0];
            if (dataReady == 0x01)
                break;
            try {
                Thread.sleep(30);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        if (dataReady != (byte)0x01) {
            Log.d(TAG, "dataReady:" + dataReady + " I2C transfer error");
        }else {
            wBuf[0] = DEBUG_DATA; // debug data
            if (NDTJni.IICWriteRead(wBuf, 1, rBuf, 1) < 0) {
                Log.d(TAG, "[DebugData <- 1 byte] I2C transfer error");
            }else {
                result = rBuf[0];
                Log.d(TAG, "write model success, return code:" + result);
            }

        }
        // Clears both registers whatever the outcome.
        init();
        return result;
    }

    @Override
    public short[] readModel(int index) {
        // Returns null unless a response arrives and its checksum matches.
        init();
        short[] coef =null;
        short dataReady;
        byte[] wBuf = new byte[0xff];
        byte[] rBuf = new byte[0xff];

        wBuf[0] = DEBUG_MODE; // debug mode
        wBuf[1] = READ_MODEL; // read model
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugMode -> 0x39] I2C transfer error");
        }

        wBuf[0] = DEBUG_DATA;
        // The index is cast to a byte, so only its low 8 bits are sent.
        wBuf[1] = (byte) index;
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugData -> write index] I2C transfer error");
        }

        wBuf[0] = DATA_READY;
        wBuf[1] = 0x01;
        if (NDTJni.IICWriteRead(wBuf, 2, rBuf, 0) < 0) {
            Log.d(TAG, "[DebugData -> 0x01] I2C transfer error");
        }

        // Waits before polling; the loop stops as soon as the status differs from 0x01, and a
        // failed read keeps the previous status.
        sleep(50);

        dataReady = 0x01;
        for (int i = 5; i > 0; i--) {
            wBuf[0] = DATA_READY;
            if (NDTJni.IICWriteRead(wBuf, 1, rBuf, 1) < 0) {
                Log.d(TAG, "[DataReady <- 1 byte] I2C transfer error");
                I2CProxy mI2C;
                mI2C = I2CProxy.getInstance();
                mI2C.open();
                wakeUp();
            } else {
                dataReady = (short) (rBuf[0] & 0xff);
            }
            if (dataReady != 0x01)
                break;
            try {
                Thread.sleep(30);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // The status is taken as the response length n. Entries start at rBuf[2], with two header
        // bytes first and the checksum last. For n = 24 the result holds 10 entries, then rBuf[0]
        // as unsigned and rBuf[1] as signed, for 12 shorts, and the checksum covers the first 22
        // bytes.
        if (dataReady != 0x01) {
            Log.i(TAG, "DATA_READY ---> dataReady= " + dataReady);
            wBuf[0] = DEBUG_DATA;
            if (NDTJni.IICWriteRead(wBuf, 1, rBuf, dataReady) > 0) {
                int tmp16;
                tmp16 = (short) (rBuf[dataReady - 1] << 8 & 0xff00);
                tmp16 = (short) (tmp16 | (rBuf[dataReady - 2] & 0xff) & 0xFFFF);
                if (tmp16 == Check.checkSum(rBuf, dataReady - 2)) {
                    coef = new short[(dataReady - 4) / 2 + 2];
                    coef[(dataReady - 4) / 2] = (short) (rBuf[0] & 0xFF);
                    coef[(dataReady - 4) / 2 + 1] = (short) (rBuf[1]);
                    for (int i = 0; i < (dataReady - 4) / 2; i++) {
                        coef[i] = (short) (rBuf[2 + i * 2]&0xff |((rBuf[3 + i * 2]<<8) &0xff00));
                    }
                } else {
                    Log.d("Check-check", "error");
                }
            } else {
                Log.d(TAG, "[DebugData -> read 0x88] I2C transfer error");
            }//end if read 0x88
        }else {
            wBuf[0] = DEBUG_DATA;
            // If the status stays 0x01, the 158-byte read is only logged and the method returns
            // null.
            if(NDTJni.IICWriteRead(wBuf, 1, rBuf,158) < 0) {
                Log.d(TAG, "[DebugData <- 1 byte] I2C transfer error");
            }else {
                byte code = rBuf[0];
                Log.i(TAG, "readModel: "+Arrays.toString(rBuf));
                Log.d(TAG, "read model, return code:" + code);
            }
            Log.e(TAG, "readModel: dateReady="+dataReady);
        }
        init();
        return coef;
    }//end read model

    /**
     * Retries a fixed two-byte write up to 50 times until a transfer returns a non-negative
     * result, and returns whether one did.
     */
    private boolean wakeUp() {
        boolean ret = false;
        int result = -1;
        byte[] wBuf = new byte[] {0x1f,0x0a};
        byte[] rBuf = new byte[] { };

        for (int i = 50; result < 0 && i > 0; i--) {
            result = NDTJni.IICWriteRead(wBuf, 2, rBuf, 0);
        }//for (int i = 50; result < 0 && i > 0; i--)
        if (result >= 0) {
            ret = true;
        }//if (result >= 0)
        return ret;
    }

    /**
     * Assembles b[0..3] as a little-endian int.
     */
    private int byteArrayToInt(byte[] b) {
        int i = 0;
        i = i | ((int) b[0]) & 0xff;
        i = i | ((((int) b[1]) & 0xff) << 8);
        i = i | ((((int) b[2]) & 0xff) << 16);
        i = i | ((((int) b[3]) & 0xff) << 24);
        return i;
    }

    /**
     * Reverses writeAll's encoding: C4 09 00 00 gives 2500 and then 2.5f. b must hold at least
     * CH_NUM * 4 bytes.
     */
    private float[] byteArrayToFloat(byte[] b) {
        int i = 0;
        float[] f = new float[CH_NUM];
        for (int n = 0; n < CH_NUM; n++) {
            i = 0;
            i = i | ((int) b[n * 4 + 0]) & 0xff;
            i = i | ((((int) b[n * 4 + 1]) & 0xff) << 8);
            i = i | ((((int) b[n * 4 + 2]) & 0xff) << 16);
            i = i | ((((int) b[n * 4 + 3]) & 0xff) << 24);
            f[n] = (float) i / 1000f;
        }
        return f;
    }
    /**
     * A logged InterruptedException ends the wait early without being rethrown.
     */
    private void sleep(long miliseconds) {
        try {
            Thread.sleep(miliseconds);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
