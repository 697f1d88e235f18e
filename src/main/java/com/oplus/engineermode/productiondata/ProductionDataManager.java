/*
 * Builds the list of production-data categories this device supports, each a BaseItem with a fixed
 * numeric category ID, and runs their detection. detectAll starts every non-ignored item with a
 * callback that marks ignored detail items, substitutes an ERROR item for an empty category,
 * appends the result to a shared list and reports progress. Once as many results as started
 * categories have arrived, it sorts the list by category ID and reports it whole. detectOneItem
 * starts a single category and reports the accumulated list after it finishes. The listener should
 * be set before detection starts, and both methods append to the same result list, which this
 * class never clears.
 */
package com.oplus.engineermode.productiondata;

import android.content.Context;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.misc.sdk.utils.ElectrochromicManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.productiondata.item.AudioCategoryDetect;
import com.oplus.engineermode.productiondata.item.BaseItem;
import com.oplus.engineermode.productiondata.item.BiometricsSEKeyCategoryDetect;
import com.oplus.engineermode.productiondata.item.CameraCategoryDetect;
import com.oplus.engineermode.productiondata.item.DetectCallback;
import com.oplus.engineermode.productiondata.item.ElectrochromicCategoryDetect;
import com.oplus.engineermode.productiondata.item.LCDCategoryDetect;
import com.oplus.engineermode.productiondata.item.LinearVibratorCategoryDetect;
import com.oplus.engineermode.productiondata.item.MagneticHallCategoryDetect;
import com.oplus.engineermode.productiondata.item.OpticalFingerprintCategoryDetect;
import com.oplus.engineermode.productiondata.item.PressureKeyCategoryDetect;
import com.oplus.engineermode.productiondata.item.SensorsCategoryDetect;
import com.oplus.engineermode.productiondata.item.ThemeColorCategoryDetect;
import com.oplus.engineermode.productiondata.item.TouchPanelCategoryDetect;
import com.oplus.engineermode.productiondata.item.TriHallKeyCategory;
import com.oplus.engineermode.productiondata.item.WifiCategoryDetect;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ProductionDataManager {
    private static final String TAG = "ProductionDataManager";
    /**
     * Kept in insertion order, which is not ID order because ID 12 is added before 11. getAllItems
     * hands out this same list.
     */
    private final List<BaseItem> mItemsList = new ArrayList<>();
    /**
     * Results from every detectAll and detectOneItem call accumulate here. detectAll compares its
     * size against the started count to decide when all results are in.
     */
    private final List<ProductionDataDetailCategory> mCategoryDetails = new ArrayList<>();

    private final Context mContext;

    /**
     * May be null; each report checks for null before calling it.
     */
    private DeviceStateUpdateCallback mDeviceStateUpdateCallback;

    public ProductionDataManager(Context context) {
        mContext = context;
        // The list is filled at construction, so getAllItems is ready right after the constructor
        // returns.
        loadAllItems();
    }

    /**
     * A null item or callback starts nothing, so no result ever comes back for it.
     */
    private void detectItem(BaseItem item, DetectCallback callback) {
        if (item != null && callback != null) {
            item.startDetect(callback);
        }
    }

    /**
     * Camera, sensors and theme color are always added; every other category depends on a feature
     * check, so the list holds between 3 and 15 entries.
     */
    private void loadAllItems() {
        mItemsList.add(new CameraCategoryDetect(
                1,
                mContext));

        if (ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED) {
            mItemsList.add(new AudioCategoryDetect(
                    2,
                    mContext));
        }

        if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
            mItemsList.add(new LCDCategoryDetect(
                    3,
                    mContext));
        }

        if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                || OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
            mItemsList.add(new OpticalFingerprintCategoryDetect(
                    4,
                    mContext));
        }

        if (DevicesFeatureOptions.isLinearVibratorSupport()) {
            mItemsList.add(new LinearVibratorCategoryDetect(
                    5,
                    mContext));
        }

        if (OplusTouchHelper.isTPCalibrationSupport()) {
            mItemsList.add(new TouchPanelCategoryDetect(
                    6,
                    mContext));
        }
        mItemsList.add(new SensorsCategoryDetect(
                7,
                mContext));

        mItemsList.add(new ThemeColorCategoryDetect(
                8,
                mContext));

        // The WiFi category is left out on MTK board platforms.
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mItemsList.add(new WifiCategoryDetect(
                    9,
                    mContext));
        }

        // Either three-stage-key flag is enough to add the category.
        if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED
                || ProjectFeatureOptions.SINGLE_AXIS_THREE_STAGE_KEY_SUPPORTED) {
            mItemsList.add(new TriHallKeyCategory(
                    12,
                    mContext));
        }

        if (ElectrochromicManager.isColorRed()) {
            mItemsList.add(new ElectrochromicCategoryDetect(
                    11,
                    mContext));
        }

        // Checked as a named system feature through the PackageManager rather than a helper class.
        if (mContext.getPackageManager().hasSystemFeature(
                "com.oplus.hardware.secure_element.nfc_ese")) {
            mItemsList.add(new BiometricsSEKeyCategoryDetect(
                    13,
                    mContext));

        }

        if (OplusMiscHelper.isMagneticHallAvailable()) {
            mItemsList.add(new MagneticHallCategoryDetect(
                    14,
                    mContext));
        }

        if (OplusMiscHelper.isSupportPressureKey()) {
            mItemsList.add(new PressureKeyCategoryDetect(
                    15,
                    mContext));
        }
    }

    /**
     * Starts only the first item whose ID equals categoryID; if none matches, nothing happens.
     * When it is done, a non-null caliItemName makes it look up one detail item, by caliItemID
     * when that is non-zero and otherwise by name. It then appends the category and reports the
     * whole accumulated list through update. With a null caliItemName the result is only logged
     * and not stored.
     */
    public void detectOneItem(int categoryID, final String caliItemName, final int caliItemID) {
        for (BaseItem item : mItemsList) {
            // Throws instead of skipping a null entry; loadAllItems adds no nulls, so only a
            // caller changing the list from getAllItems can cause this.
            if (item == null) {
                throw new IllegalStateException("item not init");
            }
            int catID = item.getCategoryId();
            String catTitle = item.getCategoryTitle();
            Log.i(TAG, String.format(Locale.US, "category : id=%d, name=%s", catID, catTitle));

            if (categoryID == catID) {
                detectItem(item, new DetectCallback() {
                    @Override
                    public void detectDone(ProductionDataDetailCategory category) {
                        if (caliItemName != null) {
                            ProductionDataDetailItem getItem;

                            if (caliItemID != 0) {
                                getItem = category.getDetailItemByItemID(caliItemID);
                            } else {
                                getItem = category.getDetailItemByItemName(caliItemName);
                            }

                            if (getItem != null) {
                                Log.i(TAG, String.format(Locale.US, "get item : id=%d, name=%s",
                                        getItem.getItemID(), getItem.getItemTitle()));
                                category.updateDetailItem(getItem);

                                // The category is stored whether or not the requested detail item
                                // was found.
                                mCategoryDetails.add(category);
                            } else {
                                Log.i(TAG, "item is null");
                                mCategoryDetails.add(category);
                            }
                            if (mDeviceStateUpdateCallback != null) {
                                mDeviceStateUpdateCallback.update(mCategoryDetails);
                            }
                        } else {
                            Log.i(TAG, "not get item");
                        }
                    }
                });
                // Stops after the first match, so a duplicate category ID is never started.
                break;
            }
        }
    }

    /**
     * ignoreCategorys skips whole categories before they start; ignoreItems marks matching detail
     * item IDs inside each finished category. Either list may be null to ignore nothing.
     */
    public void detectAll(List<Integer> ignoreCategorys, final List<Integer> ignoreItems) {
        // a null item is left to the loop below, which reports it
        final long started = mItemsList.stream().filter(item -> item == null
                || ignoreCategorys == null || !ignoreCategorys.contains(item.getCategoryId())).count();
        // For example, with 5 loaded items and ignoreCategorys holding 7, started is 4, so the
        // full report goes out after the fourth result.
        for (BaseItem item : mItemsList) {
            if (item == null) {
                Log.e(TAG, "item not init");
                // Throwing here stops the loop, but items before this entry have already been
                // started.
                throw new IllegalStateException("item not init");
            }

            int catID = item.getCategoryId();
            String catTitle = item.getCategoryTitle();

            // contains boxes catID to an Integer and compares by value.
            if (ignoreCategorys != null && ignoreCategorys.contains(catID)) {
                Log.i(TAG, String.format(
                        Locale.US, "ignore category : id=%d, name=%s", catID, catTitle));
                continue;
            }
            detectItem(item, new DetectCallback() {
                @Override
                public void detectDone(ProductionDataDetailCategory category) {
                    if (ignoreItems != null) {
                        // IDs absent from this category are skipped. Matches are flagged to be
                        // ignored and written back into the category.
                        for (Integer pd : ignoreItems) {
                            ProductionDataDetailItem item
                                    = category.getDetailItemByItemID(pd);
                            if (item != null) {
                                Log.i(TAG, String.format(Locale.US, "ignore item : id=%d, name=%s",
                                        item.getItemID(), item.getItemTitle()));
                                item.setNeedIgnore(true);
                                category.updateDetailItem(item);
                            }
                        }
                    }

                    // An empty category gets one synthetic failed item with ID catID * 1000, for
                    // example 7000 for category 7, so it shows as a failure rather than an empty
                    // group.
                    if (category.getDetailItemsAmount() == 0) {
                        int catID = category.getCategoryID();
                        String catTitle = category.getCategoryTitle();
                        Log.e(TAG, String.format(Locale.US, "category [%d]%s item amount is zero",
                                catID, catTitle));

                        ProductionDataDetailItem item = new ProductionDataDetailItem(
                                catID * 1000, "ERROR");
                        item.setItemResult(false);
                        category.updateDetailItem(item);
                    }

                    // Completion is judged by counting these entries against the categories started.
                    mCategoryDetails.add(category);

                    if (mDeviceStateUpdateCallback != null) {
                        // Progress is reported for every category before the completion check,
                        // including the last one.
                        mDeviceStateUpdateCallback.onProgress(category);
                    }

                    // The full list is reported only once the count reaches the number of started
                    // categories. It is sorted first because reports can arrive out of category
                    // order.
                    if (mDeviceStateUpdateCallback != null
                            && mCategoryDetails.size() == started) {
                        // Sorts ascending by category ID, so results arriving as 12 then 11 come
                        // out as 11, 12. A null on either side compares as 0.
                        mCategoryDetails.sort(new Comparator<ProductionDataDetailCategory>() {
                            @Override
                            public int compare(ProductionDataDetailCategory productionDataDetailCategory,
                                               ProductionDataDetailCategory t1) {
                                if (productionDataDetailCategory != null && t1 != null) {
                                    if (productionDataDetailCategory.getCategoryID() > t1.getCategoryID()) {
                                        return 1;
                                    } else {
                                        return -1;
                                    }
                                }
                                return 0;
                            }
                        });
                        // Passes the live internal list, not a copy.
                        mDeviceStateUpdateCallback.update(mCategoryDetails);
                    }
                }
            });
        }
    }

    /**
     * Calls onDestroy on each non-null item; the item list, results and listener are kept.
     */
    public void destroyAll() {
        for (BaseItem item : mItemsList) {
            if (item != null) {
                item.onDestroy();
            }
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect later detection.
     */
    public List<BaseItem> getAllItems() {
        return mItemsList;
    }

    /**
     * onProgress fires once per finished category in detectAll. update receives the accumulated
     * list after each stored detectOneItem result, and after all started categories in detectAll.
     */
    public interface DeviceStateUpdateCallback {
        void update(List<ProductionDataDetailCategory> categoryDetails);

        void onProgress(ProductionDataDetailCategory category);
    }

    /**
     * Replaces any earlier listener; null turns reports off. Reports read the field when a
     * category finishes, so the listener set at that moment receives them.
     */
    public void setDeviceStateUpdateCallback(DeviceStateUpdateCallback callback) {
        mDeviceStateUpdateCallback = callback;
    }
}
