/*
 * Holds the attributes of one model test entry as read from the model test list XML, keeping each
 * value as the raw attribute string. ModelTestItemParser creates it with a null Intent, attaches
 * the Intent from the nested intent element through the setter, and stores it only if
 * isModelTestValid passes. Only the mark position is converted, parsed to an int each time it is
 * read.
 */
package com.oplus.engineermode.modeltest;

import android.content.Intent;

import com.oplus.engineermode.utils.Log;

/**
 * This class is responsible for holding all attributes of a ModelTest Item
 */
public class ModelTestItem {
    public static final String TAG = "ModelTestItem";

    /**
     * Region and platform values are matched against the XML attributes by the parser: items
     * marked EXP are never loaded, and QCOM or MTK items are dropped on a board of the other
     * platform.
     */
    public static final String MODELTEST_ITEM_REGION_CN = "CN";
    public static final String MODELTEST_ITEM_REGION_ALL = "ALL";
    public static final String MODELTEST_ITEM_REGION_EXP = "EXP"; // hidden
    public static final String MODELTEST_ITEM_PLATFORM_QCOM = "QCOM";
    public static final String MODELTEST_ITEM_PLATFORM_MTK = "MTK";
    public static final String MODELTEST_ITEM_PLATFORM_ALL = "ALL";
    private String mModelTestItemName;
    private String mModelTestItemIndex;
    private String mModelTestItemPlatform;
    /**
     * Kept as text; getModelTestItemMarkPosition parses it on every call.
     */
    private String mModelTestItemMarkPosition;
    private String mModelTestItemRegion;
    private String mModelTestItemFeature;
    private String mModelTestItemTitleRes;
    private Intent mModelTestItemIntent;

    /**
     * An object of {@link ModelTestItem} represent a test item
     */
    public ModelTestItem(String modelTestItemName, String modelTestItemIndex, String modelTestItemMarkPosition,
                         String modelTestItemPlatform, String modelTestItemRegion,
                         String modelTestItemFeature, String modeltestItemTitleRes, Intent modelTestItemIntent) {
        // The argument order differs from the field order: mark position comes third, before
        // platform, and the title resource comes seventh, just before the Intent.
        mModelTestItemName = modelTestItemName;
        mModelTestItemIndex = modelTestItemIndex;
        mModelTestItemMarkPosition = modelTestItemMarkPosition;
        mModelTestItemPlatform = modelTestItemPlatform;
        mModelTestItemRegion = modelTestItemRegion;
        mModelTestItemFeature = modelTestItemFeature;
        mModelTestItemIntent = modelTestItemIntent;
        mModelTestItemTitleRes = modeltestItemTitleRes;
    }

    /**
     * Returns -1 when the value is null or not a decimal integer, so "3" gives 3 while "abc" gives
     * -1. A stored "-1" cannot be told apart from a missing value.
     */
    public int getModelTestItemMarkPosition() {
        if (this.mModelTestItemMarkPosition != null) {
            try {
                return Integer.parseInt(this.mModelTestItemMarkPosition);
            } catch (NumberFormatException e) {
                // The parse error is only logged, and the method falls through to return -1.
                Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // Lists all eight attributes, including the raw mark position string, for log output.
        return "ModelTestItem{" +
            "mModelTestItemName='" + mModelTestItemName + '\'' +
            ", mModelTestItemIndex='" + mModelTestItemIndex + '\'' +
            ", mModelTestItemIntent=" + mModelTestItemIntent +
            ", mModelTestItemPlatform='" + mModelTestItemPlatform + '\'' +
            ", mModelTestItemRegion='" + mModelTestItemRegion + '\'' +
            ", mModelTestItemFeature='" + mModelTestItemFeature + '\'' +
            ", mModelTestItemMarkPosition='" + mModelTestItemMarkPosition + '\'' +
            ", mModelTestItemTitleRes='" + mModelTestItemTitleRes + '\'' + '}';
    }

    public String getModelTestItemFeature() {
        return mModelTestItemFeature;
    }

    public String getModelTestItemIndex() {
        return mModelTestItemIndex;
    }

    /**
     * Get the Intent associated with model test item
     *
     * @return the Intent of this ModelTestItem
     */
    public Intent getModelTestItemIntent() {
        return mModelTestItemIntent;
    }

    public String getModelTestItemName() {
        return mModelTestItemName;
    }

    public String getModelTestItemPlatform() {
        return mModelTestItemPlatform;
    }

    public String getModelTestItemRegion() {
        return mModelTestItemRegion;
    }

    public String getModelTestItemTitleRes() {
        return mModelTestItemTitleRes;
    }

    /**
     * An item is usable only with a name, an index and an Intent. The parser checks this at the
     * item's end tag, so an entry with no nested intent element is never stored.
     */
    public boolean isModelTestValid() {
        return (mModelTestItemName != null) && (mModelTestItemIndex != null) && (mModelTestItemIntent != null);
    }

    public void setModelTestItemFeature(String modelTestItemFeature) {
        mModelTestItemFeature = modelTestItemFeature;
    }

    public void setModelTestItemIndex(String modelTestItemIndex) {
        mModelTestItemIndex = modelTestItemIndex;
    }

    /**
     * Called by the parser once the nested intent element has been parsed, after the constructor
     * received null.
     */
    public void setModelTestItemIntent(Intent modelTestItemIntent) {
        mModelTestItemIntent = modelTestItemIntent;
    }

    public void setModelTestItemMarkPosition(String modelTestItemMarkPosition) {
        mModelTestItemMarkPosition = modelTestItemMarkPosition;
    }

    public void setModelTestItemName(String modelTestItemName) {
        mModelTestItemName = modelTestItemName;
    }

    public void setModelTestItemPlatform(String modelTestItemPlatform) {
        mModelTestItemPlatform = modelTestItemPlatform;
    }

    public void setModelTestItemRegion(String modelTestItemRegion) {
        mModelTestItemRegion = modelTestItemRegion;
    }

    /**
     * Stores the title resource value as text, as it came from the XML attribute.
     */
    public void setModelTestItemTitleRes(String modeltestItemTitle) {
        mModelTestItemTitleRes = modeltestItemTitle;
    }
}
