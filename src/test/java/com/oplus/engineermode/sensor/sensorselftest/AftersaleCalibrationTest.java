/*
 * Tests the after-sale light, back light and fake proximity calibrations and the sensor offset
 * list, each opened with an explicit intent. Setup starts an MTK phone with a factory calibration
 * config and the three sensors, then runs tasks inline. Each test seeds or fails the fake HAL,
 * opens the screen with optional boolean flags, clicks the calibrate button, lets pending work run
 * and reads the result text, the button state or the result code sent back to the caller. When the
 * diagnostic flag is set, the fake proximity screen reports its result through the activity
 * result.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.BackLightSensor;
import com.oplus.engineermode.sensornew.sensor.FakeProximitySensor;
import com.oplus.engineermode.sensornew.sensor.LightSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/**
 * The after-sale calibrations and the offset list, as their callers start them, on an MTK phone
 * with a light, a back light and a fake proximity sensor that need factory calibration.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AftersaleCalibrationTest {
    /**
     * Fake HAL; tests set calibrationData and calibrationSucceeds before opening a screen.
     */
    private SensorFeatureService mHal;

    @Before
    public void setUp() throws Exception {
        // The factory calibration config string is passed ahead of the sensor classes.
        mHal = SensorPhone.start(SensorPhone.MTK, "{mode: 'factory_cali'}", LightSensor.class,
                BackLightSensor.class, FakeProximitySensor.class);
        SensorPhone.runTasksInline();
    }

    /**
     * Sets each flag name as a boolean extra with value true, the way callers start these screens.
     */
    private static <T extends Activity> T open(Class<T> cls, String... flags) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        return SensorPhone.open(intent);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void lightCalibrationShowsTheNewGoldenValue() throws Exception {
        // The data is stored under 5; the offset list test shows this same key appears on the
        // LightSensor row.
        mHal.calibrationData.put(5, "{\"cali_para\":950}");
        LightAftersaleCalibration screen = open(LightAftersaleCalibration.class);
        // The screen takes its title from the front light after-sale string.
        assertEquals(screen.getString(R.string.front_light_sensor_aftersale_calibration),
                screen.getTitle());
        screen.findViewById(R.id.cali_offset_btn).performClick();
        SensorPhone.idle();
        assertEquals("950", text(screen, R.id.golden_value_data_tv));
        assertEquals("PASS", text(screen, R.id.test_reslut_tv));
    }

    @Test
    public void backLightCalibrationFailsWhenTheSensorDoes() throws Exception {
        // When the HAL fails, the back light screen shows FAIL and enables the button again.
        mHal.calibrationSucceeds = false;
        BackLightAftersaleCalibration screen = open(BackLightAftersaleCalibration.class);
        screen.findViewById(R.id.back_cali_offset_btn).performClick();
        SensorPhone.idle();
        assertEquals("FAIL", text(screen, R.id.back_test_reslut_tv));
        assertTrue(screen.findViewById(R.id.back_cali_offset_btn).isEnabled());
    }

    @Test
    public void fakeProximityChainReportsItsPassToTheDiagnosis() throws Exception {
        // Threshold 1 is shown as the level-one offset; threshold 2 is seeded but not checked.
        mHal.calibrationData.put(SensorPhone.typeOf(FakeProximitySensor.class),
                "{\"threshold_1\":210,\"threshold_2\":140}");
        FakeProximityAftersaleCalibration screen =
                open(FakeProximityAftersaleCalibration.class, "DIAGNOSTIC_MODEL_TEST");
        screen.findViewById(R.id.calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.calibrate_result_tv));
        assertEquals("210", text(screen, R.id.proximity_level_one_offset_tv));
        // A pass gives result code 80001.
        assertEquals(80001, shadowOf(screen).getResultCode());
    }

    @Test
    public void fakeProximityChainStopsAtAFailedStep() throws Exception {
        mHal.calibrationSucceeds = false;
        FakeProximityAftersaleCalibration screen = open(FakeProximityAftersaleCalibration.class);
        screen.findViewById(R.id.calibrate_btn).performClick();
        SensorPhone.idle();
        // The chain stops at the offset step and shows that step's failure.
        assertEquals("Offset Calibrate FAIL", text(screen, R.id.calibrate_result_tv));
    }

    @Test
    public void fakeProximityReportsAFailedOffsetToTheDiagnosis() throws Exception {
        mHal.calibrationSucceeds = false;
        FakeProximityAftersaleCalibration screen =
                open(FakeProximityAftersaleCalibration.class, "DIAGNOSTIC_MODEL_TEST");
        screen.findViewById(R.id.calibrate_btn).performClick();
        SensorPhone.idle();
        // A failure gives result code 80002, and the step's failure text is put in the PHENOMENON
        // extra.
        assertEquals(80002, shadowOf(screen).getResultCode());
        assertEquals("Offset Calibrate FAIL",
                shadowOf(screen).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void offsetListShowsTheCalibrationDataOfEachSensor() throws Exception {
        mHal.calibrationData.put(5, "{\"cali_para\":950}");
        SensorOffsetTest screen = open(SensorOffsetTest.class);
        SensorPhone.idle();
        // The screen's list is the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup)
                screen.findViewById(android.R.id.content)).getChildAt(0);
        // There is one row for each of the three sensors.
        assertEquals(3, list.getAdapter().getCount());
        boolean found = false;
        for (int i = 0; i < 3; i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(i);
            if ("LightSensor".equals(row.get("SENSOR_NAME"))) {
                assertEquals("{\"cali_para\":950}", row.get("SENSOR_CALI_DATA"));
                found = true;
            }
        }
        assertTrue(found);
    }
}
