/*
 * Reports the Wi-Fi board data file version, read from a system property, as a single-item
 * category (category 9, item 9001). It runs synchronously on the caller's thread.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.util.SystemProperties;

public class WifiCategoryDetect extends BaseItem {

    private static final String TAG = "WifiCategoryDetect";

    private static final String PROP_WIFI_BDF_VER = "ro.vendor.oplus.wifi.bdfver";

    public WifiCategoryDetect(int id, Context context) {
        super(id, context);
    }

    @Override
    public String getCategoryTitle() {
        return "WIFI";
    }

    @Override
    public void startDetect(DetectCallback callback) {
        // The empty default makes a missing property behave the same as an empty one.
        String bdfVer = SystemProperties.get(PROP_WIFI_BDF_VER, "");
        ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                9, getCategoryTitle());
        ProductionDataDetailItem bdfVerItem =
                new ProductionDataDetailItem(9001,
                        "Wifi BDF");
        // Any non-empty value passes, and its format is not checked. The value itself becomes the
        // item detail.
        if (!TextUtils.isEmpty(bdfVer)) {
            bdfVerItem.setItemDetail(bdfVer);
            bdfVerItem.setItemResult(true);
        } else {
            bdfVerItem.setItemDetail("get bdf ver failed");
            bdfVerItem.setItemResult(false);
        }
        category.updateDetailItem(bdfVerItem);
        // With a null callback the category is built and then discarded.
        if (callback != null) {
            callback.detectDone(category);
        }
    }
}
