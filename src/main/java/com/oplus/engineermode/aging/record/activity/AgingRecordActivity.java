/*
 * Hosts four history-record pages in a ViewPager: abnormal boot, global, general and item detail.
 * On create it takes the last name from AgingScheduleManager's history list and builds the four
 * fragments for it. The options menu lists every history name, and picking one refreshes the
 * existing fragments in place rather than rebuilding them. While resumed, a key interceptor
 * reports HOME key-down events with a toast, and leaving with back also stops
 * AgingScheduleCoreService if it is running.
 */
package com.oplus.engineermode.aging.record.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.OplusKeyEventManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.record.activity.abnormalboot.AbnormalBootRecordFragment;
import com.oplus.engineermode.aging.record.activity.global.GlobalAgingRecordFragment;
import com.oplus.engineermode.aging.schedule.AgingScheduleCoreService;
import com.oplus.engineermode.aging.schedule.AgingScheduleManager;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.KeyEventInterceptor;

import java.util.ArrayList;
import java.util.List;

public class AgingRecordActivity extends FragmentActivity {
    private static final String TAG = "AgingRecordActivity";
    private List<String> mHistoryRecordList;
    private ViewPager mViewPager;
    private AgingRecordPagerAdapter mAgingRecordPagerAdapter;
    private List<BaseHistoryRecordFragment> mRecordFragmentList;
    private List<String> mFragmentTitleList;
    /**
     * The toast goes through runOnUiThread so it is shown on the main thread whatever thread
     * delivers the event, and it is skipped once the activity is finishing.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
        @Override
        public void onKeyEvent(KeyEvent event) {
            if (KeyEvent.KEYCODE_HOME == event.getKeyCode()
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        Log.i(TAG, "ignore home key");
                        Toast.makeText(AgingRecordActivity.this, "ignore home key", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aging_record_fragment_container);
        mHistoryRecordList = AgingScheduleManager.getInstance().getHistoryRecordList();
        mViewPager = findViewById(R.id.viewpager);
        PagerTabStrip pts_title = findViewById(R.id.pagertitle);
        pts_title.setTabIndicatorColorResource(android.R.color.holo_orange_light);
        // Both lists are shared by reference with the pager adapter, so loadHistoryRecordFragment
        // fills them and then notifies the adapter.
        mRecordFragmentList = new ArrayList<>();
        mFragmentTitleList = new ArrayList<>();
        mAgingRecordPagerAdapter = new AgingRecordPagerAdapter(getSupportFragmentManager(), mRecordFragmentList, mFragmentTitleList);
        mViewPager.setAdapter(mAgingRecordPagerAdapter);

        // The last history entry is loaded first; with no history, no pages are created.
        if (mHistoryRecordList.size() > 0) {
            final String historyRecordName = mHistoryRecordList.get(mHistoryRecordList.size() - 1);
            loadHistoryRecordFragment(historyRecordName);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the core service is stopped only if an instance of
        // it is found running.
        super.onBackPressed();
        ComponentName componentName = new ComponentName(this.getPackageName(),
                AgingScheduleCoreService.class.getCanonicalName());
        boolean isServiceRunning =
                ApplicationUtils.isServiceInstanceRunning(this, componentName);
        if (isServiceRunning) {
            Log.i(TAG, "stop core service");
            Intent intent = new Intent(this, AgingScheduleCoreService.class);
            intent.setPackage(this.getPackageName());
            stopService(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mKeyEventInterceptor.unregisterKeyEventInterceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and removed on each pause, so the interception holds only
        // while this activity is in the foreground.
        mKeyEventInterceptor.registerKeyEventInterceptor(118);
    }

    /**
     * Rebuilds the fragment and title lists in lockstep, so title i always names fragment i.
     */
    private void loadHistoryRecordFragment(String selectedRecordName) {
        Log.i(TAG, "loadHistoryRecordFragment historyRecordName=" + selectedRecordName);
        mRecordFragmentList.clear();
        mRecordFragmentList.add(AbnormalBootRecordFragment.newInstance(selectedRecordName));
        mRecordFragmentList.add(GlobalAgingRecordFragment.newInstance(selectedRecordName));
        mRecordFragmentList.add(GeneralAgingRecordFragment.newInstance(selectedRecordName));
        mRecordFragmentList.add(AgingItemRecordFragment.newInstance(selectedRecordName));

        mFragmentTitleList.clear();
        mFragmentTitleList.add("abnormal boot");
        mFragmentTitleList.add("global");
        mFragmentTitleList.add("general");
        mFragmentTitleList.add("itemDetail");

        mAgingRecordPagerAdapter.notifyDataSetChanged();
        // An empty transaction is committed and pending transactions executed so the pager's
        // fragment changes apply at once, before setCurrentItem; commitAllowingStateLoss does not
        // throw if state is already saved.
        getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // Opens on index 1, the "global" page, not the first tab.
        mViewPager.setCurrentItem(1, true);
    }

    private void historyRecordRefresh(String historyRecordName) {
        // Pushes the new name into each existing fragment instead of creating new ones; with no
        // fragments loaded it does nothing.
        for (BaseHistoryRecordFragment fragment : mRecordFragmentList) {
            fragment.historyRecordRefresh(historyRecordName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item ids are index + 1 and onOptionsItemSelected subtracts 1; e.g. the third name
        // gets id 3 and maps back to index 2.
        for (int index = 0; index < mHistoryRecordList.size(); index++) {
            menu.add(Menu.NONE, index + 1, Menu.NONE, mHistoryRecordList.get(index));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemIndex = item.getItemId() - 1;
        final String selectedRecordName = mHistoryRecordList.get(itemIndex);
        historyRecordRefresh(selectedRecordName);
        return super.onOptionsItemSelected(item);
    }
}
