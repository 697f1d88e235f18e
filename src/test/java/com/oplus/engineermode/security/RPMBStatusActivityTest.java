/*
 * Holds two tests of the security status screens. The first sets the PKI, RPMB and soter
 * properties and scripts three one-byte TA commands. It opens the RPMB status activity, waits for
 * the StrongBox line and checks each key's text and colour. The second registers the fingerprint
 * pay HAL and clicks the RPMB switch entry on the Others tab, then checks the summary that the
 * entry shows afterwards.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import vendor.oplus.hardware.biometrics.fingerprintpay.FingerprintPayService;
import vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RPMBStatusActivityTest {

    @Test
    public void showsEachKeyAsTheSecureWorldReportsIt() throws Exception {
        // PKI cert provisioning is on and RPMB is enabled; soter is off on this device
        ShadowSystemProperties.override("ro.vendor.oplus.provision.pki", "1");
        ShadowSystemProperties.override("persist.vendor.rpmb.enable.state", "1");
        ShadowSystemProperties.override("ro.oplus.soter.support", "false");
        PhoneHost.start();
        // Each reply made by status() is a status int followed by the payload; status 3 for 0x19
        // is what turns the PKI line into a red failure.
        FakeCryptoeng.register()
                .on(0x3C, req -> FakeCryptoeng.status(0, "")) // crypto supported
                .on(0x01, req -> FakeCryptoeng.status(0, "")) // crypto key verified
                .on(0x19, req -> FakeCryptoeng.status(3, "")); // PKI cert not verified
        RPMBStatusActivity activity = Robolectric.buildActivity(RPMBStatusActivity.class)
                .setup().get();
        TextView crypto = activity.findViewById(R.id.security_status_crypto_key);
        TextView pki = activity.findViewById(R.id.security_status_pki_cert);
        TextView soter = activity.findViewById(R.id.security_status_soter_key);
        TextView rpmb = activity.findViewById(R.id.security_status_rpmb_key);
        TextView strongBox = activity.findViewById(R.id.strongbox_support_state);
        // Waits until the StrongBox line has any text; the test treats that line as the last one
        // filled, so the key lines are read only after it.
        Screens.waitFor("the last key's state", () -> strongBox.length() > 0);

        assertEquals(activity.getString(R.string.key_status_pass), crypto.getText().toString());
        // A passed key is drawn in green and a failed one in red.
        assertEquals(Color.GREEN, crypto.getCurrentTextColor());
        assertEquals(activity.getString(R.string.key_status_fail), pki.getText().toString());
        assertEquals(Color.RED, pki.getCurrentTextColor());
        // Soter reads not supported because the soter property is "false".
        assertEquals(activity.getString(R.string.key_status_not_support), soter.getText().toString());
        // no fingerprint pay service reports the RPMB state on the host
        assertEquals(activity.getString(R.string.key_status_fail), rpmb.getText().toString());
    }

    @Test
    public void othersTabRpmbSwitchShowsTheFingerprintPayHalsEnabledRpmb() throws Exception {
        ShadowSystemProperties.override("persist.vendor.rpmb.enable.state", "1");
        PhoneHost.start();
        // Registers the fingerprint pay HAL under its service name so that the RPMB switch entry
        // has a service to query on the host.
        PhoneHost.startHal(FingerprintPayService.SERVICE_NAME, IFingerprintPay.class,
                new FingerprintPayService());
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // Tab index 6 is the Others tab.
        PreferenceFragmentCompat others = Tabs.page(main, 6);
        // The test requires clickEntry to report success for the entry with this title.
        assertTrue(Tabs.clickEntry(others, main.getString(R.string.entrance_rpmb_switch_pre)));
        // With the RPMB enable state set to 1 and the HAL present, the summary reads as enabled.
        assertEquals(main.getString(R.string.rpmb_enable_pass),
                others.findPreference("rpmb_switch_pre").getSummary().toString());
    }
}
