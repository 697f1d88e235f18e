package com.oplus.engineermode.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.anticase.touch.AntiTouchResult;
import com.oplus.engineermode.anti.anticase.touch.TouchAntiCase;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.anti.record.AntiItemRecordManager;
import com.oplus.engineermode.anti.record.AntiItemSubRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import vendor.oplus.hardware.touch.IOplusTouch;
import vendor.oplus.hardware.touch.TouchService;

/**
 * The touch item on a phone whose main touch panel runs the baseline test (no black-screen test):
 * each cycle runs the panel's auto test, then waits out a touch window in which no touch may come.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TouchItemTest {
    private static final int BASELINE_TEST = 3;
    private static final int AUTO_TEST_MODE = 16;
    /** One touch HAL for the run: the app keeps the service it found first. */
    private static final TouchService TOUCH = new TouchService();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        ShadowServiceManager.addBinderService(TouchService.SERVICE_NAME, IOplusTouch.class, TOUCH);
        TOUCH.setNode(0, AUTO_TEST_MODE, "0");
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
    }

    /** Opens the item as the run does, with this many cycles and touch windows of 5 s. */
    private TouchAntiCase open(int cycles) {
        Intent intent = new Intent().setClassName(mApp, TouchAntiCase.class.getName())
                .putExtra("anti_item_setting", "{\"anti_set_item_id\":5,\"anti_item_cycle_times\":"
                        + cycles + ",\"anti_item_test_times\":5}")
                .putExtra("radio_txparam", new TxParam(1, 28, 2, 1, 2600, true));
        return Robolectric.buildActivity(TouchAntiCase.class, intent).setup().get();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the touch windows run out until the item ends. */
    private static void finish(TouchAntiCase item) throws InterruptedException {
        for (int i = 0; i < 250 && !item.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(item.isFinishing());
    }

    private static AntiTouchResult cycle(TouchAntiCase item, int i) {
        return (AntiTouchResult) ((ListView) item.findViewById(R.id.anti_touch_listview))
                .getAdapter().getItem(i);
    }

    private static AntiItemSubRecord lastRecord() {
        List<AntiItemSubRecord> records = AntiItemRecordManager.getInstance().getAntiRecords();
        return records.get(records.size() - 1);
    }

    @Test
    public void touchItemPassesWhenEachCyclesAutoTestPassesAndNothingTouches() throws Exception {
        TOUCH.setNode(0, BASELINE_TEST, "channel test ok\n0 error(s). All test passed.");
        TouchAntiCase item = open(2);
        finish(item);
        // the auto test ran in its model test mode
        assertEquals("2", TOUCH.written(0, AUTO_TEST_MODE));
        for (int i = 0; i < 2; i++) {
            assertEquals(AntiTouchResult.ANTI_TOUCH_PASS, cycle(item, i).getAutoTestResult());
            assertEquals(AntiTouchResult.ANTI_TOUCH_PASS, cycle(item, i).getTouchResult());
        }
        assertEquals(mApp.getString(R.string.pass), ((TextView)
                item.findViewById(R.id.result_tv)).getText().toString());
        assertEquals(500002, shadowOf(item).getResultCode());
    }

    @Test
    public void aTouchInTheWindowOrAFailedAutoTestFailsItsCycle() throws Exception {
        TOUCH.setNode(0, BASELINE_TEST, "channel test ok\n0 error(s). All test passed.");
        TouchAntiCase item = open(1);
        // the window opens once the auto test is judged
        until(() -> ((ListView) item.findViewById(R.id.anti_touch_listview)).getAdapter().getCount() == 1
                && cycle(item, 0).getTouchResult() == AntiTouchResult.ANTI_TOUCH_TESTING);
        Thread.sleep(50); // (the window opens just after the row says so)
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        finish(item);
        assertEquals(AntiTouchResult.ANTI_TOUCH_PASS, cycle(item, 0).getAutoTestResult());
        assertEquals(AntiTouchResult.ANTI_TOUCH_FAIL, cycle(item, 0).getTouchResult());
        assertEquals(500001, shadowOf(item).getResultCode());
        assertTrue(lastRecord().getAntiOverview(),
                lastRecord().getAntiOverview().startsWith(mApp.getString(R.string.anti_touch_fail)));

        // a baseline report with errors fails the auto test, though nothing touches
        TOUCH.setNode(0, BASELINE_TEST, "short test fail\n1 error(s).");
        TouchAntiCase second = open(1);
        finish(second);
        assertEquals(AntiTouchResult.ANTI_TOUCH_FAIL, cycle(second, 0).getAutoTestResult());
        assertEquals(AntiTouchResult.ANTI_TOUCH_PASS, cycle(second, 0).getTouchResult());
        assertEquals(500001, shadowOf(second).getResultCode());
        assertEquals(mApp.getString(R.string.anti_touch_firmware_fail) + "\n",
                lastRecord().getAntiOverview());
    }
}
