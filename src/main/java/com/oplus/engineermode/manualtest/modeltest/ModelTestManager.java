/*
 * Holds the ordered list of test items for one action and a cursor into it, picking the list from
 * the external, then internal, then default config, and otherwise using an empty list. The cursor
 * starts at -1; getNextIntent advances it, and the other getters read the item under it, returning
 * null, "" or -1 when it is out of range. The activity saves and restores the cursor through
 * getCurrentIndex and setCurrentIndex.
 */
package com.oplus.engineermode.manualtest.modeltest;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oplus.engineermode.modeltest.ModelTestItem;
import com.oplus.engineermode.modeltest.ModelTestListManager;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelTestManager {

    private static final String TAG = "ModelTestListManager";

    private final List<ModelTestItem> mModelTestList;
    /**
     * -1 means no item has started; the first getNextIntent moves it to 0.
     */
    private int mIndex = -1;

    public ModelTestManager(Context context, String action) {
        ModelTestListManager modelTestListManager = ModelTestListManager.getInstance(context.getApplicationContext());
        Map<String, List<ModelTestItem>> internalModelTestConfig = modelTestListManager.getInternalModelTestConfig();
        Map<String, List<ModelTestItem>> externalModelTestConfig = modelTestListManager.getExternalModelTestConfig();
        Map<String, List<ModelTestItem>> defaultModelTestConfig = modelTestListManager.getDefaultModelTestConfig(context);
        // The external config wins over internal, and internal over default, for the same action
        // key.
        if (externalModelTestConfig != null && externalModelTestConfig.containsKey(action)) {
            mModelTestList = externalModelTestConfig.get(action);
        } else if (internalModelTestConfig != null && internalModelTestConfig.containsKey(action)) {
            mModelTestList = internalModelTestConfig.get(action);
        } else if (defaultModelTestConfig != null && defaultModelTestConfig.containsKey(action)) {
            mModelTestList = defaultModelTestConfig.get(action);
        } else {
            mModelTestList = new ArrayList<>();
        }
        Log.d(TAG, "SIZE : " + mModelTestList.size());
    }

    Intent getCurrentIntent() {
        Log.d(TAG, "getCurrentIntent mIndex: " + mIndex);
        if (mIndex >= 0 && mIndex < mModelTestList.size()) {
            return mModelTestList.get(mIndex).getModelTestItemIntent();
        } else {
            return null;
        }
    }

    String getMarkTitle() {
        Log.d(TAG, "getMarkPosition mIndex: " + mIndex);
        if (mIndex >= 0 && mIndex < mModelTestList.size()) {
            return mModelTestList.get(mIndex).getModelTestItemTitleRes();
        } else {
            return "";
        }
    }

    int getMarkPosition() {
        Log.d(TAG, "getMarkPosition mIndex: " + mIndex);
        if (mIndex >= 0 && mIndex < mModelTestList.size()) {
            return mModelTestList.get(mIndex).getModelTestItemMarkPosition();
        } else {
            return -1;
        }
    }

    public int getItemCount() {
        return mModelTestList.size();
    }

    Intent getNextIntent() {
        Log.d(TAG, "getNextIntent mIndex: " + mIndex);
        if (hasNextIntent()) {
            mIndex++;
            return getCurrentIntent();
        }
        return null;
    }

    String getCurrentTitle() {
        Log.d(TAG, "getCurrentTitle mIndex: " + mIndex);
        if (mIndex >= 0 && mIndex < mModelTestList.size()) {
            return mModelTestList.get(mIndex).getModelTestItemName();
        } else {
            return null;
        }
    }

    boolean hasNextIntent() {
        Log.d(TAG, "hasNextIntent mIndex: " + mIndex);
        // With 3 items this is true at indexes -1, 0 and 1 and false at 2, so getNextIntent never
        // moves past the last item.
        return mIndex < mModelTestList.size() - 1;
    }

    /**
     * Removes every item whose name equals the given string; the cursor is left unchanged.
     */
    public void removeItem(String action) {
        if (mModelTestList != null && !TextUtils.isEmpty(action)) {
            Iterator<ModelTestItem> iterator = mModelTestList.iterator();
            while (iterator.hasNext()) {
                if (action.equals(iterator.next().getModelTestItemName())) {
                    iterator.remove();
                }
            }
        }
    }

    int getCurrentIndex() {
        return mIndex;
    }

    void setCurrentIndex(int index) {
        // No range check; an out-of-range index makes the getters return their empty values.
        mIndex = index;
    }
}
