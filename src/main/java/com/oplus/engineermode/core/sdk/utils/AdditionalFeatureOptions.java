/*
 * Lazily creates a singleton that loads one config.json, parses it once into a static JSON object
 * and answers two settings from its "common" object. The file is taken from the first of five
 * directories where it exists: engineer, big ball, carrier, region, then preload. If no file is
 * found, it is empty or it is not valid JSON, the object stays null and the getters fall back to
 * null for the server and "cn" for the region. The getters are instance methods, so callers reach
 * them through getInstance, which triggers the single load.
 */
package com.oplus.engineermode.core.sdk.utils;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides config value
 */
public class AdditionalFeatureOptions {
    private static final String TAG = "AdditionalFeatureOptions";

    private static final String ENGINEER_EXTERNAL_CONFIG_PATH = "etc/engineermode/config.json";

    private static final String CONFIG_TAG_COMMON = "common";

    private static final String CONFIG_TAG_SECRECY_SERVER = "secrecy_server_address";

    private static final String CONFIG_TAG_ENGINEER_REGION = "engineer.region";
    private static final String CONFIG_ENGINEER_REGION_DEFAULT = "cn";

    /**
     * Created once inside the synchronized getInstance.
     */
    private static AdditionalFeatureOptions sAdditionalFeatureOptions = null;
    /**
     * Null until a load succeeds; there is no reload, so a failed or missing file leaves it null
     * for the life of the process.
     */
    private static JSONObject sAdditionalConfigJson;

    /**
     * This is a class provides additional configurations.
     */
    private AdditionalFeatureOptions() {
    }

    /** Get instance of the AdditionalFeatureOptions.
     *
     * @return instance of AdditionalFeatureOptions class
     */
    public static synchronized AdditionalFeatureOptions getInstance() {
        // The synchronized method makes the first caller create the instance and load the file
        // exactly once; later calls return the same instance without rereading the file.
        if (sAdditionalFeatureOptions == null) {
            sAdditionalFeatureOptions = new AdditionalFeatureOptions();
            loadExternalConfig();
        }
        return sAdditionalFeatureOptions;
    }

    /**
     * read additional file config.json
     */
    private static void loadExternalConfig() {
        //First defaultDir, then custom and other priority
        File externalConfigFile = new File(EngineerEnvironment.getEngineerDirectory(),
                ENGINEER_EXTERNAL_CONFIG_PATH);
        // Each step checks the next directory only if the previous path had no file; for example,
        // if only the carrier directory has it, the big ball path is tried and then carrier is
        // used, and region and preload are never checked.
        if (!externalConfigFile.exists()) {
            externalConfigFile = new File(EngineerEnvironment.getMyBigBallDirectory(),
                    ENGINEER_EXTERNAL_CONFIG_PATH);
        }

        if (!externalConfigFile.exists()) {
            externalConfigFile = new File(EngineerEnvironment.getMyCarrierDirectory(),
                    ENGINEER_EXTERNAL_CONFIG_PATH);
        }

        if (!externalConfigFile.exists()) {
            externalConfigFile = new File(EngineerEnvironment.getMyRegionDirectory(),
                    ENGINEER_EXTERNAL_CONFIG_PATH);
        }

        if (!externalConfigFile.exists()) {
            externalConfigFile = new File(EngineerEnvironment.getMyPreloadDirectory(),
                    ENGINEER_EXTERNAL_CONFIG_PATH);
        }

        // When no directory had the file, this tests the preload path again and takes the
        // not-found branch.
        if (externalConfigFile.exists()) {
            Log.i(TAG, "loadExternalConfig config file : " + externalConfigFile.getAbsolutePath());
            String externalConfigContent = FileOperationHelper.readFile(TAG, externalConfigFile);
            if (!TextUtils.isEmpty(externalConfigContent)) {
                try {
                    // On a JSONException the field keeps its null value.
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

    /**
     * 获取config.json的解密服务器
     * @return 服务器
     */
    public String getSecrecyDecryptServerDomain() {
        if (sAdditionalConfigJson != null) {
            try {
                // getJSONObject throws when "common" is absent or not an object, and getString
                // throws when the server key is absent; both land in the catch and end in null.
                JSONObject commonJSONObject = sAdditionalConfigJson.getJSONObject(CONFIG_TAG_COMMON);
                if (commonJSONObject != null) {
                    return commonJSONObject.getString(CONFIG_TAG_SECRECY_SERVER);
                }
            } catch (JSONException e) {
                Log.d(TAG, "getSecrecyDecryptServerDomain e = " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 获取配置文件中的产品小区域
     * @return 区域，默认 "cn"
     */
    public String getEngineerRegion() {
        if (sAdditionalConfigJson != null) {
            try {
                JSONObject commonJSONObject = sAdditionalConfigJson.getJSONObject(CONFIG_TAG_COMMON);
                if (commonJSONObject != null) {
                    // optString gives "cn" when the region key is missing, while a missing
                    // "common" object goes through the catch to the same "cn".
                    return commonJSONObject.optString(CONFIG_TAG_ENGINEER_REGION, CONFIG_ENGINEER_REGION_DEFAULT);
                }
            } catch (JSONException e) {
                Log.d(TAG, "getEngineerRegion e = " + e.getMessage());
            }
        }
        return CONFIG_ENGINEER_REGION_DEFAULT;
    }
}
