/*
 * Records one test cycle's outcome as two int states: one for the automatic touch-panel test and
 * one for the touch phase. Each holds one of the four ANTI_TOUCH constants, and both are set
 * through the constructor or the setters.
 */
package com.oplus.engineermode.anti.anticase.touch;

public class AntiTouchResult {
    public static final int ANTI_TOUCH_NOT_START = -1;
    public static final int ANTI_TOUCH_TESTING = 0;
    public static final int ANTI_TOUCH_PASS = 1;
    public static final int ANTI_TOUCH_FAIL = 2;
    private int mAutoTestResult;
    private int mTouchResult;

    /**
     * The no-argument constructor leaves both states at 0, which equals ANTI_TOUCH_TESTING rather
     * than ANTI_TOUCH_NOT_START.
     */
    public AntiTouchResult() {

    }

    public AntiTouchResult(int autoTestResult, int touchResult) {
        mAutoTestResult = autoTestResult;
        mTouchResult = touchResult;
    }

    public int getAutoTestResult() {
        return mAutoTestResult;
    }

    public void setAutoTestResult(int autoTestResult) {
        mAutoTestResult = autoTestResult;
    }

    public int getTouchResult() {
        return mTouchResult;
    }

    public void setTouchResult(int touchResult) {
        mTouchResult = touchResult;
    }
}
