/*
 * Holds the display and runtime state of one sensor aging entry: a name, its sensor type, an
 * enabled flag, a flag for switching its sensor delay, a delay index, a received-event flag and an
 * attached JSON setting. Instances are plain mutable holders with no validation. The setting
 * fragments read and flip the two boolean flags from list switches, and toString dumps every field
 * for logging.
 */
package com.oplus.engineermode.aging.setting.activity.sensor;

import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import org.json.JSONObject;

public class SensorAgingItem {

    private String mItemName;
    private EngineerSensorType mEngineerSensorType;
    private boolean mItemEnable;
    /**
     * Starts at 0 from the constructor; setSensorDelayIndex accepts any int, including negatives,
     * with no range check.
     */
    private int mSensorDelayIndex;
    private boolean mNeedSwitchSensorDelay;
    /**
     * Not set by the constructor, so it starts false until setSensorEventReceived is called.
     */
    private boolean mSensorEventReceived;
    /**
     * Null until setItemSetting is called; the getter returns this same JSONObject reference, so
     * edits made through it change this item's setting.
     */
    private JSONObject mItemSetting;

    public SensorAgingItem(String itemName, EngineerSensorType engineerSensorType,
            boolean itemEnable, boolean needSwitchSensorDelay) {
        mItemName = itemName;
        mEngineerSensorType = engineerSensorType;
        mItemEnable = itemEnable;
        mNeedSwitchSensorDelay = needSwitchSensorDelay;
        mSensorDelayIndex = 0;
    }

    public String getItemName() {
        return mItemName;
    }

    public EngineerSensorType getEngineerSensorType() {
        return mEngineerSensorType;
    }

    public boolean isItemEnable() {
        return mItemEnable;
    }

    public void setItemEnable(boolean itemEnable) {
        mItemEnable = itemEnable;
    }

    public boolean isNeedSwitchSensorDelay() {
        return mNeedSwitchSensorDelay;
    }

    public void setNeedSwitchSensorDelay(boolean needSwitchSensorDelay) {
        mNeedSwitchSensorDelay = needSwitchSensorDelay;
    }

    public int getSensorDelayIndex() {
        return mSensorDelayIndex;
    }

    public void setSensorDelayIndex(int sensorDelayIndex) {
        mSensorDelayIndex = sensorDelayIndex;
    }

    public boolean isSensorEventReceived() {
        return mSensorEventReceived;
    }

    public void setSensorEventReceived(boolean sensorEventReceived) {
        mSensorEventReceived = sensorEventReceived;
    }

    public JSONObject getItemSetting() {
        return mItemSetting;
    }

    public void setItemSetting(
            JSONObject itemSetting) {
        mItemSetting = itemSetting;
    }

    @Override
    public String toString() {
        return "SensorAgingItem{"
                + "mItemName='" + mItemName + '\''
                + ", mEngineerSensorType=" + mEngineerSensorType
                + ", mItemEnable=" + mItemEnable
                + ", mSensorDelayIndex=" + mSensorDelayIndex
                + ", mNeedSwitchSensorDelay=" + mNeedSwitchSensorDelay
                + ", mSensorEventReceived=" + mSensorEventReceived
                + ", mItemSetting=" + mItemSetting
                + '}';
    }
}
