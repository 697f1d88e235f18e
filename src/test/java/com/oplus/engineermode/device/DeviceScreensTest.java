/*
 * Robolectric tests for two device screens: the thermal monitor and the small-board check. setUp
 * sets the board platform to kona and registers a misc-service fake whose audio small-board node
 * reads "1". It then takes the engineer HAL fake and starts PhoneHost. The small-board tests store
 * device info for the HAL with audioBoard, and open ModelSmallBoardCheck either from hardware tab
 * page 1 or from a bare intent. They move the clock 100 ms and drain the looper so the delayed
 * check runs, then read the text, its colour and the result code. The thermal test starts and
 * stops monitoring and reads the CSV header written to the app's "others" folder.
 */
package com.oplus.engineermode.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.device.manualtest.ThermalMonitorActivity;
import com.oplus.engineermode.device.modeltest.ModelSmallBoardCheck;
import com.oplus.engineermode.manualtest.modeltest.ModelTestBaseAcivity;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import vendor.oplus.hardware.engineer.EngineerService;
import vendor.oplus.hardware.misc.IOplusMisc;
import vendor.oplus.hardware.misc.MiscService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceScreensTest {
    /** The misc HAL's node of the A (audio) small board: the phone has one. */
    private static final int AUDIO_MAIN_BOARD_NODE = 80;
    private Context mApp;
    private EngineerService mHal;

    @Before
    public void setUp() throws Exception {
        // With kona as the platform, the spinner and the log header are expected to follow the
        // kona resource arrays.
        ShadowSystemProperties.override("ro.board.platform", "kona");
        MiscService misc = new MiscService();
        misc.setNode(0, AUDIO_MAIN_BOARD_NODE, "1");
        // The misc fake is registered before PhoneHost.start, so it is already in place when the
        // app starts.
        ShadowServiceManager.addBinderService(MiscService.SERVICE_NAME, IOplusMisc.class, misc);
        // The HAL fake is kept in a field so each test can change its device info before opening a
        // screen.
        mHal = PhoneHost.engineerHal();
        mApp = PhoneHost.start();
    }

    @Test
    public void thermalMonitorLogsTheBoardsColumnsWhileItRuns() throws Exception {
        // the hardware tab shows its entry only on devices with the feature: start its intent
        Intent intent = new Intent().setClassName(mApp, ThermalMonitorActivity.class.getName());
        ThermalMonitorActivity screen = Robolectric.buildActivity(ThermalMonitorActivity.class,
                intent).setup().get();
        Spinner channels = screen.findViewById(R.id.thermal_channel_spinner);
        assertEquals(mApp.getResources().getStringArray(R.array.thermal_channel_kona_options).length,
                channels.getAdapter().getCount());

        Button monitor = screen.findViewById(R.id.start_monitor_btn);
        // The first click starts monitoring, which switches the button to its stop label and locks
        // the channel spinner.
        monitor.performClick();
        assertEquals(mApp.getString(R.string.stop_thermal_monitor), monitor.getText().toString());
        assertFalse(channels.isEnabled());
        File log = new File(EngineerEnvironment.getExternalFilesDir("others"), "thermal_log.csv");
        // The log is read straight after the click, and its first line is taken as the header.
        List<String> lines = Files.readAllLines(log.toPath());
        String[] columns = lines.get(0).split(",");
        String[] expected = mApp.getResources().getStringArray(R.array.thermal_info_kona);
        // The header has as many columns as thermal_info_kona has entries, starting with "time"
        // and ending with the array's last entry.
        assertEquals(expected.length, columns.length);
        assertEquals("time", columns[0].trim());
        assertEquals(expected[expected.length - 1], columns[columns.length - 1].trim());

        // A second click stops monitoring and unlocks the spinner.
        monitor.performClick();
        assertEquals(mApp.getString(R.string.start_thermal_monitor), monitor.getText().toString());
        assertTrue(channels.isEnabled());
    }

    @Test
    public void smallBoardCheckFromTheHardwareTabPassesAMatchingBoardAndFailsAnother() {
        // An "audio-china" maker is expected to pass on this phone, and an "audio-india" one below
        // to fail.
        mHal.setDeviceInfo(audioBoard("audio-china"));
        ModelSmallBoardCheck matching = fromHardwareTab();
        assertEquals("A small board pass\nPASS!!!", text(matching));
        assertEquals(Color.GREEN, ((TextView) matching.findViewById(R.id.txt)).getCurrentTextColor());

        // a board of another region
        mHal.setDeviceInfo(audioBoard("audio-india"));
        ModelSmallBoardCheck other = fromHardwareTab();
        assertEquals("A small board fail\nFAIL!!!", text(other));
        assertEquals(Color.RED, ((TextView) other.findViewById(R.id.txt)).getCurrentTextColor());
    }

    @Test
    public void smallBoardCheckReportsItsResultToAModelTestAndToTheAfterSaleCaller() {
        mHal.setDeviceInfo(audioBoard("audio-match"));
        // in a model test: the judgement buttons show and the pass is reported after the check
        ModelSmallBoardCheck inModelTest = start(new Intent()
                .putExtra(ModelTestBaseAcivity.MODEL_TEST_EXTRA_KEY, true));
        // Before the clock moves, the check has not run yet and the screen shows "Testing...".
        assertEquals("Testing...", text(inModelTest));
        assertEquals(View.VISIBLE, inModelTest.findViewById(R.id.judgetment_layout).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        ShadowLooper.idleMainLooper();
        assertEquals("A small board pass\nPASS!!!", text(inModelTest));
        assertEquals(Color.GREEN, ((TextView) inModelTest.findViewById(R.id.txt)).getCurrentTextColor());
        // 500 ms more lets the screen report the pass, finishing with result code 1.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        ShadowLooper.idleMainLooper();
        assertTrue(inModelTest.isFinishing());
        assertEquals(1, shadowOf(inModelTest).getResultCode());

        // asked for a result (after-sale back cover): a board that no longer matches comes back
        // as 0 at once
        mHal.setDeviceInfo(audioBoard("audio-unmatch"));
        // AS_NEED_RESULT hides the judgement buttons, and the screen finishes with 0 once the
        // check has run on the mismatched board.
        ModelSmallBoardCheck asked = start(new Intent().putExtra("AS_NEED_RESULT", true));
        assertEquals(View.GONE, asked.findViewById(R.id.judgetment_layout).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        ShadowLooper.idleMainLooper();
        assertTrue(asked.isFinishing());
        assertEquals(0, shadowOf(asked).getResultCode());

        // the operator fails the board by hand in a model test: 3
        ModelSmallBoardCheck failed = start(new Intent()
                .putExtra(ModelTestBaseAcivity.MODEL_TEST_EXTRA_KEY, true));
        // Pressing fail sets result code 3 at once, with no clock advance.
        failed.findViewById(R.id.fail).performClick();
        assertEquals(3, shadowOf(failed).getResultCode());
    }

    /** The boards' device info as the engineer HAL reports it, with the A board of this maker. */
    private static String audioBoard(String manufacture) {
        // The value of audio_mainboard holds two lines, because \\n in the Java source is a JSON
        // newline escape, and its second line names the maker.
        return "{\"audio_mainboard\": \"Device version: 1\\nDevice manufacture: " + manufacture
                + "\"}";
    }

    private ModelSmallBoardCheck fromHardwareTab() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // Tabs.start returns the intent the main screen starts when the labelled entry on tab page
        // 1 is chosen.
        Intent intent = Tabs.start(main, Tabs.page(main, 1),
                mApp.getString(R.string.entrance_small_board_check));
        ModelSmallBoardCheck screen = Robolectric.buildActivity(ModelSmallBoardCheck.class, intent)
                .setup().get();
        // Moving the clock 100 ms and draining the looper means the check has already run when the
        // screen is returned.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private ModelSmallBoardCheck start(Intent intent) {
        // setClass fills in the target screen, so callers pass only the extras.
        return Robolectric.buildActivity(ModelSmallBoardCheck.class,
                intent.setClass(mApp, ModelSmallBoardCheck.class)).setup().get();
    }

    private static String text(ModelSmallBoardCheck screen) {
        return ((TextView) screen.findViewById(R.id.txt)).getText().toString();
    }
}
