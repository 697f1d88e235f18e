/*
 * Exercises the light sensor page of a SensorPhone.MTK phone with a light sensor and a back light
 * sensor. It checks the list of entries, the reading, leak and back sensor screens opened by
 * clicking their titles, and the offset calibrations, which are opened from their preferences'
 * intents because their gate stays shut. Each test seeds the service's raw and calibration data,
 * opens a screen, then sends sensor events or clicks buttons and idles the main looper before
 * reading text views. Shown lux values are cut to whole numbers, so 30.7 reads 30 and 4.9 reads
 * lux=4.
 */
package com.oplus.engineermode.sensor.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.sensorselftest.BackLightSensorCalibration;
import com.oplus.engineermode.sensor.sensorselftest.LightSensorCalibration;
import com.oplus.engineermode.sensornew.sensor.BackLightSensor;
import com.oplus.engineermode.sensornew.sensor.LightSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** A phone with a micro-gap light sensor and a back light sensor (MTK 2.0). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LightSensorTestListTest {
    private SensorFeatureService mHal;
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        mHal = SensorPhone.start(SensorPhone.MTK, "{mode: 'micro_gap'}", LightSensor.class,
                BackLightSensor.class);
        SensorPhone.runTasksInline();
        // Every test starts from this page, so both open and the entry list check rely on it being
        // built here.
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("Light sensor test"));
    }

    /**
     * Returns the activity started by clicking the entry with this title; clickEntry gives null
     * for a gated entry, as calibrationsStayShutWithoutTheKey checks.
     */
    private <T extends Activity> T open(String title) throws Exception {
        return SensorPhone.open(SensorPhone.clickEntry(mPage.getActivity(), mPage, title));
    }

    /**
     * The view is cast without a check, so the id must name a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTestsOfThisLightSensor() {
        PreferenceScreen screen = mPage.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        // Keys are collected in display order because List equality below also compares order.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        // no wise light sensor: no leak calibration, no screen light leak test
        assertEquals(List.of("light_sensor_test", "offset_calibration", "light_leak_test",
                "lcd_light_leak_test", "back_offset_calibration", "back_light_sensor_test"), keys);
    }

    @Test
    public void showsTheRawAndTheReportedLux() throws Exception {
        mHal.rawData.put(5, 812.4f);
        mHal.calibrationData.put(5, "{\"cali_para\":1234}");
        LightSensorTest screen = open("Light sensor test");
        // The seeded raw value 812.4 shows as 812 and the parameter 1234 shows unchanged, before
        // any event arrives.
        assertEquals("812", text(screen, R.id.tv_light_basic_show));
        assertEquals("1234", text(screen, R.id.tv_light_calibrate_show));
        SensorPhone.send(LightSensor.class, 30.7f);
        assertEquals("30", text(screen, R.id.tv_light_after_show));
        // The window is held at full brightness while the test screen is open.
        assertEquals(1.0f, screen.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void lightLeakPassesAtMostFiveLuxUnderTheBlackScreen() throws Exception {
        LightLeakTest screen = open("Light leak test");
        SeekBar brightness = screen.findViewById(R.id.brightness_seekBar);
        brightness.setProgress(90);
        screen.findViewById(R.id.start_test).performClick();
        SensorPhone.idle();
        SensorPhone.send(LightSensor.class, 4.9f);
        // Four seconds of main looper time lets the timed measurement finish; 4.9 is cut to 4,
        // which lies within 0 to 5 and passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(screen.getString(R.string.pass) + ",lux=4",
                text(screen, R.id.light_sensor_test_result));
    }

    @Test
    public void aSecondLightLeakRunWithoutAReadingFails() throws Exception {
        LightLeakTest screen = open("Light leak test");
        screen.findViewById(R.id.start_test).performClick();
        SensorPhone.idle();
        SensorPhone.send(LightSensor.class, 3f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(screen.getString(R.string.pass) + ",lux=3",
                text(screen, R.id.light_sensor_test_result));
        // the sensor stays silent during the second run
        screen.findViewById(R.id.start_test).performClick();
        SensorPhone.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // No event arrives during the second run, so the reading stays -1; the first run's 3 is
        // not carried over, and the range [0,5] is printed with the failure.
        assertEquals(screen.getString(R.string.fail) + ",lux=-1 [0,5]",
                text(screen, R.id.light_sensor_test_result));
    }

    @Test
    public void lcdLightLeakFailsAboveTwentyLux() throws Exception {
        LightSensorLCDLightLeakTest screen = open("LCD light leak test");
        screen.findViewById(R.id.start_test).performClick();
        SensorPhone.idle();
        SensorPhone.send(LightSensor.class, 21f);
        // 21 is above twenty and fails, and the start button is enabled again so the test can be
        // rerun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(screen.getString(R.string.fail) + ",lux=21",
                text(screen, R.id.light_leak_test_result));
        assertTrue(screen.findViewById(R.id.start_test).isEnabled());
    }

    @Test
    public void backLightSensorShowsItsReadingAndParameter() throws Exception {
        // The back sensor's type comes from SensorPhone, not a fixed number, and it keys the
        // calibration map.
        int backType = SensorPhone.typeOf(BackLightSensor.class);
        mHal.calibrationData.put(backType, "{\"cali_para\":900}");
        BackLightSensorTest screen = open(mPage.getString(R.string.back_light_sensor_title));
        assertEquals("900", text(screen, R.id.tv_back_light_calibrate_parameter));
        SensorPhone.send(BackLightSensor.class, 12.9f);
        // 12.9 is cut to 12, as with the main light sensor.
        assertEquals("12", text(screen, R.id.tv_back_light_basic_als));
    }

    @Test
    public void calibrationsStayShutWithoutTheKey() {
        assertNull(SensorPhone.clickEntry(mPage.getActivity(), mPage,
                "Light sensor offset calibration"));
        assertNull(SensorPhone.clickEntry(mPage.getActivity(), mPage,
                mPage.getString(R.string.back_light_sensor_offset_calibration)));
    }

    @Test
    public void offsetCalibrationShowsTheStoredLuxAndParameter() throws Exception {
        mHal.calibrationData.put(5, "{\"cali_lux\":400,\"cali_para\":1200}");
        // Opened from the preference's intent, which bypasses the gate that keeps the click path
        // shut.
        LightSensorCalibration screen =
                SensorPhone.open(mPage.findPreference("offset_calibration").getIntent());
        screen.findViewById(R.id.cali_offset_btn).performClick();
        SensorPhone.idle();
        assertEquals("ALS=400, Para=1200", text(screen, R.id.calibration_data_tv));
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.offset_calibration_tip_tv));
        // the screen light offset is written to its driver node
        assertEquals("1200", mHal.nodeFiles.get("cali_coe"));
    }

    @Test
    public void backOffsetCalibrationFailsWhenTheSensorDoes() throws Exception {
        // No result is seeded; clearing calibrationSucceeds alone makes the back calibration
        // report failure.
        mHal.calibrationSucceeds = false;
        BackLightSensorCalibration screen =
                SensorPhone.open(mPage.findPreference("back_offset_calibration").getIntent());
        screen.findViewById(R.id.back_cali_offset_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.fail),
                text(screen, R.id.back_offset_calibration_tip_tv));
    }
}
