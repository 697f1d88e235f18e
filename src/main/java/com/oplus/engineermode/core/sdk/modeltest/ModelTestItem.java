/*
 * Holds the description of one model test entry: its name, index, launch Intent, platform and
 * region tags, feature, title resource and mark position. Every field except the Intent is stored
 * as a string. Callers build an entry through the constructor or the setters, check
 * isModelTestValid before using it, and read the position back as an int.
 */
package com.oplus.engineermode.core.sdk.modeltest;

import android.content.Intent;

import com.oplus.engineermode.utils.Log;

public class ModelTestItem {
    public static final String TAG = "ModelTestItem";

    /**
     * These are the tag values for the platform and region fields. Both ALL constants hold the
     * same string, so a match on "ALL" alone does not tell which field it came from.
     */
    public static final String MODELTEST_ITEM_PLATFORM_QCOM = "QCOM";
    public static final String MODELTEST_ITEM_PLATFORM_MTK = "MTK";
    public static final String MODELTEST_ITEM_PLATFORM_ALL = "ALL";
    public static final String MODELTEST_ITEM_REGION_CN = "CN";
    public static final String MODELTEST_ITEM_REGION_EXP = "EXP";
    public static final String MODELTEST_ITEM_REGION_ALL = "ALL";

    private String mModelTestItemName;
    private String mModelTestItemIndex;
    private Intent mModelTestItemIntent;
    private String mModelTestItemPlatform;
    private String mModelTestItemRegion;
    private String mModelTestItemFeature;
    private String mModelTestItemTitleRes;
    /**
     * This is kept as text and only turned into a number by getModelTestItemMarkPosition.
     */
    private String mModelTestItemMarkPosition;

    /**
     * The argument order differs from the field order: position comes third, and titleRes comes
     * before intent. Swapping two String arguments still compiles.
     */
    public ModelTestItem(String name, String index, String position, String platform,
            String region, String feature, String titleRes, Intent intent) {
        mModelTestItemName = name;
        mModelTestItemIndex = index;
        mModelTestItemMarkPosition = position;
        mModelTestItemPlatform = platform;
        mModelTestItemRegion = region;
        mModelTestItemFeature = feature;
        mModelTestItemIntent = intent;
        mModelTestItemTitleRes = titleRes;
    }

    /**
     * Only name, index and intent are required. Platform, region, feature, title and position may
     * be null.
     */
    public boolean isModelTestValid() {
        return !(mModelTestItemName == null || mModelTestItemIndex == null ||
                mModelTestItemIntent == null);
    }

    public String getModelTestItemName() {
        return mModelTestItemName;
    }

    public void setModelTestItemName(String name) {
        mModelTestItemName = name;
    }

    public String getModelTestItemIndex() {
        return mModelTestItemIndex;
    }

    public void setModelTestItemIndex(String index) {
        mModelTestItemIndex = index;
    }

    public Intent getModelTestItemIntent() {
        return mModelTestItemIntent;
    }

    public void setModelTestItemIntent(Intent intent) {
        mModelTestItemIntent = intent;
    }

    public String getModelTestItemPlatform() {
        return mModelTestItemPlatform;
    }

    public void setModelTestItemPlatform(String platform) {
        mModelTestItemPlatform = platform;
    }

    public String getModelTestItemRegion() {
        return mModelTestItemRegion;
    }

    public void setModelTestItemRegion(String region) {
        mModelTestItemRegion = region;
    }

    public String getModelTestItemFeature() {
        return mModelTestItemFeature;
    }

    public void setModelTestItemFeature(String feature) {
        mModelTestItemFeature = feature;
    }

    public String getModelTestItemTitleRes() {
        return mModelTestItemTitleRes;
    }

    public void setModelTestItemTitleRes(String resId) {
        mModelTestItemTitleRes = resId;
    }

    /**
     * Parses the stored text, so "3" returns 3. Null returns -1, and text such as "abc" also
     * returns -1 after the parse error is logged.
     */
    public int getModelTestItemMarkPosition() {
        if (mModelTestItemMarkPosition != null) {
            try {
                return Integer.parseInt(mModelTestItemMarkPosition);
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }

    public void setModelTestItemMarkPosition(String position) {
        mModelTestItemMarkPosition = position;
    }

    /**
     * Lists every field, and the Intent is printed through its own toString.
     */
    @Override
    public String toString() {
        return "ModelTestItem{" + "mModelTestItemName='" + mModelTestItemName + '\''
                + ", mModelTestItemIndex='" + mModelTestItemIndex + '\'' + ", mModelTestItemIntent="
                + mModelTestItemIntent + ", mModelTestItemPlatform='" + mModelTestItemPlatform
                + '\'' + ", mModelTestItemRegion='" + mModelTestItemRegion + '\''
                + ", mModelTestItemFeature='" + mModelTestItemFeature + '\''
                + ", mModelTestItemMarkPosition='" + mModelTestItemMarkPosition + '\''
                + ", mModelTestItemTitleRes='" + mModelTestItemTitleRes + '\'' + '}';
    }
}
