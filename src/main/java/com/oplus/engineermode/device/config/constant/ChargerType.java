/*
 * Lists the wired charger protocol kinds as plain enum constants.
 */
package com.oplus.engineermode.device.config.constant;

public enum ChargerType {
    NORMAL,
    VOOC,
    SVOOC,
    PD,
    QC,
    PPS,
    UFCS,
}
