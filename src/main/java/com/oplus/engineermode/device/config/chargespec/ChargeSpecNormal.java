package com.oplus.engineermode.device.config.chargespec;

import com.google.gson.annotations.SerializedName;

/**
 * Charge Test Specification around normal charging.
 */
public class ChargeSpecNormal extends ChargeSpecBase {
    /**
     * Battery temperature delta range between wait-plugin stage and check stage.
     */
    @SerializedName("battery.temp.plugin.delta.range")
    private final String mBatteryTempRangeDeltaAfterPlugin;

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
     * @param batteryTempRangeDeltaAfterPlugin Battery temperature delta range between wait-plugin stage and check stage.
     */
    public ChargeSpecNormal(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                            String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                            String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                            String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                            String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                            String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                            String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                            String batteryVoltageDeltaRange, String batteryTempRangeDeltaAfterPlugin) {
        // Arguments pass through in the base constructor's order. A mix-up among the adjacent
        // String parameters would not be caught by the compiler.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
        // Final, yet Gson still writes it by reflection when the object comes from JSON. It is
        // null if "battery.temp.plugin.delta.range" is absent.
        this.mBatteryTempRangeDeltaAfterPlugin = batteryTempRangeDeltaAfterPlugin;
    }

    /**
     * Override toString method.
     *
     * @return string.
     */
    @Override
    public String toString() {
        // The subclass field is printed first, then the base text, which does not cover every base
        // field.
        return "ChargeSpecNormal{mBatteryTempRangeDeltaAfterPlugin='"
                + mBatteryTempRangeDeltaAfterPlugin + '\''
                + "} " + super.toString();
    }

    /**
     * Raw string, not parsed here. It may be null when the key was missing.
     */
    public String getBatteryTempRangeDeltaAfterPlugin() {
        return mBatteryTempRangeDeltaAfterPlugin;
    }
}
