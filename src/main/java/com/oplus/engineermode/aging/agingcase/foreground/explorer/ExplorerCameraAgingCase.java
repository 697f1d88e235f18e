/*
 * Runs the external camera auto-aging activity as one aging item and turns its result into this
 * case's outcome. handleLaunchRequest starts the activity only when there is no previous boot
 * error and it has not been started yet. It sends the camera aging mode and the current item
 * settings as JSON, and uses the item ID as the request code. onActivityResult acts only on that
 * request code. It merges any settings sent back into mAgingItem, replaces mAgingItemDetail, then
 * maps the result code to abort, fail, pass or skip.
 */
package com.oplus.engineermode.aging.agingcase.foreground.explorer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.ExplorerCameraAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONObject;

public class ExplorerCameraAgingCase extends AgingCaseBase {
    private static final String TAG = "ExplorerCameraAgingCase";
    private static final String CAMERA_AUTO_AGING_ACTIVITY_ACTION =
            "com.oplus.engineercamera.action.ExplorerCameraAgingActivity";
    private static final String EXTRA_CAMERA_AGING_MODE = "auto_aging_mode";
    /**
     * Set once the activity has been launched, so later launch requests on the same instance only
     * log and never start a second activity.
     */
    private boolean mbAlreadyRun = false;

    /**
     * Template method,
     *
     * @see AgingCaseBase#onAgingTimesUp()
     */
    @Override
    protected void onAgingTimesUp() {

    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#getAgingItemName()
     */
    @Override
    protected String getAgingItemName() {
        return ExplorerCameraAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#initAgingSetting()
     */
    @Override
    protected void initAgingSetting() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#handleLaunchRequest(String)
     */
    @Override
    protected void handleLaunchRequest(String previousBootErr) {
        super.handleLaunchRequest(previousBootErr);
        // The superclass has already run at this point, so this log is the only thing a repeated
        // request does here.
        if (mbAlreadyRun) {
            Log.i(TAG, "handleLaunchRequest, mbAlreadyRun");
        }

        // A non-empty boot error means the launch follows a reboot; in that case nothing is
        // launched here.
        if (TextUtils.isEmpty(previousBootErr) && !mbAlreadyRun) {
            mbAlreadyRun = true;

            // launch camera auto aging activity
            Intent intent = getCameraAutoAgingIntent();
            // The settings go to the activity as a JSON string under "aging_item_setting", the
            // same key read back in onActivityResult.
            JSONObject agingItemSettingJSON = getAgingItemSetting();
            if (agingItemSettingJSON != null) {
                intent.putExtra("aging_item_setting",
                        agingItemSettingJSON.toString());
                // The item ID doubles as the request code, so onActivityResult can pick out this
                // activity's result.
                startActivityForResult(intent, getAgingItem().getItemID());
            } else {
                // Without settings there is nothing to send, so the item fails at once and no
                // activity is started.
                onAgingFail();
            }
        }
    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, " + String.format(Locale.US,
                "requestCode=%d, resultCode=%d", requestCode, resultCode));
        // Results for other request codes are ignored entirely.
        if (requestCode == getAgingItem().getItemID()) {
            // handle Intent data, update aging item setting and detail.
            if (data != null) {
                // Any exception in parsing is only logged, so the result-code switch below still
                // runs. The settings are merged before the detail is parsed, so a bad detail
                // string still leaves the merged settings in place.
                try {
                    String settingContent = data.getStringExtra(
                            "aging_item_setting");
                    Log.i(TAG, "onActivityResult, agingItemSettingContent = " + settingContent);
                    JSONObject settingJSON = new JSONObject(settingContent);
                    Log.i(TAG, "onActivityResult, AgingItemSetting before = "
                            + mAgingItem.getAgingItemSetting());
                    // The returned JSON is merged into the current item settings rather than
                    // replacing them.
                    mAgingItem.setAgingItemSetting(AgingItemSetting.mergeAgingSetting(
                            mAgingItem.getAgingItemSetting(), settingJSON));
                    Log.i(TAG, "onActivityResult, AgingItemSetting after = "
                            + mAgingItem.getAgingItemSetting());

                    String detailContent = data.getStringExtra(
                            "aging_item_detail");
                    Log.i(TAG, "onActivityResult, agingItemDetailContent = " + detailContent);
                    mAgingItemDetail = new JSONObject(detailContent);
                } catch (Exception e) {
                    Log.i(TAG, "onActivityResult, error = " + e.getMessage());
                }
            }

            // handle camera auto aging activity result
            switch (resultCode) {
                // The four codes map to abort (100000), fail (100001), pass (100002) and skip
                // (100003). Any other code, such as a plain cancel, changes no state.
                case 100000:
                    onAgingUserAbort();
                    break;
                case 100001:
                    onAgingFail();
                    break;
                case 100002:
                    onAgingPass();
                    break;
                case 100003:
                    onAgingSkip();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Get aging camera auto aging activity intent
     *
     * @return Camera auto aging intent
     */
    private Intent getCameraAutoAgingIntent() {
        // add mode info
        Intent intent = new Intent(CAMERA_AUTO_AGING_ACTIVITY_ACTION);
        // The mode comes from the shared ExplorerCameraAgingSetting instance, not from the
        // per-item JSON.
        intent.putExtra(EXTRA_CAMERA_AGING_MODE,
                ExplorerCameraAgingSetting.getInstance().getCameraAgingMode());
        return intent;
    }
}
