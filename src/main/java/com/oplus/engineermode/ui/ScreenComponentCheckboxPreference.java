/*
 * A checkbox preference for one screen, touch or key test item that also stores an integer delay
 * for that item in the app's shared preferences. The string constants are item keys. The delay of
 * an item is read and written under the item's own preference key with
 * SCREEN_COMPONENT_LCD_DELAY_SUFFIX appended, so each item keeps an independent value that
 * getDelay and updateDelay share.
 */
package com.oplus.engineermode.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.oplus.engineermode.utils.SharedPreferencesHelper;

public class ScreenComponentCheckboxPreference extends CheckBoxPreference {

    /**
     * These are the touchscreen item keys. The first one has no screen_component_ prefix, unlike
     * the other two.
     */
    public static final String SCREEN_COMPONENT_TOUCHSCREEN = "touchscreen_setting";
    public static final String SCREEN_COMPONENT_TOUCHSCREEN_TP = "screen_component_touchscreen_tp";
    public static final String SCREEN_COMPONENT_TOUCHSCREEN_TK = "screen_component_touchscreen_tk";

    public static final String SCREEN_COMPONENT_KEY_POWER = "screen_component_key_power";
    public static final String SCREEN_COMPONENT_KEY_HOME = "screen_component_key_home";
    public static final String SCREEN_COMPONENT_KEY_MENU = "screen_component_key_menu";
    public static final String SCREEN_COMPONENT_KEY_BACK = "screen_component_key_back";
    public static final String SCREEN_COMPONENT_KEY_VOLUP = "screen_component_key_volup";
    public static final String SCREEN_COMPONENT_KEY_VOLDOWN = "screen_component_key_voldown";

    public static final String SCREEN_COMPONENT_TRIKEY_MUTE = "screen_component_trkey_mute";
    public static final String SCREEN_COMPONENT_TRIKEY_DONTDISTURB
            = "screen_component_trikey_dontdisturb";
    public static final String SCREEN_COMPONENT_TRIKEY_NORMAL = "screen_component_trikey_normal";

    /**
     * These are LCD solid-colour and pattern item keys. Each string is matched exactly, including
     * case, so the mixed-case QRcode value must be used as written.
     */
    public static final String SCREEN_UNIT_LCD_WHITE = "screen_unit_lcd_white";
    public static final String SCREEN_UNIT_LCD_BLACK = "screen_unit_lcd_black";
    public static final String SCREEN_UNIT_LCD_RED = "screen_unit_lcd_red";
    public static final String SCREEN_UNIT_LCD_GREEN = "screen_unit_lcd_green";
    public static final String SCREEN_UNIT_LCD_BLUE = "screen_unit_lcd_blue";
    public static final String SCREEN_UNIT_LCD_GREY = "screen_unit_lcd_grey";

    public static final String SCREEN_UNIT_LCD_FRUIT = "screen_unit_lcd_fruit";
    public static final String SCREEN_UNIT_LCD_QRCODE = "screen_unit_lcd_QRcode";

    public static final String SCREEN_UNIT_LCD_GREYSCALE = "screen_unit_lcd_greyscale";
    public static final String SCREEN_UNIT_LCD_COLORSCALE = "screen_unit_lcd_colorscale";
    public static final String SCREEN_UNIT_LCD_BLACKWHITE = "screen_unit_lcd_blackwhite";
    public static final String SCREEN_UNIT_LCD_48GREY = "screen_unit_lcd_48grey";

    public static final String SCREEN_UNIT_TOUCHSCREEN_TP = "screen_unit_touchscreen_tp";
    public static final String SCREEN_UNIT_TOUCHSCREEN_TK = "screen_unit_touchscreen_tk";

    /**
     * The suffix is appended to an item key to form its delay entry; for example,
     * screen_unit_lcd_red becomes screen_unit_lcd_red_delay.
     */
    public static final String SCREEN_COMPONENT_LCD_DELAY_SUFFIX = "_delay";
    public static final String SCREEN_UNIT_LCD_FREQUENCY_TEST = "lcd_frequency_test";
    public static final String SCREEN_UNIT_LCD_FREQUENCY_TEST_SETTING = "lcd_frequency_setting";
    public static final String SCREEN_UNIT_LCD_FREQUENCY_TEST_DURATION = "lcd_frequency_test_duration";

    /**
     * Only the constructor used by XML inflation exists, so instances come from preference
     * layouts.
     */
    public ScreenComponentCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The item's delay in seconds, kept under its key plus SCREEN_COMPONENT_LCD_DELAY_SUFFIX; 0
     * when none was set.
     */
    public int getDelay() {
        return SharedPreferencesHelper.getSharedPreferences(getContext())
                .getInt(getKey() + SCREEN_COMPONENT_LCD_DELAY_SUFFIX, 0);
    }

    /**
     * This overwrites the stored delay for this item, and getDelay returns the new value
     * afterwards. A preference without a key writes to the entry null_delay, which every other
     * keyless preference shares.
     */
    public void updateDelay(int delay) {
        SharedPreferencesHelper.updateIntSharedPreferences(getContext(),
                getKey() + SCREEN_COMPONENT_LCD_DELAY_SUFFIX, delay);
    }

    /**
     * Reports a long press on an item, identified by its preference key, and hands a boolean
     * result back to the code that invoked it.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(String key);
    }
}
