/*
 * Five stages of a test, declared from INIT to PA_OFF.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum TestState {
    INIT,
    PA_ON,
    WAITING,
    MEASURING,
    PA_OFF;
}
