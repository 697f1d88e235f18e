/*
 * Outcomes of a memory test, from not started through finished, skipped, disabled or unsupported.
 */
package com.oplus.engineermode.aging.constant;

public enum MEMTestAResult {
    NOT_START, START, SUCCESS, FAIL, SKIP, UNKNOWN, DISABLE, NOT_SUPPORT, NOT_EXISTS;
}
