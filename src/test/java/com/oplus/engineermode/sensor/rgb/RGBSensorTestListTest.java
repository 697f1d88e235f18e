/*
 * Exercises the front and back color sensor lists and their screens on an MTK phone with two RGB
 * sensors, two flicker sensors and a proximity sensor. SensorBench.send delivers readings only to
 * listeners of one sensor type, so each screen must react to its own sensor alone. Calibration
 * outcomes are steered through the HAL's calibrationSucceeds flag and its stored calibration data.
 * The tests cover list contents, locked calibration entries, two-step color calibration, the
 * flicker window count, light leak and interference rounds, and the pre-elaboration check against
 * maxima that persist across screens.
 */
package com.oplus.engineermode.sensor.rgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensor.sensortest.SensorPreelaborationTest;
import com.oplus.engineermode.sensornew.sensor.FlickerSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.RearFlickerSensor;
import com.oplus.engineermode.sensornew.sensor.RearRGBSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** A phone with a front and a back RGB sensor, each with its flicker sensor, and a proximity sensor. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RGBSensorTestListTest {
    private SensorFeatureService mHal;

    @Before
    public void setUp() throws Exception {
        // No sensor gets a module config. start also sets calibrationSucceeds back to true and
        // clears stored calibration data, so every test begins from those.
        mHal = SensorBench.start(SensorBench.MTK, RGBSensor.class, FlickerSensor.class,
                RearRGBSensor.class, RearFlickerSensor.class, ProximitySensor.class);
        // AsyncTasks run at once on their starting thread for every test.
        SensorBench.runTasksInline();
    }

    /** An RGB reading: CCT, R, G, B, C, W, IR rate, x, y, lux, and one more. */
    private static void rgb(Class<? extends RGBSensor> type, float lux) {
        // Only lux, the tenth value, varies between calls; the rest are fixed.
        SensorBench.send(type, 5600, 120, 230, 340, 450, 560, 12, 31, 33, lux, 0);
    }

    @Test
    public void frontListKeepsTheEntriesOfAPlainRGBSensor() throws Exception {
        assertEquals("Front color sensor test|Front color sensor calibration|Light leak test|"
                        + "Color sensor interference light test|Pre-elaboration test|",
                SensorBench.titles(SensorBench.page("Front color sensor")));
        // no spectrum sensor: the back list keeps the color sensor calibration
        assertEquals("Back color sensor test|Back color sensor calibration|"
                        + "Rear flicker sensor calibration|",
                SensorBench.titles(SensorBench.page("Back color sensor")));
    }

    @Test
    public void colorSensorTestShowsReadingsAndStoredCalibration() throws Exception {
        // Stored after setUp's start, which clears calibration data; it is keyed by the rear
        // sensor's type, so only the back screen shows these six values.
        mHal.calibrationData.put(SensorBench.typeOf(RearRGBSensor.class),
                "{\"R_cali\":1,\"G_cali\":2,\"B_cali\":3,\"C_cali\":4,\"W_cali\":5,\"F_cali\":6}");
        PreferenceFragmentCompat back = SensorBench.page("Back color sensor");
        RGBSensorTest screen = SensorBench.open(SensorBench.clickEntry(back, "Back color sensor test"));
        assertEquals("1", SensorBench.text(screen, R.id.color_r_cali));
        assertEquals("6", SensorBench.text(screen, R.id.color_f_cali));
        rgb(RearRGBSensor.class, 87.6f);
        assertEquals("5600", SensorBench.text(screen, R.id.color_cct_mean));
        assertEquals("450", SensorBench.text(screen, R.id.color_c_data));
        // The lux 87.6 is shown as 87, its fraction dropped, while CCT and C show as whole
        // numbers.
        assertEquals("87", SensorBench.text(screen, R.id.color_lux_data));
        SensorBench.send(RearFlickerSensor.class, 100.5f, 2);
        // The flicker value keeps its fraction, shown as 100.5.
        assertEquals("100.5", SensorBench.text(screen, R.id.color_flicker1));
        // the front sensor's readings are not this screen's
        rgb(RGBSensor.class, 1);
        assertEquals("87", SensorBench.text(screen, R.id.color_lux_data));
    }

    @Test
    public void calibrationEntriesStayShutWithoutTheKey() throws Exception {
        PreferenceFragmentCompat front = SensorBench.page("Front color sensor");
        // Both calibration entries start nothing when clicked, and the front one shows no dialog
        // either.
        assertNull(SensorBench.clickEntry(front, "Front color sensor calibration"));
        assertNull(ShadowDialog.getLatestDialog());
        PreferenceFragmentCompat back = SensorBench.page("Back color sensor");
        assertNull(SensorBench.clickEntry(back, "Rear flicker sensor calibration"));
    }

    @Test
    public void calibrationRunsThreeThousandKelvinThenSixThousand() throws Exception {
        // The intent is read from the preference itself, since clicking the entry starts nothing,
        // as the test above shows.
        Intent intent = SensorBench.page("Front color sensor")
                .findPreference("front_color_sensor_calibration_tile").getIntent();
        RGBSensorCalibrate screen = SensorBench.open(intent);
        Button warm = screen.findViewById(R.id.color_sensor_3000k);
        Button cold = screen.findViewById(R.id.color_sensor_6000k);
        // The 6000 K button stays disabled until a 3000 K step passes.
        assertFalse(cold.isEnabled());

        // With the HAL failing, the 3000 K step shows fail and leaves both buttons as they were,
        // so it can be retried.
        mHal.calibrationSucceeds = false;
        warm.performClick();
        SensorBench.idle();
        assertEquals(screen.getString(R.string.fail), SensorBench.text(screen, R.id.result_tv));
        assertTrue(warm.isEnabled());
        assertFalse(cold.isEnabled());

        // Once the HAL succeeds, a second 3000 K click enables 6000 K, and that step gives the
        // overall pass.
        mHal.calibrationSucceeds = true;
        warm.performClick();
        SensorBench.idle();
        assertTrue(cold.isEnabled());
        cold.performClick();
        SensorBench.idle();
        assertEquals(screen.getString(R.string.pass), SensorBench.text(screen, R.id.result_tv));
    }

    @Test
    public void flickerCalibrationPassesAfterFiveReadingsInTheWindow() throws Exception {
        Intent intent = SensorBench.page("Back color sensor")
                .findPreference("rear_flicker_sensor_calibration_tile").getIntent();
        FlickerTest screen = SensorBench.open(intent);
        screen.findViewById(R.id.start_test_100Hz).performClick();
        // a reading out of 95..105 starts the count again
        for (float hz : new float[] {100, 101, 90, 99, 100, 104, 95}) {
            // 100 and 101 count two, 90 resets, then 99, 100, 104 and 95 count four; 95 counts, so
            // the window includes its bounds, but four is not enough yet.
            SensorBench.send(RearFlickerSensor.class, hz, 0);
        }
        // The latest value is shown with six decimals.
        assertEquals("95.000000", SensorBench.text(screen, R.id.sensor_value_100Hz));
        assertEquals(screen.getString(R.string.test_result),
                SensorBench.text(screen, R.id.test_result_100Hz));
        // 105 is the fifth reading in a row inside the window and turns the result to pass.
        SensorBench.send(RearFlickerSensor.class, 105, 0);
        assertEquals(screen.getString(R.string.pass), SensorBench.text(screen, R.id.test_result_100Hz));
        // the 120 Hz run may start once the 100 Hz one is over
        screen.findViewById(R.id.start_test_120Hz).performClick();
        // Once the 120 Hz run starts, readings go to its own value view.
        SensorBench.send(RearFlickerSensor.class, 60, 0);
        assertEquals("60.000000", SensorBench.text(screen, R.id.sensor_value_120Hz));
    }

    @Test
    public void aRepeatedFlickerRunIsJudgedOnItsOwnReadings() throws Exception {
        FlickerTest screen = SensorBench.open(SensorBench.page("Back color sensor")
                .findPreference("rear_flicker_sensor_calibration_tile").getIntent());
        screen.findViewById(R.id.start_test_100Hz).performClick();
        for (int i = 0; i < 5; i++) {
            SensorBench.send(RearFlickerSensor.class, 100, 0);
        }
        assertEquals(screen.getString(R.string.pass), SensorBench.text(screen, R.id.test_result_100Hz));
        // Restarting after a pass puts the result back to the placeholder text, and an
        // out-of-window reading leaves it there rather than the earlier pass.
        screen.findViewById(R.id.start_test_100Hz).performClick();
        SensorBench.send(RearFlickerSensor.class, 60, 0);
        assertEquals(screen.getString(R.string.test_result),
                SensorBench.text(screen, R.id.test_result_100Hz));
    }

    @Test
    public void lightLeakTestJudgesTheLuxUnderABlackScreen() throws Exception {
        PreferenceFragmentCompat front = SensorBench.page("Front color sensor");
        RGBSensorLightLeakTest screen = SensorBench.open(SensorBench.clickEntry(front, "Light leak test"));
        screen.findViewById(R.id.start_test).performClick();
        SensorBench.idle();
        rgb(RGBSensor.class, 12);
        // Thirty-one seconds of main-looper time end the measurement; lux 12 is above the range 0
        // to 10, so it fails with the range appended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(screen.getString(R.string.fail) + ",lux=12 [0,10]",
                SensorBench.text(screen, R.id.light_sensor_test_result));

        screen.findViewById(R.id.start_test).performClick();
        SensorBench.idle();
        // A second run on the same screen, with lux 7, passes and shows only the lux.
        rgb(RGBSensor.class, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(screen.getString(R.string.pass) + ",lux=7",
                SensorBench.text(screen, R.id.light_sensor_test_result));
    }

    @Test
    public void interferenceTestAveragesTenReadingsBeforeAndAfter() throws Exception {
        PreferenceFragmentCompat front = SensorBench.page("Front color sensor");
        RGBSensorInterferenceTest screen = SensorBench.open(
                SensorBench.clickEntry(front, "Color sensor interference light test"));
        Button after = screen.findViewById(R.id.interference_id);
        for (int i = 1; i <= 10; i++) {
            // Reading i sends R = i, G = 2i, B = 3i and C = 4i, for i from 1 to 10.
            SensorBench.send(RGBSensor.class, 0, i, 2 * i, 3 * i, 4 * i, 0, 0, 0, 0, 0, 0);
        }
        // The R average is (1 + 2 + ... + 10) / 10 = 5.5, and C, four times each R, averages 22.0.
        assertEquals("5.5", SensorBench.text(screen, R.id.color_r_data_before));
        assertEquals("22.0", SensorBench.text(screen, R.id.color_c_data_before));
        assertFalse(after.isEnabled());
        // the eleventh reading closes the first round
        SensorBench.send(RGBSensor.class, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertTrue(after.isEnabled());

        after.performClick();
        // One reading after the click makes the after average 8.0, while the before average is
        // kept.
        SensorBench.send(RGBSensor.class, 0, 8, 8, 8, 8, 0, 0, 0, 0, 0, 0);
        assertEquals("8.0", SensorBench.text(screen, R.id.color_r_data_after));
        assertEquals("5.5", SensorBench.text(screen, R.id.color_r_data_before));
    }

    @Test
    public void preelaborationChecksTheCalibratedChannelsAgainstTheirMaximum() throws Exception {
        PreferenceFragmentCompat front = SensorBench.page("Front color sensor");
        Intent intent = SensorBench.clickEntry(front, "Pre-elaboration test");
        PreelaborationTest screen = SensorBench.open(intent);
        int[] fields = {R.id.color_golden_r_data, R.id.color_golden_g_data, R.id.color_golden_b_data,
                R.id.color_golden_c_data, R.id.color_golden_r_cali, R.id.color_golden_g_cali,
                R.id.color_golden_b_cali, R.id.color_golden_c_cali, R.id.color_sensor_R_cali_max,
                R.id.color_sensor_G_cali_max, R.id.color_sensor_B_cali_max, R.id.color_sensor_C_cali_max};
        // the golden values are locked until the verify dialog passes, which it cannot here
        screen.findViewById(R.id.color_sensor_preelaboration_unlock).performClick();
        // The unlock click leaves the golden fields disabled.
        assertFalse(screen.findViewById(fields[0]).isEnabled());

        Button start = screen.findViewById(R.id.color_sensor_start);
        start.performClick();
        // Starting with every field empty is refused with this message.
        assertEquals("INVALID SETTING DATA", SensorBench.text(screen, R.id.preelaboration_result));

        // Golden R, G, B and C readings of 200, golden calibrations of 10 and maximums of 30 for
        // each channel.
        String[] golden = {"200", "200", "200", "200", "10", "10", "10", "10", "30", "30", "30", "30"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(golden[i]);
        }
        start.performClick();
        // golden 200 over a reading of 100, times 10, makes 20: within 30
        for (int i = 0; i < 6; i++) {
            SensorBench.send(RGBSensor.class, 0, 100, 100, 100, 100, 0, 0, 0, 0, 0, 0);
        }
        assertEquals("20.0", SensorBench.text(screen, R.id.color_r_cali));
        // After a passing check the screen starts the sensor pre-elaboration test.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SensorPreelaborationTest.class.getName(), next.getComponent().getClassName());

        // the settings were kept: a new screen reads them back; a dim reading overshoots
        PreelaborationTest again = SensorBench.open(intent);
        assertEquals("30", SensorBench.text(again, R.id.color_sensor_C_cali_max));
        again.findViewById(R.id.color_sensor_start).performClick();
        for (int i = 0; i < 2; i++) {
            // With R at 50, 200 / 50 times 10 gives 40, above the maximum of 30, so the check
            // fails.
            SensorBench.send(RGBSensor.class, 0, 50, 100, 100, 100, 0, 0, 0, 0, 0, 0);
        }
        assertEquals(again.getString(R.string.fail), SensorBench.text(again, R.id.preelaboration_result));
    }
}
