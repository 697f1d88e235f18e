/*
 * Reads and writes the LCD aging options kept in a JSONObject that callers pass in. The singleton
 * holds no option state of its own, so each getter and updater works only on the object it is
 * given. Getters fall back to a default when the object is null or the key is missing or
 * unreadable. The three voltage getters instead fall back to the minimum voltage taken from
 * LCDAgingUtils.loadLcdVoltage(). Updaters write in place and do nothing on a null object.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.aging.agingcase.foreground.lcd.LCDAgingUtils;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdDisplayScheduleItem;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdVoltage;
import com.oplus.engineermode.utils.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcdAgingSetting extends AgingItemSetting {
    private static final String TAG = "LcdAgingSetting";

    /**
     * The name this item reports through getAgingItemName; it is separate from the option keys
     * below.
     */
    private static final String TAG_LCD_AGING = "lcd_aging";

    /**
     * Voltage ids compared against LcdVoltage.getVoltageId() when a voltage getter falls back to
     * the loaded voltage table: 0 selects the VDDI entry, 1 the VDDR entry and 2 the drive voltage
     * entry.
     */
    public static final int LCD_VDDI_VOLTAGE_INDEX = 0;
    public static final int LCD_VDDR_VOLTAGE_INDEX = 1;
    public static final int LCD_DRIVE_VOLTAGE_INDEX = 2;

    private static final String TAG_LCD_DISPLAY_TEST_SWITCH_DELAY = "lcd_display_test_switch_delay";
    private static final String TAG_LCD_DISPLAY_TEST_OPTIONS = "lcd_display_test_options";
    private static final String TAG_LCD_DISPLAY_SCHEDULE_SWITCH = "lcd_display_schedule_switch";
    private static final String TAG_LCD_HIGH_LIGHT_DISPLAY_MODE_SWITCH = "high_light_display_mode_switch";
    private static final String TAG_LCD_NORMAL_LIGHT_DISPLAY_MODE_SWITCH = "normal_light_display_mode_switch";
    private static final String TAG_LCD_LOW_LIGHT_DISPLAY_MODE_SWITCH = "low_light_display_mode_switch";
    private static final String TAG_LCD_VDDI_AGING_SWITCH = "lcd_vddi_aging_switch";
    private static final String TAG_LCD_VDDI_VOLTAGE = "lcd_vddi_voltage";
    private static final String TAG_LCD_VDDR_AGING_SWITCH = "lcd_vddr_aging_switch";
    private static final String TAG_LCD_VDDR_VOLTAGE = "lcd_vddr_voltage";
    private static final String TAG_LCD_FREQUENCY_MODE_TWO_CYCLE_TIMES = "lcd_frequency_mode_two_cycle_times";
    private static final String TAG_LCD_DISPLAY_MODE_SWITCH = "lcd_display_mode_switch";
    private static final String TAG_LCD_FREQUENCY_MODE_SWITCH = "lcd_frequency_mode_switch";
    private static final String TAG_LCD_DRIVE_VOLTAGE_SWITCH = "lcd_drive_voltage_switch";
    private static final String TAG_LCD_DRIVE_VOLTAGE = "lcd_drive_voltage";
    private static final String TAG_LCD_FREQUENCY_SWITCH_DELAY = "lcd_frequency_switch_delay";
    private static final String TAG_LCD_VDDX_VOLTAGE_SWITCH_CYCLE_TIMES = "lcd_vddx_voltage_switch_cycle_times"; //VDDI, VDDR, DriveVoltage switch by cycle times

    /**
     * Fallbacks for the optInt-based getters below, used when the settings object is null, the key
     * is missing, or its value cannot be read as a number.
     */
    private static final int DEFAULT_LCD_DISPLAY_TEST_SWITCH_DELAY = 2;
    private static final int DEFAULT_LCD_FREQUENCY_SWITCH_DELAY = 1;
    private static final int DEFAULT_LCD_FREQUENCY_MODE_TWO_CYCLE_TIMES = 2;
    private static final int DEFAULT_LCD_VDDX_VOLTAGE_SWITCH_CYCLE_TIMES = 5;

    /**
     * Returned by the voltage getters when neither the settings object nor the loaded voltage
     * table gives a value for the requested id.
     */
    private static final int INVALID_VOLTAGE = -1;

    /**
     * Created lazily by getInstance; because getInstance is static synchronized, every read and
     * write of this field happens under the class lock.
     */
    private static LcdAgingSetting sLcdAgingSetting = null;

    private LcdAgingSetting() {
    }

    /**
     * Synchronized so that concurrent first calls construct only one instance; every later call
     * returns that same object.
     */
    public static synchronized LcdAgingSetting getInstance() {
        if (sLcdAgingSetting == null) {
            sLcdAgingSetting = new LcdAgingSetting();
        }
        return sLcdAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_LCD_AGING;
    }

    /**
     * optInt also accepts a numeric string or a double, which it truncates, so a stored "3" or 3.7
     * both read as 3; a missing key or a non-numeric value gives 2.
     */
    public int getLcdDisplayTestSwitchDelay(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optInt(TAG_LCD_DISPLAY_TEST_SWITCH_DELAY, DEFAULT_LCD_DISPLAY_TEST_SWITCH_DELAY);
        } else {
            return DEFAULT_LCD_DISPLAY_TEST_SWITCH_DELAY;
        }
    }

    /**
     * Writes the key that getLcdDisplayTestSwitchDelay reads. A null object is ignored, so the
     * caller's change is dropped without notice.
     */
    public void updateLcdDisplayTestDelay(JSONObject aging, int delay) {
        if (aging != null) {
            try {
                aging.put(TAG_LCD_DISPLAY_TEST_SWITCH_DELAY, delay);
            } catch (JSONException e) {
                // Failures are logged at info level with only the exception message and are not
                // rethrown, so the caller cannot tell whether the write happened.
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Defaults to false when the key is absent, while the three light-mode switches below default
     * to true.
     */
    public boolean getLcdDisplayScheduleSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optBoolean(TAG_LCD_DISPLAY_SCHEDULE_SWITCH, false);
        } else {
            return false;
        }
    }

    public void updateLcdDisplayScheduleSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_DISPLAY_SCHEDULE_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns the stored array as it is, or null when the key is missing, the value is not an
     * array, or the settings object is null, so callers must handle null.
     */
    public JSONArray getLcdDisplayScheduleOptions(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optJSONArray(TAG_LCD_DISPLAY_TEST_OPTIONS);
        } else {
            return null;
        }
    }

    /**
     * Stores the array under the same key the getter reads; with Android's org.json, passing a
     * null array removes the key instead of storing a value.
     */
    public void updateLcdDisplayScheduleOptions(JSONObject LcdSettings, JSONArray options) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_DISPLAY_TEST_OPTIONS, options);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Each schedule item becomes a one-entry object keyed by its title, kept in list order: items
     * titled A (on) and B (off) produce [{"A":true},{"B":false}]. Two items with the same title
     * appear as two separate entries. The new array replaces any stored array as a whole.
     */
    public void updateLcdDisplayScheduleOptions(JSONObject LcdSettings, List<LcdDisplayScheduleItem> displaySchedules) {
        JSONArray options = new JSONArray();
        for (LcdDisplayScheduleItem item : displaySchedules) {
            String title = item.getTitle();
            boolean isEnable = item.isSwitch();
            JSONObject option = new JSONObject();
            try {
                option.put(title, isEnable);
                options.put(option);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        // Delegates to the array overload, so with a null settings object the array built above is
        // discarded.
        updateLcdDisplayScheduleOptions(LcdSettings, options);
    }

    /**
     * Each light-mode switch reads as true unless a boolean false or the string "false" is stored.
     * As a result, a fresh settings object enables the high, normal and low light modes.
     */
    public boolean getLcdHighLightDisplayModeSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optBoolean(TAG_LCD_HIGH_LIGHT_DISPLAY_MODE_SWITCH, true);
        } else {
            return true;
        }
    }

    public void updateHighLightDisplayModeSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_HIGH_LIGHT_DISPLAY_MODE_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean getLcdNormallightDisplayModeSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optBoolean(TAG_LCD_NORMAL_LIGHT_DISPLAY_MODE_SWITCH, true);
        } else {
            return true;
        }
    }

    public void updateNormalLightDisplayModeSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_NORMAL_LIGHT_DISPLAY_MODE_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean getLcdLowLightDisplayModeSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optBoolean(TAG_LCD_LOW_LIGHT_DISPLAY_MODE_SWITCH, true);
        } else {
            return true;
        }
    }

    public void updateLowLightDisplayModeSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_LOW_LIGHT_DISPLAY_MODE_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * VDDI reads as true by default, whereas the VDDR, drive voltage, display mode and frequency
     * mode switches below fall back to false.
     */
    public boolean getLcdVDDIVoltageSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optBoolean(TAG_LCD_VDDI_AGING_SWITCH, true);
        } else {
            return true;
        }
    }

    public void updateLcdVDDIVoltageSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_VDDI_AGING_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Uses getInt rather than optInt so that a missing or non-numeric stored value falls through
     * to the voltage table. Example: with no stored VDDI voltage, the entry whose id is 0 supplies
     * its minimum voltage, and if no entry has id 0 the result is -1.
     */
    public int getLcdVDDIVoltage(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getInt(TAG_LCD_VDDI_VOLTAGE);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        // The table is requested again on every fallback call and scanned in order; the first
        // entry with a matching id wins.
        List<LcdVoltage> lcdVoltages = LCDAgingUtils.loadLcdVoltage();
        for (LcdVoltage lcdVoltage : lcdVoltages) {
            if (lcdVoltage.getVoltageId() == LCD_VDDI_VOLTAGE_INDEX) {
                return lcdVoltage.getMinVoltage();
            }
        }
        return INVALID_VOLTAGE;
    }

    public void updateLcdVDDIVoltage(JSONObject LcdSettings, int voltage) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_VDDI_VOLTAGE, voltage);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * getBoolean throws when the key is absent or not a boolean, and the catch turns that into
     * false after logging.
     */
    public boolean getLcdVDDRVoltageSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getBoolean(TAG_LCD_VDDR_AGING_SWITCH);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    public void updateLcdVDDRVoltageSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_VDDR_AGING_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same fallback path as the VDDI getter, but it matches id 1.
     */
    public int getLcdVDDRVoltage(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getInt(TAG_LCD_VDDR_VOLTAGE);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        List<LcdVoltage> lcdVoltages = LCDAgingUtils.loadLcdVoltage();
        for (LcdVoltage lcdVoltage : lcdVoltages) {
            if (lcdVoltage.getVoltageId() == LCD_VDDR_VOLTAGE_INDEX) {
                return lcdVoltage.getMinVoltage();
            }
        }
        return INVALID_VOLTAGE;
    }

    public void updateLcdVDDRVoltage(JSONObject LcdSettings, int voltage) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_VDDR_VOLTAGE, voltage);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * A missing or non-numeric value, or a null object, yields 1.
     */
    public int getLcdFrequencyModeTwoCycleTimes(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getInt(TAG_LCD_FREQUENCY_MODE_TWO_CYCLE_TIMES);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return 1;
    }

    public void updateLcdFrequencyModeTwoCycleTimes(JSONObject LcdSettings, int times) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_FREQUENCY_MODE_TWO_CYCLE_TIMES, times);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean getLcdDisplayModeSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getBoolean(TAG_LCD_DISPLAY_MODE_SWITCH);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    public void updateLcdDisplayModeSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_DISPLAY_MODE_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean getLcdFrequencyModeSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getBoolean(TAG_LCD_FREQUENCY_MODE_SWITCH);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    public void updateLcdFrequencyModeSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_FREQUENCY_MODE_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean getLcdDriveVoltageSwitch(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getBoolean(TAG_LCD_DRIVE_VOLTAGE_SWITCH);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    public void updateLcdDriveVoltageSwitch(JSONObject LcdSettings, boolean enable) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_DRIVE_VOLTAGE_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same fallback path as the VDDI getter, but it matches id 2.
     */
    public int getLcdDriveVoltage(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            try {
                return LcdSettings.getInt(TAG_LCD_DRIVE_VOLTAGE);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        List<LcdVoltage> lcdVoltages = LCDAgingUtils.loadLcdVoltage();
        for (LcdVoltage lcdVoltage : lcdVoltages) {
            if (lcdVoltage.getVoltageId() == LCD_DRIVE_VOLTAGE_INDEX) {
                return lcdVoltage.getMinVoltage();
            }
        }
        return INVALID_VOLTAGE;
    }

    public void updateLcdDriveVoltage(JSONObject LcdSettings, int voltage) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_DRIVE_VOLTAGE, voltage);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Yields 1 when the object is null or the key is missing or non-numeric.
     */
    public int getLcdFrequencySwitchDelay(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optInt(TAG_LCD_FREQUENCY_SWITCH_DELAY, DEFAULT_LCD_FREQUENCY_SWITCH_DELAY);
        } else {
            return DEFAULT_LCD_FREQUENCY_SWITCH_DELAY;
        }
    }

    public void updateLcdFrequencySwitchDelay(JSONObject LcdSettings, int delay) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_FREQUENCY_SWITCH_DELAY, delay);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Yields 5 when the object is null or the key is missing or non-numeric.
     */
    public int getLcdVDDXVoltageSwitchCycleTimes(JSONObject LcdSettings) {
        if (LcdSettings != null) {
            return LcdSettings.optInt(TAG_LCD_VDDX_VOLTAGE_SWITCH_CYCLE_TIMES,
                    DEFAULT_LCD_VDDX_VOLTAGE_SWITCH_CYCLE_TIMES);
        } else {
            return DEFAULT_LCD_VDDX_VOLTAGE_SWITCH_CYCLE_TIMES;
        }
    }

    public void updateLcdVDDXVoltageSwitchCycleTimes(JSONObject LcdSettings, int times) {
        if (LcdSettings != null) {
            try {
                LcdSettings.put(TAG_LCD_VDDX_VOLTAGE_SWITCH_CYCLE_TIMES, times);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
