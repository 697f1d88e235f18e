/*
 * Tests DiagnosticMainActivity, the runner that takes comma-separated case ids in its "index"
 * extra, together with several items it launches. The run tests take each startActivityForResult
 * request from the runner's shadow, open the requested item or skip it, and hand the item's result
 * back through receiveResult. They then check the next request, its request code and, when the
 * caller asked through "ifFromActivity", the final "result" extra. Item tests feed readings
 * through ShadowSensorManager or SensorPhone.send and check the screen's text, finishing state and
 * result.
 */
package com.oplus.engineermode.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.development.base.ForegroundService;
import com.oplus.engineermode.diagnostic.autotest.LightSensorTest;
import com.oplus.engineermode.diagnostic.autotest.ModelMSensorAutoTest;
import com.oplus.engineermode.diagnostic.autotest.TouchPanelAutoTest;
import com.oplus.engineermode.diagnostic.autotest.WifiAutoTest;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.sensorselftest.FakeProximityAftersaleCalibration;
import com.oplus.engineermode.sensor.sensorselftest.StructureProximityCalibration;
import com.oplus.engineermode.sensornew.sensor.FakeProximitySensor;
import com.oplus.engineermode.sensornew.sensor.StructureProximitySensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiagnosticRunTest {
    /**
     * The application context, taken after SensorPhone.start so it belongs to the phone that call
     * set up.
     */
    private Context mApp;
    /**
     * Shadow of the application's sensor manager; sensors added to it are what send() looks up
     * with getDefaultSensor.
     */
    private ShadowSensorManager mSensors;
    /**
     * The sensor HAL service returned by SensorPhone.start; the structure calibration test reads
     * its saved calibration data.
     */
    private SensorFeatureService mHal;

    @Before
    public void setUp() throws Exception {
        // the sensor HAL lists a fake proximity and a structure proximity sensor, which the
        // after-sale calibrations use; the phone has no main proximity sensor
        mHal = SensorPhone.start(SensorPhone.MTK, null, FakeProximitySensor.class,
                StructureProximitySensor.class);
        mApp = RuntimeEnvironment.getApplication();
        mSensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
    }

    /** The diagnostic list as the after-sale tool starts it, with the item ids it asks for. */
    private DiagnosticMainActivity run(String index) {
        // The ids go in unchanged; the runner pads short ids to six digits itself.
        Intent intent = new Intent(mApp, DiagnosticMainActivity.class).putExtra("index", index);
        DiagnosticMainActivity main = Robolectric.buildActivity(DiagnosticMainActivity.class, intent)
                .setup().get();
        // Idling after setup lets the runner request its first item before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static <T extends Activity> T item(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getDefaultSensor finds a sensor only after a test has added one, so each caller adds its
     * sensor first.
     */
    private void send(int type, float... values) {
        Sensor sensor = ((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(type);
        // Events carry accuracy 0 and timestamp 0, and go to every listener registered for that
        // sensor.
        mSensors.sendSensorEventToListeners(new SensorEvent(sensor, 0, 0, values), sensor);
    }

    @Test
    public void runStartsTheAskedTestsInTurnAndMovesOnAfterEachResult() {
        // short ids are padded to six digits: "90101" is the touch screen test
        DiagnosticMainActivity main = run("90101,100501");
        // Both asked ids get a row in the list.
        assertEquals(2, main.getPreferenceScreen().getPreferenceCount());
        java.util.List<String> services = new java.util.ArrayList<>();
        // Drains every service start recorded on the application, so the check below passes
        // wherever ForegroundService falls in that order.
        for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                started != null; started = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) {
            services.add(String.valueOf(started.getComponent()));
        }
        assertTrue(services.toString(), services.toString().contains(ForegroundService.class.getName()));

        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TouchPanelAutoTest.class.getName(), first.intent.getComponent().getClassName());
        // Request codes count up from 90000 in the order items are started, so the second item
        // gets 90001.
        assertEquals(90000, first.requestCode);
        // Result code 1 is a pass. The idle then lets the runner move on and start the next item.
        shadowOf(main).receiveResult(first.intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult second = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ModelMSensorAutoTest.class.getName(), second.intent.getComponent().getClassName());
        assertEquals(90001, second.requestCode);
    }

    @Test
    public void runOfAnInProcessCheckAndAJudgedItemEndsWithBothResults() {
        // the data partition has 5% free: the storage check (020105) fails in the app's process
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);
        // "ifFromActivity" makes the runner return its results to the caller with setResult,
        // checked at the end.
        Intent request = new Intent(mApp, DiagnosticMainActivity.class)
                .putExtra("index", "20105,120201").putExtra("ifFromActivity", true);
        DiagnosticMainActivity main = Robolectric.buildActivity(DiagnosticMainActivity.class, request)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The storage check ran in the runner's own process, so the first and only screen started
        // is the executor for the vibrator item.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DiagnosticExecutorActivity.class.getName(),
                started.intent.getComponent().getClassName());

        // the vibrator item shows what it checks; its second fail button names the second reason
        DiagnosticExecutorActivity judge = item(DiagnosticExecutorActivity.class, started.intent);
        assertEquals("The phone vibrates.",
                ((TextView) judge.findViewById(R.id.phenomenal_summary)).getText().toString());
        TextView weak = judge.findViewById(R.id.fail_info2);
        assertEquals("The vibration is weak", weak.getText().toString());
        weak.performClick();
        // The expected phenomenon is the item id 120201 followed by 02, matching the second fail
        // button.
        assertEquals("12020102", shadowOf(judge).getResultIntent().getStringExtra("PHENOMENON"));

        // The judge's own code and intent are handed back, as the framework would deliver them.
        shadowOf(main).receiveResult(started.intent, shadowOf(judge).getResultCode(),
                shadowOf(judge).getResultIntent());
        // One second of looper time lets the runner's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
        // The runner answers its caller with result code 101.
        assertEquals(101, shadowOf(main).getResultCode());
        // Each entry is "id,STATE,phenomenon&". The storage id appears as 020105, padded from the
        // "20105" that was asked, and its phenomenon is the low_storage string.
        assertEquals("020105,FAILED," + main.getString(R.string.low_storage)
                        + "&120201,FAILED,12020102&",
                shadowOf(main).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void runOfCalibrationsOpensEachCalibrationAndReturnsItsResult() {
        // Set before the run starts, so the tasks the calibration screens start through
        // SensorPhone are run inline and are done by the single idle that follows each tap.
        SensorPhone.runTasksInline();
        // 070205 has no row: no screen answers it, so the run reports it as unsupported
        Intent request = new Intent(mApp, DiagnosticMainActivity.class)
                .putExtra("index", "150102,150105,70205").putExtra("ifFromActivity", true);
        DiagnosticMainActivity main = Robolectric.buildActivity(DiagnosticMainActivity.class, request)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Three ids are asked, but only two get rows.
        assertEquals(2, main.getPreferenceScreen().getPreferenceCount());

        // the fake proximity calibration runs its offset, 2 cm and 4 cm steps from one tap
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        FakeProximityAftersaleCalibration fake = item(FakeProximityAftersaleCalibration.class,
                first.intent);
        // One tap runs all three steps, and the screen finishes by the next idle.
        fake.findViewById(R.id.calibrate_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isFinishing());
        shadowOf(main).receiveResult(first.intent, shadowOf(fake).getResultCode(),
                shadowOf(fake).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the structure proximity calibration: the offset, then the reading at 24 cm is saved
        ShadowActivity.IntentForResult second = shadowOf(main).getNextStartedActivityForResult();
        StructureProximityCalibration structure = item(StructureProximityCalibration.class,
                second.intent);
        // The structure sensor reports 35 before either tap, so the reading saved at the second
        // tap is 35.
        SensorPhone.send(StructureProximitySensor.class, 35f);
        structure.findViewById(R.id.calibrate_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        structure.findViewById(R.id.calibrate_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(structure.isFinishing());
        // savedCalibrationData is keyed by the sensor's type, and its first value holds the saved
        // reading.
        assertEquals(35, mHal.savedCalibrationData.get(
                SensorPhone.typeOf(StructureProximitySensor.class))[0]);
        shadowOf(main).receiveResult(second.intent, shadowOf(structure).getResultCode(),
                shadowOf(structure).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(main.isFinishing());
        // a pass that carries no phenomenon is reported with the run's default one
        String none = main.getString(R.string.diagnostic_test_fail);
        // The unsupported entry comes first, ahead of the two items asked before it. Both passes
        // carry the diagnostic_test_fail string as their phenomenon.
        assertEquals("070205,UNSUPPORTED,UNSUPPORTED&150102,SUCCESS," + none + "&150105,SUCCESS,"
                + none + "&", shadowOf(main).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void runMovesOnPastATestWhoseScreenIsNotInstalled() {
        // Disabling the first item's activity means nothing can resolve its intent.
        mApp.getPackageManager().setComponentEnabledSetting(
                new ComponentName(mApp, TouchPanelAutoTest.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        DiagnosticMainActivity main = run("90101,100501");
        // The runner passes over the touch panel item and starts the magnetic sensor item first.
        assertEquals(ModelMSensorAutoTest.class.getName(), shadowOf(main)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void rowsOfAbsentHardwareAreLeftOutEvenWhenAskedFor() {
        // no NFC and no main proximity sensor on the phone
        DiagnosticMainActivity main = run("060401,100201,100301");
        // Of the three ids (NFC, proximity, light), only the light sensor row is kept.
        assertEquals(1, main.getPreferenceScreen().getPreferenceCount());
        assertEquals("100301", main.getPreferenceScreen().getPreference(0).getKey());
        assertEquals(LightSensorTest.class.getName(), shadowOf(main).getNextStartedActivityForResult()
                .intent.getComponent().getClassName());
    }

    @Test
    public void lightSensorTestPassesAfterADarkAndABrightReading() {
        // The sensor must exist before the screen opens so that the screen can register for it.
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        LightSensorTest test = item(LightSensorTest.class, new Intent(mApp, LightSensorTest.class));
        send(Sensor.TYPE_LIGHT, 10f);
        // The reading is shown in a TextView that is the first child of the content view, and 10f
        // is shown as "10".
        TextView shown = (TextView) ((android.view.ViewGroup) test.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(test.getString(R.string.light_intensity) + " : 10", shown.getText().toString());
        // A single middle reading does not finish the test.
        assertEquals(false, test.isFinishing());
        send(Sensor.TYPE_LIGHT, 3f);
        // A dark reading of 3 followed by a bright reading of 20 passes it.
        send(Sensor.TYPE_LIGHT, 20f);
        assertTrue(test.isFinishing());
        assertEquals(1, shadowOf(test).getResultCode());
    }

    @Test
    public void lightSensorTestRunAgainNeedsADarkAndABrightReadingAgain() {
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        LightSensorTest first = item(LightSensorTest.class, new Intent(mApp, LightSensorTest.class));
        send(Sensor.TYPE_LIGHT, 3f);
        send(Sensor.TYPE_LIGHT, 20f);
        assertTrue(first.isFinishing());
        // A new instance keeps none of what the first one saw, so a bright reading alone leaves it
        // open.
        LightSensorTest second = item(LightSensorTest.class, new Intent(mApp, LightSensorTest.class));
        send(Sensor.TYPE_LIGHT, 20f);
        assertEquals(false, second.isFinishing());
    }

    @Test
    public void mSensorTestShowsTheHeadingAndPassesWhenTheFieldMovesOnEveryAxis() {
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ModelMSensorAutoTest test = item(ModelMSensorAutoTest.class,
                new Intent(mApp, ModelMSensorAutoTest.class));
        // A heading of 90f is shown as "90" followed by a degree sign.
        send(Sensor.TYPE_ORIENTATION, 90f);
        assertEquals("90\u00B0", ((TextView) test.findViewById(R.id.m_angle_show)).getText().toString());
        send(Sensor.TYPE_MAGNETIC_FIELD, 1f, 2f, 3f);
        // After this reading x has moved only 4 from its first value 1, while y and z have moved
        // 28 and 37, so the test stays open.
        send(Sensor.TYPE_MAGNETIC_FIELD, 5f, 30f, 40f);
        assertEquals(false, test.isFinishing());
        // Taking x to 20 moves it 19 from its first value, and the test passes.
        send(Sensor.TYPE_MAGNETIC_FIELD, 20f, 30f, 40f);
        assertTrue(test.isFinishing());
        assertEquals(1, shadowOf(test).getResultCode());
    }

    @Test
    public void wifiTestFailsAsTimedOutAfterTenSeconds() {
        WifiAutoTest test = item(WifiAutoTest.class, new Intent(mApp, WifiAutoTest.class));
        // Eleven seconds of looper time pass the ten-second limit with no Wi-Fi result, so the
        // test fails with the timeout phenomenon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(test.isFinishing());
        assertEquals(2, shadowOf(test).getResultCode());
        assertEquals(test.getString(R.string.diagnostic_test_timeout),
                shadowOf(test).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void judgedTestReportsThePassTapped() {
        // the vibrator test (120201) is judged by the user on the executor screen
        DiagnosticExecutorActivity judge = item(DiagnosticExecutorActivity.class,
                new Intent(mApp, DiagnosticExecutorActivity.class).putExtra("TestID", 120201));
        TextView pass = judge.findViewById(R.id.pass);
        assertEquals(judge.getString(R.string.diagnostic_test_normal), pass.getText().toString());
        pass.performClick();
        assertTrue(judge.isFinishing());
        assertEquals(1, shadowOf(judge).getResultCode());
        // A tapped pass returns an empty phenomenon. A run replaces that with its default
        // phenomenon when it reports the item.
        assertEquals("", shadowOf(judge).getResultIntent().getStringExtra("PHENOMENON"));
    }
}
