/*
 * Singleton that reads the test set from a JSON config file under the engineer external cache
 * directory and writes run results back beneath a record folder there. Loading parses the file
 * with Gson into a WlanFtmTestSet. Saving takes JSON that is already serialized, plus a folder
 * name. It creates wlan_ftm/record/<name> when needed and then writes record.json or a per-case
 * file into it.
 */
package com.oplus.engineermode.wireless.wlanftm;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Locale;

public class WlanFtmTestManager {
    private static final String TAG = "WlanFtmTestManager";
    private static final String WLAN_FTM_CONFIG_FILE_NAME = "wlan_ftm/wifi_ftm.json";
    private static final String WLAN_FTM_TEST_RECORD_ROOT_PATH = "wlan_ftm/record/%s";
    private static final String WLAN_FTM_TEST_RECORD_FILE_NAME = "record.json";
    private static WlanFtmTestManager sWlanFtmTestManager;

    private WlanFtmTestManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance. The instance
     * itself holds no state.
     */
    public static synchronized WlanFtmTestManager getInstance() {
        if (sWlanFtmTestManager == null) {
            sWlanFtmTestManager = new WlanFtmTestManager();
        }
        return sWlanFtmTestManager;
    }

    public WlanFtmTestSet loadWlanFtmConfigJson() {
        Log.i(TAG, "loadWlanFtmConfigJson");
        File wlanFtmTestElementsFile =
                new File(EngineerEnvironment.getEngineerExternalCacheDir(), WLAN_FTM_CONFIG_FILE_NAME).getAbsoluteFile();
        // Gson returns null for null or empty text, and parse errors are caught below and also
        // return null. Callers must handle a null result from either path.
        String jsonStr = FileOperationHelper.readFile(TAG, wlanFtmTestElementsFile);
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, WlanFtmTestSet.class);
        } catch (Exception e) {
            Log.e(TAG, "loadWlanFtmConfigJson catch e = " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes recordJson to wlan_ftm/record/<recordPackageName>/record.json. If either argument is
     * null or empty, it only logs and writes nothing.
     */
    public void saveWlanFtmTestRecord(String recordJson, String recordPackageName) {
        Log.i(TAG, "saveWlanFtmTestRecord");
        if (TextUtils.isEmpty(recordJson) || TextUtils.isEmpty(recordPackageName)) {
            Log.e(TAG, "invalid recordJson or recordDirName");
            return;
        }
        File wlanFtmRecordDir = new File(EngineerEnvironment.getEngineerExternalCacheDir(),
                String.format(Locale.US, WLAN_FTM_TEST_RECORD_ROOT_PATH, recordPackageName));
        // mkdirs also creates the wlan_ftm and record parent folders if they are missing.
        if (!wlanFtmRecordDir.isDirectory()) {
            wlanFtmRecordDir.mkdirs();
        }
        FileOperationHelper.writeStringToFile(TAG,
                new File(wlanFtmRecordDir, WLAN_FTM_TEST_RECORD_FILE_NAME).getAbsolutePath(), recordJson);
    }

    /**
     * Uses the same folder layout as saveWlanFtmTestRecord, but names the file by caseFileName, so
     * each case's response sits beside record.json. All three arguments must be non-empty.
     */
    public void saveWlanFtmCommandCaseResponse(String recordJson, String recordPackageName, String caseFileName) {
        Log.i(TAG, "saveWlanFtmCommandCaseResponse");
        if (TextUtils.isEmpty(recordJson) || TextUtils.isEmpty(recordPackageName) || TextUtils.isEmpty(caseFileName)) {
            Log.e(TAG, "invalid recordJson or recordDirName or title");
            return;
        }
        File wlanFtmRecordDir = new File(EngineerEnvironment.getEngineerExternalCacheDir(),
                String.format(Locale.US, WLAN_FTM_TEST_RECORD_ROOT_PATH, recordPackageName));
        if (!wlanFtmRecordDir.isDirectory()) {
            wlanFtmRecordDir.mkdirs();
        }
        FileOperationHelper.writeStringToFile(TAG,
                new File(wlanFtmRecordDir, caseFileName).getAbsolutePath(), recordJson);
    }
}
