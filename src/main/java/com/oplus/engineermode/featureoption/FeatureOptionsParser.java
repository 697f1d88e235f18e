/*
 * Reads a flat XML file and copies each feature element's name and value attributes into a map the
 * caller owns. It pulls events one at a time until the end of the document, so nested or unrelated
 * elements are simply skipped. A failure while opening or parsing is logged, not thrown, and the
 * file reader is closed in every case.
 */
package com.oplus.engineermode.featureoption;

import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * entry mode, feature option parser <br>
 * target:<br>
 * parse feature/option list from xml<br>
 */
public class FeatureOptionsParser {

    private static final String TAG = "FeatureOptionsParser";

    private static final String TAG_FEATURE_ITEM = "feature";
    private static final String ATTRIBUTE_FEATURE_NAME = "name";
    private static final String ATTRIBUTE_FEATURE_VALUE = "value";

    /**
     * parser feature/option list from xml
     * @param xmlPath which xml path
     * @param featureOrderList out param
     */
    public static void parseOrderList(String xmlPath, Map<String, String> featureOrderList) {
        // The map is an output parameter; a null map or an empty path leaves everything untouched.
        if (TextUtils.isEmpty(xmlPath) || featureOrderList == null) {
            Log.e(TAG, "invalid parameter");
            return;
        }

        FileReader reader = null;
        try {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespace handling off, attributes are looked up by plain name and a null
                // namespace below.
                factory.setNamespaceAware(false);
                XmlPullParser xmlPullParser = factory.newPullParser();
                reader = new FileReader(xmlPath);
                xmlPullParser.setInput(reader);

                String name;
                // The first event is START_DOCUMENT; every iteration advances with next(), so each
                // event is checked exactly once.
                while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    name = xmlPullParser.getName();
                    if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
                            && TAG_FEATURE_ITEM.equals(name)) {
                        String key = xmlPullParser.getAttributeValue(null, ATTRIBUTE_FEATURE_NAME);
                        String value = xmlPullParser.getAttributeValue(null, ATTRIBUTE_FEATURE_VALUE);
                        // An element without a name attribute is ignored; a missing value
                        // attribute is stored as null; a repeated name overwrites the earlier
                        // value.
                        if (key != null) {
                            featureOrderList.put(key, value);
                        }
                    }
                    xmlPullParser.next();
                }
                Log.i(TAG, "parse feature count : " + featureOrderList.size());
            } catch (Exception ex) {
                Log.i(TAG, "parse feature exception caught : " + ex.getMessage());
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
