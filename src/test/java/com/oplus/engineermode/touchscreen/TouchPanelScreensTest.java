/*
 * Tests the touch panel auto test, calibration and pocket screens against one fake touch HAL
 * service that is registered for the whole run. Each test presets the text of driver nodes on
 * panel 0, the main panel, or panel 1, the sub-display panel. It then builds a screen and polls
 * with until while background work runs and the main looper advances. The tests check the result
 * label, the values written back to nodes, the activity result, and the folding mode setting the
 * screens switch between the main and sub displays.
 */
package com.oplus.engineermode.touchscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.modeltest.ModelTestItemManager;
import com.oplus.engineermode.touchscreen.modeltest.PocketTouchPanelAutoTest;
import com.oplus.engineermode.touchscreen.modeltest.TPCalibrationActivity;
import com.oplus.engineermode.touchscreen.modeltest.TouchPanelAutoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import vendor.oplus.hardware.touch.IOplusTouch;
import vendor.oplus.hardware.touch.TouchService;

/** A phone whose main touch panel's driver runs the baseline test and the calibration. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TouchPanelScreensTest {
    /**
     * Node ids used with setNode and written. The first argument of those calls picks the panel.
     */
    private static final int BASELINE_TEST = 3;
    private static final int CALIBRATION = 4;
    private static final int DEBUG_BASELINE = 18;
    private static final int AUTO_TEST_MODE = 16;
    private static final int DEVICE_INFO = 85;
    /** One touch HAL for the run: the app keeps the service it found first. */
    private static final TouchService TOUCH = new TouchService();

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        // Registers the shared HAL under its service name for each test, because the service
        // registry is set up again between tests.
        ShadowServiceManager.addBinderService(TouchService.SERVICE_NAME, IOplusTouch.class, TOUCH);
        // The device info node supplies the firmware name shown in the version label. The auto
        // test mode node starts at "0" so the value the screen writes can be checked.
        TOUCH.setNode(0, DEVICE_INFO, "GT9916");
        TOUCH.setNode(0, AUTO_TEST_MODE, "0");
    }

    /**
     * Polls up to 150 times. Each pass sleeps 20 ms of real time so background threads can run,
     * then advances the main looper 100 ms, which comes to about 3 s real and 15 s virtual. The
     * final assert makes a timeout fail the test.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void autoTestPassesOnABaselineWithoutErrors() throws Exception {
        // A report ending in "0 error(s). All test passed." is read as a pass, and the screen
        // leaves "2" in the auto test mode node.
        TOUCH.setNode(0, BASELINE_TEST, "channel test ok\n0 error(s). All test passed.");
        TouchPanelAutoTest screen = Robolectric.buildActivity(TouchPanelAutoTest.class).setup().get();
        assertTrue(text(screen, R.id.version_tv).endsWith("GT9916"));
        until(() -> screen.getString(R.string.pass).equals(text(screen, R.id.result_tv)));
        assertEquals("2", TOUCH.written(0, AUTO_TEST_MODE));
    }

    @Test
    public void autoTestPassesOnABaselineReportStartingWithANewline() throws Exception {
        // The screen first shows the warning text. Waiting for that text to change tells when the
        // report has been judged, and a leading newline still gives a pass.
        TOUCH.setNode(0, BASELINE_TEST, "\nchannel test ok\n0 error(s). All test passed.");
        TouchPanelAutoTest screen = Robolectric.buildActivity(TouchPanelAutoTest.class).setup().get();
        until(() -> !screen.getString(R.string.tp_autotest_warning).equals(text(screen, R.id.result_tv)));
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.result_tv));
    }

    @Test
    public void autoTestFailureShowsTheDriversReport() throws Exception {
        // A report with errors makes the result read "TouchPanel  Fail!!!" and shows the driver's
        // report unchanged in the fail info view.
        TOUCH.setNode(0, BASELINE_TEST, "short test fail\n1 error(s).");
        TouchPanelAutoTest screen = Robolectric.buildActivity(TouchPanelAutoTest.class).setup().get();
        until(() -> text(screen, R.id.result_tv).endsWith("Fail!!!"));
        assertEquals("TouchPanel  Fail!!!", text(screen, R.id.result_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fail_info).getVisibility());
        assertEquals("short test fail\n1 error(s).", text(screen, R.id.fail_info));
    }

    @Test
    public void calibrationModelTestCalibratesByItselfAndPasses() throws Exception {
        TOUCH.setNode(0, CALIBRATION, "calibration done\n0 error(s)");
        TOUCH.setNode(0, DEBUG_BASELINE, "1024 1022 1019");
        // The intent comes from the model test item list, so this is the calibration screen as the
        // model test flow opens it. The extra then marks it as a model test.
        Intent item = ModelTestItemManager.getInstance(PhoneHost.start()).getModelTestItem("tp_calibration")
                .getModelTestItemIntent();
        TPCalibrationActivity screen = Robolectric.buildActivity(TPCalibrationActivity.class,
                new Intent(item).putExtra("model_test", true)).setup().get();
        // In model test mode the screen starts calibrating without a click and finishes by itself,
        // setting result code 1 on a pass.
        until(screen::isFinishing);
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.result_tv));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void calibrationPassesOnAReportStartingWithANewline() throws Exception {
        // A calibration report with a leading newline is still read as done.
        TOUCH.setNode(0, CALIBRATION, "\ncalibration done\n0 error(s)");
        TOUCH.setNode(0, DEBUG_BASELINE, "1024 1022 1019");
        TPCalibrationActivity screen = Robolectric.buildActivity(TPCalibrationActivity.class).setup().get();
        screen.findViewById(R.id.calibrate_btn).performClick();
        // The button is disabled while calibration runs, so its re-enabling marks the end of the
        // run.
        until(() -> screen.findViewById(R.id.calibrate_btn).isEnabled());
        assertEquals(screen.getString(R.string.pass), text(screen, R.id.result_tv));
    }

    @Test
    public void calibrationFailsWithoutTheBaselineInfo() throws Exception {
        TOUCH.setNode(0, CALIBRATION, "calibration done\n0 error(s)");
        // An empty debug baseline makes the result fail even though the calibration report says it
        // is done.
        TOUCH.setNode(0, DEBUG_BASELINE, "");
        TPCalibrationActivity screen = Robolectric.buildActivity(TPCalibrationActivity.class).setup().get();
        screen.findViewById(R.id.calibrate_btn).performClick();
        until(() -> screen.findViewById(R.id.calibrate_btn).isEnabled());
        assertEquals(screen.getString(R.string.fail), text(screen, R.id.result_tv));
    }

    @Test
    public void pocketAutoTestSwitchesToTheSubDisplayAndOpensItsPanelTest() throws Exception {
        // The pocket screen acts only when given the TP_IC_ID extra. The test without it expects
        // no screen to be started.
        Intent entry = new Intent().putExtra("TP_IC_ID", "POCKET_IC_ID");
        PocketTouchPanelAutoTest screen = Robolectric.buildActivity(PocketTouchPanelAutoTest.class, entry)
                .setup().get();
        // The screen does not finish during setup. It finishes only after the folding mode has
        // switched and the panel test has started.
        assertTrue(!screen.isFinishing());
        until(screen::isFinishing);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TouchPanelAutoTest.class.getName(), started.getComponent().getClassName());
        assertEquals("POCKET_IC_ID", started.getStringExtra("TP_IC_ID"));
        // The folding mode setting is left at the SUB_DISPLAY_ON ordinal. The default -1 would
        // mean it was never written.
        assertEquals(com.oplus.engineermode.display.sdk.constants.DisplayState.SUB_DISPLAY_ON.ordinal(),
                Settings.Global.getInt(screen.getContentResolver(), "oplus_system_folding_mode", -1));
    }

    @Test
    public void screenUnitTestOnTheSubDisplayReportsAndSwitchesBackOnAPass() throws Exception {
        DisplayManager displays = PhoneHost.start().getSystemService(DisplayManager.class);
        // Adds a second display that carries the default display's name, for the switch between
        // displays.
        ShadowDisplayManager.addDisplay("", displays.getDisplay(Display.DEFAULT_DISPLAY).getName());
        // The test starts with the folding mode on the sub display, so the screen tests the sub
        // panel, which is why panel 1 nodes are preset.
        Settings.Global.putInt(PhoneHost.start().getContentResolver(), "oplus_system_folding_mode",
                DisplayState.SUB_DISPLAY_ON.ordinal());
        TOUCH.setNode(1, DEVICE_INFO, "GT9916");
        TOUCH.setNode(1, BASELINE_TEST, "channel test ok\n0 error(s).");
        // A model test with summary "ScreenUnitTest" finishes by itself after the check. The
        // tear-down below is what switches the display back.
        Intent item = new Intent().putExtra("model_test", true)
                .putExtra("model_test_summary", "ScreenUnitTest");
        ActivityController<TouchPanelAutoTest> controller =
                Robolectric.buildActivity(TouchPanelAutoTest.class, item).setup();
        until(controller.get()::isFinishing);
        // Only after destroy is the folding mode expected to be back at MAIN_DISPLAY_ON.
        controller.pause().stop().destroy();
        assertEquals(DisplayState.MAIN_DISPLAY_ON.ordinal(), Settings.Global.getInt(
                controller.get().getContentResolver(), "oplus_system_folding_mode", -1));
    }

    @Test
    public void pocketAutoTestWithoutThePocketPanelDoesNothing() {
        // Without the TP_IC_ID extra, three seconds pass with no activity started.
        PocketTouchPanelAutoTest screen = Robolectric.buildActivity(PocketTouchPanelAutoTest.class)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
