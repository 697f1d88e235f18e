/*
 * Gives raw register access to the I2C device through NDTJni.IICWriteRead. readReg and writeReg
 * first run the same bounded two-byte wake loop, then send the register address as the first byte
 * of a single transfer. The two calibrate methods send one transfer, wait 50 ms, then read two
 * bytes from register 2 and return them.
 */
package com.oplus.engineermode.pressure.i2c;

import android.util.Log;

import com.oplus.engineermode.pressure.jni.NDTJni;

import java.util.Arrays;

public class RWRegImpl implements RWRegInterface {
    private static final String TAG = "RWRegImpl";
    @Override
    public byte[] readReg(byte reg, int length) {
        wakeUp();
        byte[] wBuf = new byte[1];
        byte[] rBuf = new byte[length];

        wBuf[0] = reg;
        int ret = NDTJni.IICWriteRead(wBuf, 1, rBuf, length);
        Log.d(TAG, ret + Arrays.toString(rBuf));
        if (ret < 0) {
            return null;
        }//if (ret < 0)
        return rBuf;
    }

    @Override
    public boolean writeReg(byte reg, byte[] data) {
        wakeUp();
        boolean ret = true;
        // The register comes first, followed by the data in order; reg 0x10 with data {1, 2} is
        // sent as {0x10, 1, 2}. Returns false only on a transfer error.
        byte[] wBuf = new byte[1 + data.length];
        byte[] rBuf = new byte[] {};

        wBuf[0] = reg;
        for (int i = 1; i < wBuf.length; i++) {
            wBuf[i] = data[i-1];
        }

        if (NDTJni.IICWriteRead(wBuf, wBuf.length, rBuf, 0) < 0) {
            return false;
        }
        return ret;
    }

    @Override
    public byte[] sendCalibrateCmd() {
        byte[] bytes ={};
        byte[] rBuffer = new byte[]{};
        // Neither transfer result is checked, so the two-byte array is returned even if the read
        // failed.
        NDTJni.IICWriteRead(bytes,3,rBuffer,0);
        sleep(50);
        byte[] cmd = new byte[1];
        byte[] reg = new byte[2];
         cmd[0]=2;
         NDTJni.IICWriteRead(cmd,1,reg,2);
        Log.d("sendCalibrateCmd",""+ Arrays.toString(reg));
        return reg;
    }

    @Override
    public byte[] sendCalibrateEndCmd() {
        byte[] bytes ={};
        byte[] rBuffer = new byte[]{};
        NDTJni.IICWriteRead(bytes,3,rBuffer,0);
        sleep(50);
        byte[] cmd = new byte[1];
        byte[] reg = new byte[2];
        cmd[0]=2;
        NDTJni.IICWriteRead(cmd,1,reg,2);
        Log.d("sendCalibrateCmd",""+Arrays.toString(reg));
        return reg;
    }

    private void sleep(long miliseconds) {
        try {
            // Negative delays are clamped to 0 because Thread.sleep rejects negative values.
            Thread.sleep(miliseconds <= 0 ? 0 : miliseconds);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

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
}
