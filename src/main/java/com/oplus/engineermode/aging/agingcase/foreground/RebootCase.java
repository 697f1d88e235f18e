/*
 * Foreground aging item that passes when a requested reboot completes cleanly. On launch with no
 * last-boot status it requests a reboot; on the relaunch that follows, AGING_NO_ERROR passes and
 * any other status is reported as an unexpected reboot. It reads no settings and ignores the
 * times-up callback.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.setting.RebootAgingSetting;

public class RebootCase extends AgingCaseBase {
    private static final String TAG = "RebootCase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void handleLaunchRequest(String lastbootStatus) {
        if (!TextUtils.isEmpty(lastbootStatus)) {
            if (!AgingBootErrType.AGING_NO_ERROR.name().equals(lastbootStatus)) {
                onAgingUnexpectedReboot();
            } else {
                onAgingPass();
            }
        } else {
            // An empty status means no reboot has been recorded yet for this item.
            onAgingRebootPending("engineer_aging_reboot");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getAgingItemName() {
        return RebootAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void initAgingSetting() {
    }

}
