/*
 * Tests the SAR channel test screen and the full SAR screen, which also covers the down SAR
 * sensor. Setup registers a dual-channel SAR sensor that needs two rounds and a down SAR sensor
 * with an empty config. It sets each sensor's maximum range to FAR and seeds offsets and diffs for
 * both channels. Tests push readings, one value per channel, then wait for the list rows or the
 * result view to change, because the screens update after the readings arrive. A list row is read
 * by building its view from the adapter.
 */
package com.oplus.engineermode.sensor.sar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.SarDownSensor;
import com.oplus.engineermode.sensornew.sensor.SarSensor;
import com.oplus.engineermode.testdata.TestDataAssistant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/**
 * A phone with a two-channel SAR sensor tested twice over and a one-channel down SAR sensor; a
 * channel reads its maximum range, 5, when nothing is near.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SarSensorTestActivityTest {
    /**
     * FAR matches the maximum range set in setUp; NEAR is any value below it.
     */
    private static final float FAR = 5;
    private static final float NEAR = 1;
    private SensorFeatureService mHal;

    @Before
    public void setUp() throws Exception {
        mHal = SensorBench.start(SensorBench.MTK, SarSensor.class, "{\"mode\":\"dual_channel\",\"test_round\":2}",
                SarDownSensor.class, "{}");
        SensorBench.runTasksInline();
        // Only the first sensor of each type's list gets the range, which is the one the screens
        // use.
        for (Class<? extends EngineerSensor> type : new Class[] {SarSensor.class, SarDownSensor.class}) {
            shadowOf(SensorBench.sensorManager().getSensorList(SensorBench.typeOf(type)).get(0))
                    .setMaximumRange(FAR);
        }
        // The digit suffix picks the channel: offset 310 and diff 42 belong to channel 0, offset
        // 320 and diff 43 to channel 1.
        mHal.calibrationData.put(SensorBench.typeOf(SarSensor.class),
                "{\"sar_offset0\":310,\"sar_diff0\":42,\"sar_offset1\":320,\"sar_diff1\":43}");
    }

    private static Intent intentFor(Class<?> screen) {
        return new Intent().setClassName("com.oplus.engineermode", screen.getName());
    }

    /**
     * Builds row position from the adapter with no view to reuse and returns the text of the child
     * with this id.
     */
    private static String channel(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sarTestPassesOnceEachChannelWentNearAndFarTwice() throws Exception {
        SarSensorTestActivity screen = SensorBench.open(intentFor(SarSensorTestActivity.class));
        ListView list = screen.findViewById(R.id.sar_sensor_channel_info_lv);
        // One reading puts channel 0 near and channel 1 far; the wait covers the rows being added
        // later.
        SensorBench.send(SarSensor.class, NEAR, FAR);
        SensorBench.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Channel_0 - 0/2", channel(list, 0, R.id.sar_sensor_channel_tv));
        assertEquals("NEAR", channel(list, 0, R.id.sar_distance_tv));
        // Row 1 shows sar_offset1 and sar_diff1.
        assertEquals("320", channel(list, 1, R.id.sar_offset_tv));
        assertEquals("43", channel(list, 1, R.id.sar_diff_tv));

        // After these readings channel 0 has gone near to far twice (2/2), but channel 1 ends
        // near, so no result is shown yet.
        SensorBench.send(SarSensor.class, FAR, NEAR);
        SensorBench.send(SarSensor.class, NEAR, FAR);
        SensorBench.send(SarSensor.class, FAR, NEAR);
        SensorBench.await(() -> "Channel_0 - 2/2".equals(channel(list, 0, R.id.sar_sensor_channel_tv)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.result_tv).getVisibility());
        // Channel 1 returns to far for the second time, and only then does the pass result appear.
        SensorBench.send(SarSensor.class, FAR, FAR);
        SensorBench.await(() -> screen.findViewById(R.id.result_tv).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.pass), SensorBench.text(screen, R.id.result_tv));
    }

    @Test
    public void fullSarTestPassesWhenBothSensorsWentNearAndFar() throws Exception {
        SarFullSensorTestActivity screen = SensorBench.open(intentFor(SarFullSensorTestActivity.class));
        ListView down = screen.findViewById(R.id.sar_down_sensor_channel_info_lv);
        // Readings are sent only after the start button is clicked.
        screen.findViewById(R.id.start_calibration).performClick();
        SensorBench.send(SarDownSensor.class, NEAR);
        SensorBench.send(SarDownSensor.class, FAR);
        SensorBench.await(() -> down.getAdapter().getCount() == 1);
        SensorBench.await(() -> "FAR".equals(channel(down, 0, R.id.sar_distance_tv)));
        // the down sensor alone does not make the result
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.result_tv).getVisibility());

        // Two rounds of near then far per channel, matching test_round 2, followed by another near
        // and far on the down sensor, bring the pass.
        for (int round = 0; round < 2; round++) {
            SensorBench.send(SarSensor.class, NEAR, NEAR);
            SensorBench.send(SarSensor.class, FAR, FAR);
        }
        SensorBench.send(SarDownSensor.class, NEAR);
        SensorBench.send(SarDownSensor.class, FAR);
        SensorBench.await(() -> screen.findViewById(R.id.result_tv).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.pass), SensorBench.text(screen, R.id.result_tv));
    }

    @Test
    public void fullSarTestSavesBothRecordsAsPassedWhenItStops() throws Exception {
        // Pausing and stopping the screen with no readings sent still stores records for both
        // sensors with result true.
        SensorBench.controller(intentFor(SarFullSensorTestActivity.class)).pause().stop();
        assertTrue(TestDataAssistant.queryTestData("SAR_SENSOR_TEST").contains("\"result\": true"));
        assertTrue(TestDataAssistant.queryTestData("SAR_DOWN_SENSOR_TEST").contains("\"result\": true"));
    }
}
