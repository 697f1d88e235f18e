/*
 * Parses a semicolon-separated list of calibration steps into FingerprintCalibrateCmdCase objects,
 * keeps them in order, and links each to its successor as it goes. It also turns on the new
 * calibration flow flag when any step carries VERIFY_CALI_DATA_CMD. The first five steps are
 * exposed by position, and each getter returns null past the end of the list.
 */
package com.oplus.engineermode.fingerprint.base;

import android.util.Log;

import java.util.ArrayList;

public class FingerprintCalibrateCmdCases {
    private static final String TAG = "FP_DEBUG FingerprintCalibrateCmdCases";
    private ArrayList<FingerprintCalibrateCmdCase> mArrayCmdCases;

    /**
     * Set to true by initCmdCases once a step with VERIFY_CALI_DATA_CMD is parsed; nothing here
     * resets it.
     */
    public boolean mNewCaliFlow = false;

    //check new cali flow or not.
    private static int VERIFY_CALI_DATA_CMD = 0x07E0;

    public FingerprintCalibrateCmdCases() {
        mArrayCmdCases = new ArrayList<>();
    }

    /**
     * init Cmdcases
     *
     * @param str
     * @return
     */
    public boolean initCmdCases(String str) {
        Log.e(TAG, "FP_DEBUG initCmdcases");
        String[] parseCmds;
        if (str == null || str.equals("")) {
            Log.e(TAG, "cmdcases is null");
            return false;
        }
        parseCmds = str.split(";");
        Log.e(TAG, "parsecmds.length = " + parseCmds.length);
        // Parsing stops at the first invalid step and returns false; steps parsed before it stay
        // in the list, already linked.
        for (int i = 0; i < parseCmds.length; i++) {
            FingerprintCalibrateCmdCase fcmdcase = new FingerprintCalibrateCmdCase();
            Log.e(TAG, "parsecmds[" + i + "] = " + parseCmds[i]);
            if (!fcmdcase.initCmdCase(parseCmds[i])) {
                return false;
            }
            // Links the previous step to this one before it is added, so the final step keeps a
            // null next.
            if (i - 1 >= 0) {
                mArrayCmdCases.get(i - 1).setNext(fcmdcase);
            }
            mArrayCmdCases.add(fcmdcase);
            if (fcmdcase.getCmd() == VERIFY_CALI_DATA_CMD) {
                Log.e(TAG, "fcmdcase cmdId = " + fcmdcase.getCmd());
                mNewCaliFlow = true;
            }
        }
        return true;
    }

    /**
     * get first cmdcase
     *
     * @return
     */
    public FingerprintCalibrateCmdCase getFistCmdCase() {
        return (mArrayCmdCases.size() > 0) ? mArrayCmdCases.get(0) : null;
    }

    /**
     * get second cmdcase
     *
     * @return
     */
    public FingerprintCalibrateCmdCase getSecondCmdCase() {
        return (mArrayCmdCases.size() > 1) ? mArrayCmdCases.get(1) : null;
    }

    /**
     * get third cmdcase
     *
     * @return
     */
    public FingerprintCalibrateCmdCase getThirdCmdCase() {
        return (mArrayCmdCases.size() > 2) ? mArrayCmdCases.get(2) : null;
    }

    /**
     * get fourth cmdcase
     *
     * @return
     */
    public FingerprintCalibrateCmdCase getFourthCmdCase() {
        return (mArrayCmdCases.size() > 3) ? mArrayCmdCases.get(3) : null;
    }

    /**
     * get fifth cmdcase
     *
     * @return
     */
    public FingerprintCalibrateCmdCase getFifthCmdCase() {
        return (mArrayCmdCases.size() > 4) ? mArrayCmdCases.get(4) : null;
    }

    public boolean isNewCaliFlow() {
        return mNewCaliFlow;
    }

}
