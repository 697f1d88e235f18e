/*
 * Edits one aging set entry inside the stored aging-set setting JSON. onCreate wires the widgets
 * and a two-page pager of foreground and background item editors, and reads the entry name and add
 * flag from the launching intent. The first onResume loads the whole setting, finds or creates the
 * entry JSON, and fills the widgets and the two item lists. Edits collect in fields and those
 * lists, except the interrupt switch, which writes into the entry JSON at once. Save in the
 * options menu copies everything back into the entry, merges it into the setting and persists it;
 * Delete removes the entry by name and persists.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.setting.AgingSetItemSetting;
import com.oplus.engineermode.aging.setting.AgingSetSettingManager;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AgingSetItemSettingModifyFragment extends FragmentActivity {

    private static final String TAG = "AgingSetItemSettingModifyFragment";
    private static final boolean DEBUG = true;
    /**
     * Intent extra keys; AgingSetSettingFragment fills both of these when it launches this
     * activity from a list row.
     */
    public static final String TAG_AGING_SET_ITEM_NAME = "aging_set_item_name";
    public static final String TAG_AGING_SET_ITEM_ADD = "add_aging_set_item";

    private ViewPager mViewPager;
    private AgingItemPagerAdapter mAgingItemPagerAdapter;
    private PagerTabStrip mPagerTabStrip;

    private TextView mAgingSetItemNameTv;
    private Switch mAgingSetInterruptSwitch;
    private EditText mAgingSetCycleTimesEt;
    /**
     * Whole aging-set setting, loaded on the first onResume; Save and Delete modify and persist
     * this object, so both rely on that load having run.
     */
    private JSONObject mAgingSetSetting;

    /**
     * Foreground and background item lists, created once in onCreate and refilled in place on the
     * first resume, so references handed out by the getters below stay valid and see the loaded
     * contents.
     */
    private List<AgingItem> mAllFGAgingItems;
    private List<AgingItem> mAllBGAgingItems;

    private boolean mAddAgingSetItem;
    private String mAgingSetItemName;
    /**
     * Cycle count mirrors the text field; the duration per round is only read from the entry and
     * written back unchanged on Save, since nothing here edits it.
     */
    private int mAgingSetCycleTimes;
    private int mAgingSetDuration;

    public JSONObject getAgingSetItemSettingJson() {
        return mAgingSetItemSettingJson;
    }

    /**
     * JSON of the entry being edited; it is null until the first onResume, and that null is what
     * marks the first load there.
     */
    public JSONObject mAgingSetItemSettingJson;

    public List<AgingItem> getBGAgingSetItemList() {
        return mAllBGAgingItems;
    }

    public List<AgingItem> getFGAgingSetItemList() {
        return mAllFGAgingItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_update_aging_set);
        mAgingSetItemNameTv = (TextView) findViewById(R.id.aging_set_name_tv);
        mAgingSetInterruptSwitch = (Switch) findViewById(R.id.aging_set_interrupt_switch);
        mAgingSetCycleTimesEt = (EditText) findViewById(R.id.aging_set_cycle_times_et);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertitle);

        // Parses the field after each edit so Save uses the latest number. Non-numeric or empty
        // text is logged and ignored, keeping the last parsed value: deleting "12" down to ""
        // leaves 1, taken from the intermediate "1".
        mAgingSetCycleTimesEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                try {
                    mAgingSetCycleTimes = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        });
        // Unlike the other fields, the interrupt flag goes into the entry JSON immediately rather
        // than on Save; the setChecked call in the first onResume also triggers this when it
        // changes the switch state, writing the loaded value back.
        mAgingSetInterruptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AgingSetItemSetting.getInstance().updateAgingSetItemNeedForceInterrupt(mAgingSetItemSettingJson, isChecked);
            }
        });

        // A missing add flag defaults to false, which means an existing entry is looked up and
        // edited rather than a new one created.
        try {
            mAgingSetItemName = getIntent().getStringExtra(TAG_AGING_SET_ITEM_NAME);
            mAddAgingSetItem = getIntent().getBooleanExtra(TAG_AGING_SET_ITEM_ADD, false);
            Log.i(TAG, String.format(Locale.US, "AgingSetItemName = %s, mAddAgingSetItem = %s", mAgingSetItemName, mAddAgingSetItem));
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        mAllFGAgingItems = new ArrayList<>();
        mAllBGAgingItems = new ArrayList<>();

        mPagerTabStrip.setTabIndicatorColorResource(android.R.color.holo_orange_light);

        final AgingItemModifyFragment fgAgingSetFragment = AgingItemModifyFragment.newInstance(true);
        final AgingItemModifyFragment bgAgingSetFragment = AgingItemModifyFragment.newInstance(false);

        // Fragments and titles are kept in the same order, so page 0 is the foreground editor and
        // page 1 the background editor.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(fgAgingSetFragment);
        fragments.add(bgAgingSetFragment);

        final List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.aging_set_fg_summary));
        titles.add(getString(R.string.aging_set_bg_summary));

        mAgingItemPagerAdapter = new AgingItemPagerAdapter(getSupportFragmentManager(), fragments, titles);

        // Commits an empty transaction and runs any pending fragment transactions synchronously
        // before the adapter is attached to the pager.
        getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        mViewPager.setAdapter(mAgingItemPagerAdapter);
        mViewPager.setCurrentItem(0, true);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        if (mAgingSetItemName != null) {
            mAgingSetItemNameTv.setText(mAgingSetItemName);
        }
        // Only the first resume loads data; later resumes keep the in-memory edits instead of
        // reloading them from storage.
        boolean firstLoad = mAgingSetItemSettingJson == null;
        if (mAgingSetItemSettingJson == null) {
            mAgingSetSetting = AgingSetSettingManager.getInstance().getAgingSetSetting(this);
            // An existing entry is looked up by name in the setting; for an add, a fresh entry
            // JSON is built from the name passed in the intent.
            if (!mAddAgingSetItem) {
                mAgingSetItemSettingJson = AgingSetSettingManager.getInstance().getAgingSetItem(mAgingSetSetting, mAgingSetItemName);
            } else {
                mAgingSetItemSettingJson = AgingSetItemSetting.getInstance().newAgingSetItem(mAgingSetItemName);
            }
        }
        if (mAgingSetItemSettingJson != null) {
            Log.i(TAG, mAgingSetItemSettingJson.toString());
        }
        if (!firstLoad) {
            return;
        }
        mAgingSetCycleTimes = AgingSetItemSetting.getInstance().getAgingSetItemCycleTimes(mAgingSetItemSettingJson);
        mAgingSetDuration = AgingSetItemSetting.getInstance().getAgingSetItemDurationPerRound(mAgingSetItemSettingJson);
        mAgingSetCycleTimesEt.setText(String.format(Locale.US, "%d", mAgingSetCycleTimes));
        mAgingSetInterruptSwitch.setChecked(AgingSetItemSetting.getInstance().isAgingSetItemNeedForceInterrupt(mAgingSetItemSettingJson));

        // Lists are cleared and refilled rather than replaced so the shared instances stay the
        // same; the adapter is then told to refresh its pages.
        mAllFGAgingItems.clear();
        mAllFGAgingItems.addAll(AgingSetItemSetting.getInstance().getForegroundAgingItems(mAgingSetItemSettingJson));

        mAllBGAgingItems.clear();
        mAllBGAgingItems.addAll(AgingSetItemSetting.getInstance().getBackgroundAgingItems(mAgingSetItemSettingJson));
        mAgingItemPagerAdapter.notifyDataSetChanged();
    }

    /* For ActionBar Menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are Menu.FIRST (1) for Save and Menu.FIRST + 1 (2) for Delete;
        // onOptionsItemSelected switches on these ids.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Save");
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE + 1, "Delete");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST: {
                // Copies the edited lists, cycle count and duration into the entry and marks it
                // enabled, then stores the entry under its name in the whole setting before
                // persisting and closing.
                AgingSetItemSetting.getInstance().updateAgingSetItemFGItems(mAgingSetItemSettingJson, mAllFGAgingItems);
                AgingSetItemSetting.getInstance().updateAgingSetItemBGItems(mAgingSetItemSettingJson, mAllBGAgingItems);
                AgingSetItemSetting.getInstance().updateAgingSetItemSwitch(mAgingSetItemSettingJson, true);
                AgingSetItemSetting.getInstance().updateAgingSetItemCycleTimes(mAgingSetItemSettingJson, mAgingSetCycleTimes);
                AgingSetItemSetting.getInstance().updateAgingSetItemDurationPerRound(mAgingSetItemSettingJson, mAgingSetDuration);

                AgingSetSettingManager.getInstance().updateAgingSetItem(mAgingSetSetting, mAgingSetItemName, mAgingSetItemSettingJson);
                AgingSetSettingManager.getInstance().saveAgingSetSetting(mAgingSetSetting);
                AgingSetItemSettingModifyFragment.this.finish();
                break;
            }
            case Menu.FIRST + 1: {
                // Removes the entry by name from the setting, persists the setting and closes the
                // editor.
                AgingSetSettingManager.getInstance().deleteAgingSetItem(mAgingSetSetting, mAgingSetItemName);
                AgingSetSettingManager.getInstance().saveAgingSetSetting(mAgingSetSetting);
                AgingSetItemSettingModifyFragment.this.finish();
            }
            break;
        }
        // Default handling runs for every id, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}
