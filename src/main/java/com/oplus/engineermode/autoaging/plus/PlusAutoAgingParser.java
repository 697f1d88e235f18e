/*
 * Builds aging test items from an XML resource and appends them to the caller's list. parse steps
 * through the pull parser event by event. An AutoTestItem start tag reads its attributes and
 * creates an item unless its camera config or feature option is off. A nested intent tag attaches
 * an Intent flagged for auto aging. The AutoTestItem end tag adds the item to the list only if it
 * received an intent. getDefaultParsePath supplies the resource id used by default.
 */
package com.oplus.engineermode.autoaging.plus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseItem;
import com.oplus.engineermode.autotest.BaseParser;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.featureoption.FeatureOptionsManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

public class PlusAutoAgingParser extends BaseParser {

    private static final String TAG = "PlusAutoAgingParser";
    public PlusAutoAgingParser(Context context) {
        super(context);
    }

    private static final int AGING_LIST_RES = R.xml.plusautoaginglist;
    /**
     * Thirty seconds in milliseconds; dividing by ONE_SECOND_MILLIS gives 30, the default for the
     * duration attribute, which is in seconds.
     */
    private static final int DEFAULT_ITEM_DURATION = 30 * 1000;
    private static final int ONE_SECOND_MILLIS = 1000;
    /**
     * @param list the BaseItem list
     * @return true if parse successful
     */
    @Override
    public boolean parse(List<BaseItem> list, int resId) {
        if (list == null) {
            Log.e(TAG, "invalid list");
            return false;
        }
        XmlResourceParser xmlResourceParser = mContext.getResources().getXml(resId);
        if (xmlResourceParser == null) {
            Log.e(TAG, "load plus auto aging xml fail");
            return false;
        }
        try {
            AttributeSet attr = Xml.asAttributeSet(xmlResourceParser);
            BaseItem item = null;
            while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                String nodeName = xmlResourceParser.getName();
                if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("AutoTestItem".equals(nodeName)) {
                        // attributes here
					    @SuppressLint("Recycle") TypedArray a = mContext.getResources().obtainAttributes(attr, R.styleable.AutoTestItem);

                        // Attributes are read by index into the AutoTestItem styleable array, so
                        // these indices must match the order of that array.
                        String title = a.getString(3);
                        String summary = a.getString(4);
                        String summaryOn = a.getString(6);
                        String summaryOff = a.getString(5);
                        String feature = a.getString(2);
                        String config = a.getString(0);
                        // A missing duration gives 30000 / 1000 = 30 seconds, which setDuration
                        // later turns back into 30000 ms.
                        int duration = a.getInt(1, DEFAULT_ITEM_DURATION / ONE_SECOND_MILLIS);
                        a.recycle();

                        boolean settingOn = true;
                        // config takes precedence over feature; when both are absent the item
                        // stays enabled.
                        if (config != null) {
                            settingOn = CameraConfig.getConfigBooleanValue(config);
                        } else if (feature != null) {
                            settingOn = FeatureOptionsManager.isFeatureSupport(feature);
                        }

                        if (!settingOn) {
                            // Clearing item makes the following intent tag and the closing end tag
                            // ignore this entry; calling next() before continue stands in for the
                            // next() at the loop's end.
                            item = null;
                            xmlResourceParser.next();
                            continue;
                        }
                        item = new BaseItem(null, title, summary);
                        item.setToggleText(summaryOn, summaryOff);
                        item.setDuration(duration * ONE_SECOND_MILLIS);
                    } else if ("intent".equals(nodeName)) {
                        Intent intent = Intent.parseIntent(mContext.getResources(), xmlResourceParser, attr);
                        // An intent that does not belong to a kept item is still parsed but then
                        // dropped.
                        if (item != null) {
                            intent.putExtra("key_if_can_manual_exited", true);
                            intent.putExtra("key_is_autotest", false);
                            intent.putExtra("key_is_autoaging", true);
                            item.setIntent(intent);
                        }
                    }
                } else if (xmlResourceParser.getEventType() == XmlPullParser.END_TAG) {
                    // Items without an intent never reach the list.
                    if ("AutoTestItem".equals(nodeName) && (item != null) && (item.getIntent() != null)) {
                        list.add(item);
                        Log.i(TAG, item.toString());
                    }
                } else if (xmlResourceParser.getEventType() == XmlPullParser.TEXT) {
                    // reserve
                }
                xmlResourceParser.next();
            }
            // Success is reported even when no item was added.
            Log.i(TAG, "parse aging count : " + list.size());
            return true;
        } catch (Exception e) {
            // Any parse failure is logged and ends in false, but items added before the failure
            // stay in the list.
            Log.i(TAG, e.getMessage());
        } finally {
            // The parser is closed on both the success and failure paths.
            xmlResourceParser.close();
        }
        return false;
    }

    @Override
    public int getDefaultParsePath() {
        return AGING_LIST_RES;
    }
}
