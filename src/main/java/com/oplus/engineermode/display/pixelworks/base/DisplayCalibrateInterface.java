/*
 * Builds absolute paths for the panel-id file and the loading-effect calibration data files of the
 * main or sub display, and sends numbered IrisConfigure commands to the display pipeline. Each
 * data-file path method picks one base name from Constants. It adds "_d1" for the sub display,
 * then ".mcf", and hands the name to getCaliDataFilePath, which resolves it under the persist root
 * or external storage. The remaining methods send command sequences, write and read back a SEED
 * value, or return the panel id, optionally with an extra line.
 */
package com.oplus.engineermode.display.pixelworks.base;

import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.IrisConfigure;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;

public class DisplayCalibrateInterface {
    private static final String TAG = "DisplayCalibrateInterface";

    private static final String ERROR = "invalid display id";

    /**
     * Always resolves under the persist root: the main display gives
     * "/mnt/vendor/persist/display/panel_id" and the sub display gives ".../panel_id_d1". Any
     * other DisplayID throws RuntimeException.
     */
    public static String getPersistPanelIDPath(DisplayID displayID) {
        File file;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                file = new File(Constants.PERSIST_CALI_DATA_ROOT_PATH, Constants.PANEL_ID_FILE_NAME);
                break;
            case SUB_DISPLAY_ID:
                file = new File(Constants.PERSIST_CALI_DATA_ROOT_PATH, Constants.PANEL_ID_FILE_NAME
                        + Constants.SUB_PANEL_SUFFIX);
                break;
            default:
                throw new RuntimeException(ERROR);
        }
        return file.getAbsolutePath();
    }

    /**
     * For the sub display with persistFile true this returns
     * "/mnt/vendor/persist/display/pxlw_iris5_d1.mcf". With persistFile false the same file name
     * sits under the external storage directory.
     */
    public static String getLCFOffFilePath(DisplayID displayID, boolean persistFile) {
        String filePath;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile, Constants.LOADING_EFFECT_COMPENSATION_OFF_DATA_FILE_NAME
                        + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            case SUB_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile, Constants.LOADING_EFFECT_COMPENSATION_OFF_DATA_FILE_NAME
                        + Constants.SUB_PANEL_SUFFIX + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            default:
                throw new RuntimeException(ERROR);
        }
        return filePath;
    }

    /**
     * Same main/sub pattern with base name "pxlw_iris5_std"; any other display id throws.
     */
    public static String getLCFOn1FilePath(DisplayID displayID, boolean persistFile) {
        String filePath;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile, Constants.LOADING_EFFECT_COMPENSATION_ON1_DATA_FILE_NAME
                        + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            case SUB_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile, Constants.LOADING_EFFECT_COMPENSATION_ON1_DATA_FILE_NAME
                        + Constants.SUB_PANEL_SUFFIX + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            default:
                throw new RuntimeException(ERROR);
        }
        return filePath;
    }

    /**
     * Same pattern with base name "pxlw_iris5_std2"; the sub display gives
     * "pxlw_iris5_std2_d1.mcf".
     */
    public static String getLCFOn2FilePath(DisplayID displayID, boolean persistFile) {
        String filePath;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile, Constants.LOADING_EFFECT_COMPENSATION_ON2_DATA_FILE_NAME
                        + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            case SUB_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile, Constants.LOADING_EFFECT_COMPENSATION_ON2_DATA_FILE_NAME
                        + Constants.SUB_PANEL_SUFFIX + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            default:
                throw new RuntimeException(ERROR);
        }
        return filePath;
    }

    /**
     * Same pattern with base name "pxlw_iris5_std2_low"; any other display id throws.
     */
    public static String getLCFOn2LowBrightnessFilePath(DisplayID displayID, boolean persistFile) {
        String filePath;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile,
                        Constants.LOADING_EFFECT_COMPENSATION_ON2_LOW_BRIGHTNESS_DATA_FILE_NAME
                                + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            case SUB_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile,
                        Constants.LOADING_EFFECT_COMPENSATION_ON2_LOW_BRIGHTNESS_DATA_FILE_NAME
                                + Constants.SUB_PANEL_SUFFIX + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            default:
                throw new RuntimeException(ERROR);
        }
        return filePath;
    }

    /**
     * Same pattern with base name "pxlw_iris5_std_low"; any other display id throws.
     */
    public static String getLCFOn1LowBrightnessFilePath(DisplayID displayID, boolean persistFile) {
        String filePath;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile,
                        Constants.LOADING_EFFECT_COMPENSATION_ON1_LOW_BRIGHTNESS_DATA_FILE_NAME
                                + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            case SUB_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile,
                        Constants.LOADING_EFFECT_COMPENSATION_ON1_LOW_BRIGHTNESS_DATA_FILE_NAME
                                + Constants.SUB_PANEL_SUFFIX + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            default:
                throw new RuntimeException(ERROR);
        }
        return filePath;
    }

    /**
     * Same pattern with base name "pxlw_iris5_std2_2nit"; any other display id throws.
     */
    public static String getLCFOn22NitBrightnessFilePath(DisplayID displayID, boolean persistFile) {
        String filePath;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile,
                        Constants.LOADING_EFFECT_COMPENSATION_ON2_2NIT_BRIGHTNESS_DATA_FILE_NAME
                                + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            case SUB_DISPLAY_ID:
                filePath = getCaliDataFilePath(persistFile,
                        Constants.LOADING_EFFECT_COMPENSATION_ON2_2NIT_BRIGHTNESS_DATA_FILE_NAME
                                + Constants.SUB_PANEL_SUFFIX + Constants.CALI_DATA_FILE_SUFFIX);
                break;
            default:
                throw new RuntimeException(ERROR);
        }
        return filePath;
    }

    /**
     * Only builds the path string; nothing here checks that the file or directory exists, so
     * callers must handle a missing file when they open it.
     */
    private static String getCaliDataFilePath(boolean persistFile, String fileName) {
        File file;
        if (persistFile) {
            file = new File(Constants.PERSIST_CALI_DATA_ROOT_PATH, fileName);
        } else {
            file = new File(EngineerEnvironment.getExternalStorageDirFile(), fileName);
        }
        return file.getAbsolutePath();
    }

    /**
     * Sends two commands in a fixed order. In every IrisConfigure call in this class, the last
     * argument equals the length of the value array.
     */
    public static void setDownIrisAndDisplay() {
        // down iris
        IrisConfigure.irisConfigureSet(56,
                new int[]{1}, 1);
        // turn off display case and pxlw
        IrisConfigure.irisConfigureSet(515,
                new int[]{0}, 1);
    }

    /**
     * Sends command 515 first, then one 518 command, then one 516 command, and finally 73. A bad
     * display id therefore throws only after 515 has already been sent.
     */
    public static void enableIrisAndColorMode(DisplayID displayID) {
        // turn on display case
        IrisConfigure.irisConfigureSet(515,
                new int[]{1}, 1);
        // With dual-brightness support, 518 gets two values: the first is 0 for the main display
        // or a single panel and 1 for the sub display, and the second is 8. Without that support
        // it gets only 8.
        if (OplusDisplayPanelFeature.isColorCaliDualBrightnessSupport()) {
            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()){
                if (displayID == DisplayID.MAIN_DISPLAY_ID) {
                    IrisConfigure.irisConfigureSet(518,
                            new int[]{0, 8}, 2);
                } else if (displayID == DisplayID.SUB_DISPLAY_ID) {
                    IrisConfigure.irisConfigureSet(518,
                            new int[]{1, 8}, 2);
                } else {
                    throw new RuntimeException("unknown display id");
                }
            } else {
                IrisConfigure.irisConfigureSet(518,
                        new int[]{0, 8}, 2);
            }
        } else {
            IrisConfigure.irisConfigureSet(518,
                    new int[]{8}, 1);
        }
        // The 516 value is 16 when P3D65 color-mode calibration is supported. Otherwise it is 25
        // when nature-profession is supported and Chaplin is not, and 13 in every other case.
        if (OplusDisplayFeature.isDisplayColorModeCalibrateP3D65Support()) {
            IrisConfigure.irisConfigureSet(516,
                    new int[]{16}, 1);
        } else if (!OplusDisplayPanelFeature.isPanelChaplinSupport()
                && OplusDisplayPanelFeature.isNatureProfessionSupport()) {
            //oplus_nature_profession
            IrisConfigure.irisConfigureSet(516,
                    new int[]{25}, 1);
        } else {
            IrisConfigure.irisConfigureSet(516,
                    new int[]{13}, 1);
        }
        // turn on pxlw
        IrisConfigure.irisConfigureSet(73,
                new int[]{0}, 1);
    }

    /**
     * Returns true only when the value read back equals the one just written. A mismatch is
     * reported once, with no retry.
     */
    public static boolean switchLoadingEffectCompensationState(DisplayID displayID, int seedValue) {
        OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, seedValue);
        return OplusDisplayPanelFeature.getDisplaySEEDValue(displayID) == seedValue;
    }

    public static String getPanelId(DisplayID displayID) {
        String panelId = LcdCommonUtils.getLcdPanelId(displayID);
        // When the version-prefix feature is on, a second line holding "1" is appended, so panel
        // id "ABC" becomes "ABC\n1".
        if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateVersionPrefixSupport()) {
            panelId = panelId + "\n1";
        }
        Log.i(TAG, "panel id = " + panelId);
        return panelId;
    }
}
