/*
 * Light sensor for the left screen side. Its platform type depends on a project option, its
 * calibration status is delegated to the parent, and it checks its mode list for after-sale
 * support.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

import java.util.List;

public class MainWiseLightSensorLeft extends WiseLightSensor {
    public static final int TYPE_SCREEN_VICE_LIGHT_SENSOR = 33171031;
    public static final int TYPE_SCREEN_LIGHT_SENSOR = 33171102;
    private static final String MODE_NO_AFTERSALE_LIGHT_SENSOR = "no_aftersale";

    @Override
    public int getSensorType() {
        // With left wise RGB support the vice screen type is used, otherwise the plain screen
        // type. The choice is made again on every call.
        return SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()
                ? TYPE_SCREEN_VICE_LIGHT_SENSOR : TYPE_SCREEN_LIGHT_SENSOR;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return super.getSensorCalibrationStatus();
    }

    /**
     * Returns false for an invalid sensor or a missing mode list, and otherwise an exact match for
     * no_aftersale.
     */
    public boolean isNoAfterSaleSensor() {
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                return modes.contains(MODE_NO_AFTERSALE_LIGHT_SENSOR);
            }
        }
        return false;
    }

    protected MainWiseLightSensorLeft(Context context) {
        super(context);
    }
}
