/*
 * Runs the fingerprint sensor's automatic self-test through the OplusFingerprintManager given to
 * the constructor. When FingerprintHelper reports UFF support, it sends command 2001 with a
 * one-byte payload and returns 0. Otherwise it asks FingerprintHelper for engineering info of type
 * 3, passes the callback on, and returns that call's result.
 */
package com.oplus.engineermode.fingerprint.base;

import android.hardware.fingerprint.OplusFingerprintManager;

import com.oplus.engineermode.utils.Log;

public class FingerprintAutoTestTask {

    private static final String TAG = "FP_APK FingerprintAutoTestTask";

    private OplusFingerprintManager mOplusFingerprintManager;

    public FingerprintAutoTestTask(OplusFingerprintManager oplusFingerprintManager) {
        mOplusFingerprintManager = oplusFingerprintManager;
    }

    public int getAutoTestResult(FingerprintHelper.FingerprintAutoTestCallback fingerprintAutoTestCallback) {

        // A null manager returns -1 before any command is sent.
        if (mOplusFingerprintManager == null) {
            Log.d(TAG, " mFingerprintManager = null after  FingerprintManager.open() ");
            return -1;
        }

        int ret = 0;
        // On the UFF path ret keeps its initial 0 and the callback is not handed on.
        if (FingerprintHelper.isSupportUffSystem()) {
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 2001, new byte[1]);
        } else {
            Log.i(TAG, "getEngineeringInfo start");
            ret = FingerprintHelper.getEngineeringInfo(mOplusFingerprintManager, 3, fingerprintAutoTestCallback);
            Log.i(TAG, "getEngineeringInfo end");
            Log.d(TAG, "result = " + ret);
        }
        return ret;
    }
}
