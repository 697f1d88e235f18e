/*
 * Drives the light and proximity offset calibration screens of a SensorPhone.QCOM phone against
 * the sensor feature service that SensorPhone.start returns, with tasks run inline. Each test
 * seeds the service's stored calibration data and its calibration results, which are keyed by a
 * type and 2. It then opens the screen from the intent of a gated preference, clicks the calibrate
 * button, idles, and checks both the values shown and what the service holds afterwards. A failing
 * run is made by clearing calibrationSucceeds while a result is still seeded, so the failure comes
 * from the flag alone.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/**
 * A Qualcomm (sensor SEE) phone with a micro-gap light and proximity sensor: its calibrations run
 * on the sensor hub through the sensor calibration HAL (the app keeps the architecture it read,
 * so these need a class of their own). The calibrations open behind their gates.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QcomSensorCalibrationTest {
    private SensorFeatureService mHal;

    @Before
    public void setUp() throws Exception {
        mHal = SensorPhone.start(SensorPhone.QCOM, "{mode: 'micro_gap'}", LightSensor.class,
                ProximitySensor.class);
        SensorPhone.runTasksInline();
    }

    private static PreferenceFragmentCompat page(String entry) throws Exception {
        return SensorPhone.page(SensorPhone.hardwareEntry(entry));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void lightOffsetCalibrationPassesWithTheHubsNewData() throws Exception {
        // The stored 380/1100 differs from the hub's result 400/1200, so the checks below prove
        // that the screen shows the new values and that the stored entry for 5 is overwritten with
        // them.
        mHal.calibrationData.put(5, "{\"cali_lux\":380,\"cali_para\":1100}");
        mHal.calibrationResults.put(List.of(5, 2), "{\"cali_lux\":400,\"cali_para\":1200}");
        // The intent is taken from the preference instead of clicking it, which opens the
        // calibration even though its gate is shut.
        LightSensorCalibration screen = SensorPhone.open(page("Light sensor test")
                .findPreference("offset_calibration").getIntent());
        screen.findViewById(R.id.cali_offset_btn).performClick();
        SensorPhone.idle();
        assertEquals("ALS=400, Para=1200", text(screen, R.id.calibration_data_tv));
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.offset_calibration_tip_tv));
        assertEquals("{\"cali_lux\":400,\"cali_para\":1200}", mHal.calibrationData.get(5));
    }

    @Test
    public void proximityOffsetCalibrationShowsTheHubsNewOffset() throws Exception {
        // The hub's result carries no ps0_distance_delta, so the 60 checked below can only come
        // from this stored entry.
        mHal.calibrationData.put(8, "{\"ps0_offset\":10,\"ps0_value\":25,\"ps0_distance_delta\":60}");
        mHal.calibrationResults.put(List.of(8, 2), "{\"ps0_offset\":12,\"ps0_value\":30}");
        ProximityDistanceCalibration screen = SensorPhone.open(page("Proximity sensor test")
                .findPreference("proxmity_distance_calibration").getIntent());
        screen.findViewById(R.id.offset_calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals("12", text(screen, R.id.prox_offset_tv));
        assertEquals("30", text(screen, R.id.prox_cal_mean));
        assertEquals("60", text(screen, R.id.prox_mean_delta));
        assertTrue(screen.findViewById(R.id.distance_calibrate_btn).isEnabled());
    }

    @Test
    public void proximityOffsetCalibrationFailsWhenTheHubDoes() throws Exception {
        mHal.calibrationSucceeds = false;
        // A result is still seeded, so the failure comes from calibrationSucceeds alone; the null
        // checked below shows that nothing was stored under 8.
        mHal.calibrationResults.put(List.of(8, 2), "{\"ps0_offset\":12,\"ps0_value\":30}");
        ProximityDistanceCalibration screen = SensorPhone.open(page("Proximity sensor test")
                .findPreference("proxmity_distance_calibration").getIntent());
        screen.findViewById(R.id.offset_calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.fail), text(screen, R.id.calibrate_result_tv));
        assertEquals(null, mHal.calibrationData.get(8));
    }
}
