/*
 * Tests the USB screens on a simulated charger device: OTG, USB 3 and DisplayPort detection, the
 * diag port switches and the USB preloader switch. Tests change charger nodes, call a screen's
 * private UEvent observer directly, and advance the main looper. They then check the labels, the
 * stored test records, system properties and engineer data. The detection screens fail their first
 * side when nothing is found within 21 simulated seconds. The OTG screen turns the OTG switch on
 * and restores it when destroyed.
 */
package com.oplus.engineermode.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.UEventObserver;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.usb.manualtest.DiagEnabled;
import com.oplus.engineermode.usb.manualtest.UsbPreloaderEnabled;
import com.oplus.engineermode.usb.modeltest.DPTestActivity;
import com.oplus.engineermode.usb.modeltest.OtgTest;
import com.oplus.engineermode.usb.modeltest.USBDetectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The USB screens: OTG, USB 3 and DisplayPort detection, the diag port and the preloader. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UsbTestsTest {
    /**
     * The index of the hardware tab in the main pager. ViewPager2 tags its page fragments "f" plus
     * the index.
     */
    private static final int HARDWARE_TAB = 1;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Starts the simulated charger device with an empty configuration. Its application is used
        // for strings, services and intents.
        mApp = ChargeDevice.start("{}");
    }

    /**
     * Opens a screen through an explicit intent naming its class in this app.
     */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        return ChargeDevice.open(new Intent().setClassName(mApp, screen.getName()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A new record built from the item gives the stored name to look up. The result is null if
     * nothing was saved for it.
     */
    private static TestRecord record(ReserveTestResult result) {
        return TestRecordAssistant.queryTestRecord(new TestRecord(result).getRecordName());
    }

    /** A power supply event while the OTG device is online, or not, with this orientation. */
    private static void otgDevice(OtgTest test, String online, String orientation) {
        ChargeDevice.CHARGER.setNode("otg_online", online);
        ChargeDevice.CHARGER.setNode("typec_cc_orientation", orientation);
        ((UEventObserver) ReflectionHelpers.getField(test, "mOtgOnlineObserver")).onUEvent(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void otgTestPassesOnBothSidesOfTheTypeCPlug() throws Exception {
        // on a locked phone the test takes the pending USB storage as the storage found
        KeyguardManager keyguard = mApp.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setKeyguardLocked(true);
        ShadowSystemProperties.override("persist.sys.pending.list", "true");
        // The switch starts off, so the check after setup shows that the screen turned it on, and
        // the check after destroy shows that it was put back.
        ChargeDevice.CHARGER.setNode("otg_switch", "0");
        ActivityController<OtgTest> controller = Robolectric.buildActivity(OtgTest.class).setup();
        OtgTest test = ChargeDevice.shown(controller.get());
        // OTG is switched on for the test
        assertEquals("1", ChargeDevice.CHARGER.getNode("otg_switch"));
        assertEquals(mApp.getString(R.string.otgstartcheck), text(test, R.id.textView));

        // Online with orientation 1 completes the first side and asks for the plug to be turned
        // over.
        otgDevice(test, "1", "1");
        assertEquals(mApp.getString(R.string.otgtest_switch_side_warning),
                text(test, R.id.textView));
        // Unplugging prompts for the second side. Online again with orientation 2 passes, and the
        // detail view lists the four connect and pass lines in order.
        otgDevice(test, "0", "0");
        assertEquals(mApp.getString(R.string.otgstartcheck_second_side),
                text(test, R.id.textView));
        otgDevice(test, "1", "2");
        assertEquals(mApp.getString(R.string.pass), text(test, R.id.textView));
        assertEquals(mApp.getString(R.string.otgtest_first_side_connect_pass) + "\n"
                        + mApp.getString(R.string.otgtest_first_side_pass) + "\n"
                        + mApp.getString(R.string.otgtest_second_side_connect_pass) + "\n"
                        + mApp.getString(R.string.otgtest_second_side_pass),
                text(test, R.id.otgtest_result_detail_tv));
        // A pass on both sides is saved as the OTG record's result.
        assertEquals(TestResult.PASS, record(ReserveTestResult.OTG_TEST).getTestResult());

        // leaving with the device unplugged puts the switch back as it was
        ChargeDevice.CHARGER.setNode("otg_online", "0");
        controller.pause().stop().destroy();
        assertEquals("0", ChargeDevice.CHARGER.getNode("otg_switch"));
    }

    @Test
    public void detectionTestsFailTheFirstSideWhenNothingIsDetected() throws Exception {
        ActivityController<OtgTest> otg = Robolectric.buildActivity(OtgTest.class).setup();
        ChargeDevice.shown(otg.get());
        // With nothing plugged in, 21 simulated seconds are enough for the first side to time out
        // and save a FAIL record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(mApp.getString(R.string.otgtest_first_side_fail),
                text(otg.get(), R.id.otgtest_result_detail_tv));
        assertEquals(TestResult.FAIL, record(ReserveTestResult.OTG_TEST).getTestResult());
        // The OTG screen is torn down before the USB and DisplayPort screens are opened.
        otg.pause().stop().destroy();

        Activity usb = open(USBDetectActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(mApp.getString(R.string.usb_test_first_side_fail),
                text(usb, R.id.usb_test_result_detail_tv));
        TestRecord record = record(ReserveTestResult.USB_VERSION_3_0_TEST);
        assertEquals(TestResult.FAIL, record.getTestResult());
        // The USB 3 failure also stores the fail cause text.
        assertEquals("first side failed", record.getFailCause());

        Activity dp = open(DPTestActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(mApp.getString(R.string.dp_test_first_side_fail),
                text(dp, R.id.dp_test_result_detail_tv));
        assertEquals(mApp.getString(R.string.fail), text(dp, R.id.dp_test_status_tv));
        assertEquals(TestResult.FAIL, record(ReserveTestResult.DP_VERSION_1_2_TEST).getTestResult());
    }

    @Test
    public void usbDetectionIgnoresAnAndroidUsbEventWithoutAState() throws Exception {
        Activity usb = open(USBDetectActivity.class);
        String status = text(usb, R.id.usb_test_status_tv);
        // an accessory start event of the android_usb subsystem carries no USB_STATE
        ((UEventObserver) ReflectionHelpers.getField(usb, "mOtgOnlineObserver")).onUEvent(
                new UEventObserver.UEvent("ACTION=change\0SUBSYSTEM=android_usb\0ACCESSORY=START\0"));
        // After the event is handled, the status label is unchanged and mUsbOnline is still 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(status, text(usb, R.id.usb_test_status_tv));
        assertEquals(0, (int) ReflectionHelpers.getField(usb, "mUsbOnline"));
    }

    @Test
    public void diagPortShowsTheLiveConfigAndStaysBehindTheVerifyKey() throws Exception {
        // With diag in the live USB config, the diag toggle starts checked and the all-diag toggle
        // does not.
        ShadowSystemProperties.override("sys.usb.config", "diag,adb");
        DiagEnabled test = open(DiagEnabled.class);
        CompoundButton diag = test.findViewById(R.id.toggle_diag);
        assertTrue(diag.isChecked());
        assertFalse(((CompoundButton) test.findViewById(R.id.toggle_alldiag)).isChecked());

        // the verify key is unset on this device: the switch does not move
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        diag.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(diag.isChecked());
        // The click leaves both the toggle and the USB config property as they were.
        assertEquals("diag,adb", android.os.SystemProperties.get("sys.usb.config"));
    }

    @Test
    public void diagPortSerialSwitchKeepsItsStateOnResume() throws Exception {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // Opens the diag screen the way the hardware tab entry does, with the intent that tab
        // starts.
        Intent next = Tabs.start(main, Tabs.page(main, HARDWARE_TAB),
                mApp.getString(R.string.entrance_diag_enabled));
        ActivityController<DiagEnabled> diag = Robolectric.buildActivity(DiagEnabled.class, next)
                .setup();
        CompoundButton serial = diag.get().findViewById(R.id.toggle_serial);
        // as the verify key's OK switches it (the key is unset on this phone)
        serial.setChecked(true);
        // A pause and resume must not reload the serial toggle into a different state.
        diag.pause().resume();
        assertTrue(serial.isChecked());
    }

    @Test
    public void usbPreloaderOpensFromTheHardwareTabAndSwitches() throws Exception {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        // Switches tabs without animation, then idles so the hardware page fragment is created and
        // can be found by its tag.
        pager.setCurrentItem(HARDWARE_TAB, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("f" + HARDWARE_TAB);
        // Clicking the preloader entry returns the intent it started, which must not be null.
        Intent next = ChargeDevice.click(main, (PreferenceFragmentCompat) page,
                mApp.getString(R.string.entrance_usb_preloader_enabled));
        assertNotNull(next);
        Activity test = ChargeDevice.open(next);
        assertTrue(test instanceof UsbPreloaderEnabled);
        // Before any click only Open is enabled. Each click swaps which of the two buttons is
        // enabled.
        assertTrue(test.findViewById(R.id.usb_preloader_open).isEnabled());
        assertFalse(test.findViewById(R.id.usb_preloader_close).isEnabled());

        test.findViewById(R.id.usb_preloader_open).performClick();
        // Open writes "1" as UTF-8 text into engineer data item 1000107, and Close later writes
        // "0" to the same item.
        assertEquals("1", new String(PhoneHost.engineerHal().readEngineerData(1000107),
                StandardCharsets.UTF_8));
        assertFalse(test.findViewById(R.id.usb_preloader_open).isEnabled());
        assertTrue(test.findViewById(R.id.usb_preloader_close).isEnabled());

        test.findViewById(R.id.usb_preloader_close).performClick();
        assertEquals("0", new String(PhoneHost.engineerHal().readEngineerData(1000107),
                StandardCharsets.UTF_8));
        assertTrue(test.findViewById(R.id.usb_preloader_open).isEnabled());
    }
}
