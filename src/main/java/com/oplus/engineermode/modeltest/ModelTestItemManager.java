package com.oplus.engineermode.modeltest;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for providing services for model test item,
 * such as Collect data of model test items
 */
public class ModelTestItemManager {
    private static final String TAG = "ModelTestItemManager";

    private static ModelTestItemManager sInstance;
    private static Map<String, ModelTestItem> sModelTestIteMap;

    /**
     * An object of {@link ModelTestItemManager} provides access to the model test items
     */
    private ModelTestItemManager() {
    }

    /**
     * The map is built once, on the first call. Later calls ignore their context, and items
     * filtered out at that time are never added afterwards.
     */
    public static ModelTestItemManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ModelTestItemManager();
            sModelTestIteMap = new HashMap<String, ModelTestItem>();
            ModelTestItemParser.parseModelTestList(context.getApplicationContext(), sModelTestIteMap);
        }
        return sInstance;
    }

    /**
     * Get a {@link ModelTestItem} by name from the model test item list
     *
     * @param modelTestItemName the name of the ModelTestItem
     * @return the ModelTestItem which has the same name
     */
    public ModelTestItem getModelTestItem(String modelTestItemName) {
        if (modelTestItemName == null) {
            Log.e(TAG, "invalid parameter");
            return null;
        }
        if (sModelTestIteMap != null) {
            // Returns null for a name that was not loaded, whether it was absent, filtered out or
            // invalid.
            return sModelTestIteMap.getOrDefault(modelTestItemName, null);
        }
        Log.e(TAG, "ModelTestItemMap not init");
        return null;
    }
}
