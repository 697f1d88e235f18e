/*
 * Hosts one settings fragment chosen at run time. It reads the setting content, a fragment class
 * name and a list position from the launching intent, builds the fragment through that class's
 * static newInstance(String, int) by reflection, and places it in the main container. On back, the
 * fragment's result intent is returned with the fragment's item ID as the result code. If the
 * content extra is missing or building the fragment fails, no fragment is shown and back finishes
 * without setting a result.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

/**
 * Activity for item modification
 */

public class AgingItemModifyActivity extends FragmentActivity {

    public static final boolean DEBUG = true;
    public static final String TAG = "AgingItemModifyActivity";
    private AgingItemSettingFragment mAgingItemFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aging_item_modify);

        String agingItemSettingContent = null;
        try {
            agingItemSettingContent = getIntent().getStringExtra("aging_item_setting");
            if (DEBUG) {
                Log.i(TAG, "agingItemSettingContent = " + agingItemSettingContent);
            }
            if (agingItemSettingContent != null) {
                String agingItemName = getIntent().getStringExtra("aging_item_name");
                // A missing position becomes -1 and is handed to the fragment unchanged.
                int agingItemPosition = getIntent().getIntExtra("aging_item_position", -1);
                if (DEBUG) {
                    Log.i(TAG, "agingItemName = " + agingItemName + ", agingItemPosition = "
                            + agingItemPosition);
                }
                mAgingItemFragment = newAgingItemSettingFragmentInstance(agingItemName,
                        agingItemSettingContent, agingItemPosition);
                if (mAgingItemFragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                            mAgingItemFragment, "main").commit();
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the fragment transaction, is only logged, leaving
            // the activity with an empty container.
            if (DEBUG) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mAgingItemFragment != null) {
            Intent resultIntent = mAgingItemFragment.getResultData();
            // The result code carries the fragment's item ID rather than a standard OK or cancel
            // code.
            setResult(mAgingItemFragment.getAgingItemID(), resultIntent);
        }
        // The result must be set before this call, because the default back handling finishes the
        // activity.
        super.onBackPressed();
    }

    private AgingItemSettingFragment newAgingItemSettingFragmentInstance(String agingItemClassName,
            String agingItemSettingContent, int agingItemPosition) {
        AgingItemSettingFragment fragment = null;
        try {
            // The name must be a fully qualified class name. getDeclaredMethod finds only a
            // newInstance declared on that class itself, and invoke uses a null receiver because
            // the method is static.
            Class<?> cls = Class.forName(agingItemClassName);
            Method method = cls.getDeclaredMethod("newInstance", String.class, int.class);
            fragment = (AgingItemSettingFragment) method.invoke(null, agingItemSettingContent,
                    agingItemPosition);
        } catch (Exception e) {
            if (DEBUG) {
                Log.i(TAG, e.getMessage());
            }
        }
        // Null on any failure, which onCreate checks before committing.
        return fragment;
    }
}
