/*
 * Drives one aging run to its end and checks the record screen the core service opens afterwards.
 * The run's only case, the reboot case, fails after the test appends a FAIL round for it. The
 * record activity is then built from the intent the service started. The test visits the
 * ViewPager's four pages in the order 1, 2, 3, 0, idling after each switch so the page's fragment
 * view exists. It checks the rows each page's adapter builds.
 */
package com.oplus.engineermode.aging.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.RebootCase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingItemSubRecord;
import com.oplus.engineermode.aging.record.activity.AgingItemRecordFragment;
import com.oplus.engineermode.aging.record.activity.AgingRecordActivity;
import com.oplus.engineermode.aging.record.activity.GeneralAgingRecordFragment;
import com.oplus.engineermode.aging.record.activity.abnormalboot.AbnormalBootRecordFragment;
import com.oplus.engineermode.aging.record.activity.global.GlobalAgingRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The record screen the core service opens when a run ends, with its four pages of that run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgingRecordActivityTest {

    /**
     * Reads a TextView's text from a row, by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedRunOpensItsRecordWithTheResultAndEachSetsState() throws Exception {
        Application app = AgingTestRun.start();
        AgingTestRun.saveAgingSetting("aging_set_1");
        AgingTestRun.launchCoreService(new Intent(app, AgingScheduleCoreService.class)
                .putExtra("manual_launch", true));
        // A null boot reason opens the set's process as on a first launch.
        ForegroundAgingProcess process = AgingTestRun.openForegroundProcess(app, "aging_set_1", null);
        Intent caseIntent = shadowOf(process).getNextStartedActivityForResult().intent;
        // The first case the process starts must be the reboot case.
        assertEquals(RebootCase.class.getName(), caseIntent.getComponent().getClassName());
        // the reboot case fails, and records its round as a case does
        AgingItemSubRecord round = new AgingItemSubRecord("reboot_aging");
        round.setItemAgingState(AgingState.FAIL);
        AgingItemRecordManager.getInstance().appendAgingItemSubRecord(round);
        // Result 100001 comes back with no data intent; the run then ends, since this setting
        // holds one set.
        shadowOf(process).receiveResult(caseIntent, 100001, null);
        AgingTestRun.idle();

        // Built from the intent AgingTestRun.started returns for the record activity, so it gets
        // what the core service put in it.
        FragmentActivity record = Robolectric.buildActivity(AgingRecordActivity.class,
                AgingTestRun.started(app, AgingRecordActivity.class))
                .setup().get();
        AgingTestRun.idle();
        ViewPager pager = record.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // the global page shows first: the run's result leads, marked as not passed
        assertEquals(1, pager.getCurrentItem());
        ListView global = page(record, GlobalAgingRecordFragment.class).getView().findViewById(R.id.global_record_list_view);
        // getView with a null convertView inflates row 0 directly, without laying out the list.
        View result = global.getAdapter().getView(0, null, global);
        assertEquals(record.getString(R.string.global_record_result), text(result, R.id.title));
        assertEquals("FAIL", text(result, R.id.content));
        // A result that did not pass is shown in red.
        assertEquals(Color.RED, ((TextView) result.findViewById(R.id.content)).getCurrentTextColor());

        // Switching without smooth scroll changes the page at once; the idle lets that page's
        // fragment create its view before it is looked up.
        pager.setCurrentItem(2, false);
        AgingTestRun.idle();
        ListView sets = page(record, GeneralAgingRecordFragment.class).getView().findViewById(R.id.aging_set_record_list_view);
        View set = sets.getAdapter().getView(0, null, sets);
        // a set's row is titled with its summary, the case it ran
        assertEquals("reboot_aging", text(set, R.id.aging_set_item_title));
        // The set's row shows the state the failed case gave it.
        assertEquals("FAIL", text(set, R.id.aging_set_item_state));

        // the item detail page: the failed case's own record, with its one round
        pager.setCurrentItem(3, false);
        AgingTestRun.idle();
        ListView items = page(record, AgingItemRecordFragment.class).getView().findViewById(R.id.aging_record_list_view);
        // One item record, for the reboot case.
        assertEquals(1, items.getAdapter().getCount());
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("FAIL", text(item, R.id.aging_set_item_state));
        // The item's nested list holds the one round appended above.
        assertEquals(1, ((ListView) item.findViewById(R.id.aging_item_sub_record_lv)).getAdapter().getCount());

        // the abnormal boot page: no abnormal boot and no dump, each list says so in one row
        pager.setCurrentItem(0, false);
        AgingTestRun.idle();
        View boots = page(record, AbnormalBootRecordFragment.class).getView();
        ListView bootList = boots.findViewById(R.id.aging_abnormal_boot_list_view);
        // Even with no abnormal boot the list has one row, whose title is the no-error text.
        assertEquals(1, bootList.getAdapter().getCount());
        assertEquals(record.getString(R.string.aging_no_error_boot),
                text(bootList.getAdapter().getView(0, null, bootList), R.id.title));
        ListView dumps = boots.findViewById(R.id.dump_history_list_view);
        // The dump list's single item is the no-record string itself.
        assertEquals(record.getString(R.string.no_dump_info_record), dumps.getAdapter().getItem(0));
    }

    /**
     * Returns the first attached fragment of the given type. A page whose fragment is not among
     * the manager's fragments ends in an AssertionError that names the type.
     */
    private static Fragment page(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + type);
    }
}
