/*
 * Answers MMI requests about display resolution by reading and writing one integer in
 * Settings.Secure and by inspecting the default display's supported modes. handleCommand maps code
 * 401 to an FHD write and 400 to a QHD write. Code 402 returns a one-byte flag that is 1 when FHD
 * is active, and 403 returns one that is 1 when the display offers more than one physical width.
 * The response starts as PASS, so codes it does not know still get one PASS reply with no data.
 */
package com.oplus.engineermode.display.lcd.base;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;

public class ResolutionManager extends CommandExcutor {

    public static final String TAG = "ResolutionManager";
    public static final String SCREEN_RESOLUTION_ADJUST
            = "oplus_customize_screen_resolution_adjust";
    /**
     * These are the values stored under SCREEN_RESOLUTION_ADJUST; reading the key returns -1 when
     * it has never been set.
     */
    public static final int RESOLUTION_AUTO = 1;
    public static final int RESOLUTION_FHD = 2;
    public static final int RESOLUTION_QHD = 3;

    public ResolutionManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        response.setResult(MMICommandResult.PASS);
        response.setCompatibleResponseResult(true);
        boolean resolution;
        switch (request.getMMICmd()) {
            // set FHD resolution
            case 401:
                // The write happens only when the setting differs; if FHD is already set, the
                // response stays PASS. Otherwise the result of putInt decides PASS or FAIL.
                if (getCurrentResolutionType() != RESOLUTION_FHD) {
                    resolution = setResolution(RESOLUTION_FHD);
                    response.setResult(resolution ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(resolution);
                }
                resolution = getCurrentResolutionType() == RESOLUTION_FHD;
                break;
            // set QHD resolution
            case 400:
                // Same pattern as 401, for QHD.
                if (getCurrentResolutionType() != RESOLUTION_QHD) {
                    resolution = setResolution(RESOLUTION_QHD);
                    response.setResult(resolution ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(resolution);
                }
                resolution = getCurrentResolutionType() == RESOLUTION_QHD;
                break;
            // query whether FHD is active
            case 402:
                // For example, a stored 2 gives byte 1, while a stored 3 or an unset key (-1)
                // gives byte 0.
                response.setCompatibleResponseData(
                        new byte[]{(byte) (getCurrentResolutionType() == RESOLUTION_FHD ? 1 : 0)});
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            // query whether multiple resolutions are supported
            case 403:
                // The flag is inverted from isSingleResolution, so 1 means several physical widths
                // are offered.
                response.setCompatibleResponseData(new byte[]{(byte) (!isSingleResolution() ? 1 : 0)});
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            default:
                break;
        }
        // Reached for every code, including unknown ones, so each request gets exactly one
        // response.
        sendResponse(response);
    }

    public int getCurrentResolutionType() {
        int resolutionType = Settings.Secure.getInt(mContext.getContentResolver(),
                SCREEN_RESOLUTION_ADJUST, -1);
        Log.d(TAG, "get resolutionType = " + resolutionType);
        return resolutionType;
    }

    public boolean setResolution(int resolutionType){
        Log.d(TAG, "set resolutionType = " + resolutionType);
        // putInt returns false when the write to the settings provider fails, and setResolution
        // passes that result back to the caller.
        return Settings.Secure.putInt(mContext.getContentResolver(),
                SCREEN_RESOLUTION_ADJUST, resolutionType);
    }

    /**
     * Compares each mode's physical width with the first mode's width and returns false at the
     * first mismatch. For example, widths 1440, 1440, 1080 return false at the third mode. Only
     * width is checked, so modes that differ just in height or refresh rate count as a single
     * resolution. A missing display service or default display is also treated as single.
     */
    public boolean isSingleResolution() {
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return true;
        }
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display == null) {
            return true;
        }
        Display.Mode[] mode = display.getSupportedModes();
        int width = 0;
        for (Display.Mode value : mode) {
            if (width == 0) {
                width = value.getPhysicalWidth();
            }
            if (width != value.getPhysicalWidth()) {
                return false;
            }
        }
        return true;
    }
}
