/*
 * Reads linear vibrator calibration data and reports it as category 5, choosing the data source by
 * vibrator generation. V4 asks the HAL for calibrate results and adds an F0 item only when a
 * result arrives. V3 turns a stored period into F0 and adds F0 and ClkCal items. Other hardware
 * reports F0 and OSC, and falls back to a production-line test flag when OSC calibration is
 * absent. All of this runs on the calling thread before the callback is invoked.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.os.RemoteException;

import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.vibrator.base.LinearVibratorCalibrateTask;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;

import java.util.Arrays;
import java.util.Locale;

public class LinearVibratorCategoryDetect extends BaseItem {
    private static final String TAG = "LinearVibratorCategoryDetect";
    private static final int DEFAULT_CYCLE = 1000000;

    public LinearVibratorCategoryDetect(int id, Context context) {
        super(id, context);
    }

    @Override
    public void startDetect(DetectCallback callback) {
        ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                5, getCategoryTitle());

        ProductionDataDetailItem itemF0 = new ProductionDataDetailItem(
                5001, "F0");
        if (DevicesFeatureOptions.isLinearVibratorV4()) {
            OplusVibratorHalCache cache = new OplusVibratorHalCache();

            // If the HAL instance is missing, the result has fewer than two entries, or the call
            // throws RemoteException, the category is still delivered but holds no item.
            if (null != cache.getInstance()) {
                try {
                    int[] res = cache.getInstance().getCalibrateResults();
                    if (null != res && res.length >= 2) {
                        boolean passF0 = LinearVibratorCalibrateTask.isF0CaliPass(res[0]);
                        itemF0.setItemResult(passF0);
                        itemF0.setItemDetail(
                                String.format(Locale.US, "{\"F0\":\"%d\"}",
                                        res[0]));
                        category.updateDetailItem(itemF0);
                    }
                } catch (RemoteException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        } else if (DevicesFeatureOptions.isLinearVibratorV3()) {
            ProductionDataDetailItem itemCLK = new ProductionDataDetailItem(
                    5003, "ClkCal");

            int[] data = LinearVibratorCalibrateTask.getCalibrationData();
            Log.i(TAG, "CaliData:" + Arrays.toString(data));

            //v3 data[0] store f0
            boolean passF0 = false;
            // data[0] holds a period, converted as F0 = 1000000 / period; for example, 5000 gives
            // 200. A zero or negative value skips the division, leaving F0 failed with no detail.
            if (data[0] > 0) {
                data[0] = DEFAULT_CYCLE / data[0];
                passF0 = LinearVibratorCalibrateTask.isF0CaliPass(data[0]);
                itemF0.setItemDetail(String.format(Locale.US, "{\"F0\":\"%d\"}", data[0]));
            }
            itemF0.setItemResult(passF0);

            //v3 data[1] store clk
            itemCLK.setItemDetail(String.format(Locale.US, "{\"ClkCal\":\"%d\"}", data[1]));

            category.updateDetailItem(itemF0);
            // ClkCal has no check of its own; its result simply mirrors the F0 result.
            itemCLK.setItemResult(passF0);
            category.updateDetailItem(itemCLK);

        } else {
            ProductionDataDetailItem itemOSC = new ProductionDataDetailItem(
                    5002, "OSC");

            //for F0
            int[] calibrationData = LinearVibratorCalibrateTask.getCalibrationData();
            itemF0.setItemDetail(String.format(Locale.US, "{\"F0\":\"%d\"}", calibrationData[0]));
            boolean passF0 = LinearVibratorCalibrateTask.isF0CaliPass(calibrationData[0]);

            //for OSC
            boolean passOSC = LinearVibratorCalibrateTask.isOSCCaliPass(calibrationData[3]);
            // A value of 99 or more at index 4 means OSC calibration was found, and the pass
            // computed from index 3 is kept. Below 99, the stored product-line test flag decides
            // instead.
            if (calibrationData[4] >= 99) {
                itemOSC.setItemDetail(String.format(Locale.US, "{\"OSC\":\"%d\"}", calibrationData[3]));
            } else {
                byte[] testFlag = ExternFunction.getProductLineTestFlag();
                if (testFlag.length > ReserveTestResult.LINEAR_VIBRATOR_TEST.getIndex()) {
                    // Flag 1 passes and flag 2 fails. Any other value passes too, and so does a
                    // flag array too short to hold this test's index.
                    if (testFlag[ReserveTestResult.LINEAR_VIBRATOR_TEST.getIndex()] == 1) {
                        itemOSC.setItemDetail("OSC cali not found, cali flag is pass");
                        passOSC = true;
                    } else if (testFlag[ReserveTestResult.LINEAR_VIBRATOR_TEST.getIndex()] == 2) {
                        itemOSC.setItemDetail("OSC cali not found, cali flag is fail");
                        passOSC = false;
                    } else {
                        itemOSC.setItemDetail("OSC cali not found, cali flag not found");
                        passOSC = true;
                    }
                } else {
                    itemOSC.setItemDetail("OSC cali not found, cali flag not found");
                    passOSC = true;
                }
            }

            itemF0.setItemResult(passF0);
            category.updateDetailItem(itemF0);
            itemOSC.setItemResult(passOSC);
            category.updateDetailItem(itemOSC);
        }

        if (null != callback) {
            callback.detectDone(category);
        }
    }

    @Override
    public String getCategoryTitle() {
        return "Linear Vibrator";
    }
}
