/*
 * Tests the magnetic sensor screens of an MTK phone whose HAL also lists an accelerometer, with an
 * orientation sensor added only to the framework. The auto test is reached from the hardware tab,
 * while the model-test screens are started directly with the model-test extra. Those screens are
 * then driven by readings and main-looper time. Each model test ends by checking whether the
 * screen is finishing and which result code it set. Clearing the HAL's calibrationSucceeds flag
 * turns the calibration screen's first row into a failure.
 */
package com.oplus.engineermode.sensor.modeltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.sensorselftest.SensorListItemView;
import com.oplus.engineermode.sensor.sensortest.MSensorAutoTest;
import com.oplus.engineermode.sensornew.sensor.AccelerometerSensor;
import com.oplus.engineermode.sensornew.sensor.MagneticSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/**
 * An MTK phone with a magnetic sensor and an accelerometer, both calibrated in batch, and an
 * orientation sensor.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MagneticSensorTest {
    private SensorFeatureService mHal;

    @Before
    public void setUp() throws Exception {
        // The platform property is overridden before the phone starts.
        ShadowSystemProperties.override("ro.board.platform", "mt6789");
        mHal = SensorPhone.start(SensorPhone.MTK, "{mode: 'batch_cali'}", MagneticSensor.class,
                AccelerometerSensor.class);
        // The orientation sensor exists only in the framework, added after start, and feeds the
        // direction readout.
        SensorPhone.sensorManager().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        SensorPhone.runTasksInline();
    }

    private static <T extends Activity> T openModelTest(Class<T> cls) throws Exception {
        // The extra marks the screen as started for a model test.
        return SensorPhone.open(new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(ModelTestItemBaseActivity.MODEL_TEST_EXTRA_KEY, true));
    }

    @Test
    public void autoTestReportsTheSelfTestOfTheMagneticSensor() throws Exception {
        MSensorAutoTest screen = SensorPhone.open(
                SensorPhone.hardwareEntry(RuntimeEnvironment.getApplication()
                        .getString(R.string.entrance_msensor_autotest)));
        TextView prompt = screen.findViewById(R.id.prompt);
        String success = screen.getString(R.string.msensor_autotest_success);
        // Polls the prompt for up to five seconds of wall-clock time, idling the main looper every
        // 20 ms, then asserts the last text seen.
        long until = System.currentTimeMillis() + 5000;
        while (!success.contentEquals(prompt.getText()) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            SensorPhone.idle();
        }
        assertEquals(success, prompt.getText().toString());
    }

    @Test
    public void modelTestPassesOnceEachAxisMovedMoreThanTen() throws Exception {
        ModelMSensorAutoTest screen = openModelTest(ModelMSensorAutoTest.class);
        SensorPhone.send(MagneticSensor.class, 20f, 20f, 20f);
        // a move of exactly 10 does not count
        SensorPhone.send(MagneticSensor.class, 30f, 31f, 8f);
        // From 20, 20, 20 to 30, 31, 8, x moved exactly 10 while y and z moved 11 and 12, so after
        // a second the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!screen.isFinishing());
        // x now reaches 31, eleven from its first 20, so every axis has moved more than ten.
        SensorPhone.send(MagneticSensor.class, 31f, 20f, 20f);
        Sensor orientation = SensorPhone.sensorManager().getSensorList(Sensor.TYPE_ORIENTATION).get(0);
        SensorPhone.sensorManager().sendSensorEventToListeners(
                new SensorEvent(orientation, 0, 0, new float[]{30.5f}), orientation);
        SensorPhone.idle();
        // The orientation value 30.5 is shown as NorthEast followed by 30, with its fraction
        // dropped.
        assertEquals(screen.getString(R.string.NorthEast) + "30",
                ((TextView) screen.findViewById(R.id.m_angle_dir)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second lets the screen finish, with result code 1.
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void modelCalibrationCalibratesEachSensorInTurn() throws Exception {
        ModelSensorCalibration screen = openModelTest(ModelSensorCalibration.class);
        ListView list = screen.findViewById(R.id.sensor_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Within three seconds of main-looper time both rows read Test PASSED; a further second
        // sets result code 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 2; i++) {
            assertEquals("Test PASSED",
                    ((SensorListItemView) list.getChildAt(i)).getSensorStatus().getStatus());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void modelCalibrationRetriesOnceThenFails() throws Exception {
        // Set before the screen opens, so the first calibration it runs already fails.
        mHal.calibrationSucceeds = false;
        ModelSensorCalibration screen = openModelTest(ModelSensorCalibration.class);
        ListView list = screen.findViewById(R.id.sensor_listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Test FAILED. Error: -2",
                ((SensorListItemView) list.getChildAt(0)).getSensorStatus().getStatus());
        // The second row stays Not Tested, and the screen stays open with no result.
        assertEquals("Not Tested",
                ((SensorListItemView) list.getChildAt(1)).getSensorStatus().getStatus());
        assertTrue(!screen.isFinishing());
    }
}
