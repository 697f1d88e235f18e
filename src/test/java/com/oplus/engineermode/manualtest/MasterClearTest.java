/*
 * Exercises the gates of the master clear screen. Each test seeds engineer data, the keyguard,
 * files or launch extras, then clicks the clear button or starts the screen automatically, drains
 * the main looper and checks what was written, broadcast or scheduled. A factory reset broadcast
 * is expected only when the engineer data directory exists and no theme package is waiting; a
 * theme package goes to recovery instead.
 */
package com.oplus.engineermode.manualtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.FileUtils;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.usb.manualtest.DiagEnabled;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.ota.OplusRecoverySystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Master clear wipes the phone only past its gates; on this host every gate holds. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MasterClearTest {
    /** The engineer data record the ADB flag is read from. */
    private static final int ADB_FLAG = 1000054;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void clearStopsWhenThePhoneIsNotReadyAndRecordsTheFailure() {
        // ADB was switched on otherwise than by a clear: the clear resets its flag first
        byte[] flag = "ENABLE_BY_USER".getBytes(StandardCharsets.US_ASCII);
        PhoneHost.engineerService().saveEngineerData(ADB_FLAG, flag, flag.length);
        MasterClear screen = start(new Intent());
        Button clear = screen.findViewById(R.id.execute_master_clear);
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag reads back as 64 zero bytes even though the clear itself then stops and
        // disables its button.
        assertArrayEquals(new byte[64], PhoneHost.engineerService().readEngineerData(ADB_FLAG));
        assertFalse(clear.isEnabled());
        // the phone has no engineer data directory for the files to keep
        assertEquals("data/engineermode not exists", text(screen));
        // The stopped clear is recorded as a MASTER_CLEAR failure and no factory reset broadcast
        // is sent.
        assertEquals(TestResult.FAIL,
                TestRecordAssistant.queryTestRecord(ReserveTestResult.MASTER_CLEAR.name())
                        .getTestResult());
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_FACTORY_RESET.equals(i.getAction())));
    }

    @Test
    public void aClearTurnsTheSerialPortSwitchOff() throws Exception {
        // the serial port was left on; this phone has its engineer data directory
        byte[] on = "ENABLE_UART:TRUE".getBytes(StandardCharsets.UTF_8);
        // Record 100002 backs the serial port toggle on the DiagEnabled screen, which shows it
        // checked before the clear.
        PhoneHost.engineerHal().saveEngineerData(100002, on, on.length);
        assertTrue(serialSwitch().isChecked());
        File data = new File("/data/engineermode");
        // The directory is created just for this test and removed in finally, so a failing step
        // cannot leave it behind for other tests.
        try {
            data.mkdirs();
            MasterClear screen = start(new Intent());
            screen.findViewById(R.id.execute_master_clear).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            FileUtils.deleteContentsAndDir(data);
        }
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_FACTORY_RESET.equals(i.getAction())));
        // A fresh DiagEnabled screen reads the switch again and now finds it off.
        assertFalse(serialSwitch().isChecked());
    }

    @Test
    public void aClearWithAThemePackageHandsItToRecovery() throws Exception {
        // a non-A/B phone with a customized theme package in the engineer cache
        File theme = new File(EngineerEnvironment.getEngineerExternalCacheDir(), "Customized_T1.ozip");
        // The contents are not checked; only the file's presence in the cache matters here.
        Files.write(theme.toPath(), new byte[16]);
        File data = new File("/data/engineermode");
        try {
            data.mkdirs();
            start(new Intent()).findViewById(R.id.execute_master_clear).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The package reaches recovery off the main thread, so the test polls up to 100 times
            // at 20 ms, about two seconds.
            for (int i = 0; i < 100 && OplusRecoverySystem.getInstalledPackage() == null; i++) {
                Thread.sleep(20);
            }
        } finally {
            FileUtils.deleteContentsAndDir(data);
        }
        assertEquals(theme, OplusRecoverySystem.getInstalledPackage());
        // The phone is asked to reboot into a recovery update, and no factory reset is broadcast.
        assertEquals(PowerManager.REBOOT_RECOVERY_UPDATE,
                shadowOf(mApp.getSystemService(PowerManager.class)).getRebootReasons().get(0));
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_FACTORY_RESET.equals(i.getAction())));
    }

    private CompoundButton serialSwitch() {
        // Builds a new DiagEnabled screen on each call so the toggle reflects the current engineer
        // data.
        return Robolectric.buildActivity(DiagEnabled.class).setup().get()
                .findViewById(R.id.toggle_serial);
    }

    @Test
    public void aSecureLockScreenRefusesTheClear() {
        // A secure keyguard alone stops the clear with its own message.
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        MasterClear screen = start(new Intent());
        screen.findViewById(R.id.execute_master_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.poweroff_warning_secure_keyguard_fail), text(screen));
    }

    @Test
    public void anAutomaticClearIsRefusedOnALockedDevice() {
        // An automatic start with extends PCB1 hides the clear button and leaves only the warning
        // text.
        MasterClear screen = start(new Intent().putExtra("auto_start", "true")
                .putExtra("extends", "PCB1"));
        assertEquals(View.GONE, screen.findViewById(R.id.execute_master_clear).getVisibility());
        assertEquals(mApp.getString(R.string.masterclear_warning), text(screen));
    }

    private MasterClear start(Intent intent) {
        // Sets MasterClear as the target on whatever intent the test passes, keeping its extras.
        return Robolectric.buildActivity(MasterClear.class, intent.setClass(mApp, MasterClear.class))
                .setup().get();
    }

    private static String text(MasterClear screen) {
        return ((TextView) screen.findViewById(R.id.master_info)).getText().toString();
    }
}
