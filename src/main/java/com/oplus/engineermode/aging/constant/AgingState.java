/*
 * Lifecycle states of an aging run, from ready and running to its outcomes.
 */
package com.oplus.engineermode.aging.constant;

public enum AgingState {
    READY,
    AGING,
    REBOOT_PENDING,
    PASS,
    SKIP,
    MANUAL_ABORT,
    EXCEPTION_ABORT,
    FAIL,
    ABNORMAL_BOOT
}
