/*
 * Runs the engineer camera's aging activity in portrait aging mode and turns its reply into the
 * aging outcome. The flow matches the auto aging case: an empty module name launches the activity
 * with the item setting as JSON, and the item ID is used as the request code. On reply, the
 * returned setting is merged into the item, the detail JSON is stored, and the result code maps to
 * pass, fail, user abort or skip. This case has no once-only guard, so every qualifying launch
 * request starts the activity again.
 */
package com.oplus.engineermode.aging.agingcase.foreground.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.CameraPortraitAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONObject;

public class CameraPortraitAgingCase extends AgingCaseBase {
    /**
     * This is the same action the auto case uses; the two cases differ only in the mode extra sent
     * with it.
     */
    private static final String CAMERA_AUTO_AGING_ACTIVITY_ACTION = "com.oplus.engineercamera.action.AutoAgingActivity";
    private static final String EXTRA_CAMERA_AGING_MODE = "auto_aging_mode";
    private static final String TAG = "CameraPortraitAgingCase";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Does nothing when time runs out; the outcome comes from the camera activity's result.
     */
    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void handleLaunchRequest(final String module) {
        super.handleLaunchRequest(module);
        // There is no once-only flag here, so each request with an empty or null module starts a
        // new camera activity.
        if (TextUtils.isEmpty(module)) {
            Intent intent = getCameraPortraitAgingIntent();
            final JSONObject agingItemSettingContent = getAgingItemSetting();
            // A null setting fails the case without launching anything.
            if (agingItemSettingContent != null) {
                intent.putExtra("aging_item_setting", agingItemSettingContent.toString());
            } else {
                onAgingFail();
                return;
            }
            // The item ID used as the request code is what the check in onActivityResult compares
            // against.
            startActivityForResult(intent, getAgingItem().getItemID());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));
        if (requestCode == getAgingItem().getItemID()) {
            if (data != null) {
                // Exceptions are only logged. Updates made before the failure stay, and the result
                // code is still applied.
                try {
                    String agingItemSettingContent = data.getStringExtra("aging_item_setting");
                    Log.i(TAG, "agingItemSettingContent = " + agingItemSettingContent);
                    JSONObject agingItemSettingNew = new JSONObject(agingItemSettingContent);
                    Log.i(TAG, "AgingItemSetting before = " + mAgingItem.getAgingItemSetting());
                    // Merges the returned setting into the stored one instead of replacing it.
                    mAgingItem.setAgingItemSetting(AgingItemSetting.mergeAgingSetting(mAgingItem.getAgingItemSetting(),
                            agingItemSettingNew));
                    Log.i(TAG, "AgingItemSetting after = " + mAgingItem.getAgingItemSetting());
                    String agingItemDetailContent = data.getStringExtra("aging_item_detail");
                    Log.i(TAG, "agingItemDetailContent = " + agingItemDetailContent);
                    // mAgingItemDetail changes only when the detail extra parses as JSON.
                    mAgingItemDetail = new JSONObject(agingItemDetailContent);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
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
                // Unlisted codes, such as a cancel, leave the case without an outcome.
                default:
                    break;
            }
        }
    }

    /**
     * Reads the portrait mode from the CameraPortraitAgingSetting singleton on each launch.
     */
    private Intent getCameraPortraitAgingIntent() {
        Intent intent = new Intent(CAMERA_AUTO_AGING_ACTIVITY_ACTION);
        intent.putExtra(EXTRA_CAMERA_AGING_MODE, CameraPortraitAgingSetting.getInstance().getCameraAgingMode());
        return intent;
    }

    @Override
    protected String getAgingItemName() {
        return CameraPortraitAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void initAgingSetting() {

    }
}
