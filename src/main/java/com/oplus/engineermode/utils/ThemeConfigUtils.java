/*
 * Reads, checks and stores an eight-hex-digit back-cover theme code, and matches codes against
 * theme colors listed in an XML file. The code is read from and written to engineer reserve items
 * through EngineerHidlHelper, and isBackCoverColorIdValid gates every read and every non-null
 * write. The color list comes from loadInnerThemeColorSetFromXml, which finds the file with
 * getColorThemeConfigFile and turns PhoneColor entries into InnerThemeColorItem objects.
 * isColorThemeConfigExits and searchColorThemeConfig parse that file again on every call, and no
 * state is kept between calls.
 */
package com.oplus.engineermode.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.oplus.engineermode.aftersale.InnerThemeColorItem;
import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.impl.EngineerHidlHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ThemeConfigUtils {
    private static final String TAG = "ThemeConfigUtils";
    private static final int THEME_CODE_LENGTH = 8;
    /**
     * String.matches needs the whole string to fit, so "00A1b2C3" passes while the seven-character
     * "00A1b2C" and the nine-character "00A1b2C3d" fail; either letter case is accepted.
     */
    private static final String PATTERN_CODE = "[a-f0-9A-F]{" + THEME_CODE_LENGTH + "}";
    private static final String CUSTOMIZED_THEME_CODE_PREFIX = "00";
    private static final String TAG_INNER_THEME_COLOR_NAME = "PhoneColor";
    private static final String ATTRIBUTE_INNER_THEME_COLOR_NAME = "name";
    private static final String TAG_INNER_THEME_COLOR_DESCRIPTION = "ColorDescription";
    private static final String TAG_INNER_THEME_COLOR_CN_DESCRIPTION = "ColorDescriptionCN";

    private static final String CUSTOMIZED_THEME_SUB_PATH = "media/wallpaper/default";
    private static final String CUSTOMIZED_THEME_COLOR_FILE_SUB_DIR = "/media/wallpaper/";
    private static final String CUSTOMIZED_THEME_COLOR_FILE_SUB_DIR_NAME = "default";

    private static final String THEME_COLOR_FILE_NAME = "phone_color_default_theme_maps.xml";
    private static final String THEME_COLOR_FILE_SUB_DIR = "/decouping_wallpaper/default/";
    /**
     * substring(1) drops the leading slash so the path resolves under the version directory as
     * decouping_wallpaper/default/phone_color_default_theme_maps.xml.
     */
    private static final String INNER_THEME_COLOR_SET_PATH =
            THEME_COLOR_FILE_SUB_DIR.substring(1) + THEME_COLOR_FILE_NAME;

    /**
     * check back cover color
     *
     * @param colorId color id
     * @return true if valid color id,otherwise return false
     */
    public static boolean isBackCoverColorIdValid(String colorId) {
        // Null and empty codes are rejected here, before matches is called on the string.
        if (TextUtils.isEmpty(colorId)) {
            return false;
        }
        String colorIdPattern = PATTERN_CODE;
        return colorId.matches(colorIdPattern);
    }

    /**
     * get theme code
     *
     * @return theme code
     */
    public static String getThemeCode() {
        // reserve item holding the current theme code
        byte[] data = EngineerHidlHelper.readEngineerData(100005);
        if (data == null) {
            Log.e(TAG, "read code from reserve fail");
            return null;
        }
        // The whole byte array becomes the string, so the stored value must decode to exactly
        // eight hex characters; extra bytes, trailing zero bytes included, make the match fail and
        // the method return null.
        String tmpStr = new String(data, StandardCharsets.UTF_8);

        if (isBackCoverColorIdValid(tmpStr)) {
            return tmpStr;
        }
        return null;
    }

    /**
     * save theme code to node
     *
     * @param colorId theme code
     * @return true if success, otherwise return false
     */
    public static boolean saveThemeCode(String colorId) {
        boolean ret = false;

        // reserve item receiving the theme code to set
        if (null == colorId) {
            // A null code writes THEME_CODE_LENGTH zero bytes to the item, and the result of that
            // write is returned.
            byte[] nullCodeArray = new byte[THEME_CODE_LENGTH];
            ret = EngineerHidlHelper.saveEngineerData(100006, nullCodeArray,
                    THEME_CODE_LENGTH);
            return ret;
        }

        // A non-null code that fails the pattern writes nothing and returns false. A valid code is
        // eight ASCII hex characters, so its UTF-8 encoding is exactly THEME_CODE_LENGTH bytes,
        // matching the length passed to the write.
        if (isBackCoverColorIdValid(colorId)) {
            byte[] codeArray = colorId.getBytes(StandardCharsets.UTF_8);
            ret = EngineerHidlHelper.saveEngineerData(100006, codeArray, THEME_CODE_LENGTH);
        }
        return ret;
    }

    /**
     * get file containing theme config
     *
     * @return config file
     */
    private static File getColorThemeConfigFile() {
        File themeConfigFile = new File(EngineerEnvironment.getVersionDirectory(),
                INNER_THEME_COLOR_SET_PATH);
        File colorThemeConfigFileTmp = PathPolicyUtils.getCfgTopPriorityFile(THEME_COLOR_FILE_NAME,
                THEME_COLOR_FILE_SUB_DIR);
        // The file under the version directory wins whenever it exists, and the path-policy file
        // is only a fallback; null means neither exists, which leaves callers with an empty color
        // list.
        if (themeConfigFile.exists()) {
            return themeConfigFile;
        }
        if (colorThemeConfigFileTmp != null && colorThemeConfigFileTmp.exists()) {
            return colorThemeConfigFileTmp;
        }
        return null;
    }

    /**
     * judge whether customized theme is supported
     *
     * @return true if supported, otherwise return false
     */
    public static boolean isCustomizedThemeSupported() {
        // Looks first for a directory named default under /media/wallpaper/ through the path
        // policy, and falls back to media/wallpaper/default under the custom directory when that
        // lookup returns null.
        File customizedThemePath = PathPolicyUtils.getCfgTopPriorityFile(
                CUSTOMIZED_THEME_COLOR_FILE_SUB_DIR_NAME, CUSTOMIZED_THEME_COLOR_FILE_SUB_DIR);
        if (customizedThemePath == null) {
            customizedThemePath = new File(EngineerEnvironment.getCustomDirectory(),
                    CUSTOMIZED_THEME_SUB_PATH);
        }
        // Only an existing directory counts; a regular file at that path gives false.
        if (customizedThemePath.exists() && customizedThemePath.isDirectory()) {
            Log.i(TAG, "customized theme path found");
            return true;
        } else {
            return false;
        }
    }

    /**
     * load inner theme color set from xml
     *
     * @return set of theme config
     */

    public static List<InnerThemeColorItem> loadInnerThemeColorSetFromXml() {
        Log.i(TAG, "loadInnerThemeColorSetFromXml");
        FileReader fr = null;
        XmlPullParser xpp = Xml.newPullParser();
        // The list is never null: a missing file gives it empty, and a parse failure leaves
        // whatever entries were added before it.
        List<InnerThemeColorItem> result = new ArrayList<InnerThemeColorItem>();

        File themeConfigPath = getColorThemeConfigFile();
        if (themeConfigPath != null && themeConfigPath.exists()) {
            Log.i(TAG, "current themeConfigPath=" + themeConfigPath);

            try {
                fr = new FileReader(themeConfigPath);
                xpp.setInput(fr);

                InnerThemeColorItem item = null;

                // Each pass handles the current event, then advances with next at the bottom; the
                // name is read before the type check, so on END_TAG it is the name of the closing
                // element.
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    String name = xpp.getName();
                    Log.i(TAG, "xpp.getName=" + name);

                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        String descri = null;
                        if (TAG_INNER_THEME_COLOR_NAME.equals(name)) {
                            // A PhoneColor start tag opens a new item whose summary is the name
                            // attribute, for example name="00A1B2C3"; later description tags fill
                            // this item until the next PhoneColor replaces it.
                            item = new InnerThemeColorItem();

                            String itemName = xpp.getAttributeValue(null,
                                    ATTRIBUTE_INNER_THEME_COLOR_NAME);

                            Log.i(TAG, "itemName=" + itemName);

                            item.setColorSummary(itemName);
                        } else if (TAG_INNER_THEME_COLOR_DESCRIPTION.equals(name)) {
                            // nextText consumes the element text and leaves the parser on its end
                            // tag, so the next call at the bottom of the loop moves past this
                            // element.
                            descri = xpp.nextText();

                            Log.i(TAG, "descri=" + descri);

                            // Description tags that come before any PhoneColor have no item to
                            // attach to and are dropped.
                            if (item != null) {
                                item.setColorDescription(descri);
                            }
                        } else if (TAG_INNER_THEME_COLOR_CN_DESCRIPTION.equals(name)) {
                            descri = xpp.nextText();

                            Log.i(TAG, "descri=" + descri);

                            if (item != null) {
                                item.setColorDescriptionCn(descri);
                            }
                        }
                    } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
                        // An item is added only when its PhoneColor closes and only if the name
                        // attribute is a valid eight-hex code; a missing attribute gives a null
                        // summary, which isBackCoverColorIdValid rejects.
                        if (TAG_INNER_THEME_COLOR_NAME.equals(name) && item != null) {
                            if (isBackCoverColorIdValid(item.getColorSummary())) {
                                Log.i(TAG, item.toString());
                                result.add(item);
                            }
                        }
                    }
                    xpp.next();
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        } else {
            Log.e(TAG, "config file not found");
        }

        return result;
    }

    /**
     * judge if theme code is customized
     *
     * @param colorId theme code
     * @return true if customized theme code, otherwise return false
     */
    public static boolean isCustomizedThemeCode(String colorId) {
        // Only the leading "00" is checked, not the hex pattern: "00ABCDEF" and "00xyz" both give
        // true, while null or empty give false.
        return (!TextUtils.isEmpty(colorId) && colorId.startsWith(CUSTOMIZED_THEME_CODE_PREFIX));
    }

    /**
     * judge whether first config exists
     *
     * @return true if supported, otherwise return false
     */
    public static boolean isColorThemeConfigExits() {
        // Parses the XML on every call and returns true at the first listed item with a valid
        // code, or false if the file is missing or has no such item.
        List<InnerThemeColorItem> itemList = loadInnerThemeColorSetFromXml();
        if (!itemList.isEmpty()) {
            for (InnerThemeColorItem item : itemList) {
                String colorId = item.getColorSummary();
                if (!TextUtils.isEmpty(colorId) && isBackCoverColorIdValid(colorId)) {
                    Log.i(TAG, "first theme config found : " + item.toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * judge whether specific config exists
     *
     * @param colorId theme code
     * @return true if supported, otherwise return false
     */
    public static boolean searchColorThemeConfig(String colorId) {
        List<InnerThemeColorItem> itemList = loadInnerThemeColorSetFromXml();
        if (!itemList.isEmpty()) {
            for (InnerThemeColorItem item : itemList) {
                String colorIdTemp = item.getColorSummary();
                // The comparison is exact and case-sensitive, so "00abcdef" does not match an
                // entry named "00ABCDEF"; a null or empty colorId never matches.
                if (!TextUtils.isEmpty(colorId) && colorId.equals(colorIdTemp)) {
                    Log.i(TAG, "theme config found : " + item.toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * judge whether config exists
     *
     * @return true if supported, otherwise return false
     */
    public static boolean isColorThemeSupported() {
        // Support means the config file lists at least one valid color code.
        return isColorThemeConfigExits();
    }

}
