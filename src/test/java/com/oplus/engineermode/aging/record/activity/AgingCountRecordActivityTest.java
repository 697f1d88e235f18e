package com.oplus.engineermode.aging.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.record.AgingCountRecordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The aging count screen follows what aging runs report to the count record. The stand-in device
 * has no engineer HAL, so nothing is stored between reports: the screen shows each record the
 * manager hands to its listeners.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgingCountRecordActivityTest {
    private AgingCountRecordActivity mActivity;

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        mActivity = Robolectric.buildActivity(AgingCountRecordActivity.class).setup().get();
    }

    private String text(int id) {
        // every task queued before getRecord has run once it returns; the screen's update is
        // then waiting on the main thread
        AgingCountRecordManager.INSTANCE.getRecord();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsAnAgingRunReportsAndClearsThem() {
        String total = mActivity.getString(R.string.aging_count_record_total_count) + "\t\t";
        assertEquals(total + "0", text(R.id.aging_total_count_text));
        ListView failed = mActivity.findViewById(R.id.failed_aging_item_list);
        assertNull(failed.getAdapter());

        AgingCountRecordManager.INSTANCE.increaseTotalCountOfAging();
        assertEquals(total + "1", text(R.id.aging_total_count_text));
        assertEquals(mActivity.getString(R.string.aging_count_record_failure_count) + "\t\t0",
                text(R.id.aging_failure_count_text));

        mActivity.findViewById(R.id.clear_aging_count_record).performClick();
        assertEquals(total + "0", text(R.id.aging_total_count_text));
    }
}
