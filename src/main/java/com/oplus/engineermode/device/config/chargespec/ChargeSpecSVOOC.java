package com.oplus.engineermode.device.config.chargespec;

import com.google.gson.annotations.SerializedName;

/**
 * Charge Test Specification around svooc-adapter.
 */
public class ChargeSpecSVOOC extends ChargeSpecBase {
    /**
     * If system is vooc charging.
     */
    @SerializedName("check.voocchg.ing")
    private final boolean mCheckVOOCChging;
    /**
     * Current delta range for dual cp.
     */
    @SerializedName("dual.cp.current.delta.range")
    private final String mDualCPCurrentDeltaRange;
    /**
     * Ibus current delta range for three charge pumps.
     */
    @SerializedName("three.cp.current.ibus12.delta.range")
    private final String mThreeCPCurrentIbus12DeltaRange;
    /**
     * Ibus current range for one of three charge pumps.
     */
    @SerializedName("three.cp.current.ibus1.range")
    private final String mThreeCPCurrentIbus1Range;
    /**
     * Ibus2 current range for the three charge pumps, the counterpart of the ibus1 range above.
     */
    @SerializedName("three.cp.current.ibus2.range")
    private final String mThreeCPCurrentIbus2Range;
    /**
     * Ibus current range for one of three charge pumps when capacity > threshold.
     */
    @SerializedName("high.capacity.three.cp.current.ibus1.range")
    private String mHighBatteryCapacityThreeCPCurrentIbus1Range;
    /**
     * High-capacity counterpart of the ibus2 range, for when capacity is above the threshold.
     */
    @SerializedName("high.capacity.three.cp.current.ibus2.range")
    private String mHighBatteryCapacityThreeCPCurrentIbus2Range;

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
     * @param checkVOOCChging If system is vooc charging.
     * @param dualCPCurrentDeltaRange Current delta range for dual cp.
     * @param threeCPCurrentIbus12DeltaRange Ibus current delta range for three charge pumps.
     * @param threeCPCurrentIbus1Range Ibus current range for one of three charge pumps.
     * @param threeCPCurrentIbus2Range Ibus current range for one of three charge pumps.
     * @param highBatteryCapacityThreeCPCurrentIbus1Range Ibus current range for one of three charge pumps
     *                                                    when capacity > threshold.
     * @param highBatteryCapacityThreeCPCurrentIbus2Range Ibus current range for one of three charge pumps
     *                                                    when capacity > threshold.
     */
    public ChargeSpecSVOOC(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                           String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                           String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                           String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                           String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                           String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                           String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                           String batteryVoltageDeltaRange, boolean checkVOOCChging, String dualCPCurrentDeltaRange,
                           String threeCPCurrentIbus12DeltaRange, String threeCPCurrentIbus1Range,
                           String threeCPCurrentIbus2Range, String highBatteryCapacityThreeCPCurrentIbus1Range,
                           String highBatteryCapacityThreeCPCurrentIbus2Range) {
        // Base arguments are passed in the base order. The SVOOC values follow in the order they
        // are assigned below.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
        // Primitive flag. It stays false when "check.voocchg.ing" is absent, the same key
        // ChargeSpecVOOC reads.
        this.mCheckVOOCChging = checkVOOCChging;
        // "dual.cp.current.delta.range" is the same key that the VOOC, PPS and UFCS specs read.
        this.mDualCPCurrentDeltaRange = dualCPCurrentDeltaRange;
        // Same key as the ibus12 delta in ChargeSpecPPS. This class holds no ibus31 delta or ibus3
        // range.
        this.mThreeCPCurrentIbus12DeltaRange = threeCPCurrentIbus12DeltaRange;
        this.mThreeCPCurrentIbus1Range = threeCPCurrentIbus1Range;
        this.mThreeCPCurrentIbus2Range = threeCPCurrentIbus2Range;
        // Unlike the other fields here, the two high-capacity ranges are not final. Nothing in
        // this class reassigns them after construction.
        this.mHighBatteryCapacityThreeCPCurrentIbus1Range = highBatteryCapacityThreeCPCurrentIbus1Range;
        this.mHighBatteryCapacityThreeCPCurrentIbus2Range = highBatteryCapacityThreeCPCurrentIbus2Range;
    }

    /**
     * Override toString method.
     *
     * @return string.
     */
    @Override
    public String toString() {
        // SVOOC fields are printed first, then the base text.
        return "ChargeSpecSVOOC{"
                + "mCheckVOOCChging=" + mCheckVOOCChging
                + ", mDualCPCurrentDeltaRange='" + mDualCPCurrentDeltaRange
                + ", mThreeCPCurrentIbus12DeltaRange=" + mThreeCPCurrentIbus12DeltaRange
                + ", mThreeCPCurrentIbus1Range=" + mThreeCPCurrentIbus1Range
                + ", mThreeCPCurrentIbus2Range=" + mThreeCPCurrentIbus2Range
                + ", mHighBatteryCapacityThreeCPCurrentIbus1Range="
                + mHighBatteryCapacityThreeCPCurrentIbus1Range
                + ", mHighBatteryCapacityThreeCPCurrentIbus2Range="
                + mHighBatteryCapacityThreeCPCurrentIbus2Range + '\''
                + "} " + super.toString();
    }

    public String getDualCPCurrentDeltaRange() {
        return mDualCPCurrentDeltaRange;
    }

    /**
     * Null when the high-capacity key is absent. It does not fall back to
     * getThreeCPCurrentIbus1Range.
     */
    public String getHighBatteryCapacityThreeCPCurrentIbus1Range() {
        return mHighBatteryCapacityThreeCPCurrentIbus1Range;
    }

    /**
     * Null when the high-capacity key is absent. It does not fall back to
     * getThreeCPCurrentIbus2Range.
     */
    public String getHighBatteryCapacityThreeCPCurrentIbus2Range() {
        return mHighBatteryCapacityThreeCPCurrentIbus2Range;
    }

    public String getThreeCPCurrentIbus12DeltaRange() {
        return mThreeCPCurrentIbus12DeltaRange;
    }

    public String getThreeCPCurrentIbus1Range() {
        return mThreeCPCurrentIbus1Range;
    }

    public String getThreeCPCurrentIbus2Range() {
        return mThreeCPCurrentIbus2Range;
    }

    /**
     * False when the JSON lacked "check.voocchg.ing".
     */
    public boolean isCheckVOOCChging() {
        return mCheckVOOCChging;
    }
}
