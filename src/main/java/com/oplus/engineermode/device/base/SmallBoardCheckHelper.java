/*
 * Reports whether each small board (A, U, Y, S) on the device matches, as the byte
 * SMALLBOARD_MATCH_RESULT or SMALLBOARD_UNMATCH_RESULT. Each check first returns match when its
 * ProjectFeatureOptions flag is off. Otherwise it reads the board's manufacturer string through
 * DeviceManager.getDeviceManufacture and sorts it by suffix. An explicit "-match" or "-unmatch"
 * decides directly, and a board-specific region suffix on the A, U or Y board also counts as
 * match. Anything else is unmatch, except that the A board can still pass through the SAR sensor
 * check in OpSmallBoardCheckHelper.
 */
package com.oplus.engineermode.device.base;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class SmallBoardCheckHelper {
    /**
     * Result codes returned by every check: 1 for match, 0 for unmatch.
     */
    public static final byte SMALLBOARD_MATCH_RESULT           = 0x01;
    public static final byte SMALLBOARD_UNMATCH_RESULT         = 0x00;
    private static final String TAG                            = "SmallBoardCheckHelper";
    /**
     * Manufacturer suffixes. "x-unmatch" does not end with "-match", so the two tests cannot
     * overlap, whichever is tried first.
     */
    private static final String SMALLBOARD_MATCH_SUFFIX        = "-match";
    private static final String SMALLBOARD_UNMATCH_SUFFIX      = "-unmatch";

    /**
     * Result for the audio board: match when checking is off or the manufacturer ends in "-match"
     * or "audio-china", and unmatch on "-unmatch".
     */
    public static byte checkASmallBoard() {
        // without A board check support, use the default match result
        if (!ProjectFeatureOptions.ASMALLBOARDCHECK_SUPPORTED) {
            Log.i(TAG, "not supported A board check, return match for default");
            return SMALLBOARD_MATCH_RESULT;
        }

        // whether it contains suffix :-match or -unmatch
        String type = DeviceManager.getDeviceManufacture(DeviceManager.AUDIO_MAINBOARD_EXTRA);
        Log.i(TAG, "checkSmallBoard : " + DeviceManager.AUDIO_MAINBOARD_EXTRA + "=" + type);
        if ((type != null) && (type.length() > 0)) {
            if (type.trim().endsWith(SMALLBOARD_MATCH_SUFFIX)) {
                return SMALLBOARD_MATCH_RESULT;
            } else if (type.trim().endsWith(SMALLBOARD_UNMATCH_SUFFIX)) {
                return SMALLBOARD_UNMATCH_RESULT;
            } else if (type.trim().endsWith("audio-china")) {
                Log.i(TAG, "A small board check pass");
                return SMALLBOARD_MATCH_RESULT;
            } else {
                // An unrecognised manufacturer, "UNKNOWN" included, still gives match when
                // ASMALLBOARDCHECK_OP_SUPPORTED is on and the SAR sensor check passes; otherwise
                // control falls through to unmatch.
                if (ProjectFeatureOptions.ASMALLBOARDCHECK_OP_SUPPORTED) {
                    boolean flag = OpSmallBoardCheckHelper.startJudgeLemonade();
                    if (flag) {
                        return SMALLBOARD_MATCH_RESULT;
                    }
                }
            }
        }
        return SMALLBOARD_UNMATCH_RESULT;
    }


    /**
     * Same scheme for the sub board, with "sub-china" as the passing region suffix and no SAR
     * fallback.
     */
    public static byte checkUSmallBoard() {
        // without U board check support, use the default match result
        if (!ProjectFeatureOptions.USMALLBOARDCHECK_SUPPORTED) {
            Log.i(TAG, "not supported U board check, return match for default");
            return SMALLBOARD_MATCH_RESULT;
        }

        // whether it contains suffix :-match or -unmatch
        String type = DeviceManager.getDeviceManufacture(DeviceManager.SUB_MAINBOARD_EXTRA);
        Log.i(TAG, "checkSmallBoard : " + DeviceManager.SUB_MAINBOARD_EXTRA + "=" + type);
        if ((type != null) && (type.length() > 0)) {
            if (type.trim().endsWith(SMALLBOARD_MATCH_SUFFIX)) {
                return SMALLBOARD_MATCH_RESULT;
            } else if (type.trim().endsWith(SMALLBOARD_UNMATCH_SUFFIX)) {
                return SMALLBOARD_UNMATCH_RESULT;
            } else if (type.trim().endsWith("sub-china")) {
                Log.i(TAG, "U small board check pass");
                return SMALLBOARD_MATCH_RESULT;
            }
        }
        // Reached for "UNKNOWN" and for any other manufacturer that ends in none of the three
        // suffixes.
        return SMALLBOARD_UNMATCH_RESULT;
    }

    /**
     * Same scheme for the speaker board, passing on "speaker-china".
     */
    public static byte checkYSmallBoard() {
        // without Y board check support, use the default match result
        if (!ProjectFeatureOptions.YSMALLBOARDCHECK_SUPPORTED) {
            Log.i(TAG, "not supported Y board check, return match for default");
            return SMALLBOARD_MATCH_RESULT;
        }

        // whether it contains suffix :-match or -unmatch
        String type = DeviceManager.getDeviceManufacture(DeviceManager.SPEAKER_MAINBOARD_EXTRA);
        Log.i(TAG, "checkYSmallBoard : " + DeviceManager.SPEAKER_MAINBOARD_EXTRA + "=" + type);
        if ((type != null) && (!type.isEmpty())) {
            if (type.trim().endsWith(SMALLBOARD_MATCH_SUFFIX)) {
                return SMALLBOARD_MATCH_RESULT;
            } else if (type.trim().endsWith(SMALLBOARD_UNMATCH_SUFFIX)) {
                return SMALLBOARD_UNMATCH_RESULT;
            } else if (type.trim().endsWith("speaker-china")) {
                Log.i(TAG, "Y small board check pass");
                return SMALLBOARD_MATCH_RESULT;
            }
        }
        return SMALLBOARD_UNMATCH_RESULT;
    }


    /**
     * The S board has no region suffix: only an explicit "-match" gives match, and any other
     * value, including "UNKNOWN", is unmatch.
     */
    public static byte checkSSmallBoard() {
        // without S board check support, use the default match result
        if (!ProjectFeatureOptions.S_BOARD_CHECK_SUPPORTED) {
            Log.i(TAG, "not supported S board check, return match for default");
            return SMALLBOARD_MATCH_RESULT;
        }

        // whether it contains suffix :-match or -unmatch
        String sBoard = DeviceManager.getDeviceManufacture(DeviceManager.S_MAINBOARD_EXTRA);
        Log.i(TAG, "checkSSmallBoard : sBoard=" + sBoard);
        if ((sBoard != null) && (!sBoard.isEmpty())) {
            if (sBoard.trim().endsWith(SMALLBOARD_MATCH_SUFFIX)) {
                return SMALLBOARD_MATCH_RESULT;
            } else if (sBoard.trim().endsWith(SMALLBOARD_UNMATCH_SUFFIX)) {
                return SMALLBOARD_UNMATCH_RESULT;
            }
        }
        return SMALLBOARD_UNMATCH_RESULT;
    }
}
