/*
 * Reads an XML file with a pull parser and copies the name and value attributes of every element
 * named feature into a map supplied by the caller. Nesting is ignored, so feature elements
 * anywhere in the document are taken. A later entry with the same name overwrites an earlier one.
 * A parse or read failure stops the loop but keeps the entries already added.
 */
package com.oplus.engineermode.core.sdk.featureoption;

import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeatureOptionsParser {
    private static final String TAG = "FeatureOptionsParser";

    private static final String TAG_FEATURE_ITEM = "feature";
    private static final String ATTRIBUTE_FEATURE_NAME = "name";
    private static final String ATTRIBUTE_FEATURE_VALUE = "value";


    /**
     *   Reads items of the form &lt;feature name="..." value="..."/&gt;.
     *
     * @param targetFilePath xml file
     * @param features value-holder
     */
    public static void parseOrderList(String targetFilePath, Map<String, String> features) {
        // An empty path or a null map returns at once and leaves the map untouched.
        if (TextUtils.isEmpty(targetFilePath) || features == null) {
            Log.e(TAG, "invalid parameter");
            return;
        }

        FileReader fileReader = null;
        XmlPullParser parser;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces off, getAttributeValue with a null namespace matches the plain
            // attribute names.
            factory.setNamespaceAware(false);

            parser = factory.newPullParser();

            fileReader = new FileReader(targetFilePath);

            parser.setInput(fileReader);

            // Each pass looks at the current event, then advances with next(). Text and end events
            // have no matching start tag, so they are skipped.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG && TAG_FEATURE_ITEM.equals(tagName)) {
                    final String featureName = parser.getAttributeValue(null, ATTRIBUTE_FEATURE_NAME);
                    final String featureValue = parser.getAttributeValue(null, ATTRIBUTE_FEATURE_VALUE);
                    // Elements without a name are skipped; a missing value attribute is stored as
                    // null.
                    if (featureName != null) {
                        features.put(featureName, featureValue);
                    }
                }
                parser.next();
            }

            Log.i(TAG, "parse feature count : " + features.size());

        } catch (Exception e) {
            Log.i(TAG, "parse feature exception caught : " + e.getMessage());
        } finally {
            // The reader is closed in finally so it is released on both the success and the
            // exception path.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                    /* DO NOTHING */
                }
            }
        }
    }
}
