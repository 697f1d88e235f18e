/*
 * Drives the angle hall list of an MTK foldable whose sensor HAL holds a hinge detect sensor
 * configured by HINGE and a log sensor, with AsyncTasks run inline. Hinge readings carry the angle
 * at index 0 and, when sixteen values long, the hall's fields at 11 to 15; the screens also take
 * eight-value readings and log records. Each calibration or detect screen enables its next button
 * once the current point succeeds. Some screens hand over by starting a follow-on screen, which
 * the tests read back from the shadow and open themselves. mHal is the shared HAL whose
 * calibrationSucceeds flag makes calibration fail.
 */
package com.oplus.engineermode.sensor.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.sensornew.sensor.LogSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.ByteBuffer;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** A foldable with a hinge detect sensor and no angle hall: calibration at 180, 150 and 0 degrees. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AngelHallTestListTest {
    /**
     * Calibration points are 180, 150 and 0 degrees. The detect test starts at 90, takes
     * zero-degree samples within test_range1 5, and judges the hall difference against test_diff1
     * 4, where 6 fails and 3 passes.
     */
    private static final String HINGE = "{\"cali_type\":3,\"cali_cmd1\":180,\"cali_cmd2\":150,"
            + "\"cali_cmd3\":0,\"test_type\":3,\"test_param1\":90,\"test_param2\":150,"
            + "\"test_param3\":160,\"test_range1\":5,\"test_diff1\":4}";
    /**
     * The HAL the phone was started with; tests clear its calibrationSucceeds to make the next
     * calibration fail.
     */
    private SensorFeatureService mHal;
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        mHal = SensorBench.start(SensorBench.MTK, HingeDetect.class, HINGE, LogSensor.class);
        // Tasks run on the thread that starts them, so the tests need no real-time waits around a
        // click.
        SensorBench.runTasksInline();
        mPage = SensorBench.page("Angle hall test");
    }

    /** A hinge reading: the angle first, the hall's x, y, z, angle and sensitivity at 11 to 15. */
    private static void hinge(int angle, int hallAngle) {
        // Unset indexes stay 0; only the angle and the hall fields at 11 to 15 are filled.
        float[] values = new float[16];
        values[0] = angle;
        values[11] = 1.5f;
        values[12] = -2.25f;
        values[13] = 9.8f;
        values[14] = hallAngle;
        values[15] = 7;
        SensorBench.send(HingeDetect.class, values);
    }

    @Test
    public void listOffersTheAngleHallScreens() {
        // Titles come joined, each followed by a bar.
        assertEquals("Angle hall test|Angle hall calibration|Angle detect hall test|",
                SensorBench.titles(mPage));
    }

    @Test
    public void angleHallTestShowsTheHallFieldsOfTheHingeReading() throws Exception {
        AngelHallTest screen = SensorBench.open(SensorBench.clickEntry(mPage, "Angle hall test"));
        // The screen shows the hall's own angle 88 from index 14, not the hinge angle 91, and the
        // hall axes to three decimals.
        hinge(91, 88);
        assertEquals("1.500", SensorBench.text(screen, R.id.data_x_tv));
        assertEquals("-2.250", SensorBench.text(screen, R.id.data_y_tv));
        assertEquals("9.800", SensorBench.text(screen, R.id.data_z_tv));
        assertEquals("88", SensorBench.text(screen, R.id.angle_tv));
        assertEquals("7", SensorBench.text(screen, R.id.sensitivity_tv));
    }

    @Test
    public void calibrationTakesEachPointOnlyWithinItsRange() throws Exception {
        AngelHallCalibration screen =
                SensorBench.open(SensorBench.clickEntry(mPage, "Angle hall calibration"));
        Button first = screen.findViewById(R.id.angel_hall_cali_param1_btn);
        Button second = screen.findViewById(R.id.angel_hall_cali_param2_btn);
        // The first button's label takes cali_cmd1, 180.
        assertEquals("180" + screen.getString(R.string.angel_hall_cali_degree_message),
                first.getText().toString());

        // 177 is 3 off 180 and is refused at once, with no idle, so the first button stays the
        // only one enabled.
        hinge(177, 0);
        assertEquals("angle = 177", SensorBench.text(screen, R.id.current_angel_tv));
        first.performClick();
        assertEquals(screen.getString(R.string.hall_effect_cali_angel_out_of_range),
                SensorBench.text(screen, R.id.cali_result_tv));
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());

        // 179, 1 off 180, is accepted; idle runs the result, which disables the first button and
        // enables the second.
        hinge(179, 0);
        first.performClick();
        SensorBench.idle();
        assertFalse(first.isEnabled());
        assertTrue(second.isEnabled());

        // a failed calibration leaves the point open for another try
        mHal.calibrationSucceeds = false;
        // 151 is within range of 150, so the HAL is asked, and its failure is what the result
        // shows.
        hinge(151, 0);
        second.performClick();
        SensorBench.idle();
        assertEquals(screen.getString(R.string.fail), SensorBench.text(screen, R.id.cali_result_tv));
        assertTrue(second.isEnabled());
    }

    @Test
    public void aPointNearZeroIsCalibratedOnTheZeroDegreeScreen() throws Exception {
        AngelHallCalibration screen =
                SensorBench.open(SensorBench.clickEntry(mPage, "Angle hall calibration"));
        hinge(180, 0);
        screen.findViewById(R.id.angel_hall_cali_param1_btn).performClick();
        hinge(150, 0);
        screen.findViewById(R.id.angel_hall_cali_param2_btn).performClick();
        SensorBench.idle();
        // Passing the second point starts the zero-degree screen, which the test opens itself from
        // the recorded intent.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AngelHallCalibrationDeg0.class.getName(), next.getComponent().getClassName());

        AngelHallCalibrationDeg0 zero = SensorBench.open(next);
        Button third = zero.findViewById(R.id.angel_hall_cali_param3_btn);
        assertTrue(third.isEnabled());
        // An angle of 1 is taken as near 0, the point the third button calibrates.
        hinge(1, 0);
        third.performClick();
        SensorBench.idle();
        assertEquals(zero.getString(R.string.pass), SensorBench.text(zero, R.id.cali_result_tv));
        assertFalse(third.isEnabled());
    }

    @Test
    public void detectTestChecksZeroDegreesThenEachAngleAgainstTheHall() throws Exception {
        AngelDetectHallDeg0Test zero =
                SensorBench.open(SensorBench.clickEntry(mPage, "Angle detect hall test"));
        // three samples within 5 degrees of 0, the fourth reading judges them
        for (int angle : new int[] {0, 3, -2, 1}) {
            hinge(angle, 0);
        }
        // The judged samples lead the zero screen to start the detect screen and finish itself, as
        // checked once the next screen is open.
        Intent next = shadowOf(zero).getNextStartedActivity();
        assertEquals(AngelDetectHallTest.class.getName(), next.getComponent().getClassName());

        AngelDetectHallTest test = SensorBench.open(next);
        assertTrue(zero.isFinishing());
        Button first = test.findViewById(R.id.angel_hall_test_param1_btn);
        assertEquals(test.getString(R.string.angel_hall_test_param1_message, "90"),
                first.getText().toString());
        // 92 against the hall's 86 gives Diff = 6, a fail that leaves the button enabled. 92
        // against 89 gives 3, which passes and moves on to the second angle.
        hinge(92, 86);
        first.performClick();
        assertEquals("Diff = 6", SensorBench.text(test, R.id.angel_hall_test_param1_tv));
        assertEquals(test.getString(R.string.fail), SensorBench.text(test, R.id.test_result_tv));
        assertTrue(first.isEnabled());

        hinge(92, 89);
        first.performClick();
        assertEquals("Diff = 3", SensorBench.text(test, R.id.angel_hall_test_param1_tv));
        assertFalse(first.isEnabled());
        assertTrue(test.findViewById(R.id.angel_hall_test_param2_btn).isEnabled());
    }

    @Test
    public void detectTestTakesLogRecordsAndHingeReadingsWithoutTheHall() throws Exception {
        AngelDetectHallDeg0Test zero =
                SensorBench.open(SensorBench.clickEntry(mPage, "Angle detect hall test"));
        // a hinge reading of eight values, then log records of the hinge's raw data (sensor 22,
        // log 23) with the angle at 6; samples 0, 5 and -5 are all within 5 degrees of 0
        SensorBench.send(HingeDetect.class, 0, 0, 0, 0, 0, 0, 0, 0);
        for (int angle : new int[] {5, -5, 1}) {
            float[] values = new float[16];
            values[0] = 22;
            values[1] = 23;
            values[6] = angle;
            SensorBench.send(LogSensor.class, values);
        }
        Intent next = shadowOf(zero).getNextStartedActivity();
        assertEquals(AngelDetectHallTest.class.getName(), next.getComponent().getClassName());

        AngelDetectHallTest test = SensorBench.open(next);
        // The follow-on screen shows the angle of an eight-value reading too.
        SensorBench.send(HingeDetect.class, 92, 0, 0, 0, 0, 0, 0, 0);
        assertEquals("angle = 92", SensorBench.text(test, R.id.current_angel_tv));
    }

    @Test
    public void hingeDataListsAtMostOneReadingEachHalfSecond() throws Exception {
        HingeDetectDataTest screen = SensorBench.open(SensorBench.hardwareEntry("Hinge data test"));
        // the screen times its rows by the wall clock
        Thread.sleep(600);
        // The two readings arrive within half a second, so only the first becomes a row. Its angle
        // 45.9 is cut to 45 and padded to four characters, and its main gravity is values 2 to 4
        // with four decimals.
        SensorBench.send(HingeDetect.class, 45.9f, 3, 0.1f, 0.2f, 9.7f, -0.1f, -0.2f, -9.7f);
        SensorBench.send(HingeDetect.class, 46, 3, 0, 0, 0, 0, 0, 0);
        ListView list = screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        HingeDetectDataTest.HingeData row = (HingeDetectDataTest.HingeData) list.getAdapter().getItem(0);
        assertEquals("  45", row.mAngel);
        assertEquals("0.1000,0.2000,9.7000", row.mMainGravityData.trim());
    }

    @Test
    public void mmiTestTakesTheAngleOfAHingeReadingWithoutHallFields() throws Exception {
        SensorBench.factoryPc(pc -> {
            pc.sendOldMmi(5925);
            SensorBench.answer(pc, 5925, 0);
            SensorBench.send(HingeDetect.class, 90, 0, 0, 0, 0, 0, 0, 0);
            // the reading reaches the app on its hinge thread
            int angle = 0;
            // Each poll asks again and reads the angle as an int after one leading byte. The loop
            // stops at 90 or after 50 tries, so a late reading still gets through and a missing
            // one fails on the assert.
            for (int i = 0; i < 50 && angle != 90; i++) {
                pc.sendOldMmi(5926);
                ByteBuffer result = SensorBench.answer(pc, 5926, 8);
                result.get();
                angle = result.getInt();
            }
            assertEquals("hinge angle", 90, angle);
            pc.sendOldMmi(5961);
            SensorBench.answer(pc, 5961, 0);
        });
    }
}
