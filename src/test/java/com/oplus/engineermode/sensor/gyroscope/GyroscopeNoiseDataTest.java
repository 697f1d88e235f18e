/*
 * Runs the gyroscope noise screen on an MTK phone with a main and a second gyroscope, opened from
 * the hardware tab entry of either one. The screen does its work on a handler thread kept in
 * mSubThread. After every batch of readings, settle() runs that thread's looper and then the main
 * one before views are read. Readings alternate x and 3x on the x axis with y and z at 0, and the
 * shadow system clock is advanced to move the screen across its timed phases.
 */
package com.oplus.engineermode.sensor.gyroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.gyroscope.manualtest.GyroscopeNoiseData;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;
import com.oplus.engineermode.sensornew.sensor.SubGyroscopeSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GyroscopeNoiseDataTest {
    /**
     * The screen under test, set by start().
     */
    private GyroscopeNoiseData mScreen;
    /**
     * The screen's private handler thread, fetched by reflection so its looper can be run.
     */
    private HandlerThread mMachineThread;

    @Before
    public void setUp() throws Exception {
        SensorPhone.start(SensorPhone.MTK, null, GyroscopeSensor.class, SubGyroscopeSensor.class);
    }

    /** Opens the noise test from the tab entry of that gyroscope and starts it. */
    private Intent start(int entry) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceFragmentCompat page =
                SensorPhone.page(SensorPhone.hardwareEntry(app.getString(entry)));
        Intent intent = SensorPhone.clickEntry(page.getActivity(), page,
                "Gyroscope noise data test");
        mScreen = SensorPhone.open(intent);
        // Read before the start click, since that click hands work to this thread.
        mMachineThread = ReflectionHelpers.getField(mScreen, "mSubThread");
        mScreen.findViewById(R.id.start_btn).performClick();
        settle();
        return intent;
    }

    private void readings(int count, float x) {
        readings(GyroscopeSensor.class, count, x);
    }

    private void readings(Class<? extends EngineerSensor> gyroscope, int count, float x) {
        for (int i = 0; i < count; i++) {
            // Even indexes send x and odd ones 3x, so a count of 1 sends x alone.
            SensorPhone.send(gyroscope, i % 2 == 0 ? x : 3 * x, 0f, 0f);
        }
        settle();
    }

    private void settle() {
        // The handler thread runs first, so anything it posts to the main looper is run by the
        // idle that follows.
        shadowOf(mMachineThread.getLooper()).idle();
        SensorPhone.idle();
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    @Test
    public void samplesTwelveThousandReadingsIntoTheNoiseFigures() throws Exception {
        // with two gyroscopes the main one sits down
        start(R.string.gyroscope_down);
        // a settled gyroscope passes the check after its first second...
        readings(1, 0.001f);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        readings(102, 0.001f);
        // ...then is sampled after two more seconds
        readings(1, 0.001f);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
        // Alternating 0.001 and 0.003 give x max 0.003, min 0.001 and a peak-to-peak of 0.002.
        // Their spread about the mean of 0.002 is 0.001, the figure the rms line shows; y and z
        // stay 0.
        readings(12001, 0.001f);
        assertEquals(mScreen.getString(R.string.gyro_noise_data_x_max) + "\n0.003000",
                text(R.id.x_max_tv));
        assertEquals(mScreen.getString(R.string.gyro_noise_data_x_min) + "\n0.001000",
                text(R.id.x_min_tv));
        assertTrue(text(R.id.p2p_noise_tv), text(R.id.p2p_noise_tv).endsWith("\n0.002000,0.000000,0.000000"));
        assertTrue(text(R.id.rms_noise_tv), text(R.id.rms_noise_tv).endsWith("\n0.001000,0.000000,0.000000"));
    }

    @Test
    public void aMovingSecondGyroscopeAsksForCalibration() throws Exception {
        Intent intent = start(R.string.gyroscope_up);
        // The up entry opens the screen for the second gyroscope, named MAIN_2 in the intent.
        assertEquals("MAIN_2", intent.getStringExtra("SENSOR_TYPE"));
        readings(SubGyroscopeSensor.class, 1, 0.001f);
        // readings in the first second are not checked
        readings(SubGyroscopeSensor.class, 1, 0.5f);
        // Only past the first second is a reading checked: 0.02 on x is enough to ask for
        // calibration, and the result line shows that reading.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        readings(SubGyroscopeSensor.class, 1, 0.02f);
        assertEquals("[0.020000,0.000000,0.000000]\n"
                + mScreen.getString(R.string.gyro_noise_data_need_calibrate),
                text(R.id.verify_result_tv));
    }
}
