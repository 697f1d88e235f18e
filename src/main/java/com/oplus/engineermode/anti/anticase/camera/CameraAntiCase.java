/*
 * Runs the camera anti item by handing it to a separate camera aging activity and recording what
 * happens. On the first resume it builds an intent with the radio TX parameter text, the aging
 * mode and the current item setting. It starts that activity for a result keyed by the item ID and
 * opens a detail log with a start time and channel info. When the result arrives it merges any
 * returned setting into the item, keeps the returned detail JSON and maps the result code to an
 * outcome callback. On destroy it appends the detail entries and an end time, then saves the log
 * once.
 */
package com.oplus.engineermode.anti.anticase.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.anti.anticase.AntiCaseBase;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraAntiCase extends AntiCaseBase {
    private static final String TAG = "CameraAntiCase";

    private static final String EXTRA_CAMERA_AGING_MODE = "auto_aging_mode";
    private static final String CAMERA_AUTO_AGING_ACTIVITY_ACTION =
            "com.oplus.engineercamera.action.ExplorerCameraAgingActivity";

    private static final String EXTRA_TX_PARAM = "tx_param";

    /**
     * Set on the first onResume so later resumes, such as returning from the camera activity, do
     * not launch it again. It is not saved in a Bundle, so a recreated activity starts over with
     * false.
     */
    private boolean mbAlreadyRun = false;
    private TxParam mTxParam = null;
    /**
     * Text log for this run. It is created on the first launch and cleared after onDestroy saves
     * it, so the record is written at most once per instance.
     */
    private StringBuilder mAntiItemDetailResult = null;
    /**
     * Detail JSON returned by the camera activity. It stays null if no result data came back or
     * parsing failed, and then no item lines are logged.
     */
    private JSONObject mAgingItemDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mbAlreadyRun) {
            Log.i(TAG, "handleLaunchRequest, mbAlreadyRun");
        }

        if (!mbAlreadyRun) {
            mbAlreadyRun = true;
            // The TX parameter comes from the launching intent under "radio_txparam". It is used
            // both in the outgoing intent and in the log's channel line.
            TxParam txParam = getIntent().getParcelableExtra("radio_txparam");

            Intent intent = getCameraAutoAgingIntent(txParam);

            JSONObject antiItemSetting = getAntiItemSetting();

            mAntiItemDetailResult = new StringBuilder();
            mAntiItemDetailResult.append("[StartTime]:").append(getSystemTime()).append("\n");
            mAntiItemDetailResult.append(getString(R.string.anti_channel_information))
                    .append(txParam.getTxParamInfo())
                    .append("\n");
            // Without an item setting the camera activity is not started and the item fails at
            // once. The detail log already begun is still saved in onDestroy.
            if (antiItemSetting != null) {
                intent.putExtra("anti_item_setting", antiItemSetting.toString());
                // The item ID doubles as the request code, and onActivityResult ignores results
                // whose code differs.
                startActivityForResult(intent, getAntiItem().getItemID());
            } else {
                onAntiFail();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.oplus.engineermode.utils.Log.i(TAG,
                String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));

        if (requestCode != getAntiItem().getItemID()) {
            return;
        }

        // A missing or malformed extra skips the rest of this block, since every step sits in one
        // try. The result code below is still handled.
        if (data != null) {
            try {
                String agingItemSettingContent = data.getStringExtra("anti_item_setting");
                com.oplus.engineermode.utils.Log.i(TAG,
                        "agingItemSettingContent = " + agingItemSettingContent);
                JSONObject settingObj = new JSONObject(agingItemSettingContent);

                com.oplus.engineermode.utils.Log.i(TAG,
                        "AgingItemSetting before = " + getAntiItemSetting());
                // Returned settings are merged into the existing item setting rather than
                // replacing it, and the merged object is stored back on the item.
                JSONObject mergetObj = AgingItemSetting.mergeAgingSetting(mAntiItem.getAntiItemSetting(), settingObj);
                mAntiItem.setAntiItemSetting(mergetObj);
                com.oplus.engineermode.utils.Log.i(TAG,
                        "AgingItemSetting after = " + mAntiItem.getAntiItemSetting());

                String agingItemDetailContent = data.getStringExtra("anti_item_detail");

                com.oplus.engineermode.utils.Log.i(TAG,
                        "agingItemDetailContent = " + agingItemDetailContent);
                mAgingItemDetail = new JSONObject(agingItemDetailContent);
            } catch (Exception e) {
                com.oplus.engineermode.utils.Log.i(TAG, e.getMessage());
            }
        }

        // Any code other than these four, such as the platform's RESULT_OK or RESULT_CANCELED,
        // reports no outcome and only logs.
        switch (resultCode) {
            case 100002:
                onAntiPass();
                break;
            case 100003:
                onAntiSkip();
                break;
            case 100001:
                onAntiFail();
                break;
            case 100000:
                onAntiUserAbort();
                break;
            default:
                com.oplus.engineermode.utils.Log.i(TAG, "no case to deal");
                break;
        }
    }

    /**
     * The TX parameter travels as its text form, and the aging mode comes from the camera setting
     * singleton.
     */
    private Intent getCameraAutoAgingIntent(TxParam txParam) {
        Intent intent = new Intent(CAMERA_AUTO_AGING_ACTIVITY_ACTION);
        intent.putExtra(EXTRA_TX_PARAM, txParam.getTxParamInfo());
        intent.putExtra(EXTRA_CAMERA_AGING_MODE, CameraAntiItemSetting.getInstance().getCameraAgingMode());
        return intent;
    }

    @Override
    protected String getAntiItemName() {
        return CameraAntiItemSetting.getInstance().getAntiItemName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A null builder means no launch happened or the record was already saved, so nothing is
        // written.
        if (mAntiItemDetailResult != null) {
            parseAntiDetailContent(mAgingItemDetail);

            mAntiItemDetailResult.append("[EndTime]:").append(getSystemTime()).append("\n");
            mAntiItemDetailResult.append("-----------------------------------------------");

            saveAntiItemRecordToSDcard(mAntiItemDetailResult.toString());
            mAntiItemDetailResult = null;
        }
    }

    private String getSystemTime() {
        // Formats the current time as year_month_day, two spaces, then hour_minute_second.millis,
        // using the default locale.
        return new SimpleDateFormat("yyyy_MM_dd  HH_mm_ss.SSS").format(Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Appends each element of the "item_detail" array to the log as JSON text on its own line. A
     * missing key or a non-object element throws JSONException, which is printed and stops any
     * further lines.
     */
    private void parseAntiDetailContent(JSONObject antiDetail) {
        if (antiDetail != null) {
            try {
                JSONArray items = antiDetail.getJSONArray("item_detail");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        mAntiItemDetailResult.append(item).append("\n");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
