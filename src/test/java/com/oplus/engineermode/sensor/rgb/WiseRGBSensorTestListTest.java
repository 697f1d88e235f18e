/*
 * Tests the front wise RGB sensor and the left main wise RGB sensor screens: their entry lists,
 * sensor naming, reading layout, clock calibration and leak calibration. Setup registers a plain
 * RGB sensor and both wise sensors, each with a clock-0 config, runs tasks inline and opens the
 * front color sensor page. Most tests open a screen straight from a preference's intent, click its
 * button, let pending work run and then check the text, the button state or the overlay window.
 * The leak tests find the overlay among the windows in Robolectric's shadow window manager, so
 * they depend on exactly one FloatLinearLayout window being present.
 */
package com.oplus.engineermode.sensor.rgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorLeft;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.ui.FloatLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** A phone with a wise RGB sensor under the screen and a left main wise RGB sensor, both with clock calibration. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WiseRGBSensorTestListTest {
    /**
     * Fake HAL whose calibrationData and calibrationSucceeds the clock test sets before and
     * between clicks.
     */
    private SensorFeatureService mHal;
    private PreferenceFragmentCompat mFront;

    @Before
    public void setUp() throws Exception {
        // Each wise sensor class is followed by its own config string, here a clock of 0 for both.
        mHal = SensorBench.start(SensorBench.MTK, RGBSensor.class, WiseRGBSensor.class, "{\"clock\":0}",
                MainWiseRGBSensorLeft.class, "{\"clock\":0}");
        SensorBench.runTasksInline();
        mFront = SensorBench.page("Front color sensor");
    }

    /**
     * Gives the intent of the preference with this key, so a test opens the screen directly
     * instead of clicking the list entry.
     */
    private Intent entryIntent(PreferenceFragmentCompat page, String key) {
        return page.findPreference(key).getIntent();
    }

    @Test
    public void wiseListsOfferTheirCalibrations() throws Exception {
        // Both pages list seven entries each, in the given order, with each title ending in a
        // separator.
        assertEquals("Front color sensor test|Front wise color sensor calibration|"
                        + "Front wise color sensor clock calibration|Screen light sensor leak calibration|"
                        + "Light leak test|Color sensor interference light test|Pre-elaboration test|",
                SensorBench.titles(mFront));
        assertEquals("Main wise RGB sensor left test|Main left color sensor calibration|"
                        + "Main wise color sensor clock left calibration|"
                        + "Main screen light sensor leak left calibration|Main wise left light leak test|"
                        + "Main color sensor interference light left test|"
                        + "Main wise left pre-elaboration test|",
                SensorBench.titles(SensorBench.page("Main wise RGB sensor left")));
    }

    @Test
    public void leftWiseSensorGoesByItsOwnEngineerModeName() {
        // The left sensor is looked up by its type with true as the second argument, and it
        // reports this name.
        assertEquals("android.sensor.vice.wisergb", EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true)
                .getEngineerModeSensorName());
    }

    @Test
    public void mainWiseTestReadsTheWiseLayoutOfAReading() throws Exception {
        PreferenceFragmentCompat left = SensorBench.page("Main wise RGB sensor left");
        RGBSensorTest screen = SensorBench.open(
                SensorBench.clickEntry(left, "Main wise RGB sensor left test"));
        // Reading order for a wise sensor: CCT, lux, then R, G, B and C, followed by five unused
        // zeros.
        SensorBench.send(MainWiseRGBSensorLeft.class, 6500, 321, 10, 20, 30, 40, 0, 0, 0, 0, 0);
        assertEquals("6500", SensorBench.text(screen, R.id.color_cct_mean));
        assertEquals("321", SensorBench.text(screen, R.id.color_lux_data));
        assertEquals("10", SensorBench.text(screen, R.id.color_r_data));
        assertEquals("40", SensorBench.text(screen, R.id.color_c_data));
    }

    @Test
    public void clockCalibrationShowsTheStoredClock() throws Exception {
        // The stored clock is set before the screen opens; after calibrating, the screen shows it
        // as 4093.
        mHal.calibrationData.put(SensorBench.typeOf(WiseRGBSensor.class), "{\"clock\":4093}");
        WiseRGBSensorClockCalibrate screen = SensorBench.open(
                entryIntent(mFront, "front_wise_color_sensor_clock_calibrate_tile"));
        Button calibrate = screen.findViewById(R.id.clock_cali_btn);
        calibrate.performClick();
        SensorBench.idle();
        assertEquals("PASS", SensorBench.text(screen, R.id.clock_cali_reslut_tv));
        assertEquals("4093", SensorBench.text(screen, R.id.clcok_cali_value_data_tv));

        // When the HAL fails, the screen shows FAIL and the button is enabled again, so a retry is
        // possible.
        mHal.calibrationSucceeds = false;
        calibrate.performClick();
        SensorBench.idle();
        assertEquals("FAIL", SensorBench.text(screen, R.id.clock_cali_reslut_tv));
        assertTrue(calibrate.isEnabled());
    }

    @Test
    public void leakCalibrationTurnsToRedAfterThreeDarkReadings() throws Exception {
        WiseRGBSensorLeakCalibrate screen = SensorBench.open(
                entryIntent(mFront, "front_wise_color_sensor_leak_calibrate_tile"));
        // Before calibration starts, the screen shows the leak calibration tip.
        assertEquals(screen.getString(R.string.light_sensor_leak_calibration_tip),
                SensorBench.text(screen, R.id.wise_rgb_leak_calibration_tip_tv));
        Button calibrate = screen.findViewById(R.id.wise_rgb_cali_leak_btn);
        calibrate.performClick();
        SensorBench.idle();
        // overlay() asserts that exactly one overlay window is up after the click.
        ViewGroup overlay = overlay(screen);
        // The button stays disabled while the overlay is shown.
        assertFalse(calibrate.isEnabled());

        // The expected brightness uses the device's maximum backlight level, so the test does not
        // rely on one fixed value.
        int max = new LightsManager(screen).getLcdBacklightMaximumBrightnessLevel();
        // lux, R, G, B and C, then the brightness and the color the screen shows
        float[] dark = {0, 3, 11, 12, 13, 14, 0, max, 0, 0, 0};
        SensorBench.send(WiseRGBSensor.class, dark);
        // The overlay text has four lines: the second reading value, the current and maximum
        // brightness, the shown color, and the values 11 to 14.
        assertEquals("3\n" + max + "/" + max + "\n0,0,0\n11,12,13,14",
                ((TextView) overlay.getChildAt(0)).getText().toString());
        SensorBench.send(WiseRGBSensor.class, dark);
        // After two dark readings the overlay is still black.
        assertEquals(Color.BLACK, ((ColorDrawable) overlay.getBackground()).getColor());
        SensorBench.send(WiseRGBSensor.class, dark);
        // The third dark reading turns the overlay red.
        assertEquals(Color.RED, ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void leakCalibrationMayStartAgainAfterAnAutomaticBrightnessRefusal() throws Exception {
        WiseRGBSensorLeakCalibrate screen = SensorBench.open(
                entryIntent(mFront, "front_wise_color_sensor_leak_calibrate_tile"));
        // With automatic brightness on, the calibration does not start.
        Settings.System.putInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Button calibrate = screen.findViewById(R.id.wise_rgb_cali_leak_btn);
        calibrate.performClick();
        SensorBench.idle();
        // Because of that refusal the button is still enabled, so the user can start again after
        // changing the mode.
        assertTrue(calibrate.isEnabled());
    }

    @Test
    public void leakOverlayClosesOnBothVolumeKeys() throws Exception {
        WiseRGBSensorLeakCalibrate screen = SensorBench.open(
                entryIntent(mFront, "front_wise_color_sensor_leak_calibrate_tile"));
        Button calibrate = screen.findViewById(R.id.wise_rgb_cali_leak_btn);
        calibrate.performClick();
        SensorBench.idle();
        View overlay = overlay(screen);
        // Volume up on its own leaves the overlay in place.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, views(screen).size());
        // Volume down after volume up closes it; the window is only gone once pending work has
        // run.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        SensorBench.idle();
        assertTrue(views(screen).isEmpty());
        // Closing the overlay enables the button again.
        assertTrue(calibrate.isEnabled());
    }

    @Test
    public void leakOverlayShownAgainAfterBothVolumeKeysStaysOnOneKey() throws Exception {
        WiseRGBSensorLeakCalibrate screen = SensorBench.open(
                entryIntent(mFront, "front_wise_color_sensor_leak_calibrate_tile"));
        Button calibrate = screen.findViewById(R.id.wise_rgb_cali_leak_btn);
        calibrate.performClick();
        SensorBench.idle();
        View overlay = overlay(screen);
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        SensorBench.idle();
        // Starts a second calibration after the first was closed with both keys.
        calibrate.performClick();
        SensorBench.idle();
        // The key state starts fresh on each run, so one key alone does not close the new overlay.
        overlay(screen).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, views(screen).size());
    }

    @Test
    public void leakScreenNeutralizesTheColorSettingsWhileShown() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        String level = "oplus_customize_eye_protect_changing_level";
        // The eye-protect level is set to 0.5 before the screen is created, so the change and the
        // restore can both be seen.
        Settings.System.putFloat(app.getContentResolver(), level, 0.5f);
        org.robolectric.android.controller.ActivityController<WiseRGBSensorLeakCalibrate> screen =
                SensorBench.controller(entryIntent(mFront, "front_wise_color_sensor_leak_calibrate_tile"));
        // While the screen is shown, it sets the level to 0.17.
        assertEquals(0.17f, Settings.System.getFloat(app.getContentResolver(), level), 0f);
        // Pausing puts back the value the user had, 0.5.
        screen.pause();
        assertEquals(0.5f, Settings.System.getFloat(app.getContentResolver(), level), 0f);
    }

    /** The calibration overlays among the windows shown. */
    private static List<View> views(WiseRGBSensorLeakCalibrate screen) {
        // Reads every window added through the window manager via Robolectric's shadow and keeps
        // only the FloatLinearLayout ones, which are the overlays.
        ShadowWindowManagerImpl windows =
                (ShadowWindowManagerImpl) shadowOf((WindowManager) screen.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof FloatLinearLayout) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /**
     * Fails the test unless exactly one overlay is shown, then returns it as a ViewGroup so its
     * children can be read.
     */
    private static ViewGroup overlay(WiseRGBSensorLeakCalibrate screen) {
        List<View> views = views(screen);
        assertEquals(1, views.size());
        return (ViewGroup) views.get(0);
    }
}
