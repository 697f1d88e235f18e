/*
 * Channel test result; stays NOT_INIT until something sets PASS or FAIL.
 */
package com.oplus.engineermode.sensor.sar;

public enum SarSensorTestState {
    NOT_INIT,
    PASS,
    FAIL
}
