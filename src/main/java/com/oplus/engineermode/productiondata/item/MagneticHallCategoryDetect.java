/*
 * Reads the magnetic cover calibration flag file and data file from vendor persist storage through
 * EngineerHidlHelper, and reports them as a single item (id 14001) in category 14. The flag file
 * alone decides pass or fail. The data file only fills the calibrate_data field of the item's JSON
 * detail. The category is handed to the callback synchronously, before startDetect returns.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class MagneticHallCategoryDetect extends BaseItem {
    private static final String TAG = "MagneticHallCategoryDetect";
    private static final String CATEGORY_TITLE = "Magnetic Hall";
    private static final String ITEM_TITLE = "MagneticHallCalibrate";
    /**
     * Holds the calibration flag. Its whole decoded content must equal TRUE_FLAG for the item to
     * pass.
     */
    private static final String MAGNETIC_CALI_FLAG_PATH = "/mnt/vendor/persist/engineermode/magneticCoverCalibrationFlag";
    private static final String MAGNETIC_CALI_SAVE_PATH = "/mnt/vendor/persist/engineermode/magneticCoverCalibrationData";
    private static final String TRUE_FLAG = "1";
    private static final String FALSE_FLAG = "0";


    public MagneticHallCategoryDetect(int itemId, Context context) {
        super(itemId, context);
    }

    @Override
    public String getCategoryTitle() {
        return CATEGORY_TITLE;
    }

    @Override
    public void startDetect(final DetectCallback callback) {
        Log.i(TAG, "startDetect");
        final ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                14, getCategoryTitle());

        // Stays empty unless the flag passes and the data file has bytes. In that case the detail
        // is {"calibrate_data":""}.
        String calibrateData = "";
        boolean calibrateResult = false;

        ProductionDataDetailItem item = new ProductionDataDetailItem(
                14001, ITEM_TITLE);

        byte[] flagDataBytes = EngineerHidlHelper.readVendorFile(MAGNETIC_CALI_FLAG_PATH);
        byte[] caliDataBytes = EngineerHidlHelper.readVendorFile(MAGNETIC_CALI_SAVE_PATH);
        Log.i(TAG, "startDetect: readVendorFile flagDataBytes = " + Arrays.toString(flagDataBytes)
                + ", caliDataBytes = " + Arrays.toString(caliDataBytes));

        if (flagDataBytes != null && flagDataBytes.length > 0) {
            String flagData = new String(flagDataBytes, StandardCharsets.UTF_8);
            Log.i(TAG, "startDetect: readVendorFile flagData = " + flagData);
            // This is an exact string match, so the content must be only the single character 1.
            // Any extra bytes, such as a trailing newline, read as not calibrated.
            if (TRUE_FLAG.equals(flagData)) {
                if (caliDataBytes != null && caliDataBytes.length > 0) {
                    calibrateData = new String(caliDataBytes, StandardCharsets.UTF_8);
                    Log.i(TAG, "startDetect: readVendorFile calibrateData = " + calibrateData);
                } else {
                    Log.e(TAG, "startDetect: readVendorFile caliDataBytes is empty");
                }
                // Set even when the data file is empty or unreadable, so a set flag with no data
                // still reports a pass with an empty calibrate_data.
                calibrateResult = true;
            } else {
                Log.e(TAG, "startDetect: readVendorFile flagData is " + FALSE_FLAG);
            }
        } else {
            Log.e(TAG, "startDetect: readVendorFile flagDataBytes is empty");
        }

        // Example: data bytes decoding to abc give {"calibrate_data":"abc"}. The text is inserted
        // as it was read.
        String itemDetailJson = String.format(Locale.US, "{\"calibrate_data\":\"%s\"}", calibrateData);
        Log.i(TAG, "startDetect: itemDetailJson = " + itemDetailJson);

        item.setItemDetail(itemDetailJson);
        item.setItemResult(calibrateResult);

        category.updateDetailItem(item);

        callback.detectDone(category);
    }

}
