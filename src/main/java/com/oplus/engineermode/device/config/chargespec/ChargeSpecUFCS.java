package com.oplus.engineermode.device.config.chargespec;

import com.google.gson.annotations.SerializedName;

/**
 * Charge Test Specification around UFCS adapter.
 */
public class ChargeSpecUFCS extends ChargeSpecBase {
    /**
     * If system is ufcs charging while testing for ufcs-adapter.
     */
    @SerializedName("check.ufcschg.ing")
    private final boolean mCheckUFCSChging;
    /**
     * Current delta range for dual charge pump.
     */
    @SerializedName("dual.cp.current.delta.range")
    private final String mDualCPCurrentDeltaRange;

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
     * @param checkUFCSChging If system is ufcs charging while testing for ufcs-adapter.
     * @param dualCPCurrentDeltaRange Current delta range for dual charge pump.
     */
    public ChargeSpecUFCS(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                          String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                          String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                          String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                          String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                          String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                          String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                          String batteryVoltageDeltaRange, boolean checkUFCSChging, String dualCPCurrentDeltaRange) {
        // Base arguments are passed in the base order, with the flag and dual charge pump range
        // appended last.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
        // The field binds the "check.ufcschg.ing" key. It is separate from the PPS
        // "check.pps.chg.ing" key and stays false when that key is absent.
        this.mCheckUFCSChging = checkUFCSChging;
        // "dual.cp.current.delta.range" is the same key that the VOOC, SVOOC and PPS specs read.
        this.mDualCPCurrentDeltaRange = dualCPCurrentDeltaRange;
    }

    /**
     * Override toString method.
     *
     * @return string.
     */
    @Override
    public String toString() {
        // UFCS fields are printed first, then the base text.
        return "ChargeSpecUFCS{"
                + "mCheckUFCSChging=" + mCheckUFCSChging
                + ", mDualCPCurrentDeltaRange='" + mDualCPCurrentDeltaRange + '\''
                + "} " + super.toString();
    }

    /**
     * Raw string, not parsed here. It is null when the key is absent.
     */
    public String getDualCPCurrentDeltaRange() {
        return mDualCPCurrentDeltaRange;
    }

    /**
     * Reports the "check.ufcschg.ing" value. It is false when that key was missing.
     */
    public boolean isCheckUFCSChging() {
        return mCheckUFCSChging;
    }
}
