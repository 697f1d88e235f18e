/*
 * Builds, edits and saves the aging-set configuration, a JSONObject whose keys of the form
 * aging_set_<n> each hold one aging set's settings. getAgingSetSetting(Context) first rebuilds the
 * internal default config directory from the aging_config assets. It then copies any product files
 * over it and reads the external runtime file, falling back to the product default file and then
 * the default file when that yields nothing. On disk the configuration is wrapped under the
 * "aging_set" key: saveAgingSetSetting writes that wrapper and the private file reader unwraps it.
 * The other methods name, list, add, replace and delete entries in a JSONObject the caller holds,
 * which reaches disk only through saveAgingSetSetting.
 */
package com.oplus.engineermode.aging.setting;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.FileUtils;
import android.text.TextUtils;

import com.oplus.engineermode.aging.agingset.AgingSetItem;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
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

/**
 * Holds no instance state. Every method works on JSONObjects or files passed in or found through
 * AgingSettingFileImpl, so one shared instance serves all callers.
 */
public class AgingSetSettingManager {
    /**
     * Tag:Log.
     */
    private static final String TAG = "AgingSetSettingManager";
    /**
     *  TAG:aging_set.
     */
    private static final String TAG_AGING_SET_SETTING = "aging_set";
    /**
     *  TAG:aging_set_.
     */
    private static final String TAG_AGING_SET_ITEM_NAME_PRE = "aging_set_";
    /**
     *  debug switch.
     */
    private static final boolean DEBUG = true;
    /**
     *  singleton instance.
     */
    private static AgingSetSettingManager sAgingSetSettingManager;
    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private AgingSetSettingManager() {
        // do nothing.
    }
    /**
     * method: getInstance.
     * get AgingSetSettingManager Instance
     * @return : sAgingSetSettingManager
     */
    public static synchronized AgingSetSettingManager getInstance() {
        // Created lazily under the class lock, so concurrent first calls still produce a single
        // instance.
        if (sAgingSetSettingManager == null) {
            sAgingSetSettingManager = new AgingSetSettingManager();
        }
        return sAgingSetSettingManager;
    }
    /**
     * Copies the aging_config assets into the internal default aging config dir.
     * @param context The Context activity which will be operated.
     */
    public void loadAgingConfigFromAssets(Context context) {
        // Runs on every getAgingSetSetting(Context) call, so the internal copy is rebuilt from the
        // assets each time.
        Log.i(TAG, "loadAgingConfigFromAssets");
        AssetManager am = context.getAssets();
        try {
            String[] list = am.list("aging_config");
            // A null listing skips all work and leaves the destination untouched. An empty listing
            // still clears and recreates the directory.
            if (list != null) {
                File destDir =
                        AgingSettingFileImpl.getInternalDefaultAgingConfigDirFile();
                Log.i(TAG,
                        "internal " + "aging_config" + " path = "
                                + destDir.getAbsolutePath());
                // The old directory is removed first so that files no longer in the assets do not
                // survive; product files are copied in afterwards by setProductFileToDefauleFile.
                FileUtils.deleteContentsAndDir(destDir);
                if (!destDir.isDirectory()) {
                    // If the directory cannot be created, nothing is copied and the method returns
                    // with the directory missing.
                    if (!destDir.mkdirs()) {
                        Log.i(TAG, "aging_config dir not exists");
                        return;
                    }
                }
                for (String fileName : list) {
                    Log.i(TAG, "loadAgingConfigFromAssets file = " + fileName);
                    InputStream is = null;
                    OutputStream bw = null;
                    try {
                        is = am.open(String.format(Locale.US, "%s/%s", "aging_config", fileName));
                        // Each asset is read into one buffer sized by available() and written out
                        // whole under the same file name in destDir.
                        byte[] buffer = new byte[is.available()];
                        int count = is.read(buffer);
                        Log.i(TAG, "read count = " + count);
                        bw = new FileOutputStream(new File(destDir, fileName));
                        bw.write(buffer);
                        bw.flush();
                    } catch (IOException e) {
                        // An IOException on one file is logged and the loop moves on to the next
                        // asset.
                        Log.i(TAG, e.getMessage());
                    } finally {
                        if (is != null) {
                            // An exception from close() leaves this finally block and reaches the
                            // outer catch, so the remaining files are not copied.
                            is.close();
                        }
                        if (bw != null) {
                            bw.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so getAgingSetSetting goes on to read whatever files
            // exist.
            Log.i(TAG, e.getMessage());
        }
    }
    /**
     * method: getAgingSetSetting
     * @param context : The Context activity which will be operated
     * @return : agingSetSetting
     */
    public JSONObject getAgingSetSetting(Context context) {
        // Order matters: assets are copied first, then product files overwrite same-named copies
        // in the same internal directory, and only then are the settings read.
        loadAgingConfigFromAssets(context);
        setProductFileToDefauleFile();
        // The external runtime file is used when it exists and parses with an aging_set object;
        // otherwise the default chain runs, which can still return null.
        JSONObject agingSetSetting = getAgingSetSetting(
                AgingSettingFileImpl.getExternalAgingSetSettingFile());
        if (agingSetSetting == null) {
            agingSetSetting = getDefaultAgingSetSetting();
        }
        return agingSetSetting;
    }
    /**
     * Returns null for a null setting. Otherwise the list follows getAgingSetItemNameList order:
     * the initialized item name, then the numbered aging_set_<n> entries, then the uninitialized
     * item name.
     */
    public List<AgingSetItem> getAgingSetItems(JSONObject runtimeAgingSetSetting) {
        List<AgingSetItem> agingSetItems = null;

        if (runtimeAgingSetSetting != null) {
            agingSetItems = new ArrayList<>();
            List<String> agingSetItemNameList = getAgingSetItemNameList(runtimeAgingSetSetting);
            for (String agingSetItemName : agingSetItemNameList) {
                try {
                    // getJSONObject throws when a name is absent or not an object, for example the
                    // initialized and uninitialized names if the setting has no such keys. That
                    // name is logged and skipped.
                    JSONObject agingSetItemSetting = runtimeAgingSetSetting
                            .getJSONObject(agingSetItemName);
                    AgingSetItem agingSetItem = AgingSetItem
                            .loadFromSetting(agingSetItemSetting, agingSetItemName);
                    if (agingSetItem != null) {
                        agingSetItems.add(agingSetItem);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            if (DEBUG) {
                Log.i(TAG, " getAgingSetItems " + Arrays.toString(agingSetItems.toArray()));
            }
        }

        return agingSetItems;
    }
    /**
     * method:getDefaultAgingSetSetting
     * @return: agingSetSetting
     */
    private JSONObject getDefaultAgingSetSetting() {
        Log.i(TAG, "getDefaultAgingSetSetting");
        // The product default file is tried before the default file. Null is returned only if
        // neither exists with a parsable aging_set object.
        JSONObject agingSetSetting = getAgingSetSetting(
                AgingSettingFileImpl.getExternalDefaultProductAgingSetSettingFile());
        if (agingSetSetting == null) {
            agingSetSetting = getAgingSetSetting(
                    AgingSettingFileImpl.getDefaultAgingSetSettingFile());
        }

        if (agingSetSetting != null) {
            // The name list also holds the initialized and uninitialized names. getJSONObject
            // throws for any of them the setting lacks, and the catch skips that entry.
            List<String> agingSetItemNameList = getAgingSetItemNameList(agingSetSetting);
            for (String agingSetItemName : agingSetItemNameList) {
                try {
                    JSONObject agingSetItemSetting = agingSetSetting
                            .getJSONObject(agingSetItemName);
                    // Each item's foreground and background arrays are read through
                    // AgingSetItemSetting and written straight back through its update methods, so
                    // the item ends up holding whatever those getters return.
                    JSONArray fgAgingItems = AgingSetItemSetting.getInstance()
                            .getAgingSetItemFGItems(agingSetItemSetting);
                    JSONArray bgAgingItems = AgingSetItemSetting.getInstance()
                            .getAgingSetItemBGItems(agingSetItemSetting);

                    //update FG Items
                    JSONObject tempItem = agingSetItemSetting;
                    AgingSetItemSetting.getInstance().updateAgingSetItemFGItems(tempItem, fgAgingItems);

                    //update BG Items
                    AgingSetItemSetting.getInstance().updateAgingSetItemBGItems(tempItem, bgAgingItems);
                    Log.i(TAG, "getDefaultAgingSetSetting : " + tempItem.toString());
                    // tempItem and agingSetItemSetting are the same object, so this put stores the
                    // already-updated object under its own name again.
                    agingSetSetting.put(agingSetItemName, agingSetItemSetting);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return agingSetSetting;
    }
    /**
     * method:setProductFileToDefauleFile.
     * Set DefaultFile As ProductFile.
     */
    private void setProductFileToDefauleFile () {
        // Copies every file in the external product directory into the internal default config
        // directory under the same name, replacing the asset copy loaded just before. Does nothing
        // when that directory is missing or empty.
        File productFile = AgingSettingFileImpl.getExternalDefaultProductAgingSetSettingFileList();
        if (!productFile.exists()) {
            Log.i(TAG, "setProductFileToDefauleFile ProductFile is not exist");
            return;
        }
        String[] fileListNames = productFile.list();
        if (fileListNames == null || fileListNames.length == 0) {
            Log.i(TAG, "setProductFileToDefauleFile list is null");
            return;
        }
        File destDir = AgingSettingFileImpl.getInternalDefaultAgingConfigDirFile();
        for (String fileListName : fileListNames) {
            // Each file's content is read as text, the old destination is deleted, and the text is
            // written to destFile.
            String baseSettingStr = FileOperationHelper.readFile(TAG,
                    AgingSettingFileImpl.getExternalDefaultProductAgingSetSettingItemFile(fileListName));
            Log.i(TAG, "setProductFileToDefauleFile productFile baseSettingStr:" + baseSettingStr);
            File destFile = new File(destDir, fileListName);
            FileUtils.deleteContentsAndDir(destFile);
            FileOperationHelper.writeStringToFile(TAG, destFile.getAbsolutePath(), baseSettingStr);
        }
    }
    /**
     * method:getRuntimeAgingSetSetting
     * @param recoverFile :The File of AgingSetSettingFile
     * @return :agingSetSetting
     */
    public JSONObject getRuntimeAgingSetSetting(File recoverFile) {
        // Reads the given file as it is, with no asset or product copying and no default fallback.
        // Null means the file is missing or lacks a parsable aging_set object.
        return getAgingSetSetting(recoverFile);
    }
    /**
     * method: getAgingSetItemName
     * @param index :The index of AgingSetItem
     * @return : aging set item name
     */
    public String getAgingSetItemName(int index) {
        // Builds the key for an index, e.g. 3 gives "aging_set_3". It does not check whether that
        // key already exists.
        return String.format(Locale.US, "%s%d", TAG_AGING_SET_ITEM_NAME_PRE, index);
    }
    /**
     * method : saveAgingSetSetting
     * @param agingSetSetting :The setting of AgingSetItem
     */
    public void saveAgingSetSetting(JSONObject agingSetSetting) {
        // A null setting is ignored. Otherwise it goes to the external runtime file that
        // getAgingSetSetting(Context) reads first.
        if (agingSetSetting != null) {
            Log.i(TAG, "saveAgingSetSetting, agingSetSetting=" + agingSetSetting.toString());
            saveAgingSetSetting(agingSetSetting, AgingSettingFileImpl.getExternalAgingSetSettingFile());
        }
    }
    /**
     * method: saveAgingSetSetting.
     * @param agingSetSetting :The setting of AgingSetItem
     * @param toFile: The File of AgingSetSettingFile
     */
    public void saveAgingSetSetting(JSONObject agingSetSetting, File toFile) {
        Log.i(TAG, "saveAgingSetSetting");
        if (agingSetSetting != null) {
            // The setting is wrapped as {"aging_set": setting}, the shape that the private file
            // reader unwraps.
            JSONObject jsonSave = new JSONObject();
            try {
                jsonSave.put(TAG_AGING_SET_SETTING, agingSetSetting);
                if (!toFile.getParentFile().exists()) {
                    // A failed mkdirs is only logged; the write is still attempted.
                    if (!toFile.getParentFile().mkdirs()) {
                        Log.e(TAG, "mkdirs fail, save aging set setting failed");
                    }
                }
                FileOperationHelper.writeStringToFile(TAG, toFile.getAbsolutePath(),
                        jsonSave.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
    /**
     * method: getAgingSetItemNameList.
     * @param agingSetSetting :The setting of AgingSetItem
     * @return: agingSetItemNameList
     */
    public List<String> getAgingSetItemNameList(JSONObject agingSetSetting) {
        // Collects the keys that carry the aging_set_ prefix and sorts them by number, then puts
        // the initialized item name first and the uninitialized one last. Even a null or empty
        // setting yields those two names.
        List<String> agingSetItemNameList = new ArrayList<>();
        if (agingSetSetting != null) {
            Iterator<String> keys = agingSetSetting.keys();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                if (key.startsWith(AgingSetSettingManager.TAG_AGING_SET_ITEM_NAME_PRE)) {
                    agingSetItemNameList.add(key);
                }
            }
            // Sorts by number, not by text, so aging_set_2 comes before aging_set_10. A suffix
            // that fails to parse makes compare return 1.
            agingSetItemNameList.sort(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    try {
                        int lhsIndex = Integer.parseInt(lhs.substring(TAG_AGING_SET_ITEM_NAME_PRE.length()));
                        int rhsIndex = Integer.parseInt(rhs.substring(TAG_AGING_SET_ITEM_NAME_PRE.length()));
                        if (lhsIndex < rhsIndex) {
                            return -1;
                        }
                        return lhsIndex == rhsIndex ? 0 : 1;
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    return 1;
                }
            });

        }
        agingSetItemNameList.add(0, AgingInitializedSetting.getInstance().getAgingItemName());
        agingSetItemNameList.add(AgingUninitializedSetting.getInstance().getAgingItemName());

        Log.i(TAG, "getAgingSetItemNameList : " + Arrays.toString(agingSetItemNameList.toArray()));
        return agingSetItemNameList;
    }
    /**
     * method: getAgingSetItem
     * @param agingSetSetting :The setting of AgingSetItem
     * @param agingSetItemName: The name  of AgingSetItem
     * @return: jsonObject
     */
    public JSONObject getAgingSetItem(JSONObject agingSetSetting, String agingSetItemName) {
        // Returns null when either argument is null, or when the name is absent or does not hold a
        // JSON object.
        if (agingSetSetting != null && agingSetItemName != null) {
            try {
                return agingSetSetting.getJSONObject(agingSetItemName);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return null;
    }
    /**
     * method: getNextAgingSetItemName.
     * @param agingSetSetting :The setting of AgingSetItem
     * @return: TAG_AGING_SET_ITEM_NAME_PRE + (maxIndex + 1)
     */
    public String getNextAgingSetItemName(JSONObject agingSetSetting) {
        Log.i(TAG, "getNextAgingSetItemName");
        // Names whose text after the prefix is not an integer, including names shorter than the
        // prefix, throw and are skipped by the catch.
        List<String> agingSetItemNameList = getAgingSetItemNameList(agingSetSetting);
        int maxIndex = 0;
        if (!agingSetItemNameList.isEmpty()) {
            for (String agingSetitemName : agingSetItemNameList) {
                try {
                    String indexString = agingSetitemName.substring(TAG_AGING_SET_ITEM_NAME_PRE.length());
                    Log.i(TAG, "indexString = " + indexString);
                    int index = Integer.parseInt(indexString);
                    if (index > maxIndex) {
                        // Avoid repeat
                        maxIndex = index;
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        // Worked example: keys aging_set_1 and aging_set_4 give maxIndex 4 and return aging_set_5.
        // A gap left by a deleted aging_set_2 is not reused, and with no numbered keys the result
        // is aging_set_1.
        maxIndex++;
        return TAG_AGING_SET_ITEM_NAME_PRE + maxIndex;
    }
    /**
     * method: deleteAgingSetItem.
     * @param agingSetSetting :The setting of AgingSetItem
     * @param agingSetItemName: The name  of AgingSetItem
     */
    public void deleteAgingSetItem(JSONObject agingSetSetting,
            String agingSetItemName) {
        Log.i(TAG, "deleteAgingSetItem agingSetItemName = "
                + agingSetItemName);
        if (agingSetSetting != null && agingSetItemName != null) {
            // Removing a name that is not present leaves the object unchanged. The change stays in
            // memory until saveAgingSetSetting writes it.
            agingSetSetting.remove(agingSetItemName);
        }
    }
    /**
     * method: updateAgingSetItem.
     * @param agingSetSetting :The setting of AgingSetItem
     * @param agingSetItemName: The name  of AgingSetItem
     * @param agingSetItemSetting: The setting to store under agingSetItemName
     */
    public void updateAgingSetItem(JSONObject agingSetSetting,
            String agingSetItemName, JSONObject agingSetItemSetting) {
        Log.i(TAG, "updateAgingSetItem agingSetItemName = "
                + agingSetItemName);
        if (agingSetSetting != null && agingSetItemName != null
            && agingSetItemSetting != null) {
            Log.i(TAG, "1.agingSetItemName=" + agingSetItemName
                    + ", agingSetItemSetting=" + agingSetItemSetting);
            try {
                // put replaces any entry already stored under the name, so this both adds new
                // items and overwrites existing ones.
                agingSetSetting.put(agingSetItemName, agingSetItemSetting);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public JSONObject updateAgingSetItemSetting(JSONObject agingSetItemSetting, boolean isForegroundItem,
                                          int agingItemIndex, JSONObject itemDetail, String key) {
        // Returns null only for these invalid arguments; in every other case the same
        // agingSetItemSetting object comes back.
        if (agingSetItemSetting == null || itemDetail == null
                || TextUtils.isEmpty(key) || agingItemIndex < 0) {
            Log.e(TAG, "updateAgingSetItemSetting invalid parameter");
            return null;
        }
        JSONArray items;
        if (isForegroundItem) {
            items = AgingSetItemSetting.getInstance().getAgingSetItemFGItems(agingSetItemSetting);
        } else {
            items = AgingSetItemSetting.getInstance().getAgingSetItemBGItems(agingSetItemSetting);
        }

        try {
            if (items != null) {
                // An index past the end of the array makes getJSONObject throw; the catch logs it
                // and leaves the array as it was.
                JSONObject jo = items.getJSONObject(agingItemIndex);
                // The element is replaced only if it already contains key, and the new element
                // holds just that key. For example, {"a":{..},"b":{..}} with key "a" becomes {"a":
                // itemDetail}, dropping "b".
                if (jo != null && jo.has(key)) {
                    JSONObject updates = new JSONObject();
                    updates.put(key, itemDetail);
                    items.put(agingItemIndex, updates);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // The array is written back even when nothing in it changed.
        if (isForegroundItem) {
            AgingSetItemSetting.getInstance().updateAgingSetItemFGItems(agingSetItemSetting, items);
        } else {
            AgingSetItemSetting.getInstance().updateAgingSetItemBGItems(agingSetItemSetting, items);
        }
        return agingSetItemSetting;
    }

    /**
     * method: getAgingSetSetting.
     * @param agingSetSettingFile: The file of AgingSetSettingFile
     * @return: agingSetSetting
     */
    private JSONObject getAgingSetSetting(File agingSetSettingFile) {
        JSONObject agingSetSetting = null;
        // Expects the file text to be a JSON object with an aging_set object inside. A parse error
        // or a missing key is logged and null is returned.
        if (agingSetSettingFile.exists()) {
            String recoverString = FileOperationHelper.readFile(TAG,
                    agingSetSettingFile);
            try {
                JSONObject rootDic = new JSONObject(recoverString);
                agingSetSetting = rootDic.getJSONObject(TAG_AGING_SET_SETTING);
                Log.i(TAG, "getAgingSetSetting " + agingSetSetting.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            Log.e(TAG, agingSetSettingFile.getAbsolutePath() + " not exists");
        }
        return agingSetSetting;
    }
}
