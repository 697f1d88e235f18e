/*
 * Tests single diagnostic item screens on a device set up by ChargeDevice.start. A test either has
 * DiagnosticExecutorActivity turn an after-sale case id into the screen it starts and then opens
 * that screen with the same intent, or it opens an auto-test screen directly. It then drives the
 * screen with key events, clicks, touches, reported battery values or the main looper's clock.
 * Each test checks the text shown, whether the screen is finishing, its result code (1 on a pass
 * and 2 on a fail in every case here) and the PHENOMENON extra of its result.
 */
package com.oplus.engineermode.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.os.OplusManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.HostAudioManager;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.diagnostic.activitytest.KeypadTestActivity;
import com.oplus.engineermode.diagnostic.activitytest.MicTestActivity;
import com.oplus.engineermode.diagnostic.activitytest.TriKeypadTestActivity;
import com.oplus.engineermode.diagnostic.autotest.BatteryAutoTest;
import com.oplus.engineermode.diagnostic.autotest.NfcAutoTest;
import com.oplus.engineermode.diagnostic.autotest.TouchPanelAutoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The diagnostic items on the idle device, opened as the diagnostic run opens them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiagnosticItemsTest {
    /**
     * Application context from ChargeDevice.start, replaced before every test; every intent and
     * system service in the tests comes from it.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test builds its intents against the device that this call
        // set up.
        mApp = ChargeDevice.start("{}");
    }

    /**
     * setup() takes the activity through create, start and resume. The looper idle then runs
     * whatever those steps posted, so views and results are final before the caller asserts on
     * them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the executor starts for a case id of the after-sale tool. */
    private Intent executorStarts(int testId) {
        // The executor reads the case id from the "TestID" extra and starts the matching screen
        // while it is being set up.
        DiagnosticExecutorActivity executor = open(DiagnosticExecutorActivity.class,
                new Intent(mApp, DiagnosticExecutorActivity.class).putExtra("TestID", testId));
        Intent started = shadowOf(executor).getNextStartedActivity();
        // The start may be recorded on the executor or on the application, so both are checked in
        // that order; null comes back when neither recorded one.
        return started != null ? started : shadowOf(executor.getApplication()).getNextStartedActivity();
    }

    private static void press(int keyCode) {
        // Keys go through the OplusKeyEventManager singleton rather than the activity, as a down
        // event followed by an up event.
        OplusKeyEventManager.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        OplusKeyEventManager.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Advancing the clock 300 ms lets any delayed reaction to this key run before the next
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void keypadTestHidesEachKeyPressedAndEndsAfterTheLast() {
        // Case 110101 maps to the keypad test.
        Intent intent = executorStarts(110101);
        assertEquals(KeypadTestActivity.class.getName(), intent.getComponent().getClassName());
        KeypadTestActivity test = open(KeypadTestActivity.class, intent);
        // Candidate keys; the screen's key views use the key code as their view id, which is why
        // findViewById takes a key code here.
        int[] keys = {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP};
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // One press hides only the key pressed; the other keys stay visible and the screen stays
        // open.
        assertEquals(View.INVISIBLE, test.findViewById(KeyEvent.KEYCODE_VOLUME_UP).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(KeyEvent.KEYCODE_VOLUME_DOWN).getVisibility());
        assertFalse(test.isFinishing());
        for (int key : keys) {
            // Keys with no view on this layout are skipped. Volume up is pressed a second time
            // here because its view still exists while hidden.
            if (test.findViewById(key) != null) {
                press(key);
            }
        }
        // The extra second lets a delayed finish after the last key run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(test.isFinishing());
    }

    @Test
    public void triKeypadTestShowsTheThreeSliderPositions() {
        // Case 260101 maps to the three-stage slider test, whose positions use the view ids 1000,
        // 1001 and 1002.
        Intent intent = executorStarts(260101);
        assertEquals(TriKeypadTestActivity.class.getName(), intent.getComponent().getClassName());
        TriKeypadTestActivity test = open(TriKeypadTestActivity.class, intent);
        assertEquals(test.getString(R.string.three_stage_bottom),
                ((TextView) test.findViewById(1000)).getText().toString());
        assertEquals(test.getString(R.string.three_stage_top),
                ((TextView) test.findViewById(1002)).getText().toString());
        // The middle position is only checked to exist, not for its text.
        assertNotNull(test.findViewById(1001));
        assertFalse(test.isFinishing());
    }

    @Test
    @Config(shadows = HostAudioManager.class)
    public void micTestRecordsFromTheMicTheCaseNames() {
        // Case 80301 selects the main microphone.
        Intent intent = executorStarts(80301);
        assertEquals(MicTestActivity.class.getName(), intent.getComponent().getClassName());
        // The executor passes the microphone choice in the "index" extra as a key=value pair.
        assertEquals("SingleMicTest=main", intent.getStringExtra("index"));
        MicTestActivity test = open(MicTestActivity.class, intent);
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Opening the screen applies that pair as an audio parameter, so the key SingleMicTest
        // reads back as "main".
        assertEquals("main", shadowOf(audio).getParameter("SingleMicTest"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is installed after the screen opened, so players.get(0) is the first player
        // created by the clicks below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // what the microphone recorded plays for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        TextView info = test.findViewById(R.id.tv_mictest_infoshow);
        test.findViewById(R.id.btn_begin_record).performClick();
        // Each button moves the status text one step: recording, recorded, playing, play stopped.
        assertEquals(test.getString(R.string.mictest_recording), info.getText().toString());
        test.findViewById(R.id.btn_stop_record).performClick();
        assertEquals(test.getString(R.string.mictest_recorded), info.getText().toString());
        test.findViewById(R.id.btn_start_play).performClick();
        assertEquals(test.getString(R.string.mictest_playing), info.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        test.findViewById(R.id.btn_stop_play).performClick();
        assertEquals(test.getString(R.string.mictest_play_stopped), info.getText().toString());
        // Stopping playback leaves the player in END rather than STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void batteryTestPassesWhileTheBatteryCharges() {
        // A negative current here makes the test pass. The capacity 57 is shown as "57%".
        ChargeDevice.report("battery_capacity=57", "battery_voltage_now=4000000",
                "battery_current_now=-300");
        BatteryAutoTest test = open(BatteryAutoTest.class, new Intent(mApp, BatteryAutoTest.class));
        assertEquals("57%", ((TextView) test.findViewById(R.id.battery_cap_show)).getText().toString());
        // The verdict comes during setup, with no clock advance needed.
        assertTrue(test.isFinishing());
        assertEquals(1, shadowOf(test).getResultCode());
    }

    @Test
    public void batteryMagicNumbersShowTheBatteryHistoryAfterSixTaps() {
        // Record 1032 holds three comma-separated numbers that the two magic lines show.
        OplusManager.setRecord(1032, "812,790,4450");
        BatteryAutoTest test = open(BatteryAutoTest.class, new Intent(mApp, BatteryAutoTest.class));
        View capacity = test.findViewById(R.id.battery_cap_show);
        for (int i = 0; i < 7; i++) {
            // Only ACTION_UP events with zero coordinates are sent, seven in all, straight to the
            // capacity view.
            capacity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        String magic = ((TextView) test.findViewById(R.id.battery_magic1_content)).getText().toString();
        // The literal holds single backslashes, so the first line must end with \812\790, the
        // first two record values.
        assertTrue(magic, magic.endsWith("\\812\\790"));
        magic = ((TextView) test.findViewById(R.id.battery_magic2_content)).getText().toString();
        // The third record value 4450 appears between backslashes on the second line.
        assertTrue(magic, magic.contains("\\4450\\"));
    }

    @Test
    public void batteryTestFailsWhileTheBatteryDischarges() {
        // A positive current of 120 fails the test with phenomenon "03010202".
        ChargeDevice.report("battery_current_now=120");
        BatteryAutoTest test = open(BatteryAutoTest.class, new Intent(mApp, BatteryAutoTest.class));
        assertTrue(test.isFinishing());
        assertEquals(2, shadowOf(test).getResultCode());
        assertEquals("03010202", shadowOf(test).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void nfcTestWithoutAChipSaysSoAndTimesOut() {
        NfcAutoTest test = open(NfcAutoTest.class, new Intent(mApp, NfcAutoTest.class));
        // With no NFC chip the log shows one line, and the screen stays open instead of failing at
        // once.
        assertEquals("NFC device not available\n",
                ((TextView) test.findViewById(R.id.test_log_tv)).getText().toString());
        assertFalse(test.isFinishing());
        // Two minutes of looper time reach the timeout, which fails the test with the timeout
        // phenomenon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(test.isFinishing());
        assertEquals(2, shadowOf(test).getResultCode());
        assertEquals(test.getString(R.string.diagnostic_test_timeout),
                shadowOf(test).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void touchPanelTestWarnsThenFailsWhenThePanelDoesNotAnswer() throws InterruptedException {
        TouchPanelAutoTest test = open(TouchPanelAutoTest.class,
                new Intent(mApp, TouchPanelAutoTest.class));
        // The warning text is shown before the panel test starts.
        assertEquals(test.getString(R.string.tp_autotest_warning),
                ((TextView) test.findViewById(R.id.result_tv)).getText().toString());
        // Two seconds let the delayed start of the panel test run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the panel's test runs on its own thread
        for (int i = 0; i < 50 && !test.isFinishing(); i++) {
            // Waits in real time, up to 50 rounds of 100 ms (5 s), idling the looper after each
            // sleep so results posted from the worker thread are handled. The loop stops as soon
            // as the screen is finishing.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // no panel answers on the idle device: the screen-on part fails, the screen-off one is skipped
        assertEquals("TouchPanel  Fail!!!",
                ((TextView) test.findViewById(R.id.result_tv)).getText().toString());
        assertTrue(test.isFinishing());
        assertEquals(2, shadowOf(test).getResultCode());
    }
}
