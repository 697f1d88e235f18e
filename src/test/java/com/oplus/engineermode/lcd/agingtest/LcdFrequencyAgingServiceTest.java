/*
 * Runs the LCD frequency aging service's sequential option end to end. It starts the service,
 * finds the overlay window it adds, then lets real time pass and drains the main looper after each
 * wait. It checks that the colour and rate step each second, that five taps remove the window, and
 * that destroying the service restores the display mode.
 */
package com.oplus.engineermode.lcd.agingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LcdFrequencyAgingServiceTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void sequentialAgingStepsTheColoursEverySecondAndQuitsOnFiveTaps() throws Exception {
        // the display runs at 120 Hz and has a 60 Hz timing too
        PhoneHost.displayModes(new Display.Mode(0, 1080, 2400, 120),
                new Display.Mode(1, 1080, 2400, 60));
        // the intent the LCD aging frequency dialog sends for the sequential test
        Intent intent = new Intent().setComponent(new ComponentName(mApp,
                LcdFrequencyAgingService.class))
                .putExtra(LcdFrequencyAgingService.EXTRA_LCD_FREQ_AGING_OPTION, "1");
        ServiceController<LcdFrequencyAgingService> controller =
                Robolectric.buildService(LcdFrequencyAgingService.class, intent).create()
                        .startCommand(0, 1);
        // Waits up to about one second for the service to add its window; the first view it added
        // is the one checked.
        ViewGroup window = (ViewGroup) waitForWindow(controller.get());
        Button rate = (Button) window.getChildAt(0);

        // the first tick comes a second after the window shows: red, and the first rate, 60 Hz
        tick(1200);
        // Sleeping 1200 ms leaves 200 ms of slack past the first one-second tick, so red and the
        // 60 Hz label are in place once the looper is drained.
        assertEquals(Color.RED, ((ColorDrawable) window.getBackground()).getColor());
        assertEquals(mApp.getString(R.string.frequency_60_hz), rate.getText().toString());
        // Mode id 1 is the 60 Hz mode declared above, so the first rate also switches the display.
        assertEquals(1, display().getMode().getModeId());
        tick(1000);
        assertEquals(Color.GREEN, ((ColorDrawable) window.getBackground()).getColor());

        // Five up events in a row, each with a fresh uptime, count as the five taps that end the
        // run.
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            rate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // The quit work is posted back to the main thread, so the test waits and drains the looper
        // before expecting no views.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(views(controller.get()).isEmpty());
        // the display goes back to the rate it had
        controller.destroy();
        // Mode 0, the 120 Hz mode, is the one the display started on.
        assertEquals(0, display().getMode().getModeId());
    }

    private Display display() {
        return mApp.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * The aging runs on its own thread and ticks in real time; its window work comes back to
     * the main thread.
     */
    private static void tick(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View waitForWindow(Context service) throws InterruptedException {
        // Polls in 20 ms steps, at most 50 times, so about one second in all; if no view appeared,
        // get(0) on the empty list throws and the test errors.
        for (int i = 0; i < 50 && views(service).isEmpty(); i++) {
            tick(20);
        }
        return views(service).get(0);
    }

    private static List<View> views(Context service) {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Reads the views this service added through Robolectric's shadow of its window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
