package com.oplus.engineermode.anti.constant;

/**
 * State of an anti-interference item or set; an item's state only moves forward in this order.
 */
public enum AntiState {
    READY,
    PASS,
    SKIP,
    MANUAL_ABORT,
    FAIL
}
