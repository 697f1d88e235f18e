package com.oplus.engineermode.device.config.chargespec;

import com.google.gson.annotations.SerializedName;

/**
 * Charge Test Specification around qc-adapter.
 */
public class ChargeSpecQC extends ChargeSpecBase {
    /**
     * Battery current range for slave battery.
     */
    @SerializedName("charge.sub.current.range")
    private final String mSubCurrentRange;

    /**
     * Construct method.
     *
     * @param batteryTempRange battery temperature range while charging
     * @param highBatteryCapacityBatteryTempRange battery temperature range when capacity > threshold.
     * @param batteryVoltageRange battery voltage range while charging
     * @param highBatteryCapacityBatteryVoltageRange battery voltage range when capacity > threshold.
     * @param batteryCurrentRange battery current range while charging.
     * @param highBatteryCapacityBatteryCurrentRange battery current range when capacity > threshold.
     * @param chargerVoltageRange Charge voltage range while charging.
     * @param highBatteryCapacityChargerVoltageRange Charge voltage range when capacity > threshold.
     * @param chargeTestBatteryLevelRange Battery level threshold to test start time.
     * @param highBatteryCapacityThreshold High battery capacity threshold
     * @param mainBatteryCurrentRange Main battery current norm value while charging.
     * @param highBatteryCapacityMainBatteryCurrentRange Main battery current norm value when capacity > threshold.
     * @param subBatteryCurrentRange Slave battery current norm value while charging.
     * @param highBatteryCapacitySubBatteryCurrentRange Slave battery current norm value when capacity > threshold.
     * @param batteryVoltageDeltaRange Battery voltage delta value between main and slave battery.
     * @param subCurrentRange Battery current range for slave battery.
     */
    public ChargeSpecQC(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                        String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                        String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                        String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                        String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                        String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                        String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                        String batteryVoltageDeltaRange, String subCurrentRange) {
        // Same argument order as the base constructor. A swap among the String parameters still
        // compiles.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
        // Stored under "charge.sub.current.range", the same key ChargeSpecPD uses, and separate
        // from the base "sub.battery.current.range".
        this.mSubCurrentRange = subCurrentRange;
    }

    /**
     * Override toString method.
     *
     * @return string.
     */
    @Override
    public String toString() {
        // The subclass field is printed first, then the base text.
        return "ChargeSpecQC{"
                + "mSubCurrentRange='" + mSubCurrentRange + '\''
                + "} " + super.toString();
    }

    /**
     * Returns the "charge.sub.current.range" value, not the base getSubBatteryCurrentRange. It is
     * null when that key is absent.
     */
    public String getSubCurrentRange() {
        return mSubCurrentRange;
    }

}
