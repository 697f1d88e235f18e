package com.oplus.engineermode.device.config.chargespec;

import com.google.gson.annotations.SerializedName;

/**
 * Charge Test Specification around vooc-adapter.
 */
public class ChargeSpecVOOC extends ChargeSpecBase {
    /**
     * If system is vooc charging.
     */
    @SerializedName("check.voocchg.ing")
    private final boolean mCheckVOOCChging;
    /**
     * Current delta range for dual charge pump.
     */
    @SerializedName("dual.cp.current.delta.range")
    private final String mDualCPCurrentDeltaRange;

    /**
     * Construct method.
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
     * @param checkVOOCChging If system is vooc charging.
     * @param dualCPCurrentDeltaRange Current delta range for dual charge pump.
     */
    public ChargeSpecVOOC(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                          String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                          String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                          String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                          String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                          String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                          String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                          String batteryVoltageDeltaRange, boolean checkVOOCChging, String dualCPCurrentDeltaRange) {
        // Base arguments are passed in the base order, with the flag and dual charge pump range
        // appended last.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
        // Same "check.voocchg.ing" key as ChargeSpecSVOOC. The flag stays false when that key is
        // absent.
        this.mCheckVOOCChging = checkVOOCChging;
        // "dual.cp.current.delta.range" is shared with the SVOOC, PPS and UFCS specs.
        this.mDualCPCurrentDeltaRange = dualCPCurrentDeltaRange;
    }

    /**
     * Override toString method.
     *
     * @return string.
     */
    @Override
    public String toString() {
        // VOOC fields are printed first, then the base text.
        return "ChargeSpecVOOC{"
                + "mCheckVOOCChging=" + mCheckVOOCChging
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
     * False when the JSON lacked "check.voocchg.ing".
     */
    public boolean isCheckVOOCChging() {
        return mCheckVOOCChging;
    }
}
