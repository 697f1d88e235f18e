/*
 * Holds one sensor entry for an anti-test settings list: a display name, its EngineerSensorType
 * and a selected flag. The constructor fills all three fields, and each getter and setter pair
 * reads or replaces one field without checks, so null names or types are stored as given.
 */
package com.oplus.engineermode.anti.anticase.sensor;

import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

public class SensorAntiSettingItem {
    private String mSensorName;
    private EngineerSensorType mEngineerSensorType;
    private boolean mHasSelect;

    public SensorAntiSettingItem(String sensorName, EngineerSensorType engineerSensorType, boolean hasSelect) {
        mSensorName = sensorName;
        mEngineerSensorType = engineerSensorType;
        mHasSelect = hasSelect;
    }

    public String getmSensorName() {
        return mSensorName;
    }

    public void setmSensorName(String sensorName) {
        this.mSensorName = sensorName;
    }

    public EngineerSensorType getmEngineerSensorType() {
        return mEngineerSensorType;
    }

    public void setmEngineerSensorType(EngineerSensorType engineerSensorType) {
        this.mEngineerSensorType = engineerSensorType;
    }

    public boolean ismHasSelect() {
        return mHasSelect;
    }

    public void setmHasSelect(boolean hasSelect) {
        this.mHasSelect = hasSelect;
    }
}
