/*
 * Checks the online key-write screen on a phone that reports no secure boot stage. The intent of
 * the write-key entry on tab 6 must carry the dev-mode flag, and the first row of the root view
 * must show a device id of 64 hex digits. The key row's status must go from not supported to write
 * failed once its write button is pressed.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WriteKeyOnlineActivityTest {

    @Test
    public void widevineKeyWriteStopsAtTheDeviceStateCheck() throws Exception {
        Context app = PhoneHost.start();
        // The IMEI is set before the screen is built, since the device id line is derived from it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("860000000000001");
        // The click yields only the intent, so the screen is built from it below and carries the
        // extra the entry sets.
        Intent intent = Screens.clickTabEntry(6, app.getString(R.string.entrance_write_key_online));
        assertTrue(intent.getBooleanExtra("IS_DEV_MODE", false));
        // setup() runs the screen through create, start and resume, so its rows exist before the
        // root view is read.
        WriteKeyOnlineActivity activity = Robolectric.buildActivity(WriteKeyOnlineActivity.class,
                intent).setup().get();
        ViewGroup root = activity.findViewById(R.id.rootView);
        // the device id is the SHA-256 of the IMEI
        assertTrue(((TextView) root.getChildAt(0)).getText().toString()
                .matches("device id is [0-9A-Fa-f]{64}"));

        TextView status = root.getChildAt(1).findViewById(R.id.keyStatus);
        String notSupported = activity.getString(R.string.write_key_online_key_not_support);
        // The status is polled until it reads not supported, the state the write starts from.
        Screens.waitFor("the key's state", () -> notSupported.contentEquals(status.getText()));
        // no secure boot stage is reported on the host, so the write is refused before any request
        root.getChildAt(1).findViewById(R.id.writeKey).performClick();
        String failed = activity.getString(R.string.write_key_online_write_failed);
        Screens.waitFor("the write's end", () -> failed.contentEquals(status.getText()));
        // After the refused write, the button's label becomes the get-error-detail text.
        assertEquals(activity.getString(R.string.write_key_get_error_detail),
                ((TextView) root.getChildAt(1).findViewById(R.id.writeKey)).getText().toString());
    }
}
