/*
 * Runs the display colour-calibration steps of the factory MMI command channel: it shows colour
 * patterns in a full-screen overlay window, switches loading-effect compensation states and
 * backlight levels, saves calibration files into persist storage, and reads the panel id. The
 * constructor prepares the screen by forcing manual brightness, adding the overlay, resetting
 * display settings, raising the refresh rate to its maximum and selecting vivid colour mode.
 * handleCommand dispatches on the command number, and each request ends with exactly one
 * sendResponse call. Commands for the compensation pipeline go to the IMixLut3D AIDL service
 * first, and IPanelChaplin over HIDL is used when that path is off or returns non-zero. The static
 * mDisplayID chooses the panel for every later command, so the switch commands 393 and 377 must
 * come before the panel-specific ones.
 */
package com.oplus.engineermode.display.pixelworks.mmi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.core.sdk.utils.OplusResourceManagerHelper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.pixelworks.base.DisplayCaliModeConstant;
import com.oplus.engineermode.display.pixelworks.base.DisplayCalibrateInterface;
import com.oplus.engineermode.display.sdk.constants.BacklightManager;
import com.oplus.engineermode.display.sdk.constants.DisplayStatusHelper;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.IrisConfigure;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.util.BacklightUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import vendor.display.PanelChaplin.V1_0.IPanelChaplin;
import vendor.oplus.hardware.display.MixLut3D.IMixLut3D;

public class DisplayCalibrateManager extends CommandExcutor {
    /**
     * Feature key read by isNeed100Apl; when present, the pattern view fills the whole screen
     * instead of a centred half-size box.
     */
    private static final String FEATURE_PANEL_CALIBRATE_100APL = "oplus.software.display.screen_calibrate_100apl";
    private static final String TAG = "DisplayCalibrateManager";
    /**
     * Written to the vision-correction setting by setVividMode when that setting exists.
     */
    private final int CLOSE = 0;
    /**
     * Written unconditionally to the colour-mode setting by setVividMode.
     */
    private final int VIVID = 0;
    private static final String VISION_COLOR_ENHANCE = "vision_correction_type";
    private static final String COLOR_MODE = "oplus_customize_color_mode";
    /**
     * Source files on external storage. The first half are for the main panel and the second half,
     * the "_d1" names, are for the sub panel; saveColorCaliDataToPersist splits the array at
     * ODF_FILE_NUM_OF_ONE_PANEL. The 2-nit entries exist only when isNeedTest2Nit is true, giving
     * 10 paths instead of 8.
     */
    private static final String[] SDCARD_ODF_FILE_NAME = OplusDisplayPanelFeature.isNeedTest2Nit() ?
            new String[]{"/sdcard/Loading_ON_1_100nit.odf", "/sdcard/Loading_ON_1_max.odf", "/sdcard/Loading_ON_2_100nit.odf",
                    "/sdcard/Loading_ON_2_max.odf", "/sdcard/Loading_ON_2_2nit.odf",
                    "/sdcard/Loading_ON_1_100nit_d1.odf", "/sdcard/Loading_ON_1_max_d1.odf", "/sdcard/Loading_ON_2_100nit_d1.odf",
                    "/sdcard/Loading_ON_2_max_d1.odf", "/sdcard/Loading_ON_2_2nit_d1.odf"} :
            new String[]{"/sdcard/Loading_ON_1_100nit.odf", "/sdcard/Loading_ON_1_max.odf", "/sdcard/Loading_ON_2_100nit.odf",
                    "/sdcard/Loading_ON_2_max.odf", "/sdcard/Loading_ON_1_100nit_d1.odf", "/sdcard/Loading_ON_1_max_d1.odf",
                    "/sdcard/Loading_ON_2_100nit_d1.odf", "/sdcard/Loading_ON_2_max_d1.odf"};

    /**
     * Destination paths that parallel SDCARD_ODF_FILE_NAME entry by entry. The copy loop uses one
     * index for both arrays, so they must keep the same order and length.
     */
    private static final String[] PERSIST_ODF_FILE_NAME = OplusDisplayPanelFeature.isNeedTest2Nit() ?
            new String[]{"/mnt/vendor/persist/display/Loading_ON_1_100nit.odf", "/mnt/vendor/persist/display/Loading_ON_1_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_100nit.odf", "/mnt/vendor/persist/display/Loading_ON_2_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_2nit.odf", "/mnt/vendor/persist/display/Loading_ON_1_100nit_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_max_d1.odf", "/mnt/vendor/persist/display/Loading_ON_2_100nit_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_max_d1.odf", "/mnt/vendor/persist/display/Loading_ON_2_2nit_d1.odf"} :
            new String[]{"/mnt/vendor/persist/display/Loading_ON_1_100nit.odf", "/mnt/vendor/persist/display/Loading_ON_1_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_100nit.odf", "/mnt/vendor/persist/display/Loading_ON_2_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_100nit_d1.odf", "/mnt/vendor/persist/display/Loading_ON_1_max_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_100nit_d1.odf", "/mnt/vendor/persist/display/Loading_ON_2_max_d1.odf"};
    /**
     * Files per panel. With 2-nit support this is 10 / 2 = 5, so the main panel uses indices 0..4
     * and the sub panel 5..9; otherwise it is 8 / 2 = 4.
     */
    private static final int ODF_FILE_NUM_OF_ONE_PANEL = SDCARD_ODF_FILE_NAME.length / 2;
    /**
     * Sent to MixL once, during class initialisation, as a probe; a zero return turns the AIDL
     * path on.
     */
    private static final int PANELCHAPLIN_AIDL_STATUS = 9999;
    private final int mOriginalFrequency;
    /**
     * Static, so the selected panel is shared by every instance and outlives any one manager; it
     * starts on the main display.
     */
    private static DisplayID mDisplayID = DisplayID.MAIN_DISPLAY_ID;
    private static boolean mIsPanelChaplinOn = OplusDisplayPanelFeature.isPanelChaplinSupport();
    /**
     * Evaluated when the class is initialised, so a binder call is made before any instance
     * exists. The shown code assigns it nowhere else, so a service that registers later is not
     * picked up.
     */
    private static boolean mIsPanelChaplinAidlOn = sendCmd2MixL(mDisplayID, PANELCHAPLIN_AIDL_STATUS) == 0;
    /**
     * Command id given as the first argument of IPanelChaplin.configureSet; the mode value travels
     * in the parameter list.
     */
    private static final int CMD_OF_PANELCHAPLIN = 0x206;
    /**
     * Whether the ON2 calibration data set is required; this gates commands 375, 376, 391 and 394
     * and the extra files checked when saving.
     */
    private final boolean mNeedON2CaliData;
    /**
     * Whether the ON2 low-brightness file is also required; 376 and 394 need this and
     * mNeedON2CaliData.
     */
    private final boolean mNeedON2LowBrightnessCaliData;

    // just for ON2 mode 2nit
    private final boolean mNeedON22NitBrightnessCaliData;

    /**
     * Codes 100 to 104 are sent as the MixL command, as the second configureSet parameter, and as
     * the state for switchLoadingEffectCompensationState.
     */
    private static final int FM_AT_SWITCH_LEC_ON_TO_PANELCHAPLIN = 100;
    private static final int FM_AT_DISPLAY_EXIT_TO_PANELCHAPLIN = 101;
    private static final int FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN = 102;
    private static final int FM_AT_SWITCH_LEC_OFF_PANELCHAPLIN = 103;
    private static final int FM_AT_DISPLAY_CALI_WRITE_CALI_DATA_TO_PANELCHAPLIN = 104;
    /**
     * A null mRelativeLayout means no overlay window is present; addView creates it and removeView
     * clears it.
     */
    private final WindowManager mWindowManager;
    private RelativeLayout mRelativeLayout;
    private WindowManager.LayoutParams mLayoutParams;
    private ImageView mTopView;

    /**
     * Adds the overlay at construction, so pattern commands have a surface even before their own
     * addView call.
     */
    public DisplayCalibrateManager(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Log.d(TAG, "achieve panel info");
        setBrightnessModeToManual();
        addView();

        final DisplayStatusHelper displayStatusHelper = new DisplayStatusHelper(mContext,
                OplusBiometricsFeatureConfig.isOpticalFingerprintSupport());
        // Settings are loaded before the reset; the argument 2 is passed through unchanged.
        displayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);
        displayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 2);
        // Must be read before the next line raises the frequency, because exit command 368
        // restores this value.
        mOriginalFrequency = LcdRefreshRateManager.achieveLCMFrequency(context);
        Log.d(TAG, "mOriginalFrequency:" + mOriginalFrequency);
        LcdRefreshRateManager.updateLCMFrequencySetting(context, LcdRefreshRateManager.maxLCMFrequencySetting(context));
        // Feature flags are read once here and stay fixed for this instance.
        mNeedON2CaliData = OplusDisplayPanelFeature.isDisplayColorModeSTD2CalibrateSupport();
        mNeedON2LowBrightnessCaliData = OplusDisplayPanelFeature.isColorCaliDualBrightnessSupport();
        mNeedON22NitBrightnessCaliData = OplusDisplayPanelFeature.isNeedTest2Nit();
        // Runs last, after the overlay and refresh-rate changes, and writes global settings
        // through the content resolver.
        setVividMode();
    }

    /**
     * Returns the service's own result on success, -1 if no service is registered, -2 if
     * asInterface gives null, -3 on NoSuchElementException and -4 on any other exception. Callers
     * treat any non-zero value as failure and fall back to the HIDL path. The sub display maps to
     * observer 1 and anything else to 0.
     */
    public static int sendCmd2MixL(final DisplayID displayID, final int cmd) {
        /*Step 1: change DisplayID to Int*/
        final int observer_id = (displayID == DisplayID.SUB_DISPLAY_ID) ? 1 : 0;
        /*Step 2: get the MixLut3D service*/
        int ret = 0;
        final String MixLut3D_descriptor = "vendor.oplus.hardware.display.MixLut3D.IMixLut3D/default";

        // Check if a service is available.
        IBinder binder = ServiceManager.checkService(MixLut3D_descriptor);
        // checkService returns null rather than an interface when nothing is registered under the
        // name.
        if (binder == null) {
            Log.e(TAG, "setup MixLut3D Aidl: Stable AIDL is NOT used.");
            ret = -1;
            return ret;
        } else {
            IMixLut3D iMixL;
            iMixL = IMixLut3D.Stub.asInterface(binder);
            /*Step 3: set MixL*/
            if (iMixL == null) {
                ret = -2;
                return ret;
            } else {
                try {
                    ret = iMixL.set(observer_id, cmd);
                    Log.i(TAG, "iMixL " + cmd + " ret " + ret);
                } catch (NoSuchElementException nse) {
                    ret = -3;
                    Log.e(TAG, "NoSuchElementException: " + nse);
                    return ret;
                } catch (Exception nse) {
                    ret = -4;
                    Log.e(TAG, "setupOplusEsimAidl: Exception: " + nse);
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Sends -1. Because of the short-circuit, MixL is not called when the probe failed, and HIDL
     * is used then or when MixL returns non-zero.
     */
    public static void openColorCalibrate() {
        if (!mIsPanelChaplinAidlOn || sendCmd2MixL(mDisplayID, -1) != 0) {
            configureSetToPanelChaplin(-1);
        } else {
            Log.i(TAG, "-1 iMixL done!");
        }
    }

    /**
     * Same fallback pattern as openColorCalibrate with code 100. Unlike the handleCommand paths,
     * the HIDL fallback here does not check mIsPanelChaplinOn.
     */
    public static void closeColorCalibrate() {
        if (!mIsPanelChaplinAidlOn || sendCmd2MixL(mDisplayID, FM_AT_SWITCH_LEC_ON_TO_PANELCHAPLIN) != 0) {
            configureSetToPanelChaplin(FM_AT_SWITCH_LEC_ON_TO_PANELCHAPLIN);
        } else {
            Log.i(TAG, "100 iMixL done!");
        }
    }

    /**
     * Sends command 0x206 with the parameter list [0, hidlData]. A null service makes this a
     * no-op, and exceptions are only logged, so callers cannot tell whether the mode took effect.
     */
    private static void configureSetToPanelChaplin(int hidlData) {
        IPanelChaplin iPanelChaplin;
        try {
            ArrayList<Integer> parameterList;
            Log.d(TAG, "getService");
            iPanelChaplin = IPanelChaplin.getService(false);
            Log.d(TAG, "getService done");
            if (iPanelChaplin != null) {
                parameterList = new ArrayList<>(2);
                parameterList.add(0x00);
                parameterList.add(hidlData);
                iPanelChaplin.configureSet(CMD_OF_PANELCHAPLIN, parameterList);
                Log.i(TAG, "configureSetToPanelChaplin " + hidlData);
            }
        } catch (NoSuchElementException nse) {
            Log.e(TAG, "NoSuchElementException: " + nse);
        } catch (RemoteException e) {
            Log.d(TAG, "Exception e = " + e.toString());
        }

    }

    /**
     * If colour calibration is unsupported, NOT_SUPPORT is returned at once. Otherwise the
     * resource scene action is requested before any command runs. A command number matching no
     * case still gets the response that fromMMIRequest built.
     */
    @Override
    public void handleCommand(MMIRequest mmiRequest) {
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(mmiRequest);
        if (!OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
            Log.e(TAG, "not support display cali");
            mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
            mmiResponse.setCompatibleResponseResult(false);
            sendResponse(mmiResponse);
            return;
        }

        OplusResourceManagerHelper.setSceneAction(DisplayCalibrateManager.class, "ORMS_ACTION_OIFACE_GAME_BOOST_L3", 2000);
        // Defaults to true, so exit command 368 reports PASS when no compensation switch is
        // attempted.
        boolean calibrationResult = true;
        switch (mmiRequest.getMMICmd()) {
            // show a calibration color pattern
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338:
            case 339:
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 345:
            case 346:
            case 347:
            case 348:
            case 349:
            case 350:
            case 351:
            case 352:
            case 353:
            case 354:
            case 355:
            case 356:
            case 357:
            case 358:
            case 359:
            case 360:
            case 361:
            case 362:
            case 363:
            case 364:
            case 365:
            case 366:
            case 367: {
                // Recreates the overlay if exit command 368 removed it, so patterns work again
                // after an exit; if the overlay exists, this does nothing. Command 326 falls
                // inside this number range but is handled separately below.
                addView();
                // The command number is turned into an enum constant name and then its colour; a
                // number with no constant makes valueOf throw.
                int color = DisplayCaliModeConstant.valueOf(DisplayCaliModeConstant.getName(
                        mmiRequest.getMMICmd())).getColor();
                Log.d(TAG, "temp color value : 0x" + Integer.toHexString(color).toUpperCase(Locale.US));
                // Only the centre view changes colour; the surrounding layout stays black unless
                // the view is full screen.
                setBackgroundColor(color);
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            }
            // save calibration data to persist
            case 326: {
                // The response reflects only the save result. The compensation switch and the
                // write command that follow do not change it.
                if (EngineerDisplayManager.isDisplayOn(mContext, mDisplayID)) {
                    boolean ret = saveColorCaliDataToPersist(mDisplayID);
                    mmiResponse.setResult(ret ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(ret);
                    if (mIsPanelChaplinOn || mIsPanelChaplinAidlOn) {
                        // The return value of this switch is not checked.
                        DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                                FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN);
                        // -1 means there is no physical backlight value for this nit level. The
                        // window brightness ratio is used instead, and only while the overlay's
                        // view and layout parameters exist.
                        int brightnessValue100Nit = BacklightUtils.getPhysicalBrightnessByNit(mDisplayID, "nit_100");
                        // Prefers the physical backlight value for 100 nit and writes it to the
                        // panel picked by mDisplayID.
                        if (brightnessValue100Nit != -1) {
                            if (mDisplayID == DisplayID.MAIN_DISPLAY_ID) {
                                BacklightUtils.setLCDBrightness(brightnessValue100Nit);
                            } else {
                                BacklightUtils.setSubScreenLCDBrightness(brightnessValue100Nit);
                            }
                        } else if (mLayoutParams != null && mRelativeLayout != null) {
                            BacklightManager backlightManager = new BacklightManager(mContext);
                            float actualBrightness = backlightManager.
                                    getBrightnessRatioByNit(mDisplayID, 100.0F);
                            mLayoutParams.screenBrightness = actualBrightness;
                            Log.i(TAG, "brightness ratio of 100nits = " + mLayoutParams.screenBrightness);
                            mWindowManager.updateViewLayout(mRelativeLayout, mLayoutParams);
                        }
                        // Called even when the startup probe turned AIDL off, unlike the other
                        // MixL calls; a non-zero result falls back to HIDL.
                        if (sendCmd2MixL(mDisplayID, FM_AT_DISPLAY_CALI_WRITE_CALI_DATA_TO_PANELCHAPLIN) != 0) {
                            configureSetToPanelChaplin(FM_AT_DISPLAY_CALI_WRITE_CALI_DATA_TO_PANELCHAPLIN);
                        } else {
                            Log.i(TAG, "FM_AT_DISPLAY_EXIT iMixL done!");
                        }
                        Log.i(TAG, "FM_AT_DISPLAY_CALI_WRITE_CALI_DATA");
                    }
                } else {
                    Log.i(TAG, "display isn't on");
                    mmiResponse.setResult(MMICommandResult.FAIL);
                    mmiResponse.setFailCause("display isn't on");
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            }
            // loading effect compensation on, max brightness
            case 373: {
                if (EngineerDisplayManager.isDisplayOn(mContext, mDisplayID)) {
                    // Read before the compensation switch so it can be applied after the 40 ms
                    // pause below.
                    int brightnessValueMaxNit = BacklightUtils.getPhysicalBrightnessByNit(mDisplayID, "nit_max");
                    calibrationResult = DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                            FM_AT_DISPLAY_EXIT_TO_PANELCHAPLIN);
                    mmiResponse.setResult(calibrationResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(calibrationResult);
                    // Runs after the compensation switch and before the mode command is sent to
                    // the pipeline.
                    DisplayCalibrateInterface.setDownIrisAndDisplay();
                    // The HIDL fallback is sent only on devices with the IPanelChaplin feature;
                    // otherwise a MixL failure is silently skipped.
                    if (!mIsPanelChaplinAidlOn || sendCmd2MixL(mDisplayID, FM_AT_SWITCH_LEC_ON_TO_PANELCHAPLIN) != 0) {
                        if (mIsPanelChaplinOn) {
                            configureSetToPanelChaplin(FM_AT_SWITCH_LEC_ON_TO_PANELCHAPLIN);
                            Log.i(TAG, "FM_AT_SWITCH_LEC_ON");
                        }
                    } else {
                        Log.i(TAG, "FM_AT_SWITCH_LEC_ON_TO_PANELCHAPLIN iMixL done!");
                    }
                    if (brightnessValueMaxNit != -1) {
                        // Gives the mode switch 40 ms before the backlight changes; keep this
                        // order. With no physical max value, the overlay's own brightness of 1.0
                        // from addView is left in place.
                        SystemClock.sleep(40);
                        if (mDisplayID == DisplayID.MAIN_DISPLAY_ID) {
                            BacklightUtils.setLCDBrightness(brightnessValueMaxNit);
                        } else {
                            BacklightUtils.setSubScreenLCDBrightness(brightnessValueMaxNit);
                        }
                    }
                } else {
                    mmiResponse.setFailCause("display isn't on");
                    mmiResponse.setResult(MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            }
            // loading effect compensation ON2, 100nit
            case 376:
            case 394: {
                // Both commands need ON2 and dual-brightness support; without either, they return
                // NOT_SUPPORT and touch neither the screen nor the backlight.
                if (mNeedON2CaliData && mNeedON2LowBrightnessCaliData) {
                    if (EngineerDisplayManager.isDisplayOn(mContext, mDisplayID)) {
                        int brightnessValue100Nit = BacklightUtils.getPhysicalBrightnessByNit(mDisplayID, "nit_100");
                        if (brightnessValue100Nit != -1) {
                            if (mDisplayID == DisplayID.MAIN_DISPLAY_ID) {
                                BacklightUtils.setLCDBrightness(brightnessValue100Nit);
                            } else {
                                BacklightUtils.setSubScreenLCDBrightness(brightnessValue100Nit);
                            }
                        } else if (mLayoutParams != null && mRelativeLayout != null) {
                            BacklightManager backlightManager = new BacklightManager(mContext);
                            float actualBrightness = backlightManager.
                                    getBrightnessRatioByNit(mDisplayID, 100.0F);
                            mLayoutParams.screenBrightness = actualBrightness;
                            Log.i(TAG, "brightness ratio of 100nits = " + mLayoutParams.screenBrightness);
                            mWindowManager.updateViewLayout(mRelativeLayout, mLayoutParams);
                        }
                        // Chooses the state. Command 376 without IPanelChaplin uses 102;
                        // IPanelChaplin devices, or command 394, use 101. For example, 394 on a
                        // device without IPanelChaplin still uses 101.
                        if (!mIsPanelChaplinOn && (mmiRequest.getMMICmd() != 394)) {
                            calibrationResult = DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                                    FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN);
                        } else {
                            calibrationResult = DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                                    FM_AT_DISPLAY_EXIT_TO_PANELCHAPLIN);
                            Log.i(TAG, "FM_AT_SWITCH_LEC_ON2_LOW_BRIGHTNESS: LOADING_EFFECT_COMPENSATION_ON");
                        }

                        mmiResponse.setResult(calibrationResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(calibrationResult);
                    } else {
                        mmiResponse.setFailCause("display isn't on");
                        mmiResponse.setResult(MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(false);
                    }
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            }
            // loading effect compensation ON2, 2nit
            case 391: {
                // Needs ON2 support and the 2-nit flag. The flow is like the 100-nit case, but the
                // state is always 102.
                if (mNeedON2CaliData && mNeedON22NitBrightnessCaliData) {
                    if (EngineerDisplayManager.isDisplayOn(mContext, mDisplayID)) {
                        int brightnessValue2Nit = BacklightUtils.getPhysicalBrightnessByNit(mDisplayID, "nit_2");
                        if (brightnessValue2Nit != -1) {
                            if (mDisplayID == DisplayID.MAIN_DISPLAY_ID) {
                                BacklightUtils.setLCDBrightness(brightnessValue2Nit);
                            } else {
                                BacklightUtils.setSubScreenLCDBrightness(brightnessValue2Nit);
                            }
                        } else if (mLayoutParams != null && mRelativeLayout != null) {
                            BacklightManager backlightManager = new BacklightManager(mContext);
                            float actualBrightness = backlightManager.
                                    getBrightnessRatioByNit(mDisplayID, 2.0F);
                            mLayoutParams.screenBrightness = actualBrightness;
                            Log.i(TAG, "brightness ratio of 2nits = " + mLayoutParams.screenBrightness);
                            mWindowManager.updateViewLayout(mRelativeLayout, mLayoutParams);
                        }
                        calibrationResult = DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                                FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN);
                        mmiResponse.setResult(calibrationResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(calibrationResult);
                    } else {
                        mmiResponse.setFailCause("display isn't on");
                        mmiResponse.setResult(MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(false);
                    }
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            }
            // exit calibration
            case 368: {
                // Removes the overlay and puts back the refresh rate captured in the constructor
                // before the compensation state is changed.
                removeView();
                LcdRefreshRateManager.updateLCMFrequencySetting(mContext, mOriginalFrequency);

                if (OplusDisplayFeature.isDisplayColorModeCalibrateP3D65Support()) {
                    calibrationResult = DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                            FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN);
                    if (!mIsPanelChaplinOn) {
                        // On P3D65 devices without IPanelChaplin, the iris configuration call is
                        // made with these values passed as-is.
                        IrisConfigure.irisConfigureSet(516, new int[]
                                {13}, 1);
                    }
                }
                if (!mIsPanelChaplinAidlOn || sendCmd2MixL(mDisplayID, FM_AT_DISPLAY_EXIT_TO_PANELCHAPLIN) != 0) {
                    if (mIsPanelChaplinOn) {
                        configureSetToPanelChaplin(FM_AT_DISPLAY_EXIT_TO_PANELCHAPLIN);
                        Log.i(TAG, "FM_AT_DISPLAY_EXIT");
                    }
                } else {
                    Log.i(TAG, "FM_AT_DISPLAY_EXIT iMixL done!");
                }
                // When P3D65 is unsupported, calibrationResult is still true here, so exit reports
                // PASS.
                mmiResponse.setResult(calibrationResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                mmiResponse.setCompatibleResponseResult(calibrationResult);
                break;
            }
            // switch to the main display
            case 393: {
                // Changes the static display id, so every later command, and every other instance,
                // targets this panel. An overlay that already exists keeps the size it was built
                // with.
                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                    mDisplayID = DisplayID.MAIN_DISPLAY_ID;
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            }
            // switch to the sub display
            case 377: {
                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                    mDisplayID = DisplayID.SUB_DISPLAY_ID;
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            }
            // read panel id
            case 389: {
                // Each id entry is trimmed, parsed as a decimal int and narrowed to a byte, so
                // "200" becomes -56. Blank entries stay 0, and Integer.valueOf throws on a
                // non-numeric entry. A null or empty id array gives FAIL.
                byte[] panelIds = null;
                String[] id = LcdCommonUtils.getPanelId(mDisplayID);
                if (id != null && id.length > 0) {
                    panelIds = new byte[id.length];
                    for (int i = 0; i < id.length; i++) {
                        if (!TextUtils.isEmpty(id[i]) && !TextUtils.isEmpty(id[i].trim())) {
                            panelIds[i] = Integer.valueOf(id[i].trim()).byteValue();
                        }
                    }
                }
                if (panelIds != null) {
                    mmiResponse.setCompatibleResponseData(panelIds);
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setCompatibleResponseData(null);
                    mmiResponse.setResult(MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            }
            // loading effect compensation off
            case 374:
                // Switches with state 100 but sends 103 to the pipeline. The pipeline command is
                // sent only when the display is on.
                if (EngineerDisplayManager.isDisplayOn(mContext, mDisplayID)) {
                    calibrationResult = DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                            FM_AT_SWITCH_LEC_ON_TO_PANELCHAPLIN);
                    mmiResponse.setResult(calibrationResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(calibrationResult);
                    if (!mIsPanelChaplinAidlOn || sendCmd2MixL(mDisplayID, FM_AT_SWITCH_LEC_OFF_PANELCHAPLIN) != 0) {
                        if (mIsPanelChaplinOn) {
                            configureSetToPanelChaplin(FM_AT_SWITCH_LEC_OFF_PANELCHAPLIN);
                            Log.i(TAG, "FM_AT_SWITCH_LEC_OFF");
                        }
                    } else {
                        Log.i(TAG, "FM_AT_SWITCH_LEC_OFF_PANELCHAPLIN iMixL done!");
                    }
                } else {
                    mmiResponse.setFailCause("display isn't on");
                    mmiResponse.setResult(MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            // loading effect compensation ON2
            case 375:
                // The pipeline command after this block is sent even when ON2 is unsupported or
                // the display is off, so it does not depend on the response result.
                if (mNeedON2CaliData) {
                    if (EngineerDisplayManager.isDisplayOn(mContext, mDisplayID)) {
                        calibrationResult = DisplayCalibrateInterface.switchLoadingEffectCompensationState(mDisplayID,
                                FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN);
                        mmiResponse.setResult(calibrationResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(calibrationResult);
                    } else {
                        mmiResponse.setFailCause("display isn't on");
                        mmiResponse.setResult(MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(false);
                    }
                } else {
                    Log.i(TAG, "Don't support sd2 cali mode");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                if (!mIsPanelChaplinAidlOn || sendCmd2MixL(mDisplayID, FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN) != 0) {
                    if (mIsPanelChaplinOn) {
                        configureSetToPanelChaplin(FM_AT_SWITCH_LEC_ON2_TO_PANELCHAPLIN);
                        Log.i(TAG, "FM_AT_SWITCH_LEC_ON2");

                    }
                } else {
                    Log.i(TAG, "FM_AT_DISPLAY_EXIT iMixL done!");
                }
                break;
        }

        sendResponse(mmiResponse);
    }

    /**
     * Two strategies. On IPanelChaplin devices it copies this panel's files one by one and stops
     * at the first failure; files already moved stay in persist and their sources are already
     * deleted. Otherwise it reads every required file, validates them, writes them all, and
     * deletes the sources only when every write succeeded.
     */
    private boolean saveColorCaliDataToPersist(DisplayID displayID) {
        boolean result = true;
        if (mIsPanelChaplinOn) {
            int startIndex = 0;
            // Picks this panel's half of the parallel arrays: the main panel gets [0, N) and the
            // sub panel [N, 2N), where N is ODF_FILE_NUM_OF_ONE_PANEL.
            int endIndex = ODF_FILE_NUM_OF_ONE_PANEL;
            if (displayID == DisplayID.SUB_DISPLAY_ID) {
                startIndex = ODF_FILE_NUM_OF_ONE_PANEL;
                endIndex += ODF_FILE_NUM_OF_ONE_PANEL;
            }

            for (int i = startIndex; i < endIndex; i++) {
                byte[] data = FileOperationHelper.readByteFromFile(TAG, SDCARD_ODF_FILE_NAME[i]);
                // A null read means a missing source file, which counts as a failure; a successful
                // write must return a positive count.
                result = data != null;
                if (result) {
                    result = EngineerHidlHelper.saveDataToVendorFile(PERSIST_ODF_FILE_NAME[i], data, false) > 0;
                }
                if (result) {
                    // The source is deleted only after its copy was written, so a retry after
                    // failure does not find it again.
                    result = deleteFile(SDCARD_ODF_FILE_NAME[i]);
                    if (!result) {
                        Log.e(TAG, PERSIST_ODF_FILE_NAME[i]);
                        return false;
                    }
                    Log.i(TAG, SDCARD_ODF_FILE_NAME[i]);
                } else {
                    Log.e(TAG, PERSIST_ODF_FILE_NAME[i]);
                    return false;
                }
            }
            // Written only after every file was copied. A failure here is logged and returned, but
            // the copied files are not rolled back.
            String panelId = DisplayCalibrateInterface.getPanelId(displayID);
            result = EngineerHidlHelper.saveDataToVendorFile(DisplayCalibrateInterface.
                    getPersistPanelIDPath(displayID), panelId.getBytes(StandardCharsets.UTF_8), false) > 0;
            if (!result) {
                Log.i(TAG, "Failed to save panel id");
            }
            return result;
        }
        // Reads all five paths even when flags make some unneeded; unneeded nulls are ignored by
        // the check below.
        byte[] sRGBOff = FileOperationHelper.readByteFromFile(TAG,
                DisplayCalibrateInterface.getLCFOffFilePath(displayID, false));
        byte[] P3On1 = FileOperationHelper.readByteFromFile(TAG,
                DisplayCalibrateInterface.getLCFOn1FilePath(displayID, false));
        byte[] P3On2 = FileOperationHelper.readByteFromFile(TAG,
                DisplayCalibrateInterface.getLCFOn2FilePath(displayID, false));
        byte[] P3On2LowBrightness = FileOperationHelper.readByteFromFile(TAG,
                DisplayCalibrateInterface.getLCFOn2LowBrightnessFilePath(displayID, false));
        byte[] P3On22Nit = FileOperationHelper.readByteFromFile(TAG,
                DisplayCalibrateInterface.getLCFOn22NitBrightnessFilePath(displayID, false));
        // The non-short-circuit & evaluates every operand. The off and On1 files must always be
        // non-empty; On2 is required only with mNeedON2CaliData, and low-brightness and 2-nit only
        // with their flags as well. For example, with ON2 required but an empty P3On2, the data is
        // invalid and nothing is written.
        boolean isDataValid = (sRGBOff != null && sRGBOff.length > 0) &
                (P3On1 != null && P3On1.length > 0) &
                !(mNeedON2CaliData &&
                        (P3On2 == null || P3On2.length <= 0 ||
                                (mNeedON2LowBrightnessCaliData && (P3On2LowBrightness == null
                                        || P3On2LowBrightness.length <= 0)) ||
                                (mNeedON22NitBrightnessCaliData && (P3On22Nit == null || P3On22Nit.length <= 0))));

        if (!isDataValid) {
            Log.e(TAG, "invalid display cali data");
            return false;
        }

        String panelId = DisplayCalibrateInterface.getPanelId(displayID);
        result = EngineerHidlHelper.saveDataToVendorFile(DisplayCalibrateInterface.
                getPersistPanelIDPath(displayID), panelId.getBytes(StandardCharsets.UTF_8), false) > 0;
        // Each write uses &=, so all writes are attempted even after one fails; result stays true
        // only if every write returned a positive count.
        result &= EngineerHidlHelper.saveDataToVendorFile(DisplayCalibrateInterface.
                getLCFOffFilePath(displayID, true), sRGBOff, false) > 0;
        result &= EngineerHidlHelper.saveDataToVendorFile(DisplayCalibrateInterface.
                getLCFOn1FilePath(displayID, true), P3On1, false) > 0;
        if (mNeedON2CaliData) {
            result &= EngineerHidlHelper.saveDataToVendorFile(DisplayCalibrateInterface.
                    getLCFOn2FilePath(displayID, true), P3On2, false) > 0;
            if (mNeedON2LowBrightnessCaliData) {
                result &= EngineerHidlHelper.saveDataToVendorFile(DisplayCalibrateInterface.
                        getLCFOn2LowBrightnessFilePath(displayID, true), P3On2LowBrightness, false) > 0;
            }
            if (mNeedON22NitBrightnessCaliData) {
                result &= EngineerHidlHelper.saveDataToVendorFile(DisplayCalibrateInterface.
                        getLCFOn22NitBrightnessFilePath(displayID, true), P3On22Nit, false) > 0;
            }
        }
        // Sources are deleted only when every write succeeded, so a partial failure leaves the
        // inputs for a retry.
        if (result) {
            deleteFile(DisplayCalibrateInterface.getLCFOffFilePath(displayID, false));
            deleteFile(DisplayCalibrateInterface.getLCFOn1FilePath(displayID, false));
            if (mNeedON2CaliData) {
                deleteFile(DisplayCalibrateInterface.getLCFOn2FilePath(displayID, false));
                if (mNeedON2LowBrightnessCaliData) {
                    deleteFile(DisplayCalibrateInterface.getLCFOn2LowBrightnessFilePath(displayID, false));
                }
                if (mNeedON22NitBrightnessCaliData) {
                    deleteFile(DisplayCalibrateInterface.getLCFOn22NitBrightnessFilePath(displayID, false));
                }
            }
            if (OplusDisplayFeature.isDisplayColorModeCalibrateP3D65Support()) {
                // Overwrites result, so the reported outcome becomes this switch's result even
                // though all writes succeeded.
                result = DisplayCalibrateInterface.switchLoadingEffectCompensationState(displayID,
                        FM_AT_DISPLAY_EXIT_TO_PANELCHAPLIN);
            }
            DisplayCalibrateInterface.enableIrisAndColorMode(displayID);
        }
        return result;
    }

    /**
     * Writes 0 to both modes only when they differ, avoiding needless settings changes.
     */
    private void setBrightnessModeToManual() {
        Log.i(TAG, "setBrightnessModeToManual");

        if (BacklightManager.getLcdBrightnessMode(mContext) != 0) {
            BacklightManager.setLcdBrightnessMode(mContext, 0);
        }
        if (BacklightManager.getGlobalHighBrightnessMode(mContext) != 0) {
            BacklightManager.setGlobalHighBrightnessMode(mContext, 0);
        }
    }

    /**
     * 99 is the default used when the setting is absent; the vision setting is then left alone,
     * while the colour mode is always written.
     */
    private void setVividMode() {
        Log.i(TAG, "setVividMode");
        int currentVisionColorType = Settings.System.getInt(mContext.
                getContentResolver(), VISION_COLOR_ENHANCE, 99);
        if (currentVisionColorType != 99) {
            Settings.System.putInt(mContext.getContentResolver(), VISION_COLOR_ENHANCE, CLOSE);
        }
        Settings.Secure.putInt(mContext.getContentResolver(), COLOR_MODE, VIVID);
    }

    /**
     * Idempotent while mRelativeLayout is non-null; after removeView or a failed add, it builds a
     * completely new window.
     */
    private void addView() {
        if (mRelativeLayout == null) {
            Log.d(TAG, "addView");
            mRelativeLayout = new RelativeLayout(mContext);
            mLayoutParams = new WindowManager.LayoutParams();
            mRelativeLayout.setBackgroundColor(Color.BLACK);
            mRelativeLayout.setGravity(Gravity.CENTER);
            mRelativeLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    SystemUiVisibilityManager.getInstance().hideStatusBarElement(view.getWindowInsetsController(),
                            view, false);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mRelativeLayout.setLayoutParams(layoutParams);
            // Creates mTopView before adding it, so setBackgroundColor always has a view once
            // addView has run.
            initTopView();
            mRelativeLayout.addView(mTopView);

            // Define the layout parameters for the panel
            mLayoutParams.setTitle("DISPLAY_CALI");
            mLayoutParams.gravity = Gravity.TOP | Gravity.START;
            mLayoutParams.format = PixelFormat.TRANSPARENT;
            // boot progress window type
            mLayoutParams.type = 2021;
            mLayoutParams.windowAnimations = -1;
            mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

            // With no physical value for max nit, the window forces full brightness (1.0).
            // Otherwise -1, which means no override, leaves brightness to the backlight writes.
            final int brightnessValueMaxNit = BacklightUtils.getPhysicalBrightnessByNit(mDisplayID, "nit_max");
            if (brightnessValueMaxNit == -1) {
                mLayoutParams.screenBrightness = 1.0F;
            } else {
                mLayoutParams.screenBrightness = -1.0F;
            }
            // Add the view
            try {
                SystemUiVisibilityManager.getInstance().hideSystemUiElement(mRelativeLayout.getWindowInsetsController(),
                        mRelativeLayout, mContext.getContentResolver());
                mWindowManager.addView(mRelativeLayout, mLayoutParams);
                // Re-applies 1.0 whenever the window regains focus and no physical max value
                // exists; this replaces any 100-nit or 2-nit ratio set earlier by 326, 376, 394 or
                // 391.
                mRelativeLayout.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
                    if (brightnessValueMaxNit == -1 && hasFocus) {
                        mLayoutParams.screenBrightness = 1.0F;
                        mWindowManager.updateViewLayout(mRelativeLayout, mLayoutParams);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "addView failed!", e);
                // Clearing the field lets the next addView retry; mTopView and mLayoutParams keep
                // their new values.
                mRelativeLayout = null;
            }
        }
    }

    /**
     * Uses mTopView without a null check; addView runs initTopView from the constructor on, so it
     * is set by then.
     */
    private void setBackgroundColor(int color) {
        Log.d(TAG, "setBackgroundColor color : " + Integer.toHexString(color));
        mTopView.setBackgroundColor(color);
    }

    /**
     * Sizes the pattern view. A manufacturer string containing the token gets full-screen,
     * top-start placement; otherwise it uses the physical size, or DisplayMetrics if that is null,
     * halved unless 100 APL applies. For example, 1080x2400 becomes a centred 540x1200 box.
     */
    private void initTopView() {
        List<String> lcdDevInfo = LcdCommonUtils.getDevInfo(mDisplayID);
        String manufacturer = null;
        // The entry at index 1 is taken as the manufacturer, so at least two entries are needed;
        // otherwise it stays null and the sized branch is used.
        if (lcdDevInfo != null && lcdDevInfo.size() > 1) {
            manufacturer = lcdDevInfo.get(1);
        }
        Log.d(TAG, "setImage, lcdDevInfo manufacture :" + manufacturer);

        mTopView = new ImageView(mContext);
        LinearLayout.LayoutParams topViewLayoutParams;
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("ANA6706")) {
            topViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            topViewLayoutParams.gravity = Gravity.TOP | Gravity.START;
        } else {
            int viewWidth, viewHeight;
            Point physicalDisplaySize = EngineerDisplayManager.getPhysicalDisplaySize(mContext);
            if (physicalDisplaySize != null) {
                if (isNeed100Apl()) {
                    viewWidth = physicalDisplaySize.x;
                    viewHeight = physicalDisplaySize.y;
                } else {
                    viewWidth = physicalDisplaySize.x / 2;
                    viewHeight = physicalDisplaySize.y / 2;
                }
            } else {
                final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                if (isNeed100Apl()) {
                    viewWidth = displayMetrics.widthPixels;
                    viewHeight = displayMetrics.heightPixels;
                } else {
                    viewWidth = displayMetrics.widthPixels / 2;
                    viewHeight = displayMetrics.heightPixels / 2;
                }
            }
            Log.d(TAG, "width: " + viewWidth + ", height: " + viewHeight);
            topViewLayoutParams = new LinearLayout.LayoutParams(
                    viewWidth, viewHeight);
            topViewLayoutParams.gravity = Gravity.CENTER;
        }
        mTopView.setBackgroundColor(Color.BLACK);
        mTopView.setLayoutParams(topViewLayoutParams);
    }

    /**
     * Removes the window only if it is attached, but always resets the system UI and clears the
     * field, even when removal throws.
     */
    private void removeView() {
        Log.d(TAG, "removeView ");
        if (mRelativeLayout == null) {
            return;
        }

        try {
            if (mRelativeLayout.isAttachedToWindow()) {
                mWindowManager.removeView(mRelativeLayout);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            SystemUiVisibilityManager.getInstance().resetSystemUiElement(mContext.getContentResolver());
            mRelativeLayout = null;
        }
    }

    /**
     * Returns true whenever the path was an existing regular file; missing paths and directories
     * give false.
     */
    private boolean deleteFile(String fileName) {
        Log.d(TAG, "delete file: " + fileName);
        boolean ret = false;
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            file.delete();
            ret = true;
        }

        return ret;
    }

    /**
     * Any Throwable from the feature lookup, including linkage errors, is treated as false.
     */
    public boolean isNeed100Apl() {
        try {
            boolean need100APl = OplusFeatureConfigManager.hasFeature(FEATURE_PANEL_CALIBRATE_100APL);
            Log.d(TAG, "need100APl = " + need100APl);
            return need100APl;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
