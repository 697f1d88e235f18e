package com.oplus.engineermode.sensor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import vendor.oplus.hardware.oplusSensor.ISensorFeature;
import vendor.oplus.hardware.oplusSensor.SensorFeatureService;
import vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate;
import vendor.qti.hardware.sensorscalibrate.SensorsCalibrateService;

/**
 * The phone of the sensor tests: its sensor HAL lists the given sensors (supported, any module,
 * each with the given module config: modes and parameters, as JSON) on the given sensor
 * architecture (a Qualcomm one also runs its sensor calibration HAL on that hub), and the
 * framework has a sensor of each type. Also opens screens the way the program does: from a hardware tab entry, from an entry of
 * a list page, or from the intent an entry sends.
 */
public final class SensorPhone {
    public static final String MTK = "mtk_sensor_arch_2_0";
    public static final String QCOM = "qcom_sensor_see";

    private static SensorFeatureService sHal;

    private SensorPhone() {
    }

    @SafeVarargs
    public static SensorFeatureService start(String arch, String module,
            Class<? extends EngineerSensor>... types) throws Exception {
        JSONObject sensors = new JSONObject();
        for (Class<? extends EngineerSensor> type : types) {
            JSONObject sensor = new JSONObject().put("support", true).put("type", typeOf(type));
            if (module != null) {
                sensor.put("module_ignore", new JSONObject(module));
            }
            sensors.put(type.getSimpleName(), sensor);
        }
        JSONObject project = new JSONObject().put("sensor_config", sensors)
                .put("platform_config", new JSONObject().put("sensor_arch", arch));
        // the app keeps the HAL it found for the life of the process: one HAL a test class
        if (sHal == null) {
            sHal = new SensorFeatureService(new JSONObject().put("project", project).toString());
        }
        SensorFeatureService hal = sHal;
        hal.calibrationSucceeds = true;
        hal.calibrationData.clear();
        hal.nodeFiles.clear();
        hal.rawData.clear();
        hal.calibrationResults.clear();
        ShadowServiceManager.addBinderService(SensorFeatureService.SERVICE_NAME,
                ISensorFeature.class, hal);
        if (QCOM.equals(arch)) {
            // a Qualcomm phone calibrates through its sensor calibration HAL, on the same hub
            ShadowServiceManager.addBinderService(SensorsCalibrateService.SERVICE_NAME,
                    ISensorsCalibrate.class, new SensorsCalibrateService(hal));
        }
        Application app = PhoneHost.start();
        for (Class<? extends EngineerSensor> type : types) {
            Sensor sensor = ShadowSensor.newInstance(typeOf(type));
            shadowOf(sensor).setName(type.getSimpleName());
            sensorManager().addSensor(sensor);
        }
        return hal;
    }

    public static int typeOf(Class<? extends EngineerSensor> type) {
        return (ReflectionHelpers.callConstructor(type,
                ReflectionHelpers.ClassParameter.from(Context.class, null))).getSensorType();
    }

    public static ShadowSensorManager sensorManager() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Sends one reading of the sensor of that type to the listeners registered for it. */
    public static void send(Class<? extends EngineerSensor> type, float... values) {
        int sensorType = typeOf(type);
        Sensor sensor = sensorManager().getSensorList(sensorType).get(0);
        SensorEvent event = new SensorEvent(sensor, 0, 0, values);
        sensorManager().sendSensorEventToListeners(event, sensor);
        idle();
    }

    /** Runs each AsyncTask at once on the thread that starts it. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T open(Intent intent) throws Exception {
        return SensorPhone.<T>controller(intent).get();
    }

    /** Starts the screen of the intent up to resumed, as the program does. */
    public static <T extends Activity> ActivityController<T> controller(Intent intent)
            throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Clicks the hardware tab's entry of that title and returns what it starts. */
    public static Intent hardwareEntry(String title) {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        idle();
        return clickEntry(main, Tabs.page(main, 1), title);
    }

    /** The list page a fragment entry opens, shown in its container. */
    public static PreferenceFragmentCompat page(Intent intent) throws Exception {
        EngineerFragmentContainer container = open(intent);
        return (PreferenceFragmentCompat) container.getFragment();
    }

    /** Clicks the entry of that title in the page and returns what it starts, or null. */
    public static Intent clickEntry(Activity host, PreferenceFragmentCompat page, String title) {
        return Tabs.start(host, page, title);
    }

    /** Opens the page of the hardware tab entry, then the screen of the page's entry. */
    public static <T extends Activity> T openFromHardwareTab(String entry, String pageEntry)
            throws Exception {
        PreferenceFragmentCompat page = page(hardwareEntry(entry));
        Intent intent = clickEntry(page.getActivity(), page, pageEntry);
        assertNotNull(pageEntry, intent);
        return open(intent);
    }
}
