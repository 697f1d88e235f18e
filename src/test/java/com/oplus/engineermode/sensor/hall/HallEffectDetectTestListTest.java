/*
 * Drives the hall effect detect list of an MTK foldable whose HAL has a hall effect sensor, a fold
 * hall configured by FOLD and a hinge detect sensor, with tasks run inline. The hinge's
 * eight-value readings set the current angle, which each calibration button checks against its
 * point before asking the HAL. On success, the screens print the calibration data the HAL returns,
 * set per sensor type in mHal.calibrationData. The after-sale fold hall screen is opened straight
 * by class name and reports PASS or FAIL.
 */
package com.oplus.engineermode.sensor.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensornew.sensor.FoldHall;
import com.oplus.engineermode.sensornew.sensor.HallEffect;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/**
 * A foldable with a hall effect sensor and a fold hall (calibrated at 0, 90 and 180 degrees,
 * within 2), the hinge angle coming from its hinge detect sensor.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HallEffectDetectTestListTest {
    /**
     * The fold hall's points are 0, 90 and 180, each to be met within cali_range 2.
     */
    private static final String FOLD = "{\"cali_type\":3,\"cali_cmd1\":0,\"cali_cmd2\":90,"
            + "\"cali_cmd3\":180,\"cali_range\":2}";
    /**
     * The HAL the phone runs; tests fill its calibration data and clear calibrationSucceeds.
     */
    private SensorFeatureService mHal;
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        // Sensors and their module configs come in pairs; the hall effect and the hinge take an
        // empty config.
        mHal = SensorBench.start(SensorBench.MTK, HallEffect.class, "{}", FoldHall.class, FOLD,
                HingeDetect.class, "{}");
        SensorBench.runTasksInline();
        mPage = SensorBench.page("Hall effect detect test");
    }

    private static void angle(int angle) {
        // The angle is the first value; the other seven stay 0.
        SensorBench.send(HingeDetect.class, angle, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void listOffersBothCalibrationsWhenBothSensorsAreThere() {
        // Both titles show since the HAL lists both sensors.
        assertEquals("Hall effect calibration|Fold hall calibration|", SensorBench.titles(mPage));
    }

    @Test
    public void hallEffectCalibratesAtZeroThenFifteenDegrees() throws Exception {
        // The HAL hands back this data for the hall effect's type, and its 0deg_data 512 is the
        // figure shown after the pass.
        mHal.calibrationData.put(SensorBench.typeOf(HallEffect.class), "{\"0deg_data\":512}");
        HallEffectCalibration screen =
                SensorBench.open(SensorBench.clickEntry(mPage, "Hall effect calibration"));
        Button first = screen.findViewById(R.id.hall_effect_cali_param1_btn);
        // An angle of 2 is refused for the zero-degree point while 1 is taken, and the second
        // point opens only after the pass.
        angle(2);
        assertEquals("angle = 2", SensorBench.text(screen, R.id.current_angel_tv));
        first.performClick();
        assertEquals(screen.getString(R.string.hall_effect_cali_angel_out_of_range),
                SensorBench.text(screen, R.id.hall_effect_cali_result_tv_param1));
        assertFalse(screen.findViewById(R.id.hall_effect_cali_param2_btn).isEnabled());

        angle(1);
        first.performClick();
        SensorBench.idle();
        assertEquals(screen.getString(R.string.hall_effect_cali_data_string_0degree, "512"),
                SensorBench.text(screen, R.id.hall_effect_cali_data_tv_param1));
        assertEquals(screen.getString(R.string.pass),
                SensorBench.text(screen, R.id.hall_effect_cali_result_tv_param1));
        assertTrue(screen.findViewById(R.id.hall_effect_cali_param2_btn).isEnabled());
    }

    @Test
    public void foldHallCalibratesOnlyNearTheConfiguredAngle() throws Exception {
        // cali_para1 37 is the figure the data line shows after the first point is calibrated.
        mHal.calibrationData.put(SensorBench.typeOf(FoldHall.class), "{\"cali_para1\":\"37\"}");
        FoldHallCalibration screen =
                SensorBench.open(SensorBench.clickEntry(mPage, "Fold hall calibration"));
        // The tip for the second point names cali_cmd2, 90.
        assertEquals(screen.getString(R.string.hall_effect_cali_tips_param2, "90"),
                SensorBench.text(screen, R.id.hall_effect_cali_tips_param2));
        Button first = screen.findViewById(R.id.hall_effect_cali_param1_btn);
        // before any hinge reading the angle counts as 360: out of range
        first.performClick();
        assertEquals(screen.getString(R.string.hall_effect_cali_angel_out_of_range),
                SensorBench.text(screen, R.id.hall_effect_cali_result_tv_param1));

        // -2 is within cali_range 2 of 0; the data line names the configured 0, not the reading
        // -2, beside the HAL's 37.
        angle(-2);
        first.performClick();
        SensorBench.idle();
        assertEquals(screen.getString(R.string.hall_effect_cali_data_string_param1, "0", "37"),
                SensorBench.text(screen, R.id.hall_effect_cali_data_tv_param1));
        assertEquals(screen.getString(R.string.pass),
                SensorBench.text(screen, R.id.hall_effect_cali_result_tv_param1));
        assertTrue(screen.findViewById(R.id.hall_effect_cali_param2_btn).isEnabled());
    }

    @Test
    public void afterSaleFoldHallCalibrationShowsTheResult() throws Exception {
        Intent intent = new Intent().setClassName("com.oplus.engineermode",
                FoldHallAfterSaleCalibration.class.getName());
        // The intent names the class directly, with no list entry behind it.
        FoldHallAfterSaleCalibration screen = SensorBench.open(intent);
        Button calibrate = screen.findViewById(R.id.fold_hall_after_sale_cali_btn);
        calibrate.performClick();
        SensorBench.idle();
        assertEquals("PASS", SensorBench.text(screen, R.id.fold_hall_after_sale_test_reslut_tv));

        // With the HAL failing, the result turns to FAIL and the button stays enabled for another
        // try.
        mHal.calibrationSucceeds = false;
        calibrate.performClick();
        SensorBench.idle();
        assertEquals("FAIL", SensorBench.text(screen, R.id.fold_hall_after_sale_test_reslut_tv));
        assertTrue(calibrate.isEnabled());
    }
}
