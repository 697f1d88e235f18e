/*
 * Hosts the LCD aging settings as two swipeable pages under a tab strip: a display option page and
 * an aging switch page. The pages read the same JSONObject this fragment exposes through
 * getAgingItemSetting. getResultData asks every page to write its edits into that object before
 * the inherited result is built. The page list is created in onActivityCreated, so getResultData
 * relies on that having run first.
 */
package com.oplus.engineermode.aging.setting.activity.lcd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.LcdAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LcdAgingSettingMainFragment extends AgingItemSettingFragment {
    private static final String TAG = "LcdAgingSettingMainFragment";

    private PagerTabStrip mPagerTabStrip;
    private ViewPager mViewPager;
    private List<LcdAgingSettingFragment> mFragmentList;

    public LcdAgingSettingMainFragment() {
    }

    /**
     * Puts the position and the raw setting string under the two argument keys that newInstance
     * hands to the fragment.
     */
    public static Bundle getFragmentArguments(String agingItemSetting, int position) {
        Bundle args = new Bundle();
        args.putInt("aging_item_position", position);
        args.putString("aging_item_setting", agingItemSetting);
        return args;
    }

    @Override
    protected String getAgingItemName() {
        return LcdAgingSetting.getInstance().getAgingItemName();
    }

    public JSONObject getAgingItemSetting() {
        return mAgingItemSetting;
    }

    public static LcdAgingSettingMainFragment newInstance(String agingItemSetting, int position) {
        Log.i(TAG, "LcdAgingSettingMainFragment newInstance position = " + position);
        LcdAgingSettingMainFragment fragment = new LcdAgingSettingMainFragment();
        Bundle args = getFragmentArguments(agingItemSetting, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lcd_aging_setting_main, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mPagerTabStrip = (PagerTabStrip) rootView.findViewById(R.id.pagertitle);
        mPagerTabStrip.setTabIndicatorColorResource(android.R.color.holo_orange_light);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFragmentList = new ArrayList<>();
        // findPage prefers a page of the same class already held by the child fragment manager, as
        // after recreation, so the pager and mFragmentList use one instance. The new fallback
        // built here is used only when no such page exists. The list order must match titleList:
        // index 0 is Display Option and index 1 is Aging Switch.
        mFragmentList.add(findPage(LcdDisplayOptionFragment.class, LcdDisplayOptionFragment.newInstance()));
        mFragmentList.add(findPage(LcdAgingSwitchFragment.class, LcdAgingSwitchFragment.newInstance()));

        List<String> titleList = new ArrayList<>();
        titleList.add("Display Option");
        titleList.add("Aging Switch");

        LcdAgingSettingPagerAdapter adapter =
                new LcdAgingSettingPagerAdapter(getChildFragmentManager(), mFragmentList, titleList);

        // Commits an empty transaction and then flushes all pending child transactions before the
        // adapter is set, so the child fragment manager is settled when the pager starts adding
        // pages.
        getChildFragmentManager().beginTransaction().commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();

        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0, true);
    }

    /**
     * Matching uses getClass() ==, so a fragment of a subclass of type is not returned.
     */
    private LcdAgingSettingFragment findPage(Class<?> type, LcdAgingSettingFragment fallback) {
        for (Object page : getChildFragmentManager().getFragments()) {
            if (page != null && page.getClass() == type) {
                return (LcdAgingSettingFragment) page;
            }
        }
        return fallback;
    }

    @Override
    public Intent getResultData() {
        // Each page writes its edits into the shared setting first, so the result built by the
        // superclass includes them.
        for (LcdAgingSettingFragment fragment : mFragmentList) {
            fragment.updateAgingSetting();
        }
        return super.getResultData();
    }
}
