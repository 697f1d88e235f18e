/*
 * Exercises the charger list's manual test screens under Robolectric: ASIC voltage deviation, the
 * charge cycle and the charge process record reached through the additional tests page. Each test
 * sets the charger report or a HAL node, opens the screen with ChargeDevice.open, clicks with the
 * fake clock moved on, and idles the main looper so posted work runs. Verdicts are checked both on
 * screen and in the test record store, looked up by the record name a ReserveTestResult gives. The
 * charge process tests also poll the external charger directory, because that screen samples on a
 * real thread.
 */
package com.oplus.engineermode.charge.manualtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The charger list's manual tests: ASIC deviation, the charge cycle and the additional tests. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargeManualTestsTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ChargeDevice.start("{}");
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        // Opens the screen by its class name, the way a list entry's intent names it.
        return ChargeDevice.open(new Intent().setClassName(mApp, screen.getName()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Moves the fake clock one second before each click, so clicks made back to back in a test
        // are still a second apart on the screen's clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TestRecord record(ReserveTestResult result) {
        // A throwaway TestRecord only supplies the stored record's name; the query returns what
        // the screen saved under that name.
        return TestRecordAssistant.queryTestRecord(new TestRecord(result).getRecordName());
    }

    /**
     * Sets a charging status and the fast charge type before opening, types a deviation standard
     * of 30 and clicks start; the deviation itself comes from the qg_vbat_deviation node.
     */
    private Activity startAsicTest(String deviation, String fastChargerType) throws Exception {
        ChargeDevice.report("battery_status=2", "usb_fast_chg_type=" + fastChargerType);
        ChargeDevice.CHARGER.setNode("qg_vbat_deviation", deviation);
        Activity test = open(ASICVoltageDeviationActivity.class);
        ((EditText) test.findViewById(R.id.vbat_deviation_standard)).setText("30");
        click(test, R.id.test_state);
        return test;
    }

    @Test
    public void asicDeviationPassesBelowTheStandard() throws Exception {
        // 12 is below the standard of 30, so the first reading passes, the button goes back to
        // start and a PASS record from the manual entrance is stored.
        Activity test = startAsicTest("12", "0");
        assertEquals(mApp.getString(R.string.charger_test), text(test, R.id.charger_type));
        assertEquals("12 mV", text(test, R.id.vbat_deviation));
        assertEquals(mApp.getString(R.string.pass), text(test, R.id.test_result));
        assertEquals(mApp.getString(R.string.starttest), text(test, R.id.test_state));
        TestRecord record = record(ReserveTestResult.VOLTAGE_DEVIATION);
        assertEquals(TestResult.PASS, record.getTestResult());
        assertEquals(TestEntrance.MANUAL_TEST.name(), record.getEntrance());
    }

    @Test
    public void asicDeviationFailsAfterSixReadingsAndWaitsForANormalCharger() throws Exception {
        // 40 is above 30, so there is no verdict at first; six seconds of fake time let the screen
        // take its further readings before it records FAIL.
        Activity test = startAsicTest("40", "0");
        assertEquals("", text(test, R.id.test_result));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(mApp.getString(R.string.fail), text(test, R.id.test_result));
        assertEquals(TestResult.FAIL, record(ReserveTestResult.VOLTAGE_DEVIATION).getTestResult());

        // Fast charge type 1 is taken as the wrong charger, so no deviation is shown and the test
        // keeps waiting for a normal charger.
        test = startAsicTest("12", "1");
        assertEquals(mApp.getString(R.string.charger_wrong), text(test, R.id.charger_type));
        assertEquals("", text(test, R.id.vbat_deviation));
        // the test runs until it is stopped (its state is the screen's, kept across screens)
        click(test, R.id.test_state);
        assertEquals(mApp.getString(R.string.starttest), text(test, R.id.test_state));
    }

    @Test
    public void asicDeviationStoppedByHandIsRecordedAsFail() throws Exception {
        Activity test = startAsicTest("40", "0");
        // Stopping by hand while the reading is still above the standard stores FAIL rather than
        // leaving no record.
        click(test, R.id.test_state);
        assertEquals(mApp.getString(R.string.starttest), text(test, R.id.test_state));
        assertEquals(TestResult.FAIL, record(ReserveTestResult.VOLTAGE_DEVIATION).getTestResult());
    }

    @Test
    public void asicDeviationWithoutAStandardDoesNotStart() throws Exception {
        ChargeDevice.report("battery_status=2", "usb_fast_chg_type=0");
        Activity test = open(ASICVoltageDeviationActivity.class);
        ((EditText) test.findViewById(R.id.vbat_deviation_standard)).setText("");
        click(test, R.id.test_state);
        assertEquals(mApp.getString(R.string.starttest), text(test, R.id.test_state));
        assertTrue(test.findViewById(R.id.vbat_deviation_standard).isEnabled());
        // the charger update that came with the start judges nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("", text(test, R.id.test_result));
    }

    @Test
    public void chargeCycleEndsAtTheTargetCapacity() throws Exception {
        // Status 3 and a negative current describe a discharging battery; the screen fills the
        // target field with the current capacity, 70.
        ChargeDevice.report("battery_capacity=70", "battery_status=3", "battery_current_now=-900");
        Activity test = open(ChargeCycleTestActivity.class);
        assertEquals("70", text(test, R.id.target_capacity_et));
        assertEquals("-900", text(test, R.id.battery_current_tv));
        // Starting locks the target field and turns the button into stop.
        click(test, R.id.operator_btn);
        assertEquals(mApp.getString(R.string.charge_module_stop_btn), text(test, R.id.operator_btn));
        assertFalse(test.findViewById(R.id.target_capacity_et).isEnabled());

        ((BatteryMonitor) ReflectionHelpers.getField(ChargeModule.getInstance(), "mBatteryMonitor"))
                .triggerSample();
        // The sample's result passes through the screen's handler thread before the main thread
        // updates the views, so the loopers are idled in that order.
        HandlerThread machine = ReflectionHelpers.getField(test, "mHandlerThread");
        shadowOf(machine.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The capacity already equals the target of 70, so the first sample ends the cycle and
        // shows its result.
        assertEquals(View.VISIBLE, test.findViewById(R.id.result_tv).getVisibility());
    }

    @Test
    public void additionalTestsPageOpensTheChargeProcessRecord() throws Exception {
        // the charger list's entry opens its page in the fragment container
        EngineerFragmentContainer container = ChargeDevice.open(new Intent(mApp,
                EngineerFragmentContainer.class)
                .putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT,
                        AdditionalChargerTestFragment.class.getName())
                .putExtra(EngineerFragmentContainer.EXTRA_TITLE,
                        mApp.getString(R.string.entrance_additional_charger_test)));
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) container.getFragment();
        // The additional tests page holds two entries, and clicking the charge process entry
        // returns the intent it would start.
        assertEquals(2, page.getPreferenceScreen().getPreferenceCount());
        Intent next = ChargeDevice.click(container, page,
                mApp.getString(R.string.entrance_charge_process_mark));
        assertEquals(ChargeProcessMark.class.getName(), next.getComponent().getClassName());

        ChargeDevice.report("battery_current_now=-1500", "battery_capacity=42",
                "battery_voltage_now=3800000", "battery_temp=300");
        Activity mark = ChargeDevice.open(next);
        ((SeekBar) mark.findViewById(R.id.seekbar_process_time)).setProgress(3);
        assertEquals(mApp.getString(R.string.charge_process_time, 8),
                text(mark, R.id.tv_charge_process_setting));
        click(mark, R.id.start_btn);
        assertFalse(mark.findViewById(R.id.start_btn).isEnabled());
        // the first sample is taken at once on the sampling thread and written on the main thread
        File dir = EngineerEnvironment.getExternalFilesDir("charger");
        List<String> rows = List.of();
        // The first sample is taken on a real thread, so the test sleeps in real time, up to 250 ×
        // 20 ms = 5 s, and idles the main looper each pass until the single chargeinfo_ file has a
        // header and a data row.
        for (int i = 0; i < 250 && rows.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = dir.listFiles((d, name) -> name.startsWith("chargeinfo_"));
            if (files != null && files.length == 1) {
                rows = Files.readAllLines(files[0].toPath());
            }
        }
        assertTrue(rows.get(0).startsWith("Time,Charge Current,Battery Level,Battery Voltage"));
        // Column 0 is the time; columns 1 to 4 are the current, level, voltage in mV (3800000 µV
        // becomes 3800) and the raw temperature.
        assertEquals("-1500,42,3800,300", String.join(",",
                List.of(rows.get(1).split(",")).subList(1, 5)));

        click(mark, R.id.stop_btn);
        assertTrue(mark.findViewById(R.id.start_btn).isEnabled());
    }

    @Test
    public void chargeProcessRowsHaveNoColumnBeyondTheHeader() throws Exception {
        // Only current and capacity are reported, so the other columns have no values.
        ChargeDevice.report("battery_current_now=-1500", "battery_capacity=42");
        Activity mark = open(ChargeProcessMark.class);
        click(mark, R.id.start_btn);
        File dir = EngineerEnvironment.getExternalFilesDir("charger");
        List<String> rows = List.of();
        for (int i = 0; i < 250 && rows.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = dir.listFiles((d, name) -> name.startsWith("chargeinfo_"));
            if (files != null && files.length == 1) {
                rows = Files.readAllLines(files[0].toPath());
            }
        }
        // A missing value must not be written as the text null at the end of the row.
        assertFalse(rows.get(1).endsWith(",null"));
        click(mark, R.id.stop_btn);
    }
}
