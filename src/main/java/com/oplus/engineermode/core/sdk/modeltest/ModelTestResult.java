/*
 * Holds the result codes ModelTestItemBaseActivity passes to setResult: 1 to 4 in model test mode,
 * and 80001 and 80002 in extra-test mode.
 */
package com.oplus.engineermode.core.sdk.modeltest;

public class ModelTestResult {
    /**
     * for modeltest.
     */
    public static final int PASS = 1;
    public static final int TRY_AGAIN = 2;
    public static final int FAIL = 3;
    public static final int BACK_PRESSED = 4;

    /**
     * for extraModelTest.
     */
    public static final int RESULT_CODE_PASS = 80001;
    public static final int RESULT_CODE_FAIL = 80002;
}
