/*
 * Subclasses ChargeSpecBase without adding state or behavior, so its type alone tells it from the
 * other specs; every limit goes to the base constructor untouched.
 */
package com.oplus.engineermode.device.config.chargespec;

/**
 * Charge Test Specification around BPP wireless charging.
 */
public class ChargeSpecWirelessBPP extends ChargeSpecBase {

    /**
     * Fifteen inputs: six range strings, each with a high-battery-capacity version (temperature,
     * voltage, current, charger voltage, main and sub battery current), plus the battery-level
     * range, the capacity threshold and the voltage-delta range.
     */
    public ChargeSpecWirelessBPP(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                        String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                        String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                        String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                        String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                        String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                        String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                        String batteryVoltageDeltaRange) {
        // Forwards each argument in its own position; fourteen of them are Strings, so a swap
        // would not be caught by the compiler.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
    }
}
