/*
 * Robolectric tests for the Wi-Fi, auth-token and employee-login decryption screens. Each test
 * starts the host and gives SIM slot 0 an IMEI, then builds a screen and reads its result views,
 * toasts or registered receivers. Some tests first swap the "secrecy" binder service, either to
 * record receivers or to make state reads throw. The employee login ends after the click returns,
 * so those tests wait on the result text through Screens.waitFor.
 */
package com.oplus.engineermode.secrecy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.RemoteException;
import android.secrecy.ISecrecyService;
import android.secrecy.ISecrecyServiceReceiver;
import android.secrecy.LockedSecrecyService;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.security.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** The decryption screens run against the host's secrecy service, which keeps the device locked. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecrecyDecryptionTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        // The auth-token screen shows this IMEI, as checked in
        // authTokenIsRefusedByTheLockedDevice.
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setImei(0, "860000000000001");
    }

    @Test
    public void wifiDecryptionShowsEverythingStillEncryptedAndOpensTheLogin() {
        WifiDecryptionActivity activity = Robolectric.buildActivity(WifiDecryptionActivity.class)
                .setup().get();
        String fail = activity.getString(R.string.decryption_fail);
        // Each of the three kinds (APP, LOG, ADB) shows its prefix followed by the decryption_fail
        // text, since the host's service reports none of them decrypted.
        assertEquals("APP:" + fail, text(activity.findViewById(R.id.app_decryption_result)));
        assertEquals("LOG:" + fail, text(activity.findViewById(R.id.log_decryption_result)));
        assertEquals("ADB:" + fail, text(activity.findViewById(R.id.adb_decryption_result)));
        TextView key = activity.findViewById(R.id.rc4_key_state);
        assertEquals(activity.getString(R.string.key_not_imported), text(key));
        // With no key imported, the key state reads key_not_imported in red.
        assertEquals(Color.RED, key.getCurrentTextColor());

        // The job-number login button opens the employee method screen.
        activity.findViewById(R.id.job_num_login).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmployeeDecryptionMethodActivity.class.getName(),
                started.getComponent().getClassName());
    }

    @Test
    public void aClosedWifiDecryptionScreenNoLongerListensToTheSecrecyState() {
        List<ISecrecyServiceReceiver> receivers = new ArrayList<>();
        // Replaces the "secrecy" binder service with one that keeps every receiver the screen
        // registers and drops it on unregister, so the list size shows whether the screen is still
        // listening.
        ShadowServiceManager.addBinderService("secrecy", ISecrecyService.class,
                new LockedSecrecyService() {
                    @Override
                    public void registerSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) {
                        receivers.add(receiver);
                    }

                    @Override
                    public void unregisterSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) {
                        receivers.remove(receiver);
                    }
                });
        ActivityController<WifiDecryptionActivity> screen =
                Robolectric.buildActivity(WifiDecryptionActivity.class).setup();
        // setup() registers exactly one receiver; destroy must unregister that same object, or it
        // stays in the list.
        assertEquals(1, receivers.size());
        screen.pause().stop().destroy();
        assertTrue(receivers.isEmpty());
    }

    @Test
    public void authTokenIsRefusedByTheLockedDevice() {
        AuthTokenDecryptionMethodActivity activity =
                Robolectric.buildActivity(AuthTokenDecryptionMethodActivity.class).setup().get();
        // The screen shows the IMEI set on slot 0 in setUp.
        assertEquals("860000000000001", text(activity.findViewById(R.id.imei)));
        ((EditText) activity.findViewById(R.id.auth_token)).setText("0a1b2c3d");
        activity.findViewById(R.id.decrypt).performClick();
        // the app stays encrypted, so the screen reports the failure (with the service's answer)
        TextView result = activity.findViewById(R.id.decryption_result);
        // Only the prefix is checked: the fail text, then a newline, then the service's answer.
        assertTrue(text(result).startsWith(activity.getString(R.string.decryption_fail) + "\n"));
        // Red marks a failed decryption, as in the Wi-Fi screen's key state.
        assertEquals(Color.RED, result.getCurrentTextColor());
    }

    @Test
    public void employeeLoginReachesNoServerAndTheDeviceStaysLocked() throws Exception {
        EmployeeDecryptionMethodActivity activity =
                Robolectric.buildActivity(EmployeeDecryptionMethodActivity.class).setup().get();
        TextView result = activity.findViewById(R.id.decryption_result);
        // the host has no secrecy server configured
        assertEquals("SERVER DOMAIN UNKNOWN", text(result));

        ((EditText) activity.findViewById(R.id.edit_job_num)).setText("80001234");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("secret");
        ((EditText) activity.findViewById(R.id.edit_auth_code)).setText("482913");
        activity.findViewById(R.id.login).performClick();
        // The expected text is the fail string, a newline and the word null as the login's
        // message.
        String fail = activity.getString(R.string.decryption_fail) + "\nnull";
        // The login finishes after the click returns, so the result text is awaited, not read
        // straight away.
        Screens.waitFor("the login's end", () -> fail.equals(text(result)));
    }

    @Test
    public void employeeLoginNeedsJobNumberAndPassword() {
        EmployeeDecryptionMethodActivity activity =
                Robolectric.buildActivity(EmployeeDecryptionMethodActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_job_num)).setText("80001234");
        // A missing password stops the login at a login_tip toast.
        activity.findViewById(R.id.login).performClick();
        assertEquals(activity.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void employeeLoginNeedsTheAuthorizationCodeTheUserTypes() {
        EmployeeDecryptionMethodActivity activity =
                Robolectric.buildActivity(EmployeeDecryptionMethodActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_job_num)).setText("80001234");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("secret");
        // Without an authorization code the same login_tip toast appears.
        activity.findViewById(R.id.login).performClick();
        assertEquals(activity.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
        // no login is sent: the screen still shows what it showed at start
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SERVER DOMAIN UNKNOWN", text(activity.findViewById(R.id.decryption_result)));
    }

    @Test
    public void aSecrecyStateThatCannotBeReadIsShownAsStillEncrypted() throws Exception {
        // A service whose getSecrecyState throws RemoteException for every type and whose key is
        // never imported; its receiver calls do nothing.
        ShadowServiceManager.addBinderService("secrecy", ISecrecyService.class,
                new ISecrecyService.Stub() {
                    @Override
                    public boolean getSecrecyState(int type) throws RemoteException {
                        throw new RemoteException("secrecy service died");
                    }

                    @Override
                    public boolean isKeyImported() {
                        return false;
                    }

                    @Override
                    public void registerSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) {
                    }

                    @Override
                    public void unregisterSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) {
                    }
                });
        WifiDecryptionActivity wifi = Robolectric.buildActivity(WifiDecryptionActivity.class)
                .setup().get();
        String fail = wifi.getString(R.string.decryption_fail);
        // The thrown exception shows as the same decryption_fail text for all three kinds, just as
        // an encrypted state does.
        assertEquals("APP:" + fail, text(wifi.findViewById(R.id.app_decryption_result)));
        assertEquals("LOG:" + fail, text(wifi.findViewById(R.id.log_decryption_result)));
        assertEquals("ADB:" + fail, text(wifi.findViewById(R.id.adb_decryption_result)));

        EmployeeDecryptionMethodActivity employee =
                Robolectric.buildActivity(EmployeeDecryptionMethodActivity.class).setup().get();
        TextView result = employee.findViewById(R.id.decryption_result);
        ((EditText) employee.findViewById(R.id.edit_job_num)).setText("80001234");
        ((EditText) employee.findViewById(R.id.edit_password)).setText("secret");
        ((EditText) employee.findViewById(R.id.edit_auth_code)).setText("482913");
        employee.findViewById(R.id.login).performClick();
        // Waits for any change from the start text, then checks the exact failure text, so a
        // different end state fails the assertion rather than timing out.
        Screens.waitFor("the login's end", () -> !"SERVER DOMAIN UNKNOWN".equals(text(result)));
        assertEquals(fail + "\nnull", text(result));
        assertEquals(Color.RED, result.getCurrentTextColor());
    }

    /**
     * Every view read in these tests goes through toString(), since getText() returns a
     * CharSequence that equals() would not match against a String.
     */
    private static String text(TextView view) {
        return view.getText().toString();
    }
}
