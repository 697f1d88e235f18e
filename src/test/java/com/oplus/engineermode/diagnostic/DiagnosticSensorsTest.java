/*
 * Tests the proximity and sensor calibration items as a diagnostic run starts them, on a
 * SensorPhone that has one proximity sensor. runFirst opens the runner with the given case ids,
 * checks that the first screen it asks for is the expected class, and builds that screen from the
 * runner's own intent. Readings and background work then go through SensorPhone.
 */
package com.oplus.engineermode.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.diagnostic.autotest.ProximitySensorAutoTest;
import com.oplus.engineermode.diagnostic.autotest.SensorCalibration;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The sensor items of a diagnostic run, on a phone with a proximity sensor. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiagnosticSensorsTest {

    @Before
    public void setUp() throws Exception {
        // Starts an MTK phone that has only the proximity sensor, with the calibration options
        // given in the config string.
        SensorPhone.start(SensorPhone.MTK, "{mode: 'ignore_mean|batch_cali'}", ProximitySensor.class);
        // Sets the maximum range to 5 so that a reading of 5 counts as far.
        shadowOf(SensorPhone.sensorManager().getSensorList(
                SensorPhone.typeOf(ProximitySensor.class)).get(0)).setMaximumRange(5f);
    }

    /** The item the diagnostic run starts first for these case ids, opened. */
    private static <T extends Activity> T runFirst(Class<T> screen, String index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnosticMainActivity.class)
                .putExtra("index", index);
        DiagnosticMainActivity main = Robolectric.buildActivity(DiagnosticMainActivity.class, intent)
                .setup().get();
        // SensorPhone.idle lets the runner request its first item before that request is read.
        SensorPhone.idle();
        // Fails with a NullPointerException if the runner started nothing.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T item = Robolectric.buildActivity(screen, started).setup().get();
        SensorPhone.idle();
        return item;
    }

    @Test
    public void proximityItemPassesOnceTheSensorReadsNearThenFar() {
        ProximitySensorAutoTest test = runFirst(ProximitySensorAutoTest.class, "100201");
        SensorPhone.send(ProximitySensor.class, 0f);
        // A reading of 0 shows "near" without finishing the test.
        assertEquals("near", ((TextView) test.findViewById(R.id.proximity_dis)).getText().toString());
        assertFalse(test.isFinishing());
        // Reading the maximum range after near shows pass and finishes with code 1.
        SensorPhone.send(ProximitySensor.class, 5f);
        assertEquals(test.getString(R.string.pass),
                ((TextView) test.findViewById(R.id.sucess)).getText().toString());
        assertTrue(test.isFinishing());
        assertEquals(1, shadowOf(test).getResultCode());
    }

    @Test
    public void calibrationItemCalibratesEachBatchSensorAndPasses() {
        // Set before the run starts, so the tasks SensorPhone runs for the calibration are done
        // inline.
        SensorPhone.runTasksInline();
        SensorCalibration test = runFirst(SensorCalibration.class, "150101");
        // The list has a single row, for the phone's one sensor.
        assertEquals(1, ((android.widget.ListView) test.findViewById(R.id.sensor_listview)).getCount());
        // Three seconds of looper time let the calibration finish and report its pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(test.isFinishing());
        assertEquals(1, shadowOf(test).getResultCode());
    }
}
