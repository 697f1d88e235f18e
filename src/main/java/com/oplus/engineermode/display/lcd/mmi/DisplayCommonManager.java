/*
 * Answers two display-query MMI commands with short byte arrays of 0/1 flags. One reports whether
 * the main display is on; the other reports three panel-feature flags for whichever panel is in
 * use. A fold-capable device that is not on its main display is answered from the sub-panel
 * queries.
 */
package com.oplus.engineermode.display.lcd.mmi;

import android.content.Context;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayState;

public class DisplayCommonManager extends CommandExcutor {
    private static final String TAG = "DisplayCommonManager";

    public DisplayCommonManager(Context context) {
        super(context);
    }

    @SuppressWarnings("checkstyle:MethodLength")
    @Override
    public void handleCommand(MMIRequest request) {
        final MMIResponse response = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();
        switch (cmd) {
            // Command 390 returns one byte: 1 when the stored display-state setting equals
            // MAIN_DISPLAY_ON, else 0.
            case 390:
                byte[] state = new byte[1];
                state[0] = Integer.valueOf((EngineerDisplayManager.getDisplayStateSetting(mContext)
                        == DisplayState.MAIN_DISPLAY_ON ? 1 : 0)).byteValue();
                response.setCompatibleResponseData(state);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 392:

                byte[] result = new byte[3];
                boolean isFoldMode = false;
                // isFoldMode is true only when the device is in a fold-mode state and the main
                // display is not on, so a device without that state always uses the main-panel
                // queries.
                if (EngineerDisplayManager.MultiScreenAdapter.isFoldModeState(mContext)) {
                    isFoldMode = EngineerDisplayManager.getDisplayStateSetting(mContext) != DisplayState.MAIN_DISPLAY_ON;
                }
                if (isFoldMode) {
                    // Byte order is fixed as chaplin support, panel-type check, loading support;
                    // for example, a sub panel with chaplin and loading support whose type check
                    // is false yields {1, 0, 1}.
                    result[0] = Integer.valueOf((OplusDisplayPanelFeature.isSubPanelChaplinSupport() ? 1 : 0)).byteValue();
                    result[1] = Integer.valueOf((OplusDisplayPanelFeature.isSamsungPanelSub() ? 1 : 0)).byteValue();
                    result[2] = Integer.valueOf(OplusDisplayPanelFeature.isSubPanelLoadingSupport() ? 1 : 0).byteValue();
                } else {
                    result[0] = Integer.valueOf((OplusDisplayPanelFeature.isPanelChaplinSupport() ? 1 : 0)).byteValue();
                    result[1] = Integer.valueOf((OplusDisplayPanelFeature.isSamsungPanel() ? 1 : 0)).byteValue();
                    result[2] = Integer.valueOf(OplusDisplayPanelFeature.isPanelLoadingSupport() ? 1 : 0).byteValue();
                }
                response.setCompatibleResponseData(result);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
        }
        // Every command, including any not matched above, gets a reply built from its request.
        sendResponse(response);
    }
}
