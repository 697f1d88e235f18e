/*
 * Static helpers for LCD aging that write panel power voltages through the display panel feature
 * API and read each one back, and that load stored voltage sets as LcdVoltage objects.
 */
package com.oplus.engineermode.aging.agingcase.foreground.lcd;

import com.oplus.engineermode.aging.setting.activity.lcd.LcdVoltage;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LCDAgingUtils {

    public static final int LCD_VDDI_VOLTAGE_INDEX = 0;
    public static final int LCD_VDDR_VOLTAGE_INDEX = 1;
    public static final int LCD_DRIVE_VOLTAGE_INDEX = 2;

    private static final String TAG = "LCDAgingUtils";

    /**
     * Feature IDs queried in this order by loadLcdVoltage, each expected to return four ints.
     */
    private static final int[] LCD_INDEX = {1, 2, 3};

    public static boolean LCDSwitchFlag = false;
    public static boolean LcdFullAgingSwitchFlag = false;

    /**
     * Writes the value, then reads the same feature back; the result is true only when the
     * read-back equals the requested voltage, so a write that does not take effect as asked
     * reports false.
     */
    public static boolean setLCDVDDIVoltage(int voltage) {
        OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDPPOWER_VDDI.getId(), voltage);
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDPPOWER_VDDI.getId()) == voltage;
    }

    public static boolean setLCDVDDRVoltage(int voltage) {
        OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDPPOWER_VDDR.getId(), voltage);
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDPPOWER_VDDR.getId()) == voltage;
    }

    /**
     * Drive voltage goes through the VGATE feature with the same write-then-verify check.
     */
    public static boolean setLCDDriveVoltage(int voltage) {
        OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDPPOWER_VGATE.getId(), voltage);
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDPPOWER_VGATE.getId()) == voltage;
    }

    /**
     * Builds one LcdVoltage per ID whose read returns exactly four ints, in LCD_INDEX order; a
     * null or wrong-length result is skipped, so the list holds zero to three entries and later
     * positions can shift.
     */
    public static List<LcdVoltage> loadLcdVoltage() {
        List<LcdVoltage> lcdVoltages = new ArrayList<>();
        for (int i = 0; i < LCD_INDEX.length; i++) {
            int[] data = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsIntArray(LCD_INDEX[i], 4);
            if (data != null && data.length == 4) {
                lcdVoltages.add(new LcdVoltage(data[0], data[1], data[2], data[3]));
            }
        }
        Log.i(TAG, "loadLcdVoltage : " + Arrays.toString(lcdVoltages.toArray()));
        return lcdVoltages;
    }
}
