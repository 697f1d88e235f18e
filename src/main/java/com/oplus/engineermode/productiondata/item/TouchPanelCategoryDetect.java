/*
 * Reads touch panel calibration results on a new background thread and reports them through the
 * callback as category 6. If the default display is off, the thread wakes it and waits one second
 * before reading. Item 6001 (panel index 0) is always added. Item 6002 (panel index 1) is added
 * only when dual display panels are supported and calibration is supported on panel 1. Callers
 * should expect detectDone to arrive on that worker thread, after startDetect has returned.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;

public class TouchPanelCategoryDetect extends BaseItem {

    private static final String TAG = "TouchPanelCategoryDetect";

    public TouchPanelCategoryDetect(int id, Context context) {
        super(id, context);
    }

    @Override
    public String getCategoryTitle() {
        return "Touch Panel";
    }

    @Override
    public void startDetect(DetectCallback callback) {
        // startDetect returns at once, so the wake-up, the sleep and the reads never block the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wake the screen so the touch panel state can be read
                if (!EngineerDisplayManager.isDefaultDisplayOn(getContext())) {
                    PowerManager pm =
                            (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    // Reason code 2 is passed both as a number and in its string form.
                    pm.wakeUp(SystemClock.uptimeMillis(), 2,
                            PowerManager.wakeReasonToString(2));
                    // This fixed one-second pause before the calibration reads happens only when
                    // the display was off.
                    SystemClock.sleep(1000);
                }

                ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                        6, getCategoryTitle());

                ProductionDataDetailItem calibrationItem = new ProductionDataDetailItem(
                        6001, "TP Cali");
                calibrationItem.setItemResult(TpCommonUtils.isTPCaliPass(0));
                category.updateDetailItem(calibrationItem);
                // When either condition is false, the category holds only item 6001, and that item
                // alone decides the category result.
                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()
                        && OplusTouchHelper.isTPCalibrationSupport(1)) {
                    ProductionDataDetailItem SubTpCalibrationItem = new ProductionDataDetailItem(
                            6002, "SUB TP Cali");
                    SubTpCalibrationItem.setItemResult(TpCommonUtils.isTPCaliPass(1));
                    category.updateDetailItem(SubTpCalibrationItem);
                }

                // The items are already in the category, so a null callback only drops the report.
                if (callback != null) {
                    callback.detectDone(category);
                }
            }
        }).start();
    }
}
