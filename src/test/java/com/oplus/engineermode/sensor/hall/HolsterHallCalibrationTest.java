/*
 * Checks hall calibration on a phone whose one hall sensor is set up in holster mode. The HAL
 * starts with that module config and a stored calibration value. The list page must then offer
 * only the calibration entry. Its screen must show a single 180-degree step whose result comes
 * from the HAL's calibration data.
 */
package com.oplus.engineermode.sensor.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensornew.sensor.HallEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** A phone with a holster hall and no fold hall: one calibration point, at 180 degrees. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HolsterHallCalibrationTest {

    @Test
    public void holsterHallCalibratesOnceWithoutAnAngle() throws Exception {
        SensorFeatureService hal = SensorBench.start(SensorBench.MTK, HallEffect.class,
                "{\"mode\":\"holster_hall\"}");
        // Makes any AsyncTask the screens start run at once on the thread that starts it, so the
        // click below completes before the assertions.
        SensorBench.runTasksInline();
        // This must come after start, which clears the HAL's calibration data on every call; the
        // key is the type the HallEffect class reports, and 77 is the value the screen must echo.
        hal.calibrationData.put(SensorBench.typeOf(HallEffect.class), "{\"180deg_data\":77}");
        PreferenceFragmentCompat page = SensorBench.page("Hall effect detect test");
        // without a fold hall its calibration leaves the list
        assertEquals("Hall effect calibration|", SensorBench.titles(page));

        HallEffectCalibration screen =
                SensorBench.open(SensorBench.clickEntry(page, "Hall effect calibration"));
        assertEquals(screen.getString(R.string.hall_effect_cali_tips_180degree),
                SensorBench.text(screen, R.id.hall_effect_cali_tips_param1));
        assertEquals(View.INVISIBLE,
                screen.findViewById(R.id.hall_effect_cali_param2_btn).getVisibility());
        Button calibrate = screen.findViewById(R.id.hall_effect_cali_param1_btn);
        calibrate.performClick();
        // Drains the main looper so results posted by the calibration reach the views.
        SensorBench.idle();
        assertEquals(screen.getString(R.string.hall_effect_cali_data_string_180degree, "77"),
                SensorBench.text(screen, R.id.hall_effect_cali_data_tv_param1));
        assertEquals(screen.getString(R.string.pass),
                SensorBench.text(screen, R.id.hall_effect_cali_result_tv_param1));
        assertTrue(calibrate.isEnabled());
    }
}
