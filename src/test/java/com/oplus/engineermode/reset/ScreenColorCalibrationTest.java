/*
 * Robolectric tests for the screen colour calibration screens, each starting from the context
 * PhoneHost.start() returns. They check the settings list's size and the two system settings its
 * items change. They also check that a recreated list activity holds a single fragment, and that
 * the calibration page, opened as a new task, finishes on its quit broadcast and on no other.
 */
package com.oplus.engineermode.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.reset.manualtest.ScreenColorCalibrationActivity;
import com.oplus.engineermode.reset.mmi.ColorCalibrateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenColorCalibrationTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // The same context serves the Settings reads and writes and the LocalBroadcastManager
        // instance, so what the screens store and receive is what the tests see.
        mApp = PhoneHost.start();
    }

    @Test
    public void settingsListPutsTheScreenBackForCalibration() {
        ScreenColorCalibrationActivity screen = Robolectric.buildActivity(
                ScreenColorCalibrationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(R.id.root);
        assertEquals(10, list.getPreferenceScreen().getPreferenceCount());

        // A 15000 ms timeout is stored first so the value read back can only come from the click:
        // 30 * 60 * 1000 = 1800000 ms.
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        list.onPreferenceTreeClick(list.findPreference("set_auto_light_close_30min"));
        assertEquals(30 * 60 * 1000, Settings.System.getInt(mApp.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 0));

        // Automatic mode 1 goes in first, so reading 0 afterwards proves the click turned it off.
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        list.onPreferenceTreeClick(list.findPreference("close_auto_back_light"));
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void aRecreatedScreenShowsTheListOnce() {
        // recreate() destroys and rebuilds the activity; one fragment afterwards means the list is
        // not added again over the restored one.
        ScreenColorCalibrationActivity screen = Robolectric.buildActivity(
                ScreenColorCalibrationActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void calibrationPageClosesOnTheQuitBroadcast() {
        // as the MMI command 609 opens it
        Intent intent = new Intent(mApp, ColorCalibrateActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ColorCalibrateActivity page = Robolectric.buildActivity(ColorCalibrateActivity.class, intent)
                .setup().get();
        // An unrelated action is sent first, so the later finish is tied to ACTION_QUIT_PAGE
        // alone.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("some.other.action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(
                new Intent(ColorCalibrateActivity.ACTION_QUIT_PAGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
