/*
 * Checks the aging count screen against the AgingCountRecordManager singleton, which every screen
 * in a test shares. Counts written through it show up on an open screen, are read back by a screen
 * opened later, and are reset by the screen's clear button. The text helper first calls getRecord
 * so that queued work has run, then drains the main looper so the screen's update lands. Only then
 * does it read a TextView.
 */
package com.oplus.engineermode.aging.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.record.AgingCountRecordManager;
import com.oplus.engineermode.record.FailedAgingItemRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The aging count screen shows the counts the aging runs stored in the vendor persist file,
 * through the engineer HAL, and follows each change the manager reports.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgingCountRecordActivityTest {
    /**
     * One shared instance; every screen and every assertion in these tests reads and writes the
     * same counts.
     */
    private static final AgingCountRecordManager RECORDS = AgingCountRecordManager.INSTANCE;
    /**
     * Screen opened in setUp; the second test compares it with a screen it closes.
     */
    private AgingCountRecordActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before any screen is built.
        PhoneHost.start();
        mActivity = open();
    }

    private static AgingCountRecordActivity open() {
        // Each call builds a new screen driven to resumed; a screen opened later has to read its
        // counts from the store.
        return Robolectric.buildActivity(AgingCountRecordActivity.class).setup().get();
    }

    private static String text(AgingCountRecordActivity screen, int id) {
        // every task queued before getRecord has run once it returns; the screen's update is
        // then waiting on the main thread
        RECORDS.getRecord();
        shadowOf(Looper.getMainLooper()).idle();
        // The text is the label, two tabs and the count, e.g. "<total label>\t\t2".
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void countsGrowWithEachAgingRunAndStayStoredUntilCleared() {
        // Built from the string resource plus two tabs, so appending a count gives the full text
        // the screen shows.
        String total = mActivity.getString(R.string.aging_count_record_total_count) + "\t\t";
        String failures = mActivity.getString(R.string.aging_count_record_failure_count) + "\t\t";
        assertEquals(total + "0", text(mActivity, R.id.aging_total_count_text));
        // With no failure recorded yet, the failed-item list has no adapter at all.
        assertNull(((ListView) mActivity.findViewById(R.id.failed_aging_item_list)).getAdapter());

        // two runs, the second failing on the same item twice
        RECORDS.increaseTotalCountOfAging();
        assertEquals(total + "1", text(mActivity, R.id.aging_total_count_text));
        RECORDS.increaseTotalCountOfAging();
        // The failure count goes up once while the same item is reported twice.
        RECORDS.increaseCountOfAgingFailure();
        RECORDS.updateFailedAgingItem("lcd");
        RECORDS.updateFailedAgingItem("lcd");
        assertEquals(total + "2", text(mActivity, R.id.aging_total_count_text));

        // a screen opened later reads them from the store
        AgingCountRecordActivity later = open();
        assertEquals(total + "2", text(later, R.id.aging_total_count_text));
        assertEquals(failures + "1", text(later, R.id.aging_failure_count_text));
        ListView failed = later.findViewById(R.id.failed_aging_item_list);
        // Two updates for "lcd" produce one row whose failedCount is 2, not two rows.
        assertEquals(1, failed.getAdapter().getCount());
        FailedAgingItemRecord item = (FailedAgingItemRecord) failed.getAdapter().getItem(0);
        assertEquals("lcd", item.name);
        assertEquals(2, item.failedCount);

        // Clearing from the later screen resets its own text and the text of a screen opened
        // afterwards, so the clear reaches the store.
        later.findViewById(R.id.clear_aging_count_record).performClick();
        assertEquals(total + "0", text(later, R.id.aging_total_count_text));
        assertEquals(total + "0", text(open(), R.id.aging_total_count_text));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheRecords() {
        // A second screen separate from mActivity; both register with the same manager.
        ActivityController<AgingCountRecordActivity> closed =
                Robolectric.buildActivity(AgingCountRecordActivity.class).setup();
        String shown = text(closed.get(), R.id.aging_total_count_text);
        // Destroyed before the count changes, so only mActivity is still open for the update.
        closed.pause().stop().destroy();
        RECORDS.increaseTotalCountOfAging();
        String open = text(mActivity, R.id.aging_total_count_text);
        // The destroyed screen still shows the value read before the change, so it no longer
        // follows the manager.
        String left = text(closed.get(), R.id.aging_total_count_text);
        // The count is cleared before the assertions, so a failing assertion still leaves the
        // shared store at zero.
        RECORDS.clearAgingCountRecord();
        assertNotEquals(shown, open);
        assertEquals(shown, left);
    }
}
