/*
 * Lists a test command's states: not run, running, pass and fail.
 */
package com.oplus.engineermode.wireless.wlanftm;

public enum WlanFtmCommandState {
    NOT_TEST,
    TESTING,
    PASS,
    FAIL,
}
