/*
 * Adds no fields or behavior to ChargeSpecBase; only its type sets it apart from the base and from
 * its sibling spec classes, and its constructor hands every limit straight to the base.
 */
package com.oplus.engineermode.device.config.chargespec;

/**
 * Charge Test Specification around AirSVOOC wireless fast charging.
 */
public class ChargeSpecAirSVOOC extends ChargeSpecBase {

    /**
     * Takes six range strings, each paired with a high-battery-capacity counterpart (temperature,
     * voltage, current, charger voltage, main and sub battery current), plus the battery-level
     * range, the capacity threshold and the voltage-delta range.
     */
    public ChargeSpecAirSVOOC(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                        String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                        String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                        String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                        String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                        String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                        String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                        String batteryVoltageDeltaRange) {
        // Passes the arguments on unchanged and in the same order; since all but the threshold are
        // Strings, two swapped arguments would still compile.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
    }
}
