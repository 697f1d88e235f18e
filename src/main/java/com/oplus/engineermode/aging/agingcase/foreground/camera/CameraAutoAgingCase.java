/*
 * Launches the engineer camera's auto-aging activity for a launch request with an empty module
 * name, sending it the camera aging mode from CameraAutoAgingSetting and the item's current
 * setting as a JSON string. It then turns the activity's reply into the aging outcome. The item ID
 * serves as the request code, so onActivityResult handles only the matching reply. That handler
 * merges the returned setting JSON into the item's setting, replaces mAgingItemDetail with the
 * returned detail JSON, and maps the result code to pass, fail, user abort or skip. A flag keeps
 * repeated launch requests on one instance from starting the activity again.
 */
package com.oplus.engineermode.aging.agingcase.foreground.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.CameraAutoAgingSetting;

import java.util.Locale;

import org.json.JSONObject;

public class CameraAutoAgingCase extends AgingCaseBase {
    private static final String CAMERA_AUTO_AGING_ACTIVITY_ACTION = "com.oplus.engineercamera.action.AutoAgingActivity";
    private static final String EXTRA_CAMERA_AGING_MODE = "auto_aging_mode";
    private static final String TAG = "CameraAutoAgingCase";
    /**
     * Set on the first launch and never cleared, so later requests on this instance only log
     * instead of reopening the camera activity.
     */
    private boolean mbAlreadyRun = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Does nothing when the aging time ends; this case gets its outcome from the camera activity's
     * result.
     */
    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void handleLaunchRequest(final String module) {
        super.handleLaunchRequest(module);

        if (mbAlreadyRun) {
            Log.i(TAG, "handleLaunchRequest, mbAlreadyRun");
        }
        // TextUtils.isEmpty counts both null and an empty string as empty, so either one launches.
        if (TextUtils.isEmpty(module)
            && (!mbAlreadyRun)) {
            // Set before the setting check, so a null setting that fails the case also blocks any
            // later launch on this instance.
            mbAlreadyRun = true;
            Intent intent = getCameraAutoAgingIntent();
            final JSONObject agingItemSettingContent = getAgingItemSetting();
            // With no setting to send to the camera activity, the case fails at once and the
            // activity is not started.
            if (agingItemSettingContent != null) {
                intent.putExtra("aging_item_setting", agingItemSettingContent.toString());
            } else {
                onAgingFail();
                return;
            }
            // The item ID is used as the request code so that onActivityResult can pick out this
            // reply.
            startActivityForResult(intent, getAgingItem().getItemID());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.oplus.engineermode.utils.Log.i(TAG,
                String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));

        if (requestCode == getAgingItem().getItemID()) {
            if (data != null) {
                // Any exception here, such as a missing or malformed JSON extra, is only logged.
                // Fields already updated keep their new values, and the result code below is still
                // acted on.
                try {
                    String agingItemSettingContent = data.getStringExtra("aging_item_setting");
                    com.oplus.engineermode.utils.Log.i(TAG,
                            "agingItemSettingContent = " + agingItemSettingContent);
                    JSONObject agingItemSettingNew = new JSONObject(agingItemSettingContent);
                    com.oplus.engineermode.utils.Log.i(TAG,
                            "AgingItemSetting before = " + mAgingItem.getAgingItemSetting());
                    // Combines the stored setting with the returned one through mergeAgingSetting
                    // instead of overwriting it.
                    mAgingItem.setAgingItemSetting(AgingItemSetting.mergeAgingSetting(mAgingItem.getAgingItemSetting(),
                            agingItemSettingNew));
                    com.oplus.engineermode.utils.Log.i(TAG,
                            "AgingItemSetting after = " + mAgingItem.getAgingItemSetting());
                    String agingItemDetailContent = data.getStringExtra("aging_item_detail");
                    com.oplus.engineermode.utils.Log.i(TAG,
                            "agingItemDetailContent = " + agingItemDetailContent);
                    mAgingItemDetail = new JSONObject(agingItemDetailContent);
                } catch (Exception e) {
                    com.oplus.engineermode.utils.Log.i(TAG, e.getMessage());
                }
            }

            // result codes returned by the camera aging activity
            switch (resultCode) {
                case 100002:
                    onAgingPass();
                    break;
                case 100001:
                    onAgingFail();
                    break;
                case 100000:
                    onAgingUserAbort();
                    break;
                case 100003:
                    onAgingSkip();
                    break;
                // Any other code, including a plain cancel, sets no outcome here.
                default:
                    break;
            }
        }
    }

    /**
     * Builds an implicit intent by action only. The mode is read from the CameraAutoAgingSetting
     * singleton on each launch.
     */
    private Intent getCameraAutoAgingIntent() {
        Intent intent = new Intent(CAMERA_AUTO_AGING_ACTIVITY_ACTION);
        intent.putExtra(EXTRA_CAMERA_AGING_MODE, CameraAutoAgingSetting.getInstance().getCameraAgingMode());
        return intent;
    }

    @Override
    protected String getAgingItemName() {
        return CameraAutoAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void initAgingSetting() {
    }

}
