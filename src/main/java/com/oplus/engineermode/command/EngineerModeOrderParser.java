/*
 * Reads an XML order list into a map from order name to EngineerModeOrderItem and reports the
 * list's version. parseOrderList opens the file, scans ahead to the OrderList element, reads its
 * version and hands the same pull parser to parseOrderItem. parseOrderItem walks the OrderItem
 * elements, drops items for the other board platform, for the EXP region or without a numeric
 * level, and stores the rest when their end tag arrives. When an intent element appears,
 * restoreFromXml reads it from the shared parser position into an Intent for the current item, so
 * all three methods advance one parser in turn.
 */
package com.oplus.engineermode.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Tag                       Attribute\Tag               Desc
 * OrderList                 version                     EngineerModeOrderList
 * OrderItem                 name                        the engineer mode order
 * OrderItem                 type                        the order type
 * OrderItem                 platform                    the order support platform: MTK or QCOM
 * OrderItem                 region                      the order support region: EXP, CN
 * OrderItem                 level                       the order support level: different secrecy require
 * intent                    none                        save the intent info
 * intent                    android:action              intent action
 * intent                    android:targetPackage       intent package name
 * intent                    android:targetClass         intent class name
 * intent                    android:flags               intent flags
 * intent                    android:type                intent type
 * categories                (any)                       intent categories
 * extra                     android:name                intent extra name
 * extra                     android:value               intent extra value
 * extra                     android:hasnext             intent extra has next node flag
 */
class EngineerModeOrderParser {
    private final static String TAG = "EngineerModeOrderParser";

    private final static String TAG_ORDER_LIST = "OrderList";
    private final static String ATTR_ORDER_LIST_VERSION = "version";

    private final static String TAG_ORDER_ITEM = "OrderItem";
    private final static String ATTRIBUTE_ORDER_NAME = "name";
    private final static String ATTRIBUTE_ORDER_TYPE = "type";
    private final static String ATTRIBUTE_ORDER_PLATFORM = "platform";
    private final static String ATTRIBUTE_ORDER_REGION = "region";
    private final static String ATTRIBUTE_ORDER_LEVEL = "level";
    private final static String ATTR_ACTION = "android:action";

    private final static String TAG_ORDER_ITEM_INTENT = "intent";
    private final static String ATTR_PACKAGE_NAME = "android:targetPackage";
    private final static String ATTR_CLASS_NAME = "android:targetClass";
    private final static String ATTR_FLAGS = "android:flags";
    private final static String ATTR_TYPE = "android:type";
    private final static String TAG_CATEGORIES = "categories";
    private final static String ATTR_CATEGORY = "category";
    private final static String TAG_EXTRA = "extra";
    private final static String ATTR_DATA_NAME = "android:name";
    private final static String ATTR_DATA_VALUE = "android:value";
    private final static String ATTR_HASH_NEXT = "android:hasnext";

    /**
     * Returns the OrderList version attribute, or -1 when the arguments are invalid, the attribute
     * is missing or no OrderList element exists. Once the file is open, orderMap is cleared and
     * then holds only this file's accepted items. If parsing throws, the exception is logged and
     * the map keeps whatever was stored before the failure. The result is then the version if it
     * had already been read, otherwise -1.
     */
    static int parseOrderList(Context context, File listFile, Map<String, EngineerModeOrderItem> orderMap, boolean isEncrypted) {
        // A missing file is handled like a null argument: it returns -1 and leaves the map
        // untouched.
        if ((orderMap == null) || (context == null) || !listFile.exists()) {
            Log.e(TAG, "invalid parameter");
            return -1;
        }

        Log.e(TAG, "parseOrderList listFile Path = " + listFile.getAbsolutePath());
        FileReader inOrderList = null;
        int version = -1;
        String verStr = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces off, prefixed attribute names such as "android:action" are matched
            // literally with a null namespace.
            factory.setNamespaceAware(false);
            XmlPullParser xmlPullParser = factory.newPullParser();
            inOrderList = new FileReader(listFile);
            xmlPullParser.setInput(inOrderList);

            orderMap.clear();
            // Advances event by event until the OrderList start tag. If the document has none, the
            // loop ends at END_DOCUMENT with an empty map and version -1.
            while(XmlPullParser.END_DOCUMENT != xmlPullParser.getEventType()) {
                String tagName = xmlPullParser.getName();
                if (XmlPullParser.START_TAG == xmlPullParser.getEventType() && TAG_ORDER_LIST.equals(tagName)) {
                    verStr = xmlPullParser.getAttributeValue(null, ATTR_ORDER_LIST_VERSION);
                    if (!TextUtils.isEmpty(verStr)) {
                        // A non-numeric version throws NumberFormatException, which the catch
                        // below turns into a -1 result with an empty map.
                        version = Integer.parseInt(verStr);
                    }
                    parseOrderItem(xmlPullParser, orderMap, isEncrypted);
                    // parseOrderItem consumes the rest of the list, so scanning stops after the
                    // first OrderList.
                    break;
                } else {
                    xmlPullParser.next();
                }
            }
            Log.i(TAG, "parse order count : " + orderMap.size());
            return version;
        } catch (Exception e) {
            Log.i(TAG, "Exception = " + e.getMessage());
        } finally {
            // Runs on both the normal and the exception path, so the reader is closed either way.
            if (inOrderList != null) {
                try {
                    inOrderList.close();
                } catch (IOException e) {
                    Log.i(TAG, "Exception = " + e.getMessage());
                }
            }
        }
        return version;
    }

    /**
     * Reads events after the OrderList start tag until its end tag or the end of the document.
     * orderItem carries the item under construction across events. It is set at an accepted
     * OrderItem start tag and set to null for a rejected one, so that item's intent and end tag
     * are ignored. It is stored into orderMap at the OrderItem end tag only if isOrderValid()
     * accepts it.
     */
    private static void parseOrderItem(XmlPullParser xmlPullParser, Map<String, EngineerModeOrderItem> orderMap, boolean isEncrypted) throws IOException, XmlPullParserException {
        if ((orderMap == null) || (xmlPullParser == null)) {
            return;
        }
        String tagName = null;
        EngineerModeOrderItem orderItem = null;
        while (true) {
            int type = xmlPullParser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                return;
            }
            tagName = xmlPullParser.getName();

            if (type == XmlPullParser.START_TAG) {
                if (TAG_ORDER_ITEM.equals(tagName)) {
                    String name = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ORDER_NAME);
                    String typeAttr = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ORDER_TYPE);
                    String platform = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ORDER_PLATFORM);
                    // On an MTK board, items marked QCOM are skipped; on other boards, items
                    // marked MTK are skipped. An item with no platform attribute passes on either
                    // board.
                    if (((ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) && "QCOM".equals(platform)) ||
                        (!(ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) && "MTK".equals(platform))) {
                        orderItem = null;
                        continue;
                    }
                    String region = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ORDER_REGION);
                    // Only the region value EXP is excluded; CN or a missing region is kept.
                    if ("EXP".equals(region)) {
                        orderItem = null;
                        continue;
                    }
                    String levelAttr = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ORDER_LEVEL);
                    int level = 0;
                    // For example, level="3" yields 3, while a missing, empty or non-numeric level
                    // such as "x" drops the item.
                    if (TextUtils.isEmpty(levelAttr)) {
                        Log.i(TAG, "invalid order, need a level attribute");
                        orderItem = null;
                        continue;
                    }
                    try {
                        level = Integer.parseInt(levelAttr);
                    } catch (NumberFormatException e2) {
                        Log.i(TAG, "invalid order levelAttr = " + levelAttr);
                        orderItem = null;
                        continue;
                    }
                    orderItem = new EngineerModeOrderItem(name, typeAttr, platform, region, level, null);
                } else if (TAG_ORDER_ITEM_INTENT.equals(tagName)) {
                    // Also runs for a rejected item, which advances the parser through the
                    // intent's content; the Intent is then dropped because orderItem is null.
                    Intent intent = restoreFromXml(xmlPullParser);
                    if (orderItem != null) {
                        orderItem.setOrderItemIntent(intent);
                    }
                } else {
                    // Other start tags, such as an extra or categories reached outside
                    // restoreFromXml, are skipped.
                    continue;
                }
            } else if (type == XmlPullParser.END_TAG) {
                if (TAG_ORDER_ITEM.equals(tagName)) {
                    if ((orderItem != null) && orderItem.isOrderValid()) {
                        String name = orderItem.getOrderItemName();
                        // A repeated name is logged but still overwrites the earlier entry, so the
                        // last accepted item with that name wins.
                        if (orderMap.containsKey(name)) {
                            Log.e(TAG, "order " + name + " already exists, it must be a bug!");
                        }
                        orderMap.put(orderItem.getOrderItemName(), orderItem);
                    }
                } else if (TAG_ORDER_LIST.equals(tagName)) {
                    // The end of OrderList ends item parsing and returns control to
                    // parseOrderList.
                    return;
                }
            }
        }
    }

    /**
     * Reads an intent element, including its categories and extras, into an Intent.
     */
    private static Intent restoreFromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        Intent intent = new Intent();
        // outerDepth is the depth of the intent start tag. End tags at this depth or deeper are
        // the candidates for stopping below.
        int outerDepth = parser.getDepth();
        int event = 0;
        String name = null;
        boolean hasNextFlag = false;
        String attrVal = parser.getAttributeValue(null, ATTR_ACTION);
        if (attrVal != null) {
            intent.setAction(attrVal);
        }
        attrVal = parser.getAttributeValue(null, ATTR_PACKAGE_NAME);
        String attrNameVal = parser.getAttributeValue(null, ATTR_CLASS_NAME);
        // A component is set only when both package and class are non-empty.
        if (!TextUtils.isEmpty(attrVal) && !TextUtils.isEmpty(attrNameVal)) {
            intent.setComponent(new ComponentName(attrVal, attrNameVal));
        }
        attrVal = parser.getAttributeValue(null, ATTR_FLAGS);
        if (attrVal != null) {
            try {
                // Flags are hexadecimal without a prefix: "10000000" becomes 0x10000000, or
                // 268435456. An unparsable value is logged and leaves the new Intent's flags at 0.
                intent.setFlags(Integer.parseInt(attrVal, 16));
            } catch (NumberFormatException nfe) {
                Log.i(TAG, "NumberFormatException = " + nfe.getMessage());
            }
        }
        attrVal = parser.getAttributeValue(null, ATTR_TYPE);
        if (attrVal != null) {
            intent.setType(attrVal);
        }
        while (true) {
            event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                return intent;
            }
            // Reading stops at the first end tag at or below the intent's depth unless the last
            // extra read had a non-empty hasnext. For an intent holding extras a then b, the end
            // tag of a returns here and leaves b to parseOrderItem, unless a carries hasnext. An
            // end tag of categories stops the loop the same way.
            if (event == XmlPullParser.END_TAG && parser.getDepth() >= outerDepth && !hasNextFlag) {
                return intent;
            }
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
                if (TAG_CATEGORIES.equals(name)) {
                    // Every attribute of categories is taken as a category name whatever the
                    // attribute is called, added from the last attribute to the first.
                    int N = parser.getAttributeCount() - 1;
                    while (N  >= 0) {
                        intent.addCategory(parser.getAttributeValue(N));
                        N--;
                    }
                } else if (TAG_EXTRA.equals(name)) {
                    String dataName = parser.getAttributeValue(null, ATTR_DATA_NAME);
                    String data_value = parser.getAttributeValue(null, ATTR_DATA_VALUE);
                    String hasNext = parser.getAttributeValue(null, ATTR_HASH_NEXT);
                    // Any non-empty hasnext value, even "false", sets the flag, and an extra
                    // without it clears the flag again.
                    if (!TextUtils.isEmpty(hasNext)) {
                        hasNextFlag = true;
                        Log.i(TAG, "restoreFromXml hasNext: " + hasNext);
                    } else {
                        hasNextFlag = false;
                    }
                    // Extras are stored as String values, and only when both name and value are
                    // non-empty.
                    if (!TextUtils.isEmpty(dataName) && !TextUtils.isEmpty(data_value)) {
                        intent.putExtra(dataName, data_value);
                    }
                } else {
                    Log.w(TAG, "restoreFromXml: unknown name=" + name);
                }
            }
            // Logs each event that did not end the loop.
            Log.i(TAG, "restoreFromXml event: " + event + ", name: " + parser.getName() + ", Depth: " + parser.getDepth()
                    + ", hasNextFlag: " + hasNextFlag);
        }
    }
}
