/*
 * Shows production-data detection results as a preference screen with one group per category from
 * ProductionDataManager, each first holding a "detecting" placeholder row, and then starts
 * detection of every category. As each category finishes, onProgress finds its group by the
 * category ID key, empties it and fills it with one row per detail item showing ID, title,
 * optional detail and a pass or fail state. The final all-done callback only logs. When the
 * fragment is destroyed, the manager cleans up its items.
 */
package com.oplus.engineermode.productiondata;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.entrance.widget.ImageOptionPreference;
import com.oplus.engineermode.productiondata.item.BaseItem;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.utils.Log;

import java.util.List;
import java.util.Locale;

public class ProductionDataDetect extends EngineerFragmentCompat {
    private static final String TAG = "ProductionDataDetect";

    /**
     * Built in onCreatePreferences; onProgress looks up category groups in it, so it must exist
     * before detection reports arrive.
     */
    private PreferenceScreen mPreferenceScreen;
    private ProductionDataManager mProductionDataManager;

    private final ProductionDataManager.DeviceStateUpdateCallback mDeviceStateUpdateCallback
            = new ProductionDataManager.DeviceStateUpdateCallback() {
        @Override
        public void update(List<ProductionDataDetailCategory> categoryDetails) {
            Log.i(TAG, "all detect done");
        }

        @Override
        public void onProgress(final ProductionDataDetailCategory category) {
            Log.i(TAG, "onProgress : " + category.toString());
            // Groups are keyed by the decimal category ID set in onCreatePreferences, so category
            // 7 is found under key "7".
            final Preference pref
                    = mPreferenceScreen.findPreference(String.format(Locale.US,
                    "%d", category.getCategoryID()));

            // A report for a category with no matching group is dropped without changing the
            // screen.
            if (pref instanceof PreferenceCategory) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) pref;
                // Clearing first removes the "detecting" placeholder and any rows from an earlier
                // report, so rows are not duplicated.
                preferenceCategory.removeAll();
                int itemAmount = category.getDetailItemsAmount();
                if (itemAmount > 0) {
                    for (int i = 0; i < itemAmount; i++) {
                        ProductionDataDetailItem item = category.getDetailItemByIndex(i);

                        int itemID = item.getItemID();
                        String title = item.getItemTitle();
                        boolean result = item.getItemResult();
                        String detail = item.getItemDetail();

                        ImageOptionPreference preference = new ImageOptionPreference(mContext);
                        preference.setTitle(String.format(Locale.US, "[%d]%s", itemID, title));
                        preference.setKey(String.format(Locale.US, "%d", itemID));
                        preference.setIconSpaceReserved(false);
                        // A null or empty detail leaves the row without a summary.
                        if (!TextUtils.isEmpty(detail)) {
                            preference.setSummary(detail);
                        }

                        // 1 = passed, 2 = failed
                        preference.setState(result ? 1 : 2);
                        preferenceCategory.addPreference(preference);
                    }
                }
            }
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        PreferenceManager preferenceManager = getPreferenceManager();
        mPreferenceScreen = preferenceManager.createPreferenceScreen(mContext);
        setPreferenceScreen(mPreferenceScreen);

        // The constructor has already filled the item list according to device features, so the
        // groups built below match what will be detected.
        mProductionDataManager = new ProductionDataManager(mContext);
        List<BaseItem> list = mProductionDataManager.getAllItems();
        for (BaseItem item : list) {
            PreferenceCategory productPreferenceCategory = new PreferenceCategory(mContext);
            productPreferenceCategory.setTitle(String.format(Locale.US, "[%d]%s",
                    item.getCategoryId(), item.getCategoryTitle()));
            productPreferenceCategory.setKey(String.format(Locale.US, "%d",
                    item.getCategoryId()));

            if (mPreferenceScreen != null) {
                mPreferenceScreen.addPreference(productPreferenceCategory);
            }

            // Placeholder row without a key; it stays until onProgress for this category clears
            // the group.
            ImageOptionPreference imageOptionPreference = new ImageOptionPreference(mContext);
            imageOptionPreference.setTitle(R.string.device_cali_status_detecting);
            imageOptionPreference.setIconSpaceReserved(true);
            productPreferenceCategory.addPreference(imageOptionPreference);
        }

        // The callback is set before detection starts so that results reported while detectAll is
        // still running are not lost.
        mProductionDataManager.setDeviceStateUpdateCallback(mDeviceStateUpdateCallback);
        // Null lists mean no category and no item is ignored.
        mProductionDataManager.detectAll(null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed before onCreatePreferences ran.
        if (mProductionDataManager != null) {
            mProductionDataManager.destroyAll();
        }
    }
}
