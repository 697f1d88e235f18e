/*
 * Reads the tri-state hall key calibration file from vendor persist storage and rewrites its text
 * as a JSON-like detail for the "up", "mid" and "down" positions. The result is a single-item
 * category (category 12, item 12001). Project feature flags choose the expected layout: nine
 * comma-separated values, or three semicolon-separated segments. Once the file is non-empty, pass
 * or fail comes from the misc helper's calibration flag, not from the file contents.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TriHallKeyCategory extends BaseItem {

    private static final String TAG = "TriHallKeyCategory";

    private static final String TRI_KEY_STATE_CALI_DATA_PATH =
            "/mnt/vendor/persist/engineermode/tri_state_hall_data";

    public TriHallKeyCategory(int id, Context context) {
        super(id, context);
    }

    @Override
    public String getCategoryTitle() {
        return "Optical HallThreeKey";
    }

    @Override
    public void startDetect(DetectCallback callback) {
        Log.d(TAG, "startDetect");
        ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                12,
                getCategoryTitle());
        ProductionDataDetailItem triHalKeyData = new ProductionDataDetailItem(
                12001, "OpticalHallThreeKey");
        // A null or empty read means no calibration data; the item then fails with no detail.
        byte[] data = EngineerHidlHelper.readVendorFile(TRI_KEY_STATE_CALI_DATA_PATH);

        if (data != null && data.length > 0) {
            String str = new String(data, StandardCharsets.UTF_8);
            // Example: "1,2,3,4,5,6,7,8,9" becomes {"up":"1,2,3","mid":"4,5,6","down":"7,8,9"},
            // and in the semicolon case "a;b;c" becomes {"up":"a","mid":"b","down":"c"}. When
            // neither flag is set, the detail stays unset.
            if (ProjectFeatureOptions.SINGLE_AXIS_THREE_STAGE_KEY_SUPPORTED) {
                // Nine comma-separated values: three each for up, mid and down
                triHalKeyData.setItemDetail(String.format(Locale.US,
                        "{\"up\":\"%s,%s,%s\",\"mid\":\"%s,%s,%s\",\"down\":\"%s,%s,%s\"}",
                        str.split(",")[0], str.split(",")[1], str.split(",")[2],
                        str.split(",")[3], str.split(",")[4], str.split(",")[5],
                        str.split(",")[6], str.split(",")[7], str.split(",")[8]));
            } else if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED) {
                // Three semicolon-separated segments: up, mid and down
                triHalKeyData.setItemDetail(String.format(
                        Locale.US, "{\"up\":\"%s\",\"mid\":\"%s\",\"down\":\"%s\"}",
                        str.split(";")[0], str.split(";")[1], str.split(";")[2]));
            }
            // The pass result ignores the parsed text and depends only on this flag.
            triHalKeyData.setItemResult(OplusMiscHelper.getTriHallCaliFlag());
        } else {
            triHalKeyData.setItemResult(false);
        }

        // The item is added in both branches, so the category always holds exactly item 12001.
        category.updateDetailItem(triHalKeyData);

        if (callback != null) {
            callback.detectDone(category);
        }
    }
}
