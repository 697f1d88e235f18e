package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one sensor type. Modes, parameters and validity are set from outside, and every mode query
 * returns false until the sensor is marked valid and has a mode list.
 */
public abstract class EngineerSensor {
    private static final String TAG = "EngineerSensor";

    // base of the vendor sensor types
    protected static final int QTI_SENSOR_TYPE_BASE = 33171000;

    // mode of sensor
    //
    // need factory calibration
    private static final String MODE_FACTORY_CALI = "factory_cali";

    // support batch calibration
    private static final String MODE_BATCH_CALI = "batch_cali";

    // multi parameter for engineer mode
    private static final String MODE_MULTI_PARAM = "multi_param";

    // virtual sensor, not a real hardware sensor
    private static final String MODE_VIRTUAL_SENSOR = "virtual_sensor";

    // whether this sensor is valid
    private boolean mIsValid;

    // sensor manager obtained from the context
    private SensorManager mSensorManager;

    // sensor which matches the sensor type
    private Sensor mSensor;

    // modes describing the capability of the corresponding sensor
    private List<String> mSensorModes;

    private JSONObject mSensorParas;

    /**
     * get the sensor type
     *
     * @return the sensor type
     */
    public abstract int getSensorType();

    public abstract String getEngineerModeSensorName();

    /**
     * get the calibration's status
     *
     * @return calibration status
     */
    public abstract boolean getSensorCalibrationStatus();

    /**
     * constructor of the EngineerSensor
     *
     * @param context application context
     */
    protected EngineerSensor(Context context) {
        // With a null context the manager stays null, so getSensor always returns null and
        // getSensorName falls back to the numeric type.
        if (context != null) {
            mSensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
        }
    }

    /**
     * whther support Batch calibration
     *
     * @return true if support Batch calibration
     */
    public boolean isSupportBatchCali() {
        if (isValid()) {
            List<String> sensorModes = getSensorModes();
            if (sensorModes != null) {
                return sensorModes.contains(MODE_BATCH_CALI);
            }
        }
        return false;
    }

    /**
     * whether need factory calibration
     *
     * @return true if need factory calibration
     */
    public boolean isNeedFactoryCali() {
        if (isValid()) {
            List<String> sensorModes = getSensorModes();
            if (sensorModes != null) {
                return sensorModes.contains(MODE_FACTORY_CALI);
            }
        }
        return false;
    }

    /**
     * whether support multi param
     *
     * @return true if support multi param
     */
    public boolean isMultiParam() {
        if (isValid()) {
            List<String> sensorModes = getSensorModes();
            if (sensorModes != null) {
                return sensorModes.contains(MODE_MULTI_PARAM);
            }
        }
        return false;
    }

    /**
     * whether is a virtual sensor, not a real hardware sensor
     *
     * @return true if is a virtual sensor
     */
    public boolean isVirtualSensor() {
        if (isValid()) {
            List<String> sensorModes = getSensorModes();
            if (sensorModes != null) {
                return sensorModes.contains(MODE_VIRTUAL_SENSOR);
            }
        }
        return false;
    }

    /**
     * get the Sensor object matching the sensor type
     *
     * @return the Sensor object, or null if none found
     */
    public Sensor getSensor() {
        // A found sensor is cached and reused. While nothing is found, the lookup repeats on every
        // call: first the default sensor, then the first entry listed for the type.
        if (mSensorManager != null) {
            if (mSensor == null) {
                mSensor = mSensorManager.getDefaultSensor(getSensorType());
            }
            if (mSensor == null) {
                List<Sensor> sensorList = mSensorManager.getSensorList(getSensorType());
                if (sensorList != null && !sensorList.isEmpty()) {
                    mSensor = sensorList.get(0);
                }
            }
        }
        return mSensor;
    }

    public String getSensorName() {
        String sensorName;
        Sensor sensor = getSensor();
        if (sensor != null) {
            sensorName = sensor.getName();
        } else {
            // Without a sensor the name is the decimal type, e.g. "33171055". Locale.US keeps the
            // digits ASCII.
            sensorName = String.format(Locale.US, "%d", getSensorType());
        }
        return sensorName;
    }

    public String getSensorVendor() {
        String vendor = null;
        Sensor sensor = getSensor();
        if (sensor != null) {
            vendor = sensor.getVendor();
        }
        return vendor;
    }

    public String getSensorModule() {
        String module = null;
        String sensorName = getSensorName();
        if (!TextUtils.isEmpty(sensorName)) {
            // The module is the first word of the name, and only when whitespace-collapsing leaves
            // at least two words. "abc   light sensor" gives "abc". A one-word name, including the
            // numeric fallback, gives null.
            String[] strings = sensorName.trim().replaceAll("\\s+", " ").split(" ");
            if (strings.length > 1) {
                module = strings[0];
            }
        }
        return module;
    }

    public String getStringType() {
        String stringType;
        Sensor sensor = getSensor();
        if (sensor != null) {
            stringType = sensor.getStringType();
        } else {
            stringType = null;
        }
        return stringType;
    }

    public String getShortName() {
        String shortName = null;
        String stringType = getStringType();
        if (!TextUtils.isEmpty(stringType)) {
            try {
                // Takes the text after the last dot: "android.sensor.accelerometer" gives
                // "accelerometer". With no dot, lastIndexOf is -1 and the whole string is kept.
                shortName = stringType.substring(stringType.lastIndexOf(".") + 1);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return shortName;
    }

    /**
     * Never returns null. Missing or unparsable data becomes an empty object, so callers meet
     * absent keys as JSONException rather than a null check.
     */
    public JSONObject getSensorCalibrationData() {
        JSONObject calibrationData = null;
        int sensorType = getSensorType();
        String caliDataStr = OplusSensorFeatureHelper.getSensorCalibrationData(sensorType);
        Log.i(TAG, String.format(Locale.US, "sensor : %d, caliDataStr = %s", sensorType, caliDataStr == null ? "null" : caliDataStr));

        if (caliDataStr != null) {
            try {
                calibrationData = new JSONObject(caliDataStr);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        if (null == calibrationData) {
            calibrationData = new JSONObject();
        }
        return calibrationData;
    }

    /**
     * Same as the method above, but for the given type instead of getSensorType.
     */
    public JSONObject getSensorCalibrationData(int sensorType) {
        JSONObject calibrationData = null;
        String caliDataStr = OplusSensorFeatureHelper.getSensorCalibrationData(sensorType);
        Log.i(TAG, String.format(Locale.US, "By type | sensor : %d, caliDataStr = %s", sensorType, caliDataStr == null ? "null" : caliDataStr));

        if (caliDataStr != null) {
            try {
                calibrationData = new JSONObject(caliDataStr);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        if (null == calibrationData) {
            calibrationData = new JSONObject();
        }
        return calibrationData;
    }

    /**
     * get sensor modes
     * @return sensor modes
     */
    public List<String> getSensorModes() {
        return mSensorModes;
    }

    /**
     * The list is kept as passed. Null makes every mode query return false.
     */
    protected void setSensorModes(List<String> sensorMode) {
        mSensorModes = sensorMode;
    }

    /**
     * get sensor supply parameter
     * @return sensor supply parameter
     */
    public JSONObject getSensorParas() {
        return mSensorParas;
    }

    protected void setSensorParas(JSONObject sensorParas) {
        mSensorParas = sensorParas;
    }

    /**
     * get whether is a valid sensor
     * @return true if is a valid sensor
     */
    public boolean isValid() {
        return mIsValid;
    }

    public void setValid(boolean isValid) {
        mIsValid = isValid;
    }

    /**
     * Little-endian, low byte first, filling at most 4 bytes; any remaining bytes stay 0. For
     * 0x12345678 with len 6 the result is 78 56 34 12 00 00. With len 2 it is 78 56, and the high
     * bytes are dropped.
     */
    protected static byte[] toByteArray(int val, int len) {
        byte[] b = new byte[len];
        int realSize = 4;
        for (int i = 0; i < realSize && i < len; i++) {
            b[i] = (byte) ((val >> (8 * i)) & 0xff);
        }
        return b;
    }

    @Override
    public String toString() {
        // Prints the cached sensor without triggering a lookup, so it shows null until getSensor
        // has found one.
        return "EngineerSensor{" +
                "mIsValid=" + mIsValid +
                ", mSensor=" + mSensor +
                ", mSensorModes=" + (mSensorModes == null ? "null" : Arrays.toString(mSensorModes.toArray())) +
                ", mSensorParas=" + (mSensorParas == null ? "null" : mSensorParas.toString()) +
                '}';
    }
}
