/*
 * Runs the external device aging activity as one aging item and reports its result as this case's
 * outcome. initAgingSetting reads the loop count from the item settings into mLoopTimes.
 * handleLaunchRequest later sends that count with the launch intent, so it relies on the count
 * being loaded first. The activity is started only when there is no previous boot error and only
 * once per instance, with the item ID as its request code. onActivityResult merges returned
 * settings, stores the returned detail and maps the result code to an aging outcome.
 */
package com.oplus.engineermode.aging.agingcase.foreground.explorer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.ExplorerDeviceAgingSetting;

import java.util.Locale;

import org.json.JSONObject;

public class ExplorerDeviceAgingCase extends AgingCaseBase{
    private static final String TAG = "ExplorerDeviceAgingCase";
    private static final String EXPLORER_AGING_ACTIVITY_ACTION =
            "com.zeku.explorertest.action.AgingTestActivity";
    private static final String EXTRA_FROM_ENGINEER_MODE = "from_engineermode";
    private static final String EXTRA_KEY_LOOPTIMES = "key_looptimes";
    /**
     * Latches after the first launch so repeated launch requests do not start the activity again.
     */
    private boolean mbAlreadyRun = false;
    /**
     * Stays 0 until initAgingSetting runs, so a launch before that would send a loop count of 0.
     */
    private int mLoopTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initAgingSetting() {
        // The count is taken from this item's own settings JSON via the shared
        // ExplorerDeviceAgingSetting instance.
        mLoopTimes = ExplorerDeviceAgingSetting.getInstance().getLoopTimes(getAgingItemSetting());
        Log.i(TAG, "initAgingSetting, mLoopTimes: " + mLoopTimes);
    }

    @Override
    protected String getAgingItemName() {
        return ExplorerDeviceAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#onAgingTimesUp()
     */
    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void handleLaunchRequest(String previousBootErr) {
        super.handleLaunchRequest(previousBootErr);
        if (mbAlreadyRun) {
            Log.i(TAG, "handleLaunchRequest, mbAlreadyRun");
        }

        // Launches only on a clean first start; after a reboot (non-empty boot error) nothing is
        // started here.
        if (TextUtils.isEmpty(previousBootErr) && !mbAlreadyRun) {
            mbAlreadyRun = true;

            // launch explorer device aging activity
            Intent intent = getExplorerDeviceAgingIntent();
            // Unlike the camera case, no settings JSON is sent, only a source marker and the loop
            // count, so the launch has no failure path.
            intent.putExtra(EXTRA_FROM_ENGINEER_MODE, "aging_2.0");
            intent.putExtra(EXTRA_KEY_LOOPTIMES, mLoopTimes);
            // The request code is the item ID, which onActivityResult compares against.
            startActivityForResult(intent, getAgingItem().getItemID());
        }
    }

    private Intent getExplorerDeviceAgingIntent() {
        return new Intent(EXPLORER_AGING_ACTIVITY_ACTION);
    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d",
                requestCode, resultCode));
        if (requestCode == getAgingItem().getItemID()) {
            // handle Intent data, update aging item setting and detail.
            if (data != null) {
                // Parsing failures are logged and swallowed so the result code is still handled. A
                // bad detail string leaves the already merged settings in place.
                try {
                    String settingContent = data.getStringExtra(
                            "aging_item_setting");
                    Log.i(TAG, "onActivityResult, agingItemSettingContent = " + settingContent);
                    JSONObject settingJSON = new JSONObject(settingContent);
                    Log.i(TAG, "onActivityResult, AgingItemSetting before = "
                            + mAgingItem.getAgingItemSetting());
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

            // handle explorer device aging activity result
            switch (resultCode) {
                // 100000 aborts, 100001 fails, 100002 passes and 100003 skips. Any other result
                // code leaves the item's state unchanged.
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
}
