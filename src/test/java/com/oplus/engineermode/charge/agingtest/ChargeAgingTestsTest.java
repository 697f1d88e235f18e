/*
 * Drives the charge aging screens as a user would, on a phone whose charger report each test sets
 * with ChargeDevice.report. A test opens a screen, types its limits and clicks, then changes the
 * report and calls sample so the screen's battery monitor reads it at once instead of waiting for
 * its timer. Each screen runs a state machine on its own HandlerThread, so settle idles that
 * looper and the main looper in turn until their handoffs finish. Results are read from view text,
 * the window title, the charger HAL's written nodes and the CSV the adapter test writes.
 */
package com.oplus.engineermode.charge.agingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The charge aging runs: adapters, charge voltage cycles and wireless charge cycles. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargeAgingTestsTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The vendor config is written only on the first start in this JVM, because ChargeDevice
        // remembers it was mounted, so this empty charge section counts only if no other test
        // class started the app first.
        mApp = ChargeDevice.start("{}");
    }

    /**
     * The cast covers EditText and Button as well, since both are TextViews; a view of another
     * kind throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text without any key events; the screen reads these fields only when its start
     * button is clicked.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Moves the fake clock on one second before each click, so clicks made back to back in a test
     * are still a second apart on the clock the screen reads.
     */
    private static void click(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main thread before the test checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's state machine thread and the main thread hand work to each other. */
    private static void settle(Activity activity, String thread) {
        // Reads the screen's private HandlerThread field by the name the caller gives, because
        // each aging screen names its state machine thread differently.
        Looper machine = ((HandlerThread) ReflectionHelpers.getField(activity, thread)).getLooper();
        // Four rounds let a message bounce between the two threads up to four times; a longer
        // chain of handoffs would still be waiting after settle returns.
        for (int i = 0; i < 4; i++) {
            shadowOf(machine).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen's monitor takes its next sample, as its timer does. */
    private static void sample(Activity activity) {
        ((BatteryMonitor) ReflectionHelpers.getField(activity, "mBatteryMonitor")).triggerSample();
    }

    private Activity adapterAging() throws Exception {
        // the adapter aging setting starts the test with the adapters chosen
        return ChargeDevice.open(new Intent(mApp, AdaptersAgingTest.class)
                .putExtra(AdaptersAgingTest.EXTRA_ADAPTER_LIST, new String[] {"NORMAL"}));
    }

    @Test
    public void adapterAgingFailsWhenNoAdapterIsPluggedIn() throws Exception {
        ChargeDevice.report("battery_capacity=50", "battery_temp=300");
        Activity test = adapterAging();
        settle(test, "mSubThread");
        assertEquals("NORMAL", text(test, R.id.target_adapter_type_tv));
        // No AC charger is ever reported online here, so ten seconds on the fake clock are enough
        // for adapter detection to give up.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        settle(test, "mSubThread");
        assertEquals(mApp.getString(R.string.adapter_detect_in_timeout),
                text(test, R.id.adapter_plug_in_tv));
    }

    @Test
    public void adapterAgingPassesARoundWhenTheAdapterStaysLongEnough() throws Exception {
        ChargeDevice.report("battery_capacity=50", "battery_temp=300");
        Activity test = adapterAging();
        settle(test, "mSubThread");
        // An AC charger comes online with fast charge type 0, which the screen shows as the NORMAL
        // adapter it is waiting for.
        ChargeDevice.report("battery_capacity=50", "battery_temp=300", "chargerAcOnline=true",
                "usb_fast_chg_type=0");
        sample(test);
        settle(test, "mSubThread");
        assertEquals("NORMAL", text(test, R.id.current_adapter_type_tv));
        assertEquals("50%", text(test, R.id.battery_level_tv));
        // the adapter shows its type for the whole detection, then it is pulled out
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        settle(test, "mSubThread");
        ChargeDevice.report("battery_capacity=50", "battery_temp=300");
        sample(test);
        settle(test, "mSubThread");
        assertEquals(mApp.getString(R.string.adapter_aging_test_title) + "(1 round)",
                test.getTitle().toString());
    }

    @Test
    public void adapterAgingRowsHaveTheHeadersColumns() throws Exception {
        ChargeDevice.report("battery_capacity=50", "battery_temp=300");
        Activity test = adapterAging();
        settle(test, "mSubThread");
        ChargeDevice.report("battery_capacity=50", "battery_temp=300", "chargerAcOnline=true",
                "usb_fast_chg_type=0");
        sample(test);
        settle(test, "mSubThread");
        List<String> rows = Files.readAllLines(new File(EngineerEnvironment.getExternalFilesDir(
                "charger"), "adapter_aging_info.csv").toPath());
        // The limit of -1 keeps trailing empty fields, so an empty last column still counts when
        // the row length is compared with the header's.
        String[] header = rows.get(0).split(",", -1);
        String[] row = rows.get(rows.size() - 1).split(",", -1);
        assertEquals(header.length, row.length);
        // The last column holds the raw battery_temp value from the report, 300, with no scaling.
        assertEquals("300", row[header.length - 1]);
    }

    private Activity chargeVoltageAging(String batteryVoltage, boolean registerMonitor)
            throws Exception {
        // Battery voltages are reported in microvolts while the typed limits are in millivolts, so
        // 3500000 is 3500 mV, below the 3600 minimum typed next.
        ChargeDevice.report("chargerAcOnline=true", "battery_status=2",
                "battery_voltage_now=" + batteryVoltage);
        Activity test = ChargeDevice.open(new Intent(mApp, ChargeVoltageAgingActivity.class));
        type(test, R.id.charge_cycle_mode_cycle_times_et, "1");
        type(test, R.id.charge_cycle_voltage_min_et, "3600");
        type(test, R.id.charge_cycle_voltage_max_et, "4400");
        ((Switch) test.findViewById(R.id.charge_register_monitor_switch)).setChecked(registerMonitor);
        click(test, R.id.operator_btn);
        // The start click hands work to the screen's state machine thread, so both loopers must
        // settle before any status is read.
        settle(test, "mHandlerThread");
        return test;
    }

    @Test
    public void chargeVoltageAgingChargesToTheMaxThenCalmsDown() throws Exception {
        Activity test = chargeVoltageAging("3500000", false);
        assertEquals(mApp.getString(R.string.charge_module_resume_charge),
                text(test, R.id.charge_module_target_status_tv));
        assertEquals("en808", ChargeDevice.CHARGER.getNode("charger_cycle"));

        // 4450000 µV is 4450 mV, above the 4400 maximum, so the cycle counts one charge and turns
        // charging off through the mmi_charging_enable node.
        ChargeDevice.report("chargerAcOnline=true", "battery_status=2",
                "battery_voltage_now=4450000");
        sample(test);
        settle(test, "mHandlerThread");
        assertEquals("1", text(test, R.id.charge_cycle_module_charge_stats_tv));
        assertEquals("0", ChargeDevice.CHARGER.getNode("mmi_charging_enable"));
    }

    @Test
    public void chargeRegisterErrorEndsTheAgingWithAFail() throws Exception {
        Activity test = chargeVoltageAging("3500000", true);
        // With the register monitor switched on, a nonzero bob_status_reg in the report counts as
        // a register error, which ends the run with a fail.
        ChargeDevice.report("chargerAcOnline=true", "battery_status=2",
                "battery_voltage_now=3550000", "bob_status_reg=2");
        sample(test);
        settle(test, "mHandlerThread");
        assertEquals("1", text(test, R.id.register_exception_status_tv));
        assertEquals(mApp.getString(R.string.fail) + "\n"
                + mApp.getString(R.string.charge_register_error), text(test, R.id.result_tv));
    }

    @Test
    public void wirelessChargeAgingCyclesBetweenTheLevels() throws Exception {
        ChargeDevice.report("battery_capacity=90");
        // Built directly rather than through ChargeDevice.open, so the window visibility is not
        // dispatched; this screen is checked by its nodes, toast and colours only.
        ActivityController<WirelessChargeAgingTest> controller =
                Robolectric.buildActivity(WirelessChargeAgingTest.class).setup();
        Activity test = controller.get();
        // Clicking start before any value is typed shows a hint toast instead of starting.
        click(test, R.id.start_aging);
        assertEquals(mApp.getString(R.string.wireless_charge_aging_tips),
                ShadowToast.getTextOfLatestToast());

        type(test, R.id.cycles_times, "1");
        type(test, R.id.battery_up_level, "80");
        type(test, R.id.battery_down_level, "30");
        // no discontinuous charging: no charge and discharge minutes
        type(test, R.id.charge_time, "0");
        type(test, R.id.discharge_time, "0");
        click(test, R.id.start_aging);
        // above the up level the run starts by discharging: wireless charging off
        assertEquals("0", ChargeDevice.CHARGER.getNode("wireless_rx_enable"));
        assertTrue(!test.findViewById(R.id.start_aging).isEnabled());

        // Capacity 30 has reached the typed down level, so discharging ends and wireless charging
        // is switched back on.
        ChargeDevice.report("battery_capacity=30");
        sample(test);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ChargeDevice.CHARGER.getNode("wireless_rx_enable"));

        // Reaching the up level again completes the single typed cycle, so the run ends: the
        // result turns green and start is enabled again.
        ChargeDevice.report("battery_capacity=80");
        sample(test);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN,
                ((ColorDrawable) test.findViewById(R.id.result_layout).getBackground()).getColor());
        assertTrue(test.findViewById(R.id.start_aging).isEnabled());
        // Tears the screen down so its monitor and timers stop before the next test.
        controller.pause().stop().destroy();
    }
}
