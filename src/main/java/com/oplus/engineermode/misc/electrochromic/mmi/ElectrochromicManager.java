/*
 * Answers MMI test commands for the electrochromic part. Each request is turned into a response,
 * filled in by command code, and sent back at the end of handleCommand. Codes 4608, 4609 and 4610
 * start an ElectrochromicTask toward the coloured, bleached or intermediate state when the helper
 * reports support. Code 4611 reads the voltage and returns it as an integer.
 */
package com.oplus.engineermode.misc.electrochromic.mmi;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.misc.electrochromic.base.ElectrochromicTask;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;

public class ElectrochromicManager extends CommandExcutor {

    private static final String TAG = "ElectrochromicManager";

    /**
     * ElectrochromicAllTest uses the same three strings and passes them to the task in the same
     * way.
     */
    private static final String COLOURED = "COLOURED";
    private static final String BLEACHED = "BLEACHED";
    private static final String INTERMEDIATE = "INTERMEDIATE";

    public ElectrochromicManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest mmiRequest) {
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(mmiRequest);
        switch (mmiRequest.getMMICmd()) {
            case 4608:
                if (OplusMiscHelper.isElectrochromicSupport()) {
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                    // The task is started without waiting for it, so PASS only means the change
                    // was started when the response goes out, not that it finished.
                    new ElectrochromicTask().execute(COLOURED);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;

            case 4609:
                if (OplusMiscHelper.isElectrochromicSupport()) {
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                    new ElectrochromicTask().execute(BLEACHED);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;

            case 4610:
                if (OplusMiscHelper.isElectrochromicSupport()) {
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                    new ElectrochromicTask().execute(INTERMEDIATE);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;

            case 4611:
                // Example: a read of " 512" is trimmed to 512 and sent both as bytes from
                // Utils.toByteArray and as the "voltage" parameter. A read like "abc" makes
                // parseInt throw, and the result becomes FAIL. An empty or null read skips both
                // branches, leaving the response as built from the request.
                String voltageStr = OplusMiscHelper.readElectrochromicVoltage();
                if (!TextUtils.isEmpty(voltageStr)) {
                    try {
                        int voltage = Integer.parseInt(voltageStr.trim());
                        mmiResponse.setCompatibleResponseData(Utils.toByteArray(voltage));
                        mmiResponse.appendParameter("voltage", voltage);
                        mmiResponse.setResult(MMICommandResult.PASS);
                        mmiResponse.setCompatibleResponseResult(true);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                        mmiResponse.setResult(MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(false);
                    }
                }
                break;

            // Unknown codes still get a reply, with the response left as fromMMIRequest produced
            // it.
            default:
                break;
        }
        sendResponse(mmiResponse);
    }
}
