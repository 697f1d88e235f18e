package com.oplus.engineermode.sensornew.utils;

import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reflection bridge to the vendor oplusSensor feature service. Every public call binds the service
 * or reuses it, then looks up its method on the interface class named in sOplusSensorFeatruelName.
 * Any failure becomes that method's own failure value (null, -1, false or 0) instead of an
 * exception.
 */
public class OplusSensorFeatureHelper {

    private static final String TAG = "OplusSensorHelper";

    public static final int MTK_SENSOR_CALIBRATE = 0;
    public static final int MTK_FAKE_PROXIMITY_LOW_POWER_CALI = 1;
    public static final int MTK_FAKE_PROXIMITY_HIGH_POWER_CALI = 2;
    public static final int MTK_PROXIMITY_DISTANCE_CALI = 3;
    public static final int MTK_SENSOR_SELF_TEST = 4;
    public static final int MTK_UNDERSCREEN_RPROXIMITY_CROSSTALK_CALI = 6;
    public static final int MTK_UNDERSCREEN_RPROXIMITY_1CM_CALI = 7;
    public static final int MTK_UNDERSCREEN_RPROXIMITY_3CM_CALI = 8;

    public static final int PROXIMITY_SWITCH_CALI_PARAM1 = 0;
    public static final int PROXIMITY_SWITCH_CALI_PARAM2 = 1;

    private static final String SCREEN_LIGHT_CALI_PARAMETER_PATH = "cali_coe";
    private static final String SCREEN_LIGHT_W_MAX_PATH = "white_max_lux";
    private static final String SCREEN_LIGHT_R_MAX_PATH = "red_max_lux";
    private static final String SCREEN_LIGHT_G_MAX_PATH = "green_max_lux";
    private static final String SCREEN_LIGHT_B_MAX_PATH = "blue_max_lux";

    private static final String SKU_PROPERTY = "hw_region_id";

    private static final String LIGHT_SENSOR_GAIN_ALS_PATH = "gain_als";
    private static final String LIGHT_SENSOR_ALS_PATH = "als";

    private static final String PROXIMITY_SENSOR_PS_PATH = "ps";
    private static final String PROXIMITY_SENSOR_PS_RAW_PATH = "ps_raw";
    private static final String PROXIMITY_SENSOR_PS_STATE_PATH = "ps_state";
    private static final String PROXIMITY_SENSOR_PS_CALI_PATH = "cali";

    private static final String LCD_SREEN_TYPE = "lcd";
    private static final String SUB_LCD_SREEN_TYPE = "lcd_s";

    private static final int ALS_PS_DATA_LENGTH = 16;
    private static final int LCD_SREEN_STRING_LENGTH = 100;

    private static Object sOplusSensorAidlService = null;
    private static final String CLASS_OPLUS_SENSOR_AIDL_FEATURE =
            "vendor.oplus.hardware.oplusSensor.ISensorFeature";
    private static final String CLASS_OPLUS_SENSOR_AIDL_STUB =
            "vendor.oplus.hardware.oplusSensor.ISensorFeature$Stub";
    private static final String CLASS_OPLUS_SENSOR_AIDL_SERVICE =
            "vendor.oplus.hardware.oplusSensor.ISensorFeature/default";
    private static final String CLASS_OPLUS_SENSOR_HIDL_FEATURE =
            "vendor.oplus.hardware.oplusSensor.V1_0.ISensorFeature";
    private static String sOplusSensorFeatruelName = "";

    private static class AidlDeathRecipient implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            Log.e(TAG, "engineer hal died, reset hal proxy!");
            // The next getOplusSensorFeature call rebinds from scratch and rewrites the interface
            // name.
            sOplusSensorAidlService = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object getOplusSensorFeature() {
        // AIDL is tried before HIDL. Only the AIDL proxy is cached. The HIDL proxy is looked up
        // again on every call, and the interface name is rewritten each time.
        if (sOplusSensorAidlService == null) {
            // check aidl
            try {
                Class stubClass = Class.forName(CLASS_OPLUS_SENSOR_AIDL_STUB);
                Method asInterface = stubClass.getMethod("asInterface",
                        IBinder.class);
                // This returns null when the AIDL service is not registered, and control then
                // falls through to the HIDL lookup below.
                IBinder binder = ServiceManager.getService(
                        CLASS_OPLUS_SENSOR_AIDL_SERVICE);
                if (binder != null) {
                    sOplusSensorAidlService =
                            asInterface.invoke(stubClass, binder);
                    Log.i(TAG, "getAidlOplusSensorFeature object is: "
                            + asInterface.invoke(stubClass, binder));
                    // Callers resolve method signatures against this name, so it must match the
                    // kind of proxy returned.
                    sOplusSensorFeatruelName = CLASS_OPLUS_SENSOR_AIDL_FEATURE;

                    // The recipient clears the cache when the service process dies, so the next
                    // call binds again instead of reusing a dead proxy.
                    binder.linkToDeath(new AidlDeathRecipient(), 0);
                    return sOplusSensorAidlService;
                }
            } catch (Exception e) {
                Log.i(TAG, " not support oplusSensor aidl: "
                        + e.getMessage());
            }

            // check hidl
            try {
                Class hidlClass = Class.forName(CLASS_OPLUS_SENSOR_HIDL_FEATURE);
                Method getService = hidlClass.getMethod("getService");
                sOplusSensorFeatruelName = CLASS_OPLUS_SENSOR_HIDL_FEATURE;
                return getService.invoke(hidlClass);
            } catch (Exception e) {
                Log.i(TAG, " not support oplusSensor hidl: "
                        + e.getMessage());
                sOplusSensorAidlService = null;
            }

            // If neither service is available, the name is emptied. Class.forName in each caller
            // then throws, the exception is caught, and the caller returns its failure value.
            sOplusSensorFeatruelName = "";
        }
        // Reached either with a cached AIDL proxy or with null when nothing could be bound.
        return sOplusSensorAidlService;
    }

    /**
     * Read als/ps related node file
     *
     * @param path   the node path
     * @param length max length
     * @return result of the node, maybe null
     */
    private static String sensorReadNodeFile(String path, int length) {
        // length is passed to the service as the read limit. Null comes back for an empty path,
        // for no bound service, for a null result and for any exception.
        Log.d(TAG, "sensorReadNodeFile, path=" + path + ", length=" + length);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            // This call must come before Class.forName because it is what sets
            // sOplusSensorFeatruelName. If the two are swapped, the first call would look up an
            // empty class name. The same order holds in every method below.
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("sensorReadNodeFile",
                    String.class,
                    int.class);
            if (obj != null) {
                Object result = method.invoke(obj,
                        path,
                        length);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    return (String) result;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Write als/ps related node file
     *
     * @param path the node path
     * @param info the content of the node
     * @return result of the write
     */
    private static int sensorWriteNodeFile(String path, String info) {
        Log.d(TAG, "sensorWriteNodeFile, path=" + path + ", info: " + info);
        // Both path and content must be non-empty. This -1 is the same value as a failed write, so
        // callers cannot tell the two apart.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(info)) {
            return -1;
        }

        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("sensorWriteNodeFile",
                    String.class,
                    String.class);
            if (obj != null) {
                Object result = method.invoke(obj,
                        path,
                        info);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    // This unboxes the Integer the service returns. Any other type throws
                    // ClassCastException, which is caught and gives -1.
                    return (int) result;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * Do sensor calibrate
     *
     * @param sensorType sensor type
     * @param cmdType    command type
     * @return result of the calibrating
     */
    public static boolean doSensorCalibrate(int sensorType, int cmdType) {
        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("calibrateSensor",
                    int.class,
                    int.class);
            if (obj != null) {
                Object result = method.invoke(obj,
                        sensorType,
                        cmdType);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    // This unboxes the Boolean the service returns. Any other type is caught and
                    // gives false.
                    return (boolean) result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "doSensorCalibrate exception caught " + e.getMessage());
        }
        return false;
    }

    /**
     * Get sensor calibrate data
     *
     * @param sensorType sensor type
     * @return sensor calibrate data, maybe null
     */
    public static String getSensorCalibrationData(int sensorType) {
        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("getSensorCalibrationData",
                    int.class);
            if (obj != null) {
                Object result = method.invoke(obj,
                        sensorType);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    return (String) result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSensorCalibrationData exception caught " + e.getMessage());
        }
        return null;
    }

    /**
     * Set phone mode
     *
     * @param type  type of mode
     * @param value value of mode
     */
    public static int setPhoneMode(byte type, byte value) {
        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("setPhoneMode",
                    byte.class, byte.class);
            if (obj != null) {
                // type and value are boxed as Byte, and reflection unboxes them to match the
                // byte.class parameters.
                Object result = method.invoke(obj,
                        type, value);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    return (int) result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setPhoneMode exception caught " + e.getMessage());
        }
        return -1;
    }

    /**
     * Enable or disable raw data of the sensor
     *
     * @param sensorType sensor type
     * @param enable     enable or not
     * @return result of the operation
     */
    public static boolean sensorRawDataEnableDisable(int sensorType, int enable) {
        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("sensorRawDataEnableDisable",
                    int.class,
                    int.class);
            if (obj != null) {
                Object result = method.invoke(obj,
                        sensorType,
                        enable);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    return (boolean) result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sensorRawDataEnableDisable exception caught "
                    + e.getMessage());
        }
        return false;
    }

    /**
     * Get sensor raw data
     *
     * @param sensorType sensor type
     * @return sensor raw data, 0 if failed
     */
    public static float getSensorRawData(int sensorType) {
        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("getSensorRawData",
                    int.class);
            if (obj != null) {
                Object result = method.invoke(obj,
                        sensorType);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    // 0 is also the failure return, so a genuine reading of 0 looks the same as an
                    // error.
                    return (float) result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSensorRawData exception caught " + e.getMessage());
        }
        return 0;
    }

    /**
     * Get sensor config
     *
     * @return sensor config, maybe null
     */
    public static String getSensorConfig() {
        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            Method method = clz.getMethod("getSensorConfig");
            if (obj != null) {
                Object result = method.invoke(obj);
                if (result != null) {
                    Log.i(TAG, "result=" + result);
                    return (String) result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSensorConfig exception caught " + e.getMessage());
        }
        return null;
    }

    /**
     * Save calibration data to config
     * @param sensorType sensor type
     * @param step calibrating step
     * @param data calibration data.
     * @return calibrating result
     */
    public static int saveCalibrationData(int sensorType, int step, byte[] data) {
        try {
            Object obj = getOplusSensorFeature();
            Class clz =
                    Class.forName(sOplusSensorFeatruelName);
            // Null data skips the service call and returns -1, the same value as a failed save.
            if (null != obj && null != data) {
                Object result = null;
                // The HIDL interface declares the byte buffer as an ArrayList and the AIDL one as
                // byte[], so the lookup signature and argument form depend on the backend.
                // getMethod matches ArrayList.class because generic types are erased.
                if (CLASS_OPLUS_SENSOR_HIDL_FEATURE.equals(sOplusSensorFeatruelName)) {
                    Method method = clz.getMethod("saveCalibrationData",
                        int.class,
                        int.class,
                        ArrayList.class);

                    result = method.invoke(obj,
                        sensorType,
                        step,
                        EngineerHidlHelper.transferByteArray(data));
                } else {
                    Method method = clz.getMethod("saveCalibrationData",
                        int.class,
                        int.class,
                        byte[].class);
                    result = method.invoke(obj,
                        sensorType,
                        step,
                        data);
                }
                if (result != null) {
                    Log.i(TAG, "saveCalibrationData result=" + result);
                    return (int) result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "saveCalibrationData exception caught " + e.getMessage());
        }
        return -1;

    }

    /**
     * Set als red max lux
     *
     * @param value red max lux
     * @return result.
     */
    public static int setAlsRedMaxLux(int value) {
        // Locale.US keeps the digits ASCII, because under some default locales %d emits non-ASCII
        // digits. For example, 1200 is written as "1200" and -5 as "-5".
        return sensorWriteNodeFile(SCREEN_LIGHT_R_MAX_PATH,
                String.format(Locale.US, "%d", value));
    }

    /**
     * Set als green max lux
     *
     * @param value green max lux
     * @return result.
     */
    public static int setAlsGreenMaxLux(int value) {
        return sensorWriteNodeFile(SCREEN_LIGHT_G_MAX_PATH,
                String.format(Locale.US, "%d", value));
    }

    /**
     * Set als blue max lux
     *
     * @param value blue max lux
     * @return result.
     */
    public static int setAlsBlueMaxLux(int value) {
        return sensorWriteNodeFile(SCREEN_LIGHT_B_MAX_PATH,
                String.format(Locale.US, "%d", value));
    }

    /**
     * Set als white max lux
     *
     * @param value white max lux
     * @return result.
     */
    public static int setAlsWhiteMaxLux(int value) {
        return sensorWriteNodeFile(SCREEN_LIGHT_W_MAX_PATH,
                String.format(Locale.US, "%d", value));
    }

    /**
     * Set als cali parameteres
     *
     * @param value cali parameteres
     * @return result.
     */
    public static int setAlsCaliPara(int value) {
        return sensorWriteNodeFile(SCREEN_LIGHT_CALI_PARAMETER_PATH,
                String.format(Locale.US, "%d", value));
    }

    /**
     * Get red max als lux
     *
     * @return red max als lux, maybe null
     */
    public static String getAlsRedMaxLux() {
        // Up to ALS_PS_DATA_LENGTH (16) is requested. The raw string is returned untrimmed, unlike
        // the int getters below.
        return sensorReadNodeFile(
                SCREEN_LIGHT_R_MAX_PATH, ALS_PS_DATA_LENGTH);
    }

    /**
     * Get green max als lux
     *
     * @return green max als lux, maybe null
     */
    public static String getAlsGreenMaxLux() {
        return sensorReadNodeFile(
                SCREEN_LIGHT_G_MAX_PATH, ALS_PS_DATA_LENGTH);
    }

    /**
     * Get blue max als lux
     *
     * @return blue max als lux, maybe null
     */
    public static String getAlsBlueMaxLux() {
        return sensorReadNodeFile(
                SCREEN_LIGHT_B_MAX_PATH, ALS_PS_DATA_LENGTH);
    }

    /**
     * Get white max als lux
     *
     * @return white max als lux, maybe null
     */
    public static String getAlsWhiteMaxLux() {
        return sensorReadNodeFile(
                SCREEN_LIGHT_W_MAX_PATH, ALS_PS_DATA_LENGTH);
    }

    /**
     * Get als cali para
     *
     * @return als cali para, maybe null
     */
    public static String getAlsCaliPara() {
        return sensorReadNodeFile(
                SCREEN_LIGHT_CALI_PARAMETER_PATH, ALS_PS_DATA_LENGTH);
    }

    /**
     * Get sku type node
     *
     * @return sku type node, maybe null
     */
    public static String getSkuNode() {
        return sensorReadNodeFile(
                SKU_PROPERTY, ALS_PS_DATA_LENGTH);
    }

    /**
     * Get sreen type
     *
     * @return screen type, maybe null
     */
    public static String getLcdSreenType() {
        // Screen type strings get the larger LCD_SREEN_STRING_LENGTH (100) limit.
        return sensorReadNodeFile(LCD_SREEN_TYPE, LCD_SREEN_STRING_LENGTH);
    }

    /**
     * Get sub sreen type
     *
     * @return sub sreen type, maybe null
     */
    public static String getSubLcdSreenType() {
        return sensorReadNodeFile(SUB_LCD_SREEN_TYPE, LCD_SREEN_STRING_LENGTH);
    }

    /**
     * Get content of 'ps' node
     *
     * @return content of 'ps' node, -1 means fail
     */
    public static int getProximitySensorPs() {
        String ps = sensorReadNodeFile(PROXIMITY_SENSOR_PS_PATH, ALS_PS_DATA_LENGTH);
        if (!TextUtils.isEmpty(ps)) {
            try {
                // trim drops surrounding whitespace, so "123\n" gives 123. Non-numeric content
                // gives -1, which is also what a node really holding -1 returns.
                return Integer.parseInt(ps.trim());
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }


    /**
     * Get content of 'ps_raw' node
     *
     * @return content of 'ps_raw' node, -1 means fail
     */
    public static int getProximitySensorPsRaw() {
        String psRaw = sensorReadNodeFile(PROXIMITY_SENSOR_PS_RAW_PATH, ALS_PS_DATA_LENGTH);
        if (!TextUtils.isEmpty(psRaw)) {
            try {
                return Integer.parseInt(psRaw.trim());
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Get content of 'ps_state' node
     *
     * @return content of 'ps_state' node, -1 means fail
     */
    public static int getProximitySensorPsState() {
        String psState = sensorReadNodeFile(PROXIMITY_SENSOR_PS_STATE_PATH, ALS_PS_DATA_LENGTH);
        if (!TextUtils.isEmpty(psState)) {
            try {
                return Integer.parseInt(psState.trim());
            } catch (Exception e) {
               Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Get content of 'cali' node
     *
     * @return content of 'cali' node, -1 means fail
     */
    public static int getProximitySensorPsCali() {
        String psCali = sensorReadNodeFile(PROXIMITY_SENSOR_PS_CALI_PATH, ALS_PS_DATA_LENGTH);
        if (!TextUtils.isEmpty(psCali)) {
            try {
                return Integer.parseInt(psCali.trim());
            } catch (Exception e) {
               Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Get content of 'gain_als' node
     *
     * @return content of 'gain_als' node, -1 means fail
     */
    public static int getLightSensorGainAls() {
        String gainAlsMax = sensorReadNodeFile(
                LIGHT_SENSOR_GAIN_ALS_PATH, ALS_PS_DATA_LENGTH);
        if (!TextUtils.isEmpty(gainAlsMax)) {
            try {
                return Integer.parseInt(gainAlsMax.trim());
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Get content of 'als' node
     *
     * @return content of 'als' node,-1 means fail
     */
    public static int getLightSensorAls() {
        String als = sensorReadNodeFile(LIGHT_SENSOR_ALS_PATH, ALS_PS_DATA_LENGTH);
        if (!TextUtils.isEmpty(als)) {
            try {
                return Integer.parseInt(als.trim());
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }
}
