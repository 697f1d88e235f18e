/*
 * Lists four linear vibrator versions; the first is marked deprecated.
 */
package com.oplus.engineermode.device.config.constant;

public enum LinearVibratorVersion {
    @Deprecated VERSION_1, VERSION_2, VERSION_3, VERSION_4,
}
