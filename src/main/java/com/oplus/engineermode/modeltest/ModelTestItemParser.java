/*
 * Walks the model test list XML with a pull parser, one event per loop pass, and fills the
 * caller's map with the items that apply to this device, keyed by name. At each ModelTestItem
 * start tag it filters by platform, region, then camera config or feature support, and builds an
 * item. A following intent element is attached to that item, and at the end tag a valid item is
 * put into the map. Any exception stops the walk and is only logged, so the map may be left partly
 * filled; the parser is closed on every path.
 */
package com.oplus.engineermode.modeltest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.oplus.engineermode.R;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.featureoption.FeatureOptionsManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusFeatureConfigManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.Locale;
import java.util.Map;

/**
 * This class is responsible for parsing model_test_list.xml
 */
class ModelTestItemParser {
    private static final String TAG = "ModelTestItemParser";

    /**
     * The XML resource read for the list.
     */
    private static final int MODEL_TEST_LIST_RES = R.xml.model_test_list;

    private static final String TAG_MODELTEST_ITEM = "ModelTestItem";
    private static final String TAG_MODELTEST_ITEM_INTENT = "intent";
    private static final String ATTRIBUTE_MODELTEST_NAME = "name";
    private static final String ATTRIBUTE_MODELTEST_INDEX = "index";
    private static final String ATTRIBUTE_MODELTEST_PLATFORM = "platform";
    private static final String ATTRIBUTE_MODELTEST_MARKPOSITION = "markposition";
    private static final String ATTRIBUTE_MODELTEST_REGION = "region";
    private static final String ATTRIBUTE_MODELTEST_FEATURE = "feature";
    private static final String ATTRIBUTE_MODELTEST_TITLE = "title";
    private static final String ATTRIBUTE_MODELTEST_CAMERA_CONFIG = "cameraconfig";

    /**
     * To parse modeltest list xml
     */
    static void parseModelTestList(Context context, Map<String, ModelTestItem> modelTestItemMap) {
        // Nothing is parsed or changed when either argument is null.
        if (context == null || modelTestItemMap == null) {
            Log.e(TAG, "invalid parameter");
            return;
        }

        XmlResourceParser parser = null;
        // The item open between its start and end tags, shared across loop passes. It stays null
        // while a filtered-out item is being read.
        ModelTestItem tempModelTestItem = null;
        // May be null; the AOSP feature check below is then treated as unsupported.
        PackageManager packageManager = context.getPackageManager();
        try {
            parser = context.getResources().getXml(MODEL_TEST_LIST_RES);
            if (parser == null) {
                Log.e(TAG, "invalid xml resource");
                return;
            }
            AttributeSet attributeSet = Xml.asAttributeSet(parser);
            // Each pass ends with parser.next(). The skip branches call next() themselves and then
            // continue, so no event is advanced twice.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Null for text events; equals on the constants handles that.
                String tag = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (TAG_MODELTEST_ITEM.equals(tag)) {
                        // a skipped item must not receive the following intent
                        tempModelTestItem = null;
                        // Name and index are not checked here; missing ones make the item fail
                        // isModelTestValid at its end tag.
                        String modelTestName = parser.getAttributeValue(null, ATTRIBUTE_MODELTEST_NAME);
                        String modelTestIndex = parser.getAttributeValue(null, ATTRIBUTE_MODELTEST_INDEX);
                        String modelTestPlatformValue = parser.getAttributeValue(null,
                            ATTRIBUTE_MODELTEST_PLATFORM);
                        // On an MTK board, QCOM items are dropped; on any other board, MTK items
                        // are dropped. Any other value, including ALL or a missing attribute, is
                        // kept on both.
                        if ((BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                            && ModelTestItem.MODELTEST_ITEM_PLATFORM_QCOM.equals(modelTestPlatformValue)) ||
                            (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                                && ModelTestItem.MODELTEST_ITEM_PLATFORM_MTK.equals(modelTestPlatformValue))) {
                            // Skipping leaves tempModelTestItem null, so the item's intent is
                            // ignored and its end tag stores nothing.
                            parser.next();
                            continue;
                        }
                        String modelTestRegioValue = parser.getAttributeValue(null, ATTRIBUTE_MODELTEST_REGION);
                        // EXP items are skipped on every device.
                        if (ModelTestItem.MODELTEST_ITEM_REGION_EXP.equals(modelTestRegioValue)) {
                            parser.next();
                            continue;
                        }
                        String modelTestFeatureValue = parser.getAttributeValue(null, ATTRIBUTE_MODELTEST_FEATURE);
                        String cameraConfigValue = parser.getAttributeValue(null,
                            ATTRIBUTE_MODELTEST_CAMERA_CONFIG);
                        // A present cameraconfig attribute decides on its own, and the feature
                        // attribute is then not checked at all.
                        boolean isCameraConfigEnable = (cameraConfigValue != null)
                            && CameraConfig.getConfigBooleanValue(cameraConfigValue);

                        if (cameraConfigValue != null) {
                            if (!isCameraConfigEnable) {
                                parser.next();
                                continue;
                            }
                        } else if (!TextUtils.isEmpty(modelTestFeatureValue)) {
                            boolean isFLComponentSupport = FeatureOptionsManager
                                .isFeatureSupport(modelTestFeatureValue);
                            boolean isOppoSupport = OplusFeatureConfigManager.hasFeature(modelTestFeatureValue);
                            boolean isAOSPSupport = false;
                            if (packageManager != null) {
                                isAOSPSupport = packageManager.hasSystemFeature(modelTestFeatureValue);
                            }
                            // The item is supported if any one of the three sources reports the
                            // feature; for example, a feature known only as a system feature still
                            // keeps the item.
                            boolean isFeatureSupport = isFLComponentSupport || isOppoSupport || isAOSPSupport;
                            if (!isFeatureSupport) {
                                parser.next();
                                continue;
                            }
                        }
                        String markPosition = parser.getAttributeValue(null, ATTRIBUTE_MODELTEST_MARKPOSITION);
                        String titlePosition = parser.getAttributeValue(null, ATTRIBUTE_MODELTEST_TITLE);
                        // The Intent starts as null and is filled in when the nested intent
                        // element is reached.
                        tempModelTestItem = new ModelTestItem(modelTestName, modelTestIndex, markPosition,
                            modelTestPlatformValue, modelTestRegioValue, modelTestFeatureValue, titlePosition, null);
                    } else if (TAG_MODELTEST_ITEM_INTENT.equals(tag)) {
                        // Parsed whether or not an item is open, but attached only when one is.
                        Intent modelTestIntent = Intent.parseIntent(context.getResources(), parser, attributeSet);
                        if (tempModelTestItem != null) {
                            tempModelTestItem.setModelTestItemIntent(modelTestIntent);
                        }
                    }
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // Only an item that passed the filters and has a name, index and Intent
                    // reaches the map.
                    if (TAG_MODELTEST_ITEM.equals(tag) && (tempModelTestItem != null) &&
                        tempModelTestItem.isModelTestValid()) {
                        String modelTestItemName = tempModelTestItem.getModelTestItemName();
                        // With duplicate names the later item wins. For example, two "Camera"
                        // items with indices "5" then "9" log "5 override by 9", and the map keeps
                        // index 9.
                        if (modelTestItemMap.containsKey(modelTestItemName)) {
                            ModelTestItem temp = modelTestItemMap.get(modelTestItemName);
                            Log.e(TAG, String.format(Locale.US, "%s override by %s",
                                temp.getModelTestItemIndex(),
                                tempModelTestItem.getModelTestItemIndex()));
                        }
                        modelTestItemMap.put(tempModelTestItem.getModelTestItemName(), tempModelTestItem);
                    }
                }
                parser.next();
            }
            // The size includes any entries the map already held before parsing.
            Log.i(TAG, "parse modeltest count : " + modelTestItemMap.size());
        } catch (Exception e) {
            // Items stored before the failure stay in the map.
            Log.i(TAG, e.getMessage());
        } finally {
            if (parser != null) {
                // Runs after success, an exception, or the early return for a missing resource.
                parser.close();
            }
        }
    }
}
