/*
 * Holds one row of the global aging record list: title, summary, content and a highlight flag. The
 * three-argument constructor leaves the flag false. All fields are set only in the constructors
 * and have no setters.
 */
package com.oplus.engineermode.aging.record.activity.global;

public class GlobalAgingRecordItem {
    private String mItemTitle;
    private String mItemSummary;
    private String mItemContent;

    /**
     * Marks the row for highlighting; false unless the four-argument constructor passes true.
     */
    private boolean mNeedHighLight;

    public GlobalAgingRecordItem(String title, String summary, String content) {
        mItemTitle = title;
        mItemSummary = summary;
        mItemContent = content;
        mNeedHighLight = false;
    }

    public GlobalAgingRecordItem(String title, String summary, String content, boolean highLight) {
        mItemTitle = title;
        mItemSummary = summary;
        mItemContent = content;
        mNeedHighLight = highLight;
    }

    public boolean isNeedHighLight() {
        return mNeedHighLight;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public String getItemSummary() {
        return mItemSummary;
    }

    public String getItemContent() {
        return mItemContent;
    }

    /**
     * Gives all four fields in one line, with null fields shown as the text "null".
     */
    @Override
    public String toString() {
        return "GlobalAgingRecordItem{"
                + "mItemTitle='" + mItemTitle + '\''
                + ", mItemSummary='" + mItemSummary + '\''
                + ", mItemContent='" + mItemContent + '\''
                + ", mNeedHighLight=" + mNeedHighLight
                + '}';
    }
}
