/*
 * Reports pressure key calibration as one item (id 15001) in category 15. It takes both the pass
 * state and the JSON detail from PressureKeyCaliDataHandleUtil, and hands the category to the
 * callback synchronously, before startDetect returns.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.productiondata.utils.PressureKeyCaliDataHandleUtil;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;

public class PressureKeyCategoryDetect extends BaseItem {
    private static final String TAG = "PressureKeyCategoryDetect";
    private static final String CATEGORY_TITLE = "Pressure Key";
    private static final String ITEM_TITLE = "PressureKeyCalibrate";

    public PressureKeyCategoryDetect(int itemId, Context context) {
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
                15, getCategoryTitle());

        ProductionDataDetailItem item = new ProductionDataDetailItem(
                15001, ITEM_TITLE);

        // The result and the detail come from two separate calls. The detail string is stored as
        // returned, whatever the pass state.
        boolean calibrateResult = PressureKeyCaliDataHandleUtil.isCalibrate();
        String itemDetailJson = PressureKeyCaliDataHandleUtil.getCaliDataByPersist();
        Log.i(TAG, "startDetect: calibrateResult = " + calibrateResult
                + ", itemDetailJson = " + itemDetailJson);

        item.setItemResult(calibrateResult);
        item.setItemDetail(itemDetailJson);

        category.updateDetailItem(item);

        callback.detectDone(category);
    }

}
