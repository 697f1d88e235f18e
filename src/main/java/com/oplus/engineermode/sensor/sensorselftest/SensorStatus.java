package com.oplus.engineermode.sensor.sensorselftest;

import android.graphics.Color;

import com.oplus.engineermode.sensornew.sensor.EngineerSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a sensor calibration list: the sensor, and the status line shown for it with its
 * colour. A new row reads "Not Tested" in white.
 */
public class SensorStatus {
    private static final String STATUS_NOT_TESTED = "Not Tested";

    private final EngineerSensor mSensor;
    private String mStatus;
    private int mColor;

    public SensorStatus(EngineerSensor sensor) {
        mSensor = sensor;
        mStatus = STATUS_NOT_TESTED;
        mColor = Color.WHITE;
    }

    /**
     * One row for each sensor, in the given order.
     */
    public static List<SensorStatus> createSensorList(List<EngineerSensor> sensors) {
        List<SensorStatus> list = new ArrayList<>();
        if (sensors != null) {
            for (EngineerSensor sensor : sensors) {
                list.add(new SensorStatus(sensor));
            }
        }
        return list;
    }

    public EngineerSensor getSensor() {
        return mSensor;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
