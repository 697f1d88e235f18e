/*
 * Fold state sensor that inherits FoldHall's cali-type-driven getters and calibration check
 * unchanged. It overrides only the engineer mode name and a fixed type id, which equals the id
 * FoldHall returns on the QCOM SEE architecture.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

public class FoldState extends FoldHall {
    private static final String ENGINEER_MODE_NAME = "android.sensor.foldstate";
    public static final int TYPE_MTK_FOLD_STATE_SENSOR = 33171063;
    public static final int MTK_FOLD_HALL_STATE_INDEX = 0;
    protected FoldState(Context context) {
        super(context);
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return super.getSensorCalibrationStatus();
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return TYPE_MTK_FOLD_STATE_SENSOR;
    }
}
