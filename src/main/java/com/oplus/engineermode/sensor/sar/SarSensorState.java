/*
 * Distance reading of a channel; SarSensorInfo starts at UNKNOWN.
 */
package com.oplus.engineermode.sensor.sar;

public enum SarSensorState {
    FAR,
    NEAR,
    UNKNOWN
}
