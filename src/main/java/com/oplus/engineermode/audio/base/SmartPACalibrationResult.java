/*
 * Holds one smart PA calibration outcome: a pass flag and the calibration data string, which is
 * null when no usable data was read.
 */
package com.oplus.engineermode.audio.base;

public class SmartPACalibrationResult {
    private boolean mCaliResult;
    private String mCaliParameter;

    public SmartPACalibrationResult(boolean calibrationResult, String caliParameter) {
        mCaliResult = calibrationResult;
        mCaliParameter = caliParameter;
    }

    public String getCaliParameter() {
        return mCaliParameter;
    }

    public boolean getCaliResult() {
        return mCaliResult;
    }
}
