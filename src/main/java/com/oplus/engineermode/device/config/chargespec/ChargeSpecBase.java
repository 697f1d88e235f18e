package com.oplus.engineermode.device.config.chargespec;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Charge Test Specification around adapter.
 */
public class ChargeSpecBase {
    /**
     * Battery temperature range while charging.
     */
    @SerializedName("battery.temperate.range")
    private String mBatteryTempRange;
    /**
     * Battery temperature range when capacity > threshold.
     */
    @SerializedName("high.capacity.battery.temperate.range")
    private String mHighBatteryCapacityBatteryTempRange;
    /**
     * Battery voltage range while charging.
     */
    @SerializedName("battery.voltage.range")
    private String mBatteryVoltageRange;
    /**
     * Battery voltage range when capacity > threshold.
     */
    @SerializedName("high.capacity.battery.voltage.range")
    private String mHighBatteryCapacityBatteryVoltageRange;
    /**
     * Battery current range while charging.
     */
    @SerializedName("battery.current.range")
    private String mBatteryCurrentRange;
    /**
     * Battery current range when capacity > threshold.
     */
    @SerializedName("high.capacity.battery.current.range")
    private String mHighBatteryCapacityBatteryCurrentRange;
    /**
     * Charge voltage range while charging.
     */
    @SerializedName("charger.voltage.range")
    private String mChargerVoltageRange;
    /**
     * Charge voltage range when capacity > threshold.
     */
    @SerializedName("high.capacity.charger.voltage.range")
    private String mHighBatteryCapacityChargerVoltageRange;

    /**
     * Battery level threshold to test start time.
     */
    @SerializedName("charge.battery.level.range")
    private String mChargeTestBatteryLevelRange;
    /**
     * High battery capacity threshold.
     */
    @SerializedName("high.capacity.threshold")
    private int mHighBatteryCapacityThreshold;

    /**
     * Main battery current norm value while charging.
     */
    @SerializedName("main.battery.current.range")
    private String mMainBatteryCurrentRange;
    /**
     * Main battery current norm value when capacity > threshold.
     */
    @SerializedName("high.capacity.main.battery.current.range")
    private String mHighBatteryCapacityMainBatteryCurrentRange;
    /**
     * Slave battery current norm value while charging.
     */
    @SerializedName("sub.battery.current.range")
    private String mSubBatteryCurrentRange;
    /**
     * Slave battery current norm value when capacity > threshold.
     */
    @SerializedName("high.capacity.sub.battery.current.range")
    private String mHighBatteryCapacitySubBatteryCurrentRange;

    /**
     * Battery voltage delta value between main and slave battery .
     */
    @SerializedName("battery.voltage.delta.range")
    private String mBatteryVoltageDeltaRange;

    /**
     * Lets Gson build the object before it fills the fields from the serialized names above. Any
     * key missing from the JSON leaves its String field null and the threshold at 0.
     */
    public ChargeSpecBase() {
    }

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
     */
    public ChargeSpecBase(String batteryTempRange, String highBatteryCapacityBatteryTempRange,
                          String batteryVoltageRange, String highBatteryCapacityBatteryVoltageRange,
                          String batteryCurrentRange, String highBatteryCapacityBatteryCurrentRange,
                          String chargerVoltageRange, String highBatteryCapacityChargerVoltageRange,
                          String chargeTestBatteryLevelRange, int highBatteryCapacityThreshold,
                          String mainBatteryCurrentRange, String highBatteryCapacityMainBatteryCurrentRange,
                          String subBatteryCurrentRange, String highBatteryCapacitySubBatteryCurrentRange,
                          String batteryVoltageDeltaRange) {
        // Every range argument is a String, and most sit next to another String, so two swapped
        // arguments still compile. Keep the assignment order matched to the parameter list, which
        // every subclass repeats in its super call.
        this.mBatteryTempRange = batteryTempRange;
        this.mHighBatteryCapacityBatteryTempRange = highBatteryCapacityBatteryTempRange;
        this.mBatteryVoltageRange = batteryVoltageRange;
        this.mHighBatteryCapacityBatteryVoltageRange = highBatteryCapacityBatteryVoltageRange;
        this.mBatteryCurrentRange = batteryCurrentRange;
        this.mHighBatteryCapacityBatteryCurrentRange = highBatteryCapacityBatteryCurrentRange;
        this.mChargerVoltageRange = chargerVoltageRange;
        this.mHighBatteryCapacityChargerVoltageRange = highBatteryCapacityChargerVoltageRange;
        this.mChargeTestBatteryLevelRange = chargeTestBatteryLevelRange;
        // The only numeric field in the base. When read from JSON without the
        // "high.capacity.threshold" key it stays 0.
        this.mHighBatteryCapacityThreshold = highBatteryCapacityThreshold;
        this.mMainBatteryCurrentRange = mainBatteryCurrentRange;
        this.mHighBatteryCapacityMainBatteryCurrentRange = highBatteryCapacityMainBatteryCurrentRange;
        this.mSubBatteryCurrentRange = subBatteryCurrentRange;
        this.mHighBatteryCapacitySubBatteryCurrentRange = highBatteryCapacitySubBatteryCurrentRange;
        this.mBatteryVoltageDeltaRange = batteryVoltageDeltaRange;
    }

    /**
     * Override toString method.
     *
     * @return string.
     */
    @Override
    public String toString() {
        // Prints only the first ten fields. The main, sub and voltage delta ranges are not listed,
        // so use toGson when every field is needed.
        return "ChargeSpecBase{"
                + "mBatteryTempRange='" + mBatteryTempRange + '\''
                + ", mBatteryVoltageRange='" + mBatteryVoltageRange + '\''
                + ", mHighBatteryCapacityBatteryTempRange='" + mHighBatteryCapacityBatteryTempRange + '\''
                + ", mHighBatteryCapacityBatteryVoltageRange='" + mHighBatteryCapacityBatteryVoltageRange + '\''
                + ", mBatteryCurrentRange='" + mBatteryCurrentRange + '\''
                + ", mHighBatteryCapacityBatteryCurrentRange='" + mHighBatteryCapacityBatteryCurrentRange + '\''
                + ", mChargerVoltageRange='" + mChargerVoltageRange + '\''
                + ", mHighBatteryCapacityChargerVoltageRange='" + mHighBatteryCapacityChargerVoltageRange + '\''
                + ", mChargeTestBatteryLevelRange='" + mChargeTestBatteryLevelRange + '\''
                + ", mHighBatteryCapacityThreshold=" + mHighBatteryCapacityThreshold + '}';
    }

    /**
     * Get as json format string.
     *
     * @return json format string
     */
    public String toGson() {
        // Gson serializes by runtime class, so a subclass instance also writes its own fields,
        // each under its @SerializedName key. Null fields are left out of the output by default,
        // and a new Gson instance is built on every call.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * Returns the raw range string without parsing it. It is null when the key was missing from
     * the JSON.
     */
    public String getBatteryCurrentRange() {
        return mBatteryCurrentRange;
    }

    /**
     * Getter method.
     *
     * @return property.
     */
    public String getBatteryTempRange() {
        return mBatteryTempRange;
    }

    public String getBatteryVoltageDeltaRange() {
        return mBatteryVoltageDeltaRange;
    }

    /**
     * Raw range string, not parsed here. It may be null.
     */
    public String getBatteryVoltageRange() {
        return mBatteryVoltageRange;
    }

    public String getChargeTestBatteryLevelRange() {
        return mChargeTestBatteryLevelRange;
    }

    public String getChargerVoltageRange() {
        return mChargerVoltageRange;
    }

    public String getHighBatteryCapacityBatteryCurrentRange() {
        return mHighBatteryCapacityBatteryCurrentRange;
    }

    public String getHighBatteryCapacityBatteryTempRange() {
        return mHighBatteryCapacityBatteryTempRange;
    }

    public String getHighBatteryCapacityBatteryVoltageRange() {
        return mHighBatteryCapacityBatteryVoltageRange;
    }

    public String getHighBatteryCapacityChargerVoltageRange() {
        return mHighBatteryCapacityChargerVoltageRange;
    }

    /**
     * Null when the high-capacity key is absent. No fallback to the normal-capacity main range is
     * applied.
     */
    public String getHighBatteryCapacityMainBatteryCurrentRange() {
        return mHighBatteryCapacityMainBatteryCurrentRange;
    }

    /**
     * Null when the high-capacity key is absent. No fallback to the normal-capacity sub range is
     * applied.
     */
    public String getHighBatteryCapacitySubBatteryCurrentRange() {
        return mHighBatteryCapacitySubBatteryCurrentRange;
    }

    /**
     * Returns 0 when the JSON lacked the threshold key.
     */
    public int getHighBatteryCapacityThreshold() {
        return mHighBatteryCapacityThreshold;
    }

    public String getMainBatteryCurrentRange() {
        return mMainBatteryCurrentRange;
    }

    public String getSubBatteryCurrentRange() {
        return mSubBatteryCurrentRange;
    }

}
