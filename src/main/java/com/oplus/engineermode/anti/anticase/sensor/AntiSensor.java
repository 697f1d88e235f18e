package com.oplus.engineermode.anti.anticase.sensor;

/**
 * One row of the sensor anti test: the sensor's task name and sub name, its result string and the
 * side (control mode 0 left, 1 as laid out, 2 right) its result shows on.
 */
public class AntiSensor {
    private final String mItemName;
    private final String mSensorName;
    private String mAgingResult;
    private int mControlMode = 1;

    public AntiSensor(String itemName, String sensorName, String agingResult) {
        mItemName = itemName;
        mSensorName = sensorName;
        mAgingResult = agingResult;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getSensorName() {
        return mSensorName;
    }

    public String getAgingResult() {
        return mAgingResult;
    }

    public void setAgingResult(String agingResult) {
        mAgingResult = agingResult;
    }

    public int getControlMode() {
        return mControlMode;
    }

    public void setControlMode(int controlMode) {
        mControlMode = controlMode;
    }
}
