/*
 * Four states of a condition check, without int codes.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum ConditionCheckStatus {
    PASS, FAIL, PENDING, UNKNOWN;
}
