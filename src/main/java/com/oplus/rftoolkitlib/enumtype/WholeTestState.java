/*
 * Overall test results, including low-battery and pre-check failure.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum WholeTestState {
    PASS,
    FAIL,
    EXCEPTION,
    LOWBAT,
    PRE_CHECK_FAIL,
    UNKNOWN;
}
