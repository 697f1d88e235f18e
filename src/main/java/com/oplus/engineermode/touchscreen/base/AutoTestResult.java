package com.oplus.engineermode.touchscreen.base;

import java.util.Locale;

/**
 * an class use for save the result of tp auto test.
 */
public class AutoTestResult {
    private String mTestInfo;
    private boolean mTestResult;

    /**
     * Leaves the result false and the info null until the setters run, so a test that never sets a
     * verdict reports failure.
     */
    public AutoTestResult() {
    }

    public AutoTestResult(String testInfo, boolean testResult) {
        this.mTestInfo = testInfo;
        this.mTestResult = testResult;
    }

    @Override
    public String toString() {
        // A null info prints as empty brackets instead of "null"; the pass flag is always printed.
        return String.format(Locale.US, "result=%s, info=[ %s ]",
                Boolean.toString(mTestResult), mTestInfo == null ? "" : mTestInfo);
    }

    /**
     * get the mTestInfo.
     *
     * @return the test info
     */
    public String getTestInfo() {
        return mTestInfo;
    }

    /**
     * get the mTestResult.
     *
     * @return the test result
     */
    public boolean getTestResult() {
        return mTestResult;
    }

    /**
     * set test info.
     *
     * @param testInfo test info
     */
    public void setTestInfo(String testInfo) {
        this.mTestInfo = testInfo;
    }

    /**
     * set test result.
     *
     * @param testResult test result
     */
    public void setTestResult(boolean testResult) {
        this.mTestResult = testResult;
    }
}
