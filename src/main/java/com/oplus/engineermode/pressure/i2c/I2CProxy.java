/*
 * Keeps one shared proxy that opens the chip's device node once and forwards every read and write
 * to one of five implementation objects, each created with the proxy and kept for its whole life.
 * open, close and isOpened share the mOpened flag under the instance lock. The forwarding methods
 * neither check that flag nor take the lock. Two polling paths exist: mData with readDataReady,
 * getData and clearDataReady, and mPollingData, which also answers wakeUp.
 */
package com.oplus.engineermode.pressure.i2c;

import android.util.Log;

import com.oplus.engineermode.pressure.jni.NDTJni;

/**
 * One door to the pressure sensor chip on I2C: opens its device node through NDTJni and hands each
 * read and write to the register, coefficient, firmware status and polling implementations.
 */
public class I2CProxy {
    private static final String TAG = "pressure-I2CProxy";
    private static I2CProxy sInstance;

    private final RWRegInterface mReg = new RWRegImpl();
    private final RWCoeffInterface mCoeff = new RWCoeffImpl();
    private final ReadFwStatusInterface mFwStatus = new ReadFwStatusImpl();
    private final PollingDataInterface mData = new PollingDataImpl();
    private final ReadPollingDataInterface mPollingData = new ReadPollingDataImpl();
    private boolean mOpened = false;

    /**
     * Lazily creates the single instance; synchronizing on the class keeps two first callers from
     * building two proxies.
     */
    public static synchronized I2CProxy getInstance() {
        if (sInstance == null) {
            sInstance = new I2CProxy();
        }
        return sInstance;
    }

    public synchronized void open() {
        // A second open while the node is already open returns at once, so the native open runs
        // only once per open and close cycle.
        if (mOpened) {
            return;
        }
        try {
            // A negative result from the native open counts as failure and leaves mOpened false,
            // so a later open tries again.
            mOpened = NDTJni.OpenDeviceNode() >= 0;
        } catch (LinkageError e) {
            // no native library: the device has no pressure chip driver
            Log.e(TAG, "open failed: " + e);
            mOpened = false;
        }
    }

    public synchronized void close() {
        // Closing a node that never opened, or closing twice, does nothing.
        if (mOpened) {
            NDTJni.CloseDeviceNode();
            mOpened = false;
        }
    }

    public synchronized boolean isOpened() {
        return mOpened;
    }

    /**
     * wakeUp goes to the polling-data implementation, not to the register one.
     */
    public boolean wakeUp() {
        return mPollingData.wakeUp();
    }

    public byte[] sendCalibrateCmd() {
        return mReg.sendCalibrateCmd();
    }

    public byte[] sendCalibrateEndCmd() {
        return mReg.sendCalibrateEndCmd();
    }

    public boolean writeCoeffs(float[] coefs) {
        return mCoeff.writeCoeffs(coefs);
    }

    public float[] readCoeffs() {
        return mCoeff.readCoeffs();
    }

    public byte[] afeNoiseSwitch(boolean isNoisy) {
        return mFwStatus.afeNoiseSwitch(isNoisy);
    }

    public byte[] readFwVersion() {
        return mFwStatus.readFwVersion();
    }

    public int[] readModuleDetail() {
        return mFwStatus.readModuleDetail();
    }

    public int readAdc2UvCoef() {
        return mFwStatus.readAdc2UvCoef();
    }

    public short readDac2UvCoef() {
        return mFwStatus.readDac2UvCoef();
    }

    public short[] readOffset() {
        return mFwStatus.readOffset();
    }

    public short[] readCalibrateCoef() {
        return mFwStatus.readCalibrateCoef();
    }

    public short[] readTempCoef() {
        return mFwStatus.readTempCoef();
    }

    public short[] readTempBattery() {
        return mFwStatus.readTempBattery();
    }

    public void setDataDebugMode(byte mode) {
        mData.setDebugMode(mode);
    }

    public int readDataReady() {
        return mData.readDataReady();
    }

    public short[] getData(int chLen) {
        return mData.getData(chLen);
    }

    public void clearDataReady() {
        mData.clearDataReady();
    }

    public void setPollingDataDebugMode(byte mode) {
        mPollingData.setDebugMode(mode);
    }

    public int readPollingDataReady() {
        return mPollingData.readDataReady();
    }

    /**
     * rLen is passed through unchanged; the polling implementation decides how many values come
     * back.
     */
    public short[] getPollingData(int rLen) {
        return mPollingData.getData(rLen);
    }

    /**
     * This path clears through clearDataCnt, where the mData path uses clearDataReady.
     */
    public void clearPollingDataReady() {
        mPollingData.clearDataCnt();
    }
}
