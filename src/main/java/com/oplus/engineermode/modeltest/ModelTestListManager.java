/*
 * Loads the lists of model tests from three places and hands back each as a map from config file
 * name to its ModelTestItem list. The three places are a config directory picked by
 * PathPolicyUtils under /etc/engineermode/, a "modeltest" directory on external storage, and the
 * app's "modeltest" asset folder. ModelTestListParser does all parsing, using the
 * ModelTestItemManager captured by the first getInstance call. Each loader does nothing while that
 * manager is null, so getInstance must come first. The internal map is cached statically; the
 * external and default maps are reparsed on every request.
 */
package com.oplus.engineermode.modeltest;

import android.content.Context;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.utils.EngineerEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ModelTestListManager {
    private static final String FILE_NAME_MODELTEST = "modeltest";

    /**
     * Set once, together with the singleton, on the first getInstance call; the Context passed to
     * later calls is ignored.
     */
    private static ModelTestItemManager sModelTestItemManager;
    private static ModelTestListManager sModelTestListManager;
    private static Map<String, List<ModelTestItem>> sInternalModelTestMap;
    private final static File EXTERNAL_MODEL_TEST_CONFIG_ROOT_FILE = new File(
            EngineerEnvironment.getExternalStorageDirFile(), FILE_NAME_MODELTEST);

    private Map<String, List<ModelTestItem>> mDefaultModelTestMap;
    private Map<String, List<ModelTestItem>> mExternalModelTestMap;

    private ModelTestListManager() {
    }

    /**
     * Lazily creates the single instance; later calls return the same object whatever Context they
     * pass.
     */
    public static ModelTestListManager getInstance(Context context) {
        if (sModelTestListManager == null) {
            sModelTestListManager = new ModelTestListManager();
            sModelTestItemManager = ModelTestItemManager.getInstance(context);
        }
        return sModelTestListManager;
    }

    private static void loadInternalConfig() {
        if (sModelTestItemManager != null) {
            File file = PathPolicyUtils.getCfgTopPriorityFile(FILE_NAME_MODELTEST,
                    "/etc/engineermode/");
            // When no file is found, the static map is left as it was, so before any successful
            // load getInternalModelTestConfig returns null.
            if ((file != null) && file.exists()) {
                sInternalModelTestMap = ModelTestListParser.parse(sModelTestItemManager,
                        file.getAbsolutePath());
            }
        }
    }

    private void loadExternalConfig() {
        if (sModelTestItemManager != null) {
            mExternalModelTestMap = ModelTestListParser.parse(sModelTestItemManager,
                    EXTERNAL_MODEL_TEST_CONFIG_ROOT_FILE.getAbsolutePath());
        }
    }

    /**
     * An empty cached map counts as not loaded, so a lookup that found no items is retried on the
     * next call instead of being cached.
     */
    public Map<String, List<ModelTestItem>> getInternalModelTestConfig() {
        if ((sInternalModelTestMap == null) || sInternalModelTestMap.isEmpty()) {
            loadInternalConfig();
        }
        return sInternalModelTestMap;
    }

    /**
     * Reparses the external directory on every call, so files added to storage are picked up, and
     * the new map replaces the previous one.
     */
    public Map<String, List<ModelTestItem>> getExternalModelTestConfig() {
        loadExternalConfig();
        return mExternalModelTestMap;
    }

    private void loadDefaultConfig(Context context) {
        if (sModelTestItemManager != null) {
            mDefaultModelTestMap = ModelTestListParser.parse(context, sModelTestItemManager);
        }
    }

    /**
     * Rereads the asset folder on every call; the result replaces the previous default map.
     */
    public Map<String, List<ModelTestItem>> getDefaultModelTestConfig(Context context) {
        loadDefaultConfig(context);
        return mDefaultModelTestMap;
    }
}
