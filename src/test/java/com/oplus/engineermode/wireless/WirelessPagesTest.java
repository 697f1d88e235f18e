/*
 * Drives two wireless pages against the engineer HAL from PhoneHost.engineerHal and the host's
 * system properties. NormalModeWarningPage shows a pass or fail icon for the write-protect state
 * and the modem mode, and its reset button restores both. SwitchMetaModeHelper clears Wi-Fi
 * scanning and location, shows a toast, and sets the meta connection and USB configuration
 * properties. The icon helper compares the drawable resource each ImageView was created from.
 */
package com.oplus.engineermode.wireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.ImageView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import vendor.oplus.hardware.engineer.EngineerService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WirelessPagesTest {
    private EngineerService mHal;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mHal = PhoneHost.engineerHal();
        mApp = PhoneHost.start();
    }

    @Test
    public void normalModePageShowsTheFactoryStateAndRestoresIt() {
        // Write protect is off and the modem mode is "factory", so both checks must show the fail
        // icon.
        mHal.setPartionWriteProtectState(false);
        SystemProperties.set("persist.vendor.atm.mdmode", "factory");
        NormalModeWarningPage page = Robolectric.buildActivity(NormalModeWarningPage.class)
                .setup().get();
        assertEquals(R.drawable.test_fail, icon(page, R.id.imageview_wp_switch));
        assertEquals(R.drawable.test_fail, icon(page, R.id.imageview_md_mode));

        // One reset click must turn write protect back on and set the modem mode to "normal". The
        // icon must change without rebuilding the page.
        page.findViewById(R.id.reset_all_btn).performClick();
        assertEquals(R.drawable.test_pass, icon(page, R.id.imageview_md_mode));
        assertEquals("normal", SystemProperties.get("persist.vendor.atm.mdmode"));
        assertTrue("write protect on again", mHal.getPartionWriteProtectState());
    }

    @Test
    public void normalModePageOnANormalDeviceShowsBothPassed() {
        // Nothing is changed first, so the page reads the host's defaults and must pass both
        // checks.
        NormalModeWarningPage page = Robolectric.buildActivity(NormalModeWarningPage.class)
                .setup().get();
        assertEquals(R.drawable.test_pass, icon(page, R.id.imageview_wp_switch));
        assertEquals(R.drawable.test_pass, icon(page, R.id.imageview_md_mode));
    }

    @Test
    public void switchToMetaModeTurnsRadiosOffAndPicksUsb() {
        // Both values start nonzero (location mode 3 is high accuracy), so reading 0 afterwards
        // proves the helper cleared them.
        Settings.Global.putInt(mApp.getContentResolver(), "wifi_scan_always_enabled", 1);
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        Robolectric.buildActivity(SwitchMetaModeHelper.class).setup();
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(),
                "wifi_scan_always_enabled", -1));
        assertEquals(0, Settings.Secure.getInt(mApp.getContentResolver(),
                Settings.Secure.LOCATION_MODE, -1));
        assertEquals("usb meta config success!", ShadowToast.getTextOfLatestToast());
        // the engineer service wrote the meta connection and switched the USB port to diag
        assertEquals("usb", SystemProperties.get("persist.vendor.meta.connecttype"));
        assertEquals("diag,adb", SystemProperties.get("sys.usb.config"));
    }

    private static int icon(NormalModeWarningPage page, int id) {
        // The shadow gives back the resource id the drawable was inflated from, which can be
        // compared with R.drawable.test_pass or test_fail.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
