/*
 * Exercises three Wi-Fi manual test screens on a Robolectric phone and checks the side effects
 * each leaves in system settings, broadcasts, system properties, the hotspot configuration and
 * wake locks. The hotspot screen stores a fixed channel with its band. The SAR screen sends a
 * test-mode broadcast and sets a global flag, undoing both when destroyed. The roam screen
 * switches two properties and enables its buttons from them. Every test starts the application
 * through PhoneHost before building its screen.
 */
package com.oplus.engineermode.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.wifi.manualtest.WifiHotspotFixChannelActivity;
import com.oplus.engineermode.wifi.manualtest.WifiRoamActivity;
import com.oplus.engineermode.wifi.manualtest.WifiSarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WifiManualTestsTest {
    /**
     * Application from PhoneHost.start(); its content resolver and shadow are where settings and
     * sent broadcasts are read.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void hotspotFixChannelStoresTheChosenChannelWithItsBand() {
        WifiHotspotFixChannelActivity activity =
                Robolectric.buildActivity(WifiHotspotFixChannelActivity.class).setup().get();
        // first start: the defaults are written, flag off, 2.4 GHz channel 6
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(),
                "oplus.wifi.hotspot.fix.channel.flag", -1));
        assertEquals(6, Settings.System.getInt(mApp.getContentResolver(),
                "oplus.wifi.hotspot.fix.ch", -1));
        Spinner channels = activity.findViewById(R.id.wifi_hotspot_fix_channel_ch_list_spin);
        assertEquals("6", channels.getSelectedItem().toString());

        channels.setSelection(14); // "40"
        // The channel is set before the flag is switched on; afterwards channel 40 is stored with
        // band 2, and the hotspot's own configuration carries channel 40 on the 5 GHz band.
        activity.findViewById(R.id.wifi_hotspot_fix_channel_ch_set_btn).performClick();
        activity.findViewById(R.id.wifi_hotspot_fix_channel_flag_set_btn).performClick();
        assertEquals(2, Settings.System.getInt(mApp.getContentResolver(),
                "oplus.wifi.hotspot.fix.band", -1));
        assertEquals(40, Settings.System.getInt(mApp.getContentResolver(),
                "oplus.wifi.hotspot.fix.ch", -1));
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(),
                "oplus.wifi.hotspot.fix.channel.flag", -1));
        String status = ((TextView) activity.findViewById(
                R.id.wifi_hotspot_fix_channel_status_text)).getText().toString();
        // Effective is a substring of Not Effective, so both checks are needed to tell the enabled
        // status from the disabled one.
        assertTrue(status, status.contains("Effective") && !status.contains("Not Effective"));
        // the phone's hotspot keeps the fixed channel
        SoftApConfiguration config =
                mApp.getSystemService(WifiManager.class).getSoftApConfiguration();
        assertEquals(40, config.getChannel());
        assertEquals(SoftApConfiguration.BAND_5GHZ, config.getBand());
    }

    @Test
    public void sarTestModeSendsTheSelectionsAndLeavingEndsIt() {
        ActivityController<WifiSarActivity> controller =
                Robolectric.buildActivity(WifiSarActivity.class).setup();
        WifiSarActivity activity = controller.get();
        ((Spinner) activity.findViewById(R.id.wifisar_spinner_regdomain)).setSelection(3);
        // Idling lets the work posted by the selection run before the click, so the broadcast
        // carries FCC for item 3.
        shadowOf(Looper.getMainLooper()).idle();
        Button testMode = activity.findViewById(R.id.wifisar_testmode);
        testMode.performClick();
        // The last broadcast is the one this click sent; entering test mode sends enableSarTest 1
        // and relabels the button to exit.
        Intent sent = last(shadowOf(mApp).getBroadcastIntents());
        assertEquals("oplus.intent.action.WIFI_SAR_TEST_CONFIG", sent.getAction());
        assertEquals(1, sent.getIntExtra("enableSarTest", -1));
        assertEquals("FCC", sent.getStringExtra("countryCode"));
        assertEquals(activity.getString(R.string.wifisar_exit_testmode), testMode.getText());

        activity.findViewById(R.id.wifisar_disable_software_func).performClick();
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(),
                "oplus_wifi_disable_sar", -1));

        // Destroying the screen sends enableSarTest 0 and puts the disable flag back to 0, though
        // neither was switched off by hand.
        controller.destroy();
        assertEquals(0, last(shadowOf(mApp).getBroadcastIntents()).getIntExtra("enableSarTest", -1));
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(),
                "oplus_wifi_disable_sar", -1));
    }

    @Test
    public void roamScreenSwitchesScanAndRoamProperties() {
        WifiRoamActivity activity = Robolectric.buildActivity(WifiRoamActivity.class).setup().get();
        Button scanOn = activity.findViewById(R.id.scan_switch_on);
        Button scanOff = activity.findViewById(R.id.scan_switch_off);
        // no property: scanning counts as on
        assertFalse(scanOn.isEnabled());
        // The off button stores 1 in the scan property, after which only the on button is enabled.
        scanOff.performClick();
        assertEquals("1", SystemProperties.get("sys.wifi.scan.enabled"));
        assertTrue(scanOn.isEnabled());
        assertFalse(scanOff.isEnabled());

        Button openRoam = activity.findViewById(R.id.open_roam);
        openRoam.performClick();
        // Opening roaming stores 1 in the roaming property and swaps which of the two roam buttons
        // is enabled.
        assertEquals("1", SystemProperties.get("oplus.wifi.roaming.enabled"));
        assertFalse(openRoam.isEnabled());
        assertTrue(activity.findViewById(R.id.close_roam).isEnabled());
    }

    @Test
    public void roamScreenLetsTheCpuSleepAgainWhenClosedWithScanningOff() {
        ActivityController<WifiRoamActivity> controller =
                Robolectric.buildActivity(WifiRoamActivity.class).setup();
        controller.get().findViewById(R.id.scan_switch_off).performClick();
        // Switching scanning off leaves a held wake lock, the latest one created; closing the
        // screen releases it.
        PowerManager.WakeLock cpuLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(cpuLock.isHeld());
        controller.pause().stop().destroy();
        assertFalse(cpuLock.isHeld());
    }

    @Test
    public void roamScreenWithAnUnknownScanValueLocksBothScanButtons() {
        // A preset value of 2 leaves both scan buttons disabled from the start.
        SystemProperties.set("sys.wifi.scan.enabled", "2");
        WifiRoamActivity activity = Robolectric.buildActivity(WifiRoamActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.scan_switch_on).isEnabled());
        assertFalse(activity.findViewById(R.id.scan_switch_off).isEnabled());
    }

    private static Intent last(List<Intent> intents) {
        // Throws IndexOutOfBoundsException when nothing has been broadcast, since size() - 1 is
        // then -1.
        return intents.get(intents.size() - 1);
    }
}
