/*
 * Drives the root package's and the core's screens under Robolectric and checks what each one
 * shows or which intent it sends. Each screen is started by an Intent addressed to its class and
 * run to its resumed state. Before a screen starts, its test fakes the phone inputs it reads: the
 * IMEI in the TelephonyManager shadow, system properties, or granted permissions. Timeouts and
 * countdowns are run by moving ShadowSystemClock forward and then idling the main looper, which
 * fires the delayed callbacks. Most tests go through the start helper; ShowRemoteMessage keeps its
 * ActivityController so new intents reach the same instance.
 */
package com.oplus.engineermode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.core.KeepScreenOnActivity;
import com.oplus.engineermode.core.KeepScreenOnListActivity;
import com.oplus.engineermode.core.sdk.KeepScreenOnPreActivity;
import com.oplus.engineermode.permissions.RequestPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screens of the root package and the core, started by the intents their callers send. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RootScreensTest {
    /**
     * Application context from PhoneHost.start, set again before each test and used for strings,
     * system services and intent targets.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void imeiAndPcbCheckShowsTheImeiWithItsBarcode() {
        TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
        // The IMEI is set both for slot 0 and without a slot, so the screen finds the number
        // whichever TelephonyManager getter it calls.
        shadowOf(telephony).setImei(0, "866123045678901");
        shadowOf(telephony).setImei("866123045678901");
        IMeiAndPcbCheck screen = start(IMeiAndPcbCheck.class, new Intent());
        ListView list = screen.getListView();
        // a single-SIM phone: its IMEI, then its MEID, which this phone does not have
        assertEquals(2, list.getAdapter().getCount());
        // Passing null as convertView makes the adapter inflate and bind a fresh row, so its
        // title, number and barcode can be read at once.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(mApp.getString(R.string.imei_num) + ":",
                ((TextView) row.findViewById(R.id.imei_meid_title)).getText().toString());
        assertEquals("866123045678901",
                ((TextView) row.findViewById(R.id.imei_meid_number)).getText().toString());
        // A BitmapDrawable in the barcode view shows the adapter set a generated bitmap instead of
        // leaving the view empty.
        assertTrue(((ImageView) row.findViewById(R.id.barcode_show)).getDrawable()
                instanceof BitmapDrawable);
        View meid = list.getAdapter().getView(1, null, list);
        // The MEID row is still present, but its number is the empty string because no MEID was
        // set.
        assertEquals("", ((TextView) meid.findViewById(R.id.imei_meid_number)).getText().toString());
    }

    @Test
    public void phoneSnShowShowsTheSerialAndQuitsAfterThreeMinutes() {
        // The serial comes from this system property, so the override must be in place before
        // start; the list is checked right after.
        ShadowSystemProperties.override("gsm.phoneserial", "SN0042");
        PhoneSNShow screen = start(PhoneSNShow.class, new Intent());
        ListView list = screen.findViewById(R.id.lv_pcb_show);
        // The label and the value are two separate adapter items, with the label ending in " : ".
        assertEquals(mApp.getString(R.string.phone_sn_num) + " : ", list.getAdapter().getItem(0));
        assertEquals("SN0042", list.getAdapter().getItem(1));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_pcb_show)).getDrawable());
        // Moving the clock three minutes and idling the main looper runs the screen's posted
        // finish; without idle() that callback would not run.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void machinePressureTestCountsDownToShutdownUnlessVolumeDownIsPressedThrice() {
        // The screen puts a fixed prefix before the vendor.gsm.serial value, so "PCB7" shows on a
        // second line after the label.
        ShadowSystemProperties.override("vendor.gsm.serial", "PCB7");
        MachinePressureTest screen = start(MachinePressureTest.class, new Intent());
        assertEquals(mApp.getString(R.string.pcb_num) + " : " + System.lineSeparator() + "ZJBYPCB7",
                ((TextView) screen.findViewById(R.id.tv_pcb_show)).getText().toString());
        // After 60 seconds the countdown label reads 3 min 59 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机将在3分59秒后关机",
                ((TextView) screen.findViewById(R.id.tv_pcb_countdown)).getText().toString());
        // Four more minutes run past the end of the countdown, so the screen must by now have
        // started the shutdown request, with its class name as the reason.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shutdown = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", shutdown.getAction());
        assertEquals("MachinePressureTest", shutdown.getStringExtra(Intent.EXTRA_REASON));

        // A second instance that is never timed out checks the abort path: each volume-down key-up
        // goes through OplusKeyEventManager, and only the third one finishes the screen.
        MachinePressureTest second = start(MachinePressureTest.class, new Intent());
        for (int i = 0; i < 3; i++) {
            assertFalse(second.isFinishing());
            OplusKeyEventManager.getInstance().onKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertTrue(second.isFinishing());
    }

    @Test
    public void languageSwitchFinishesOnlyWithALanguage() {
        // Without a language_str extra the screen stays open; with one, here fr_FR, it finishes
        // during start.
        assertFalse(start(LanguageSwitchActivity.class, new Intent()).isFinishing());
        assertTrue(start(LanguageSwitchActivity.class,
                new Intent().putExtra("language_str", "fr_FR")).isFinishing());
    }

    @Test
    public void showRemoteMessageKeepsTheMessagesNewestFirst() {
        // The controller is kept so that later newIntent calls reach this same instance, the way
        // onNewIntent does on a phone.
        ActivityController<ShowRemoteMessage> controller = Robolectric.buildActivity(
                ShowRemoteMessage.class, remote("battery=replace soon")).setup();
        ShowRemoteMessage screen = controller.get();
        // Each remote_message is key=message, and a new key goes on top, so the rows read newest
        // first as key then message pairs.
        controller.newIntent(remote("station=line 3"));
        assertEquals("[station, line 3, battery, replace soon]", rows(screen));
        // A message of CLEAR removes that key's pair instead of adding a new one.
        controller.newIntent(remote("battery=CLEAR"));
        assertEquals("[station, line 3]", rows(screen));
        // not key=message: nothing changes
        controller.newIntent(remote("a=b=c"));
        assertEquals("[station, line 3]", rows(screen));
    }

    @Test
    public void keepScreenOnScreensKeepTheScreenOn() {
        // The three keep-screen-on screens from core and core.sdk share one check; the class name
        // is the assertion message, so a failure names the screen.
        for (Class<? extends Activity> screen : List.of(KeepScreenOnActivity.class,
                KeepScreenOnListActivity.class, KeepScreenOnPreActivity.class)) {
            Activity activity = start(screen, new Intent());
            // FLAG_KEEP_SCREEN_ON is tested as one bit of the window's layout flags, since other
            // flags may be set as well.
            assertTrue(screen.getSimpleName(), (activity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        }
    }

    @Test
    public void requestPermissionAsksForWhatIsMissingAndCloses() {
        // Fine location is already held, so only the two Bluetooth permissions are left to ask
        // for, in this order.
        shadowOf((android.app.Application) mApp).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION);
        RequestPermissionActivity screen = start(RequestPermissionActivity.class, new Intent());
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN), List.of(asked));
        // The answer is fed back under the same request code; one grant and one denial still close
        // the screen, so it does not wait until everything is granted.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestPermissionClosesAtOnceWhenAllAreHeld() {
        shadowOf((android.app.Application) mApp).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // With all three permissions held, the screen makes no request and finishes during start.
        assertTrue(start(RequestPermissionActivity.class, new Intent()).isFinishing());
    }

    /**
     * Builds the intent ShowRemoteMessage reads, whose one extra holds the key=message text.
     */
    private static Intent remote(String message) {
        return new Intent().putExtra("remote_message", message);
    }

    private static String rows(ShowRemoteMessage screen) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < screen.getListView().getAdapter().getCount(); i++) {
            rows.add(screen.getListView().getAdapter().getItem(i));
        }
        return rows.toString();
    }

    /**
     * Sets the target class on the given intent and keeps its extras, runs create, start and
     * resume through setup(), then idles the main looper so work posted during startup has run
     * before the test looks.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(mApp, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
