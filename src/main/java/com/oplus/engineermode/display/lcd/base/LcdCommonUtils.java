/*
 * Reads display panel identity data through OplusDisplayPanelFeature for the main or sub display
 * and turns it into strings for the caller. Panel id and device info are fetched for a DisplayID
 * and returned much as they arrive. The serial number is decoded as a sixteen-digit hex field into
 * a date-and-time text. getLcdRegInRange writes an opening register sequence, reads five register
 * bytes, writes a closing sequence, and packs two bit fields from the bytes into an "[x,y]" pair.
 * All methods are static and keep no state between calls.
 */
package com.oplus.engineermode.display.lcd.base;

import android.text.TextUtils;

import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LcdCommonUtils {

    private static final String TAG = "LcdCommonUtils";
    /**
     * Number of register bytes requested from the panel, and the minimum number of space-separated
     * tokens needed before decoding; the reads of indexes 3 and 4 below rely on it being at least
     * 5.
     */
    private static final int LCD_REG_DATA_LENGTH = 5;
    /**
     * Operation selectors passed as the first argument of getOrSetPanelReg, one for writes and one
     * for reads.
     */
    private static final int REG_WRITE = 0;
    private static final int REG_READ = 1;

    /**
     * LCD panel id information.
     */
    public static String[] getPanelId(DisplayID displayID) {
        Log.i(TAG, "getPanelId displayID = " + displayID.name());
        // Stays null for any DisplayID other than main or sub, which makes the method return null.
        String demuraPanelId = null;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                demuraPanelId = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsString(DisplayPanelFeatureID.OMMDPPANEL_ID.getId(), 3);
                break;
            case SUB_DISPLAY_ID:
                demuraPanelId = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsString(DisplayPanelFeatureID.OMMDPPANEL_ID_SUB_DISPLAY.getId(), 3);
                break;
            default:
                break;
        }
        // Only a value containing a space is split into tokens; a single-token or empty value, or
        // an unsupported display, yields null rather than a one-element array.
        if (!TextUtils.isEmpty(demuraPanelId) && demuraPanelId.contains(" ")) {
            return demuraPanelId.split(" ");
        }
        return null;
    }

    public static List<String> getDevInfo(DisplayID displayID) {
        Log.i(TAG, "getDevInfo displayID = " + displayID.name());
        // Returned as null for other displays or when the feature layer gives no list, so callers
        // must check for null.
        List<String> devInfo = null;
        switch (displayID) {
            case MAIN_DISPLAY_ID:
                devInfo = OplusDisplayPanelFeature.getDisplayPanelInfo(DisplayPanelFeatureID.OMMDPPANEL_INFO.getId());
                break;
            case SUB_DISPLAY_ID:
                devInfo = OplusDisplayPanelFeature.getDisplayPanelInfo(DisplayPanelFeatureID.OMMDPPANEL_INFO_SUB_DISPLAY.getId());
                break;
            default:
                break;
        }

        if (devInfo != null) {
            Log.i(TAG, "devInfo = " + Arrays.toString(devInfo.toArray()));
        }

        return devInfo;
    }

    /**
     * Get LCD panel id.
     */
    public static String getLcdPanelId(DisplayID displayID) {
        Log.i(TAG, "getLcdPanelId displayID = " + displayID.name());
        // Returns the decoded production-date text with every space replaced by an underscore, so
        // a failed decode gives "0".
        String lcdPanelId = getProductionDate(displayID);
        return lcdPanelId.replaceAll(" ", "_");
    }

    /**
     * LCD production date information.
     */
    public static String getProductionDate(DisplayID displayID) {
        Log.i(TAG, "getProductionDate displayID = " + displayID.name());
        ArrayList<String> date = null;
        String serialNum = null;

        // Any display other than main or sub leaves date null, and the method ends by returning
        // "0".
        if (displayID.equals(DisplayID.SUB_DISPLAY_ID)) {
            date = OplusDisplayPanelFeature.getDisplayPanelInfo(DisplayPanelFeatureID.OMMDP_SERIAL_NUMBER_SUB_DISPLAY.getId());
        } else if (displayID.equals(DisplayID.MAIN_DISPLAY_ID)) {
            date = OplusDisplayPanelFeature.getDisplayPanelInfo(DisplayPanelFeatureID.OMMDP_SERIAL_NUMBER.getId());
        }
        if (date != null) {
            // Only the first entry of the returned list is used.
            serialNum = date.get(0);
        }

        if (!TextUtils.isEmpty(serialNum)) {
            EMLog.d(String.format(Locale.US, "lcd production date = %s", serialNum.trim()));
            // Texts containing "Unsupported" or "failed" are treated as error replies and fall
            // through to "0".
            if ((!serialNum.trim().contains("Unsupported")) && (!serialNum.trim().contains("failed"))) {
                // Keeps only the last space-separated token, so a label followed by hex digits
                // decodes just the hex digits.
                String serialResult = serialNum.trim().substring(serialNum.trim().lastIndexOf(' ') + 1);
                if (!TextUtils.isEmpty(serialResult)) {
                    StringBuilder zeroSb = new StringBuilder();
                    int length = serialResult.trim().length();
                    // Left-pads with zeros to 16 hex digits; a 12-digit token gets four leading
                    // zeros, which shifts its bytes toward the later fields. A token longer than
                    // 16 digits gets no padding, and only its first 16 digits are read.
                    int fillLength = 16 - length;
                    for (int i = 0; i < fillLength; i++) {
                        zeroSb.append('0');
                    }
                    String serialNumData = zeroSb.append(serialResult.trim()).toString();
                    try {
                        Log.i(TAG, "serialNum : " + serialNumData);
                        // The 16 digits are split into six one-byte fields and a final two-byte
                        // field; a non-hex digit throws NumberFormatException, which is logged and
                        // leads to "0".
                        int serialNum0 = Integer.valueOf(serialNumData.substring(0, 2), 16);
                        int serialNum1 = Integer.valueOf(serialNumData.substring(2, 4), 16);
                        int serialNum2 = Integer.valueOf(serialNumData.substring(4, 6), 16);
                        int serialNum3 = Integer.valueOf(serialNumData.substring(6, 8), 16);
                        int serialNum4 = Integer.valueOf(serialNumData.substring(8, 10), 16);
                        int serialNum5 = Integer.valueOf(serialNumData.substring(10, 12), 16);
                        int serialNum67 = Integer.valueOf(serialNumData.substring(12, 16), 16);
                        // The first byte is an offset that is added to 2011 to form the year.
                        int year = serialNum0 + 2011;
                        // A zero last field drops the trailing number; otherwise that field is
                        // divided by ten and printed with one decimal, so 0x0032 = 50 becomes 5.0.
                        if (serialNum67 == 0) {
                            return String.format(Locale.US, "%d/%02d/%02d %02d:%02d:%02d", year, serialNum1, serialNum2, serialNum3, serialNum4, serialNum5);
                        }
                        return String.format(Locale.US, "%d/%02d/%02d %02d:%02d:%02d %.1f", year, serialNum1, serialNum2, serialNum3, serialNum4, serialNum5, (float) serialNum67 / 10.0f);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "NumberFormatException : " + e.getMessage());
                    }
                }
            }
        }
        return "0";
    }

    /**
     * After writing parameters[0], we call with parameters[1] and then read the panel register values.
     * After reading them, parameters[0] is changed back to [240,165,165].
     * parameters[_] are hex, and decimal values are [240,90,90] , [214,6] and [240,165,165] .
     * */
    public static String getLcdRegInRange() {
        int[] parameter0 = new int[3];
        parameter0[0] = 0xf0;
        parameter0[1] = 0x5a;
        parameter0[2] = 0x5a;
        // Order matters: this write precedes the read and the value fetch, and the closing write
        // runs even when the fetched text later turns out empty or unparsable.
        OplusDisplayPanelFeature.getOrSetPanelReg(REG_WRITE, parameter0);

        int[] parameter1 = new int[2];
        parameter1[0] = 0xd6;
        parameter1[1] = 0x06;
        OplusDisplayPanelFeature.getOrSetPanelReg(REG_READ, parameter1);

        String regIn = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsString(DisplayPanelFeatureID.OMMDP_PANEL_REG.getId(), LCD_REG_DATA_LENGTH);

        int[] parameter2 = new int[3];
        parameter2[0] = 0xf0;
        parameter2[1] = 0xa5;
        parameter2[2] = 0xa5;
        OplusDisplayPanelFeature.getOrSetPanelReg(REG_WRITE, parameter2);

        if (!TextUtils.isEmpty(regIn)) {
            // Tokens beyond the fifth are ignored; fewer than five tokens give null.
            String[] regValues = regIn.trim().split(" ");
            if (regValues.length >= LCD_REG_DATA_LENGTH) {
                Log.i(TAG, Arrays.toString(regValues));
                int[] regArray = new int[LCD_REG_DATA_LENGTH];
                try {
                    for (int i = 0; i < LCD_REG_DATA_LENGTH; i++) {
                        regArray[i] = Integer.parseInt(regValues[i], 16);
                    }
                    Log.i(TAG, Arrays.toString(regArray));
                    // offsetX joins the low five bits of byte 3 with the high nibble of byte 4;
                    // offsetY is the low nibble of byte 4. Example: byte 3 = 0x12 and byte 4 =
                    // 0x34 give (18 << 4) | 3 = 291 and 4, returned as "[291,4]".
                    final int offsetX = ((regArray[3] & 0x1f) << 4) | ((regArray[4] & 0xf0) >> 4);
                    final int offsetY = regArray[4] & 0x0f;
                    return String.format(Locale.US, "[%d,%d]", offsetX, offsetY);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return null;
    }
}
