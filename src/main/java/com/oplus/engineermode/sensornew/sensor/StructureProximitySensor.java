/*
 * Describes a structure proximity sensor to the engineer-mode framework: it reports a fixed sensor
 * type and name, judges calibration by comparing the stored calibration JSON against the sensor
 * parameter JSON, and writes a new calibration value through OplusSensorFeatureHelper. The status
 * check takes both JSON objects from the inherited getSensorParas and getSensorCalibrationData,
 * and saving packs the value with the inherited toByteArray.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureProximitySensor extends EngineerSensor {
    private static final int STRUCTURE_PROXIMITY_TYPE = 33171007;
    private static final int DEFAULT_CALI_OFFSET = 0;
    private static final String ENGINEER_MODE_NAME = "android.sensor.structure.proximity";
    private static final String TAG = "StructureProximitySensor";
    /**
     * Both key names are read from the calibration JSON, and ps_offset is also read from the
     * parameter JSON.
     */
    public static final String EXTRA_STRUCTURE_PROXIMITY_OFFSET = "ps_offset";
    public static final String EXTRA_STRUCTURE_PROXIMITY_FAR = "ps_far";

    protected StructureProximitySensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return STRUCTURE_PROXIMITY_TYPE;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Get calibration status for structure proximity sensor.
     * @return true for calibration passed, false for failed
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        // A missing or non-integer key makes getInt throw JSONException, which is logged and falls
        // through to the false return.
        int paraOffset;
        int caliOffset;
        int caliFar;
        try {
            JSONObject sensorPara = getSensorParas();
            JSONObject caliData = getSensorCalibrationData();
            // If either JSON object is absent, calibration is reported as failed without reading
            // any keys.
            if (sensorPara == null || caliData == null) {
                return false;
            }

            paraOffset = sensorPara.getInt(EXTRA_STRUCTURE_PROXIMITY_OFFSET);
            caliOffset = caliData.getInt(EXTRA_STRUCTURE_PROXIMITY_OFFSET);
            caliFar = caliData.getInt(EXTRA_STRUCTURE_PROXIMITY_FAR);
            // Passing needs both a calibrated ps_offset that differs from the parameter ps_offset
            // and a nonzero ps_far; for example, offsets 100 and 120 with far 45 give true, while
            // offsets 100 and 100, or far 0, give false.
            if (caliOffset != paraOffset) {
                if (caliFar != DEFAULT_CALI_OFFSET) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Save structure proximity sensor calibration data.
     * @param distance calibration value to save
     * @return true if the calibration data was saved, false otherwise
     */
    public boolean saveCalibrationData(int distance) {
        // The distance is packed into 4 bytes before it is handed to the helper.
        byte[] caliData = toByteArray(distance, 4);

        int slotId = 0;
        int result = OplusSensorFeatureHelper.saveCalibrationData(getSensorType(), slotId, caliData);
        // Only a positive helper result counts as saved; zero or a negative result returns false
        // and nothing is logged.
        if (result > 0) {
            EMLog.d(String.format(Locale.US, "structure proximity caliData = { %s }", Integer.toString(distance)));
            return true;
        }
        return false;
    }
}
