/*
 * Turns model-test XML config files into lists of ModelTestItem, keyed by each file's name. The
 * two parse overloads differ only in where files come from: a filesystem directory listing or the
 * app's "modeltest" asset folder. Both feed each stream to parserConfig and keep only non-empty
 * lists. parserConfig walks pull-parser events and resolves each ModelItem tag's name through
 * ModelTestItemManager, skipping names the lookup returns null for. Errors are logged and
 * swallowed, so one unreadable or malformed file never stops the others.
 */
package com.oplus.engineermode.modeltest;

import android.content.Context;
import android.content.res.AssetManager;

import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ModelTestListParser {
    private static final String TAG = "ModelTestListParser";
    private static final String MODEL_TEST_CONFIG_DIR_NAME = "modeltest";
    private static final String TAG_MODEL_TEST_ITEM = "ModelItem";
    private static final String ATTRIBUTE_MODEL_TEST_ITEM_NAME = "name";

    /**
     * configPath must name a directory; listFiles returns null for a missing path or a plain file,
     * which yields an empty map.
     */
    public static Map<String, List<ModelTestItem>> parse(
            ModelTestItemManager modelTestItemManager, String configPath) {
        Map<String, List<ModelTestItem>> modelTestListMap = new HashMap<>();
        File[] files = new File(configPath).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                InputStream inputStream = null;
                try {
                    // A subdirectory makes FileInputStream throw FileNotFoundException, an
                    // IOException, so it is logged and skipped.
                    inputStream = new FileInputStream(file);
                    List<ModelTestItem> list = parserConfig(modelTestItemManager, inputStream);
                    // Files without any resolvable ModelItem are left out, so callers never see
                    // empty lists.
                    if (!list.isEmpty()) {
                        modelTestListMap.put(file.getName(), list);
                    }
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException error) {
                            Log.i(TAG, error.getMessage());
                        }
                    }
                }
            }
        }
        return modelTestListMap;
    }

    /**
     * Same result shape as the directory overload, but reads from the asset folder named by
     * MODEL_TEST_CONFIG_DIR_NAME.
     */
    public static Map<String, List<ModelTestItem>> parse(Context context,
            ModelTestItemManager modelTestItemManager) {
        Map<String, List<ModelTestItem>> modelTestListMap = new HashMap<>();

        AssetManager assetManager = context.getAssets();
        try {
            String[] fileNames = assetManager.list(MODEL_TEST_CONFIG_DIR_NAME);
            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    InputStream inputStream = null;
                    try {
                        // Asset paths are relative to the assets root, e.g. fileName "basic.xml"
                        // gives "modeltest/basic.xml"; Locale.US keeps the format independent of
                        // the device locale.
                        String filePath = String.format(Locale.US, "%s/%s",
                                MODEL_TEST_CONFIG_DIR_NAME, fileName);
                        inputStream = assetManager.open(filePath);
                        List<ModelTestItem> list = parserConfig(modelTestItemManager, inputStream);
                        if (!list.isEmpty()) {
                            modelTestListMap.put(fileName, list);
                        }
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException error) {
                                Log.i(TAG, error.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Reached only when listing the asset folder fails; per-file errors are handled by the
            // inner catch.
            Log.i(TAG, e.getMessage());
        }
        return modelTestListMap;
    }

    /**
     * Returns items in document order; a name listed twice is added twice if the lookup resolves
     * it.
     */
    private static List<ModelTestItem> parserConfig(
            ModelTestItemManager modelTestItemManager, InputStream inputStream) {
        List<ModelTestItem> modelTestItemList = new ArrayList<>();
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");

            // The loop starts at START_DOCUMENT, where getName returns null, and advances one
            // event per pass until END_DOCUMENT.
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlPullParser.getName();
                // Only start tags named exactly "ModelItem" count, at any nesting depth; end tags,
                // text and other elements are passed over.
                if ((xmlPullParser.getEventType() == XmlPullParser.START_TAG) && TAG_MODEL_TEST_ITEM.equals(tagName)) {
                    // getAttributeValue returns null when the name attribute is absent, and that
                    // null is passed to the lookup as is.
                    String itemName = xmlPullParser.getAttributeValue(null, ATTRIBUTE_MODEL_TEST_ITEM_NAME);
                    ModelTestItem modelTestItem = modelTestItemManager.getModelTestItem(itemName);
                    if (modelTestItem != null) {
                        modelTestItemList.add(modelTestItem);
                    }
                }
                xmlPullParser.next();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return modelTestItemList;
    }
}
