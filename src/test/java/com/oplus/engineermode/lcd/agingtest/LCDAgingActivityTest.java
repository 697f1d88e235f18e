/*
 * Opens LCDAgingActivity directly by class and steps the main looper two seconds at a time. It
 * checks that its LCDTestView background runs through six colours and wraps back to red rather
 * than finishing. It also checks that pausing the screen stops the colour change and turns
 * keep-screen-on off.
 */
package com.oplus.engineermode.lcd.agingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.display.lcd.base.LCDTestView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LCDAgingActivityTest {

    @Test
    public void agingCyclesTheColoursWithoutEndUntilTheScreenLeaves() throws Exception {
        PhoneHost.start();
        // opened by its class name, outside a plus aging run
        ActivityController<LCDAgingActivity> controller =
                Robolectric.buildActivity(LCDAgingActivity.class).setup();
        LCDTestView view = controller.get().findViewById(R.id.display_lcdtestview);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getKeepScreenOn());
        // The first colour is shown at once, and the view keeps the screen on.
        assertEquals(Color.RED, colour(view));

        // One full cycle of six colours plus two steps past the wrap, which lands on green.
        int[] next = {Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, 0xFF808080, Color.RED,
                Color.GREEN};
        for (int colour : next) {
            step();
            assertEquals(colour, colour(view));
        }
        // the pattern wrapped around instead of finishing
        assertFalse(controller.get().isFinishing());

        controller.pause();
        // After pause two more steps change nothing, so the colour stays green.
        step();
        step();
        assertEquals(Color.GREEN, colour(view));
        assertFalse(view.getKeepScreenOn());
    }

    private static void step() {
        // One step is 2000 ms of looper time, the period between colour changes seen above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    private static int colour(LCDTestView view) {
        // The background must be a ColorDrawable, or this cast throws.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
