/*
 * Integer result codes and outcome values, PASS through BACK_PRESSED, for model tests.
 */
package com.oplus.engineermode.modeltest;

public class ModelTestResult {

    public static final int RESULT_CODE_PASS = 80001;
    public static final int RESULT_CODE_FAIL = 80002;
    public final static int PASS = 1;
    public final static int TRY_AGAIN = 2;
    public final static int FAIL = 3;
    public final static int BACK_PRESSED = 4;
}
