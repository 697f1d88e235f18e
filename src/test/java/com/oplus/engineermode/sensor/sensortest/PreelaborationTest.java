/*
 * Covers the factory pre-test screens of a SensorPhone.MTK phone that has a light and a proximity
 * sensor and no mode string. These are the light leak check against a limit the user types, and
 * the combined screen for light calibration, proximity offset calibration and distance
 * calibration. Screens are opened either through the pre-test fragment list or straight from an
 * intent. The calibration screen reads its data in the background, so its tests wait with settle
 * before checking. Settle asserts nothing itself, which is why explicit checks follow each wait.
 */
package com.oplus.engineermode.sensor.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.entrance.PreelaborationTestFragmentCompat;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** The factory pre-tests of the light and proximity sensors (MTK 2.0). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PreelaborationTest {
    private SensorFeatureService mHal;

    @Before
    public void setUp() throws Exception {
        mHal = SensorPhone.start(SensorPhone.MTK, null, LightSensor.class, ProximitySensor.class);
        SensorPhone.runTasksInline();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen reads calibration data in the background and shows it on the main thread. */
    private static void settle(Activity screen, int id, String expected) throws Exception {
        // Polls every 20 ms for up to five seconds and idles the main looper each time so posted
        // updates run; on timeout it just returns and leaves any mismatch to the caller's
        // assertions.
        long until = System.currentTimeMillis() + 5000;
        while (!expected.equals(text(screen, id)) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            SensorPhone.idle();
        }
    }

    @Test
    public void lightLeakJudgesTheDimmedReadingAgainstTheEnteredLimit() throws Exception {
        // The container activity is told by class name which fragment to show, here the pre-test
        // list.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), EngineerFragmentContainer.class)
                .putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT,
                        PreelaborationTestFragmentCompat.class.getName());
        PreferenceFragmentCompat page = SensorPhone.page(list);
        LightLeakPreelaborationTest screen = SensorPhone.open(SensorPhone.clickEntry(
                page.getActivity(), page, page.getString(R.string.entrance_light_leak_preelaboration)));
        ((EditText) screen.findViewById(R.id.leak_max_value_et)).setText("50");
        // The limit 50 is typed before the minimum brightness button is clicked, and each event is
        // then judged against it inclusively: 50 passes and 51 fails with the limit in the
        // message.
        screen.findViewById(R.id.min_brightness_btn).performClick();
        SensorPhone.send(LightSensor.class, 50f);
        assertEquals(screen.getString(R.string.curr_lux) + "50", text(screen, R.id.curr_leak_tv));
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.result_tv));
        SensorPhone.send(LightSensor.class, 51f);
        assertEquals("Failed, should <= 50", text(screen, R.id.result_tv));
    }

    @Test
    public void lightLeakKeepsTheBrightnessWhenTheLimitIsCleared() throws Exception {
        LightLeakPreelaborationTest screen = SensorPhone.open(new Intent(
                RuntimeEnvironment.getApplication(), LightLeakPreelaborationTest.class));
        // The brightness text is captured before the click so the test can show that an empty
        // limit leaves it unchanged.
        String brightness = text(screen, R.id.curr_brightness_tv);
        ((EditText) screen.findViewById(R.id.leak_max_value_et)).setText("");
        screen.findViewById(R.id.min_brightness_btn).performClick();
        assertEquals(brightness, text(screen, R.id.curr_brightness_tv));
    }

    @Test
    public void calibratesLightThenProximityOffsetThenDistanceWithinTheirRanges()
            throws Exception {
        // Light data is keyed 5 and proximity data 8; the offset result adds ps0_offset and
        // ps0_value, 100 + 200 = 300, and the distance step shows ps0_distance_delta 150.
        mHal.calibrationData.put(5, "{\"cali_para\":1200}");
        mHal.calibrationData.put(8,
                "{\"ps0_offset\":100,\"ps0_value\":200,\"ps0_distance_delta\":150}");
        // opened as the color sensor pre-test opens it
        SensorPreelaborationTest screen = SensorPhone.open(new Intent(
                RuntimeEnvironment.getApplication(), SensorPreelaborationTest.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The light threshold field starts locked.
        assertFalse(screen.findViewById(R.id.light_cali_min_value_et).isEnabled());
        screen.findViewById(R.id.light_calibration_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.light_calibrate_result) + " cali_para = 1200",
                text(screen, R.id.light_cal_result_tv));

        screen.findViewById(R.id.offset_calibration_btn).performClick();
        // Distance calibration is checked to be enabled once the offset step has settled on its
        // result.
        settle(screen, R.id.offset_cali_result_tv, screen.getString(R.string.prox_calibrate_result));
        assertEquals("PsOffset+PsCal: 300", text(screen, R.id.ps_offset_tv));
        assertTrue(screen.findViewById(R.id.distance_calibration_btn).isEnabled());

        screen.findViewById(R.id.distance_calibration_btn).performClick();
        settle(screen, R.id.distance_cali_result_tv, screen.getString(R.string.pass));
        assertEquals("3cm PsDelta: 150", text(screen, R.id.distance_state_tv));
    }

    @Test
    public void aCrosstalkOutsideTheEnteredRangeFailsTheOffset() throws Exception {
        // 30 + 10 gives the crosstalk sum of 40 that is checked below.
        mHal.calibrationData.put(8, "{\"ps0_offset\":30,\"ps0_value\":10}");
        SensorPreelaborationTest screen = SensorPhone.open(new Intent(
                RuntimeEnvironment.getApplication(), SensorPreelaborationTest.class));
        screen.findViewById(R.id.offset_calibration_btn).performClick();
        settle(screen, R.id.offset_cali_result_tv, screen.getString(R.string.fail));
        // 40 is not above the lowest crosstalk of 50
        assertEquals("PsOffset+PsCal: 40", text(screen, R.id.ps_offset_tv));
        // A failed offset leaves distance calibration disabled.
        assertFalse(screen.findViewById(R.id.distance_calibration_btn).isEnabled());
        // the thresholds stay locked: the verify key is unset
        screen.findViewById(R.id.sensor_preelaboration_unlock_btn).performClick();
        assertFalse(screen.findViewById(R.id.offset_cali_min_value_et).isEnabled());
    }

    @Test
    public void aFailedOffsetCalibrationMayBeTriedAgain() throws Exception {
        // With calibrationSucceeds cleared the service fails the offset, and the screen shows the
        // literal text Cali Fail rather than the fail string resource.
        mHal.calibrationSucceeds = false;
        SensorPreelaborationTest screen = SensorPhone.open(new Intent(
                RuntimeEnvironment.getApplication(), SensorPreelaborationTest.class));
        screen.findViewById(R.id.offset_calibration_btn).performClick();
        settle(screen, R.id.offset_cali_result_tv, "Cali Fail");
        assertEquals("Cali Fail", text(screen, R.id.offset_cali_result_tv));
        // The offset button stays enabled so the calibration can be run again.
        assertTrue(screen.findViewById(R.id.offset_calibration_btn).isEnabled());
    }
}
