/*
 * Reads the list of strings for one numbered test from an XML resource chosen by locale. The
 * constructor opens one parser: on diagnostic_tools_constants when the locale name contains zh_HK
 * or zh_CN, and on diagnostic_tools_constants_us otherwise. getSettings then walks that parser
 * forward to the item whose index matches and gathers the text of its contant elements. The parser
 * is never rewound, so each call starts where the previous one stopped.
 */
package com.oplus.engineermode.diagnostic.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class XMLTool {
    private static final int DEFAULT_KEY = -1;
    private final String TAG = "XMLTool";
    private Context mContext;
    /**
     * Shared cursor into the XML; its position carries over from one getSettings call to the next.
     */
    private XmlResourceParser mXmlResourceParser;

    public XMLTool(Context context) {
        mContext = context;
        if (Locale.getDefault().toString().contains("zh_HK")
                || Locale.getDefault().toString().contains("zh_CN")) {
            Log.d(TAG, "CHINESE LANGUAGE");
            mXmlResourceParser = mContext.getResources().getXml(R.xml.diagnostic_tools_constants);
        } else {
            mXmlResourceParser = mContext.getResources().getXml(R.xml.diagnostic_tools_constants_us);
        }
    }


    /**
     * Returns null when the parser or testType is null, and otherwise a vector that is empty if no
     * item matched. For testType "3" the scan finds the item with index="3", then adds the text of
     * each contant start tag until that item's end tag. A parse or IO error stops the scan and
     * returns whatever was gathered so far.
     */
    public Vector<String> getSettings(String testType) {
        Log.d(TAG, "receive type is:" + testType);

        Vector<String> data = new Vector<String>();
        if (mXmlResourceParser == null || testType == null) {
            Log.e(TAG, "xrp or testType is null");
            return null;
        }

        try {
            int eventType = mXmlResourceParser.getEventType();
            boolean doneTheMatch = false;
            boolean startMatching = false;
            int receTestType = DEFAULT_KEY;

            while (!doneTheMatch && (eventType != XmlResourceParser.END_DOCUMENT)) {
                switch (eventType) {
                    case XmlResourceParser.START_TAG: {
                        if (mXmlResourceParser.getName().equals("item")) {
                            String index = mXmlResourceParser.getAttributeValue(null, "index");
                            int indexOfInt = DEFAULT_KEY;
                            try {
                                // If either the index attribute or testType fails to parse (a
                                // missing attribute included), indexOfInt is set back to -1 and
                                // this item cannot match. Because -1 is the sentinel, an item with
                                // index -1 never matches either.
                                indexOfInt = Integer.parseInt(index);
                                receTestType = Integer.parseInt(testType);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "ERROR happened parsing");
                                indexOfInt = DEFAULT_KEY;
                            }
                            Log.d(TAG, "index:" + index + ", testType:" + testType
                                    + ", indexOfInt:" + indexOfInt
                                    + ", receTestType:" + receTestType);
                            if ((receTestType != DEFAULT_KEY) && (indexOfInt != DEFAULT_KEY) && (indexOfInt == receTestType)) {
                                startMatching = true;
                                Log.d(TAG, "Start true");
                            }
                        } else if (startMatching && mXmlResourceParser.getName().equals("contant")) {
                            // nextText leaves the parser on the contant end tag, which the next()
                            // call below steps past.
                            String ss = mXmlResourceParser.nextText();
                            Log.d(TAG, "contant:" + ss);
                            data.add(ss);
                        }
                        break;
                    }
                    case XmlResourceParser.END_TAG: {
                        String name = mXmlResourceParser.getName();
                        if (name.equals("item") && startMatching) {
                            // The loop then stops without calling next(), leaving the parser on
                            // this end tag for the following call.
                            doneTheMatch = true;
                        }
                    }
                    break;
                    default:
                        break;
                }

                if (!doneTheMatch) {
                    eventType = mXmlResourceParser.next();
                }
            }
        } catch (XmlPullParserException e1) {
            Log.i(TAG, e1.getMessage());
        } catch (IOException e1) {
            Log.i(TAG, e1.getMessage());
        }

        return data;
    }
}
