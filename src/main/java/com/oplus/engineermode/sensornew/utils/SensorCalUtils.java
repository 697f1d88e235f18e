/*
 * Runs a sensor calibration through a vendor calibration HAL reached by reflection, trying the
 * HIDL interface first and the AIDL binder service second. calibrateSensor checks which service
 * resolves, then the matching calSensorBy method looks it up again and calls SensorsCal with the
 * sensor's type and the test type as a byte, returning the reply as a string. That string is meant
 * for parseCalResult, whose number tranCalResult maps to engineer-mode codes. The only shared
 * state is the last AIDL binder a death recipient was linked to.
 */
package com.oplus.engineermode.sensornew.utils;

import android.os.IBinder;
import android.os.ServiceManager;

import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

public class SensorCalUtils {
    private static final String TAG = "SensorCalUtils";

    /* The test type of sensor calibration*/
    public static final int CAL_TEST_TYPE_SW = 0x0;
    public static final int CAL_TEST_TYPE_HW = 0x01;
    public static final int CAL_TEST_TYPE_OEM = 0x02;
    public static final int CAL_TEST_TYPE_COM = 0x03;

    /* The result of sensor calibration*/
    public static final int CAL_INTERNAL_ERROR = -999;
    public static final int CAL_RESULT_FAIL = 0;
    public static final int CAL_RESULT_PASS = 1;
    public static final int CAL_RESULT_UNSUPPORTED = -1;

    /* The result of sensor calibration in engineer mode*/
    public static final int SENSOR_CAL_RESULT_PASS = 0;
    public static final int SENSOR_CAL_RESULT_UNSUPPORTED = -1;
    public static final int SENSOR_CAL_RESULT_FAIL = -2;
    public static final int SENSOR_CAL_RESULT_ERROR = -999;

    private static final String CLASS_OPLUS_SENSOR_HIDL_SENSOR_CALIBRATE
            = "vendor.qti.hardware.sensorscalibrate.V1_0.ISensorsCalibrate";
    private static final String CLASS_OPLUS_SENSOR_AIDL_CALIBRATE_STUB
            = "vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate$Stub";
    private static final String CLASS_OPLUS_SENSOR_AIDL_CALIBRATE_SERVICE
            = "vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate/default";

    /**
     * Last AIDL binder that got a death recipient, compared by identity so each binder object is
     * linked once even though the service is looked up on every call.
     */
    private static IBinder sLinkedBinder;

    /**
     * The api of sensor calibration
     */
    public static String calibrateSensor(EngineerSensor sensor, int engcalType) {
        LogUtils.logi("Start to calibrate");
        // Each check resolves the service afresh, and the chosen path resolves it again. When
        // neither resolves, the fallback is shaped for parseCalResult: " :-999" splits on ':' into
        // two parts and parses to -999.
        if (getHidlCalInstance() != null) {
            LogUtils.logi("Calibrate Sensor by HIDL");
            return calSensorByHidl(sensor, engcalType);
        } else if (getAidlcaliInstance() != null ) {
            LogUtils.logi("Calibrate Sensor by AIDL");
            return calSensorByAidl(sensor, engcalType);
        } else {
            return " :" + CAL_INTERNAL_ERROR;
        }
    }

    private static class AidlDeathRecipient implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            // This only logs. A new service binder is linked when it is next looked up.
            Log.e(TAG, "engineer hal died, reset hal proxy!");
        }
    }

    /**
     * Returns null when the class is absent or getService throws, since the exception is caught
     * and only logged. getService is static, so the class passed as receiver is ignored by
     * reflection.
     */
    private static Object getHidlCalInstance() {
        Object instance = null;
        try {
            Class<?> hidlClass = Class.forName(CLASS_OPLUS_SENSOR_HIDL_SENSOR_CALIBRATE);
            Method getProviderService = hidlClass.getMethod("getService");
            instance = getProviderService.invoke(hidlClass);
            LogUtils.logi("getHidlSensorCalibrate object:" + instance);
        } catch (Exception e) {
            LogUtils.loge("NoClassDefFoundError occur for V1.0_ISensorsCalibrate!");
            Log.i(TAG, e.getMessage());
        }
        return instance;
    }

    /**
     * Returns null when the stub class is missing, the service is not registered, or asInterface
     * or linkToDeath throws.
     */
    private static Object getAidlcaliInstance() {
        Object aidlInstance = null;
        try {
            Class<?> stubClass = Class.forName(CLASS_OPLUS_SENSOR_AIDL_CALIBRATE_STUB);
            Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
            IBinder binder = ServiceManager.getService(CLASS_OPLUS_SENSOR_AIDL_CALIBRATE_SERVICE);
            if (binder != null) {
                aidlInstance = asInterface.invoke(stubClass, binder);

                Log.i(TAG, "getAidlSensorCalibrate object is: " + aidlInstance);

                // Linking only a binder not seen before keeps repeated lookups of the same live
                // service from stacking death recipients.
                if (binder != sLinkedBinder) {
                    binder.linkToDeath(new AidlDeathRecipient(), 0);
                    sLinkedBinder = binder;
                }
            } else {
                Log.i(TAG, "getAidlSensorCalibrate service failed! ");
            }
        } catch (Exception e) {
            LogUtils.loge("NoClassDefFoundError occur for ISensorsCalibrate!");
            Log.e(TAG, e.getMessage());
        }
        return aidlInstance;
    }

    private static String calSensorByHidl(EngineerSensor sensor, int engcalType) {
        Object instance = getHidlCalInstance();
        String calResult = null;
        if (instance != null) {
            // The method is looked up on the proxy's runtime class; any failure in lookup or call
            // is logged and leaves calResult null.
            Class<?> Class = instance.getClass();
            try {
                Method sensorsCal =
                        Class.getMethod("SensorsCal", Integer.TYPE, Byte.TYPE);
                LogUtils.logi("Calibrate Sensor Type : " + sensor.getSensorType()
                        + " Test Type : " + engcalType);
                // engcalType is narrowed to a byte, so values outside -128..127 wrap; the
                // CAL_TEST_TYPE constants 0 to 3 pass unchanged.
                calResult = String.valueOf(sensorsCal.invoke(instance,
                        sensor.getSensorType(), (byte) engcalType));
                LogUtils.logi("Calibrate Sensor Result : " + calResult);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            LogUtils.loge("the sensorscalibrate hidl not exist");
        }
        return calResult;
    }

    private static String calSensorByAidl(EngineerSensor sensor, int engcalType) {
        Object aidlInstance = getAidlcaliInstance();
        String calResult = null;
        if (aidlInstance != null) {
            Class<?> Class = aidlInstance.getClass();
            try {
                //call SensorsCal(int type,byte option)to calibrate sensor
                Method sensorsCal = Class.getMethod("SensorsCal", Integer.TYPE, Byte.TYPE);
                LogUtils.logi("Calibrate Sensor Type : " + sensor.getSensorType()
                        + " Test Type : " + engcalType);
                // A null reply from the service becomes the text "null" through
                // String.valueOf(Object), which parseCalResult turns into -999.
                calResult = String.valueOf(sensorsCal.invoke(aidlInstance,
                        sensor.getSensorType(), (byte) engcalType));
                LogUtils.logi("Calibrate Sensor Result : " + calResult);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            LogUtils.loge("the sensorscalibrate aidl not exist");
        }
        return calResult;
    }

    /**
     * Parse the content of attribute 'cal_status'
     */
    public static int parseCalResult(String result) {
        LogUtils.logi("Cal Result: " + result);
        // Splits on ';' into attributes and each on ':' into key and value; the first attribute
        // with exactly two parts and a value that parses wins. For "status:1;code:5" it returns 1.
        // "a:b:c", "x: 1" (parseInt does not trim) or a non-numeric value is skipped.
        if (null != result && !result.isEmpty()) {
            String[] array =result.split(";");
            for (String attribute : array) {
                String[] param = attribute.split(":");
                if (param.length == 2) {
                    try {
                        return Integer.parseInt(param[1]);
                    } catch (NumberFormatException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        // Reached for null or empty input or when no attribute gives a usable number.
        return CAL_INTERNAL_ERROR;
    }

    /**
     * Transfer the sensor calibraion Result of SensorsCal for engineer mode
     * @param calResult The result of sensor calibration in SensorsCal
     * @return The sensor calibration result in engineer mode
     * RESULT mapping: PASS 0, FAIL -2, UnSupport -1, Error -999.
     */
    public static int tranCalResult(int calResult) {
        // Maps HAL codes to engineer-mode codes: 1 becomes 0, 0 becomes -2, -1 stays -1; any other
        // value, including -999 from parseCalResult, becomes -999.
        switch (calResult) {
            case CAL_RESULT_PASS:
                return SENSOR_CAL_RESULT_PASS;
            case CAL_RESULT_FAIL:
                return SENSOR_CAL_RESULT_FAIL;
            case CAL_RESULT_UNSUPPORTED:
                return SENSOR_CAL_RESULT_UNSUPPORTED;
        }
        return SENSOR_CAL_RESULT_ERROR;
    }
}
