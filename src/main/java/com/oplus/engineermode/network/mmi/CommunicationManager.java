/*
 * Answers MMI requests for command codes 181, 84 and 85, and replies to every request, including
 * codes it does not handle. Code 181 turns the per-antenna air interface results into a pass or
 * fail. Codes 84 and 85 set two NFC test properties and then switch airplane mode on or off.
 */
package com.oplus.engineermode.network.mmi;

import android.content.Context;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.network.base.AirInterfaceUtils;
import com.oplus.engineermode.network.base.AirplaneModeUtils;
import com.oplus.engineermode.util.OplusFeatureConfigManager;

public class CommunicationManager extends CommandExcutor {
    private static final String TAG = "CommunicationManager";

    public CommunicationManager(Context context) {
        super(context);
    }

    public void handleCommand(MMIRequest mmiRequest) {
        // The response is built from the request before the switch, so the default branch still
        // has a response to send, with no result set by this method.
        MMIResponse response = MMIResponse.fromMMIRequest(mmiRequest);
        switch (mmiRequest.getMMICmd()) {
            // air interface test result
            case 181:
                if (OplusFeatureConfigManager.isRadioAirInterfaceDetectSupport()) {
                    MMICommandResult isPass = MMICommandResult.PASS;
                    boolean isAirInterfacePass = true;
                    int[] testResults = AirInterfaceUtils.getAirInterfaceTestResult();
                    // A null or empty result array counts as a failure, because there are no
                    // antenna readings to check.
                    if ((testResults == null) || (testResults.length <= 0)) {
                        isAirInterfacePass = false;
                    } else {
                        // Any entry equal to 1 fails the whole test. For example, {0, 0, 1} gives
                        // FAIL and a compatible result of false, while {0, 0, 0} gives PASS and
                        // true.
                        for (int testResult : testResults) {
                            if (testResult == 1) {
                                isAirInterfacePass = false;
                            }
                        }
                    }

                    if (!isAirInterfacePass) {
                        isPass = MMICommandResult.FAIL;
                    }
                    response.setResult(isPass);
                    response.setCompatibleResponseResult(isAirInterfacePass);
                } else {
                    Log.i(TAG, "not support air interface test");
                    // A device without this feature reports NOT_SUPPORT but still sets the
                    // compatible result to true.
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(true);
                }
                break;
            // airplane mode on
            case 84:
                Log.d(TAG, "enter aiplane on ,set odm.oplus.nfc.test to 1");

                // Both property names get the same value before airplane mode changes, and case 85
                // mirrors this with "0".
                SystemProperties.set("odm.oplus.nfc.test", "1");
                SystemProperties.set("oplus.nfc.test", "1");
                AirplaneModeUtils.setAirplaneMode(TAG, mContext, true);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            // airplane mode off
            case 85:
                Log.d(TAG, "enter aiplane off ,set odm.oplus.nfc.test to 0");

                SystemProperties.set("odm.oplus.nfc.test", "0");
                SystemProperties.set("oplus.nfc.test", "0");
                AirplaneModeUtils.setAirplaneMode(TAG, mContext, false);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            default:
                break;
        }
        // Runs after the switch for every command code, so unknown codes still get a reply.
        sendResponse(response);
    }
}
