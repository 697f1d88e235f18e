package com.oplus.engineermode.device.config.chargespec;

import com.google.gson.annotations.SerializedName;

/**
 * Charge Test Specification around pps-adapter.
 */
public class ChargeSpecPPS extends ChargeSpecBase {
    /**
     * If system is pps charging when testing for pps-adapter.
     */
    @SerializedName("check.pps.chg.ing")
    private final boolean mCheckPPSChging;
    /**
     * Current delta range for dual charge pump.
     */
    @SerializedName("dual.cp.current.delta.range")
    private final String mDualCPCurrentDeltaRange;
    /**
     * Ibus current delta range for three charge pumps.
     */
    @SerializedName("three.cp.current.ibus12.delta.range")
    private final String mThreeCPCurrentIbus12DeltaRange;

    /**
     * Ibus current delta range for three charge pumps.
     */
    @SerializedName("three.cp.current.ibus31.delta.range")
    private final String mThreeCPCurrentIbus31DeltaRange;
    /**
     * Ibus current range for one of three charge pumps.
     */
    @SerializedName("three.cp.current.ibus1.range")
    private final String mThreeCPCurrentIbus1Range;
    /**
     * Ibus current range for one of three charge pumps.
     */
    @SerializedName("three.cp.current.ibus2.range")
    private final String mThreeCPCurrentIbus2Range;
    /**
     * Ibus current range for one of three charge pumps.
     */
    @SerializedName("three.cp.current.ibus3.range")
    private final String mThreeCPCurrentIbus3Range;
    /**
     * Charge Power for three charge pumps when pps mode.
     */
    @SerializedName("three.cp.pps.charge.power")
    private final int mThreeCPPPSChargePower;
    /**
     * Battery current range for three charge pumps when battery temperate > threshold while charging.
     */
    @SerializedName("three.cp.pps.charge.hightemp.battery.current.range")
    private final String mThreeCPPPSHighTpBatteryCurrentRange;
    /**
     * Battery voltage range for three charge pumps when battery temperate <= threshold while charging.
     */
    @SerializedName("three.cp.pps.charge.normal.battery.voltage.range")
    private final String mThreeCPPPSNormalBatteryVoltageRange;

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
     * @param checkPPSChging If system is pps charging when testing for pps-adapter.
     * @param dualCPCurrentDeltaRange Current delta range for dual charge pump.
     * @param threeCPCurrentIbus12DeltaRange Ibus current delta range for three charge pumps.
     * @param threeCPCurrentIbus31DeltaRange Ibus current delta range for three charge pumps.
     * @param threeCPCurrentIbus1Range Ibus current range for one of three charge pumps.
     * @param threeCPCurrentIbus2Range Ibus current range for one of three charge pumps.
     * @param threeCPCurrentIbus3Range Ibus current range for one of three charge pumps.
     * @param threeCPPPSChargePower Charge Power for three charge pumps when pps mode.
     * @param threeCPPPSHighTpBatteryCurrentRange Battery current range for three charge pumps
     *                                            when battery temperate > threshold while charging.
     * @param threeCPPPSNormalBatteryVoltageRange Battery voltage range for three charge pumps
     *                                            when battery temperate <= threshold while charging.
     */
    public ChargeSpecPPS(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                         String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                         String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                         String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                         String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                         String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                         String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                         String batteryVoltageDeltaRange, boolean checkPPSChging, String dualCPCurrentDeltaRange,
                         String threeCPCurrentIbus12DeltaRange, String threeCPCurrentIbus31DeltaRange,
                         String threeCPCurrentIbus1Range, String threeCPCurrentIbus2Range,
                         String threeCPCurrentIbus3Range, int threeCPPPSChargePower,
                         String threeCPPPSHighTpBatteryCurrentRange, String threeCPPPSNormalBatteryVoltageRange) {
        // Base arguments are passed in the base order. The PPS-only values follow in the order the
        // fields are assigned below.
        super(batteryTempRange, highBatteryCapacityBatteryTempRange, batteryVoltageRange,
                highBatteryCapacityBatteryVoltageRange, batteryCurrentRange, highBatteryCapacityBatteryCurrentRange,
                chargerVoltageRange, highBatteryCapacityChargerVoltageRange, chargeTestBatteryLevelRange,
                highBatteryCapacityThreshold, mainBatteryCurrentRange, highBatteryCapacityMainBatteryCurrentRange,
                subBatteryCurrentRange, highBatteryCapacitySubBatteryCurrentRange, batteryVoltageDeltaRange);
        // Primitive field. When read from JSON without "check.pps.chg.ing", it stays false.
        this.mCheckPPSChging = checkPPSChging;
        // "dual.cp.current.delta.range" is the same key that the VOOC, SVOOC and UFCS specs read.
        this.mDualCPCurrentDeltaRange = dualCPCurrentDeltaRange;
        // The ibus12 key is shared with ChargeSpecSVOOC. Only this class reads the ibus31 delta
        // and the ibus3 range.
        this.mThreeCPCurrentIbus12DeltaRange = threeCPCurrentIbus12DeltaRange;
        this.mThreeCPCurrentIbus31DeltaRange = threeCPCurrentIbus31DeltaRange;
        this.mThreeCPCurrentIbus1Range = threeCPCurrentIbus1Range;
        this.mThreeCPCurrentIbus2Range = threeCPCurrentIbus2Range;
        this.mThreeCPCurrentIbus3Range = threeCPCurrentIbus3Range;
        // Primitive int. It stays 0 when "three.cp.pps.charge.power" is absent.
        this.mThreeCPPPSChargePower = threeCPPPSChargePower;
        // Only a high-temperature current range and a normal-temperature voltage range are stored.
        // There is no normal-temperature current range or high-temperature voltage range here.
        this.mThreeCPPPSHighTpBatteryCurrentRange = threeCPPPSHighTpBatteryCurrentRange;
        this.mThreeCPPPSNormalBatteryVoltageRange = threeCPPPSNormalBatteryVoltageRange;
    }

    /**
     * Override toString method.
     *
     * @return string.
     */
    @Override
    public String toString() {
        // PPS fields are printed first, then the base text. The charge power comes last, after the
        // range strings.
        return "ChargeSpecPPS{"
                + "mCheckPPSChging=" + mCheckPPSChging
                + ", mDualCPCurrentDeltaRange='" + mDualCPCurrentDeltaRange
                + ", mThreeCPCurrentIbus12DeltaRange='" + mThreeCPCurrentIbus12DeltaRange
                + ", mThreeCPCurrentIbus31DeltaRange'=" + mThreeCPCurrentIbus31DeltaRange
                + ", mThreeCPCurrentIbus1Range'=" + mThreeCPCurrentIbus1Range
                + ", mThreeCPCurrentIbus2Range'=" + mThreeCPCurrentIbus2Range
                + ", mThreeCPCurrentIbus3Range'=" + mThreeCPCurrentIbus3Range
                + ", mThreeCPPPSHighTpBatteryCurrentRange'=" + mThreeCPPPSHighTpBatteryCurrentRange
                + ", mThreeCPPPSNormalBatteryVoltageRange'=" + mThreeCPPPSNormalBatteryVoltageRange
                + ", mThreeCPPPSChargePower'=" + mThreeCPPPSChargePower + '\''
                + "} " + super.toString();
    }

    public String getDualCPCurrentDeltaRange() {
        return mDualCPCurrentDeltaRange;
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
     * The ibus31 delta range, read from "three.cp.current.ibus31.delta.range". It is null when
     * absent.
     */
    public String getThreeCPCurrentIbus31DeltaRange() {
        return mThreeCPCurrentIbus31DeltaRange;
    }

    public String getThreeCPCurrentIbus3Range() {
        return mThreeCPCurrentIbus3Range;
    }

    /**
     * Returns 0 when the power key was missing.
     */
    public int getThreeCPPPSChargePower() {
        return mThreeCPPPSChargePower;
    }

    /**
     * Raw string from the high-temperature key. It may be null.
     */
    public String getThreeCPPPSHighTpBatteryCurrentRange() {
        return mThreeCPPPSHighTpBatteryCurrentRange;
    }

    public String getThreeCPPPSNormalBatteryVoltageRange() {
        return mThreeCPPPSNormalBatteryVoltageRange;
    }

    /**
     * False when the JSON lacked "check.pps.chg.ing".
     */
    public boolean isCheckPPSChging() {
        return mCheckPPSChging;
    }
}
