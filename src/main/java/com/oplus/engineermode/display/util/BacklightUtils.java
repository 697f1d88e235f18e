/*
 * Reads and writes panel brightness through OplusDisplayPanelFeature. It also maps the nit levels
 * nit_2, nit_100 and nit_max to physical brightness values loaded from per-panel XML files. A
 * lookup builds a file name from the panel and project names reported for a display and parses the
 * matching XML into a map. One static map is cached for the main display and, on folding devices,
 * one for the sub display. A map is filled on the first lookup that finds it null, and initData
 * can also be called directly to reload both.
 */
package com.oplus.engineermode.display.util;

import android.util.Xml;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The backlight utils
 */
public class BacklightUtils {
    private static final String TAG = "BacklightUtils";

    /**
     * Keyed by the NIT_* tag names and null until initData runs; subScreenBrightnessMap stays null
     * on devices that are not folding screens.
     */
    private static Map<String,Integer> mainScreenBrightnessMap;
    private static Map<String, Integer> subScreenBrightnessMap;

    /**
     * Tag names read from the backlight XML, also used as the map keys passed to
     * getPhysicalBrightnessByNit.
     */
    public static final String NIT_2 = "nit_2";
    public static final String NIT_100 = "nit_100";
    public static final String NIT_MAX = "nit_max";

    /**
     * Function: get the backlight
     * @return int current brightness value
     */
    public static int getCurrentLCDBrightness() {
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId());
    }

    /**
     * Function: get the sub screen backlight
     * @return int current brightness value
     */
    public static int getCurrentSubLCDBrightness() {
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS_SUB_DISPLAY.getId());
    }

    /**
     * Function: set the main screen backlight
     * @param brightness brightness value
     */
    public static void setLCDBrightness(int brightness) {
        OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId(),brightness);
    }

    /**
     * Function: set the sub screen backlight
     * @param brightness brightness value
     */
    public static void setSubScreenLCDBrightness(int brightness) {
        OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS_SUB_DISPLAY.getId(),brightness);
    }

    /**
     * Shorthand for the main display; returns -1 when the nit key is absent.
     */
    public static int getPhysicalBrightnessByNit(String iNit){
        return getPhysicalBrightnessByNit(DisplayID.MAIN_DISPLAY_ID,iNit);
    }

    /**
     * Returns the value stored under iNit for the display, or -1 when the map is null or lacks the
     * key. Any display other than MAIN_DISPLAY_ID reads the sub map. A null map triggers initData,
     * which reloads both maps. On a device that is not folding, the sub map stays null, so every
     * sub lookup re-runs initData and ends at -1.
     */
    public static int getPhysicalBrightnessByNit(DisplayID displayScreen,String iNit){
        int value = -1;
        if (displayScreen == DisplayID.MAIN_DISPLAY_ID){
            if (mainScreenBrightnessMap == null){
              initData();
            }
        }

        if (displayScreen == DisplayID.SUB_DISPLAY_ID){
            if (subScreenBrightnessMap == null){
              initData();
            }
        }

        if (displayScreen == DisplayID.MAIN_DISPLAY_ID){
            if (mainScreenBrightnessMap != null && mainScreenBrightnessMap.containsKey(iNit)){
                value = mainScreenBrightnessMap.get(iNit);
            }
        }else{
            if (subScreenBrightnessMap != null && subScreenBrightnessMap.containsKey(iNit)){
                value = subScreenBrightnessMap.get(iNit);
            }
        }

        Log.d(TAG,displayScreen.name() + " - " + iNit + " - " + value);
        return value;
    }

    /**
     * The main map is always replaced. If its file cannot be read it becomes an empty map, not
     * null, so later main lookups no longer reload.
     */
    public static void initData() {
        String xmlFileName = getDataPath(DisplayID.MAIN_DISPLAY_ID);
        mainScreenBrightnessMap = parserXmlData(xmlFileName);
        String subScreenXmlFileName = "";

        if (EngineerDisplayManager.MultiScreenAdapter.isFoldingScreenDevice()){
            Log.d(TAG,"is fold screen device");
            subScreenXmlFileName = getDataPath(DisplayID.SUB_DISPLAY_ID);
            subScreenBrightnessMap = parserXmlData(subScreenXmlFileName);
        }

        Log.d(TAG,"xmlFileName:" + xmlFileName + ", subScreenXmlFileName:" + subScreenXmlFileName);
    }

    /**
     * Builds "<panel>_<project>_backlight_data.xml" from the first two entries of
     * LcdCommonUtils.getDevInfo. The name is lowercased with Locale.US so it does not vary with
     * the device language. For example, entries ["PRJ", "PanelA"] give
     * "panela_prj_backlight_data.xml". With fewer than two entries both parts are empty and the
     * name is "__backlight_data.xml".
     */
    private static String getDataPath(DisplayID displayScreen){
        StringBuilder path = new StringBuilder();
        String pjName = "";
        String panelName = "";
        List<String> infos = LcdCommonUtils.getDevInfo(displayScreen);
        if (infos != null && infos.size() >= 2){
            pjName = infos.get(0);
            panelName = infos.get(1);
        }

        path.append(panelName)
                .append("_").append(pjName)
                .append("_").append("backlight_data.xml");
        String result = path.toString().toLowerCase(Locale.US);
        Log.d(TAG, "getDataPath:" + result + " displayID is " + displayScreen);
        return result;
    }

    /**
     * Resolves the name through PathPolicyUtils.getCfgTopPriorityFile with "/etc/" and collects
     * the integer text of each nit_2, nit_100 and nit_max element. Failures are logged, not
     * thrown, so the returned map is never null and holds whatever was read before an error.
     */
    private static Map<String,Integer> parserXmlData(String xmlDataFileName){
        FileInputStream fileInputStream = null;
        Map<String,Integer> mValues = new HashMap<>();
        File fileTopPriority = PathPolicyUtils.getCfgTopPriorityFile(xmlDataFileName, "/etc/");
        try {
            fileInputStream = new FileInputStream(fileTopPriority);
        }catch (Exception e){
            Log.e(TAG,"parserXmlData: fileInputStream error:" + xmlDataFileName);
        }

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(fileInputStream, null);
        }catch (Exception e){
            Log.e(TAG,"parserXmlData XmlPullParserException error:" + e.getMessage());
        }

        try{
            // For <nit_100>500</nit_100>, the START_TAG step advances one event to the text and
            // stores "nit_100" -> 500. A repeated tag overwrites the earlier value, and
            // non-numeric text throws, which ends the whole loop.
            for(int eve = parser.getEventType(); eve != XmlPullParser.END_DOCUMENT;eve = parser.next()){
                switch (eve){
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (NIT_2.equals(tag)){
                            parser.next();
                            mValues.put(tag,Integer.parseInt(parser.getText().trim()));
                        }else if (NIT_100.equals(tag)){
                            parser.next();
                            mValues.put(tag,Integer.parseInt(parser.getText().trim()));
                        }else if (NIT_MAX.equals(tag)){
                            parser.next();
                            mValues.put(tag,Integer.parseInt(parser.getText().trim()));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Got exception parsing Exception " + e.getMessage());
        } finally {
            try {
                if (fileInputStream != null){
                    fileInputStream.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "stream: " + e.getMessage());
            }
        }

        return mValues;
    }
}
