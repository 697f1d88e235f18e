/*
 * Reads the color control average voltage once, on the calling thread, and reports it as the
 * single item 11001 of category 11. A non-empty reading passes and becomes the item's detail;
 * anything else fails with a fixed message.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;

public class ElectrochromicCategoryDetect extends BaseItem {
    private static final String TAG = "ElectrochromicCategoryDetect";

    public ElectrochromicCategoryDetect(int id, Context context) {
        super(id, context);
    }

    @Override
    public void startDetect(DetectCallback callback) {
        ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                11, getCategoryTitle());
        ProductionDataDetailItem item = new ProductionDataDetailItem(
                11001, "Color Voltage");

        String colorVoltage = OplusMiscHelper.readColorCtrlAverageVoltage();
        // TextUtils.isEmpty treats null and "" alike, so a null reading also takes the failure
        // branch.
        if (!TextUtils.isEmpty(colorVoltage)) {
            item.setItemDetail(colorVoltage);
            item.setItemResult(true);
        } else {
            item.setItemDetail("get color voltage failed");
            item.setItemResult(false);
        }
        category.updateDetailItem(item);

        if (callback != null) {
            callback.detectDone(category);
        }
    }

    @Override
    public String getCategoryTitle() {
        return "Electrochromic";
    }
}
