/*
 * Tests the keypad and hall screens. KeypadTest is opened with the model_test extra and gets key
 * events through OplusKeyEventManager. The hall graph and the two hall calibration screens run
 * while the hall reports no data. Time moves by idling the main looper for set durations. The
 * calibrations finish outside the looper, so their tests poll with real sleeps and idle between
 * tries until the screen finishes.
 */
package com.oplus.engineermode.keyboad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.keyboad.manualtest.HallTriadeGraphActivity;
import com.oplus.engineermode.keyboad.modeltest.SingleAxisThreeHallCalibration;
import com.oplus.engineermode.keyboad.modeltest.TriStateHallCalibration;
import com.oplus.engineermode.keyboad.modeltest.KeypadTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KeypadScreensTest {
    /**
     * The six keys the model test expects; each key's view is looked up with its keycode as the
     * view id.
     */
    private static final int[] KEYS = {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH,
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_UP};

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
    }

    private static KeypadTest openInModelTest() {
        Intent intent = new Intent().putExtra("model_test", true);
        KeypadTest screen = Robolectric.buildActivity(KeypadTest.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void press(int keycode) {
        // Sends the down and up events straight to the manager's onKeyEvent, not through the
        // activity's key dispatch.
        OplusKeyEventManager.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
        OplusKeyEventManager.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
    }

    private static void after(long millis) {
        // Runs every message on the main looper that falls due within this much looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void everyKeyPressedPassesTheModelTest() {
        KeypadTest screen = openInModelTest();
        for (int keycode : KEYS) {
            assertEquals(View.VISIBLE, screen.findViewById(keycode).getVisibility());
            press(keycode);
            after(300);
            // 300 ms after a press, that key's view turns invisible.
            assertEquals(View.INVISIBLE, screen.findViewById(keycode).getVisibility());
        }
        assertFalse(screen.isFinishing());
        // the pass is reported once the last key's delay and the report's delay have passed
        after(3000);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void aSecondPressWithinTheDelayCancelsTheKey() {
        KeypadTest screen = openInModelTest();
        press(KeyEvent.KEYCODE_POWER);
        // A second down event within the delay leaves the key visible after 300 ms.
        OplusKeyEventManager.getInstance().onKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
        after(300);
        assertEquals(View.VISIBLE, screen.findViewById(KeyEvent.KEYCODE_POWER).getVisibility());
    }

    @Test
    public void hallGraphShowsZerosWhileTheHallReportsNothing() {
        HallTriadeGraphActivity screen =
                Robolectric.buildActivity(HallTriadeGraphActivity.class).setup().get();
        after(100);
        for (int id : new int[] {R.id.data_A, R.id.data_B, R.id.data_C, R.id.data_D}) {
            assertEquals("0", ((TextView) screen.findViewById(id)).getText().toString());
        }
        // While no data arrives, A to D show "0" and G stays empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.data_G)).getText().toString());
    }

    @Test
    public void triStateCalibrationOpensWithItsFirstHint() {
        TriStateHallCalibration screen =
                Robolectric.buildActivity(TriStateHallCalibration.class).setup().get();
        assertEquals(screen.getString(R.string.tri_state_hall_hint1),
                ((TextView) screen.findViewById(R.id.hint)).getText().toString());
    }

    @Test
    public void singleAxisCalibrationFailsWhenTheHallGivesNoData() throws Exception {
        // as the tri-state calibration hands it over in a diagnosis
        Intent intent = new Intent().putExtra("DIAGNOSTIC_MODEL_TEST", true);
        // The screen is built with the DIAGNOSTIC_MODEL_TEST extra, the way the tri-state
        // calibration starts it.
        SingleAxisThreeHallCalibration screen = Robolectric
                .buildActivity(SingleAxisThreeHallCalibration.class, intent).setup().get();
        screen.findViewById(R.id.start_calibration).performClick();
        // The start button stays disabled while the calibration runs.
        assertFalse(screen.findViewById(R.id.start_calibration).isEnabled());
        // Polls up to 100 times with 20 ms real sleeps, about two seconds, idling between tries
        // until the screen finishes.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs UI updates posted after the finish call, before the reason text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String reason = screen.getString(R.string.single_axis_tri_state_calib_fail_reason1);
        assertEquals(reason, ((TextView) screen.findViewById(R.id.fail_reason_show)).getText().toString());
        // Code 80002 is the failing result; the result intent's PHENOMENON extra carries the same
        // reason the screen shows.
        assertEquals(80002, shadowOf(screen).getResultCode());
        assertEquals(reason, shadowOf(screen).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void triStateCalibrationFailsWhenTheHallGivesNoData() throws Exception {
        Intent intent = new Intent().putExtra("DIAGNOSTIC_MODEL_TEST", true);
        TriStateHallCalibration screen = Robolectric
                .buildActivity(TriStateHallCalibration.class, intent).setup().get();
        screen.findViewById(R.id.start_calibration).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(80002, shadowOf(screen).getResultCode());
        // The tri-state screen fails with the same code but with its own reason string.
        assertEquals(screen.getString(R.string.tri_state_calib_fail_reason1),
                shadowOf(screen).getResultIntent().getStringExtra("PHENOMENON"));
    }
}
