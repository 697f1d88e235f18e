/*
 * Rebuilds the current anti record directory from the saved anti-set setting, maps an anti item to
 * the screen that handles it, and reads the history record list. intiAnti first deletes the
 * current record root and then writes one file per configured item under its "anti_set" folder.
 * getAntiItemHandler matches the given item by name against the registered targets and builds an
 * explicit Intent. getHistoryRecordList reads the history list file one line per entry. All
 * callers share the single lazily created instance.
 */
package com.oplus.engineermode.anti.schedule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.FileUtils;
import android.text.TextUtils;

import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.antiset.AntiItemManager;
import com.oplus.engineermode.anti.antiset.AntiItemTarget;
import com.oplus.engineermode.anti.antiset.AntiSetItem;
import com.oplus.engineermode.anti.settings.AntiSetSettingManager;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiScheduleManager {
    private static final String TAG = "AntiScheduleManager";
    private static AntiScheduleManager sAntiScheduleManager;

    private AntiScheduleManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AntiScheduleManager getInstance() {
        if (sAntiScheduleManager == null) {
            sAntiScheduleManager = new AntiScheduleManager();
        }
        return sAntiScheduleManager;
    }

    /**
     * Init the Anti List: writes each item's setting into the current record directory
     */
    public void intiAnti(Context context) {
        //delete current
        Log.i(TAG,"deleteResult : "  + FileUtils.deleteContentsAndDir(AntiSettingFileImpl.getCurrentAntiRecordRootFile()));
        // The old record root is wiped before reading the setting, so items dropped from the
        // setting leave no stale files; the delete result is only logged, and the method goes on
        // even if it fails.
        JSONObject antiSetSetting = AntiSetSettingManager.getInstance().getAntiSetSetting(context);

        File antiSetConfigRootFile = AntiSettingFileImpl.getCurrentAntiRecordRootFile("anti_set");

        // A failed mkdirs is only logged; the writes below still run.
        if (!antiSetConfigRootFile.isDirectory()) {
            if (!antiSetConfigRootFile.mkdirs()) {
                Log.e(TAG, "anti schedule file mkdir failed");
            }
        }
        List<AntiSetItem> antiItems = AntiSetSettingManager.getInstance().getAntiSetItems(antiSetSetting);
        for (AntiSetItem item: antiItems) {
            try {
                String antiItemName = item.getItemName();
                JSONObject itemSetting = item.getItemSetting();

                // Each file is named after the item and holds its setting wrapped under that name,
                // e.g. item "cpu" gives file anti_set/cpu containing {"cpu":{...}}.
                JSONObject saveJSONObject = new JSONObject().put(antiItemName, itemSetting);

                if (saveJSONObject != null) {
                    FileOperationHelper.writeStringToFileSilent(TAG,new File(antiSetConfigRootFile, antiItemName).getAbsolutePath(), saveJSONObject.toString());
                }
            } catch (JSONException e) {
                // A JSON failure on one item is logged and the loop moves on to the next item.
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * @return Anti Select Intent
     */
    public Intent getAntiItemHandler(AntiItem antiItem) {
        List<AntiItemTarget> antiTarget = AntiItemManager.getInstance().getAllAntiItemTargets();
        for (AntiItemTarget antiItemTarget : antiTarget) {
            AntiItem item = antiItemTarget.getAntiItem();
            // antiItem and its name must be non-null; targets without an item are skipped, and the
            // first target whose item name matches wins.
            if (item != null && antiItem.getItemName().equals(item.getItemName())) {
                Intent intent = new Intent();
                // Explicit component in the com.oplus.engineermode package, using the target's
                // handler class name.
                intent.setComponent(new ComponentName("com.oplus.engineermode", antiItemTarget.getHandlerClassName()));
                return intent;
            }
        }
        // Returned when no target matches, so callers must check for null.
        return null;
    }


    /**
     * @return History Anti List
     */
    public List<String> getHistoryRecordList() {
        List<String> arrList = new ArrayList<>();
        File historyAntiRecordListFile = AntiSettingFileImpl.getHistoryAntiRecordListFile();
        // A missing file, or a directory at that path, yields an empty list.
        if (!historyAntiRecordListFile.isFile()) {
            return arrList;
        }
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(historyAntiRecordListFile);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Blank lines are dropped, e.g. "a", "", "b" gives [a, b].
                if (!TextUtils.isEmpty(line)) {
                    arrList.add(line);
                }
            }
        } catch (Exception e) {
            // Any read error is logged and swallowed, so the caller gets the lines read before the
            // failure.
            Log.i(TAG, e.getMessage());
        } finally {
            // Each reader is closed on its own so that a failure closing one still lets the other
            // close.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return arrList;
    }

}
