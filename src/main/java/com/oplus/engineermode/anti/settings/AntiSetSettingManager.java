/*
 * Loads, picks and saves the anti set setting, which is the JSONObject found under the
 * anti_items_setting key of a JSON file. Its keys that start with anti_special each hold one set
 * item. getAntiSetSetting(Context) first copies the bundled anti_config assets into an internal
 * directory. It then reads the external setting file when it exists, otherwise the default product
 * file, and falls back to the default setting file when that read yields nothing. Set item names
 * are ordered by their numeric suffix and turned into AntiSetItem objects. Saving wraps the
 * setting back under the same key, writing by default to the external file.
 */
package com.oplus.engineermode.anti.settings;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.FileUtils;
import android.text.TextUtils;

import com.oplus.engineermode.anti.antiset.AntiSetItem;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiSetSettingManager {

    private static final String TAG = "AntiSetSettingManager";
    private static final boolean DEBUG = true;

    /**
     * Top-level key in the setting files that wraps the whole set. Both reading and saving use it.
     */
    private static final String TAG_ANTI_SET_SETTING = "anti_items_setting";
    /**
     * Only keys starting with this prefix count as set items; other keys in the set object are
     * ignored when listing them.
     */
    public static final String TAG_ANTI_ITEM_NAME_PRE   = "anti_special";

    private AntiSetSettingManager() {

    }

    private static AntiSetSettingManager sAntiSetSettingManager;
    /**
     * Same lazy, synchronized singleton pattern as AntiSetItemSetting.
     */
    public static synchronized AntiSetSettingManager getInstance() {
        if (sAntiSetSettingManager == null) {
            sAntiSetSettingManager = new AntiSetSettingManager();
        }

        return sAntiSetSettingManager;
    }

    /**
     * Reads the whole file and returns the object under TAG_ANTI_SET_SETTING. A missing file,
     * unparsable text or a missing key each give null, which lets callers fall back to another
     * file.
     */
    private JSONObject getAntiSetSetting(File jsonFileDir) {
        JSONObject antiSetSetting = null;
        if (jsonFileDir.exists()) {
            String readFromJsonFile = FileOperationHelper.readFile(TAG, jsonFileDir);
            JSONObject data;
            try {
                data = new JSONObject(readFromJsonFile);
                antiSetSetting = data.getJSONObject(TAG_ANTI_SET_SETTING);

                Log.i(TAG, "getAntiSetSetting : " + antiSetSetting.toString());
            } catch (JSONException exception) {
                Log.e(TAG, exception.getMessage());
                antiSetSetting = null;
            }
        } else {
            Log.e(TAG, jsonFileDir.getAbsolutePath() + " not exists");
        }

        return antiSetSetting;
    }

    // Copies the bundled anti_config assets into the internal default config directory
    public void loadAntiConfigFromAssets(Context context) {
        Log.i(TAG, "loadAntiConfigFromAssets");
        AssetManager assetManager = context.getAssets();

        try {
            String[] files = assetManager.list("anti_config");

            if (files != null) {
                File internalAntiConfigPath = AntiSettingFileImpl.getInternalDefaultAntiConfigDirFile();
                Log.i(TAG, "internal anti_config path = " + internalAntiConfigPath.getAbsolutePath());
                // Clears the target directory first so that files no longer among the assets do
                // not linger, then recreates it below.
                FileUtils.deleteContentsAndDir(internalAntiConfigPath);

                if (!internalAntiConfigPath.isDirectory()) {
                    if (!internalAntiConfigPath.mkdirs()) {
                        // If the directory cannot be created, nothing is copied.
                        return;
                    }
                }

                for (String fileName : files) {
                    Log.i(TAG, "loadAntiConfigFromAssets file = " + fileName);
                    InputStream is = null;
                    byte[] buffer;
                    int count;
                    OutputStream os = null;
                    try {
                        is = assetManager.open(
                                String.format(Locale.US, "%s/%s", "anti_config", fileName));
                        // The buffer is sized from available(), and the whole buffer is written
                        // out after a single read.
                        buffer = new byte[is.available()];
                        count = is.read(buffer);
                        Log.i(TAG, "read count = " + count);
                        os = new FileOutputStream(new File(internalAntiConfigPath, fileName));
                        os.write(buffer);
                        os.flush();
                    } catch (IOException exception) {
                        // A failing file is logged and the loop moves on. Both streams are closed
                        // in finally, and an IOException thrown by close escapes to the outer
                        // catch, which ends the copy.
                        Log.i(TAG, exception.getMessage());
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    }
                }
            }
        } catch (IOException exception) {
            // A failure to list the asset directory is logged as the directory not existing.
            Log.i(TAG, "anti_config dir not exists");
        }
    }

    /**
     * The asset copy runs on every call, before any file is read. An external file that exists but
     * fails to parse goes straight to the default set setting; the product file is tried only when
     * the external file is absent.
     */
    public JSONObject getAntiSetSetting(Context context) {
        JSONObject productAntiSetSetting = null;
        JSONObject antiSetSetting = null;

        loadAntiConfigFromAssets(context);

        File externalAntiSetSettingFile = AntiSettingFileImpl.getExternalAntiSetSettingFile();
        if (externalAntiSetSettingFile.exists()) {
            productAntiSetSetting = getAntiSetSetting(externalAntiSetSettingFile);
        } else {
            File defaultProductSetSettingFile = AntiSettingFileImpl.getDefaultProductSetSettingFile();
            productAntiSetSetting = getAntiSetSetting(defaultProductSetSettingFile);
        }

        if (productAntiSetSetting == null) {
            antiSetSetting = getDefaultAntiSetSetting();
        } else {
            antiSetSetting = productAntiSetSetting;
        }

        return antiSetSetting;
    }

    /**
     * Loads the default set setting file and replaces each set item's items array with the merged
     * one from getAntiSetItemItems, so every known item appears with its defaults filled in. A
     * null merge result is stored as an empty array by updateAntiSetItemItems.
     */
    private JSONObject getDefaultAntiSetSetting() {
        JSONObject defaultAntiSetSetting = null;

        Log.i(TAG, "getDefaultAntiSetSetting");
        defaultAntiSetSetting = getAntiSetSetting(AntiSettingFileImpl.getDefaultAntiSetSettingFile());
        if (defaultAntiSetSetting != null) {
            Log.d(TAG, "defaultAntiSetSetting : " + defaultAntiSetSetting.toString());
            List<String> antiSetItemNameList = getAntiSetItemNameList(defaultAntiSetSetting);
            JSONObject antiSetItemSetting = null;
            for (String antiSetItemName : antiSetItemNameList) {
                try {
                    Log.d(TAG, "getDefaultAntiSetSetting antiSetItemName : " + antiSetItemName);
                    antiSetItemSetting = defaultAntiSetSetting.getJSONObject(antiSetItemName);
                    Log.d(TAG, "antiSetItemSetting : " + antiSetItemSetting.toString());
                    JSONArray antiSetItemItems = AntiSetItemSetting.getInstance().getAntiSetItemItems(antiSetItemSetting);
                    AntiSetItemSetting.getInstance().updateAntiSetItemItems(antiSetItemSetting, antiSetItemItems);
                    // The set item was already changed in place; this put stores the same
                    // reference again under its name.
                    defaultAntiSetSetting.put(antiSetItemName, antiSetItemSetting);
                } catch (JSONException exception) {
                    Log.e(TAG, exception.getMessage());
                }
            }
        }

        return defaultAntiSetSetting;
    }

    /**
     * Collects the keys that start with the prefix and sorts them by the integer after it. For
     * example, anti_special2 sorts before anti_special10, which plain string order would reverse.
     * A null setting gives an empty list.
     */
    public List<String> getAntiSetItemNameList(JSONObject antiSetSetting) {
        List<String> antiSetItemNames = new ArrayList<>();

        if (antiSetSetting != null) {
            Iterator<String> antiSetItemNamesIterator = antiSetSetting.keys();
            while (antiSetItemNamesIterator.hasNext()) {
                String antiSetItemName = antiSetItemNamesIterator.next();
                Log.d(TAG, "key : " + antiSetItemName);
                if (antiSetItemName.startsWith(TAG_ANTI_ITEM_NAME_PRE)) {
                    antiSetItemNames.add(antiSetItemName);
                }
            }

            // Sort by the numeric suffix after the name prefix
            antiSetItemNames.sort(new Comparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    try {
                        int index1 = Integer.parseInt(name1.substring(TAG_ANTI_ITEM_NAME_PRE.length()));
                        int index2 = Integer.parseInt(name2.substring(TAG_ANTI_ITEM_NAME_PRE.length()));

                        if (index1 < index2) {
                            return -1;
                        } else if (index1 == index2) {
                            return 0;
                        }
                    } catch (Exception exception) {
                        Log.d(TAG, exception.getMessage());
                    }

                    // The comparator returns 1 when index1 is greater than index2, and also
                    // whenever either suffix fails to parse as an integer.
                    return 1;
                }
            });
        }

        Log.i(TAG, "getAntiSetItemNameList : " + Arrays.toString(antiSetItemNames.toArray()));

        return antiSetItemNames;
    }

    /**
     * Looks up a set item by name. A missing key or a non-object value is logged and gives null.
     */
    public JSONObject getAntiSetItem(JSONObject antiSetSetting, String antiSetItemName) {
        JSONObject antiSetItem = null;

        if (antiSetSetting != null && antiSetItemName != null) {
            try {
                antiSetItem = antiSetSetting.getJSONObject(antiSetItemName);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItem;
    }

    /**
     * Puts the set item under antiSetItemName, replacing any earlier entry. A null set or a null
     * item setting makes this a no-op.
     */
    public void updateAntiSetItem(JSONObject antiSetSetting,
                                  String antiSetItemName,
                                  JSONObject antiSetItemSetting) {
        Log.i(TAG, "updateSetItem antiSetSetting = " + antiSetSetting);

        if (antiSetSetting != null && antiSetItemSetting != null) {
            if (DEBUG) Log.i(TAG, "antiSetItemSetting=" + antiSetItemSetting);

            try {
                antiSetSetting.put(antiSetItemName, antiSetItemSetting);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }
    }

    /**
     * Writes to the external file, which getAntiSetSetting(Context) prefers on the next load
     * whenever it exists.
     */
    public void saveAntiSetSetting(JSONObject antiSetSetting) {
        if (antiSetSetting != null) {
            Log.i(TAG, "saveAgingSetSetting, agingSetSetting=" + antiSetSetting.toString());
            saveAntiSetSetting(antiSetSetting,
                               AntiSettingFileImpl.getExternalAntiSetSettingFile());
        }
    }

    /**
     * Wraps the setting under TAG_ANTI_SET_SETTING so that getAntiSetSetting(File) can read it
     * back. A failed mkdirs is logged, and the write is still attempted.
     */
    public void saveAntiSetSetting(JSONObject antiSetSetting, File externalAntiSetSettingFile) {
        Log.i(TAG, "saveAntiSetSetting");
        if (antiSetSetting != null) {
            JSONObject data = new JSONObject();
            try {
                data.put(TAG_ANTI_SET_SETTING, antiSetSetting);
                if (!externalAntiSetSettingFile.getParentFile().exists()) {
                    if (!externalAntiSetSettingFile.getParentFile().mkdirs()) {
                        Log.e(TAG, "mkdirs fail, save anti set setting failed");
                    }
                }
                FileOperationHelper.writeStringToFile(TAG,
                                                      externalAntiSetSettingFile.getAbsolutePath(),
                                                      data.toString());
            } catch (JSONException execption) {
                Log.e(TAG, execption.getMessage());
            }
        }
    }

    /**
     * Builds AntiSetItem objects in numeric-suffix order. Entries that are not objects, or for
     * which loadFromSetting returns null, are skipped. A null setting gives null rather than an
     * empty list.
     */
    public List<AntiSetItem> getAntiSetItems(JSONObject antiSetSetting) {
        if (antiSetSetting != null) {
            List<AntiSetItem> antiSetItems = new ArrayList<>();

            List<String> antiSetItemNameList = getAntiSetItemNameList(antiSetSetting);
            for (String antiSetItemName : antiSetItemNameList) {
                JSONObject antiSetItemSetting;
                try {
                    antiSetItemSetting = antiSetSetting.getJSONObject(antiSetItemName);

                    AntiSetItem antiSetItem = AntiSetItem.loadFromSetting(antiSetItemSetting,
                                                                          antiSetItemName);
                    if (antiSetItem != null) {
                        antiSetItems.add(antiSetItem);
                    }
                } catch (JSONException exception) {
                    Log.e(TAG, exception.getMessage());
                }
            }

            Log.i(TAG, "getAntiSetItems : " + Arrays.toString(antiSetItems.toArray()));

            return antiSetItems;
        }

        return null;
    }

    /**
     * Replaces entry number results in the set item's items array with {itemName: resultSetting},
     * but only when that entry already has itemName as a key. For example, with items
     * [{A:..},{B:..}] and results 1, itemName B replaces B's setting, while itemName A changes
     * nothing. The array comes from getAntiSetItemItems, so indices follow the known-item order.
     * An out-of-range index is logged. Invalid arguments give null; otherwise the set item is
     * returned.
     */
    public JSONObject updateAntiSetItemSetting(JSONObject antiSetItemSetting,
                                               int results,
                                               JSONObject resultSetting,
                                               String itemName) {

        if (antiSetItemSetting != null && resultSetting != null && !TextUtils.isEmpty(itemName)
                && results >= 0) {
            JSONArray antiSetItemItems = AntiSetItemSetting.getInstance().getAntiSetItemItems(antiSetItemSetting);
            if (antiSetItemItems != null) {
                try {
                    JSONObject itemSetting = antiSetItemItems.getJSONObject(results);

                    if (itemSetting != null) {
                        if (itemSetting.has(itemName)) {
                            itemSetting = new JSONObject();
                            itemSetting.put(itemName, resultSetting);
                            antiSetItemItems.put(results, itemSetting);
                        }
                    }
                }catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }


                // The rebuilt array is written back even when no entry was replaced, so the stored
                // array becomes the merged one.
                AntiSetItemSetting.getInstance().updateAntiSetItemItems(antiSetItemSetting,
                                                                        antiSetItemItems);
            }
            return antiSetItemSetting;
        } else {
            Log.e(TAG, "updateAntiSetItemSetting invalid parameter");
        }

        return null;
    }

    public boolean isAntiItemValid(int itemId) {
        // Accepts ids 50001 through 50098 inclusive.
        return itemId < 50099 && itemId >= 50001;
    }
}
