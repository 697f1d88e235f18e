package com.oplus.engineermode.sensor.mmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.mmi.FactoryPc;
import com.oplus.engineermode.ofcp.connector.OFCPServer;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import vendor.oplus.hardware.oplusSensor.ISensorFeature;
import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/**
 * The phone of the sensor-a tests. Its sensor HAL lists the given sensors, each supported with
 * the module config that follows its class (modes and parameters as JSON, or none), on the given
 * sensor architecture, and the framework has a sensor of each type. The app keeps the HAL it
 * found and the config it read for the life of the process, so a test class is one phone.
 * Also opens screens as the program does: a hardware tab entry, an entry of a list page.
 */
public final class SensorBench {
    public static final String MTK = "mtk_sensor_arch_2_0";
    public static final String QCOM = "qcom_sensor_see";

    private static SensorFeatureService sHal;

    private SensorBench() {
    }

    /** sensors: each EngineerSensor class, optionally followed by its module config (JSON). */
    public static SensorFeatureService start(String arch, Object... sensors) throws Exception {
        JSONObject config = new JSONObject();
        for (int i = 0; i < sensors.length; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends EngineerSensor> type = (Class<? extends EngineerSensor>) sensors[i];
            JSONObject sensor = new JSONObject().put("support", true).put("type", typeOf(type));
            if (i + 1 < sensors.length && sensors[i + 1] instanceof String) {
                sensor.put("module_ignore", new JSONObject((String) sensors[++i]));
            }
            config.put(type.getSimpleName(), sensor);
        }
        JSONObject project = new JSONObject().put("sensor_config", config)
                .put("platform_config", new JSONObject().put("sensor_arch", arch));
        if (sHal == null) {
            sHal = new SensorFeatureService(new JSONObject().put("project", project).toString());
        }
        sHal.calibrationSucceeds = true;
        sHal.calibrationData.clear();
        sHal.savedCalibrationData.clear();
        ShadowServiceManager.addBinderService(SensorFeatureService.SERVICE_NAME,
                ISensorFeature.class, sHal);
        PhoneHost.start();
        for (Object item : sensors) {
            if (item instanceof Class) {
                @SuppressWarnings("unchecked")
                Sensor sensor = ShadowSensor.newInstance(typeOf((Class<? extends EngineerSensor>) item));
                shadowOf(sensor).setName(((Class<?>) item).getSimpleName());
                sensorManager().addSensor(sensor);
            }
        }
        return sHal;
    }

    public static int typeOf(Class<? extends EngineerSensor> type) {
        return ReflectionHelpers.callConstructor(type,
                ReflectionHelpers.ClassParameter.from(Context.class, null)).getSensorType();
    }

    public static ShadowSensorManager sensorManager() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Sends one reading of the sensor of that type to the listeners registered for it. */
    public static void send(Class<? extends EngineerSensor> type, float... values) {
        Sensor sensor = sensorManager().getSensorList(typeOf(type)).get(0);
        sensorManager().sendSensorEventToListeners(new SensorEvent(sensor, 0, 0, values), sensor);
        idle();
    }

    /** Runs each AsyncTask at once on the thread that starts it. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work a screen does on its own threads, up to five seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done in time");
        }
    }

    public static <T extends Activity> T open(Intent intent) throws Exception {
        return SensorBench.<T>controller(intent).get();
    }

    /** Starts the screen of the intent up to resumed. */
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

    /** The list page of the hardware tab entry of that title, shown in its container. */
    public static PreferenceFragmentCompat page(String hardwareEntry) throws Exception {
        EngineerFragmentContainer container = open(hardwareEntry(hardwareEntry));
        return (PreferenceFragmentCompat) container.getFragment();
    }

    /** Clicks the entry of that title in the page and returns what it starts, or null. */
    public static Intent clickEntry(Activity host, PreferenceFragmentCompat page, String title) {
        return Tabs.start(host, page, title);
    }

    public static Intent clickEntry(PreferenceFragmentCompat page, String title) {
        return clickEntry(page.getActivity(), page, title);
    }

    /** The titles the page lists. */
    public static String titles(PreferenceFragmentCompat page) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < page.getPreferenceScreen().getPreferenceCount(); i++) {
            titles.append(page.getPreferenceScreen().getPreference(i).getTitle()).append('|');
        }
        return titles.toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the factory PC's session against the app's OFCP server. */
    public static void factoryPc(FactoryPcSession session) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FactoryPc.bindableServices(app);
        ServiceController<OFCPServer> server = Robolectric.buildService(OFCPServer.class,
                new Intent(app, OFCPServer.class)).create().startCommand(0, 1);
        try (FactoryPc pc = new FactoryPc(54656)) {
            session.run(pc);
        } finally {
            server.destroy();
        }
    }

    public interface FactoryPcSession {
        void run(FactoryPc pc) throws Exception;
    }

    /** The answer to an old MMI command: its result byte, then dataLength bytes of data. */
    public static ByteBuffer answer(FactoryPc pc, int cmd, int dataLength) throws Exception {
        ByteBuffer answer = ByteBuffer.wrap(pc.read(15 + dataLength));
        answer.get();
        assertEquals(cmd, answer.getInt());
        answer.position(14);
        return answer;
    }
}
