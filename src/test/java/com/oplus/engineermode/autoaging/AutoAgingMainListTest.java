/*
 * Drives the auto aging list, reached from the main screen's product tab, and the critical record
 * screen it opens. Setup shows the first pager page, clicks the auto aging entry, checks that it
 * targets AutoAgingMainListActivity, builds that activity from the intent and keeps its preference
 * fragment. The tests check which entries a device without config hides, that a quick second click
 * starts nothing, and how ReadSpecificInfoActivity turns stored record strings into per-record
 * counts, colours and a pass or fail verdict, including after clearing. Records are planted with
 * OplusManager.setRecord before the screen is built and read back with storedRecord.
 */
package com.oplus.engineermode.autoaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.OplusManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The auto aging list, opened from its entry on the product tab, and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoAgingMainListTest {
    /**
     * The list fragment and its activity, set in setUp and used by every test.
     */
    private PreferenceFragmentCompat mList;
    private Activity mListActivity;

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        idle();
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        // Passing false switches pages without smooth scrolling, so the page is current after a
        // single idle.
        pager.setCurrentItem(0, false);
        idle();
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, so "f0" is
        // the first page.
        PreferenceFragmentCompat productTab = (PreferenceFragmentCompat)
                main.getSupportFragmentManager().findFragmentByTag("f0");
        Intent started = click(productTab, main, main.getString(R.string.entrance_auto_aging));
        // Fails early if the entry leads anywhere but the list activity.
        assertEquals(AutoAgingMainListActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(AutoAgingMainListActivity.class, started)
                .setup().get();
        idle();
        mListActivity = activity;
        Fragment list = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        mList = (PreferenceFragmentCompat) list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the entry of that title as a user does and returns the activity it starts. */
    private static Intent click(PreferenceFragmentCompat page, Activity activity, String title) {
        return Tabs.start(activity, page, title);
    }

    @Test
    public void listsWhatTheIdleDeviceCanRun() {
        // The critical record entry is present even with no device config.
        assertNotNull(mList.findPreference("read_specific_info"));
        // no PD/QC adapter, no 90/120 Hz panel, no wireless charging, no electrochromic film, no
        // aging video and no super power save on the stand-in device
        for (String key : new String[]{"adapter_aging_multi", "lcm_aging_multi",
                "wireless_charge_aging", "display_aging", "electrochromic_aging",
                "electrochromic_leakage", "video_play_aging", "charge_voltage_aging_test"}) {
            // The key is the assertion message, naming the entry that showed up.
            assertNull(key, mList.findPreference(key));
        }
    }

    @Test
    public void aSecondClickWithinHalfASecondIsIgnored() {
        String title = mListActivity.getString(R.string.read_specific_info_title);
        // The first click must start the screen before the repeat is tried.
        assertNotNull(click(mList, mListActivity, title));
        View entry = mList.getListView().findViewHolderForAdapterPosition(0).itemView;
        // 200 ms is inside the half-second window that follows the first click.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        entry.performClick();
        idle();
        // Nothing was started, so the repeat click was dropped.
        assertNull(shadowOf(mListActivity).getNextStartedActivity());
    }

    @Test
    public void specificInfoShowsEachCriticalRecordAgainstItsLimit() {
        Intent started = click(mList, mListActivity, mListActivity.getString(R.string.read_specific_info_title));
        assertEquals(ReadSpecificInfoActivity.class.getName(), started.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(ReadSpecificInfoActivity.class, started).setup().get();
        idle();
        ListView table = info.findViewById(R.id.show_critical_data);
        // the heading row, then one row per record id; no record is stored on this device, so
        // each count reads 0, within its limit, and the verdict is pass
        assertEquals(9, table.getAdapter().getCount());
        View row = table.getAdapter().getView(4, null, table);
        assertEquals("42", ((TextView) row.findViewById(R.id.number)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        TextView count = row.findViewById(R.id.text3);
        assertEquals("0", count.getText().toString());
        // A count within its limit is drawn in green.
        assertEquals(Color.GREEN, count.getCurrentTextColor());
        TextView verdict = info.findViewById(R.id.specific_project_infomation);
        assertEquals(info.getString(R.string.pass), verdict.getText().toString());

        // clearing the records reloads the table in place
        info.findViewById(R.id.clear_pt_btn).performClick();
        idle();
        // The same ListView is refilled, so table still refers to the shown list, and it keeps
        // nine rows.
        assertEquals(9, table.getAdapter().getCount());
    }

    @Test
    public void specificInfoShowsARecordWithoutItsCountFieldAsItIs() {
        // The stored value has no colon-separated fields, so the row shows the raw string instead
        // of a count.
        OplusManager.setRecord(1066, "panic");
        Intent started = click(mList, mListActivity, mListActivity.getString(R.string.read_specific_info_title));
        Activity info = Robolectric.buildActivity(ReadSpecificInfoActivity.class, started).setup().get();
        idle();
        ListView table = info.findViewById(R.id.show_critical_data);
        assertEquals("panic", ((TextView) table.getAdapter().getView(4, null, table)
                .findViewById(R.id.text3)).getText().toString());
    }

    @Test
    public void specificInfoCountsTheStoredRecordsAndClearClearsThem() {
        // record 42 (at 42 + 1024) counts 3 against its limit of 1
        OplusManager.setRecord(1066, "42:panic:3");
        // The record is stored before the screen is built, because the table is filled when the
        // screen opens.
        Intent started = click(mList, mListActivity, mListActivity.getString(R.string.read_specific_info_title));
        Activity info = Robolectric.buildActivity(ReadSpecificInfoActivity.class, started).setup().get();
        idle();
        ListView table = info.findViewById(R.id.show_critical_data);
        TextView verdict = info.findViewById(R.id.specific_project_infomation);
        // The third field, 3, is taken as the count; 3 is over the limit of 1, so the verdict
        // becomes fail.
        assertEquals("3", ((TextView) table.getAdapter().getView(4, null, table)
                .findViewById(R.id.text3)).getText().toString());
        assertEquals(info.getString(R.string.fail), verdict.getText().toString());

        // Clearing sets the count back to 0, turns the verdict back to pass and empties stored
        // record 1066.
        info.findViewById(R.id.clear_pt_btn).performClick();
        idle();
        assertEquals("0", ((TextView) table.getAdapter().getView(4, null, table)
                .findViewById(R.id.text3)).getText().toString());
        assertEquals(info.getString(R.string.pass), verdict.getText().toString());
        assertEquals("", OplusManager.storedRecord(1066));
    }
}
