package com.oplus.engineermode.util;

import android.text.TextUtils;
import android.util.Xml;

import com.oplus.engineermode.aftersale.InnerThemeColorItem;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Theme codes are exactly 8 hex characters. Codes starting with "00" are treated as customized
 * themes.
 */
public class ThemeConfigUtils {
    private static final String TAG = "ThemeConfigUtils";
    private static final String PATTERN_CODE = "[a-f0-9A-F]{8}";

    //Inner color customized theme sub path
    private static final String CUSTOMIZED_THEME_SUB_PATH = "media/wallpaper/default";

    // inner color config xml path and node name.
    private static final String INNER_THEME_COLOR_SET_PATH =
            "decouping_wallpaper/default/phone_color_default_theme_maps.xml";
    private static final String TAG_INNER_THEME_COLOR_NAME = "PhoneColor";
    private static final String TAG_INNER_THEME_COLOR_DESCRIPTION = "ColorDescription";
    private static final String TAG_INNER_THEME_COLOR_CN_DESCRIPTION = "ColorDescriptionCN";
    private static final String ATTRIBUTE_INNER_THEME_COLOR_NAME = "name";

    // Theme configuration customized theme code is prefixed with "00"
    private static final String CUSTOMIZED_THEME_CODE_PREFIX = "00";
    private static final int THEME_CODE_LENGTH = 8;

    /**
     * Is theme color id valid.
     *
     * @param themeColor theme color, example: "805c0c49"
     * @return custom theme code is valid
     */
    public static boolean isBackCoverColorIdValid(String themeColor) {
        if (TextUtils.isEmpty(themeColor)) {
            return false;
        }
        // Pattern.matches must match the whole string. "805c0c49" passes, but "805c0c49 " or
        // "805c0c4" fails, and case is not checked.
        return Pattern.matches(PATTERN_CODE, themeColor);
    }

    /**
     * Get theme code from engineer data.
     *
     * @return theme code
     */
    public static String getThemeCode() {
        // engineer data index 100005 holds the theme code
        byte[] backCoverColorArray = EngineerHidlHelper.readEngineerData(100005);
        if (backCoverColorArray == null) {
            Log.e(TAG, "read code from reserve fail");
            return null;
        }

        // Anything that does not decode to exactly 8 hex characters, such as extra padding bytes,
        // makes this return null.
        String backCoverColor = new String(backCoverColorArray, StandardCharsets.UTF_8);
        return isBackCoverColorIdValid(backCoverColor) ? backCoverColor : null;
    }

    /**
     * Check if it is a custom theme code.
     *
     * @param themeCode theme code
     * @return true or false
     */
    public static boolean isCustomizedThemeCode(String themeCode) {
        // Only the prefix is checked, so "00zz" counts as customized. Callers that need a
        // well-formed code must also validate it.
        return !TextUtils.isEmpty(themeCode) && themeCode.startsWith(CUSTOMIZED_THEME_CODE_PREFIX);
    }

    /**
     * Save theme code to engineer data.
     *
     * @param themeCode theme code
     * @return true or false
     */
    public static boolean saveThemeCode(String themeCode) {
        if (themeCode == null) {
            // if themeCode is null, clear theme code, set all zero
            return EngineerHidlHelper.saveEngineerData(
                    100006,
                    new byte[THEME_CODE_LENGTH],
                    THEME_CODE_LENGTH);
        }
        // An invalid code returns false without writing anything. A valid code is 8 ASCII
        // characters, so the 8 bytes written match THEME_CODE_LENGTH.
        return (isBackCoverColorIdValid(themeCode)) && EngineerHidlHelper.saveEngineerData(
                        100006,
                        themeCode.getBytes(StandardCharsets.UTF_8),
                        THEME_CODE_LENGTH);
    }

    /**
     * The version directory takes priority over the product directory. Returns null when neither
     * holds the file.
     */
    private static File getColorThemeConfigFile() {
        File versionFileName =
                new File(EngineerEnvironment.getVersionDirectory(), INNER_THEME_COLOR_SET_PATH);
        File productFileName =
                new File(EngineerEnvironment.getProductDirectory(), INNER_THEME_COLOR_SET_PATH);
        // 进工程使用customize/version路径下的配置文件
        if (versionFileName.exists()) {
            return versionFileName;
        } else if (productFileName.exists()) {
            return productFileName;
        } else {
            return null;
        }
    }

    /**
     * Is device has color theme.
     *
     * @return true if custom theme code exists.
     */
    public static boolean isColorThemeConfigExits() {
        List<InnerThemeColorItem> innerThemeColorSet = loadInnerThemeColorSetFromXml();
        // An empty list covers a missing config file, a parse failure, and a file with no valid
        // entries alike.
        if (!innerThemeColorSet.isEmpty()) {
            for (InnerThemeColorItem item : innerThemeColorSet) {
                String themeColorStr = item.getColorSummary();
                if (!TextUtils.isEmpty(themeColorStr) && isBackCoverColorIdValid(themeColorStr)) {
                    Log.i(TAG, "first theme config found : " + item.toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Verify that custom theme code in the theme color file.
     *
     * @param themeColor theme color
     * @return if custom theme code exists, it returns true
     */
    public static boolean searchColorThemeConfig(String themeColor) {
        List<InnerThemeColorItem> innerThemeColorSet = loadInnerThemeColorSetFromXml();
        if (!innerThemeColorSet.isEmpty()) {
            for (InnerThemeColorItem item : innerThemeColorSet) {
                String themeColorStr = item.getColorSummary();
                // The comparison is exact and case-sensitive, so "805C0C49" does not match an
                // entry named "805c0c49". A null or empty argument always gives false.
                if (!TextUtils.isEmpty(themeColor) && themeColor.equals(themeColorStr)) {
                    Log.i(TAG, "theme config found : " + item.toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * check if the inner theme color feature is supported of a device
     *
     * @return true or false
     */
    public static boolean isColorThemeSupported() {
        // We check the existence of a valid entry in the inner theme color config xml
        return isColorThemeConfigExits();
    }

    /**
     * Check if the customized theme feature is supported of a device
     *
     * @return true of false
     */
    public static boolean isCustomizedThemeSupported() {
        File customizedRootPath =
                new File(EngineerEnvironment.getCustomDirectory(), CUSTOMIZED_THEME_SUB_PATH);
        // A plain file at this path does not count. Only a directory does.
        if (customizedRootPath.exists() && customizedRootPath.isDirectory()) {
            Log.i(TAG, "customized theme path found");
            return true;
        }
        return false;
    }

    /**
     * 加载colorTheme支持的所有themeConfig列表.
     */
    public static List<InnerThemeColorItem> loadInnerThemeColorSetFromXml() {
        // Never returns null. On a missing file it returns an empty list, and on a parse error it
        // returns the items collected before the failure.
        Log.i(TAG, "loadInnerThemeColorSetFromXml");
        final XmlPullParser xpp = Xml.newPullParser();
        final List<InnerThemeColorItem> innerThemeColorSet = new ArrayList<>();
        final File themeConfigPath = getColorThemeConfigFile();
        if (themeConfigPath == null || !themeConfigPath.exists()) {
            Log.e(TAG, "config file not found");
            return innerThemeColorSet;
        }
        Log.i(TAG, "current themeConfigPath=" + themeConfigPath);
        FileReader fr = null;
        InnerThemeColorItem curColorItem = null;
        try {
            fr = new FileReader(themeConfigPath);
            xpp.setInput(fr);
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                // getName is read before the event type check. It is null for text events, which
                // none of the branches below match.
                final String nodeName = xpp.getName();
                Log.i(TAG, "xpp.getName=" + nodeName);
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    // 当前节点为最外层：表示一个theme的表示
                    if (TAG_INNER_THEME_COLOR_NAME.equals(nodeName)) {
                        // 为当前item内部表示内容填值
                        curColorItem = new InnerThemeColorItem();
                        // colorSummary
                        final String itemName = xpp.getAttributeValue(null, ATTRIBUTE_INNER_THEME_COLOR_NAME);
                        Log.i(TAG, "itemName=" + itemName);
                        // The item's summary is the PhoneColor "name" attribute, which is the
                        // theme code checked later.
                        curColorItem.setColorSummary(itemName);
                    // 当前节点为内层：表示theme内部内容
                    } else if (TAG_INNER_THEME_COLOR_DESCRIPTION.equals(nodeName)) {
                        // nextText moves the parser onto this element's END_TAG, and the next() at
                        // the bottom then steps past it.
                        final String descri = xpp.nextText();
                        Log.i(TAG, "descri=" + descri);
                        // Description tags that appear before any PhoneColor has opened are
                        // dropped.
                        if (curColorItem != null) {
                            curColorItem.setColorDescription(descri);
                        }
                    } else if (TAG_INNER_THEME_COLOR_CN_DESCRIPTION.equals(nodeName)) {
                        final String descri = xpp.nextText();
                        Log.i(TAG, "descri=" + descri);
                        if (curColorItem != null) {
                            curColorItem.setColorDescriptionCn(descri);
                        }
                    }
                } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
                    if (TAG_INNER_THEME_COLOR_NAME.equals(nodeName)) {
                        // Items are added only when their PhoneColor closes, and only if the name
                        // is a valid 8-hex code. Entries with a malformed name never reach the
                        // list.
                        if (curColorItem != null && isBackCoverColorIdValid(curColorItem.getColorSummary())) {
                            Log.i(TAG, curColorItem.toString());
                            innerThemeColorSet.add(curColorItem);
                        }
                    }
                }
                xpp.next();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // Close the reader on every path, including parse errors. A close failure is only
            // logged.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return innerThemeColorSet;
    }
}
