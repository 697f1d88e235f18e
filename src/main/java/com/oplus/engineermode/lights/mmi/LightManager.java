/*
 * Executes numbered MMI commands that switch the torch, the screen backlight level, the button
 * light and indexed breath lights through LightsManager. handleCommand builds a response from the
 * request, runs the matching action, marks it PASS with a compatible result of true, and sends the
 * response even for unknown commands. The backlight commands share saved state: the first level
 * change records the current brightness and brightness mode, and a restore command writes both
 * back and clears them. Level bounds are read once in the constructor and reused by every
 * backlight command.
 */
package com.oplus.engineermode.lights.mmi;

import android.content.Context;
import android.provider.Settings;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.lights.base.LightsManager;

public class LightManager extends CommandExcutor {
    private static final String TAG = "LightManager";

    /**
     * Sentinel meaning no value is saved in mOldBrightness or mOldBrightnessMode.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;

    private final Context mContext;

    private final LightsManager mLightsManager;

    private final int mMinimumBackLightLevel;

    private final int mMaximumBackLightLevel;

    /**
     * Hold the brightness and mode that were in force before the first level command, or the
     * sentinel when nothing is saved.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;

    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;

    public LightManager(Context context) {
        super(context);
        mContext = context;
        mLightsManager = new LightsManager(mContext);
        mMinimumBackLightLevel = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
        mMaximumBackLightLevel = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // The response is built from the request; matching cases set PASS on it, and unmatched
        // codes send it as built here.
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
            case 38: // flash on
                mLightsManager.setTorchState(true);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 39: // flash off
                Log.i(TAG, "FM_AT_FLASH_OFF");
                mLightsManager.setTorchState(false);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 42: // screen backlight at maximum level
                Log.d(TAG, "mMaximumBackLightLevel:" + mMaximumBackLightLevel);
                // Saving before the switch to manual mode records the mode that was in force, not
                // the manual mode set on the next line.
                fetchOldBrightness();
                // Manual mode is forced so that automatic brightness does not override the fixed
                // level.
                LightsManager.setLcdBrightnessMode(mContext, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                mLightsManager.setLcdBackLightBrightness(mContext, mMaximumBackLightLevel);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 3846: // screen backlight at middle level
                Log.d(TAG, "mMaximumBackLightLevel:" + mMaximumBackLightLevel);
                fetchOldBrightness();
                LightsManager.setLcdBrightnessMode(mContext, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // (max + 1) / 2 rounds an odd maximum up: 255 gives 128 and 2047 gives 1024, while
                // an even maximum such as 4096 gives 2048.
                mLightsManager.setLcdBackLightBrightness(mContext, (mMaximumBackLightLevel + 1) / 2);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 44: // screen backlight at minimum level
                Log.d(TAG, "mMinimumBackLightLevel:" + mMinimumBackLightLevel);
                fetchOldBrightness();
                LightsManager.setLcdBrightnessMode(mContext, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                mLightsManager.setLcdBackLightBrightness(mContext, mMinimumBackLightLevel);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            // Codes 43 and 45 run the same restore, so either one can follow any of the three
            // level commands.
            case 43: // restore screen backlight
            case 45:
                resetLcdBrightness();
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 36: // button light on
                setButtonBrightnessOn(true);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 37: // button light off
                setButtonBrightnessOn(false);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 34: // breath light on
                // This breath-light command uses index 0 at a fixed brightness of 5, while the
                // numbered commands below use getBreathLightMaxBrightness.
                mLightsManager.setBreathLightOn(0, 5);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            case 35: // breath light off
                mLightsManager.setBreathLightOff();
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            // Codes 5376 to 5383 form on and off pairs for indices 0 to 3; 5384 to 5387 turn on
            // indices 4 to 7 at maximum brightness, and 5388 turns off index 4.
            case 5376:
                mLightsManager.setBreathLightOn(0, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            case 5377:
                mLightsManager.setBreathLightOff(0);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5378:

                mLightsManager.setBreathLightOn(1, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            case 5379:
                mLightsManager.setBreathLightOff(1);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5380:
                mLightsManager.setBreathLightOn(2, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            case 5381:
                mLightsManager.setBreathLightOff(2);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5382:
                mLightsManager.setBreathLightOn(3, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            case 5383:
                mLightsManager.setBreathLightOff(3);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5384:
                mLightsManager.setBreathLightOn(4, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5385:
                mLightsManager.setBreathLightOn(5, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5386:
                mLightsManager.setBreathLightOn(6, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5387:
                mLightsManager.setBreathLightOn(7, LightsManager.getBreathLightMaxBrightness());
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case 5388:
                mLightsManager.setBreathLightOff(4);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            // Unknown codes fall through to sendResponse with no result set on the response.
            default:
                break;
        }
        // Runs for every code, handled or not, so the caller always gets a reply.
        sendResponse(response);
    }

    private void fetchOldBrightness() {
        // Each value is captured only while its slot holds the sentinel, so a run such as 42 then
        // 44 keeps the brightness from before 42, not the maximum that 42 set.
        if (mOldBrightness == INVALID_SETTING_PARAMETER) {
            mOldBrightness = mLightsManager.getLcdBackLightBrightness(mContext);
        }
        if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
            mOldBrightnessMode = LightsManager.getLcdBrightnessMode(mContext);
        }
    }

    private void resetLcdBrightness() {
        // Restores only what was saved and resets each slot, so a restore with nothing saved
        // changes nothing, and the next level command records the current values afresh.
        if (mOldBrightness != INVALID_SETTING_PARAMETER) {
            mLightsManager.setLcdBackLightBrightness(mContext, mOldBrightness);
            mOldBrightness = INVALID_SETTING_PARAMETER;
        }
        if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
            LightsManager.setLcdBrightnessMode(mContext, mOldBrightnessMode);
            mOldBrightnessMode = INVALID_SETTING_PARAMETER;
        }
    }

    /**
     * The button light is switched on at level 255, the same value KeylightTest passes.
     */
    private void setButtonBrightnessOn(boolean on) {
        Log.i(TAG, "setButtonBrightnessOn [" + on + "]");
        if (on) {
            mLightsManager.setButtonLightOn(255);
        } else {
            mLightsManager.setButtonLightOff();
        }
    }
}
