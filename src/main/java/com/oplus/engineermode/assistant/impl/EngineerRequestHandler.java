/*
 * Runs engineer-shell commands. onCommand maps each option string to one action and returns a
 * status text, mostly starting with OK or FAIL, inside an EngineerShellCommandResult. Most
 * branches first turn the command arguments into an Intent through Utils.parseCommandArgs, then
 * broadcast it, start an activity, or call vendor, charger and production-data helpers. Branches
 * that depend on another component block the calling thread on a PendingResult field that a
 * callback fills, with a 10 or 15 second limit. The ignore lists are kept in fields between calls,
 * and the section commands share one JSON record in a vendor file, read by getSection and merged
 * by setSectionJson.
 */
package com.oplus.engineermode.assistant.impl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.DetectMasterClearResult;
import com.oplus.engineermode.PowerOff;
import com.oplus.engineermode.ShowRemoteMessage;
import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.assistant.LocalCommandFeedback;
import com.oplus.engineermode.assistant.Utils;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.productiondata.ProductionDataManager;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.security.weaver.WeaverManager;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.PendingResult;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.wireless.wirelesstest.WirelessTestAssistant;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for Engineer Mode
 */
public class EngineerRequestHandler extends EngineerShellCommand {
    /**
     * To switch log output
     */
    public static final String LOG_KIT_PACKAGE_NAME = "com.oplus.logkit";
    /**
     * Package that gets the log switch broadcast when it is installed; otherwise the broadcast
     * goes to LOG_KIT_PACKAGE_NAME instead (see --execute_switch_log).
     */
    public static final String OLC_PACKAGE_NAME = "com.oplus.olc";
    /**
     * Action set on the log switch broadcast; the parsed command arguments travel as extras in the
     * same Intent.
     */
    private static final String LOG_KIT_SWITCH_BROADCAST = "oplus.intent.action.StartOrStopLogcat";
    /**
     * For log
     */
    private static final String TAG = "EngineerRequestHandler";

    /**
     * Obtained only when --execute_check_calibration_data is given a CaliName extra, so the screen
     * is woken before a single item is detected.
     */
    private PowerManager mPowerManager;

    /**
     * Latch between the detection callbacks and the waiting command thread. The calibration
     * commands and --setSection each replace it with a new instance created with false, so a value
     * set by an earlier command does not carry over.
     */
    private PendingResult<Boolean> mBooleanPendingResult;

    /**
     * Latch for feedback text from the activities started by --execute_power_off and
     * --execute_detect_ms_result. It is filled through LocalCommandFeedback and created with null;
     * empty or missing feedback after the wait is reported as a failure.
     */
    private PendingResult<String> mStrPendingResult;

    /**
     * Category IDs that detectAll skips. Only --execute_check_calibration_status assigns it, and
     * only when its extra is present; the value stays in the field, so a later
     * --execute_check_calibration_data run without a name uses the last list given.
     */
    private List<Integer> mIgnoreCategories;

    /**
     * Item IDs that detectAll skips. It follows the same rules as mIgnoreCategories: assigned only
     * by --execute_check_calibration_status and reused by later all-items calibration data checks.
     */
    private List<Integer> mIgnoreItems;

    /**
     * Extras read by --execute_check_calibration_data. A present name switches to single-item
     * mode, and the ID and type then default to 0 when they are absent.
     */
    private static final String EXTRA_CALI_NAME = "CaliName";
    private static final String EXTRA_CALI_NAME_ID = "CaliNameID";
    private static final String EXTRA_CALI_NAME_TYPE = "CaliNameType";
    /**
     * Extra that holds a comma-separated list of section names for --setSection.
     */
    private static final String EXTRA_SECTION = "Section";

    /**
     * Integer ArrayList extras that name the categories and items to skip during the calibration
     * status check.
     */
    private static final String EXTRA_IGNORE_CATEGORIES = "IGNORE_CATEGORIES";
    private static final String EXTRA_IGNORE_ITEMS = "IGNORE_ITEMS";

    /**
     * System properties read when the production record is written. The ROM property falls back to
     * an empty string, while the MediaTek or Qualcomm release property, chosen by board platform,
     * falls back to Build.DISPLAY.
     */
    private static final String KEY_OPLUS_ROM_PROP = "ro.build.version.oplusrom.confidential";
    private static final String KEY_QCOM_VERSION_RELEASE_PROP = "ro.build.display.full_id";
    private static final String KEY_MTK_VERSION_RELEASE_PROP = "ro.mediatek.version.release";
    /**
     * Keys of the production record JSON. Factory builds write the factory app and software keys
     * and other builds write the commercial and release keys; because the stored record is merged
     * rather than replaced, values from both kinds of build can sit in one record.
     */
    private static final String KEY_DOWNLOAD_COMPLETE_FLAG = "download_complete_flag";
    private static final String KEY_FACTORY_ENGINEERMODE_APP_VERSION = "factory_engineermode_app_version";
    private static final String KEY_COMMERCIAL_ENGINEERMODE_APP_VERSION = "commercial_engineermode_app_factory_version";
    private static final String KEY_OPLUS_FLASHTOOL_TOOL_VERSION = "oplus_flashtool_tool_version";
    private static final String KEY_ENGINEER_SHELL_VERSION = "engineer_shell_version";
    private static final String KEY_FACTORY_SOFTWARE_VERSION = "factory_software_version";
    private static final String KEY_RELEASE_SOFTWARE_VERSION = "release_software_version";
    private static final String KEY_OPLUS_ROM_VERSION = "oplus_rom_version";
    /**
     * Markers that bracket the flash tool version inside the download status string. All four go
     * to String.split, so they are regular expressions; the end markers escape + and ; and the
     * start markers hold no metacharacters.
     */
    private static final String KEY_QCOM_FLASHTOOL_SPLIT_START = "Oplus FlashTool ";
    private static final String KEY_MTK_FLASHTOOL_SPLIT_START = "Tool Version";
    private static final String KEY_QCOM_FLASHTOOL_SPLIT_END = "\\+Net Status:";
    private static final String KEY_MTK_FLASHTOOL_SPLIT_END = "\\;software version:";

    /**
     * Category and file name of the production record in engineer persist data; the query and
     * write commands both use this pair.
     */
    private static final String PERSIST_CATEGORY_PRODUCTION_RECORD = "production_record";
    private static final String PRODUCTION_RECORD_FILE_NAME = "production_record";
    /**
     * Vendor file that holds the section JSON. --clearSection writes the literal text null here,
     * and getSection treats that text as an empty record.
     */
    private static final String SECTION_DATA_PATH = "/mnt/vendor/persist/engineermode/section_data";
    private static final String SCREEN = "screen";
    private static final String SUB = "sub";

    /**
     * JSON keys of the section record: total is the number of section names counted, and sections
     * holds the names joined by commas.
     */
    private static final String SECTION_TOTAL = "total";
    private static final String SECTION_DATA = "sections";

    /**
     * Values compared with OplusChargerHelper results. The gauge check passes when eco design is
     * supported with an external gauge, or when eco design is not supported and the gauge is the
     * platform one.
     */
    private static final int ECO_SUPPORT = 1;
    private static final int EXTERNAL_GAUGE = 2;
    private static final int PLATFORM_GAUGE = 1;

    /**
     * Indent width used when the production record is written as pretty-printed JSON.
     */
    private static final int INDENT_SPACES = 2;

    public EngineerRequestHandler(Context context) {
        super(context);
    }

    /**
     * Each recognised option returns a result whose flag is true, even when its text starts with
     * FAIL; only an unknown option gets false. The --execute_switch_production_mode branch returns
     * null when no PackageManager is available.
     */
    @Override
    protected EngineerShellCommandResult onCommand(String cmd) {
        EngineerShellCommandResult result = null;
        switch (cmd) {
            // Sends the parsed arguments as a broadcast to receivers that hold the component
            // permission. The OK reply confirms only that the broadcast was sent, not that any
            // receiver handled it.
            case "--execute_engineer_order":
                Intent intent = Utils.parseCommandArgs(this);
                intent.setAction("com.oplus.engineermode.EngineerModeMain");
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND
                        | Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                mContext.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                result = new EngineerShellCommandResult(true,
                        "OK:Start Engineer Order Success");
                break;
            case "--execute_show_production_message":
                // Starts ShowRemoteMessage in a new task, carrying the argument extras. If the
                // start status is not a success code, that code is appended to the FAIL reply.
                intent = Utils.parseCommandArgs(this);
                intent.setComponent(new ComponentName(mContext.getPackageName(),
                        ShowRemoteMessage.class.getName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int errCode = ApplicationUtils.startActivityAsUser(mContext, intent, null, mContext.getUserId());
                if (ActivityManager.isStartResultSuccessful(errCode)) {
                    result = new EngineerShellCommandResult(true,
                            "OK:Show Message Success");
                } else {
                    result = new EngineerShellCommandResult(true,
                            "FAIL:Show Message Fail, Error Code " + errCode);
                }
                break;
            case "--execute_switch_production_mode":
                // Enables or disables the activation package according to the boolean enable
                // extra, which is false when absent. The reply is OK whenever a PackageManager
                // exists, even when nothing resolves or the package is not found, because those
                // cases are only logged.
                PackageManager packageManager = mContext.getPackageManager();
                if (packageManager != null) {
                    intent = Utils.parseCommandArgs(this);
                    boolean enable = intent.getBooleanExtra("enable", false);
                    EMLog.d(String.format(Locale.US, "onHandleIntent enable = %s", enable));
                    int enableFlag = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    Intent stopServiceIntent = new Intent("com.oplus.activation.action.STOP_SERVICE");
                    // The package comes from whatever activity answers the stop-service action,
                    // disabled ones too, and the whole package is enabled or disabled. With flags
                    // 0, the change may also stop that app's running processes.
                    ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(stopServiceIntent,
                            PackageManager.MATCH_DISABLED_COMPONENTS);
                    if (resolveInfo == null) {
                        Log.d(TAG, "activation action not support");
                    } else if (resolveInfo.activityInfo == null) {
                        Log.d(TAG, "activation activity not support");
                    } else {
                        try {
                            packageManager.setApplicationEnabledSetting(resolveInfo.activityInfo.packageName,
                                    enableFlag, 0);
                            Log.d(TAG, (enable ? "enable " : "disabled ") + resolveInfo.activityInfo.packageName);
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, resolveInfo.activityInfo.packageName + " not found");
                        }
                    }
                    result = new EngineerShellCommandResult(true,"OK:Switch Mode Success");
                }
                break;
            // Master clear is not carried out here; the command only reports that it is
            // unsupported.
            case "--execute_master_clear":
                result = new EngineerShellCommandResult(true,
                        "FAIL:execute_master_clear is not support");
                break;
            case "--execute_power_off":
                // Before PowerOff is launched, the app's own task is finished and the
                // WirelessTestAssistant service is stopped if an instance of it is running.
                ApplicationUtils.finishAndRemoveTask(mContext);
                if (ApplicationUtils.isServiceInstanceRunning(mContext,
                        new ComponentName(mContext.getPackageName(), WirelessTestAssistant.class.getCanonicalName()))) {
                    mContext.stopService(new Intent(mContext, WirelessTestAssistant.class));
                }

                // A new latch is made before the activity starts, so the callback below sets
                // feedback on this command's instance and not on one left from an earlier command.
                mStrPendingResult = new PendingResult<>(null);

                intent = Utils.parseCommandArgs(this);
                intent.setComponent(new ComponentName(mContext.getPackageName(), PowerOff.class.getName()));
                // LAUNCH_MODE tells PowerOff that a command started it; together with NEW_TASK,
                // the CLEAR_TASK flag makes PowerOff the only activity in its task.
                intent.putExtra("LAUNCH_MODE", "COMMAND_LAUNCH");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int status = ApplicationUtils.startActivityAsUser(mContext, intent, null, mContext.getUserId());
                if (ActivityManager.isStartResultSuccessful(status)) {
                    // Once the start succeeds, a feedback callback is registered and the thread
                    // blocks for up to 15 seconds. PowerOff's reply text is returned verbatim, and
                    // LocalCommandFeedback.deinit runs after the wait in both outcomes.
                    LocalCommandFeedback.init();
                    LocalCommandFeedback.getInstance().registerCommandFeedback(new LocalCommandFeedback.CommandCallback() {
                        @Override
                        public void onCommandHandled(String feedback) {
                            mStrPendingResult.setResult(feedback);
                        }
                    });
                    String backCmdResult = mStrPendingResult.await(15, TimeUnit.SECONDS);
                    if (!TextUtils.isEmpty(backCmdResult)) {
                        result = new EngineerShellCommandResult(true, backCmdResult);
                    } else {
                        // An empty or missing reply after the wait is reported as a failure, with
                        // the activity start status appended.
                        result = new EngineerShellCommandResult(true, "FAIL:Start Power Off Fail, Error Code " + status);
                    }
                    LocalCommandFeedback.deinit();
                } else {
                    result = new EngineerShellCommandResult(true, "FAIL:Start Master Clear Fail, Error Code " + status);
                }
                break;
            case "--execute_reboot_device":
                // Asks the system reboot activity to restart the device; EXTRA_KEY_CONFIRM set to
                // false skips the confirmation prompt.
                Intent intentShutdown = new Intent(Intent.ACTION_REBOOT);
                intentShutdown.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
                intentShutdown.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int resultReboot = ApplicationUtils.startActivityAsUser(mContext, intentShutdown,
                        null, mContext.getUserId());
                if (ActivityManager.isStartResultSuccessful(resultReboot)) {
                    result = new EngineerShellCommandResult(true,
                            "OK:Reboot Started");
                    // The OK result is built before this thread starts. After half a second the
                    // thread sets the USB config to none and disconnects Wi-Fi, so the reply can
                    // still go out before those links drop.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(500);
                            Log.i(TAG, "disconnect after 500ms");
                            SystemProperties.setAsSystemServer("sys.usb.config", "none");
                            WifiManager wifiManager =
                                    (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                            wifiManager.disconnect();
                        }
                    }).start();
                } else {
                    result = new EngineerShellCommandResult(true,
                            "FAIL:Reboot Fail, Error Code " + resultReboot);
                }
                break;
            case "--execute_check_gauge_result":
                if (!DevicesFeatureOptions.isGaugeCheckSupport()) {
                    result = new EngineerShellCommandResult(true,
                            "Fail:Not support");
                } else {
                    int ecoDesignSupport = OplusChargerHelper.getEcoDesignSupport();
                    int batteryGaugeType = OplusChargerHelper.getBatteryGaugeType();
                    String string;
                    // Example: eco 1 with gauge 2 gives "OK: eco: 1; gauge: 2", and eco 0 with
                    // gauge 1 is also OK. Eco 1 with gauge 1 gives "Fail: eco: 1; gauge: 1".
                    if (ecoDesignSupport == ECO_SUPPORT && batteryGaugeType == EXTERNAL_GAUGE) {
                        string = String.format(Locale.US, "OK: eco: %s; gauge: %s", ecoDesignSupport, batteryGaugeType);
                    } else if (ecoDesignSupport != ECO_SUPPORT && batteryGaugeType == PLATFORM_GAUGE) {
                        string = String.format(Locale.US, "OK: eco: %s; gauge: %s", ecoDesignSupport, batteryGaugeType);
                    } else {
                        string = String.format(Locale.US, "Fail: eco: %s; gauge: %s", ecoDesignSupport, batteryGaugeType);
                    }
                    result = new EngineerShellCommandResult(true, string);
                }
                break;
            case "--query_production_record":
                // Returns the stored record text after OK: unchanged; a null record turns into the
                // text OK:null through string concatenation.
                String records = EngineerHidlHelper.queryEngineerPersistData(
                        PERSIST_CATEGORY_PRODUCTION_RECORD, PRODUCTION_RECORD_FILE_NAME);
                result = new EngineerShellCommandResult(true, "OK:" + records);
                break;
            case "--write_production_record":
                // Rebuilds the production record by merging into the stored JSON. Version fields
                // are refreshed first, then each key:value pair from the data extra is added, and
                // the whole object is saved back.
                intent = Utils.parseCommandArgs(this);
                if (intent.getExtras() != null) {
                    EMLog.d("intent = " + intent.getExtras().toString());
                }
                String[] datas = null;
                if (intent.hasExtra("data")) {
                    String data_extra = intent.getStringExtra("data");
                    Log.d(TAG, "write_production_record data: " + data_extra);
                    // Example: the data "line:A3,station:7" gives the two entries line:A3 and
                    // station:7. The parts are not trimmed, so a space after a comma stays in the
                    // key.
                    datas = data_extra.split(",");
                } else {
                    Log.i(TAG, "data null");
                }

                JSONObject json;
                boolean record_saved = false;
                String run_result = EngineerHidlHelper.queryEngineerPersistData(
                        PERSIST_CATEGORY_PRODUCTION_RECORD, PRODUCTION_RECORD_FILE_NAME);
                try {
                    // A missing or empty record starts a new object. Text that does not parse
                    // throws into the outer catch, so nothing is saved and the reply is "OK:
                    // false".
                    if (TextUtils.isEmpty(run_result)) {
                        json = new JSONObject();
                    } else {
                        json = new JSONObject(run_result);
                    }

                    // currentVersion is 0 when getVersionCode cannot find this app's package.
                    int currentVersion = getVersionCode(mContext);
                    String[] mtk_split = null;
                    String[] qcom_split = null;
                    String oplus_rom = SystemProperties.get(KEY_OPLUS_ROM_PROP, "");
                    String versionRelease;
                    if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        versionRelease = SystemProperties.get(KEY_MTK_VERSION_RELEASE_PROP, Build.DISPLAY);
                    } else {
                        versionRelease = SystemProperties.get(KEY_QCOM_VERSION_RELEASE_PROP, Build.DISPLAY);
                    }
                    // Download status text from the vendor helper. When it is null, no tool
                    // version is extracted, and putting null under the flag key removes any flag
                    // stored earlier.
                    String download_cmplt_flag = EngineerHidlHelper.getDownloadStatusString();

                    if (download_cmplt_flag != null) {
                        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                            // Only the piece after the first start marker is split again at the
                            // end marker, and the first part of that is the tool version. Without
                            // the start marker the array length is 1, the split becomes null, and
                            // no tool version is written.
                            mtk_split = download_cmplt_flag.split(KEY_MTK_FLASHTOOL_SPLIT_START);
                            mtk_split = mtk_split.length > 1
                                    ? mtk_split[1].split(KEY_MTK_FLASHTOOL_SPLIT_END) : null;
                        } else {
                            // Example: "A Oplus FlashTool V2+Net Status:ok" splits into "A " and
                            // "V2+Net Status:ok", and the second split yields "V2" as the tool
                            // version.
                            qcom_split = download_cmplt_flag.split(KEY_QCOM_FLASHTOOL_SPLIT_START);
                            qcom_split = qcom_split.length > 1
                                    ? qcom_split[1].split(KEY_QCOM_FLASHTOOL_SPLIT_END) : null;
                        }
                    }

                    // The app version is written under the factory or the commercial key depending
                    // on the build type, as a decimal string.
                    if (EngineeringVersion.isFactoryVersion()) {
                        json.put(KEY_FACTORY_ENGINEERMODE_APP_VERSION, String.valueOf(currentVersion));
                    } else {
                        json.put(KEY_COMMERCIAL_ENGINEERMODE_APP_VERSION, String.valueOf(currentVersion));
                    }
                    // Constant shell version string written into each record this branch saves.
                    json.put(KEY_ENGINEER_SHELL_VERSION, "240819");
                    json.put(KEY_OPLUS_ROM_VERSION, oplus_rom);
                    if (EngineeringVersion.isFactoryVersion()) {
                        json.put(KEY_FACTORY_SOFTWARE_VERSION, versionRelease);
                    } else {
                        json.put(KEY_RELEASE_SOFTWARE_VERSION, versionRelease);
                    }
                    json.put(KEY_DOWNLOAD_COMPLETE_FLAG, download_cmplt_flag);
                    // At most one of the two split arrays is non-null, since the board platform
                    // selects which one was filled.
                    if (mtk_split != null) {
                        json.put(KEY_OPLUS_FLASHTOOL_TOOL_VERSION, mtk_split[0]);
                    }
                    if (qcom_split != null) {
                        json.put(KEY_OPLUS_FLASHTOOL_TOOL_VERSION, qcom_split[0]);
                    }

                    if (datas != null && datas.length > 0) {
                        for (String data : datas) {
                            // The limit of 2 keeps later colons inside the value, so "time:12:30"
                            // gives key time and value 12:30. An entry without any colon,
                            // including an empty one, has length 1 and is skipped.
                            String[] key_value = data.split(":", 2);
                            if (key_value.length < 2) {
                                Log.i(TAG, "skip data without value: " + data);
                                continue;
                            }
                            try {
                                // The caller's pairs are put after the generated fields, so a data
                                // key equal to a version key replaces the generated value.
                                json.put(key_value[0], key_value[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //record local file
                    JSONObject record = json;
                    // The record is saved as pretty-printed JSON; the reply reports only the
                    // boolean returned by the save.
                    record_saved = EngineerHidlHelper.saveEngineerPersistData(
                            PERSIST_CATEGORY_PRODUCTION_RECORD, PRODUCTION_RECORD_FILE_NAME,
                            record.toString(INDENT_SPACES));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result = new EngineerShellCommandResult(true,
                        "OK: " + record_saved);

                break;
            case "--execute_check_calibration_status":
                // Passes only when detection reports all categories passing within 10 seconds,
                // apart from the ignored categories and items.
                intent = Utils.parseCommandArgs(this);
                mBooleanPendingResult = new PendingResult<>(false);
                // An exception while reading the ignore-categories extra ends the command with a
                // FAIL reply before any detection starts.
                if (intent.hasExtra(EXTRA_IGNORE_CATEGORIES)) {
                    try {
                        mIgnoreCategories = intent.getIntegerArrayListExtra(EXTRA_IGNORE_CATEGORIES);
                        if (mIgnoreCategories != null) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("[");
                            for (int category : mIgnoreCategories) {
                                stringBuilder.append(category).append(",");
                            }
                            Log.i(TAG, "mIgnoreCategories = " + stringBuilder.append("]").toString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "invalid parameter");
                        result = new EngineerShellCommandResult(true,
                                "FAIL:Invalid Ignore Categories Parameter");
                        break;
                    }
                }
                // When Weaver is supported and its update-state check returns false, the command
                // stops with a fixed FAIL code before the ignore items are read or detection runs.
                WeaverManager weaverManager = new WeaverManager(mContext);
                if (weaverManager.isSupport() && !weaverManager.checkUpdateState()) {
                    result = new EngineerShellCommandResult(true, "FAIL:SN220::Weaver");
                    break;
                }
                if (intent.hasExtra(EXTRA_IGNORE_ITEMS)) {
                    try {
                        mIgnoreItems = intent.getIntegerArrayListExtra(EXTRA_IGNORE_ITEMS);

                        if (mIgnoreItems != null) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("[");
                            for (int item : mIgnoreItems) {
                                stringBuilder.append(item).append(",");
                            }
                            Log.i(TAG, "mIgnoreItems = " + stringBuilder.append("]").toString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "invalid parameter");
                        result = new EngineerShellCommandResult(true, "FAIL:Invalid Ignore Categories Parameter");
                        break;
                    }
                }

                ProductionDataManager productionDataManager = new ProductionDataManager(mContext);
                // The list passes only when it has no null entry and each category result is true.
                // The first null or failing category sets false and returns, and an empty list
                // counts as a pass.
                productionDataManager.setDeviceStateUpdateCallback(new ProductionDataManager.DeviceStateUpdateCallback() {
                    @Override
                    public void update(List<ProductionDataDetailCategory> list) {
                        for (ProductionDataDetailCategory detailCategory : list) {
                            if (detailCategory != null) {
                                Log.i(TAG, detailCategory.toString());
                                if (!detailCategory.getCategoryResult()) {
                                    mBooleanPendingResult.setResult(false);
                                    return;
                                }
                            } else {
                                mBooleanPendingResult.setResult(false);
                                return;
                            }
                        }
                        mBooleanPendingResult.setResult(true);
                    }

                    @Override
                    public void onProgress(ProductionDataDetailCategory detailCategory) {

                    }
                });
                // Results arrive through the callback above while this thread waits up to 10
                // seconds on the latch.
                productionDataManager.detectAll(mIgnoreCategories, mIgnoreItems);
                if (mBooleanPendingResult.await(10, TimeUnit.SECONDS)) {
                    result = new EngineerShellCommandResult(true, "OK:Check Calibration Status Pass");
                } else {
                    result = new EngineerShellCommandResult(true, "FAIL:Check Calibration Status Fail");
                }
                // The callback is cleared before destroyAll, so an update arriving after the reply
                // is built no longer reaches the latch.
                productionDataManager.setDeviceStateUpdateCallback(null);
                productionDataManager.destroyAll();
                break;
            case "--execute_check_calibration_data":
                // Reports calibration data for one named item through detectOneItem, or for all
                // categories through detectAll with the ignore lists currently held in the fields.
                intent = Utils.parseCommandArgs(this);
                mBooleanPendingResult = new PendingResult<>(false);
                if (intent.getExtras() != null) {
                    EMLog.d(String.format(Locale.US, "intent = %s", intent.getExtras().toString()));
                }
                String deviceName = null;
                int deviceId = 0;
                int deviceType = 0;
                if (intent.hasExtra(EXTRA_CALI_NAME)) {
                    // The screen is woken with an application wake reason before the named item is
                    // read.
                    mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                            PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
                    deviceName = intent.getStringExtra(EXTRA_CALI_NAME);
                    deviceId = intent.getIntExtra(EXTRA_CALI_NAME_ID, 0);
                    deviceType = intent.getIntExtra(EXTRA_CALI_NAME_TYPE, 0);
                }
                StringBuilder calibrationBuilder = new StringBuilder();
                ProductionDataManager calibrationDataManager = new ProductionDataManager(mContext);
                // Final copy needed by the anonymous callback; null selects all-items mode.
                final String finalDeviceName = deviceName;
                calibrationDataManager.setDeviceStateUpdateCallback(new ProductionDataManager.DeviceStateUpdateCallback() {
                    @Override
                    public void update(List<ProductionDataDetailCategory> list) {
                        for (ProductionDataDetailCategory detailCategory : list) {
                            // A null category stops the scan with a Fail text and a false latch.
                            if (detailCategory == null) {
                                Log.i(TAG, "Calibration Data false");
                                calibrationBuilder.append("Fail:Check Calibration status fail");
                                mBooleanPendingResult.setResult(false);
                                return;
                            }
                            Log.i(TAG, detailCategory.toString());
                            if (finalDeviceName == null) {
                                // no name given: collect every item and fail on the first failed category
                                for (int index = 0; index < detailCategory.getDetailItemsAmount(); index++) {
                                    ProductionDataDetailItem detailItem = detailCategory.getDetailItemByIndex(index);
                                    int itemId = detailItem.getItemID();
                                    String itemTitle = detailItem.getItemTitle();
                                    boolean itemResult = detailItem.getItemResult();
                                    String itemDetail = detailItem.getItemDetail();
                                    // Only items with non-empty detail are appended, in the form
                                    // [id;title;result;detail], for example [3;Gyro;true;0.12].
                                    if (!TextUtils.isEmpty(itemDetail)) {
                                        calibrationBuilder.append("[");
                                        calibrationBuilder.append(itemId).append(";");
                                        calibrationBuilder.append(itemTitle).append(";");
                                        calibrationBuilder.append(itemResult).append(";");
                                        calibrationBuilder.append(itemDetail);
                                        calibrationBuilder.append("]");
                                        Log.i(TAG, " Calibration Data = " + calibrationBuilder.toString());
                                    }
                                    // The category result is tested inside the item loop. A
                                    // failing category replaces everything collected so far with
                                    // the FAIL text and sets false; a category with no items is
                                    // never tested here.
                                    if (!detailCategory.getCategoryResult()) {
                                        Log.i(TAG, "Calibration Data = " + calibrationBuilder.toString());
                                        calibrationBuilder.delete(0, calibrationBuilder.length());
                                        calibrationBuilder.append("FAIL:Check Calibration Status Fail");
                                        mBooleanPendingResult.setResult(false);
                                        return;
                                    }
                                }
                                continue;
                            }
                            // Named mode looks only at the first non-null category and then
                            // returns. It records a duplicate-name FAIL, the item's data, or an
                            // unsupported-name note, and sets the latch to true in each of these
                            // cases.
                            if (detailCategory.isRepeatItemName(finalDeviceName)) {
                                calibrationBuilder.append("FAIL:reduplicate ");
                                calibrationBuilder.append(finalDeviceName);
                            } else {
                                ProductionDataDetailItem detailItem = detailCategory.getDetailItemByItemName(finalDeviceName);
                                if (detailItem != null) {
                                    int itemId = detailItem.getItemID();
                                    String itemTitle = detailItem.getItemTitle();
                                    boolean itemResult = detailItem.getItemResult();
                                    String itemDetail = detailItem.getItemDetail();
                                    // A pass needs both non-empty detail and a true item result.
                                    // Either way the item is then appended in the same bracket
                                    // format.
                                    if (!TextUtils.isEmpty(itemDetail) && itemResult) {
                                        calibrationBuilder.append("OK:Check Calibration Data Pass, Data :");
                                    } else {
                                        calibrationBuilder.append("FAIL:Check ");
                                        calibrationBuilder.append(finalDeviceName);
                                        calibrationBuilder.append(" Calibration Data fail");
                                    }
                                    calibrationBuilder.append("[");
                                    calibrationBuilder.append(itemId).append(";");
                                    calibrationBuilder.append(itemTitle).append(";");
                                    calibrationBuilder.append(itemResult).append(";");
                                    calibrationBuilder.append(itemDetail);
                                    calibrationBuilder.append("]");
                                    Log.i(TAG, "Calibration Data = " + calibrationBuilder.toString());
                                } else {
                                    calibrationBuilder.append("OK:Current Name Not Support Calibration , Data :");
                                    calibrationBuilder.append(finalDeviceName);
                                }
                            }
                            mBooleanPendingResult.setResult(true);
                            return;
                        }
                        // Reached with an empty list, or in all-items mode when no category
                        // failed.
                        mBooleanPendingResult.setResult(true);
                    }

                    @Override
                    public void onProgress(ProductionDataDetailCategory detailCategory) {

                    }
                });
                // detectOneItem takes the ID, name and type read from the extras, where ID and
                // type default to 0.
                if (intent.hasExtra(EXTRA_CALI_NAME)) {
                    calibrationDataManager.detectOneItem(deviceId, deviceName, deviceType);
                } else {
                    Log.d(TAG, "not deviceName");
                    calibrationDataManager.detectAll(mIgnoreCategories, mIgnoreItems);
                }
                // Only all-items mode gets the OK prefix, inserted before the collected items when
                // the callback reported true in time; named mode already wrote its own prefix.
                // Otherwise the builder is returned as it stands, which may be a FAIL text or
                // empty.
                if (mBooleanPendingResult.await(10, TimeUnit.SECONDS)) {
                    if (deviceName == null) {
                        calibrationBuilder.insert(0, "OK:Check Calibration Data Pass, Data :");
                    }
                }
                result = new EngineerShellCommandResult(true, calibrationBuilder.toString());
                calibrationDataManager.setDeviceStateUpdateCallback(null);
                calibrationDataManager.destroyAll();
                break;
            case "--execute_detect_ms_result":
                // Same launch-and-wait pattern as power off, but with DetectMasterClearResult and
                // a 10 second wait. An empty reply becomes FAIL:Error.
                mStrPendingResult = new PendingResult<>(null);
                intent = Utils.parseCommandArgs(this);
                intent.setComponent(new ComponentName(mContext.getPackageName(),
                        DetectMasterClearResult.class.getName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                status = ApplicationUtils.startActivityAsUser(mContext, intent, null, mContext.getUserId());
                if (ActivityManager.isStartResultSuccessful(status)) {
                    LocalCommandFeedback.init();
                    LocalCommandFeedback.getInstance().registerCommandFeedback(new LocalCommandFeedback.CommandCallback() {
                        @Override
                        public void onCommandHandled(String feedback) {
                            mStrPendingResult.setResult(feedback);
                        }
                    });
                    String backCmdResult = mStrPendingResult.await(10, TimeUnit.SECONDS);
                    if (!TextUtils.isEmpty(backCmdResult)) {
                        result = new EngineerShellCommandResult(true, backCmdResult);
                    } else {
                        result = new EngineerShellCommandResult(true, "FAIL:Error");
                    }
                    LocalCommandFeedback.deinit();
                } else {
                    result = new EngineerShellCommandResult(true, "FAIL:Error Code " + status);
                }
                break;
            case "--execute_switch_log":
                // The OLC package is chosen when it is available; the broadcast is limited to the
                // chosen package and requires the component permission.
                boolean isLogKitServiceExist = mContext.getPackageManager().isPackageAvailable(OLC_PACKAGE_NAME);

                intent = Utils.parseCommandArgs(this);
                intent.setAction(LOG_KIT_SWITCH_BROADCAST);
                intent.setPackage(isLogKitServiceExist ? OLC_PACKAGE_NAME : LOG_KIT_PACKAGE_NAME);
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                mContext.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");

                // persist.sys.log.user is set to 0 after the broadcast, whichever package was
                // targeted.
                SystemProperties.set("persist.sys.log.user", "0");

                result = new EngineerShellCommandResult(true, "OK:Switch Log Done");
                break;
            case "--setSection":
                // Merges the Section extra into the stored section JSON and writes it back. A
                // positive return from saveDataToVendorFile counts as success, and a missing extra
                // leaves the flag at -1, which shows up as the error code.
                intent = Utils.parseCommandArgs(this);
                mBooleanPendingResult = new PendingResult<>(false);
                int result_flag = -1;
                if (intent.getExtras() != null){
                    EMLog.d(String.format(
                            Locale.US, "intent = %s", intent.getExtras().toString()));
                }
                if (intent.hasExtra(EXTRA_SECTION)) {
                    // The stored record is read first so that new names are appended to it; if
                    // getSection returns null, the new list is stored as though nothing existed.
                    result_flag = EngineerHidlHelper.saveDataToVendorFile(SECTION_DATA_PATH,
                            setSectionJson(intent.getStringExtra(EXTRA_SECTION), getSection()).toString()
                                    .getBytes(StandardCharsets.UTF_8), false);
                }else {
                    Log.i(TAG, "EXTRA Section null");
                }

                if (result_flag > 0) {
                    result = new EngineerShellCommandResult(true, "OK: Set Section Success");
                } else {
                    result = new EngineerShellCommandResult(true, "FAIL: Set Section Fail, Error Code "
                            + result_flag);
                }
                break;
            case "--getSection":
                // FAIL is returned only when getSection gives null, which happens when the stored
                // total is negative; an unreadable or cleared file still yields a zero-total
                // default.
                json = getSection();
                if (json != null) {
                    result = new EngineerShellCommandResult(true, "OK: Get Section DATA: " + json.toString());
                } else {
                    result = new EngineerShellCommandResult(true, "FAIL: Get Section Fail");
                }
                break;
            case "--clearSection":
                // Writes the literal text null instead of deleting the file; getSection reads that
                // text as an empty record.
                result_flag = EngineerHidlHelper.saveDataToVendorFile(SECTION_DATA_PATH,
                        "null".getBytes(StandardCharsets.UTF_8), false);
                if (result_flag > 0) {
                    result = new EngineerShellCommandResult(true, "OK: Clear Section Success");
                } else {
                    result = new EngineerShellCommandResult(true, "FAIL: Clear Section Fail");
                }
                break;
            case "--execute_check_eco_data":
                // Passes when eco design is supported, the battery serial and manufacture date are
                // both non-empty, and the date is not "-1". The serial is echoed in the OK reply.
                if (OplusChargerHelper.getEcoDesignSupport() == ECO_SUPPORT) {
                    String ecoSn = OplusChargerHelper.getPsyBatterySN();
                    String manuDate = OplusChargerHelper.getPsyBattManuDate();
                    if (TextUtils.isEmpty(ecoSn) || TextUtils.isEmpty(manuDate)
                            || manuDate.equals("-1")) {
                        result = new EngineerShellCommandResult(true, "FAIL:check_eco_data Fail");
                    } else {
                        result = new EngineerShellCommandResult(true, "OK:check_eco_data Success " + ecoSn);
                    }
                } else {
                    result = new EngineerShellCommandResult(true,
                            "Fail:Not support");
                }
                break;
            case "--execute_clear_eco_data":
                if (OplusChargerHelper.getEcoDesignSupport() == ECO_SUPPORT) {
                    // On failure the boolean itself is appended, so the error code reads false.
                    boolean clearResult = OplusChargerHelper.clearBattEcoData();
                    if (clearResult) {
                        result = new EngineerShellCommandResult(true, "OK:clear_eco_data Success");
                    } else {
                        result = new EngineerShellCommandResult(true, "FAIL:clear_eco_data Fail, Error Code "
                                + clearResult);
                    }
                } else {
                    result = new EngineerShellCommandResult(true,
                            "Fail:Not support");
                }
                break;

            default:
                result = new EngineerShellCommandResult(false, "NOT SUPPORT COMMAND");
                break;
        }
        return result;
    }

    /**
     * Returns this app's versionCode, or 0 when its own package is not found.
     */
    private int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reads total from the section JSON. A null object, or a total that is missing or not an
     * integer, gives 0.
     */
    private int getSectionTotal(JSONObject json) {
        if (json != null) {
            try {
                return json.getInt(SECTION_TOTAL);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Merges a comma-separated list into the stored section data. With a positive stored total,
     * each input name missing from the stored list is appended and counted: stored total 2 with
     * "a,b" and input "b,c" gives total 3 and "a,b,c". Names are compared with the stored list
     * only, not with names added earlier in the same call.
     */
    private JSONObject setSectionJson(String section, JSONObject Jsection_data) {
        String[] sections = section.split(",");
        StringBuilder comma_section = new StringBuilder();
        JSONObject result = new JSONObject();
        if (Jsection_data != null) {
            try {
                int total = 0;
                // A missing or non-integer total throws to the catch below, so result stays
                // without fields and that empty object is what --setSection saves.
                total = Jsection_data.getInt(SECTION_TOTAL);
                if (total > 0) {
                    String section_old = Jsection_data.getString(SECTION_DATA);
                    String section_data = section_old;
                    comma_section = new StringBuilder(section_data);
                    for (String value : sections) {
                        if (!Arrays.asList(section_data.split(",")).contains(value)) {
                            Log.i(TAG, "section data = " + value);
                            total = total+1;
                            comma_section.append(",").append(value);
                        }else {
                            Log.i(TAG, "section data contains " + value);
                        }
                    }
                } else {
                    // Example: the default record from getSection has total 0, so input "a,b"
                    // stores total 2 and sections "a,b", and the placeholder space is dropped.
                    total = sections.length;
                    comma_section.append(section);
                }
                result.put(SECTION_TOTAL, total);
                // The StringBuilder is stored as the value; JSONObject serialises it as a quoted
                // string through its toString.
                result.put(SECTION_DATA, comma_section);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Without stored data, the count is the number of comma-separated parts as given,
                // so "a,a" counts 2.
                result.put(SECTION_TOTAL, sections.length);
                result.put(SECTION_DATA, section);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the section file and returns its JSON. An unreadable file, empty text or the text null
     * gives a default with total 0 and sections set to a single space. Unparsable text gives an
     * empty object, and a negative total gives null.
     */
    private JSONObject getSection() {
        byte[] bytes;
        String result;
        JSONObject json = new JSONObject();
        bytes = EngineerHidlHelper.readVendorFile(SECTION_DATA_PATH);
        if (bytes != null) {
            result = new String(bytes, StandardCharsets.UTF_8);
            if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                Log.i(TAG, "read section success section = " + result);
                try {
                    json = new JSONObject(result);
                    // If total is missing, getInt throws after the parse, and the parsed object is
                    // returned unchanged.
                    if (json.getInt(SECTION_TOTAL) < 0) {
                        Log.i(TAG, "read section total < 0 fail");
                        json = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "read section is null");
                try {
                    json.put(SECTION_TOTAL, 0);
                    json.put(SECTION_DATA, " ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            Log.i(TAG, "read section failed");
            try {
                json.put(SECTION_TOTAL, 0);
                json.put(SECTION_DATA, " ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
