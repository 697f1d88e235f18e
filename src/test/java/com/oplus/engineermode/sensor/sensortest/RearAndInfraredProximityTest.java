/*
 * Tests the rear and infrared proximity checks on a simulated MTK phone that has front, rear and
 * infrared proximity sensors. Each test opens a check screen through the engineering menu pages,
 * feeds readings to one sensor, and reads the state and result labels. A reading of 0 shows near.
 * A reading at the far threshold, or at the sensor's maximum range, shows far, and a near-then-far
 * sequence is shown as a pass.
 */
package com.oplus.engineermode.sensor.sensortest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.InfraredProximitySensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.sensor.RearProximitySensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A phone with a front, a rear and an infrared proximity sensor (MTK 2.0) whose tests go by the
 * near/far state alone, ignoring the mean.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RearAndInfraredProximityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh simulated phone on the MTK platform, with the three
        // proximity sensor types registered and "ignore_mean" as the sensor configuration.
        SensorPhone.start(SensorPhone.MTK, "{mode: 'ignore_mean'}", ProximitySensor.class,
                RearProximitySensor.class, InfraredProximitySensor.class);
    }

    /**
     * Reads a label's current text. The cast throws ClassCastException if the id names a view that
     * is not a TextView.
     */
    private static String text(ProximitySensorTest screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void rearListTestsTheRearSensorNearThenFar() throws Exception {
        // The rear check is listed on the page behind the hardware entry with the same title, so
        // the page is opened first and its entry is then clicked.
        PreferenceFragmentCompat page =
                SensorPhone.page(SensorPhone.hardwareEntry("Rear proximity sensor test"));
        ProximitySensorTest screen = SensorPhone.open(SensorPhone.clickEntry(page.getActivity(),
                page, "Rear proximity sensor test"));
        assertEquals(screen.getString(R.string.rear_proximity_sensor_function), screen.getTitle());
        // Readings go to the rear sensor only. The first reading, 0, has to show near before a far
        // reading can complete the check.
        SensorPhone.send(RearProximitySensor.class, 0f);
        assertEquals("near", text(screen, R.id.proximity_dis));
        // the rear sensor reads far at 5
        SensorPhone.send(RearProximitySensor.class, 5f);
        // Once near and then far have both been seen, the result label shows the pass string.
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.sucess));
    }

    @Test
    public void infraredListTestsAtTheChosenTransmitPower() throws Exception {
        // Sets the infrared sensor's maximum range to 1, so the reading of 1 sent below sits at
        // the maximum range.
        shadowOf(SensorPhone.sensorManager().getSensorList(
                SensorPhone.typeOf(InfraredProximitySensor.class)).get(0)).setMaximumRange(1f);
        PreferenceFragmentCompat proximity =
                SensorPhone.page(SensorPhone.hardwareEntry("Proximity sensor test"));
        // The infrared checks are not on the hardware page. They sit on a sub-page reached from
        // the proximity sensor page, so that entry's intent is opened as a page of its own.
        Intent infrared = SensorPhone.clickEntry(proximity.getActivity(), proximity,
                "Infrared proximity sensor test");
        PreferenceFragmentCompat page = SensorPhone.page(infrared);
        ProximitySensorTest screen = SensorPhone.open(SensorPhone.clickEntry(page.getActivity(),
                page, "Infrared proximity test 150mA"));
        assertEquals(screen.getString(R.string.fake_proximity_150ma_title), screen.getTitle());
        // Sending 0 and then 1 gives near and then the maximum-range reading. The label ends on
        // far, and the pair of readings counts as a pass.
        SensorPhone.send(InfraredProximitySensor.class, 0f);
        SensorPhone.send(InfraredProximitySensor.class, 1f);
        assertEquals("far", text(screen, R.id.proximity_dis));
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.sucess));
    }
}
