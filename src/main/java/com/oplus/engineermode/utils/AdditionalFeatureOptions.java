/*
 * Lazily loads a JSON configuration file once, on the first getInstance call, and answers two
 * lookups from its "common" object. The parsed JSON sits in a static field that every caller
 * reads. If the file is missing, empty or not valid JSON, that field stays null and the getters
 * fall back: the server-domain lookup returns null and the region lookup returns "cn". The getters
 * are instance methods, so callers reach them only through getInstance, which guarantees loading
 * has been attempted first.
 */
package com.oplus.engineermode.utils;

import android.text.TextUtils;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.util.FileOperationHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalFeatureOptions {
    private static final String TAG = "AdditionalFeatureOptions";
    private static final String CONFIG_NAME = "config.json";
    private static final String CONFIG_TAG_COMMON = "common";
    private static final String CONFIG_TAG_SECRECY_SERVER = "secrecy_server_address";
    private static final String CONFIG_TAG_ENGINEER_REGION = "engineer.region";
    private static final String CONFIG_ENGINEER_REGION_DEFAULT = "cn";

    private static AdditionalFeatureOptions sAdditionalFeatureOptions;
    private static JSONObject sAdditionalConfigJson;

    private AdditionalFeatureOptions() {
    }

    /**
     * Synchronized so that concurrent first calls create one instance and attempt the load once; a
     * failed load is never retried, because later calls find the instance already set.
     */
    public static synchronized AdditionalFeatureOptions getInstance() {
        if (null == sAdditionalFeatureOptions) {
            sAdditionalFeatureOptions = new AdditionalFeatureOptions();
            loadExternalConfig();
        }
        return sAdditionalFeatureOptions;
    }

    private static void loadExternalConfig() {
        // PathPolicyUtils chooses which config.json under /etc/engineermode/ to use; the result
        // may be null, which is checked next.
        File externalConfigFile = PathPolicyUtils.getCfgTopPriorityFile(CONFIG_NAME,
                "/etc/engineermode/");
        String externalConfigContent;
        if (null != externalConfigFile && externalConfigFile.exists()) {
            Log.i(TAG, "loadExternalConfig config file : " + externalConfigFile.getAbsolutePath());
            externalConfigContent = FileOperationHelper.readFile(TAG, externalConfigFile);
            if (!TextUtils.isEmpty(externalConfigContent)) {
                try {
                    // A parse failure is only logged, leaving sAdditionalConfigJson null for both
                    // getters.
                    sAdditionalConfigJson = new JSONObject(externalConfigContent);
                } catch (JSONException e) {
                    Log.d(TAG, "loadExternalConfig e = " + e.getMessage());
                }
            } else {
                Log.i(TAG, "externalConfigContent invalid");
            }
        } else {
            Log.i(TAG, "externalConfigFile not found");
        }
    }

    public String getSecrecyDecryptServerDomain() {
        JSONObject commonJsonObject;
        if (null != sAdditionalConfigJson) {
            try {
                // getJSONObject throws when "common" is absent or not an object, and the catch
                // below turns that into a null result.
                commonJsonObject = sAdditionalConfigJson.getJSONObject(CONFIG_TAG_COMMON);
                if (null != commonJsonObject) {
                    // getString throws on a missing key, so an absent server entry also ends in
                    // the null return rather than an empty string.
                    return commonJsonObject.getString(CONFIG_TAG_SECRECY_SERVER);
                }
            } catch (JSONException e) {
                Log.d(TAG, "getSecrecyDecryptServerDomain e = " + e.getMessage());
            }
        }
        return null;
    }

    public String getEngineerRegion() {
        JSONObject commonJsonObject;
        if (null != sAdditionalConfigJson) {
            try {
                commonJsonObject = sAdditionalConfigJson.getJSONObject(CONFIG_TAG_COMMON);
                if (null != commonJsonObject) {
                    // optString supplies "cn" when the key is missing; a missing "common" object
                    // reaches the same default through the catch.
                    return commonJsonObject.optString(CONFIG_TAG_ENGINEER_REGION, CONFIG_ENGINEER_REGION_DEFAULT);
                }
            } catch (JSONException e) {
                Log.d(TAG, "getEngineerRegion e = " + e.getMessage());
            }
        }
        return CONFIG_ENGINEER_REGION_DEFAULT;
    }
}
