package com.oplus.engineermode.constants;

/**
 * Separate from ReserveTestResult.UNKNOWN; the two types cannot be swapped for each other.
 */
public enum TestResult {
    /**
     * the test task has not been started or not finished
     */
    PENDING,
    /**
     * test is passed
     */
    PASS,
    /**
     * test is failed
     */
    FAIL,
    /**
     * test result is ignored
     */
    IGNORED,
    /**
     * request not support cmd
     */
    NOT_SUPPORT,
    UNKNOWN
}
