/*
 * Operations a fingerprint calibration implementation offers: setup with a callback, fresh, dark
 * and chart tests, teardown, and instruction text per calibration type.
 */
package com.oplus.engineermode.fingerprint.base;

public interface FingerprintCalibrateTask {

    String getCalibrationSop(int calibrateType);

    void init(FingerprintCalibrateCallback callback, boolean isNeedInit);

    boolean testFresh();

    boolean testDark();

    boolean testChart();

    void deinit();
}
