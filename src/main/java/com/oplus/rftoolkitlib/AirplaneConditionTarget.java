/*
 * Checks that airplane mode is off before a test, and on IS_MTK_PLATFORM switches it on for the
 * test and back off in recovery. In CLSS and RSETEST modes the check passes without reading the
 * setting.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

public class AirplaneConditionTarget extends ConditionTarget {
    private static final String ERROR_NO_AIRPLANE = "t05050104";
    private static final boolean IS_MTK_PLATFORM;
    private static final String LOG_TAG = "AirplaneConditionTarget";
    private Context mCtxt;
    WizardMode mode;

    static {
        // Read once when the class loads and shared by every instance.
        IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    }

    public AirplaneConditionTarget(int id, ConditionCheck checkobj, Context context, WizardMode mode) {
        super(id, checkobj);
        this.mCtxt = context;
        this.mode = mode;
    }

    @Override
    public String getErr() {
        return ERROR_NO_AIRPLANE;
    }

    @Override
    public ConditionCheckStatus docheck() {
        ConditionCheckStatus ret;
        if (this.mode != WizardMode.CLSS && this.mode != WizardMode.RSETEST) {
            if (isAirModeOn()) {
                ret = ConditionCheckStatus.FAIL;
            } else {
                ret = ConditionCheckStatus.PASS;
            }
        } else {
            ret = ConditionCheckStatus.PASS;
        }
        // Only a passing check turns airplane mode on, so dorecovery, which requires statusCheck
        // to be PASS, turns it off only in that case.
        if (ret == ConditionCheckStatus.PASS && IS_MTK_PLATFORM) {
            setAirPlaneMode(true);
        }
        setCheckStatus(ret);
        return ret;
    }

    @Override
    public ConditionCheckStatus dorecovery() {
        if (this.statusCheck == ConditionCheckStatus.PASS && IS_MTK_PLATFORM) {
            setAirPlaneMode(false);
        }
        // Recovery itself never reports failure.
        return ConditionCheckStatus.PASS;
    }

    @Override
    public String getTarget() {
        return "Airplane mode";
    }

    /**
     * Writes the global setting, then broadcasts the mode-change intent with the new state in its
     * "state" extra so listeners learn of it.
     */
    private void setAirPlaneMode(boolean isAirPlaneModeOn) {
        Log.d(LOG_TAG, "setAirPlaneMode enable:" + isAirPlaneModeOn);
        Settings.Global.putInt(this.mCtxt.getContentResolver(), "airplane_mode_on", isAirPlaneModeOn ? 1 : 0);
        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
        intent.putExtra("state", isAirPlaneModeOn);
        this.mCtxt.sendBroadcast(intent);
    }

    private boolean isAirModeOn() {
        // A missing setting counts as 0; only the value 1 counts as on.
        int mode = Settings.Global.getInt(this.mCtxt.getContentResolver(), "airplane_mode_on", 0);
        return mode == 1;
    }
}
