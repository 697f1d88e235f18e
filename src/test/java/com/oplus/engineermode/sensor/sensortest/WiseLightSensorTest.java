/*
 * Tests the screen light leak check and the leak pre-elaboration check on a simulated MTK phone
 * with a light sensor and a screen light sensor. The tests store calibration JSON in the fake
 * sensor service under the screen light sensor type, open a screen, send readings, and check the
 * result text. Without any calibration data the leak check cannot be started. With a white
 * maximum, a reading more than five percent away from it fails.
 */
package com.oplus.engineermode.sensor.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** A phone with a light sensor and a wise (screen) light sensor (MTK 2.0). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WiseLightSensorTest {
    /**
     * This fake sensor service is returned by start. Tests put calibration JSON in its
     * calibrationData map, keyed by sensor type, before opening a screen.
     */
    private SensorFeatureService mHal;
    /**
     * The light sensor page, opened from its hardware entry before each test, is where the leak
     * check entries are clicked.
     */
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        mHal = SensorPhone.start(SensorPhone.MTK, null, LightSensor.class, WiseLightSensor.class);
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("Light sensor test"));
    }

    /**
     * Opens the leak check screen from the light sensor page. Tests that need calibration store it
     * before calling this.
     */
    private WiseLightSensorLightLeakTest open() throws Exception {
        return SensorPhone.open(SensorPhone.clickEntry(mPage.getActivity(), mPage,
                "Screen light leak test"));
    }

    @Test
    public void screenLeakFailsMoreThanFivePercentOffTheWhiteMaximum() throws Exception {
        // With W_MAX 1000 and a reading of 1060, the error is (1060 - 1000) / 1000 = 6%. That is
        // over the 5% limit, so the result reads the fail string followed by "ERR=6%".
        mHal.calibrationData.put(WiseLightSensor.TYPE_SCREEN_LIGHT_SENSOR, "{\"W_MAX\":1000}");
        assertNotNull(mPage.findPreference("leak_calibration"));
        WiseLightSensorLightLeakTest screen = open();
        screen.findViewById(R.id.screen_light_start_test).performClick();
        // Runs the work queued by the start click, so the check is measuring before the reading
        // arrives.
        SensorPhone.idle();
        SensorPhone.send(WiseLightSensor.class, 0f, 1060f);
        // Advances the main looper four seconds so the measurement finishes and the result label
        // is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(screen.getString(R.string.fail) + "ERR=6%", ((TextView)
                screen.findViewById(R.id.light_sensor_test_result)).getText().toString());
    }

    @Test
    public void anUncalibratedSensorCannotStart() throws Exception {
        WiseLightSensorLightLeakTest screen = open();
        assertEquals(screen.getString(R.string.laser_focus_test_summary), ((TextView)
                screen.findViewById(R.id.test_summary)).getText().toString());
        // No calibration data was stored in this test, so the start button stays disabled and the
        // summary shows the instruction text instead.
        assertFalse(screen.findViewById(R.id.screen_light_start_test).isEnabled());
    }

    @Test
    public void preelaborationLeakKeepsTheReadingWithoutARowCoefficient() throws Exception {
        // The calibration holds only cali_para and no row coefficient, so the reading is compared
        // unchanged against the limit typed below.
        mHal.calibrationData.put(WiseLightSensor.TYPE_SCREEN_LIGHT_SENSOR, "{\"cali_para\":1000}");
        LightLeakPreelaborationTest screen = SensorPhone.open(new Intent(
                RuntimeEnvironment.getApplication(), LightLeakPreelaborationTest.class));
        ((EditText) screen.findViewById(R.id.leak_max_value_et)).setText("50");
        // With the limit at 50, the minimum brightness reading of 100 is kept as is and exceeds
        // the limit, which gives "Failed, should <= 50".
        screen.findViewById(R.id.min_brightness_btn).performClick();
        SensorPhone.send(LightSensor.class, 0f, 100f);
        assertEquals("Failed, should <= 50",
                ((TextView) screen.findViewById(R.id.result_tv)).getText().toString());
    }
}
