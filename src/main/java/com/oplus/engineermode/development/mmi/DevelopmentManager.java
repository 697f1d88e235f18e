/*
 * Answers MMI requests routed to this executor. It builds a response from the request, switches on
 * the command code to fill in the result fields, and sends the response for every code. Two codes
 * read one byte of the product-line test flag array and map it to a "0"/"1"/"2" data string plus a
 * result; the third sets a system property to false and reports PASS. Unknown codes send the
 * response just as fromMMIRequest produced it.
 */
package com.oplus.engineermode.development.mmi;

import android.content.Context;

import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.SystemProperties;

public class DevelopmentManager extends CommandExcutor {
    private static final String TAG = DevelopmentManager.class.getSimpleName();
    /**
     * Response data strings that mirror the flag byte values; Utils.toByteArray converts them
     * before they are set.
     */
    private static final String RESULT_NONE = "0";
    private static final String RESULT_PASS = "1";
    private static final String RESULT_FAIL = "2";

    public DevelopmentManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest requestInfo) {
        // Created before dispatch so that the default case still has a response to send.
        MMIResponse responseInfo = MMIResponse.fromMMIRequest(requestInfo);
        int controlByte = requestInfo.getMMICmd();
        switch (controlByte) {
            case 2272: {
                byte[] results = ExternFunction.getProductLineTestFlag();
                // Only 1 passes and 2 is reported as fail; any other value, such as 0, sends data
                // "0" but still a FAIL result with a false compatible result.
                int result = results[ReserveTestResult.FULL_ONLINE_AGING_TEST.getIndex()];
                if (result == 1) {  //PASS
                    responseInfo.setCompatibleResponseData(Utils.toByteArray(RESULT_PASS));
                    responseInfo.setResult(MMICommandResult.PASS);
                    responseInfo.setCompatibleResponseResult(true);
                } else if (result == 2) {  //FAIL
                    responseInfo.setCompatibleResponseData(Utils.toByteArray(RESULT_FAIL));
                    responseInfo.setResult(MMICommandResult.FAIL);
                    responseInfo.setCompatibleResponseResult(false);
                } else {  //NONE
                    responseInfo.setCompatibleResponseData(Utils.toByteArray(RESULT_NONE));
                    responseInfo.setResult(MMICommandResult.FAIL);
                    responseInfo.setCompatibleResponseResult(false);
                }
                break;
            }
            case 2273: {
                byte[] results = ExternFunction.getProductLineTestFlag();
                // There is no pass branch here: 2 sends "2", and any other value, including 1,
                // sends "0"; every outcome is FAIL.
                int result = results[ReserveTestResult.FULL_ONLINE_AGING_TEST_SKIP.getIndex()];
                if (result == 2) {  //FAIL
                    responseInfo.setCompatibleResponseData(Utils.toByteArray(RESULT_FAIL));
                    responseInfo.setResult(MMICommandResult.FAIL);
                    responseInfo.setCompatibleResponseResult(false);
                } else {  //NONE
                    responseInfo.setCompatibleResponseData(Utils.toByteArray(RESULT_NONE));
                    responseInfo.setResult(MMICommandResult.FAIL);
                    responseInfo.setCompatibleResponseResult(false);
                }
                break;
            }
            case 3536: {
                // Clear the ExpLock check flag
                SystemProperties.setAsSystemServer("sys.oplus.explock.check", Boolean.toString(false));
                // No response data is set for this code, only the two result fields.
                responseInfo.setResult(MMICommandResult.PASS);
                responseInfo.setCompatibleResponseResult(true);
                break;
            }
            default: {
                break;
            }
        }
        // Reached for every code, including the default case with the response left unchanged.
        sendResponse(responseInfo);
    }
}
