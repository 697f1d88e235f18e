/*
 * Runs a three-part factory memory aging test (SBL, DDR, flash) that executes outside this screen
 * across a reboot, and reads the outcome on the next launch. When started with an empty error
 * type, it works out which parts are both enabled in settings and supported by the device. It then
 * writes a preferences XML and DDR and flash option files, arms the recovery bootloader command,
 * and asks for a reboot. When relaunched with an error type, it reads each part's result, either
 * from text files on MTK or from FactoryModeUtils byte arrays elsewhere. It then copies the aging
 * logs on a background thread and reports pass, fail or unexpected reboot. The three-slot
 * mFactoryAgingResult array carries the per-part state between these steps, and every file step
 * picks /cache/factory or the reserve directory by NativeDevice.isCachePartitioinMount().
 */
package com.oplus.engineermode.aging.agingcase.foreground.factorymode;

import android.os.Bundle;
import android.os.IRecoverySystem;
import android.text.TextUtils;
import android.view.WindowManager;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.constant.AgingAppBlockErrType;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.constant.MEMTestAResult;
import com.oplus.engineermode.aging.setting.FactoryModeAgingSetting;
import com.oplus.engineermode.aging.setting.GlobalAgingSetting;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.aging.utils.FactoryModeUtils;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;
import com.oplus.engineermode.storage.base.NativeDevice;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Lifecycle hooks from AgingCaseBase drive the work: initAgingSetting loads the settings, then
 * handleLaunchRequest either starts a run or evaluates the previous one.
 */
public class FactoryModeAgingCase extends AgingCaseBase {

    private static final String TAG = "FactoryModeAgingCase";

    /**
     * Name of the subdirectory, under AgingSettingFileImpl.getAgingBaseDirFile(), that collected
     * logs are copied into.
     */
    public static final String FACTORY_AGING_FILES_SDCARD_PATH = "subsystem";
    /**
     * Parent of every FACTORY_AGING_* file below; the whole folder is copied out as logs when the
     * cache partition is mounted.
     */
    public static final String FACTORY_AGING_FILES_CACHE_PATH = "/cache/factory";

    /**
     * Used in place of /cache/factory whenever the cache partition is not mounted; it is emptied
     * before a new run and again after its logs are copied out.
     */
    private static final String RESERVE_FACTORY_AGING_FILES_PATH = "/data/persist_log/cache/factory";
    private static final String RESERVE_FACTORY_AGING_PREFERENCES_PATH =
            "/data/persist_log/cache/factory/factory_test_Preferences.xml";
    private static final String FACTORY_AGING_PREFERENCES_PATH =
            "/cache/factory/factory_test_Preferences.xml";
    private static final String RESERVE_FACTORY_AGING_DRAM_AGING_USER_RESULT_PATH =
            "/data/persist_log/cache/factory/dram_aging_user_result.txt";
    private static final String FACTORY_AGING_DRAM_AGING_USER_RESULT_PATH =
            "/cache/factory/dram_aging_user_result.txt";
    private static final String RESERVE_FACTORY_AGING_SBL_MEMTEST_RESULT_PATH =
            "/data/persist_log/cache/factory/sbl_memtest_result.txt";
    private static final String FACTORY_AGING_SBL_MEMTEST_RESULT_PATH =
            "/cache/factory/sbl_memtest_result.txt";
    /**
     * Read on every platform into mPadlError, which getFactoryAgingDetail then publishes under the
     * padl_error key.
     */
    private static final String RESERVE_FACTORY_AGING_FLASH_AGING_RESULTS_PATH =
            "/data/persist_log/cache/factory/flash_aging_results.csv";
    private static final String RESERVE_FACTORY_AGING_FLASH_AGING_RESULT_PATH =
            "/data/persist_log/cache/factory/flash_aging_result.txt";
    private static final String FACTORY_AGING_FLASH_AGING_RESULT_PATH =
            "/cache/factory/flash_aging_result.txt";
    /**
     * DDR and flash config files hold newline-separated "-option value" lines built by
     * createDDRAgingConfig and createFlashAgingConfig.
     */
    private static final String RESERVE_FACTORY_AGING_DDR_CONFIG_PATH =
            "/data/persist_log/cache/factory/dram_aging_test.conf";
    private static final String FACTORY_AGING_DDR_CONFIG_PATH =
            "/cache/factory/dram_aging_test.conf";
    private static final String RESERVE_FACTORY_AGING_FLASH_CONFIG_PATH =
            "/data/persist_log/cache/factory/flash_aging_test.conf";
    private static final String FACTORY_AGING_FLASH_CONFIG_PATH =
            "/cache/factory/flash_aging_test.conf";

    /**
     * Result text is trimmed and matched with startsWith against these prefixes; NOT_EXISTS is
     * substituted when a file is missing or empty, so it maps to MEMTestAResult.NOT_EXISTS.
     */
    private static final String FACTORY_MODE_AGING_RESULT_SUCCESS = "SUCCESS";
    private static final String FACTORY_MODE_AGING_RESULT_SKIP = "SKIP";
    private static final String FACTORY_MODE_RESULT_NOT_EXISTS = "NOT_EXISTS";

    /**
     * Slot of each part in mFactoryAgingResult and in the support array.
     */
    private static final int FACTORY_MODE_SBL_INDEX = 0;
    private static final int FACTORY_MODE_DDR_INDEX = 1;
    private static final int FACTORY_MODE_FLASH_INDEX = 2;
    /**
     * Bit masks tested against the first support byte, e.g. 5 (binary 101) means SBL and flash are
     * supported and DDR is not.
     */
    private static final int FACTORY_MODE_SBL_FLAG = 1;
    private static final int FACTORY_MODE_DDR_FLAG = 2;
    private static final int FACTORY_MODE_FLASH_FLAG = 4;

    /**
     * Bits OR'd into the enable byte; DDR and flash share the value 2, so SBL plus flash gives 3,
     * and DDR plus flash gives 2.
     */
    private static final byte FACTORY_MODE_SBL_ENABLE = 1;
    private static final byte FACTORY_MODE_DDR_FLASH_ENABLE = 2;

    /**
     * JSON keys written by getFactoryAgingDetail.
     */
    private static final String TAG_FACTORY_MODE_SBL_RESULT = "sbl_aging_result";
    private static final String TAG_FACTORY_MODE_DDR_RESULT = "ddr_aging_result";
    private static final String TAG_FACTORY_MODE_FLASH_RESULT = "flash_aging_result";
    private static final String TAG_FACTORY_MODE_PADL_ERROR = "padl_error";

    /**
     * Length of the per-part arrays; index constants must stay below it.
     */
    private static final int FACTORY_MODE_AGING_AMOUNT = 3;
    /**
     * Key for a per-module dump switch, e.g. module X gives "sub_system_dump_X_switch".
     */
    private static final String SUB_SYSTEM_DUMP_SWITCH_PREFIX = "sub_system_dump_%s_switch";

    /**
     * Hardware support, refreshed from getFactoryModeAgingSwitchOverride on every launch request.
     */
    private boolean mIsSBLSupport;
    private boolean mIsDDRSupport;
    private boolean mIsFlashSupport;

    /**
     * Start as the user's settings, then are narrowed in handleLaunchRequest to setting AND
     * support, so later steps only act on parts that can run.
     */
    private boolean mIsSBLEnable;
    private boolean mIsDDREnable;
    private boolean mIsFlashEnable;

    /**
     * Values of zero or below are left out of the generated config files, so the native test keeps
     * its own default for them.
     */
    private int mDDRAgingDuration;
    private int mDDRAgingPolicy;
    private int mDDRFixFrequencyPolicy;
    private int mFlashAgingDuration;
    private int mFlashAgingPolicy;
    private int mFlashForceAgingPolicy;
    private int mFlashReserveSpace;
    private int mFlashFullFillTimes;

    /**
     * Trimmed raw result text, filled only on MTK and only for enabled parts.
     */
    private String mSBLResultContent;
    private String mDDRResultContent;
    private String mFlashResultContent;

    /**
     * Per-part state; on the non-MTK path the enum's ordinal order decides whether an incoming
     * result may replace the current one.
     */
    private MEMTestAResult[] mFactoryAgingResult = new MEMTestAResult[FACTORY_MODE_AGING_AMOUNT];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and keeps this window off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void initAgingSetting() {
        // Each value is read from the same getAgingItemSetting() object; the enable flags here
        // reflect settings only, because support is not yet known.
        mIsSBLEnable = FactoryModeAgingSetting.getInstance().isFactoryModeSBLAgingEnable
                (getAgingItemSetting());
        mIsDDREnable = FactoryModeAgingSetting.getInstance().isFactoryModeDDRAgingEnable
                (getAgingItemSetting());
        mIsFlashEnable = FactoryModeAgingSetting.getInstance().isFactoryModeFlashAgingEnable
                (getAgingItemSetting());
        mDDRAgingDuration = FactoryModeAgingSetting.getInstance().getDDRAgingDuration
                (getAgingItemSetting());
        mDDRAgingPolicy = FactoryModeAgingSetting.getInstance().getDDRAgingPolicy
                (getAgingItemSetting());
        mDDRFixFrequencyPolicy = FactoryModeAgingSetting.getInstance().getDDRFixFreqPolicy
                (getAgingItemSetting());
        mFlashAgingDuration = FactoryModeAgingSetting.getInstance().getFlashAgingDuration
                (getAgingItemSetting());
        mFlashAgingPolicy = FactoryModeAgingSetting.getInstance().getFlashAgingPolicy
                (getAgingItemSetting());
        mFlashForceAgingPolicy = FactoryModeAgingSetting.getInstance().getForceFlashPolicy
                (getAgingItemSetting());
        mFlashReserveSpace = FactoryModeAgingSetting.getInstance().getFlashAgingReserveSpace
                (getAgingItemSetting());
        mFlashFullFillTimes = FactoryModeAgingSetting.getInstance().getFlashFullFillTimes
                (getAgingItemSetting());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onAgingTimesUp() {
        return;
    }

    @Override
    protected String getAgingItemName() {
        return FactoryModeAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * An empty errorType starts a new run; a non-empty one evaluates the previous run, and only
     * the AGING_NO_ERROR name counts as a normal boot.
     */
    @Override
    protected void handleLaunchRequest(String errorType) {
        // Support is re-read here rather than cached, so it reflects the device on every launch.
        boolean[] featureEnableList = getFactoryModeAgingSwitchOverride();
        mIsSBLSupport = featureEnableList[FACTORY_MODE_SBL_INDEX];
        mIsDDRSupport = featureEnableList[FACTORY_MODE_DDR_INDEX];
        mIsFlashSupport = featureEnableList[FACTORY_MODE_FLASH_INDEX];
        mFactoryAgingResult = new MEMTestAResult[FACTORY_MODE_AGING_AMOUNT];
        // Initial state per part: enabled but unsupported gives NOT_SUPPORT, disabled gives
        // DISABLE whatever the support, otherwise NOT_START. For example, SBL enabled on a device
        // without SBL support gets NOT_SUPPORT and is switched off below.
        if (mIsSBLEnable && !mIsSBLSupport) {
            mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] = MEMTestAResult.NOT_SUPPORT;
        } else if (!mIsSBLEnable) {
            mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] = MEMTestAResult.DISABLE;
        } else {
            mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] = MEMTestAResult.NOT_START;
        }

        if (mIsDDREnable && !mIsDDRSupport) {
            mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] = MEMTestAResult.NOT_SUPPORT;
        } else if (!mIsDDREnable) {
            mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] = MEMTestAResult.DISABLE;
        } else {
            mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] = MEMTestAResult.NOT_START;
        }

        if (mIsFlashEnable && !mIsFlashSupport) {
            mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] = MEMTestAResult.NOT_SUPPORT;
        } else if (!mIsFlashEnable) {
            mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] = MEMTestAResult.DISABLE;
        } else {
            mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] = MEMTestAResult.NOT_START;
        }
        // Narrowing must follow the state assignment above, or enabled-but-unsupported parts would
        // show DISABLE instead of NOT_SUPPORT.
        mIsSBLEnable = mIsSBLEnable && mIsSBLSupport;
        mIsDDREnable = mIsDDREnable && mIsDDRSupport;
        mIsFlashEnable = mIsFlashEnable && mIsFlashSupport;

        if (!TextUtils.isEmpty(errorType)) {
            boolean result = true;
            // Results are parsed before the pass checks; the log copy starts on its own thread and
            // is not awaited.
            parseFactoryModeAgingResult();
            copySubSystemAgingLogFile();
            // For SBL, any state other than SUCCESS fails the run, including SKIP and NOT_EXISTS.
            // On MTK no fatal flag is stored, but the failure still counts.
            if (mIsSBLEnable && mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] != MEMTestAResult.SUCCESS) {
                if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                        && !FactoryModeUtils.saveAgingTestAppFatalFlagInfo(
                                AgingAppBlockErrType.SBL_TEST_FAIL, FACTORY_MODE_SBL_ENABLE)) {
                    Log.e(TAG, "Save sbl fail flag fail!!!");
                }
                result = false;
            }

            if (mIsDDREnable && mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] != MEMTestAResult.SUCCESS) {
                 if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                         && !FactoryModeUtils.saveAgingTestAppFatalFlagInfo(
                                 AgingAppBlockErrType.DDR_TEST_FAIL, FACTORY_MODE_SBL_ENABLE)) {
                    Log.e(TAG, "Save sbl fail flag fail!!!");
                }
                result = false;
            }

            // Flash, unlike SBL and DDR, also accepts SKIP as a pass.
            if (mIsFlashEnable && mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] != MEMTestAResult.SUCCESS
                    && mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] != MEMTestAResult.SKIP) {
                if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK && !FactoryModeUtils
                        .saveAgingTestAppFatalFlagInfo(AgingAppBlockErrType.FLASH_TEST_FAIL,
                                FACTORY_MODE_SBL_ENABLE)) {
                    Log.e(TAG, "Save sbl fail flag fail!!!");
                }
                result = false;
            }
            // Detail and overview are built before the outcome is chosen, so they are reported on
            // every path, e.g. "sbl:SUCCESS, ddr:FAIL, flash:DISABLE".
            mAgingItemDetail = getFactoryAgingDetail(mFactoryAgingResult);
            mAgingOverview = String.format(Locale.US, "sbl:%s, ddr:%s, flash:%s",
                mFactoryAgingResult[FACTORY_MODE_SBL_INDEX], mFactoryAgingResult[FACTORY_MODE_DDR_INDEX],
                mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX]);
            // An abnormal boot type takes priority over the per-part results.
            if (!AgingBootErrType.AGING_NO_ERROR.name().equals(errorType)) {
                Log.i(TAG, "factory mode aging get abnormal boot : " + errorType);
                onAgingUnexpectedReboot();
            } else if (result) {
                onAgingPass();
            } else {
                onAgingFail();
            }
        } else {
            // Earlier results and stage info are cleared before a new run so they cannot be read
            // back as this run's outcome.
            FactoryModeUtils.clearAgingTestMemTestResultInfo();
            FactoryModeUtils.clearAgingTestStageInfo();
            // Nothing can run: the case is skipped when at least one part is supported (so
            // settings turned it off), and failed when the device supports none.
            if (!mIsSBLEnable && !mIsDDREnable && !mIsFlashEnable) {
                mAgingOverview = String.format(Locale.US, "sbl:%s, ddr:%s, flash:%s",
                        mFactoryAgingResult[FACTORY_MODE_SBL_INDEX],
                        mFactoryAgingResult[FACTORY_MODE_DDR_INDEX],
                        mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX]);
                if (mIsSBLSupport || mIsDDRSupport || mIsFlashSupport) {
                    onAgingSkip();
                } else {
                    Log.i(TAG, "not support factory mode aging yet");
                    onAgingFail();
                }
            } else {
                // Stale reserve files are cleared only when the reserve directory is about to be
                // used as the output location.
                if (!NativeDevice.isCachePartitioinMount()) {
                    Log.i(TAG, "clear reserve aging history files");
                    deleteContents(new File(RESERVE_FACTORY_AGING_FILES_PATH));
                }
                // Short-circuit order: the first failing step stops the rest, and the bootloader
                // command is armed last, so the device only reboots into aging once every config
                // has been written.
                if (!handleSubSystemAgingProcess()
                        || !createDDRAgingConfig()
                        || !createFlashAgingConfig()
                        || !setSubSystemAgingMode()) {
                    Log.i(TAG, "create sub system aging config failed");
                    onAgingFail();
                } else {
                    // On MTK the reboot reason depends on whether SBL is part of the run.
                    if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        if (mIsSBLEnable) {
                            onAgingRebootPending("sblmemtest");
                        } else {
                            onAgingRebootPending("usermemaging");
                        }
                    } else {
                        onAgingRebootPending("factory mode aging");
                    }
                }
            }
        }
    }

    /**
     * Builds a map of boolean entries as XML and writes it to the cache or reserve preferences
     * path; off MTK, it then hands the enable byte to FactoryModeUtils. Exceptions while building
     * or writing the XML are only logged. The result is false only when the cache directory cannot
     * be created or the enable byte is rejected.
     */
    private boolean handleSubSystemAgingProcess() {
        Log.i(TAG, "handleSubSystemAgingProcess");
        Document doc = null;
        Element mapNode = null;
        // Collects the FACTORY_MODE_*_ENABLE bits of the enabled parts.
        byte featureEnable = 0;
        try {
            doc =  DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            mapNode =  doc.createElement("map");
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // Each enabled part gets its own switch entry set to true.
        if (mIsSBLEnable) {
            featureEnable |= FACTORY_MODE_SBL_ENABLE;
            if (doc != null && mapNode != null) {
                Element booleanNode = doc.createElement("boolean");
                booleanNode.setAttribute("name", "sblAgingTestSwitch");
                booleanNode.setAttribute("value", "true");
                mapNode.appendChild(booleanNode);
            }
        }
        if (mIsDDREnable) {
            featureEnable |= FACTORY_MODE_DDR_FLASH_ENABLE;
            if (doc != null && mapNode != null) {
                Element booleanNode = doc.createElement("boolean");
                booleanNode.setAttribute("name", "ddrAgingTestSwitch");
                booleanNode.setAttribute("value", "true");
                mapNode.appendChild(booleanNode);
            }
        }
        if (mIsFlashEnable) {
            featureEnable |= FACTORY_MODE_DDR_FLASH_ENABLE;
            if (doc != null && mapNode != null) {
                Element booleanNode = doc.createElement("boolean");
                booleanNode.setAttribute("name", "flashAgingTestSwitch");
                booleanNode.setAttribute("value", "true");
                mapNode.appendChild(booleanNode);
            }
        }
        // Added whenever the document was built, regardless of which parts are enabled.
        if (doc != null && mapNode != null) {
            Element booleanNode = doc.createElement("boolean");
            booleanNode.setAttribute("name", "AgingVersion2.0");
            booleanNode.setAttribute("value", "true");
            mapNode.appendChild(booleanNode);
        }
        JSONObject settings = GlobalAgingSetting.getInstance().getGlobalAgingSetting();
        boolean isSwitchOnDumpEnable = GlobalAgingSetting.getInstance()
                .isSwitchOnDumpEnable(settings);
        boolean isAgingSubSysDumpEnable = GlobalAgingSetting.getInstance()
                .isAgingSubSysDumpEnable(settings);
        // Dump entries are written only when both global switches are on. Each known module
        // missing from the configured reset list gets a false switch, and a null reset list adds
        // no entries.
        if (isSwitchOnDumpEnable && isAgingSubSysDumpEnable) {
            List<String> subSystemModuleList = GlobalAgingSetting.getInstance()
                    .getAllSubSystemModule();
            List<String> subSystemResetList = GlobalAgingSetting.getInstance()
                    .getAgingSubSystemDumpSetting(settings);
            for (String module : subSystemModuleList) {
                if (doc != null && mapNode != null && subSystemResetList != null
                        && !subSystemResetList.contains(module)) {
                    Element booleanItem = doc.createElement("boolean");
                    String itemName = String.format(Locale.US, SUB_SYSTEM_DUMP_SWITCH_PREFIX,
                            module);
                    booleanItem.setAttribute("name", itemName);
                    booleanItem.setAttribute("value", Boolean.toString(false).toLowerCase(Locale.US));
                    mapNode.appendChild(booleanItem);
                }
            }
        }

        // Output looks like a map element holding boolean children, e.g. name="sblAgingTestSwitch"
        // value="true".
        if (doc != null && mapNode != null) {
            try {
                doc.appendChild(mapNode);
                TransformerFactory factory = TransformerFactory.newInstance();
                Transformer transformer = factory.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                DOMSource source = new DOMSource(doc);
                if (NativeDevice.isCachePartitioinMount()) {
                    File settingFile = new File(FACTORY_AGING_PREFERENCES_PATH);
                    File parentDir = settingFile.getParentFile();
                    // The parent directory is created only on the cache branch; the reserve branch
                    // opens its file directly, and any exception there is caught below.
                    if (null != parentDir && !parentDir.isDirectory()) {
                        boolean isCreateSucceed = parentDir.mkdirs();
                        if (!isCreateSucceed) {
                            Log.i(TAG, "create factory config dir fail");
                            return false;
                        }
                    }
                    // Append is false, so each run overwrites the previous preferences file.
                    try (FileOutputStream fos = new FileOutputStream(settingFile, false)) {
                        StreamResult result = new StreamResult(fos);
                        transformer.transform(source, result);
                    }
                } else {
                    try (FileOutputStream fos = new FileOutputStream(
                            RESERVE_FACTORY_AGING_PREFERENCES_PATH, false)) {
                        StreamResult result = new StreamResult(fos);
                        transformer.transform(source, result);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }

        // MTK returns before the enable byte is sent; the XML file is the only switch written
        // there.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return true;
        }
        Log.i(TAG, "factoryAgingFlag=" + featureEnable);
        return FactoryModeUtils.setAgingTestMemTestEnableInfo(new byte[] {featureEnable});
    }

    /**
     * Writes DDR options for positive settings only. For example, duration 3600, policy 0 and fix
     * frequency 2 give "-s 3600\n-fix_freq 2\n". With no positive value nothing is written and
     * true is returned.
     */
    private boolean createDDRAgingConfig() {
        Log.i(TAG, "createDDRAgingConfig");
        StringBuilder stringBuilder = new StringBuilder();
        if (mDDRAgingDuration > 0) {
            stringBuilder.append("-s ").append(mDDRAgingDuration).append("\n");
        }
        if (mDDRAgingPolicy > 0) {
            stringBuilder.append("-test_policy ").append(mDDRAgingPolicy).append("\n");
        }
        if (mDDRFixFrequencyPolicy > 0) {
            stringBuilder.append("-fix_freq ").append(mDDRFixFrequencyPolicy).append("\n");
        }
        String content = stringBuilder.toString();
        // Empty content means no file is created, and any config from an earlier run is left as it
        // was.
        if (!TextUtils.isEmpty(content)) {
            byte[] configs = content.getBytes(StandardCharsets.UTF_8);
            if (NativeDevice.isCachePartitioinMount()) {
                File ddrLogDir = new File(FACTORY_AGING_DDR_CONFIG_PATH).getParentFile();
                if (null != ddrLogDir && !ddrLogDir.exists()) {
                    boolean isCreateSucceed = ddrLogDir.mkdirs();
                    if (!isCreateSucceed) {
                        Log.i(TAG, "create factory config dir fail");
                        return false;
                    }
                }
                // The result of the write is the method's result, so a write failure fails the
                // whole launch.
                return FileOperationHelper.writeToFile(FACTORY_AGING_DDR_CONFIG_PATH,
                        configs, false);
            } else {
                return FileOperationHelper.writeToFile(RESERVE_FACTORY_AGING_DDR_CONFIG_PATH,
                        configs, false);
            }
        }
        return true;
    }

    /**
     * Same scheme as the DDR config, with options in this order: duration, policy, full fill
     * times, reserved space, force. For example, duration 600 and reserve space 2048 give "-s
     * 600\n-reserved_space 2048\n".
     */
    private boolean createFlashAgingConfig() {
        Log.i(TAG, "createFlashAgingConfig");
        StringBuilder stringBuilder = new StringBuilder();
        if (mFlashAgingDuration > 0) {
            stringBuilder.append("-s ").append(mFlashAgingDuration).append("\n");
        }
        if (mFlashAgingPolicy > 0) {
            stringBuilder.append("-test_policy ").append(mFlashAgingPolicy).append("\n");
        }
        if (mFlashFullFillTimes > 0) {
            stringBuilder.append("-full_filling_times ")
                    .append(mFlashFullFillTimes).append("\n");
        }
        if (mFlashReserveSpace > 0) {
            stringBuilder.append("-reserved_space ")
                    .append(mFlashReserveSpace).append("\n");
        }
        if (mFlashForceAgingPolicy > 0) {
            stringBuilder.append("-f ").append(mFlashForceAgingPolicy).append("\n");
        }
        String content = stringBuilder.toString();
        if (!TextUtils.isEmpty(content)) {
            byte[] configs = content.getBytes(StandardCharsets.UTF_8);
            if (NativeDevice.isCachePartitioinMount()) {
                File ddrLogDir = new File(FACTORY_AGING_FLASH_CONFIG_PATH).getParentFile();
                if (null != ddrLogDir && !ddrLogDir.exists()) {
                    boolean isCreateSucceed = ddrLogDir.mkdirs();
                    if (!isCreateSucceed) {
                        Log.i(TAG, "create factory config dir fail");
                        return false;
                    }
                }
                return FileOperationHelper.writeToFile(FACTORY_AGING_FLASH_CONFIG_PATH,
                        configs, false);
            } else {
                return FileOperationHelper.writeToFile(RESERVE_FACTORY_AGING_FLASH_CONFIG_PATH,
                        configs, false);
            }
        }
        return true;
    }

    /**
     * Fills mFactoryAgingResult for the parts still enabled after narrowing. MTK reads one text
     * file per part; other platforms read one byte per part from FactoryModeUtils.
     */
    private void parseFactoryModeAgingResult() {
        // Read before the platform split, so padl errors are collected on every platform.
        mPadlError = FileOperationHelper.readCsv(TAG, new File(
                RESERVE_FACTORY_AGING_FLASH_AGING_RESULTS_PATH));
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            if (mIsSBLEnable) {
                mSBLResultContent = null;
                // The cache branch checks that the file exists first; the reserve branch reads
                // directly and logs whatever comes back.
                if (NativeDevice.isCachePartitioinMount()) {
                    if (new File(FACTORY_AGING_SBL_MEMTEST_RESULT_PATH).exists()) {
                        mSBLResultContent = FileOperationHelper.readStringFromFile(
                                TAG, FACTORY_AGING_SBL_MEMTEST_RESULT_PATH);
                    }
                } else {
                    mSBLResultContent = FileOperationHelper.readFile(TAG,
                            new File(RESERVE_FACTORY_AGING_SBL_MEMTEST_RESULT_PATH));
                    Log.i(TAG, "mSBLResultContent = " + mSBLResultContent);
                }
                // Null or empty text becomes NOT_EXISTS, so the startsWith checks never see null.
                // For example, "SUCCESS\n" trims to SUCCESS, while "ERR 3" falls through to FAIL.
                if (TextUtils.isEmpty(mSBLResultContent)) {
                    mSBLResultContent = FACTORY_MODE_RESULT_NOT_EXISTS;
                } else {
                    mSBLResultContent = mSBLResultContent.trim();
                }
                if (mSBLResultContent.startsWith(FACTORY_MODE_AGING_RESULT_SUCCESS)) {
                    mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] = MEMTestAResult.SUCCESS;
                } else if (mSBLResultContent.startsWith(FACTORY_MODE_AGING_RESULT_SKIP)) {
                    mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] = MEMTestAResult.SKIP;
                } else if (mSBLResultContent.startsWith(FACTORY_MODE_RESULT_NOT_EXISTS)) {
                    mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] = MEMTestAResult.NOT_EXISTS;
                } else {
                    mFactoryAgingResult[FACTORY_MODE_SBL_INDEX] = MEMTestAResult.FAIL;
                }
            }
            // Same read-and-classify steps as SBL, for the DRAM result file.
            if (mIsDDREnable) {
                mDDRResultContent = null;
                if (NativeDevice.isCachePartitioinMount()) {
                    if (new File(FACTORY_AGING_DRAM_AGING_USER_RESULT_PATH).exists()) {
                        mDDRResultContent = FileOperationHelper.readStringFromFile(
                                TAG, FACTORY_AGING_DRAM_AGING_USER_RESULT_PATH);
                    }
                } else {
                    mDDRResultContent = FileOperationHelper.readFile(TAG,
                            new File(RESERVE_FACTORY_AGING_DRAM_AGING_USER_RESULT_PATH));
                    Log.i(TAG, "mDDRResultContent = " + mDDRResultContent);
                }
                if (TextUtils.isEmpty(mDDRResultContent)) {
                    mDDRResultContent = FACTORY_MODE_RESULT_NOT_EXISTS;
                } else {
                    mDDRResultContent = mDDRResultContent.trim();
                }
                if (mDDRResultContent.startsWith(FACTORY_MODE_AGING_RESULT_SUCCESS)) {
                    mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] = MEMTestAResult.SUCCESS;
                } else if (mDDRResultContent.startsWith(FACTORY_MODE_AGING_RESULT_SKIP)) {
                    mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] = MEMTestAResult.SKIP;
                } else if (mDDRResultContent.startsWith(FACTORY_MODE_RESULT_NOT_EXISTS)) {
                    mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] = MEMTestAResult.NOT_EXISTS;
                } else {
                    mFactoryAgingResult[FACTORY_MODE_DDR_INDEX] = MEMTestAResult.FAIL;
                }
            }
            // Same read-and-classify steps as SBL, for the flash result file.
            if (mIsFlashEnable) {
                mFlashResultContent = null;
                if (NativeDevice.isCachePartitioinMount()) {
                    if (new File(FACTORY_AGING_FLASH_AGING_RESULT_PATH).exists()) {
                        mFlashResultContent = FileOperationHelper.readStringFromFile(
                                TAG, FACTORY_AGING_FLASH_AGING_RESULT_PATH);
                    }
                } else {
                    mFlashResultContent = FileOperationHelper.readFile(TAG,
                            new File(RESERVE_FACTORY_AGING_FLASH_AGING_RESULT_PATH));
                    Log.i(TAG, "mFlashResultContent = " + mFlashResultContent);
                }
                if (TextUtils.isEmpty(mFlashResultContent)) {
                    mFlashResultContent = FACTORY_MODE_RESULT_NOT_EXISTS;
                } else {
                    mFlashResultContent = mFlashResultContent.trim();
                }
                if (mFlashResultContent.startsWith(FACTORY_MODE_AGING_RESULT_SUCCESS)) {
                    mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] = MEMTestAResult.SUCCESS;
                } else if (mFlashResultContent.startsWith(FACTORY_MODE_AGING_RESULT_SKIP)) {
                    mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] = MEMTestAResult.SKIP;
                } else if (mFlashResultContent.startsWith(FACTORY_MODE_RESULT_NOT_EXISTS)) {
                    mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] = MEMTestAResult.NOT_EXISTS;
                } else {
                    mFactoryAgingResult[FACTORY_MODE_FLASH_INDEX] = MEMTestAResult.FAIL;
                }
            }
        } else {
            // Each byte is an ordinal into MEMTestAResult.values(), one per part in index order.
            byte[] agingResults = FactoryModeUtils.getAgingTestMemTestResultInfo();
            if (agingResults != null) {
                Log.i(TAG, "aging result from hidl = " + Arrays.toString(agingResults));
                // A null array or one shorter than three leaves the states set in
                // handleLaunchRequest untouched.
                if (agingResults.length >= mFactoryAgingResult.length) {
                    for (int index = 0; index < mFactoryAgingResult.length; index++) {
                        try {
                            // A reported value replaces the current state only when its ordinal is
                            // equal or higher. A negative or out-of-range byte throws, and that
                            // slot becomes UNKNOWN; e.g. a byte of -1 gives UNKNOWN.
                            if (MEMTestAResult.values()[agingResults[index]].ordinal()
                                    >= mFactoryAgingResult[index].ordinal()) {
                                mFactoryAgingResult[index] = MEMTestAResult.values()[agingResults[index]];
                            }
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                            mFactoryAgingResult[index] = MEMTestAResult.UNKNOWN;
                        }
                    }
                }
            }
        }
    }

    /**
     * On MTK all three parts count as supported. Elsewhere the first support byte is decoded with
     * the FLAG masks, e.g. 6 gives DDR and flash. A null or empty array leaves all three false.
     */
    private boolean[] getFactoryModeAgingSwitchOverride() {
        boolean[] featureEnableList = new boolean[FACTORY_MODE_AGING_AMOUNT];
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            byte[] featureEnableFlag = FactoryModeUtils.getAgingTestMemTestSupportInfo();
            if (null != featureEnableFlag) {
                Log.i(TAG, "getFactoryModeAgingSwitchOverride support info ="
                        + Arrays.toString(featureEnableFlag));
                if (featureEnableFlag.length != 0) {
                    featureEnableList[FACTORY_MODE_SBL_INDEX] = (featureEnableFlag[0]
                            & FACTORY_MODE_SBL_FLAG) != 0;
                    featureEnableList[FACTORY_MODE_DDR_INDEX] = (featureEnableFlag[0]
                            & FACTORY_MODE_DDR_FLAG) != 0;
                    featureEnableList[FACTORY_MODE_FLASH_INDEX] = (featureEnableFlag[0]
                            & FACTORY_MODE_FLASH_FLAG) != 0;
                }
            }
        } else {
            featureEnableList[FACTORY_MODE_SBL_INDEX] = true;
            featureEnableList[FACTORY_MODE_DDR_INDEX] = true;
            featureEnableList[FACTORY_MODE_FLASH_INDEX] = true;
        }
        return featureEnableList;
    }

    /**
     * Sends a bootloader command through the recovery service, e.g. with locale en-US:
     * "--factory_aging_test\n--locale=en-US\n". Any exception, including a missing service,
     * returns false.
     */
    private boolean setSubSystemAgingMode() {
        Log.i(TAG, "Execute setSubSystemAgingMode()!");
        try {
            IRecoverySystem service = IRecoverySystem.Stub.asInterface(
                    ServiceManagerWrapper.getServiceOrThrow("recovery"));
            Locale currentLocale = Locale.getDefault();
            String languageTag = currentLocale.toLanguageTag();
            String localeArg = "--locale=" + languageTag + "\n";
            String command = "--factory_aging_test" + "\n" + localeArg;
            return service.setupBcb(command);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Returns an empty object when the array is null or shorter than the state array. A
     * JSONException partway through leaves only the keys written so far.
     */
    private JSONObject getFactoryAgingDetail(MEMTestAResult[] agingResults) {
        JSONObject jsonObject = new JSONObject();
        if (agingResults != null && agingResults.length >= mFactoryAgingResult.length) {
            try {
                jsonObject.put(TAG_FACTORY_MODE_SBL_RESULT,
                        agingResults[FACTORY_MODE_SBL_INDEX].name());
                jsonObject.put(TAG_FACTORY_MODE_DDR_RESULT,
                        agingResults[FACTORY_MODE_DDR_INDEX].name());
                jsonObject.put(TAG_FACTORY_MODE_FLASH_RESULT,
                        agingResults[FACTORY_MODE_FLASH_INDEX].name());
                jsonObject.put(TAG_FACTORY_MODE_PADL_ERROR, mPadlError);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Removes everything inside dir depth-first but keeps dir itself. It continues past failed
     * deletes and returns false if any entry could not be removed.
     */
    private static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                Log.i(TAG, "deleteContents file = " + file.getAbsolutePath());
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    Log.w(TAG, "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Copies the aging logs into the aging base directory on a new thread, so this returns before
     * the copy ends. Reserve files are deleted only after a successful copy; cache files are left
     * in place.
     */
    private void copySubSystemAgingLogFile() {
        Log.i(TAG, "copySubSystemAgingLogFile");
        Thread subSystemAgingLogFileCopyThread = new Thread() {
            @Override
            public void run() {
                File subSystemAgingLogFilesDir = new File(AgingSettingFileImpl.getAgingBaseDirFile(),
                        FACTORY_AGING_FILES_SDCARD_PATH);
                if (NativeDevice.isCachePartitioinMount()) {
                    if (!FileOperationHelper.copyFolder(FACTORY_AGING_FILES_CACHE_PATH,
                            subSystemAgingLogFilesDir.getAbsolutePath())) {
                        Log.e(TAG, "Copy subsystem file: "
                                + " from Cache to sdcard fail!");
                    }
                } else {
                    if (!FileOperationHelper.copyFolder(RESERVE_FACTORY_AGING_FILES_PATH,
                            subSystemAgingLogFilesDir.getAbsolutePath())) {
                        Log.e(TAG, "Copy subsystem file: "
                                + " from reserve " + " to sdcard fail!");
                    } else {
                        deleteContents(new File(RESERVE_FACTORY_AGING_FILES_PATH));
                    }
                }
            }
        };
        subSystemAgingLogFileCopyThread.start();
    }

    /**
     * Opens dstPath in append mode; IOExceptions are logged, and errors on close are ignored.
     */
    private void write(String dstPath, byte[] data) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(dstPath, true);
            fileOutputStream.write(data);
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
