/*
 * Runs an engineering-mode factory reset, started either by the on-screen button or automatically
 * when the activity is launched with the "auto_start" extra. onCreate decides whether a reset is
 * allowed, using the secrecy state, a PCB match, and the sale-mode marker file. On auto launch it
 * also writes an ADB flag into engineer record 1000053 and then simulates the button click. The
 * click posts MASTER_CLEAR to a main-looper handler, which checks the stored flag, the secure
 * keyguard and the phone-lock state, then runs the white-list, built-in file and upgrade checks in
 * that order, collecting failure text in mStringBuilder. masterClear finally clears records and
 * saves a PASS test record, then either installs a customized theme package from the engineer
 * cache directory or broadcasts ACTION_FACTORY_RESET.
 */
package com.oplus.engineermode.manualtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.assistant.LocalCommandFeedback;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.development.base.ComponentMediaResourceInfo;
import com.oplus.engineermode.development.base.ComponentResourceDetect;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.impl.OplusManagerHelper;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.security.SecurityInterface;
import com.oplus.engineermode.storage.base.NativeDevice;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.SerialPortDebugSwitch;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.ThemeConfigUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MasterClear extends Activity implements View.OnClickListener {
    private static final String TAG = "MasterClear";
    /**
     * Unless AB update support is on, createWhiteListToData deletes and recreates this file empty
     * on every reset attempt.
     */
    public static final String DATA_FILE_AFTER_CLEAR_LIST_PATH =
            "/data/engineermode/data_file_after_clear.txt";
    /**
     * Filled from the external list when that exists; otherwise kept if already present; otherwise
     * written from prebuilt media resource target paths, one per line.
     */
    public static final String WHITE_LIST_PATH = "/data/engineermode/data_file_white_list.txt";
    /**
     * When this file exists it takes precedence and is copied over WHITE_LIST_PATH.
     */
    private static final String EXTERNAL_WHITE_LIST_PATH =
            "/storage/emulated/0/.external_resource_list.txt";
    private static final int MASTER_CLEAR = 1;
    /**
     * Written to record 1000053 by onCreate on auto launch; the handler leaves the stored flag
     * alone when record 1000054 holds this value or starts with the wireless prefix.
     */
    private static final String ADB_ENABLE_BY_MASTERCLEAR = "ENABLE_BY_MASTERCLEAR";
    /**
     * Stored as "ENABLE_BY_WIRELESS_MASTERCLEAR,<ip>:<port>", which is why the handler matches it
     * with startsWith rather than equals.
     */
    private static final String ADB_ENABLE_BY_WIRELESS_MASTERCLEAR = "ENABLE_BY_WIRELESS_MASTERCLEAR";
    /**
     * Action, package and extras of the intent that hands a theme package to the OTA app in
     * installVABPackage and copyFilesFailToInstall.
     */
    private static final String VAB_UPGRADE_ACTION = "com.oplus.ota.MAIN";
    private static final String OTA_APP_PACKAGE_NAME = "com.oplus.ota";
    private static final String EXTRA_VAB_LOCAL_FILE_PATH = "local_file_path";
    private static final String EXTRA_VAB_REQUEST_FROM = "request_from";
    private static final String DATA_VAB_REQUEST_FROM_ENGINEERMODE = "engineermode";
    /**
     * Extra on the factory reset broadcast carrying this app's package name.
     */
    private static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * Set in onCreate when "auto_start" is "true"; it selects the SHELL_COMMAND entrance, enables
     * command feedback and makes masterClear clear four extra items.
     */
    private boolean mIsAutoLaunch = false;
    private static final String WHITE_LIST_ROOT_PATH = "/data/engineermode/";
    /**
     * A theme package name must start with CUSTOMIZED_THEME_PREFIX (case-sensitive) and end with
     * .ozip without AB update support or .zip with it; the extension is compared lower-cased.
     */
    private static final String CUSTOMIZED_THEME_PACKAGE_EXTENSION = ".ozip";
    private static final String VAB_CUSTOMIZED_THEME_PACKAGE_EXTENSION = ".zip";
    private static final String CUSTOMIZED_THEME_PREFIX = "Customized_";
    /**
     * While this file exists, no reset is allowed from either launch path.
     */
    private static final String SALE_MODE_DATA_PATH = "/data/format_unclear/screensavers/sale_mode.fea";

    private Button mMasterClearBtn;
    private TextView mShowInfoTextView;
    /**
     * Created once in onCreate and never cleared, so failure text from repeated attempts
     * accumulates.
     */
    private StringBuilder mStringBuilder;
    /**
     * From the "ignore_ota_record" extra; when true, upgradeVerify treats the OTA record as fine.
     */
    private boolean mIsIgnoreOTARecord;


    /**
     * Bound to the main looper, so all reset checks and masterClear itself run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                case MASTER_CLEAR:
                    byte[] flagStr = OplusEngineerManager.readEngineerData(1000054);
                    String adbFlag = null;
                    if (flagStr != null) {
                        adbFlag = OplusEngineerManager.transferByteArrayToString(flagStr);
                    }
                    // An empty flag needs no reset; a flag written by this activity's auto launch
                    // is kept once. Any other value is overwritten with 64 zero bytes, and a
                    // failed write aborts the reset.
                    if (!TextUtils.isEmpty(adbFlag)) {
                        if (ADB_ENABLE_BY_MASTERCLEAR.equals(adbFlag) ||
                                adbFlag.startsWith(ADB_ENABLE_BY_WIRELESS_MASTERCLEAR)) {
                            Log.i(TAG, "enable by masterclear. ignore once");
                        } else {
                            boolean isOk = OplusEngineerManager.saveEngineerData(
                                    1000053,
                                    new byte[64],
                                    64);
                            if (!isOk) {
                                Log.i(TAG, "reset adb flag failed");
                                mMasterClearBtn.setEnabled(false);
                                mMasterClearBtn.setVisibility(View.GONE);
                                mShowInfoTextView.setText(R.string.adb_switch_file_delete_fail);
                                tryToFeedBack("FAIL:Master Clear Fail");
                                // Leaves the switch, so none of the later checks run; the button
                                // stays disabled and hidden.
                                break;
                            }
                        }
                    } else {
                        Log.i(TAG, "flag is empty, nothing to reset");
                    }

                    KeyguardManager keyguardManager =
                            (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    // onClick has already disabled the button, so after this refusal the activity
                    // must be reopened before trying again.
                    if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                        Log.e(TAG, "not allow while secure keyguard enabled");
                        mStringBuilder.append(getString(R.string.poweroff_warning_secure_keyguard_fail));
                        mShowInfoTextView.setText(mStringBuilder.toString());
                        tryToFeedBack("FAIL:Master Clear Fail");
                        break;
                    }

                    if (SecurityInterface.isLockedByFindMyPhone()) {
                        Log.e(TAG, "not allow while findmyphone enabled");
                        mStringBuilder.append(getString(R.string.poweroff_warning_findmyphone_fail));
                        mShowInfoTextView.setText(mStringBuilder.toString());
                        tryToFeedBack("FAIL:Master Clear Fail");
                        break;
                    }

                    // The checks short-circuit in this order, so the first failure skips the rest
                    // and only its message is shown.
                    if (createWhiteListToData()
                            && builtInFilesVerify()
                            && upgradeVerify()) {
                        masterClear();
                    } else {
                        TestRecord testRecord =
                                new TestRecord(ReserveTestResult.MASTER_CLEAR);
                        // The entrance records how the reset was started: shell command for auto
                        // launch, manual test otherwise.
                        if (mIsAutoLaunch) {
                            testRecord.setEntrance(TestEntrance.SHELL_COMMAND);
                        } else {
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        testRecord.setTestResult(TestResult.FAIL);
                        TestRecordAssistant.saveTestRecord(testRecord);
                        mShowInfoTextView.setText(mStringBuilder.toString());
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Passes outright when there is no reserve partition. Otherwise, download is fine when the
     * status contains "download over". OTA is fine when critical data read with (6, 512) is null,
     * lacks "upgrade failed", or mIsIgnoreOTARecord is set. Example: status "download over",
     * record holding "upgrade failed", ignore flag false gives isDownloadOk true and isOtaOk
     * false, so it appends "OTA failed!" and returns false.
     */
    private boolean upgradeVerify() {
        if (NativeDevice.isReservePartitionExists()) {
            String downloadStatus = EngineerHidlHelper.getDownloadStatusString();
            boolean isDownloadOk = downloadStatus != null && downloadStatus.contains("download over");

            String key = OplusManagerHelper.readCriticalData(6, 512);
            boolean isOtaOk = key == null || !key.contains("upgrade failed") || mIsIgnoreOTARecord;
            if (!isDownloadOk && !isOtaOk) {
                mStringBuilder.append("both DOWNLOAD and OTA failed!");
                return false;
            }

            if (isDownloadOk && !isOtaOk) {
                mStringBuilder.append("OTA failed!");
                return false;
            }

            // Reached only with OTA fine, so a failed download alone gives this message.
            if (!isDownloadOk) {
                mStringBuilder.append("DOWNLOAD failed!");
                return false;
            }
        }

        return true;
    }

    /**
     * With AB update support nothing is prepared and the check passes. Otherwise
     * /data/engineermode must be an existing directory. The after-clear list is then recreated
     * empty, and the white list is chosen by the precedence documented on WHITE_LIST_PATH. An
     * IOException appends a message and fails the check.
     */
    private boolean createWhiteListToData() {
        if (ProjectFeatureOptions.AB_UPDATE_SUPPORT) {
            return true;
        }
        File whiteListRootFile = new File(WHITE_LIST_ROOT_PATH);
        File croDataListFile = new File(WHITE_LIST_PATH);
        File listFile = new File(DATA_FILE_AFTER_CLEAR_LIST_PATH);
        if (!whiteListRootFile.exists() || !whiteListRootFile.isDirectory()) {
            mStringBuilder.append("data/engineermode not exists");
            return false;
        }
        try {
            if (listFile.exists()) {
                listFile.delete();
            }
            listFile.createNewFile();

            File externalWhiteListFile = new File(EXTERNAL_WHITE_LIST_PATH);
            // The external list wins: any existing white list is replaced by a copy of it.
            if (externalWhiteListFile.exists()) {
                if (croDataListFile.exists()) {
                    croDataListFile.delete();
                }
                croDataListFile.createNewFile();
                FileUtils.copy(new File(EXTERNAL_WHITE_LIST_PATH), new File(WHITE_LIST_PATH));
                return true;
            }
            // An existing white list is kept unchanged; prebuilt resources are not rescanned.
            if (new File(WHITE_LIST_PATH).exists()) {
                return true;
            }
            if (!croDataListFile.exists()) {
                croDataListFile.createNewFile();
            }

            List<ComponentMediaResourceInfo> prebuiltMediaResourceInfoList =
                    ComponentResourceDetect.getComponentMediaResourceInfoList();

            // With no prebuilt resources the white list stays empty and the check passes.
            if (prebuiltMediaResourceInfoList.isEmpty()) {
                return true;
            }

            FileWriter fileWriter = null;
            try {
                File cropDirList = new File(WHITE_LIST_PATH);
                fileWriter = new FileWriter(cropDirList);
                // Null entries and empty target paths are skipped, and each path is trimmed before
                // it is written.
                for (ComponentMediaResourceInfo info : prebuiltMediaResourceInfoList) {
                    if (info == null) {
                        continue;
                    }
                    String filePath = info.getTargetPath();
                    if (!TextUtils.isEmpty(filePath)) {
                        fileWriter.append(filePath.trim());
                        fileWriter.append("\n");
                    }
                }

                fileWriter.flush();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                return false;
            } finally {
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    /* ignore */
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException while exchange file : " + e.getMessage());
            mStringBuilder.append("IOException while exchange file");
            return false;
        }

        return true;
    }

    /**
     * checkPrebuiltMediaResourceExists(true) returns the paths that are missing, and any entry
     * fails the check. Example: missing [a, b] becomes "[a, b]" from Arrays.toString, then "[a\n
     * b]" after each comma is replaced, one path per line.
     */
    private boolean builtInFilesVerify() {
        List<String> preBuiltFileNotExistPathList = ComponentResourceDetect.checkPrebuiltMediaResourceExists(true);

        if (!preBuiltFileNotExistPathList.isEmpty()) {
            mStringBuilder.append("PrebuiltMediaResource not valid\n");
            mStringBuilder.append(Arrays.toString(preBuiltFileNotExistPathList.toArray())
                    .replaceAll(",", "\n"));
            return false;
        }
        return true;
    }

    /**
     * Returns the first matching file in the order listFiles gives, which is unsorted. It returns
     * null when themeRoot is empty, missing, not a directory, empty, or has no match. Example: in
     * AB mode "Customized_red.ZIP" matches because only the extension is lower-cased, while
     * "customized_red.zip" does not.
     */
    private File scanCustomizedThemeOTAPackage(String themeRoot) {
        if (!TextUtils.isEmpty(themeRoot)) {
            File rootDir = new File(themeRoot);
            if (rootDir.exists()
                    && rootDir.isDirectory() && rootDir.listFiles().length > 0) {
                Log.i(TAG, "themeRoot " + rootDir.toString() + " not empty...");
                File[] files = rootDir.listFiles();
                for (File file : files) {
                    if (file.getName().startsWith(CUSTOMIZED_THEME_PREFIX)) {
                        if (ProjectFeatureOptions.AB_UPDATE_SUPPORT) {
                            if (file.getName().toLowerCase(Locale.US)
                                    .endsWith(VAB_CUSTOMIZED_THEME_PACKAGE_EXTENSION)) {
                                Log.i(TAG, "vab theme found : " + file.getAbsolutePath());
                                return file;
                            }
                        } else {
                            if (file.getName().toLowerCase(Locale.US)
                                    .endsWith(CUSTOMIZED_THEME_PACKAGE_EXTENSION)) {
                                Log.i(TAG, "theme found : " + file.getAbsolutePath());
                                return file;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the engineer external cache directory is searched, not its subdirectories.
     */
    private File scanAllCustomizedThemeOTAPackage() {
        String rootPath = EngineerEnvironment.getEngineerExternalCacheDir();
        return scanCustomizedThemeOTAPackage(rootPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_clear);
        // Lets the activity appear over the lock screen and wake the display, so an auto launch
        // can proceed on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mShowInfoTextView = (TextView) findViewById(R.id.master_info);
        mMasterClearBtn = (Button) findViewById(R.id.execute_master_clear);
        mMasterClearBtn.setOnClickListener(this);

        Intent intent = getIntent();
        boolean isSecrectSupported = SecrecyServiceHelper.isSecrecySupported();

        mStringBuilder = new StringBuilder();

        boolean isSaleMode = new File(SALE_MODE_DATA_PATH).exists();
        Log.i(TAG, "isSaleMode:" + isSaleMode);
        if (intent != null) {
            String autoStart = intent.getStringExtra("auto_start");
            String pcb = intent.getStringExtra("extends");
            String serverLink = intent.getStringExtra("server_add");
            mIsIgnoreOTARecord = intent.getBooleanExtra("ignore_ota_record",
                    false);
            mIsAutoLaunch = "true".equals(autoStart);
            boolean allowed = false;
            // allowed is true only when secrecy is supported, persist.sys.adb.engineermode reads 0
            // (default 1), and getSecrecyState(4) is false. When secrecy is unsupported, allowed
            // stays false but the test below does not block.
            if (isSecrectSupported) {
                allowed = SystemProperties.getInt("persist.sys.adb.engineermode", 1) == 0
                        && SecrecyServiceHelper.getSecrecyState(4) == false;
            }
            if (mIsAutoLaunch) {
                if (isSecrectSupported && !allowed) {
                    mMasterClearBtn.setEnabled(false);
                    mMasterClearBtn.setVisibility(View.GONE);
                    mShowInfoTextView.setText(R.string.masterclear_warning);
                    tryToFeedBack("FAIL:Master Clear Fail");
                } else if (pcb != null && pcb.equals(ExternFunction.getPCBNumber()) && !isSaleMode) {
                    SystemProperties.setAsSystemServer("persist.sys.auto.masterclear", "1");
                    // Zeroes 64 bytes of record 1000053 before the flag is written; only the
                    // result of the second save decides the outcome.
                    boolean isOk = OplusEngineerManager.saveEngineerData(
                            1000053,
                            new byte[64],
                            64);
                    String adbFlag;
                    if (isServerLinkAvailable(serverLink)) {
                        adbFlag = String.format(Locale.US, "%s,%s",
                                ADB_ENABLE_BY_WIRELESS_MASTERCLEAR, serverLink);
                    } else {
                        adbFlag = ADB_ENABLE_BY_MASTERCLEAR;
                    }
                    Log.i(TAG, "master clear flag = " + adbFlag);
                    // Encoded with the platform default charset, and its exact length is saved.
                    byte[] flagStr = adbFlag.getBytes();
                    isOk = OplusEngineerManager.saveEngineerData(
                            1000053, flagStr, flagStr.length);
                    if (isOk) {
                        // The simulated click follows the same handler path as a manual tap.
                        onClick(mMasterClearBtn);
                    } else {
                        Log.i(TAG, "set adb flag failed");
                        mMasterClearBtn.setEnabled(false);
                        mMasterClearBtn.setVisibility(View.GONE);
                        mShowInfoTextView.setText(R.string.adb_switch_flag_add_fail);
                        tryToFeedBack("FAIL:Master Clear Fail");
                    }
                } else {
                    mMasterClearBtn.setEnabled(false);
                    mMasterClearBtn.setVisibility(View.GONE);
                    mShowInfoTextView.setText(R.string.masterclear_warning);
                    tryToFeedBack("FAIL:Master Clear Fail");
                }

            }
        }

        // Hides the button for manual launches too; in sale mode an auto launch never reaches
        // onClick because the PCB branch requires !isSaleMode.
        if (isSaleMode) {
            mMasterClearBtn.setEnabled(false);
            mMasterClearBtn.setVisibility(View.GONE);
            mShowInfoTextView.setText(R.string.masterclear_warning);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On auto launch, items 700, 1724, 701 and 1725 are cleared and the cache is synced first.
     * Every run zeroes records 1000056 (1 byte), 1000055 (512) and 1000068 (64), turns the serial
     * port off and saves a PASS record before the reset actually starts. Success feedback is also
     * sent before the install or the broadcast.
     */
    private void masterClear() {
        if (mIsAutoLaunch) {
            OplusManagerHelper.cleanItem(700);
            OplusManagerHelper.cleanItem(1724);
            OplusManagerHelper.cleanItem(701);
            OplusManagerHelper.cleanItem(1725);
            OplusManagerHelper.syncCacheToEmmc();
        }

        OplusEngineerManager.saveEngineerData(
                1000056,
                new byte[1],
                1);
        OplusEngineerManager.saveEngineerData(
                1000055,
                new byte[512],
                512);
        OplusEngineerManager.saveEngineerData(
                1000068,
                new byte[64],
                64);
        SerialPortDebugSwitch.setSerialPortState(false);

        TestRecord testRecord = new TestRecord(ReserveTestResult.MASTER_CLEAR);
        if (mIsAutoLaunch) {
            testRecord.setEntrance(TestEntrance.SHELL_COMMAND);
        } else {
            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
        }
        testRecord.setTestResult(TestResult.PASS);
        TestRecordAssistant.saveTestRecord(testRecord);
        // Waits 200 ms on the calling thread before scanning for a theme package.
        SystemClock.sleep(200);
        File themeImage = scanAllCustomizedThemeOTAPackage();
        String themeCode = ThemeConfigUtils.getThemeCode();
        if (themeImage != null && themeImage.exists()) {
            tryToFeedBack("OK:Master Clear Success");
            EMLog.i(String.format(Locale.US, "theme code = %s, try install package : %s",
                    themeCode == null ? "" : themeCode, themeImage.getAbsolutePath()));
            // Both branches set persist.sys.wipemedia to "2" before handing off.
            SystemProperties.setAsSystemServer("persist.sys.wipemedia", "2");
            if (ProjectFeatureOptions.AB_UPDATE_SUPPORT) {
                // finish() is called only when installVABPackage returns true; otherwise the
                // activity stays and shows the install failure text.
                if (installVABPackage(themeImage)) {
                    finish();
                } else {
                    mShowInfoTextView.setText(R.string.install_customized_theme_package_failed);
                }
            } else {
                // The reflective install runs on a new thread, and any exception it throws is only
                // logged.
                Thread masterClearThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            oplusInstallPackageSpecial(MasterClear.this, themeImage);
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                });
                masterClearThread.start();
            }
        } else {
            tryToFeedBack("OK:Master Clear Success");
            SystemProperties.setAsSystemServer("persist.sys.wipemedia", "2");
            // Includes background receivers and limits delivery to holders of the named
            // permission; the package name extra identifies the sender.
            Intent intent = new Intent(Intent.ACTION_FACTORY_RESET);
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            intent.putExtra(EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
        }
    }

    /**
     * Rebuilds /data/theme_bak/localUpdatePackage, copies the theme package into it and opens the
     * OTA app on the copy. When bytes were copied, it returns whether the launch succeeded. When
     * zero bytes are copied or an exception is thrown, copyFilesFailToInstall still launches the
     * OTA app with the target path and true is returned whatever the launch result.
     */
    private boolean installVABPackage(File themeImage) {
        if (themeImage == null || !themeImage.isFile()) {
            Log.i(TAG, "invalid file");
            return false;
        }

        File localUpdateDir = new File("/data/theme_bak/localUpdatePackage");
        File localFile = new File(localUpdateDir, themeImage.getName());
        try {
            // Clearing the directory first means only this package is present there.
            FileUtils.deleteContentsAndDir(localUpdateDir);
            boolean mkdirRet = localUpdateDir.mkdirs();
            Log.i(TAG, "mkdirRet = " + mkdirRet);
            long ret = FileUtils.copy(themeImage, localFile);
            if (ret > 0) {
                // World read and execute on the directory, and world read and write on the file,
                // so the OTA app can open the copy.
                localUpdateDir.setReadable(true, false);
                localUpdateDir.setExecutable(true, false);
                localFile.setWritable(true, false);
                localFile.setReadable(true, false);
                // The package comes straight from the engineer external cache directory, so that
                // whole directory is deleted once the copy has succeeded.
                FileUtils.deleteContentsAndDir(themeImage.getParentFile());
                Intent intent = new Intent(VAB_UPGRADE_ACTION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(EXTRA_VAB_LOCAL_FILE_PATH, localFile.getAbsolutePath());
                intent.putExtra(EXTRA_VAB_REQUEST_FROM, DATA_VAB_REQUEST_FROM_ENGINEERMODE);
                intent.setPackage(OTA_APP_PACKAGE_NAME);
                int startActivityResult = ApplicationUtils.startActivityAsUser(this, intent,
                        null, getUserId());
                if (ActivityManager.isStartResultSuccessful(startActivityResult)) {
                    Log.i(TAG, "launch ota app success");
                    return true;
                } else {
                    Log.i(TAG, "launch ota app failed");
                    return false;
                }
            } else {
                Log.i(TAG, "mv file failed : " + themeImage.getAbsolutePath() + " to " + localFile.getAbsolutePath());
                copyFilesFailToInstall(localUpdateDir, localFile);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            copyFilesFailToInstall(localUpdateDir, localFile);
            return true;
        }
    }

    /**
     * Applies the same permissions and launch intent as the success path, without deleting the
     * source; the launch result is only logged.
     */
    private void copyFilesFailToInstall(File localUpdateDir, File localFile) {
        localUpdateDir.setReadable(true, false);
        localUpdateDir.setExecutable(true, false);
        localFile.setWritable(true, false);
        localFile.setReadable(true, false);
        Intent intent = new Intent(VAB_UPGRADE_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_VAB_LOCAL_FILE_PATH, localFile.getAbsolutePath());
        intent.putExtra(EXTRA_VAB_REQUEST_FROM, DATA_VAB_REQUEST_FROM_ENGINEERMODE);
        intent.setPackage(OTA_APP_PACKAGE_NAME);
        int startActivityResult = ApplicationUtils.startActivityAsUser(this, intent,
                null, getUserId());
        if (ActivityManager.isStartResultSuccessful(startActivityResult)) {
            Log.i(TAG, "launch ota app success");
        } else {
            Log.i(TAG, "launch ota app failed");
        }
    }

    /**
     * Looks up a public static method by reflection (invoked with a null receiver); a missing
     * class or method throws to the caller, whose thread logs it.
     */
    private void oplusInstallPackageSpecial(Context context, File file) throws Exception {
        Class<?> recoverClz = Class.forName("com.oplus.ota.OplusRecoverySystem");
        Method installMethod = recoverClz.getMethod("oplusInstallPackageSpecial", Context.class, File.class);
        installMethod.setAccessible(true);
        installMethod.invoke(null, context, file);
    }

    /**
     * Only auto launches report to the command channel, and a missing feedback instance is logged
     * rather than thrown.
     */
    private void tryToFeedBack(String result) {
        if (mIsAutoLaunch) {
            LocalCommandFeedback localCommandFeedback =
                    LocalCommandFeedback.getInstance();
            if (localCommandFeedback == null) {
                Log.e(TAG, "get feed back instance fail");
            } else {
                localCommandFeedback.feedback(result);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.execute_master_clear) {
            // Disabling the button first stops a second tap from queuing another MASTER_CLEAR.
            mMasterClearBtn.setEnabled(false);
            mHandler.sendEmptyMessage(MASTER_CLEAR);
        }
    }

    private boolean isServerLinkAvailable(String serverLink) {
        if (TextUtils.isEmpty(serverLink) || !serverLink.contains(":")) {
            Log.e(TAG, "server link is invalid");
            return false;
        }

        String[] serverLinkSplit = serverLink.split(":");
        return serverLinkSplit.length == 2 && isIp4AddressAvailable(serverLinkSplit[0])
                && isPortAvailable(serverLinkSplit[1]);
    }

    private boolean isIp4AddressAvailable(String ip4Address) {
        if (!TextUtils.isEmpty(ip4Address)) {
            return ip4Address.trim().matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        }
        return false;
    }

    /**
     * Accepts 1 to 65535; text that is not a number is logged and rejected, and the port is not
     * trimmed, so " 80" fails.
     */
    private boolean isPortAvailable(String portString) {
        if (!TextUtils.isEmpty(portString)) {
            try {
                int port = Integer.parseInt(portString);
                return port <= 65535 && port > 0;
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }
}
