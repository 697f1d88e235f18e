/*
 * Tests the proximity sensor page of a SensorPhone.MTK phone. Its config declares under-screen and
 * micro-gap modes with near, far and mean thresholds, and the phone also has structure and
 * ultrasound proximity sensors and a proximity system property. The tests check the ordered entry
 * list, the fake, TP and ultrasound reading screens, the flash point and aging screens that drive
 * the display, the structure and component tests, and three calibrations. Clickable entries open
 * through open, while the gated calibrations open through openBehindGate from their preference
 * intents. Tests seed the service's raw and calibration maps, send events and idle the looper
 * before reading text views.
 */
package com.oplus.engineermode.sensor.sensortest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.sensorselftest.FakeProximityCalibration;
import com.oplus.engineermode.sensor.sensorselftest.ProximityDistanceCalibration;
import com.oplus.engineermode.sensor.sensorselftest.StructureProximityCalibration;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.sensor.StructureProximitySensor;
import com.oplus.engineermode.sensornew.sensor.UltrasoundProximitySensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/**
 * A phone with an under-screen, micro-gap proximity sensor (MTK 2.0), a structure proximity
 * sensor, an ultrasound one and TP proximity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProximitySensorTestListTest {
    private SensorFeatureService mHal;
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        // The property is overridden before SensorPhone.start so it is already set when the page
        // is built.
        ShadowSystemProperties.override("persist.sys.oplus.proximity", "true");
        // The modes are joined by a bar, and the near, far and mean limits are the ones the
        // reading test below is built around.
        mHal = SensorPhone.start(SensorPhone.MTK, "{mode: 'under_screen|micro_gap',"
                        + " near_minimum: 100, far_maximum: 50, mean_range: 1000}",
                ProximitySensor.class, StructureProximitySensor.class,
                UltrasoundProximitySensor.class);
        SensorPhone.runTasksInline();
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("Proximity sensor test"));
    }

    /**
     * Launches the screen that clicking the titled entry starts.
     */
    private <T extends Activity> T open(String title) throws Exception {
        return SensorPhone.open(SensorPhone.clickEntry(mPage.getActivity(), mPage, title));
    }

    /**
     * Takes the intent straight from the preference with this key and skips the click that the
     * gate blocks; with a wrong key, findPreference returns null and getIntent throws.
     */
    private <T extends Activity> T openBehindGate(String key) throws Exception {
        return SensorPhone.open(mPage.findPreference(key).getIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTestsOfThisProximityKind() {
        PreferenceScreen screen = mPage.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        // Keys are collected in display order, since List equality compares order.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        // native proximity with fake support: no normal test, no infrared, no SAR
        assertEquals(List.of("fake_proximity_test", "fake_proxmity_calibration",
                "fake_proximity_flash_point", "fake_proximity_remnants",
                "proximity_aging_mode_one", "proximity_aging_mode_two",
                "proximity_aging_mode_three", "proximity_aging_mode_four", "tp_proximity_test",
                "ultrasound_proximity_test", "structure_proxmity_test",
                "structure_proxmity_calibration", "proxmity_distance_calibration",
                "proximity_component_test"), keys);
    }

    @Test
    public void passesOnANearThenAFarReadingWithinTheMeanRange() throws Exception {
        // A maximum range of 5 makes the event value 5 read far and 0 read near.
        org.robolectric.Shadows.shadowOf(SensorPhone.sensorManager().getSensorList(8).get(0))
                .setMaximumRange(5f);
        ProximitySensorTest screen = open("Fake proximity sensor test");
        // Raw 500 is seeded before the near event and 20 before the far one: 500 is above
        // near_minimum 100, 20 is below far_maximum 50, and their gap of 480 stays inside
        // mean_range 1000.
        mHal.rawData.put(8, 500f);
        SensorPhone.send(ProximitySensor.class, 0f);
        assertEquals("near", text(screen, R.id.proximity_dis));
        assertEquals("500", text(screen, R.id.proximity_prox));
        mHal.rawData.put(8, 20f);
        SensorPhone.send(ProximitySensor.class, 5f);
        assertEquals("far", text(screen, R.id.proximity_dis));
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.sucess));
    }

    @Test
    public void flashPointRaisesTheGreyLevelOnEachPass() throws Exception {
        ProximityFlashPointTest screen = open("Proximity flash point test");
        // Three passes take the grey level to 15 on each channel.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.pass_button).performClick();
        }
        assertEquals("(15,15,15)", text(screen, R.id.color_value));
        // At least one sensor listener stays registered while the flash point screen is open.
        assertTrue(SensorPhone.sensorManager().getListeners().size() > 0);
    }

    @Test
    public void agingAtFullBrightnessRestoresTheBrightnessModeOnExit() throws Exception {
        // Brightness mode 1 is set first so that both the screen's switch to 0 and its restore on
        // exit can be observed.
        Settings.System.putInt(mPage.getActivity().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        ProximityAgingTest screen = open("Proximity aging RGB0 25Hz");
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0, Settings.System.getInt(screen.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Exactly one listener is registered while aging runs.
        assertEquals(1, SensorPhone.sensorManager().getListeners().size());
        // Exit restores mode 1 and finishes the activity.
        screen.findViewById(R.id.exit_button).performClick();
        assertEquals(1, Settings.System.getInt(screen.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cyclesAgingChangesTheScreenColourOnTheMainThread() throws Exception {
        ProximityAgingTest screen = open("Proximity aging RGB0 cycles 25Hz");
        ((TextView) screen.findViewById(R.id.sleep_time)).setText("1");
        ((TextView) screen.findViewById(R.id.light_time)).setText("1");
        // Both times are entered as 1 before setting_done starts the aging thread.
        screen.findViewById(R.id.setting_done).performClick();
        // notes the threads that change the screen colour while the aging thread cycles (the
        // drawable holds its callback weakly, so the test keeps it)
        var colour = new Drawable.Callback() {
            final Set<Thread> painters = ConcurrentHashMap.newKeySet();

            @Override
            public void invalidateDrawable(Drawable who) {
                painters.add(Thread.currentThread());
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        screen.findViewById(R.id.image_view).getBackground().setCallback(colour);
        // The sleep gives the aging thread time to cycle colours before exit stops it.
        Thread.sleep(300);
        screen.findViewById(R.id.exit_button).performClick();
        // Idling runs any colour changes posted to the main looper, so they are recorded before
        // the check.
        SensorPhone.idle();
        // Only the test thread, which runs the main looper here, may appear among the painters.
        assertEquals(Set.of(Thread.currentThread()), colour.painters);
    }

    @Test
    public void cyclesAgingStartsWithTheDefaultTimesWhenNoneAreEntered() throws Exception {
        ProximityAgingTest screen = open("Proximity aging RGB0 cycles 25Hz");
        // No times are entered, yet the screen still starts and forces full brightness.
        screen.findViewById(R.id.setting_done).performClick();
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0f);
        screen.findViewById(R.id.exit_button).performClick();
    }

    @Test
    public void tpAndUltrasoundPassOnANearReading() throws Exception {
        // anything below the sensor's maximum range reads near
        TpProximitySensorTest tp = open("TP proximity sensor test");
        // The TP screen is driven by events of the same ProximitySensor class that the other
        // proximity screens use.
        SensorPhone.send(ProximitySensor.class, 3f);
        assertEquals(tp.getString(R.string.pass), text(tp, R.id.sucess));
        UltrasoundProximitySensorTest ultrasound = open("Ultrasound proximity sensor test");
        SensorPhone.send(UltrasoundProximitySensor.class, 3f);
        assertEquals("near", text(ultrasound, R.id.proximity_dis));
        assertEquals(ultrasound.getString(R.string.pass), text(ultrasound, R.id.sucess));
    }

    @Test
    public void structureTestJudgesTheReadingAgainstTheFarCalibration() throws Exception {
        // The far calibration of 120 is the limit: 121 above it fails and 100 below it passes, and
        // each reading is judged only when check_distance is clicked.
        mHal.calibrationData.put(SensorPhone.typeOf(StructureProximitySensor.class),
                "{\"ps_far\":120}");
        StructureProximitySensorTest screen = open("Structure proximity sensor test");
        SensorPhone.send(StructureProximitySensor.class, 121f);
        screen.findViewById(R.id.check_distance_btn).performClick();
        assertEquals(screen.getString(R.string.fail), text(screen, R.id.sucess));
        SensorPhone.send(StructureProximitySensor.class, 100f);
        screen.findViewById(R.id.check_distance_btn).performClick();
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.sucess));
    }

    @Test
    public void structureTestJudgesNothingBeforeTheFirstReading() throws Exception {
        mHal.calibrationData.put(SensorPhone.typeOf(StructureProximitySensor.class),
                "{\"ps_far\":120}");
        StructureProximitySensorTest screen = open("Structure proximity sensor test");
        // A click before any event has arrived must not report pass.
        screen.findViewById(R.id.check_distance_btn).performClick();
        assertFalse(screen.getString(R.string.pass).equals(text(screen, R.id.sucess)));
    }

    @Test
    public void componentTestPassesWhenNearExceedsFarByTheDelta() throws Exception {
        // The far click reads mean 100; the raw value is then raised to 300, and 100 ms of looper
        // time pass before the near click reads it.
        mHal.rawData.put(8, 100f);
        ProximityComponentTest screen = open("Proximity component test");
        screen.findViewById(R.id.ps_far_btn).performClick();
        assertEquals("100", text(screen, R.id.ps_far_mean_tv));
        mHal.rawData.put(8, 300f);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(100));
        screen.findViewById(R.id.ps_near_btn).performClick();
        assertEquals("300", text(screen, R.id.ps_near_mean_tv));
        // 200 is more than the default delta threshold of 150
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.ps_delta_result_tv));
    }

    @Test
    public void componentTestStartsAgainFromFarAfterLeavingBeforeNear() throws Exception {
        // A controller is used so the lifecycle can be driven step by step.
        ActivityController<ProximityComponentTest> screen = SensorPhone.controller(
                SensorPhone.clickEntry(mPage.getActivity(), mPage, "Proximity component test"));
        screen.get().findViewById(R.id.ps_far_btn).performClick();
        // Leaving and returning after only the far step leaves the far button enabled, so the test
        // starts again from far.
        screen.pause().stop().restart().start().resume();
        assertTrue(screen.get().findViewById(R.id.ps_far_btn).isEnabled());
    }

    @Test
    public void calibrationsStayShutWithoutTheKey() {
        // Each gated title yields null from clickEntry; the title is the assertion message, so a
        // failure names the entry.
        for (String title : new String[]{"Fake proximity calibration",
                "Structure proximity calibration", "Proximity distance calibration"}) {
            assertNull(title, SensorPhone.clickEntry(mPage.getActivity(), mPage, title));
        }
    }

    @Test
    public void fakeCalibrationRunsOffsetThen3cmThen1cm() throws Exception {
        // The stored 1cm delta of 35 and 3cm delta of 60 are what the two offset views show after
        // all three steps.
        mHal.calibrationData.put(8, "{\"ps0_distance_1cm_delta\":35,\"ps0_distance_delta\":60}");
        FakeProximityCalibration screen = openBehindGate("fake_proxmity_calibration");
        // The order is offset, then 3cm with the level two button, then 1cm with the level one
        // button again; the level two button is checked to be enabled after the first step.
        screen.findViewById(R.id.proximity_level_one_calibrate_btn).performClick();
        SensorPhone.idle();
        assertTrue(screen.findViewById(R.id.proximity_level_two_calibrate_btn).isEnabled());
        screen.findViewById(R.id.proximity_level_two_calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals("3cm PASS", text(screen, R.id.calibrate_result_two_tv));
        screen.findViewById(R.id.proximity_level_one_calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.offset_calibrate_result_tv));
        assertEquals("35", text(screen, R.id.proximity_level_one_offset_tv));
        assertEquals("60", text(screen, R.id.proximity_level_two_offset_tv));
    }

    @Test
    public void fakeCalibrationStopsWhenTheOffsetFails() throws Exception {
        // A failed offset shows the offset failure string and disables the level one button.
        mHal.calibrationSucceeds = false;
        FakeProximityCalibration screen = openBehindGate("fake_proxmity_calibration");
        screen.findViewById(R.id.proximity_level_one_calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.proximity_offset_calibrate_fail),
                text(screen, R.id.offset_calibrate_result_tv));
        assertFalse(screen.findViewById(R.id.proximity_level_one_calibrate_btn).isEnabled());
    }

    @Test
    public void structureCalibrationSavesTheReadingAt24cm() throws Exception {
        StructureProximityCalibration screen = openBehindGate("structure_proxmity_calibration");
        // The first click after reading 40 turns the button into the 24cm prompt, and the second
        // click after reading 35 saves that reading.
        SensorPhone.send(StructureProximitySensor.class, 40f);
        screen.findViewById(R.id.calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.structure_proximity_calibrate_24cm),
                text(screen, R.id.calibrate_btn));
        SensorPhone.send(StructureProximitySensor.class, 35f);
        screen.findViewById(R.id.calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.result_tv));
        // 35 is saved as a four-byte integer, low byte first, under the structure sensor's type.
        assertArrayEquals(new byte[]{35, 0, 0, 0}, mHal.savedCalibrationData.get(
                SensorPhone.typeOf(StructureProximitySensor.class)));
    }

    @Test
    public void distanceCalibrationShowsOffsetThenDistanceData() throws Exception {
        // Raw 77 shows as the current mean on open; the offset step then shows ps0_value 30, and
        // the distance step shows ps0_distance_value 180 before passing.
        mHal.rawData.put(8, 77f);
        mHal.calibrationData.put(8, "{\"ps0_offset\":12,\"ps0_value\":30,"
                + "\"ps0_distance_value\":180,\"ps0_distance_delta\":150}");
        ProximityDistanceCalibration screen = openBehindGate("proxmity_distance_calibration");
        assertEquals("77", text(screen, R.id.prox_mean_current));
        screen.findViewById(R.id.offset_calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals("30", text(screen, R.id.prox_cal_mean));
        screen.findViewById(R.id.distance_calibrate_btn).performClick();
        SensorPhone.idle();
        assertEquals("180", text(screen, R.id.prox_near_mean));
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.calibrate_result_tv));
    }
}
