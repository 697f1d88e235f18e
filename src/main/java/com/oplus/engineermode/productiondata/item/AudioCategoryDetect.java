/*
 * Reads SmartPA calibration data from the audio HAL through AudioSystemWrapper parameters and
 * reports it as one SmartPA item in the Audio category. startDetect first queries the info string
 * and an optimization-support flag, and the flag chooses which parameter is parsed and how the
 * item detail is shaped. The item starts as passed, and only the non-optimized path can mark it
 * failed. With a non-null callback, every path ends in exactly one detectDone call, either from an
 * early return or from the shared report at the end.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.productiondata.constants.ProductionDataCategoryID;
import com.oplus.engineermode.productiondata.constants.ProductionDataItemID;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.utils.Log;

/**
 * Detect Audio information
 */
public class AudioCategoryDetect extends BaseItem {

    private static final String TAG = "AudioCategoryDetect";
    private static final String SMARTPA_CALI_OPTI_SUPPORT_PARAMETER = "emsmartcalimescheck"; // Supported if the value contains "true".
    private static final String SMARTPA_CALI_RES_PARAMETER = "emsmartcalibration"; // Values follow "emsmartcalibration=", split by ","
    private static final String SMARTPA_CALI_INFO_PARAMETER = "smartpacalibrationinfo";
    private static final String SEPARATION_CHARACTER = ",";
    /**
     * Status value that counts as a pass in each name/status pair of the calibration info.
     */
    private static final int SMARTPA_CALI_PASS = 1;
    /**
     * Constructor
     *
     * @param categoryID ProductionDataCategoryID
     * @param context    Context
     */
    public AudioCategoryDetect(int categoryID, Context context) {
        super(categoryID, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCategoryTitle() {
        return "Audio";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDetect(DetectCallback callback) {
        // Both queries run on every call; the info string is the default item detail even when the
        // recheck path later replaces it.
        String caliInfo = AudioSystemWrapper.getParameters(getContext(), SMARTPA_CALI_INFO_PARAMETER);
        String caliOptiStr = AudioSystemWrapper.getParameters(getContext(), SMARTPA_CALI_OPTI_SUPPORT_PARAMETER);
        boolean isSupportCaliOptimaze = false;
        if (caliInfo != null) {
            Log.i(TAG, "cali info = " + caliInfo);
        }
        if (caliOptiStr != null) {
            Log.i(TAG, "calioptistr = " + caliOptiStr);
            // Substring match, so any value containing "true", such as "x=true", switches to the
            // recheck path.
            if (caliOptiStr.indexOf("true") != -1) {
                Log.i(TAG, SMARTPA_CALI_OPTI_SUPPORT_PARAMETER + ": smartpa cali result recheck is supported");
                isSupportCaliOptimaze = true;
            }
        }

        ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                ProductionDataCategoryID.CATEGORY_AUDIO,
                getCategoryTitle());

        ProductionDataDetailItem item = new ProductionDataDetailItem(ProductionDataItemID.ITEM_AUDIO_SMART_PA_CHECK, "SmartPA");
        item.setItemDetail(caliInfo);
        // Defaults to pass, so short, comma-free or odd-shaped info leaves the item passed with
        // the raw info as its detail.
        item.setItemResult(true);
        if (!isSupportCaliOptimaze) {
            // Needs more than 22 characters and at least one comma; otherwise control falls
            // through to the final report with the default pass.
            if (!TextUtils.isEmpty(caliInfo) && caliInfo.length() > 22 && caliInfo.contains(SEPARATION_CHARACTER)) {
                // Drops the first 22 characters and splits the rest into alternating name and
                // status fields, e.g. "a,1,b,0" gives four fields.
                String[] infoEle = caliInfo.substring(22).split(SEPARATION_CHARACTER);
                // An odd field count skips the pair check and reaches the final report unchanged.
                if ((infoEle.length % 2) == 0) {
                    for (int i = 0; i < infoEle.length / 2; i++) {
                        try {
                            // Each odd index is a status: with "a,1,b,0", index 1 is 1 and index 3
                            // is 0, so the item fails; a single non-1 status is enough.
                            if (Integer.parseInt(infoEle[i * 2 + 1]) != SMARTPA_CALI_PASS) {
                                item.setItemResult(false);
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric status is only logged and does not fail the item.
                            Log.i(TAG, "unparsable status: " + infoEle[i * 2 + 1]);
                        }
                    }
                    if (callback != null) {
                        category.updateDetailItem(item);
                        callback.detectDone(category);
                        return;
                    }
                }
            }
        } else {
            // The result parameter is read only on the recheck path.
            String caliRes = AudioSystemWrapper.getParameters(getContext(), SMARTPA_CALI_RES_PARAMETER);
            Log.i(TAG, "calires " + caliRes);
            if (!TextUtils.isEmpty(caliRes) && caliRes.length() > 18) {
                // Skips the first 19 characters, the "emsmartcalibration=" prefix, and splits per
                // amplifier; a string of exactly 19 characters yields one empty field.
                String[] infoEle = caliRes.substring(19).split(SEPARATION_CHARACTER);
                for (int i = 0; i < infoEle.length; i++) {
                    Log.i(TAG, "infoEle.length:" + infoEle.length + ", infoEle:" + infoEle[i]);
                }
                String infoRes = caliRes.substring(19);
                Log.i(TAG, "infoRes " +infoRes );
                if (infoEle.length > 0) {
                    String paStr = "";
                    for (int i = 0; i < infoEle.length; i++) {
                        // Builds a JSON-like object from the values, e.g. "0.5,0.7" becomes
                        // {"PA_0":"0.5","PA_1":"0.7"}.
                        paStr += "\"PA_" + i + "\":\"" + infoEle[i] + "\",";
                    }
                    // Removes the trailing comma left by the loop; at least one field was
                    // appended, so the length is never zero here.
                    paStr = paStr.substring(0, paStr.length() - 1);
                    paStr = "{" + paStr + "}";
                    Log.i(TAG, "paStr " + paStr);
                    item.setItemDetail(paStr);
                    item.setItemResult(true);

                    // Each value is parsed only for logging; the item stays passed whatever the
                    // values are.
                    for (int i = 0; i < infoEle.length; i++) {
                        try {
                            float caliResult = Float.parseFloat(infoEle[i]);
                            Log.i(TAG, "i : " + i + " ,caliResult : " + caliResult + " ,infoEle[i] : " + infoEle[i]);
                        } catch (NumberFormatException e) {
                            Log.i(TAG, "i : " + i + " ,unparsable infoEle[i] : " + infoEle[i]);
                        }
                    }
                    if (callback != null) {
                        category.updateDetailItem(item);
                        callback.detectDone(category);
                        return;
                    }
                }
            }
        }

        // Shared report for every case not returned above, with the detail still the raw info
        // string.
        if (callback != null) {
            category.updateDetailItem(item);
            callback.detectDone(category);
        }
    }

}
