/*
 * Holds one PA measurement, its power and an error code; PATestCase ignores the power whenever the
 * code is nonzero.
 */
package com.oplus.rftoolkitlib;

/**
 * PA test result.
 */
public class PATestResult {
    public int power;
    public int errorCode;
    public PATestResult() {
        clear();
    }
    public PATestResult(int dbm10, int code) {
        power = dbm10;
        errorCode = code;
    }
    public PATestResult(PATestResult other) {
        power = other.power;
        errorCode = other.errorCode;
    }

    @Override
    public String toString() {
        return "RfToolkitTestResult{" + power + ", " + errorCode + "}";
    }
    public void clear() {
        power = 0;
        errorCode = 0;
    }
}
