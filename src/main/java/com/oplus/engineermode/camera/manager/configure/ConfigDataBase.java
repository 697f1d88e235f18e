/*
 * Builds a table of settings for the camera engineering tests. It holds a fixed set of defaults
 * under long dotted keys, and values read from a JSON config file override them.
 * parseDefaultProjectConfig fills this instance's project map. parseProjectConfigFromConfigFile
 * then finds a config file and has initConfigData read it. parseJson loads the file's
 * VendorTag/Value pairs into a class-wide map, and any value whose key matches a default replaces
 * that default. The vendor-tag and sensor maps are static, so every instance and both static
 * getters see the most recent parse. The defaults must be loaded before the override step, because
 * the project map starts out null.
 */
package com.oplus.engineermode.camera.manager.configure;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.utils.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances own only the project map; all data taken from files lives in static fields. A parse
 * made through any instance therefore changes what getVendorTagConfig returns for every other
 * instance, and the overrides that any instance applies later.
 */
public class ConfigDataBase {
    private static final String TAG = "ConfigDataBase";
    /**
     * Base name with no extension. It is appended to CONFIG_SUBSTITUTE_PATH for the first lookup,
     * and it is also the last name tried under /etc/camera/, so both places accept a file named
     * exactly this, without .json.
     */
    private static final String VENDOR_TAG_CONFIG_NAME = "engineer_camera_config";
    /**
     * Tried under /etc/camera/ before the name without an extension. The sdcard lookup never uses
     * this name, because it builds its path from VENDOR_TAG_CONFIG_NAME.
     */
    public static final String VENDOR_TAG_JSON_CONFIG_NAME = "engineer_camera_config.json";
    /**
     * Checked before /etc/camera/. The trailing slash is required because the file name is added
     * by plain string concatenation, giving /sdcard/engineer_camera_config/engineer_camera_config.
     */
    public static final String CONFIG_SUBSTITUTE_PATH = "/sdcard/engineer_camera_config/";
    /**
     * Makes parseJson read the VendorTag and Value fields and rebuild sVendorTagConfigMap. Any
     * flag other than this one and PARSE_SENSOR_CONFIG leaves both maps untouched, though the text
     * must still parse as a JSON array.
     */
    private static final int PARSE_VENDOR_TAG_CONFIG = 0;
    /**
     * Makes parseJson read Key instead of VendorTag and rebuild sSensorConfigMap, which
     * getSensorConfig reads.
     */
    private static final int PARSE_SENSOR_CONFIG = 1;
    /**
     * Null until the first vendor-tag parse gets past the JSONArray constructor. Each such parse
     * swaps in a brand-new map, so no key from an earlier file survives a later one.
     */
    private static HashMap<String, String> sVendorTagConfigMap;
    /**
     * Follows the same life cycle as sVendorTagConfigMap, but is filled only by parses made with
     * PARSE_SENSOR_CONFIG.
     */
    private static HashMap<String, String> sSensorConfigMap;

    /**
     * Each KEY_ constant has two roles: it is the VendorTag string matched in the config file and
     * the key in the project map. Changing a value breaks the match with existing config files. A
     * key takes a file value only if parseDefaultProjectConfig also puts a default under it.
     */
    public static final String KEY_FLASH_LIGHT_TEST_SUPPORT =
            "com.oplus.engineercamera.configure.flash.light.test.support";
    public static final String KEY_REAR_SINGLE_FLASH_LIGHT_SUPPORT =
            "com.oplus.engineercamera.configure.rear.single.flash.light.support";
    public static final String KEY_REAR_THIRD_CAMERA_FOCUS_MOTOR_SUPPORT =
            "com.oplus.engineercamera.configure.focus.motor.support";
    /**
     * The SAT zoom size keys hold text in the form WIDTHxHEIGHT. The defaults are 4000x3000,
     * except 3264x2448 for the wide size and 1440x1080 for the preview size.
     */
    public static final String KEY_CAMERA_SAT_ZOOM_RAW_SIZE =
            "com.oplus.engineercamera.configure.sat.zoom.raw.size";
    public static final String KEY_CAMERA_SAT_ZOOM_MASTER_SIZE =
            "com.oplus.engineercamera.configure.sat.zoom.master.size";
    public static final String KEY_CAMERA_SAT_ZOOM_WIDE_SIZE =
            "com.oplus.engineercamera.configure.sat.zoom.wide.size";
    public static final String KEY_CAMERA_SAT_ZOOM_TELE_SIZE =
            "com.oplus.engineercamera.configure.sat.zoom.tele.size";
    public static final String KEY_CAMERA_SAT_ZOOM_INPUT_SIZE =
            "com.oplus.engineercamera.configure.sat.zoom.input.size";
    public static final String KEY_CAMERA_SAT_ZOOM_PREVIEW_SIZE =
            "com.oplus.engineercamera.configure.sat.zoom.preview.size";
    public static final String KEY_CAMERA_SAT_NUMBER =
            "com.oplus.engineercamera.configure.camera.sat.number";
    public static final String KEY_CAMERA_SUPER_VIDEO_SUPPORT =
            "com.oplus.engineercamera.configure.supervideo.support";
    public static final String KEY_CAMERA_PORTRAIT_FULLBODY_SUPPORT =
            "com.oplus.engineercamera.configure.portrait.fullbody.support";
    public static final String KEY_CAMERA_CALIBRATION_PERFORMANCE_SUPPORT =
            "com.oplus.engineercamera.configure.calibration.performance";

    /**
     * Front dual calibrate and front dual verificate both default to "0", as does the second front
     * camera flag.
     */
    public static final String KEY_FRONT_DUAL_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.front.dual.calibrate.support";
    public static final String KEY_FRONT_DUAL_VERIFICATE_SUPPORT =
            "com.oplus.engineercamera.configure.front.dual.verificate.support";
    public static final String KEY_FRONT_SECOND_CAMERA_SUPPORT =
            "com.oplus.engineercamera.configure.second.front.camera.support";
    /**
     * The first rear and first front flash flags, and the main flash calibrate flag, default to
     * "1". The calibrate flags for the second, third and fourth rear flash default to "0".
     */
    public static final String KEY_REAR_FIRST_FLASH_LIGHT_SUPPORT =
            "com.oplus.engineercamera.configure.flash.light.support";
    public static final String KEY_FRONT_FIRST_FLASH_LIGHT_SUPPORT =
            "com.oplus.engineercamera.configure.flash.light.front.support";
    public static final String KEY_REAR_MAIN_FLASH_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.flash.light.calibrate.support";
    public static final String KEY_REAR_WIDE_FLASH_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support";
    public static final String KEY_THIRD_REAR_FLASH_LIGHT_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.third.rear.flash.light.calibrate.support";
    public static final String KEY_FOURTH_REAR_FLASH_LIGHT_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.fourth.rear.flash.light.calibrate.support";
    public static final String KEY_REAR_SECOND_CAMERA_SUPPORT =
            "com.oplus.engineercamera.configure.second.back.camera.support";
    public static final String KEY_REAR_THIRD_CAMERA_SUPPORT =
            "com.oplus.engineercamera.configure.third.rear.camera.support";
    public static final String KEY_REAR_FOURTH_CAMERA_SUPPORT =
            "com.oplus.engineercamera.configure.fourth.rear.camera.support";
    public static final String KEY_NEW_TRIPLE_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.new.triple.calibrate.support";
    public static final String KEY_NEW_TRIPLE_VERIFICATE_SUPPORT =
            "com.oplus.engineercamera.configure.new.triple.verificate.support";
    public static final String KEY_VIDEO_INTERFERENCE_SUPPORT =
            "com.oplus.engineercamera.configure.interference.video.support";
    public static final String KEY_REAR_CAMERA_OIS_SUPPORT =
            "com.oplus.engineercamera.configure.ois.support";
    /**
     * Fourth rear camera SFR settings. They follow the same five-key pattern that rear, second
     * rear, third rear, front and second front use below: the full FOV list, the selected FOVs, an
     * offset, an ROI count and a crop size.
     */
    public static final String KEY_CAMERA_FOURTH_REAR_SFR_FOVS =
            "com.oplus.engineercamera.configure.fourth.rear.sfr.fov";
    public static final String KEY_CAMERA_FOURTH_REAR_SFR_FOVS_SELECTED =
            "com.oplus.engineercamera.configure.fourth.rear.sfr.fov.selected";
    public static final String KEY_CAMERA_FOURTH_REAR_SFR_OFFSET =
            "com.oplus.engineercamera.configure.fourth.rear.sfr.offset";
    public static final String KEY_CAMERA_FOURTH_REAR_SFR_ROI_COUNT =
            "com.oplus.engineercamera.configure.fourth.rear.sfr.roi.count";
    public static final String KEY_CAMERA_FOURTH_REAR_SFR_CROP_SIZE =
            "com.oplus.engineercamera.configure.fourth.rear.sfr.crop.size";
    /**
     * The OIS still, vibrate and sr flags default to "0" for the rear and third rear cameras, and
     * the fourth rear still flag does too. The base rear OIS and noise flags default to "1".
     */
    public static final String KEY_FOURTH_REAR_CAMERA_OIS_STILL_SUPPORT =
            "com.oplus.engineercamera.configure.fourth.rear.ois_still.support";
    public static final String KEY_REAR_CAMERA_OIS_STILL_SUPPORT =
            "com.oplus.engineercamera.configure.rear.ois_still.support";
    public static final String KEY_REAR_CAMERA_OIS_VIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.rear.ois_vibrate.support";
    public static final String KEY_REAR_CAMERA_OIS_SR_SUPPORT =
            "com.oplus.engineercamera.configure.rear.ois_sr.support";
    public static final String KEY_THIRD_CAMERA_OIS_SUPPORT =
            "com.oplus.engineercamera.configure.third.rear.camera.ois.support";
    public static final String KEY_THIRD_REAR_CAMERA_OIS_STILL_SUPPORT =
            "com.oplus.engineercamera.configure.third.rear.ois_still.support";
    public static final String KEY_THIRD_REAR_CAMERA_OIS_VIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.third.rear.ois_vibrate.support";
    public static final String KEY_THIRD_REAR_CAMERA_OIS_SR_SUPPORT =
            "com.oplus.engineercamera.configure.third.rear.ois_sr.support";
    /**
     * A numeric threshold stored as text, default "10". A config file may replace it with any
     * string, so whatever reads it has to parse it.
     */
    public static final String KEY_CAMERA_OIS_SR_THRESH =
            "com.oplus.engineercamera.configure.ois.sr.thresh";
    public static final String KEY_REAR_CAMERA_OIS_NOISE_SUPPORT =
            "com.oplus.engineercamera.configure.ois.noise.support";
    /**
     * PDAF and laser focus default to "1", while laser aging and the new laser focus path default
     * to "0".
     */
    public static final String KEY_PDAF_SUPPORT =
            "com.oplus.engineercamera.configure.pdaf.calibrate.support";
    public static final String KEY_LASER_FOCUS_SUPPORT =
            "com.oplus.engineercamera.configure.laser.focus.support";
    public static final String KEY_LASER_FOCUS_AGING_SUPPORT =
            "com.oplus.engineercamera.configure.laser.focus.aging.support";
    public static final String KEY_NEW_LASER_FOCUS_SUPPORT =
            "com.oplus.engineercamera.configure.new.laser.focus.support";
    /**
     * The xtalk rates are also text. The defaults are 0.7 for the calibration rate, and 0.6 and 80
     * for the new laser focus minimum and maximum.
     */
    public static final String KEY_LASER_FOCUS_XTALK_CALIB_RATE =
            "com.oplus.engineercamera.configure.laser.focus.xtalk.rate";
    public static final String KEY_NEW_LASER_FOCUS_MIN_XTALK_RATE =
            "com.oplus.engineercamera.configure.new.laser.focus.min.xtalk.rate";
    public static final String KEY_NEW_LASER_FOCUS_MAX_XTALK_RATE =
            "com.oplus.engineercamera.configure.new.laser.focus.max.xtalk.rate";
    public static final String KEY_THIRD_CAMERA_OIS_NEW_SUPPORT =
            "com.oplus.engineercamera.configure.third.rear.camera.ois.new.support";
    public static final String KEY_REAR_CAMERA_OIS_NEW_SUPPORT =
            "com.oplus.engineercamera.configure.ois.new.support";
    public static final String KEY_CAMERA_SFR_FORCE_JPEG_SUPPORT =
            "com.oplus.engineercamera.configure.sfr.force.jpeg.support";
    public static final String KEY_EIS_SUPPORT =
            "com.oplus.engineercamera.configure.eis.support";
    public static final String KEY_APERTURE_SUPPORT =
            "com.oplus.engineercamera.configure.aperture.support";
    /**
     * All four TOF flags default to "1".
     */
    public static final String KEY_TOF_DEPTH_VERIFICATE_SUPPORT =
            "com.oplus.engineercamera.configure.tof.support";
    public static final String KEY_TOF_DEPTH_CALBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.tof.depth.calibrate.support";
    public static final String KEY_TOF_TRIPLE_CALBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.tof.calibrate.support";
    public static final String KEY_TOF_TRIPLE_VERIFICATE_SUPPORT =
            "com.oplus.engineercamera.configure.tof.verificate.support";
    public static final String KEY_DUAL_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.dual.calibrate.support";
    public static final String KEY_DUAL_VERIFICATE_SUPPORT =
            "com.oplus.engineercamera.configure.dual.verificate.support";
    public static final String KEY_TRIPLE_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.triple.calibrate.support";
    public static final String KEY_TRIPLE_VERIFICATE_SUPPORT =
            "com.oplus.engineercamera.configure.triple.verificate.support";
    public static final String KEY_ZOOM_LOOP_SUPPORT =
            "com.oplus.engineercamera.configure.zoom.loop.support";
    /**
     * Every Arcsoft calibrate and verificate flag, including the Arcsoft aftersale dual flag,
     * defaults to "0". The plain dual and triple calibrate and verificate flags default to "1".
     */
    public static final String KEY_ARCSOFT_TRIPLE_SINGLE_CAL_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.triple.single.cal.support";
    public static final String KEY_ARCSOFT_TRIPLE_SINGLE_VER_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.triple.single.ver.support";
    public static final String KEY_ARCSOFT_DUAL_SINGLE_CAL_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.dual.single.cal.support";
    public static final String KEY_ARCSOFT_DUAL_SINGLE_VER_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.dual.single.ver.support";
    public static final String KEY_ARCSOFT_TRIPLE_CAL_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.triple.cal.support";
    public static final String KEY_ARCSOFT_TRIPLE_VER_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.triple.ver.support";
    public static final String KEY_ARCSOFT_DUAL_CAL_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.dual.cal.support";
    public static final String KEY_ARCSOFT_DUAL_VER_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.dual.ver.support";
    /**
     * Calibration capture sizes are WIDTHxHEIGHT text. The first and third rear default to
     * 4000x3000 and the second rear to 2304x1728. The first front and portrait front default to
     * 3656x2740 and the second front to 3264x2448.
     */
    public static final String KEY_FIRST_REAR_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.calibration.rear.size";
    public static final String KEY_SECOND_REAR_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.calibrate.second.rear.size";
    public static final String KEY_SECOND_REAR_DISTORTION_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.calibrate.second.rear.distortion.size";
    public static final String KEY_THIRD_REAR_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.calibrate.third.rear.size";
    public static final String KEY_PORTRAIT_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.portrait.size";
    public static final String KEY_FIRST_FRONT_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.calibration.first.front.size";
    public static final String KEY_SECOND_FRONT_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.calibration.second.front.size";
    public static final String KEY_PORTRAIT_FRONT_CAMERA_CALIBRATE_SIZE =
            "com.oplus.engineercamera.configure.calibration.portrait.front.size";
    /**
     * AE sync exposure times are integer strings. The defaults rise from the first rear (24000000)
     * through the second (30000000) to the third (42000000).
     */
    public static final String KEY_FIRST_REAR_CAMERA_AE_SYNC_EXPOSURE_TIME =
            "com.oplus.engineercamera.configure.ae.sync.rear.exposuretime";
    public static final String KEY_SECOND_REAR_CAMERA_AE_SYNC_EXPOSURE_TIME =
            "com.oplus.engineercamera.configure.ae.sync.second.rear.exposuretime";
    public static final String KEY_THIRD_REAR_CAMERA_AE_SYNC_EXPOSURE_TIME =
            "com.oplus.engineercamera.configure.ae.sync.third.rear.exposuretime";
    /**
     * The AE sync sizes default to 4000x3000 for the first and third rear cameras and 3264x2448
     * for the second.
     */
    public static final String KEY_FIRST_REAR_CAMERA_AE_SYNC_SIZE =
            "com.oplus.engineercamera.configure.ae.sync.rear.size";
    public static final String KEY_SECOND_REAR_CAMERA_AE_SYNC_SIZE =
            "com.oplus.engineercamera.configure.ae.sync.second.rear.size";
    public static final String KEY_THIRD_REAR_CAMERA_AE_SYNC_SIZE =
            "com.oplus.engineercamera.configure.ae.sync.third.rear.size";
    public static final String KEY_AE_SYNC_SUPPORT =
            "com.oplus.engineercamera.configure.ae.sync.support";
    /**
     * Defaults to four comma-separated integers, 143,320,943,1120, kept as one string.
     */
    public static final String KEY_AFTERSALE_CAMERA_CHART_SIZE_ARRAY =
            "com.oplus.engineercamera.configure.aftersale.chart.size.array";
    /**
     * The focus lens value defaults to "3000". The aftersale dual and triple calibrate flags
     * default to "1", and both efficiency triple flags default to "0".
     */
    public static final String KEY_AFTERSALE_TRIPLE_CALIBRATE_FOCUS_LENS =
            "com.oplus.engineercamera.configure.triple.calibrate.aftersale.focus.lens";
    public static final String KEY_AFTERSALE_DUAL_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.dual.calibrate.aftersale.support";
    public static final String KEY_AFTERSALE_TRIPLE_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.triple.calibrate.aftersale.support";
    public static final String KEY_AFTERSALE_EFFICIENCY_TRIPLE_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.efficiency.triple.calibrate.aftersale.support";
    public static final String KEY_AFTERSALE_EFFICIENCY_TRIPLE_CALIBRATE_EXTENTION_SUPPORT =
            "com.oplus.engineercamera.configure.efficiency.triple.calibrate.aftersale.extention.support";
    public static final String KEY_ARCSOFT_AFTERSALE_DUAL_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.dual.calibrate.aftersale.support";
    public static final String KEY_AFTERSALE_DUAL_YUV_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.dual.calibrate.yuv.aftersale.support";
    public static final String KEY_SFR_ALGO_SUPPORT =
            "com.oplus.engineercamera.configure.sfr.algorithm.support";
    /**
     * In the rear SFR group, the FOV list default holds twenty values from 0 to 0.95 in steps of
     * 0.05, and each default selected list uses values taken from it.
     */
    public static final String KEY_CAMERA_REAR_SFR_FOVS =
            "com.oplus.engineercamera.configure.rear.sfr.fov";
    public static final String KEY_CAMERA_REAR_SFR_FOVS_SELECTED =
            "com.oplus.engineercamera.configure.rear.sfr.fov.selected";
    public static final String KEY_CAMERA_REAR_SFR_OFFSET =
            "com.oplus.engineercamera.configure.rear.sfr.offset";
    public static final String KEY_CAMERA_REAR_SFR_ROI_COUNT =
            "com.oplus.engineercamera.configure.rear.sfr.roi.count";
    public static final String KEY_CAMERA_REAR_SFR_CROP_SIZE =
            "com.oplus.engineercamera.configure.rear.sfr.crop.size";
    public static final String KEY_CAMERA_SECOND_REAR_SFR_FOVS =
            "com.oplus.engineercamera.configure.second.rear.sfr.fov";
    public static final String KEY_CAMERA_SECOND_REAR_SFR_FOVS_SELECTED =
            "com.oplus.engineercamera.configure.second.rear.sfr.fov.selected";
    public static final String KEY_CAMERA_SECOND_REAR_SFR_OFFSET =
            "com.oplus.engineercamera.configure.second.rear.sfr.offset";
    public static final String KEY_CAMERA_SECOND_REAR_SFR_ROI_COUNT =
            "com.oplus.engineercamera.configure.second.rear.sfr.roi.count";
    public static final String KEY_CAMERA_SECOND_REAR_SFR_CROP_SIZE =
            "com.oplus.engineercamera.configure.second.rear.sfr.crop.size";
    public static final String KEY_CAMERA_THIRD_REAR_SFR_FOVS =
            "com.oplus.engineercamera.configure.third.rear.sfr.fov";
    public static final String KEY_CAMERA_THIRD_REAR_SFR_FOVS_SELECTED =
            "com.oplus.engineercamera.configure.third.rear.sfr.fov.selected";
    public static final String KEY_CAMERA_THIRD_REAR_SFR_OFFSET =
            "com.oplus.engineercamera.configure.third.rear.sfr.offset";
    public static final String KEY_CAMERA_THIRD_REAR_SFR_ROI_COUNT =
            "com.oplus.engineercamera.configure.third.rear.sfr.roi.count";
    public static final String KEY_CAMERA_THIRD_REAR_SFR_CROP_SIZE =
            "com.oplus.engineercamera.configure.third.rear.sfr.crop.size";
    public static final String KEY_CAMERA_FRONT_SFR_FOVS =
            "com.oplus.engineercamera.configure.front.sfr.fov";
    public static final String KEY_CAMERA_FRONT_SFR_FOVS_SELECTED =
            "com.oplus.engineercamera.configure.front.sfr.fov.selected";
    public static final String KEY_CAMERA_FRONT_SFR_OFFSET =
            "com.oplus.engineercamera.configure.front.sfr.offset";
    public static final String KEY_CAMERA_FRONT_SFR_ROI_COUNT =
            "com.oplus.engineercamera.configure.front.sfr.roi.count";
    public static final String KEY_CAMERA_FRONT_SFR_CROP_SIZE =
            "com.oplus.engineercamera.configure.front.sfr.crop.size";
    public static final String KEY_CAMERA_SECOND_FRONT_SFR_FOVS =
            "com.oplus.engineercamera.configure.second.front.sfr.fov";
    public static final String KEY_CAMERA_SECOND_FRONT_SFR_FOVS_SELECTED =
            "com.oplus.engineercamera.configure.second.front.sfr.fov.selected";
    public static final String KEY_CAMERA_SECOND_FRONT_SFR_OFFSET =
            "com.oplus.engineercamera.configure.second.front.sfr.offset";
    public static final String KEY_CAMERA_SECOND_FRONT_SFR_ROI_COUNT =
            "com.oplus.engineercamera.configure.second.front.sfr.roi.count";
    public static final String KEY_CAMERA_SECOND_FRONT_SFR_CROP_SIZE =
            "com.oplus.engineercamera.configure.second.front.sfr.crop.size";
    public static final String KEY_AFTERSALE_FRONT_DUALCAM_CALIBRATE_SUPPORT =
            "com.oplus.engineercamera.configure.front.dualcam.calibrate.aftersale.support";
    public static final String KEY_CAMERA_STATE_VERIFY_SUPPORT =
            "com.oplus.engineercamera.configure.state.verify.support";
    /**
     * Stored like the other flags as "1" or "0", default "0".
     */
    public static final String KEY_AFTERSALE_TRIPLE_CALIBRATE_FORBID =
            "com.oplus.engineercamera.configure.triple.calibrate.aftersale.forbid";
    public static final String KEY_CAMERA_STATE_VERIFY_RESULT_CAMERA_TYPE =
            "com.oplus.engineercamera.configure.state.verify.result.camera.type";
    public static final String KEY_DUMP_HAL_FILE_IN_APP_SUPPORT =
            "com.oplus.engineercamera.configure.dump.hal.file.in.app.support";
    /**
     * Defaults to "0"; the HAL dump flag above defaults to "1".
     */
    public static final String KEY_CAMERA_DUAL_PHYSICAL_ID_SUPPORT =
            "com.oplus.engineercamera.configure.dual.physicalid.support";
    public static final String KEY_CAMERA_OB_VERIFY_SUPPORT =
            "com.oplus.engineercamera.configure.ob.verify.support";
    /**
     * The OB verify thresholds default to 63 for the minimum, 65 for the maximum and 2 for the
     * max-min difference. The difference default equals 65 minus 63.
     */
    public static final String KEY_CAMERA_OB_VERIFY_MIN_THRESH =
            "com.oplus.engineercamera.configure.ob.verify.min.thresh";
    public static final String KEY_CAMERA_OB_VERIFY_MAX_THRESH =
            "com.oplus.engineercamera.configure.ob.verify.max.thresh";
    public static final String KEY_CAMERA_OB_VERIFY_MAX_MIN_DIFF_THRESH =
            "com.oplus.engineercamera.configure.ob.verify.max.min.diff.thresh";
    public static final String KEY_CAMERA_DUALCAM_CALIBRATE_REAR_WIDE_SUPPORT =
            "com.oplus.engineercamera.configure.dualcam.calibrate.rear.wide.support";
    public static final String KEY_CAMERA_DUALCAM_CALIBRATE_REAR_TELE_SUPPORT =
            "com.oplus.engineercamera.configure.dualcam.calibrate.rear.tele.support";
    public static final String KEY_CAMERA_DUALCAM_CALIBRATE_FRONT_WIDE_SUPPORT =
            "com.oplus.engineercamera.configure.dualcam.calibrate.front.wide.support";
    /**
     * All microscope test flags default to "0". The two FOV thresholds default to 65000 for fov_00
     * and 45000 for fov_05.
     */
    public static final String KEY_CAMERA_MICROSCOPE_TEST_SUPPORT =
            "com.oplus.engineercamera.configure.microscope.test.support";
    public static final String KEY_CAMERA_MICROSCOPE_TEST_PLAN_PREVIEW_SUPPORT =
            "com.oplus.engineercamera.configure.microscope.test.plan.preview.support";
    public static final String KEY_CAMERA_MICROSCOPE_THRESHOLD_FOV_00 =
            "com.oplus.engineercamera.configure.microscope.threshold_fov_00";
    public static final String KEY_CAMERA_MICROSCOPE_THRESHOLD_FOV_05 =
            "com.oplus.engineercamera.configure.microscope.threshold_fov_05";
    public static final String KEY_CAMERA_IMPROVED_DUAL_CALIBRATE_ALGO_SUPPORT =
            "com.oplus.engineercamera.configure.improved.dual.calibrate.algo.support";
    /**
     * Every portrait camera flag, including both mono variants, defaults to "0".
     */
    public static final String KEY_CAMERA_REAR_PORTRAIT_SUPPORT =
            "com.oplus.engineercamera.configure.rear.portrait.camera.support";
    public static final String KEY_CAMERA_SECOND_REAR_PORTRAIT_SUPPORT =
            "com.oplus.engineercamera.configure.second.rear.portrait.camera.support";
    public static final String KEY_CAMERA_FRONT_PORTRAIT_SUPPORT =
            "com.oplus.engineercamera.configure.front.portrait.camera.support";
    public static final String KEY_CAMERA_REAR_PORTRAIT_MONO1_SUPPORT =
            "com.oplus.engineercamera.configure.rear.portrait.mono1.camera.support";
    public static final String KEY_CAMERA_REAR_PORTRAIT_MONO2_SUPPORT =
            "com.oplus.engineercamera.configure.rear.portrait.mono2.camera.support";
    public static final String KEY_CAMERA_ARCSOFT_AUTOTEST_SUPPORT =
            "com.oplus.engineercamera.configure.arcsoft.autotest.support";
    public static final String KEY_CAMERA_CALIBRATE_FORCE_OPERATION_SUPPORT =
            "com.oplus.engineercamera.configure.calibrate.force.operation.support";
    /**
     * Threshold lists of eight comma-separated decimals. All three keys share the same eight
     * default values.
     */
    public static final String KEY_CAMERA_REAR_MAIN_SENCOND_THRESHOLDS =
            "com.oplus.engineercamera.configure.rear.main.sencond.thresholds";
    public static final String KEY_CAMERA_REAR_MAIN_THIRD_THRESHOLDS =
            "com.oplus.engineercamera.configure.rear.main.third.thresholds";
    public static final String KEY_CAMERA_FRONT_MAIN_SENCOND_THRESHOLDS =
            "com.oplus.engineercamera.configure.front.main.sencond.thresholds";
    /**
     * Defaults to 19x14x20: three numbers joined by x, kept as one string.
     */
    public static final String KEY_CAMERA_ARCSOFT_CHART_PARAMS =
            "com.oplus.engineercamera.configure.arcsoft.chart.params";
    public static final String KEY_CAMERA_CHECK_SENSOR_TOTAL_NUMBER_SUPPORT =
            "com.oplus.engineercamera.configure.check.sensor.total.number.support";
    public static final String KEY_CAMERA_MICROSCOPE_WHITEBOARD_TEST_SUPPORT =
            "com.oplus.engineercamera.configure.microscope.whiteboard.support";
    public static final String KEY_CAMERA_MICROSCOPE_PARTICLE_DETECT_SUPPORT =
            "com.oplus.engineercamera.configure.microscope.particle.detect.support";
    /**
     * The aging and explorer test flags all default to "0".
     */
    public static final String KEY_OIS_FOCUS_AGING_TEST_SUPPORT =
            "com.oplus.engineercamera.configure.ois.focus.agingtest.support";
    public static final String KEY_EXPLORERTEST_PRODUCTTEST_SUPPORT =
            "com.oplus.engineercamera.configure.explorertest.producttest.support";
    public static final String KEY_EXPLORERTEST_AGINGTEST_SUPPORT =
            "com.oplus.engineercamera.configure.explorertest.agingtest.support";
    public static final String KEY_EXPLORERCAMERA_AGINGTEST_SUPPORT =
            "com.oplus.engineercamera.configure.explorercamera.agingtest.support";
    public static final String KEY_EXPLORERCAMERA_PRODUCTTEST_SUPPORT =
            "com.oplus.engineercamera.configure.explorercamera.producttest.support";
    public static final String KEY_CAMERA_TYPE_LIST =
            "com.oplus.engineercamera.configure.camera.type.list";

    /**
     * Holds this instance's defaults plus any file overrides. It stays null until
     * parseDefaultProjectConfig runs; before that, getProjectMap returns null and
     * parseProjectConfigFromConfigFile fails when it starts iterating.
     */
    private HashMap<String, String> mProjectConfigMap = null;

    /**
     * Returns null in two cases a caller cannot tell apart: no vendor-tag file has been parsed
     * yet, or the parsed file had no entry for the key.
     */
    public static String getVendorTagConfig(String key) {
        if (sVendorTagConfigMap == null) {
            return null;
        }
        return sVendorTagConfigMap.get(key);
    }

    /**
     * Same contract as getVendorTagConfig, but over the map built from Key/Value entries.
     */
    public static String getSensorConfig(String key) {
        if (sSensorConfigMap == null) {
            return null;
        }
        return sSensorConfigMap.get(key);
    }

    /**
     * Parses a JSON array of objects and rebuilds one static map. The array is parsed first, so
     * text that is not an array throws before either map changes. Once it parses, the chosen map
     * is replaced even if every element then fails. For example,
     * [{"VendorTag":"a","Value":"1"},{"Value":"2"}] produces a map holding only a=1, and the
     * second element's error is logged.
     */
    public static void parseJson(String json, int parseFlag) throws JSONException {
        // Input that is not a JSON array throws JSONException here, out to the caller;
        // initConfigData catches and logs it.
        JSONArray array = new JSONArray(json);
        int len = array.length();

        if (parseFlag == PARSE_VENDOR_TAG_CONFIG) {
            // Capacity is set to the element count, since each element adds at most one key.
            sVendorTagConfigMap = new HashMap<>(len);
        } else if (parseFlag == PARSE_SENSOR_CONFIG) {
            sSensorConfigMap = new HashMap<>(len);
        }

        JSONObject jsonObject;
        // Each element is handled on its own. A missing field, or an element that is not an
        // object, throws inside the try, and only that element is skipped. If two elements share a
        // key, the later value wins, because HashMap.put overwrites.
        for (int i = 0; i < len; i++) {
            try {
                jsonObject = array.getJSONObject(i);
                if (parseFlag == PARSE_VENDOR_TAG_CONFIG) {
                    // Both fields are read before put, so an element with no Value adds nothing
                    // rather than a partial entry.
                    String key = jsonObject.getString("VendorTag");
                    String value = jsonObject.getString("Value");
                    sVendorTagConfigMap.put(key, value);
                } else if (parseFlag == PARSE_SENSOR_CONFIG) {
                    String key = jsonObject.getString("Key");
                    String value = jsonObject.getString("Value");
                    sSensorConfigMap.put(key, value);
                }
            } catch (JSONException e) {
                // Only the message is logged and the loop goes on, so a caller of parseJson never
                // learns that some elements were dropped.
                Log.e(TAG, "parseJson, e: " + e.getMessage());
            }
        }
    }

    /**
     * Closes c and discards anything thrown by close, Errors included. A null argument does
     * nothing, which lets finally blocks call it even when opening failed.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Returns true only for a path that exists and is not a directory. A folder with this name
     * returns false even though it exists, which sends parseProjectConfigFromConfigFile on to
     * /etc/camera/.
     */
    public boolean checkConfigureJsonFileExist(String configPath) {
        Log.d(TAG, "checkConfigureJsonFileExist, path: " + configPath);
        File file = new File(configPath);
        if (!file.isDirectory()) {
            return file.exists();
        }
        return false;
    }

    /**
     * Resets the project map to the built-in default for each key listed below. Values are always
     * strings: flags are "1" or "0", sizes are WIDTHxHEIGHT and lists are comma-separated. Calling
     * this again discards overrides applied by an earlier parseProjectConfigFromConfigFile.
     */
    public void parseDefaultProjectConfig() {
        // An existing map is reused rather than replaced, so a reference obtained earlier from
        // getProjectMap sees the reset values.
        if (mProjectConfigMap == null) {
            mProjectConfigMap = new HashMap<>();
        }
        // Drops entries that callers may have added through the live map from getProjectMap; every
        // default below is then put again.
        mProjectConfigMap.clear();
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_FIRST_FLASH_LIGHT_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_FLASH_LIGHT_TEST_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_SINGLE_FLASH_LIGHT_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_FRONT_FIRST_FLASH_LIGHT_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_MAIN_FLASH_CALIBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_SECOND_CAMERA_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_THIRD_CAMERA_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_FOURTH_CAMERA_SUPPORT, "1");
        // This is the only camera-presence flag here that defaults to "0"; the second, third and
        // fourth rear cameras default to "1".
        mProjectConfigMap.put(ConfigDataBase.KEY_FRONT_SECOND_CAMERA_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_NEW_TRIPLE_CALIBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_NEW_TRIPLE_VERIFICATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_VIDEO_INTERFERENCE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_CAMERA_OIS_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_THIRD_CAMERA_FOCUS_MOTOR_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_AE_SYNC_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_CAMERA_OIS_STILL_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_CAMERA_OIS_VIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_CAMERA_OIS_SR_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_REAR_CAMERA_OIS_STILL_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_FOURTH_REAR_CAMERA_OIS_STILL_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_REAR_CAMERA_OIS_VIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_REAR_CAMERA_OIS_SR_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_OIS_SR_THRESH, "10");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_CAMERA_OIS_NOISE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_PDAF_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_LASER_FOCUS_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_LASER_FOCUS_AGING_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_NEW_LASER_FOCUS_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_LASER_FOCUS_XTALK_CALIB_RATE, "0.7");
        mProjectConfigMap.put(ConfigDataBase.KEY_NEW_LASER_FOCUS_MIN_XTALK_RATE, "0.6");
        mProjectConfigMap.put(ConfigDataBase.KEY_NEW_LASER_FOCUS_MAX_XTALK_RATE, "80");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_CAMERA_OIS_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_EIS_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_APERTURE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_TOF_DEPTH_VERIFICATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_TOF_DEPTH_CALBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_TOF_TRIPLE_CALBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_TOF_TRIPLE_VERIFICATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_DUAL_CALIBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_DUAL_VERIFICATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_FRONT_DUAL_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_FRONT_DUAL_VERIFICATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_TRIPLE_CALIBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_TRIPLE_VERIFICATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_ZOOM_LOOP_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_TRIPLE_SINGLE_CAL_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_TRIPLE_SINGLE_VER_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_DUAL_SINGLE_CAL_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_DUAL_SINGLE_VER_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_TRIPLE_CAL_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_TRIPLE_VER_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_DUAL_CAL_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_DUAL_VER_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_FIRST_REAR_CAMERA_CALIBRATE_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_SECOND_REAR_CAMERA_CALIBRATE_SIZE, "2304x1728");
        mProjectConfigMap.put(ConfigDataBase.KEY_SECOND_REAR_DISTORTION_CAMERA_CALIBRATE_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_REAR_CAMERA_CALIBRATE_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_PORTRAIT_CAMERA_CALIBRATE_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_FIRST_FRONT_CAMERA_CALIBRATE_SIZE, "3656x2740");
        mProjectConfigMap.put(ConfigDataBase.KEY_SECOND_FRONT_CAMERA_CALIBRATE_SIZE, "3264x2448");
        mProjectConfigMap.put(ConfigDataBase.KEY_PORTRAIT_FRONT_CAMERA_CALIBRATE_SIZE, "3656x2740");
        mProjectConfigMap.put(ConfigDataBase.KEY_FIRST_REAR_CAMERA_AE_SYNC_EXPOSURE_TIME, "24000000");
        mProjectConfigMap.put(ConfigDataBase.KEY_SECOND_REAR_CAMERA_AE_SYNC_EXPOSURE_TIME, "30000000");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_REAR_CAMERA_AE_SYNC_EXPOSURE_TIME, "42000000");
        mProjectConfigMap.put(ConfigDataBase.KEY_FIRST_REAR_CAMERA_AE_SYNC_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_SECOND_REAR_CAMERA_AE_SYNC_SIZE, "3264x2448");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_REAR_CAMERA_AE_SYNC_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_CAMERA_CHART_SIZE_ARRAY, "143,320,943,1120");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_TRIPLE_CALIBRATE_FOCUS_LENS, "3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_DUAL_CALIBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_TRIPLE_CALIBRATE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_EFFICIENCY_TRIPLE_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_EFFICIENCY_TRIPLE_CALIBRATE_EXTENTION_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_ARCSOFT_AFTERSALE_DUAL_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_DUAL_YUV_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_WIDE_FLASH_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_REAR_FLASH_LIGHT_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_FOURTH_REAR_FLASH_LIGHT_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_CALIBRATION_PERFORMANCE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_PORTRAIT_FULLBODY_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SUPER_VIDEO_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SAT_ZOOM_PREVIEW_SIZE, "1440x1080");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SAT_ZOOM_RAW_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SAT_ZOOM_MASTER_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SAT_ZOOM_WIDE_SIZE, "3264x2448");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SAT_ZOOM_TELE_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SAT_ZOOM_INPUT_SIZE, "4000x3000");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SFR_FORCE_JPEG_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_STATE_VERIFY_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_FRONT_DUALCAM_CALIBRATE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_SFR_ALGO_SUPPORT, "0");
        // Twenty FOV values from 0 to 0.95. The literal is split across two lines only for length.
        // The stored text keeps a space after each comma, unlike the selected list on the next
        // line.
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_SFR_FOVS,
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, "
                        + "0.9, 0.95");
        // Six of the twenty FOVs. The rear camera defaults to 21 ROIs and a crop of 400.
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_SFR_FOVS_SELECTED, "0,0.25,0.3,0.4,0.6,0.8");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_SFR_OFFSET, "0,0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_SFR_ROI_COUNT, "21");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_SFR_CROP_SIZE, "400");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_REAR_SFR_FOVS,
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, "
                        + "0.9, 0.95");
        // The second rear camera differs from the others: five selected FOVs, 19 ROIs and a crop
        // of 300.
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_REAR_SFR_FOVS_SELECTED, "0,0.3,0.5,0.7,0.8");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_REAR_SFR_OFFSET, "0,0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_REAR_SFR_ROI_COUNT, "19");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_REAR_SFR_CROP_SIZE, "300");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_THIRD_REAR_SFR_FOVS,
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, "
                        + "0.9, 0.95");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_THIRD_REAR_SFR_FOVS_SELECTED, "0,0.25,0.3,0.4,0.6,0.8");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_THIRD_REAR_SFR_OFFSET, "0,0");
        // The third rear camera uses 11 ROIs, where the first and fourth rear use 21.
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_THIRD_REAR_SFR_ROI_COUNT, "11");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_THIRD_REAR_SFR_CROP_SIZE, "400");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FOURTH_REAR_SFR_FOVS,
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, "
                        + "0.9, 0.95");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FOURTH_REAR_SFR_FOVS_SELECTED, "0,0.25,0.3,0.4,0.6,0.8");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FOURTH_REAR_SFR_OFFSET, "0,0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FOURTH_REAR_SFR_ROI_COUNT, "21");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FOURTH_REAR_SFR_CROP_SIZE, "400");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FRONT_SFR_FOVS,
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, "
                        + "0.9, 0.95");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FRONT_SFR_FOVS_SELECTED, "0,0.25,0.3,0.4,0.6,0.8");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FRONT_SFR_OFFSET, "0,0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FRONT_SFR_ROI_COUNT, "21");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FRONT_SFR_CROP_SIZE, "400");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_FRONT_SFR_FOVS,
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, "
                        + "0.9, 0.95");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_FRONT_SFR_FOVS_SELECTED, "0,0.25,0.3,0.4,0.6,0.8");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_FRONT_SFR_OFFSET, "0,0");
        // The second front camera also uses 11 ROIs, against 21 for the first front camera.
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_FRONT_SFR_ROI_COUNT, "11");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_FRONT_SFR_CROP_SIZE, "400");
        mProjectConfigMap.put(ConfigDataBase.KEY_AFTERSALE_TRIPLE_CALIBRATE_FORBID, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_STATE_VERIFY_RESULT_CAMERA_TYPE, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_REAR_CAMERA_OIS_NEW_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_THIRD_CAMERA_OIS_NEW_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_DUMP_HAL_FILE_IN_APP_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_DUAL_PHYSICAL_ID_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_OB_VERIFY_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_OB_VERIFY_MIN_THRESH, "63");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_OB_VERIFY_MAX_THRESH, "65");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_OB_VERIFY_MAX_MIN_DIFF_THRESH, "2");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_DUALCAM_CALIBRATE_REAR_WIDE_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_DUALCAM_CALIBRATE_REAR_TELE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_DUALCAM_CALIBRATE_FRONT_WIDE_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_MICROSCOPE_TEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_MICROSCOPE_TEST_PLAN_PREVIEW_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_MICROSCOPE_THRESHOLD_FOV_00, "65000");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_MICROSCOPE_THRESHOLD_FOV_05, "45000");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_IMPROVED_DUAL_CALIBRATE_ALGO_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_PORTRAIT_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SECOND_REAR_PORTRAIT_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FRONT_PORTRAIT_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_PORTRAIT_MONO1_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_PORTRAIT_MONO2_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_ARCSOFT_AUTOTEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_CALIBRATE_FORCE_OPERATION_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_MAIN_SENCOND_THRESHOLDS,
                "3.0,3.0,3.0,8.0,11.0,12.0,32.0,42.0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_REAR_MAIN_THIRD_THRESHOLDS,
                "3.0,3.0,3.0,8.0,11.0,12.0,32.0,42.0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_FRONT_MAIN_SENCOND_THRESHOLDS,
                "3.0,3.0,3.0,8.0,11.0,12.0,32.0,42.0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_ARCSOFT_CHART_PARAMS, "19x14x20");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_CHECK_SENSOR_TOTAL_NUMBER_SUPPORT, "1");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_MICROSCOPE_WHITEBOARD_TEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_MICROSCOPE_PARTICLE_DETECT_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_OIS_FOCUS_AGING_TEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_EXPLORERTEST_PRODUCTTEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_EXPLORERTEST_AGINGTEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_EXPLORERCAMERA_AGINGTEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_EXPLORERCAMERA_PRODUCTTEST_SUPPORT, "0");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_TYPE_LIST, "");
        mProjectConfigMap.put(ConfigDataBase.KEY_CAMERA_SAT_NUMBER, "0");
    }

    /**
     * Applies file overrides on top of the defaults. It first tries the name without an extension
     * in the sdcard folder. If that is not found, it asks PathPolicyUtils for the .json name under
     * /etc/camera/, and then for the name without an extension there. Only the first file found is
     * parsed; the others are never tried, even if that file fails to parse.
     * parseDefaultProjectConfig must have run first.
     */
    public void parseProjectConfigFromConfigFile() {
        final String configJsonFilePath = CONFIG_SUBSTITUTE_PATH + VENDOR_TAG_CONFIG_NAME;
        // A directory at this path counts as absent here and sends the search to /etc/camera/.
        if (checkConfigureJsonFileExist(configJsonFilePath)) {
            initConfigData(configJsonFilePath, PARSE_VENDOR_TAG_CONFIG);
        } else {
            File json = PathPolicyUtils.getCfgTopPriorityFile(VENDOR_TAG_JSON_CONFIG_NAME,
                    "/etc/camera/");
            // The null check covers PathPolicyUtils returning no file. exists() skips a returned
            // path that has nothing on disk.
            if (json != null && json.exists()) {
                initConfigData(json.getAbsolutePath(), PARSE_VENDOR_TAG_CONFIG);
            } else {
                File config = PathPolicyUtils.getCfgTopPriorityFile(VENDOR_TAG_CONFIG_NAME,
                        "/etc/camera/");
                // If all three lookups fail, nothing is parsed here, but the merge below still
                // runs against whatever the static map already holds.
                if (config != null && config.exists()) {
                    initConfigData(config.getAbsolutePath(), PARSE_VENDOR_TAG_CONFIG);
                }
            }
        }
        // If no file was parsed, sVendorTagConfigMap keeps what an earlier parse left there,
        // possibly one made through another instance, and those older values are still applied. If
        // it was never filled, every lookup returns null and all defaults stay.
        final Iterator<Map.Entry<String, String>> iterator = mProjectConfigMap.entrySet().iterator();
        String value;
        // Only keys that already have a default are looked up. File entries under other tags stay
        // reachable through getVendorTagConfig but never enter the project map. For example, an
        // entry whose VendorTag equals KEY_PDAF_SUPPORT's text and whose Value is "0" turns the
        // default "1" into "0".
        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();
            value = getVendorTagConfig(entry.getKey());
            if (value != null) {
                // setValue changes the value in place through the entry, so the map's structure is
                // unchanged while the iterator is in use.
                entry.setValue(value);
            }
        }
    }

    /**
     * Reads the file as UTF-8 text and passes it to parseJson with the given flag. Every failure
     * is logged and swallowed: a missing or unreadable file, an empty file and malformed JSON all
     * return normally. A caller cannot tell from this method whether the static maps changed.
     */
    public void initConfigData(String filePath, int parseFlag) {
        Log.d(TAG, "initConfigData, path: " + filePath + ", type: " + parseFlag);
        InputStream in = null;
        try {
            // The open has its own catch, so a missing file logs e1 and skips reading. Read and
            // parse errors reach the outer catch and log e2.
            try {
                in = new FileInputStream(filePath);
            } catch (Exception e) {
                Log.e(TAG, "initConfigData, e1: " + e.getMessage());
            }
            if (in != null) {
                // The buffer is sized from available() and filled by a single read call.
                byte[] inBuff = new byte[in.available()];
                int readLen = in.read(inBuff);
                // An empty file gives a zero-length buffer and read returns 0, so this branch logs
                // an error instead of parsing.
                if (readLen > 0) {
                    String cfgData = new String(inBuff, StandardCharsets.UTF_8);
                    // A JSONException thrown here reaches the outer catch. If it came from the
                    // array constructor, the static map is left as it was.
                    parseJson(cfgData, parseFlag);
                } else {
                    Log.e(TAG, "initConfigData, read buffer error");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "initConfigData, e2: " + e.getMessage());
        } finally {
            // Runs on every path, including a failed open where in is still null, which
            // closeSilently ignores.
            closeSilently(in);
        }
    }

    /**
     * Maps a boolean to the "1"/"0" text that the flag defaults in parseDefaultProjectConfig use.
     */
    private static String getSupportValue(boolean flag) {
        return flag ? "1" : "0";
    }

    /**
     * Returns the live map, not a copy. Changes made by callers alter this instance's settings and
     * are what parseProjectConfigFromConfigFile then overrides. The map is null before the first
     * parseDefaultProjectConfig.
     */
    public HashMap<String, String> getProjectMap() {
        return mProjectConfigMap;
    }
}
