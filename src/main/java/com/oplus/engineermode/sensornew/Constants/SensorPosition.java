/*
 * Lists where a sensor can sit on the panel, including a sub-panel corner.
 */
package com.oplus.engineermode.sensornew.Constants;

public enum SensorPosition {
    LEFT_TOP,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_BOTTOM,
    CENTER_LEFT,
    CENTER_TOP,
    CENTER_RIGHT,
    CENTER_BOTTOM,
    CENTER,
    SUB_PANEL_RIGHT_TOP
}
