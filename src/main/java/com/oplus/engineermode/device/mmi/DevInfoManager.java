/*
 * Answers numbered MMI requests about the device. The command code picks one case in
 * handleCommand, which fills a response built from the request and sends it at the end, including
 * for codes no case handles. Most cases set both a structured result with named parameters and a
 * compatible result plus raw byte data. Command 1 puts the phone into a known state and keeps the
 * screen from timing out, and command 5 writes back a 30-second timeout. The timeout is a
 * system-wide setting, so the change outlives this object.
 */
package com.oplus.engineermode.device.mmi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.engineermode.device.base.SmallBoardCheckHelper;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.mmi.utils.Utils;
import com.oplus.engineermode.network.base.ReflectOplusOSTelephonyManager;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.util.TelephonyDeviceInfo;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

import java.io.File;

public class DevInfoManager extends CommandExcutor {
    private static final String TAG = "DevInfoManager";
    /**
     * Screen-off timeout in milliseconds that command 5 restores: 30 * 1000 = 30,000 ms, or 30
     * seconds.
     */
    private static final int DEFAULT_SLEEP_TIME = 30 * 1000;
    /**
     * Treated as "never sleep": 20 * 60 * 1000 = 1,200,000 ms, a long but finite 20-minute
     * timeout.
     */
    private static final int NEVER_SLEEP = 20 * 60 * 1000;
    /**
     * Bit flags that case 4 ORs into one byte: slot 0 sets 0x01 and slot 1 sets 0x10. Both
     * inserted gives 0x11 = 17, and only slot 1 gives 16.
     */
    private static final int SIM_NOT_EXISTS = 0;
    private static final int SIM_1_EXISTS = 1;
    private static final int SIM_2_EXISTS = 16;
    private Context mContext;

    /**
     * Command 2 reads this file first and falls back to system properties when it is missing or
     * empty.
     */
    private static final String DATA_VERSION_PATH = "/data/engineermode/data_version";

    public DevInfoManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        // Only case 8 uses this flag. It starts true and is cleared if any small-board check
        // returns 0.
        boolean smallBoardFlag = true;
        switch (request.getMMICmd()) {
            case 1: // FM_AT_INIT_SETTING
                Log.i(TAG, "FM_AT_INIT_SETTING in");
                // 1.close all dialog and app
                Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // Only receivers holding this permission get the close-dialogs broadcast.
                mContext.sendBroadcast(i, "oplus.permission.OPLUS_COMPONENT_SAFE");
                // 2.go to home activity
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK allows the start from a context that may not be an activity;
                // CLEAR_TASK, used with it, clears the existing task first.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                // 3. set screen lightness to manual
                LightsManager.setLcdBrightnessMode(mContext,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // 4.keep the screen from sleeping
                setScreenKeepOn();
                // None of the four steps is checked, so this command always passes.
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                Log.i(TAG, "FM_AT_INIT_SETTING out");
                break;

            case 2: {
                // The fallback chain is: file content, then a platform-specific property, then
                // Build.DISPLAY as that property's default. TextUtils.isEmpty treats a null read
                // the same as an empty one.
                String version = "";
                File versionFile = new File(DATA_VERSION_PATH);
                if (versionFile.exists()) {
                    version = FileOperationHelper.readStringFromFile( TAG, DATA_VERSION_PATH);
                }
                if (TextUtils.isEmpty(version)) {
                    // MTK platforms read a different property. Both branches default to
                    // Build.DISPLAY.
                    if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        version = SystemProperties.get("ro.mediatek.version.release", Build.DISPLAY);
                    } else {
                        version = SystemProperties.get("ro.build.display.full_id", Build.DISPLAY);
                    }
                }
                // Fails only if the file, the property and Build.DISPLAY all yield nothing.
                if (!TextUtils.isEmpty(version)) {
                    response.appendParameter("version", version);
                    response.setCompatibleResponseData(Utils.toByteArray(version));
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(false);
                }
                break;
            }
            case 3: {
                // A null or empty PCB number fails the command.
                String pcb = ExternFunction.getPCBNumber();
                Log.i(TAG, "pcb = [" + pcb + "]");
                if (!TextUtils.isEmpty(pcb)) {
                    response.setCompatibleResponseData(Utils.toByteArray(pcb));
                    response.appendParameter("pcb", pcb);
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(false);
                }
                break;
            }
            case 4: {
                // Slots 0 and 1 are reported as sim_1_state and sim_2_state.
                boolean isSIM0Inst = ReflectOplusOSTelephonyManager.isSimInsert(mContext, 0);
                boolean isSIM1Inst = ReflectOplusOSTelephonyManager.isSimInsert(mContext, 1);
                Log.d(TAG, "getsim0State: result" + isSIM0Inst);
                Log.d(TAG, "getsim1State: result" + isSIM1Inst);
                // The byte never exceeds 0x11, so the cast loses nothing. Example: slot 0 empty
                // and slot 1 inserted gives 0 | 16 = 16.
                byte simState = (byte) ((isSIM0Inst ? SIM_1_EXISTS : SIM_NOT_EXISTS) | (isSIM1Inst ?
                        SIM_2_EXISTS : SIM_NOT_EXISTS));
                response.setCompatibleResponseData(Utils.toByteArray(simState));
                response.appendParameter("sim_1_state", isSIM0Inst ? "SIM_EXISTS" : "SIM_NOT_EXISTS");
                response.appendParameter("sim_2_state", isSIM1Inst ? "SIM_EXISTS" : "SIM_NOT_EXISTS");
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            }
            case 5: {
                // recovery sleep time
                cancelScreenKeepOn();
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            }
            case 7: {
                String[] imeis = new String[2];
                imeis[0] = TelephonyDeviceInfo.getImei(mContext, 0);
                // Only the first slot's IMEI decides PASS or FAIL. The second slot's value is
                // reported but never checked.
                if (imeis[0] != null) {
                    // On builds without dual-SIM support the second entry stays null and no imei2
                    // parameter is added.
                    if (!ProjectFeatureOptions.GEMINI_SUPPORTED) {
                        imeis[1] = null;
                    } else {
                        imeis[1] = TelephonyDeviceInfo.getImei(mContext, 1);
                        response.appendParameter("imei2", imeis[1]);
                    }
                    response.appendParameter("imei1", imeis[0]);
                    response.setResult(MMICommandResult.PASS);
                } else {
                    Log.e(TAG, "get device info is null");
                    response.setResult(MMICommandResult.FAIL);
                }
                // The compatible result is true in both branches, and the byte data is built from
                // the array even when it holds nulls. Only the structured result reflects a
                // failure.
                response.setCompatibleResponseResult(true);
                response.setCompatibleResponseData(Utils.toByteArray(imeis));
                break;
            }

            case 8: {
                // The structured result depends only on the A check, and only when small-board
                // checking is supported. The byte data below covers all four checks whatever that
                // flag says.
                if (ProjectFeatureOptions.SMALLBOARDCHECK_SUPPORTED) {
                    if (SmallBoardCheckHelper.checkASmallBoard() == SmallBoardCheckHelper.SMALLBOARD_MATCH_RESULT) {
                        response.setResult(MMICommandResult.PASS);
                        response.appendParameter("a_board", "MATCH");
                    } else {
                        response.setResult(MMICommandResult.FAIL);
                        response.appendParameter("a_board", "UNMATCH");
                    }
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                }
                // Each check runs again here, so the A check runs twice in this command.
                byte[] smallBoard = {SmallBoardCheckHelper.checkASmallBoard(), SmallBoardCheckHelper.checkUSmallBoard()
                        , SmallBoardCheckHelper.checkYSmallBoard(), SmallBoardCheckHelper.checkSSmallBoard()};
                // Stops at the first zero. For example, {1, 1, 0, 1} clears the flag at the third
                // entry.
                for (byte smallBoardResult : smallBoard) {
                    if (smallBoardResult == 0) {
                        smallBoardFlag = false;
                        break;
                    }
                }
                // The flag and the whole four-byte array are handed over together as the
                // compatible payload.
                response.setCompatibleResponseData(Utils.getResponseData(smallBoardFlag, new Object[]{smallBoard}));
                response.setCompatibleResponseResult(true);
                break;
            }
            // Other codes, such as 6, leave the response untouched, but it is still sent below.
            default:
                break;
        }
        // Every path through the switch reaches this point, so each request gets exactly one
        // response.
        sendResponse(response);
    }

    private void setScreenKeepOn() {
        setScreenSleepTime(NEVER_SLEEP);
    }

    private void cancelScreenKeepOn() {
        setScreenSleepTime(DEFAULT_SLEEP_TIME);
    }

    /**
     * Writes SCREEN_OFF_TIMEOUT in milliseconds. Android lets an app write system settings only
     * when it holds permission to modify them.
     */
    private void setScreenSleepTime(int nSleepTime) {
        Log.i(TAG, "in setScreenSleepTime(), nSleepTime = " + nSleepTime);
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                nSleepTime);
        Log.i(TAG, "out setScreenSleepTime(), nSleepTime = " + nSleepTime);
    }
}
