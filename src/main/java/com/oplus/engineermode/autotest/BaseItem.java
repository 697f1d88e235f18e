package com.oplus.engineermode.autotest;

import android.content.Intent;

import java.util.Locale;

/**
 * One entry of an auto test list: its title and summary, the summaries shown while its toggle is
 * on or off, how long it runs and the intent that opens its screen.
 */
public class BaseItem {
    private final String mKey;
    private final String mTitle;
    private final String mSummary;
    private String mSummaryOn;
    private String mSummaryOff;
    private int mDuration;
    private Intent mIntent;

    public BaseItem(String key, String title, String summary) {
        mKey = key;
        mTitle = title;
        mSummary = summary;
    }

    public void setToggleText(String summaryOn, String summaryOff) {
        mSummaryOn = summaryOn;
        mSummaryOff = summaryOff;
    }

    /**
     * @param duration how long the item runs, in milliseconds
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "BaseItem{key=%s, title=%s, summary=%s, on=%s, off=%s, duration=%d, intent=%s}",
                mKey, mTitle, mSummary, mSummaryOn, mSummaryOff, mDuration, mIntent);
    }
}
