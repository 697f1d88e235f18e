/*
 * Keeps one process-wide registry of engineer-mode sensors and decides which of them this device
 * supports. init must run first: it builds one instance per EngineerSensorType by reflection and
 * gets the platform SensorManager. Before that, the query methods log "not init" and return false
 * or null. A sensor counts as supported when EngineerSensorConfigManager returns at least one
 * config for its numeric type. getEngineerSensor then copies a matching config's modes and
 * parameters onto the sensor, and the register, unregister and flush methods pass the sensor's
 * platform Sensor through to SensorManager.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;

import com.oplus.engineermode.sensornew.config.EngineerSensorConfig;
import com.oplus.engineermode.sensornew.config.EngineerSensorConfigManager;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Management for the EM sensors
 */
public class EngineerSensorManager {
    private static final String TAG = "EngineerSensorManager";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still produce a
     * single instance.
     */
    private static EngineerSensorManager sEngineerSensorManager;

    private SensorManager mSensorManager;

    private EngineerSensorConfigManager mEngineerSensorConfigManager;

    /**
     * loadSensors puts a key here for every enum constant, and the value is null when that class
     * could not be built. The map itself stays null until init, and the query methods treat a null
     * map as "not initialized".
     */
    private Map<EngineerSensorType, EngineerSensor> mFullSensorMap;

    /**
     * Set to the first supported config only when hasConsumerIr returns true; until then
     * getEngineerConsumerIr returns null.
     */
    private EngineerSensorConfig mConsumerIrConfig = null;

    /**
     * hasScreenSn, hasMainRGBLeft and hasMainRGBRight all write this field, so the last of them to
     * return true decides its value.
     */
    private EngineerSensorConfig mScreenSnConfig = null;

    private EngineerSensorManager() {
    }

    public static synchronized EngineerSensorManager getInstance() {
        if (sEngineerSensorManager == null) {
            sEngineerSensorManager = new EngineerSensorManager();
            // The config manager is fetched once here, so every later support check uses the same
            // instance.
            sEngineerSensorManager.mEngineerSensorConfigManager = EngineerSensorConfigManager.getInstance();
        }
        return sEngineerSensorManager;
    }

    public void init(Context context) {
        // Sensors are loaded before the system service is fetched, so the map exists even if
        // getSystemService fails.
        loadSensors(context);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void loadSensors(Context context) {
        // The map is created before the null check, so a null context leaves an empty map. Queries
        // then return false or null quietly instead of logging "not init".
        mFullSensorMap = new HashMap<EngineerSensorType, EngineerSensor>();
        if (context == null) {
            return;
        }
        EngineerSensorType[] sensorTypes = EngineerSensorType.class.getEnumConstants();
        EngineerSensor engineerSensor;
        for (EngineerSensorType sensorType : sensorTypes) {
            engineerSensor = newEngineerSensorInstance(sensorType, context);
            mFullSensorMap.put(sensorType, engineerSensor);
        }
    }

    /**
     * For example, the constant LightSensor resolves to the class LightSensor in this package,
     * built through its (Context) constructor. The unchecked cast means a class that is not an
     * EngineerSensor only fails later, where the result is used.
     */
    private <T extends EngineerSensor> T newEngineerSensorInstance(EngineerSensorType type, Context context) {
        try {
            // sensor classes live in this package and are named after their enum constant
            String className = String.format(Locale.US, "%s.%s", EngineerSensor.class.getPackage().getName(), type.name());
            Class<?> sensorClazz = Class.forName(className);
            @SuppressWarnings("unchecked")
            Constructor<T> constructor = (Constructor<T>) sensorClazz.getDeclaredConstructor(Context.class);

            return constructor.newInstance(context);
        } catch (Exception e) {
            // Any reflection failure, such as a missing class, no (Context) constructor or a
            // constructor that throws, is logged at info level and ends in a null return.
            Log.i(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Entries come from a HashMap, so the returned order does not follow the enum's declaration
     * order.
     */
    public List<EngineerSensorType> getFullSensorList() {
        List<EngineerSensorType> existSensorList = new ArrayList<EngineerSensorType>();
        for (Map.Entry<EngineerSensorType, EngineerSensor> entry : mFullSensorMap.entrySet()) {
            if (hasSensor(entry.getKey())) {
                existSensorList.add(entry.getKey());
            }
        }
        return existSensorList;
    }

    /**
     * Scans every entry rather than looking up the key. It returns true when the instance is
     * non-null and has at least one config, and does no module matching, so getEngineerSensor with
     * matchModule true can still return null for a type reported here.
     */
    public boolean hasSensor(EngineerSensorType type) {
        if (mFullSensorMap == null) {
            Log.e(TAG, "not init");
            return false;
        }
        for (Map.Entry<EngineerSensorType, EngineerSensor> entry : mFullSensorMap.entrySet()) {
            if ((entry != null) && (entry.getKey() == type)) {
                EngineerSensor engineerSensor = entry.getValue();
                if (engineerSensor != null) {
                    int sensorType = engineerSensor.getSensorType();
                    List<EngineerSensorConfig> sensorConfigs = mEngineerSensorConfigManager
                                                                       .getSupportSensorConfigs(sensorType);
                    if (sensorConfigs != null && !sensorConfigs.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasConsumerIr() {
        // The sensor type comes from a throwaway instance built with a null context, not from the
        // map. The map is only checked as the init flag.
        ConsumerIr irSensor = new ConsumerIr(null);
        if (mFullSensorMap == null) {
            Log.e(TAG, "not init");
            return false;
        }

        int sensorType = irSensor.getSensorType();
        List<EngineerSensorConfig> sensorConfigs = mEngineerSensorConfigManager.getSupportSensorConfigs(
                sensorType);
        if (sensorConfigs != null && !sensorConfigs.isEmpty()) {
            mConsumerIrConfig = sensorConfigs.get(0);
            return true;
        }
        return false;
    }

    public boolean hasScreenSn() {
        ScreenSn screenSn = new ScreenSn(null);
        if (mFullSensorMap == null) {
            Log.e(TAG, "not init");
            return false;
        }
        List<EngineerSensorConfig> sensorConfigs = mEngineerSensorConfigManager
                                                            .getSupportSensorConfigs(screenSn.getSensorType());
        Log.d(TAG, "sensorConfigs :" + sensorConfigs);
        if (sensorConfigs == null || sensorConfigs.isEmpty()) {
            return false;
        }

        // Only the first config is kept, even when several are returned.
        mScreenSnConfig = sensorConfigs.get(0);
        return true;
    }

    public boolean hasMainRGBLeft() {
        MainRGBSensorLeft mainRgbSensorLeft = new MainRGBSensorLeft(null);
        if (mFullSensorMap == null) {
            Log.e(TAG, "MainRGBSensorLeft not init");
            return false;
        }
        List<EngineerSensorConfig> sensorConfigs = mEngineerSensorConfigManager
                                                            .getSupportSensorConfigs(mainRgbSensorLeft.getSensorType());
        Log.d(TAG, "MainRGBSensorLeft sensorConfigs :" + sensorConfigs);
        if (sensorConfigs == null || sensorConfigs.isEmpty()) {
            return false;
        }

        mScreenSnConfig = sensorConfigs.get(0);
        return true;
    }

    public boolean hasMainRGBRight() {
        MainRGBSensorRight mainRgbSensorRight = new MainRGBSensorRight(null);
        if (mFullSensorMap == null) {
            Log.e(TAG, "MainRGBSensorRight not init");
            return false;
        }
        List<EngineerSensorConfig> sensorConfigs = mEngineerSensorConfigManager
                .getSupportSensorConfigs(mainRgbSensorRight.getSensorType());
        Log.d(TAG, "MainRGBSensorRight sensorConfigs :" + sensorConfigs);
        if (sensorConfigs == null || sensorConfigs.isEmpty()) {
            return false;
        }
        mScreenSnConfig = sensorConfigs.get(0);
        return true;
    }

    public boolean hasDumpSensor() {
        DumpSensor dumpSensor = new DumpSensor(null);
        if (mFullSensorMap == null) {
            Log.e(TAG, "not init");
            return false;
        }
        // Unlike the other has-methods, this one caches no config.
        List<EngineerSensorConfig> sensorConfigs = mEngineerSensorConfigManager.getSupportSensorConfigs(dumpSensor.getSensorType());
        return sensorConfigs != null && !sensorConfigs.isEmpty();
    }



    /**
     * Returns the registered instance for the type once its configs pass the checks. With
     * matchModule, the first config whose module matches the driver's module wins, and its modes
     * and parameters are copied onto that shared instance.
     */
    public EngineerSensor getEngineerSensor(EngineerSensorType type, boolean matchModule) {
        if (mFullSensorMap == null) {
            Log.e(TAG, "not init");
            return null;
        }
        for (Map.Entry<EngineerSensorType, EngineerSensor> entry : mFullSensorMap.entrySet()) {
            if ((entry != null) && (entry.getKey() == type)) {
                EngineerSensor engineerSensor = entry.getValue();
                if (engineerSensor == null) {
                    continue;
                }
                int sensorType = engineerSensor.getSensorType();
                List<EngineerSensorConfig> sensorConfigs = mEngineerSensorConfigManager
                                                                   .getSupportSensorConfigs(sensorType);
                if (sensorConfigs == null || sensorConfigs.isEmpty()) {
                    continue;
                }

                // Without module matching, the sensor is marked invalid and no modes or parameters
                // are applied. FakeProximitySensor.isProximityTestIgnoreMean therefore returns
                // false for such a sensor.
                if (!matchModule) {
                    engineerSensor.setValid(false);
                    return engineerSensor;
                }

                String driverModuleName = engineerSensor.getSensorModule();
                for (EngineerSensorConfig engineerSensorConfig : sensorConfigs) {
                    String configModuleName = engineerSensorConfig.getSensorModule();
                    // "module_ignore" matches any driver. Otherwise both names must be non-empty
                    // and equal ignoring case: driver "abc" matches config "ABC", while an empty
                    // driver name matches nothing.
                    if ("module_ignore".equals(configModuleName) || (!TextUtils.isEmpty(
                            driverModuleName) && !TextUtils.isEmpty(configModuleName)
                                                                            && driverModuleName
                                                                                       .equalsIgnoreCase(
                                                                                               configModuleName))) {
                        engineerSensor.setValid(true);
                        engineerSensor.setSensorModes(engineerSensorConfig.getSensorModes());
                        engineerSensor.setSensorParas(engineerSensorConfig.getSensorParas());
                        return engineerSensor;
                    }
                }

            }
        }
        // Reached when the type has no instance, no configs or no matching module.
        return null;
    }

    public boolean registerListener(SensorEventListener listener, EngineerSensor engineerSensor,
            int samplingPeriodUs, Handler handler) {
        // Returns false before init, for a null listener or sensor, or when the sensor has no
        // platform Sensor.
        if (mSensorManager == null || listener == null || engineerSensor == null) {
            return false;
        }
        Sensor sensor = engineerSensor.getSensor();
        if (sensor == null) {
            Log.e(TAG, "registerListener sensor == null");
            return false;
        }
        // A null handler makes SensorManager deliver events on the main thread.
        return mSensorManager.registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    public boolean registerListener(SensorEventListener listener, EngineerSensor engineerSensor,
            int samplingPeriodUs) {
        return registerListener(listener, engineerSensor, samplingPeriodUs, null);
    }

    public void unregisterListener(SensorEventListener listener, EngineerSensor engineerSensor) {
        if (mSensorManager != null) {
            if (engineerSensor != null) {
                // A null engineerSensor removes the listener from every sensor it was registered
                // for.
                mSensorManager.unregisterListener(listener, engineerSensor.getSensor());
            } else {
                mSensorManager.unregisterListener(listener);
            }
        }
    }

    public void unregisterListener(SensorEventListener listener) {
        unregisterListener(listener, null);
    }

    public void flush(SensorEventListener sensorEventListener) {
        if (mSensorManager != null && sensorEventListener != null) {
            // Does nothing before init, and the boolean result from SensorManager is discarded.
            mSensorManager.flush(sensorEventListener);
        }
    }

    public EngineerSensorConfig getEngineerConsumerIr() {
        return mConsumerIrConfig;
    }
}
