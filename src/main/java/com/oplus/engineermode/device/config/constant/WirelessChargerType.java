/*
 * Wireless charging modes, including a reverse mode, as plain constants.
 */
package com.oplus.engineermode.device.config.constant;

public enum WirelessChargerType {
    BPP,
    EPP,
    AIR_VOOC,
    AIR_SVOOC,
    REVERSE

}
